/*
 * Answers whether a device's preview codename has reached a target codename, and when the class
 * loads it queries SDK extension versions, but only on API 30 and later.
 */
package G;

import android.os.Build;

import java.util.Locale;

public abstract class BuildCompat {
    public static final int a;

    /**
     * A device codename of REL always gives false. Otherwise both names are upper-cased with
     * Locale.ROOT and compared lexicographically, so device "s" against target "R" compares "S"
     * with "R" and returns true. A null device codename passes the REL check and then throws
     * NullPointerException.
     */
    public static final boolean isAtLeastPreview(String targetCodename, String deviceCodename) {
        if ("REL".equals(deviceCodename)) {
            return false;
        }
        Locale root = Locale.ROOT;
        String codeName1 = deviceCodename.toUpperCase(root);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(codeName1, "this as java.lang.String).toUpperCase(Locale.ROOT)");
        String codeName2 = targetCodename.toUpperCase(root);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(codeName2, "this as java.lang.String).toUpperCase(Locale.ROOT)");
        return codeName1.compareTo(codeName2) >= 0;
    }

    static {
        // The SdkExtensions calls below run only on API 30 and above.
        a = 0;
        if (Build.VERSION.SDK_INT >= 30) {
            android.os.ext.SdkExtensions.getExtensionVersion(30);
        }

        if (Build.VERSION.SDK_INT >= 30) {
            android.os.ext.SdkExtensions.getExtensionVersion(31);
        }

        if (Build.VERSION.SDK_INT >= 30) {
            android.os.ext.SdkExtensions.getExtensionVersion(33);
        }

        if (Build.VERSION.SDK_INT >= 30) {
            android.os.ext.SdkExtensions.getExtensionVersion(1000000);
        }

    }
}
