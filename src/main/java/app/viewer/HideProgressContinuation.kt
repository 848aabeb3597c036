/*
 * Hides the event-details loading overlay after a 200 ms pause, and wraps that step as a suspend
 * block that a coroutine can launch.
 */
package app.viewer

import android.graphics.Color
import android.view.View
import com.videosoft.android.viewer.view.ViewerEventDetailsFragment
import kotlinx.coroutines.delay

suspend fun ViewerEventDetailsFragment.hideProgressContinuation() {
    delay(200)
    binding.loading.container.setBackgroundColor(Color.TRANSPARENT)
    binding.loading.progress.visibility = View.GONE
    binding.loading.cancel.visibility = View.GONE
    // Turning clicks off stops the now transparent container from taking touches meant for the
    // views beneath it.
    binding.loading.container.isClickable = false
}

/** The launched block that runs hideProgressContinuation; its callers construct it as (fragment, completion). */
class HideProgressContinuation(
    private val fragment: ViewerEventDetailsFragment,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * The completion argument is ignored, and the scope is not used; invoking simply runs the hide
     * step in the caller's coroutine.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = fragment.hideProgressContinuation()
}
