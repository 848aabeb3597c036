package net.valroza;

import java.util.concurrent.BlockingQueue;

/**
 * Worker for managing socket output queue
 */
public final class OutputWorker {
    public BlockingQueue queue;
    public boolean running;
    public boolean finished;
    public Thread task;
    public OutputSocket socket;
}
