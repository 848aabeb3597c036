/*
 * A suspend function object that takes a coroutine scope, pauses, then changes the stream details
 * fragment's loading panel so it no longer covers or blocks the screen.
 */
package app.viewer

import android.graphics.Color
import android.view.View
import app.ui.binding.LoadingPanelBinding
import com.videosoft.android.viewer.view.ViewerStreamDetailsFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Waits 200 ms, then hides the stream details loading panel. */
class StreamDetailsLoadingCoroutine(
    private val fragment: ViewerStreamDetailsFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(200)
        // The cast throws ClassCastException if setupPanel is not a LoadingPanelBinding.
        val panel = fragment.binding.setupPanel as LoadingPanelBinding
        panel.overlay.setBackgroundColor(Color.TRANSPARENT)
        // With clicking off, the transparent overlay no longer takes taps.
        panel.overlay.isClickable = false
        panel.progressBar.visibility = View.GONE
        panel.actionButton.visibility = View.GONE
    }
}
