/*
 * Base for the viewer fragments: once its view exists it binds the hosting MainActivityViewer and
 * that activity's shared ViewerViewModel, and it keeps at most one toast on screen.
 */
package app.viewer

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.ui.FragmentHost
import com.videosoft.android.viewer.view.MainActivityViewer

open class ViewerBaseFragment : FragmentHost() {
   lateinit var viewModel: ViewerViewModel
    lateinit var viewerActivity: MainActivityViewer
    private var toast: Toast? = null


    fun showToast(context: Context, Text: Int) {
        // Cancelling the previous toast makes a new message replace the old one instead of
        // queueing behind it.
        toast?.cancel()
        toast = Toast.makeText(context, Text, Toast.LENGTH_LONG)
        toast?.show()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lateinit fields are set here, so subclasses may read them only after
        // super.onViewCreated; a host of another activity type fails this cast.
        viewerActivity = this.activity as MainActivityViewer
        viewModel = viewerActivity.viewModel
    }


}
