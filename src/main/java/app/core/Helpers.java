/*
 * Holds small static helpers for arithmetic, string building, reading a binder from a Parcel and
 * encoding text. Each helper stands alone and keeps no state.
 */
package app.core;

import android.os.Parcel;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import android.os.IBinder;

import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;

public abstract class Helpers {

    public static float mapRange(float value, float offset, float scale, float base) {
        // For example, value 5, offset 2, scale 3 and base 1 give (5 - 2) * 3 + 1 = 10.
        return (value - offset) * scale + base;
    }

    public static IBinder readBinderWrapper(Parcel parcel) {
        IBinder wrapper = parcel.readStrongBinder();
        // The parcel is recycled here, so the caller must not touch it afterward.
        parcel.recycle();
        return wrapper;
    }

    public static String formatIntSuffix(int number, String prefix) {
        return new StringBuilder(prefix).append(number).toString();
    }

    public static String appendViewLabel(RecyclerView view, StringBuilder builder) {
        builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return builder.toString();
    }

    public static String appendFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static void requireNull(Object value) {
        // Passes silently on null and throws ClassCastException for any other value.
        if (value != null) throw new ClassCastException();
    }

    /**
     * The two expression strings serve only as messages if a null check fails, and the encoding
     * uses the platform's default charset, so the bytes can differ between devices.
     */
    public static byte[] encodeBytes(String charsetExpression, String text, String bytesExpression) {
        Charset charset = Charset.defaultCharset();
        Intrinsics.checkNotNullExpressionValue(charset, charsetExpression);
        byte[] bytes = text.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, bytesExpression);
        return bytes;
    }
}
