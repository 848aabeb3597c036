package net.valroza;

import threads.ArchiveWriter;

import java.util.concurrent.BlockingQueue;

/**
 * Worker for managing socket output queue
 */
public final class OutputWorker {
    public BlockingQueue queue;
    public boolean running;
    public boolean finished;
    public ArchiveWriter task;
}
