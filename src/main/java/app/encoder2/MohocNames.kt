package app.encoder2

// Names the record screen's helper-camera code uses for existing classes (encoder.md section 2).
typealias MohocState = ConnectionState
typealias MohocDialogClickListener = DialogDismissListener
typealias DeviceRefreshClickListener = ViewClickHandler
typealias ViewerVideoItemDelegate = LambdaAdapter
