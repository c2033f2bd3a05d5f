package com.tordenex.reader.server;

/**
 * Default threading strategy for NanoHttpd.
 * <p>
 * The server starts a new daemon thread for every client connection.
 * </p>
 */
public class DefaultAsyncRunner implements AsyncRunner {

    private long threadCount;

    @Override
    public void exec(Runnable code) {
        ++this.threadCount;
        Thread t = new Thread(code);
        t.setDaemon(true);
        t.setName("NanoHttpd Request Processor (#" + this.threadCount + ")");
        t.start();
    }
}
