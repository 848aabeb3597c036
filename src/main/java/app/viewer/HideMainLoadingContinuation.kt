package app.viewer

import android.graphics.Color
import android.view.View
import com.videosoft.android.viewer.view.ViewerMainFragment
import kotlinx.coroutines.delay

suspend fun ViewerMainFragment.hideMainLoadingContinuation() {
    // Same 200 ms wait and hiding steps, applied to the setup panel.
    delay(200)
    binding.setupPanel.container.setBackgroundColor(Color.TRANSPARENT)
    binding.setupPanel.progress.visibility = View.GONE
    binding.setupPanel.cancel.visibility = View.GONE
    binding.setupPanel.container.isClickable = false
}
