/*
 * Declares the feeds callback contract: a MediatorHost that also accepts a listener.
 */
package com.tordenex.reader.feeds.presenter;

import com.tordenex.main.MediatorHost;

import org.a.a.a.b.d;

public interface FeedsCallback extends MediatorHost {

	public void setListener( d listener );
	
}
