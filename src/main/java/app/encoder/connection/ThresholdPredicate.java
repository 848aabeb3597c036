/*
 * Accepts a Long strictly below a fixed threshold, so a value equal to it fails.
 */
package app.encoder.connection;

import java.util.function.Predicate;

public final class ThresholdPredicate implements Predicate {
    public final long threshold;

    public ThresholdPredicate(long threshold) {
        this.threshold = threshold;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object value) {
        Long l = (Long) value;
        // A null value throws here rather than returning false.
        l.getClass();
        return l.longValue() < this.threshold;
    }
}
