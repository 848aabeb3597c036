/*
 * Waits 200 ms, then makes the setup panel's overlay transparent and non-clickable and hides its
 * progress bar and cancel button; it must run inside a coroutine.
 */
package app.viewer

import android.graphics.Color
import android.view.View
import com.videosoft.android.viewer.view.ViewerMainFragment
import kotlinx.coroutines.delay

suspend fun ViewerMainFragment.hideMainLoadingContinuation() {
    delay(200)
    binding.setupPanel.overlay.setBackgroundColor(Color.TRANSPARENT)
    binding.setupPanel.progressBar.visibility = View.GONE
    binding.setupPanel.cancelButton.visibility = View.GONE
    binding.setupPanel.overlay.isClickable = false
}
