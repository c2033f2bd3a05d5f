/*
 * Background thread whose run hands off to the proxy's submitPendingStatements method.
 */
package com.tordenex.main.bookshelf;

class StatementSubmitThread extends Thread {
	final SyncProxy proxy;

	StatementSubmitThread(SyncProxy syncProxy) {
		proxy = syncProxy;
	}

	@Override
	public void run() {
		 proxy.submitPendingStatements();
	}
}
