package app.encoder2

// Names the record screen's helper-camera code uses for existing classes.
typealias MohocState = ConnectionState
typealias MohocDialogClickListener = DialogDismissListener
typealias DeviceRefreshClickListener = ViewClickHandler
typealias ViewerVideoItemDelegate = LambdaAdapter
