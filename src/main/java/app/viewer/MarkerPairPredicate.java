/*
 * Predicate that matches pairs whose second element equals the held map marker, compared with
 * equals; a null item throws in the parameter check.
 */
package app.viewer;

import com.google.android.gms.maps.model.Marker;

import java.util.function.Predicate;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class MarkerPairPredicate implements Predicate {
    public final Marker marker;

    public MarkerPairPredicate(Marker marker) {
        this.marker = marker;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object item) {
        Pair pair = (Pair) item;
        Intrinsics.checkNotNullParameter(pair, "pair");
        // areEqual tolerates a null second element and simply returns false for it.
        return Intrinsics.areEqual(pair.getSecond(), this.marker);
    }
}
