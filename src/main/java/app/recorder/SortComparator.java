/*
 * Comparator whose ordering depends on mode: 0 orders Files by name, 1 orders byte arrays shorter
 * first and then by the first differing byte, and any other mode orders Doubles naturally.
 * Elements are cast without checks, so the wrong element type for the mode raises
 * ClassCastException.
 */
package app.recorder;

import com.videosoft.android.encoder.videoprocessing.FileWriter;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.mode) {
            case 0: {
                File file1 = (File) o1;
                File file2 = (File) o2;
                FileWriter recordingSession = FileWriter.Companion;

                String name1 = file1.getName();
                String name2 = file2.getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name2, "item2.name");
                // Case-sensitive UTF-16 order, so "B.mp4" sorts before "a.mp4"; the result is
                // clamped to -1, 0 or 1.
                int result = name1.compareTo(name2);
                if (result < 0) {
                    return -1;
                } else return result > 0 ? 1 : 0;
            }
            case 1: {
                byte[] first = (byte[]) o1;
                byte[] second = (byte[]) o2;

                // Length decides first: {9} sorts before {1, 2} because 1 - 2 = -1.
                if (first.length == second.length) {
                    for (int index = 0; index < first.length; index++) {
                        byte b1 = first[index];
                        byte b2 = second[index];
                        // Bytes compare signed, so 0x80 (-128) sorts before 0x00; {1, 5} against
                        // {1, 3} returns 2.
                        if (b1 != b2) return (int) b1 - (int) b2;
                    }
                    return 0;
                } else return first.length - second.length;
            }
            // Double.compareTo puts -0.0 before 0.0 and NaN after every other value.
            default: {
                Double double1 = (Double) o1;
                Double double2 = (Double) o2;

                return double1.compareTo(double2);
            }
        }
    }
}
