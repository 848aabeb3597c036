package G;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class f_2 {

    /**
     * Both methods use the Configuration locale-list API from API 24.
     */
    public static void b(Configuration configuration, j_2 locales) {
        configuration.setLocales(locales.a);
    }

    public static LocaleList a(Configuration configuration) {
        return configuration.getLocales();
    }
}
