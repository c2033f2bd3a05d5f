/*
 * Background thread whose run hands off to the proxy's submitPendingAttempts method.
 */
package com.tordenex.main.bookshelf;

class AttemptSubmitThread extends Thread {
	final SyncProxy proxy;

	AttemptSubmitThread(SyncProxy syncProxy) {
		proxy = syncProxy;
	}

	@Override
	public void run() {
		 proxy.submitPendingAttempts();
	}
}
