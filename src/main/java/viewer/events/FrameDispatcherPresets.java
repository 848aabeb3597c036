package viewer.events;

public abstract class FrameDispatcherPresets {
    public static final FrameDispatcher unstartedHandler = new FrameDispatcher(null, false);
    public static final FrameDispatcher startedHandler = new FrameDispatcher(null, true);
    public static final FrameDispatcher sourcedHandler = new FrameDispatcher(SequenceMatcher.DEFAULT, false);
    public static final FrameDispatcher startedSourcedHandler = new FrameDispatcher(SequenceMatcher.DEFAULT, true);
}
