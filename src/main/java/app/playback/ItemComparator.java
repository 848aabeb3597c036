/*
 * Provides three orderings chosen by kind: 0 orders FepuEvent items newest first, 1 orders Views
 * by descending Z, and any other value orders SolverVariable items by id. Items must match the
 * type for their kind, or the cast throws ClassCastException.
 */
package app.playback;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.videosoft.android.viewer.model.FepuEvent;

import java.util.Comparator;
import java.util.WeakHashMap;

import org.joda.time.DateTime;

import androidx.constraintlayout.core.SolverVariable;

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
                // Reference check: true when both are null or are the same instance; equal but
                // distinct times fall through to compareTo, which gives 0.
                if (secondTime == firstTime) {
                    return 0;
                }
                if (secondTime == null) {
                    return -1;
                }
                if (firstTime == null) {
                    return 1;
                }
                return secondTime.compareTo(firstTime);
            case 1:
                float firstValue = ViewCompat.getZ((View) first);
                float secondValue = ViewCompat.getZ((View) second);
                // Higher Z sorts first: Z 4 against Z 2 returns -1.
                if (firstValue > secondValue) {
                    return -1;
                }
                return firstValue < secondValue ? 1 : 0;
            default:
                SolverVariable firstVariable = (SolverVariable) first;
                SolverVariable secondVariable = (SolverVariable) second;
                // Ascending by id.
                return firstVariable.id - secondVariable.id;
        }
    }
}
