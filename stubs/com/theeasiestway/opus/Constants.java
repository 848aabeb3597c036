// Stand-in for the constants of com.theeasiestway.opus (a JNI Opus wrapper not served here): the
// value holders the app passes to Opus, with public constructors as the decompiled callers use them.
package com.theeasiestway.opus;

public final class Constants {

    public static final class SampleRate {
        public final int value;

        public SampleRate(int value) {
            this.value = value;
        }
    }

    public static final class Channels {
        public final int value;

        public Channels(int value) {
            this.value = value;
        }

        public static Channels mono() {
            return new Channels(1);
        }

        public static Channels stereo() {
            return new Channels(2);
        }
    }

    public static final class Application {
        public final int value;

        public Application(int value) {
            this.value = value;
        }

        public static Application audio() {
            return new Application(2049);
        }
    }

    /** Samples per channel in one frame. */
    public static final class FrameSize {
        public final int value;

        public FrameSize(int value) {
            this.value = value;
        }
    }

    /** Bits per second. */
    public static final class Bitrate {
        public final int value;

        public Bitrate(int value) {
            this.value = value;
        }
    }

    /** 0..10. */
    public static final class Complexity {
        public final int value;

        public Complexity(int value) {
            this.value = value;
        }
    }
}
