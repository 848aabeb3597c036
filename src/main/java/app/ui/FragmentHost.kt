/*
 * Gives the app's fragments shared helpers: string-resource toasts, a fade-out flash of a panel,
 * hiding the soft keyboard and copying a SurfaceView's picture into a bitmap through PixelCopy.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment

/** Base of the app's fragments: toasts, the flash panel, the keyboard and surface screenshots. */
open class FragmentHost : Fragment() {

    /**
     * Does nothing here; subclasses override it.
     */
    open fun clearCache() {}

    fun showMessage(context: Context, text: Int) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun showWarning(context: Context, text: Int) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    /** Shows the view and fades it out over duration milliseconds; it is hidden at the end. */
    fun flash(view: View, duration: Long) {
        flashPanel(view, duration) {}
    }

    fun flashPanel(view: View, action: () -> Any?) {
        flashPanel(view, FLASH_DURATION, action)
    }

    /**
     * The view is shown at full opacity and faded to transparent, and HideOnAnimationEnd gets the
     * view and the action for the end of the animation.
     */
    private fun flashPanel(view: View, duration: Long, action: () -> Any?) {
        view.visibility = View.VISIBLE
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = duration
        animation.setAnimationListener(HideOnAnimationEnd(view, action))
        view.startAnimation(animation)
    }

    fun postToView(view: View, action: () -> Any?) {
        // Queues action on the view's UI thread instead of running it now.
        view.post { action() }
    }

    fun hideKeyboard() {
        // Returns quietly when the fragment has no view.
        val view = view ?: return
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        const val FLASH_DURATION = 300L

        /** Copies the surface's picture into a bitmap and saves it as a screenshot of fepuName. */
        @JvmStatic
        fun attachSurface(fragment: Fragment, view: SurfaceView, surface: Surface, fepuName: String) {
            // A view not yet laid out or an invalid surface makes no copy, since a bitmap needs a
            // positive width and height.
            if (view.width <= 0 || view.height <= 0 || !surface.isValid) return
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // The copy result is delivered to ScreenshotCallback on the main looper.
            PixelCopy.request(surface, bitmap, ScreenshotCallback(fragment, bitmap, fepuName, 0), Handler(Looper.getMainLooper()))
        }

        @JvmStatic
        fun bindSurface(fragment: Fragment, view: SurfaceView, surface: Surface, fepuName: String) {
            attachSurface(fragment, view, surface, fepuName)
        }
    }
}
