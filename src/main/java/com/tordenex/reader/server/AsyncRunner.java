package com.tordenex.reader.server;

/**
 * Pluggable strategy for asynchronously executing requests.
 */
public interface AsyncRunner {

	void exec(Runnable code);
}
