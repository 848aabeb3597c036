/*
 * Bundles an abstract base type with a set of static helpers for the camera and encoder app.
 * Subclasses implement Joda's Converter and lifecycle callbacks, and inherit code that builds
 * typefaces through a temporary file and picks the closest font for a requested style. The
 * companion converts big-endian bytes to and from ints, shorts and fixed-point doubles, and
 * formats and parses UTC timestamps. It also parses recording filenames, picks a storage
 * directory, checks and requests permissions, and ports TextView metrics and key dispatch to older
 * API levels. The key-dispatch reflection results are cached in companion fields shared by every
 * call.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.text.InputFilter
import android.text.InputType
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.util.SparseArray
import android.view.ActionMode
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.KeyEventDispatcher
import android.icu.text.DecimalFormatSymbols
import androidx.fragment.app.Fragment
import androidx.core.view.ViewCompat
import app.camera.CameraId
import androidx.core.R
import com.videosoft.android.encoder.R as EncoderR
import org.joda.time.convert.Converter
import androidx.appcompat.app.AlertDialog
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.MetadataRepo
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.chrono.ISOChronology
import permissions.AppPermissions
import androidx.core.content.res.FontResourcesParserCompat
import androidx.core.util.Preconditions
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.text.PrecomputedTextCompat
import org.joda.time.Chronology
import androidx.core.widget.TextViewCompat
import java.io.Closeable
import java.io.InputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlin.math.abs
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Abstract base whose kind tag selects behaviour in toString; subclasses supply the abstract
 * callbacks and font-creation hooks, while the typeface and font-matching methods here are shared
 * defaults.
 */
abstract class CompatHelper : Converter {

    /**
     * Set once by a constructor and never changed; the value 19 makes toString report the
     * supported type.
     */
    @JvmField
    val kind: Int

    /**
     * The no-argument form fixes kind at 1.
     */
    constructor() {
        kind = 1
        ConcurrentHashMap<Any, Any>()
    }

    constructor(kind: Int) {
        this.kind = kind
    }

    open fun refresh() {}


    open fun onEnabledChanged(enabled: Boolean) {}


    abstract fun isSupported(): Boolean

    abstract fun isReady(): Boolean


    abstract fun onLoaded(result: MetadataRepo)

    abstract fun setEnabled(enabled: Boolean)

    abstract fun setActive(active: Boolean)


    abstract fun setVisible(visible: Boolean)

    abstract fun onReady()

    abstract fun onCleared()

    abstract fun reset()

    abstract fun onFailed(error: Throwable)


    /**
     * Returns the ISO chronology for every date; the argument is not read.
     */
    open fun getCalendarSystem(date: Date): Chronology {

        return ISOChronology.getInstance()
    }

    /**
     * Returns the system clock's current time in milliseconds; the date argument is not read.
     */
    open fun getMillis(date: Date): Long {

        return System.currentTimeMillis()
    }


    abstract fun getFilters(filters: Array<InputFilter>): Array<InputFilter>


    abstract fun wrapTransformationMethod(method: TransformationMethod): TransformationMethod


    abstract fun invalidate()


    open fun isEnabled(): Boolean {

        return false
    }

    abstract fun createFromResourceEntry(
        context: Context, entry: FontResourcesParserCompat.FontFamilyFilesResourceEntry, resources: Resources, id: Int
    ): Typeface?

    open fun createFromInputStream(context: Context, inputStream: InputStream): Typeface? {
        // No temporary file means no typeface; the stream is left unread in that case.
        val tmpFile = TypefaceCompatUtil.getTempFile(context) ?: return null
        return try {
            if (TypefaceCompatUtil.copyToFile(tmpFile, inputStream)) {
                // The typeface is built from the copy on disk, so the stream's content must be a
                // complete font file.
                Typeface.createFromFile(tmpFile.path)
            } else {
                null
            }
        } catch (e: RuntimeException) {

            // A font file the platform rejects yields null instead of an exception.
            null
        } finally {
            // Runs on success, copy failure and exception alike, so the temporary file never
            // outlives the call.
            tmpFile.delete()
        }
    }

    open fun createFromResourceFile(
        context: Context, resources: Resources, index: Int, path: String, style: Int
    ): Typeface? {
        // Same temp-file route as createFromInputStream, but the bytes come from the resource with
        // id index.
        val tmpFile = TypefaceCompatUtil.getTempFile(context) ?: return null
        return try {
            if (TypefaceCompatUtil.copyToFile(tmpFile, resources, index)) {
                Typeface.createFromFile(tmpFile.path)
            } else {
                null
            }
        } catch (e: RuntimeException) {

            null
        } finally {
            tmpFile.delete()
        }
    }


    /**
     * Scores each candidate by weight distance and italic mismatch and returns the lowest; with an
     * empty array the result is null.
     */
    open fun findBestFont(flags: Int, fonts: Array<FontsContractCompat.FontInfo>): FontsContractCompat.FontInfo? {
        // Bit 0 of flags asks for bold, which targets weight 700 instead of the regular 400.
        val targetWeight = if (flags and 1 == 0) 400 else 700
        val targetItalic = flags and 2 != 0
        var best: FontsContractCompat.FontInfo? = null
        var bestScore = Integer.MAX_VALUE
        for (font in fonts) {
            // Weight distance is doubled so it outweighs the one-point italic penalty: for target
            // 400 upright, a 300 upright font scores 200 and a 500 italic font scores 201, so the
            // first wins.
            val score =
                abs(font.weight - targetWeight) * 2 + (if (font.isItalic == targetItalic) 0 else 1)
            // The strict comparison keeps the earlier font when scores tie.
            if (best == null || bestScore > score) {
                best = font
                bestScore = score
            }
        }
        return best
    }

    abstract fun createFromFonts(

        context: Context, fonts: Array<FontsContractCompat.FontInfo>,
        requestedStyle: Int

    ): Typeface?


    override fun toString(): String {
        // Kind 19 prints the converter's supported class name, for example
        // Converter[java.util.Date]; other kinds fall back to the default object string.
        return when (kind) {
            19 -> {
                val sb = StringBuilder()
                sb.append("Converter[")
                sb.append(getSupportedType()?.name ?: "null")
                sb.append("]")
                sb.toString()
            }

            else -> super.toString()
        }


    }

    companion object {

        /**
         * Set after the first reflective lookup of the action bar's menu-key method, even when the
         * lookup failed, so it is never retried.
         */
        @JvmField
        var menuKeyLookupDone = false

        /**
         * Cached result of that lookup; null means the method was not found.
         */
        @JvmField
        var onMenuKeyEventMethod: Method? = null

        /**
         * Set after the first reflective lookup of the dialog key-listener field, whether or not
         * it succeeded.
         */
        @JvmField
        var keyListenerLookupDone = false

        /**
         * Cached, accessibility-enabled handle to the dialog's key-listener field, or null if
         * absent.
         */
        @JvmField
        var dialogKeyListenerField: Field? = null

        /**
         * Cleared the first time suppressLayout is missing on a pre-29 device, so later calls skip
         * the attempt.
         */
        @JvmField
        var canUseGroupTransitions = true

        @JvmStatic
        fun isBuggyHisenseDevice(): Boolean {
            // Matches fixed pairs of manufacturer and model strings; a true result makes
            // buildCameraOptions list two back cameras.
            return "Hisense" == Build.MANUFACTURER && "Z1" == Build.MODEL || "Hisense" == Build.MANUFACTURER && "WZ128" == Build.MODEL || "DSJ-HECH1A1" == Build.MANUFACTURER && "DSJ-HECH1A1" == Build.MODEL || "DSJ-UNIR5A1" == Build.MODEL
        }

        @JvmStatic
        fun isCombinedBuild(): Boolean {
            return "encoder" == "combined" || "encoder" == "combinedmohoc" || "encoder" == "combinedfischer" ||
                    "encoder" == "combinednitd" || "encoder" == "combinedexcelerate" ||
                    "encoder" == "combinedbullfrog" || "encoder" == "combinednearshore" ||
                    "encoder" == "combinedbtsurveillance" || "encoder" == "combinedmcdn265osu" ||
                    "encoder" == "combinedviasat"
        }

        @JvmStatic
        fun isUtcFilename(filename: String): Boolean {
            // Splits on every hyphen, so a name is accepted only with exactly four parts and the
            // third equal to UTC, for example a-b-UTC-3.mp4.
            val separated =
                filename.split("-")
            if (separated.size == 4) {
                if (separated[2] == "UTC") {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun <T> createRecorder(mode: LazyThreadSafetyMode, block: () -> T): Lazy<T> {
            // Thin wrapper over lazy that lets the caller choose the synchronization mode.
            return lazy(mode, block)
        }

        /**
         * Returns an immutable one-element list; a null element is allowed.
         */
        @JvmStatic
        fun singletonListOf(it: Any?) = Collections.singletonList(it)

        @JvmStatic
        fun bytesToInt(valueByte0: Byte, valueByte1: Byte, valueByte2: Byte, valueByte3: Byte): Int {
            // Big-endian: byte 0 is most significant. Bytes 01 02 03 04 give 16909060, and a first
            // byte of 0x80 or more gives a negative Int.
            return unsignedByte(valueByte0) shl 24 or (
                    unsignedByte(valueByte1) shl 16) or (
                    unsignedByte(valueByte2) shl 8) or
                    unsignedByte(valueByte3)
        }

        @JvmStatic
        fun intToBytes2(value: Int): ByteArray {
            // Keeps only the low 16 bits, high byte first; 0x12345 becomes 0x23 0x45.
            return byteArrayOf(
                (value shr 8 and 0xFF).toByte(),
                (value and 0xFF).toByte()
            )
        }

        @JvmStatic
        fun intToBytes4(value: Int): ByteArray {
            // Big-endian inverse of bytesToInt, so the two round-trip every Int.
            return byteArrayOf(
                (value shr 24 and 0xFF).toByte(),
                (value shr 16 and 0xFF).toByte(),
                (value shr 8 and 0xFF).toByte(),
                (value and 0xFF).toByte()
            )
        }

        @JvmStatic
        fun bytesToShort(valueByte0: Byte, valueByte1: Byte): Short {
            // Big-endian; bytes 0x80 0x00 give -32768 after the narrowing to Short.
            return (unsignedByte(valueByte0) shl 8 or unsignedByte(valueByte1)).toShort()
        }

        @JvmStatic
        fun shortToBytes(value: Short): ByteArray {
            // Masking first keeps sign extension out of the high byte; -2 becomes 0xFF 0xFE.
            return byteArrayOf(
                (value.toInt() and 0xFFFF shr 8 and 0xFF).toByte(),
                (value.toInt() and 0xFF).toByte()
            )
        }

        @JvmStatic
        fun unsignedByte(value: Byte): Int {
            // Maps the signed range -128..127 onto 0..255, for example -1 to 255.
            return if (value < 0) {
                value + 256
            } else {
                value.toInt()
            }
        }

        @JvmStatic
        fun bytesToDouble(valueByte0: Byte, valueByte1: Byte, valueByte2: Byte, valueByte3: Byte): Double {
            // Reads a big-endian signed Int holding the value times 100000; the extra masks do not
            // change the result of unsignedByte.
            val x: Int = (unsignedByte(valueByte0) and 0xFF) shl 24 or (
                    (unsignedByte(valueByte1) and 0xFF) shl 16) or (
                    (unsignedByte(valueByte2) and 0xFF) shl 8) or
                    (unsignedByte(valueByte3) and 0xFF)
            // Fixed point with five decimals: 1234567 becomes 12.34567, and a negative Int gives a
            // negative value.
            return x.toDouble() / 100000.0
        }

        @JvmStatic
        fun doubleToBytes(value: Double): ByteArray {
            // Truncates toward zero beyond five decimals, and Kotlin clamps values outside the Int
            // range, so the magnitude tops out near 21474.83647.
            val x = (value * 100000).toInt()
            return byteArrayOf(
                (x shr 24 and 0xFF).toByte(),
                (x shr 16 and 0xFF).toByte(),
                (x shr 8 and 0xFF).toByte(),
                (x and 0xFF).toByte()
            )
        }

        @JvmStatic
        fun parseDate(dateString: String): Date {
            try {
                // The first attempt expects milliseconds, the same shape formatIso writes, read as
                // UTC.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                return sdf.parse(dateString) ?: Date()
            } catch (e: Exception) {
            }

            try {
                // The second attempt accepts the same layout without milliseconds.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                return sdf.parse(dateString) ?: Date()
            } catch (e: Exception) {
            }

            // An unparseable string yields the current time rather than an error, so callers
            // cannot tell the two apart.
            return Date()
        }

        @JvmStatic
        fun formatIso(date: Date): String {
            // Converts to UTC before formatting and appends a literal Z, giving the millisecond
            // form that parseDate tries first.
            return DateTime(date).withZone(DateTimeZone.UTC)
                .toString("yyyy-MM-dd'T'HH:mm:ss.SSS") + "Z"
        }

        @JvmStatic
        fun formatDate(date: Date): String = formatIso(date)

        @JvmStatic
        fun cameraNumberFromFilename(filename: String): Int = parseFileIndex(filename)

        @JvmStatic
        fun isRecordingFile(filename: String): Boolean = isUtcFilename(filename)


        @JvmStatic
        fun parseFileIndex(filename: String): Int {
            // Unlike isUtcFilename this does not check the third part, only that there are exactly
            // four.
            val separated = filename.split("-")
            if (separated.size == 4) {
                // The fourth part without its .mp4 suffix must be an integer, so a-b-UTC-3.mp4
                // gives 3.
                val sindx = separated[3].replace(".mp4", "")
                val index = sindx.toIntOrNull()
                if (index != null)
                    return sindx.toInt()
            }
            // Any other shape or a non-numeric index gives 0.
            return 0
        }


        @JvmStatic
        fun buildCameraOptions(context: Context): LinkedHashMap<CameraId, String> {
            // Insertion order is kept, so the map's order is the order options are shown in.
            val options = LinkedHashMap<CameraId, String>()
            if ("encoder" == "encodermohoc") {
                options[CameraId.RTSPCamera1] = context.getString(EncoderR.string.mohoc1_camera)
                options[CameraId.RTSPCamera2] = context.getString(EncoderR.string.mohoc2_camera)
                options[CameraId.RTSPCamera3] = context.getString(EncoderR.string.mohoc3_camera)
            } else {
                // On the devices matched by isBuggyHisenseDevice, both back camera ids get
                // numbered labels built from the same string resource.
                if (isBuggyHisenseDevice()) {
                    options[CameraId.BackCamera] =
                        context.getString(EncoderR.string.back_camera) + " 1"
                    options[CameraId.BackCamera2] =
                        context.getString(EncoderR.string.back_camera) + " 2"
                } else {
                    options[CameraId.BackCamera] = context.getString(EncoderR.string.back_camera)
                }
                options[CameraId.FrontCamera] = context.getString(EncoderR.string.front_camera)
                options[CameraId.RTSPCamera1] = context.getString(EncoderR.string.rtsp1_camera)
                options[CameraId.RTSPCamera2] = context.getString(EncoderR.string.rtsp2_camera)
                options[CameraId.RTSPCamera3] = context.getString(EncoderR.string.rtsp3_camera)
                options[CameraId.USBCamera] = context.getString(EncoderR.string.usb_camera)
                options[CameraId.ScreenShare] = context.getString(EncoderR.string.screen_share)
            }
            return options
        }

        @JvmStatic
        fun getExternalStorageDir(context: Context): String {
            // Index 0 of getExternalFilesDirs is the primary storage; a second entry exists only
            // when another volume is available.
            val storageDir = context.getExternalFilesDirs(null)
            if (storageDir == null || storageDir.size < 2) {
                // With no secondary volume the public external storage root is used.
                return Environment.getExternalStoragePublicDirectory("").toString()
            } else {
                if (Build.VERSION.SDK_INT <= 29) {
                    // Up to API 29 the app-specific directory on the second volume is used
                    // directly.
                    return storageDir[1].toString()
                } else if (Build.VERSION.SDK_INT >= 30) {
                    // From API 30 the first removable volume's root is used, falling back to the
                    // public root when none is found.
                    val path = getRemovableStorageDir(context)
                    if (path != null)
                        return path
                    else
                        return Environment.getExternalStoragePublicDirectory("").toString()
                }
            }
            return Environment.getExternalStoragePublicDirectory("").toString()
        }


        @JvmStatic
        fun getRemovableStorageDir(context: Context): String? {
            try {
                val storageManager =
                    context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                // Stops at the first removable volume and returns its directory even when that is
                // null, without looking at later volumes.
                for (storageVolume in storageManager.storageVolumes) {
                    if (storageVolume.isRemovable)
                        return storageVolume.directory?.path
                }
            } catch (e: Exception) {
                // Any failure, such as the service being unavailable, ends in a null result.
                e.toString()
            }
            return null
        }


        @JvmStatic
        fun createTextLayoutParams(widget: TextView): PrecomputedTextCompat.Params {
            if (Build.VERSION.SDK_INT >= 28) {
                // From API 28 the TextView already exposes its own measurement parameters.
                return PrecomputedTextCompat.Params(widget.textMetricsParams)
            } else {
                // Older levels rebuild the parameters from a copy of the paint, so later changes
                // to the widget's paint do not leak in.
                val paint = TextPaint(widget.paint)
                val breakStrategy = widget.breakStrategy
                val hyphenationFrequency = widget.hyphenationFrequency
                // Password fields are always measured left to right.
                val textDir = if (widget.transformationMethod is PasswordTransformationMethod) {
                    TextDirectionHeuristics.LTR
                } else {
                    if (Build.VERSION.SDK_INT >= 28 &&
                        widget.inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_PHONE
                    ) {
                        return when (Character.getDirectionality(
                            DecimalFormatSymbols.getInstance(widget.textLocale).digitStrings[0]
                                .codePointAt(0)
                        )) {
                            Character.DIRECTIONALITY_RIGHT_TO_LEFT,
                            Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> TextDirectionHeuristics.RTL

                            else -> TextDirectionHeuristics.LTR
                        }.let { PrecomputedTextCompat.Params.Builder(paint).setTextDirection(it).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build() }
                    }
                    // The view's layout direction decides between the RTL and LTR first-strong
                    // heuristics.
                    val defaultIsRtl =
                        widget.layoutDirection == View.LAYOUT_DIRECTION_RTL
                    // Maps each View text-direction constant to the matching heuristic; unknown
                    // values fall back to the layout-direction default.
                    when (widget.textDirection) {
                        View.TEXT_DIRECTION_FIRST_STRONG -> if (defaultIsRtl)
                            TextDirectionHeuristics.FIRSTSTRONG_RTL
                        else
                            TextDirectionHeuristics.FIRSTSTRONG_LTR

                        View.TEXT_DIRECTION_ANY_RTL -> TextDirectionHeuristics.ANYRTL_LTR
                        View.TEXT_DIRECTION_LTR -> TextDirectionHeuristics.LTR
                        View.TEXT_DIRECTION_RTL -> TextDirectionHeuristics.RTL
                        View.TEXT_DIRECTION_LOCALE -> TextDirectionHeuristics.LOCALE

                        View.TEXT_DIRECTION_FIRST_STRONG_LTR -> TextDirectionHeuristics.FIRSTSTRONG_LTR
                        View.TEXT_DIRECTION_FIRST_STRONG_RTL -> TextDirectionHeuristics.FIRSTSTRONG_RTL
                        else -> if (defaultIsRtl)
                            TextDirectionHeuristics.FIRSTSTRONG_RTL
                        else
                            TextDirectionHeuristics.FIRSTSTRONG_LTR
                    }
                }
                // Combines paint, direction, break strategy and hyphenation into parameters that
                // match what the TextView itself would use.
                return PrecomputedTextCompat.Params.Builder(paint).setTextDirection(textDir).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build()
            }
        }

        @JvmStatic
        fun wrapCallback(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
            // Null passes through unchanged; otherwise the callback is wrapped for the given
            // TextView.
            return if (callback != null) {
                TextViewCompat.wrapCustomSelectionActionModeCallback(
                    view,
                    callback
                )
            } else {
                callback
            }
        }

        @JvmStatic
        fun unwrapCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
            // Reverses wrapCallback; null again passes through.
            return if (callback != null) {
                TextViewCompat.unwrapCustomSelectionActionModeCallback(callback)
            } else {
                callback
            }
        }

        @JvmStatic
        fun hasAnyBasePermission(fragment: Fragment): Boolean {
            // True when the system would show a rationale for any base permission, which for a
            // runtime permission means it was denied before; requireActivity throws if the
            // fragment is detached.
            for (base in AppPermissions.BASE_PERMISSIONS) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        fragment.requireActivity(), base
                    )
                ) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun hasBasePermissions(fragment: Fragment): Boolean {
            // A detached fragment counts as lacking permissions.
            val context = fragment.context ?: return false
            // All base permissions must be granted; an empty list counts as granted.
            for (base in AppPermissions.BASE_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, base)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true

        }

        @JvmStatic
        fun hasExtendedPermissions(fragment: Fragment): Boolean {
            val context = fragment.context ?: return false
            // Same all-granted rule, applied to the extended set.
            for (extended in AppPermissions.EXTENDED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, extended)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true

        }


        @JvmStatic
        fun showPermissionDialog(fragment: Fragment) {
            val activity = fragment.requireActivity()
            // Not cancelable by back press or outside touch, so only the two buttons close it.
            val dialog = AlertDialog.Builder(activity)
            dialog.setTitle("Permissions")
            dialog.setMessage("Please allow permissions")
            dialog.setCancelable(false)
            dialog.setPositiveButton(
                "ok"
            ) { dialogInterface: DialogInterface, i: Int ->
                if (hasAnyBasePermission(fragment)) {
                    fragment.requestPermissions(
                        AppPermissions.BASE_PERMISSIONS, 5
                    )
                } else {
                    fragment.requestPermissions(
                        AppPermissions.EXTENDED_PERMISSIONS, 6
                    )
                }
                dialogInterface.dismiss()
            }
            dialog.setNegativeButton(
                "cancel"
            ) { dialogInterface: DialogInterface, i: Int -> dialogInterface.cancel() }
            dialog.show()
        }

        @JvmStatic
        inline fun startNewTask(
            now: Boolean = true,
            crossinline block: () -> Unit
        ): Thread {
            // Wraps the block in a new Thread; with now set to false the caller must start it.
            return object : Thread() {
                override fun run() {
                    block()
                }
            }.also { if (now) it.start() }
        }

        // Starts the coroutine cancellably; a failure is reported to the completion and rethrown.
        @OptIn(InternalCoroutinesApi::class)
        @JvmStatic
        fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
            try {
                // Creating unintercepted and then intercepting makes the first step run on the
                // completion's dispatcher, with cancellation honoured.
                createCoroutineUnintercepted(receiver, completion).intercepted()
                    .resumeCancellableWith(Result.success(Unit), null)
            } catch (e: Throwable) {
                // Reporting the failure to the completion before rethrowing lets both the awaiting
                // side and the direct caller see it.
                completion.resumeWithException(e)
                throw e
            }
        }


        @JvmStatic
        fun setTransitionsEnabled(viewGroup: ViewGroup, enabled: Boolean) {
            // suppressLayout is public from API 29.
            if (Build.VERSION.SDK_INT >= 29) {
                viewGroup.suppressLayout(enabled)
            } else if (canUseGroupTransitions) {
                try {
                    // On older levels the call is tried and a missing method disables further
                    // attempts through canUseGroupTransitions.
                    viewGroup.suppressLayout(enabled)
                } catch (e: NoSuchMethodError) {
                    canUseGroupTransitions = false

                }
            }
        }


        @JvmStatic
        inline fun Closeable.closeQuietly(cause: Throwable?) {
            // With no earlier failure, an exception from close propagates normally.
            if (cause == null) {
                close()
            } else {
                try {
                    close()
                } catch (closeException: Throwable) {
                    // Otherwise a close failure is attached to the original cause, so the cause is
                    // not masked.
                    cause.addSuppressed(closeException)
                }
            }
        }

        @JvmStatic
        fun nullToDash(text: String): String = if (text == "(null)") "-" else text


        // Returns true when a view has captured the key of this event.
        @JvmStatic
        fun handleUnhandledKeyEvent(view: View, event: KeyEvent): Boolean {
            if (Build.VERSION.SDK_INT >= 28) {
                return false
            }

            return true
        }


        @JvmStatic
        fun dispatchKeyEventCompat(
            keyEventDispatcher: KeyEventDispatcher.Component?,
            eventRoot: View?, windowCallback: Window.Callback?,
            event: KeyEvent
        ): Boolean {
            // Without a dispatcher nothing is handled; from API 28 the component's own dispatch is
            // used directly.
            if (keyEventDispatcher == null) {
                return false
            } else if (Build.VERSION.SDK_INT >= 28) {
                return keyEventDispatcher.superDispatchKeyEvent(event)
            }

            // Legacy check
            var handled = false
            if (windowCallback is Activity) {
                val activity = windowCallback
                // Matches what Activity does before dispatching, so user-interaction callbacks
                // still fire.
                activity.onUserInteraction()
                val win = activity.window
                if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val bar = activity.actionBar
                    if (event.keyCode == KeyEvent.KEYCODE_MENU && bar != null) {
                        // The action bar's onMenuKeyEvent(KeyEvent) is looked up once by reflection.
                        if (!menuKeyLookupDone) {
                            try {
                                onMenuKeyEventMethod = bar.javaClass.getMethod(
                                    "onMenuKeyEvent", KeyEvent::class.java
                                )
                            } catch (e: NoSuchMethodException) {
                            }
                            // Set regardless of the outcome, so a missing method is not looked up
                            // again.
                            menuKeyLookupDone = true
                        }
                        if (null != onMenuKeyEventMethod) {
                            try {
                                val result = onMenuKeyEventMethod!!.invoke(bar, event)
                                if (null != result) {
                                    // A non-null Boolean result decides whether the menu key was
                                    // consumed by the action bar.
                                    handled = result as Boolean
                                }
                            } catch (e: IllegalAccessException) {
                            } catch (e: InvocationTargetException) {
                            }
                        }
                        if (handled) {
                            return true
                        }
                    }
                }
                // The window hierarchy gets the key next, then unhandled-key listeners on the
                // decor view, and finally the activity through KeyEvent.dispatch.
                handled = win.superDispatchKeyEvent(event)
                if (!handled) {
                    handled = KeyEventDispatcher.dispatchBeforeHierarchy(
                        win.decorView, event
                    )
                    if (!handled) {
                        handled = event.dispatch(
                            activity, win.decorView?.keyDispatcherState,
                            activity
                        )
                    }
                }
                return handled
            } else if (windowCallback is Dialog) {
                val dialog = windowCallback
                if (!keyListenerLookupDone) {
                    try {
                        // The listener field is private, so it is read through reflection and made
                        // accessible once.
                        dialogKeyListenerField = Dialog::class.java.getDeclaredField("mOnKeyListener")
                        dialogKeyListenerField?.isAccessible = true
                    } catch (e: NoSuchFieldException) {
                    }

                    keyListenerLookupDone = true
                }
                var listener: DialogInterface.OnKeyListener? = null
                try {
                    listener = dialogKeyListenerField?.get(dialog) as DialogInterface.OnKeyListener?
                } catch (e: IllegalAccessException) {
                }

                // The dialog's own key listener has first say, as in Dialog.dispatchKeyEvent;
                // without a listener the key is not consumed here.
                handled = listener?.onKey(
                    dialog, event.keyCode, event
                ) ?: false
                if (handled) {
                    return true
                }
                // Then the same window, decor-view and dispatch order as the activity path, with
                // the dialog as receiver.
                handled = dialog.window!!.superDispatchKeyEvent(event)
                if (!handled) {
                    handled = KeyEventDispatcher.dispatchBeforeHierarchy(
                        dialog.window!!.decorView, event
                    )
                    if (!handled) {

                        handled = event.dispatch(
                            dialog, dialog.window!!.decorView?.keyDispatcherState,
                            dialog
                        )
                    }
                }
                return handled
            }

            // For other callbacks, the root view's unhandled-key listeners are tried before the
            // component's own dispatch.
            return (eventRoot != null && KeyEventDispatcher.dispatchBeforeHierarchy(eventRoot, event)
                    || keyEventDispatcher.superDispatchKeyEvent(event))
        }


        @JvmStatic
        fun setFirstBaselineToTopHeight(textView: TextView, firstBaselineToTopHeight: Int) {
            // A negative height throws IllegalArgumentException.
            Preconditions.checkArgumentNonnegative(firstBaselineToTopHeight)
            if (Build.VERSION.SDK_INT >= 28) {
                textView.firstBaselineToTopHeight = firstBaselineToTopHeight
            } else {
                val fontMetrics = textView.paint.fontMetricsInt
                // The metric is negative, measured up from the baseline: top with font padding
                // included, ascent without.
                val paddingTop = if (textView.includeFontPadding) {
                    fontMetrics.top
                } else {
                    fontMetrics.ascent
                }
                // Padding changes only when the request exceeds the font's own extent; with top
                // -30 and a request of 40 the top padding becomes 10.
                if (firstBaselineToTopHeight > abs(paddingTop)) {
                    textView.setPadding(
                        textView.paddingLeft,
                        firstBaselineToTopHeight + paddingTop,
                        textView.paddingRight,
                        textView.paddingBottom
                    )
                }
            }
        }


        @JvmStatic
        fun setLastBaselineToBottomHeight(textView: TextView, lastBaselineToBottomHeight: Int) {
            Preconditions.checkArgumentNonnegative(lastBaselineToBottomHeight)
            // Applies on every API level; bottom or descent is positive, measured down from the
            // baseline.
            val fontMetrics = textView.paint.fontMetricsInt
            val paddingBottom = if (textView.includeFontPadding) {
                fontMetrics.bottom
            } else {
                fontMetrics.descent
            }
            // With bottom 8 and a request of 20 the bottom padding becomes 12; a request of 8 or
            // less leaves padding unchanged.
            if (lastBaselineToBottomHeight > abs(paddingBottom)) {
                textView.setPadding(
                    textView.paddingLeft, textView.paddingTop, textView.paddingRight,
                    lastBaselineToBottomHeight - paddingBottom
                )
            }
        }

        @JvmStatic
        fun setLineHeight(textView: TextView, lineHeight: Int) {
            Preconditions.checkArgumentNonnegative(lineHeight)
            // getFontMetricsInt(null) returns the font's recommended line spacing.
            val currentLineHeight = textView.paint.getFontMetricsInt(null)
            if (lineHeight != currentLineHeight) {
                // Adds the difference as extra spacing with multiplier 1; a font spacing of 50 and
                // target of 60 adds 10, and a target of 40 adds -10.
                textView.setLineSpacing((lineHeight - currentLineHeight).toFloat(), 1f)
            }
        }
    }
}
