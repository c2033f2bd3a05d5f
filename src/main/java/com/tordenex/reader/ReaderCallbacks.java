package com.tordenex.reader;

import com.tordenex.main.MediatorHost;

import org.a.a.a.b.d;

/**
 * attachJsBridge accepts any d, which includes ReaderJsBridge implementations.
 */
public interface ReaderCallbacks extends MediatorHost {

	void attachJsBridge(d bridge);

}
