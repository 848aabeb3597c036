package app.encoder2

import app.ui.FragmentHost

// Names the record screen's code uses for existing classes.
typealias DialogButtonClickListener = RecordFragmentClickListener
typealias CameraSelectClickListener = CameraSelectListener

/** The snapshot flash of the record screen. */
object FlashConstants {
    const val FLASH_DURATION = FragmentHost.FLASH_DURATION
}
