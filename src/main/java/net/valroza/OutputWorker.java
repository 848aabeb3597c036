package net.valroza;

import java.util.concurrent.BlockingQueue;

/**
 * Worker for managing socket output queue
 */
public final class OutputWorker {
    public BlockingQueue queue;
    public volatile boolean running;
    public volatile boolean finished;
    public Thread task;
    public OutputSocket socket;
}
