package app.playback;

import android.view.View;

import androidx.core.view.Q_2;
import androidx.core.view.d0_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.q_2;
import androidx.recyclerview.widget.z_2;

import com.videosoft.android.viewer.model.FepuEvent;

import java.util.Comparator;
import java.util.WeakHashMap;

import org.joda.time.DateTime;

import app.solver.g_2;

public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                // Newest event first; a missing time sorts last
                DateTime secondTime = ((FepuEvent) second).getTime();
                DateTime firstTime = ((FepuEvent) first).getTime();
                // Reference check: both null, or the same instance, compare equal; distinct equal
                // times reach compareTo and also give 0.
                if (secondTime == firstTime) {
                    return 0;
                }
                if (secondTime == null) {
                    return -1;
                }
                if (firstTime == null) {
                    return 1;
                }
                // Arguments are reversed, so later times sort first.
                return secondTime.compareTo(firstTime);
            case 1:
                WeakHashMap weakHashMap = d0_2.a;
                float firstValue = Q_2.m((View) first);
                // Larger value sorts first; NaN is neither greater nor smaller, so it compares
                // equal to everything.
                float secondValue = Q_2.m((View) second);
                if (firstValue > secondValue) {
                    return -1;
                }
                return firstValue < secondValue ? 1 : 0;
            case 2:
                q_2 firstEntry = (q_2) first;
                q_2 secondEntry = (q_2) second;
                // Ascending by a, with ties broken by ascending b.
                int i = firstEntry.a - secondEntry.a;
                return i == 0 ? firstEntry.b - secondEntry.b : i;
            case 3:
                z_2 firstItem = (z_2) first;
                z_2 secondItem = (z_2) second;
                RecyclerView recyclerView = firstItem.d;
                // Items with a non-null d sort before those without.
                if ((recyclerView == null) != (secondItem.d == null)) {
                    return recyclerView == null ? 1 : -1;
                }
                boolean firstFlag = firstItem.a;
                // Then items with a true come first, then larger b, then smaller c.
                if (firstFlag != secondItem.a) {
                    return firstFlag ? -1 : 1;
                }
                int i2 = secondItem.b - firstItem.b;
                if (i2 != 0) {
                    return i2;
                }
                int i3 = firstItem.c - secondItem.c;
                if (i3 != 0) {
                    return i3;
                }
                return 0;
            default:
                g_2 firstVariable = (g_2) first;
                g_2 secondVariable = (g_2) second;
                // Ascending by e.
                return firstVariable.e - secondVariable.e;
        }
    }
}
