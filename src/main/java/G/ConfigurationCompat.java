/*
 * Moves locales between a LocaleListCompat wrapper and a Configuration, setting and reading the
 * platform LocaleList directly without any conversion.
 */
package G;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class ConfigurationCompat {

    public static void setLocales(Configuration configuration, LocaleListCompat locales) {
        configuration.setLocales(locales.localeList);
    }

    public static LocaleList getLocales(Configuration configuration) {
        return configuration.getLocales();
    }
}
