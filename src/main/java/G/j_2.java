package G;

import android.os.LocaleList;

import java.util.Locale;

public final class j_2 {
    public static final j_2 b;
    public final LocaleList a;

    @Override
    public final boolean equals(Object other) {
        // Equality and hash follow the wrapped k_2 only.
        return !(other instanceof j_2) ? false : this.a.equals(((j_2)other).a);
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }

    @Override
    public final String toString() {
        return this.a.toString();
    }

    public j_2(LocaleList list) {
        this.a = list;
    }

    static {
        LocaleList emptyList = LocaleList.getEmptyLocaleList();
        b = new j_2(emptyList);
    }

    /**
     * Null or empty input returns the shared empty instance b.
     */
    public static j_2 a(String list) {
        if (list != null && !list.isEmpty()) {
            // The -1 limit keeps trailing empty tags, so "en,fr," gives three tags and the last
            // one is empty.
            String[] tags = list.split(",", -1);
            Locale[] locales = new Locale[tags.length];

            for (int index = 0; index < tags.length; ++index) {
                locales[index] = Locale.forLanguageTag(tags[index]);
            }

            LocaleList localeList = new LocaleList(locales);
            return new j_2(localeList);
        }

        return b;
    }

}
