/*
 * Wraps one of many Android or library objects, chosen per instance: an integer kind fixed by the
 * constructor and an untyped delegate stored in target. Each constructor pairs a kind with a
 * delegate type, such as 8 with a ContentInfo.Builder, 9 with a ContentInfo, 10 with a
 * GestureDetector and 20 with the dialog's EditText. Each method casts the delegate to the type it
 * expects, so calling it on an instance of the wrong kind throws ClassCastException. As a Flow it
 * collects either a wrapped Flow or a suspending block, and its MenuItemHoverListener callbacks
 * are empty.
 */
package app.font

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.ContentInfo
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.widget.MenuItemHoverListener
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsControllerCompat
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView

import com.videosoft.android.encoder.R
import com.videosoft.android.encoder.view.MainActivityEncoder

import androidx.core.view.inputmethod.InputContentInfoCompat

import java.io.Serializable

import kotlinx.coroutines.flow.flow

/**
 * Wraps one of several objects in [delegate]; [kind] tells which role the instance plays.
 */
open class ContentHolder : MenuItemHoverListener,
    kotlinx.coroutines.flow.Flow<Any?> {
    companion object {
        @JvmStatic
        fun forCollection(rowCount: Int, columnCount: Int, selectionMode: Int, hierarchical: Boolean): ContentHolder {
            // The caller's argument order is rearranged to match obtain, which takes hierarchical
            // before selectionMode.
            return ContentHolder(2, AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode))
        }

        /** Inflates the device-picker dialog (kind 20). */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ContentHolder {
            // Inflated without a parent, so the caller must attach root; a missing view id throws
            // at the constructor, whose view parameters are non-null.
            val root = inflater.inflate(R.layout.dialog_device_list, null, false) as ConstraintLayout
            return ContentHolder(
                root, root.findViewById(R.id.btnCancel), root.findViewById(R.id.btnOk),
                root.findViewById(R.id.btnRefresh), root.findViewById(R.id.etIp),
                root.findViewById(R.id.rvDevices), root.findViewById(R.id.tvNothing)
            )
        }
    }

    /**
     * Set once by every constructor; collect and toString branch on it.
     */
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    /**
     * A private alias of the public target field, so writes through either name change the same
     * value.
     */
    private var delegate: Any?
        get() = target
        set(value) {
            target = value
        }

    /** Set from the camera-select dialog: whether a recording was running when it was opened. */
    @JvmField
    var processing = false

    fun setProcessing(processing: Boolean) {
        this.processing = processing
    }

    /**
     * Returns the same object as target, whatever its kind.
     */
    val encoderActivity: Any?
        get() = target

    // Views of the kind-20 and kind-21 bindings
    lateinit var root: ConstraintLayout
    /**
     * Kind 20 sets all of these views and kind 21 sets only root; reading an unset one throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnCancel: Button
    lateinit var btnOk: Button
    lateinit var btnRefresh: Button
    lateinit var rvDevices: RecyclerView
    lateinit var tvNothing: TextView

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Requires a ContentInfo delegate, which only the kind 9 constructor stores.
     */
    fun getClip(): ClipData {
        return (delegate as ContentInfo).clip
    }

    /**
     * Requires a ContentInfo.Builder delegate, as stored by the kind 8 constructor; each call
     * builds and wraps a new ContentInfo.
     */
    fun build(): androidx.core.view.ContentInfoCompat {
        return androidx.core.view.ContentInfoCompat.toContentInfoCompat((delegate as ContentInfo.Builder).build())
    }

    /**
     * Works only when the delegate is a ProfileInstallReceiver; the code is forwarded to
     * setResultCode.
     */
    fun onResultReceived(code: Int, data: Serializable?) {
        if (code == 6 || code == 7 || code == 8) {
            // These result codes carry a Throwable
            val error = data as Throwable?
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * Kind 17 forwards to a wrapped Flow; any other kind treats the delegate as a suspending
     * FlowCollector block run through flow{}, and the cast fails if it is not one.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Any?>) {
        when (kind) {
            17 -> return (delegate as kotlinx.coroutines.flow.Flow<Any?>).collect(collector)
            else -> {
                flow(delegate as suspend kotlinx.coroutines.flow.FlowCollector<Any?>.() -> Unit).collect(collector)
            }
        }
    }

    fun getFlags(): Int {
        return (delegate as ContentInfo).flags
    }

    fun toContentInfo(): ContentInfo {
        return delegate as ContentInfo
    }

    fun setLinkUri(uri: Uri?) {
        (delegate as ContentInfo.Builder).setLinkUri(uri)
    }

    fun getSource(): Int {
        return (delegate as ContentInfo).source
    }

    fun setFlags(flags: Int) {
        (delegate as ContentInfo.Builder).setFlags(flags)
    }

    /**
     * A null delegate does nothing; otherwise the keyboard is hidden for the view's window token
     * with flags 0.
     */
    fun hideSoftInput() {
        val view = delegate as View?
        if (view != null) {
            (view.context.getSystemService("input_method") as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * A text editor, or a view in edit mode, takes focus and is the target; otherwise the focused
     * view in its hierarchy is used, falling back to android.R.id.content.
     */
    fun showSoftInput() {
        val view = delegate as View? ?: return
        var target: View?
        if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
            target = view.rootView.findFocus()
        } else {
            view.requestFocus()
            target = view
        }
        if (target == null) {
            target = view.rootView.findViewById<View>(android.R.id.content)
        }
        // The keyboard is requested only when the target has window focus, and the request is
        // posted to the target's queue.
        if (target != null && target.hasWindowFocus()) {
            target.post { (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(target, 0) }
        }
    }

    /**
     * Requires a MainActivityEncoder delegate; on success, true is posted to resultEvent with
     * postValue, which may be called from any thread.
     */
    fun onResult(success: Boolean) {
        val equals = "encoder" == "encodermohoc"
        val activity = delegate as MainActivityEncoder
        if (equals) {
            activity.viewModel.closeConnection()
        }
        if (success) {
            activity.viewModel.resultEvent.postValue(true)
        }
    }

    override fun onItemHoverEnter(menu: androidx.appcompat.view.menu.MenuBuilder, item: MenuItem) {
    }

    override fun onItemHoverExit(menu: androidx.appcompat.view.menu.MenuBuilder, item: MenuItem) {
    }

    fun setExtras(bundle: Bundle?) {
        (delegate as ContentInfo.Builder).setExtras(bundle)
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 9 prints the wrapped ContentInfo; every other kind uses the default Object
            // string.
            9 -> "ContentInfoCompat{" + (delegate as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    /**
     * Accepts any kind and delegate pair; the companion factories and the View constructor use it.
     */
    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    constructor(clip: ClipData, source: Int) {
        // Kind 8 holds a mutable builder, so setLinkUri, setFlags, setExtras and build all act on
        // it.
        kind = 8
        delegate = ContentInfo.Builder(clip, source)
    }

    constructor(context: Context, listener: GestureDetector.OnGestureListener) {
        kind = 10
        delegate = GestureDetector(context, listener, null)
    }

    constructor(uri: Uri, description: ClipDescription, linkUri: Uri?) {
        // Kind 3 holds an InputContentInfoCompat built from the same three arguments on every SDK
        // level.
        kind = 3
        val info: Any
        if (Build.VERSION.SDK_INT >= 25) {
            info = InputContentInfoCompat(uri, description, linkUri)
        } else {
            info = InputContentInfoCompat(uri, description, linkUri)
        }
        delegate = info
    }

    constructor(info: ContentInfo) {
        kind = 9
        delegate = info
    }

    constructor(view: View) {
        // The delegate here is a nested kind 11 holder wrapping the view, so the keyboard methods
        // work on that nested holder, not on this one.
        kind = 12
        val impl: ContentHolder
        if (Build.VERSION.SDK_INT >= 30) {
            val controller = ContentHolder(11, view)
            impl = controller
        } else {
            impl = ContentHolder(11, view)
        }
        delegate = impl
    }

    constructor(controller: WindowInsetsController) {
        // Kind 12 also covers this WindowInsetsControllerCompat delegate, so kind alone does not
        // fix the delegate type.
        kind = 12
        val impl = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(controller)
        delegate = impl
    }

    constructor(
        root: ConstraintLayout, cancelButton: Button, okButton: Button, refreshButton: Button, ipInput: EditText,
        recyclerView: RecyclerView, textView: TextView
    ) {
        // Only ipInput is stored as the delegate.
        kind = 20
        delegate = ipInput
        // Every other view is kept in the lateinit fields, while the IP input stays reachable
        // through target.
        this.root = root
        btnCancel = cancelButton
        btnOk = okButton
        btnRefresh = refreshButton
        rvDevices = recyclerView
        tvNothing = textView
    }

    constructor(root: ConstraintLayout, videoView: VideoView) {
        // Kind 21 stores the video view as delegate and sets root only; the button and list fields
        // stay unset.
        kind = 21
        delegate = videoView
        this.root = root
    }
}
