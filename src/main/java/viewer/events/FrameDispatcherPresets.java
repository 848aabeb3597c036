/*
 * Four shared FrameDispatcher instances for the accepts check: the two without a heuristic return
 * their fixed started value, and the two with FIRSTSTRONG_LTR judge direction from the first
 * strong character, defaulting to left-to-right.
 */
package viewer.events;

public abstract class FrameDispatcherPresets {
    public static final FrameDispatcher unstartedHandler = new FrameDispatcher(null, false);
    public static final FrameDispatcher startedHandler = new FrameDispatcher(null, true);
    public static final FrameDispatcher sourcedHandler = new FrameDispatcher(androidx.core.text.TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, false);
    public static final FrameDispatcher startedSourcedHandler = new FrameDispatcher(androidx.core.text.TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, true);
}
