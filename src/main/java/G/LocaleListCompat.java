/*
 * Wraps an Android LocaleList, passing equality, hashing and text form through to it, and builds
 * instances from a comma-separated string of language tags.
 */
package G;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    public static final LocaleListCompat EMPTY;
    public final LocaleList localeList;

    @Override
    public final boolean equals(Object other) {
        // Equality and hash follow the wrapped LocaleList only.
        return !(other instanceof LocaleListCompat) ? false : this.localeList.equals(((LocaleListCompat)other).localeList);
    }

    @Override
    public final int hashCode() {
        return this.localeList.hashCode();
    }

    @Override
    public final String toString() {
        return this.localeList.toString();
    }

    public LocaleListCompat(LocaleList list) {
        this.localeList = list;
    }

    static {
        LocaleList emptyList = LocaleList.getEmptyLocaleList();
        EMPTY = new LocaleListCompat(emptyList);
    }

    /**
     * Null or empty input returns the shared empty instance EMPTY.
     */
    public static LocaleListCompat forLanguageTags(String list) {
        if (list != null && !list.isEmpty()) {
            // A split limit of -1 keeps trailing empty pieces, so "en,fr," gives three tags.
            // Spaces around tags are not trimmed.
            String[] tags = list.split(",", -1);
            Locale[] locales = new Locale[tags.length];

            // Each tag is parsed on its own with Locale.forLanguageTag, and the resulting list
            // keeps the input order.
            for (int index = 0; index < tags.length; ++index) {
                locales[index] = Locale.forLanguageTag(tags[index]);
            }

            LocaleList localeList = new LocaleList(locales);
            return new LocaleListCompat(localeList);
        }

        return EMPTY;
    }

}
