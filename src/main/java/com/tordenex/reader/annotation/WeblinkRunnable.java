/*
 * Posted by WeblinkActivity.onDataReceived through runOnUiThread; when run, passes the received
 * message to showMessage.
 */
package com.tordenex.reader.annotation;

class WeblinkRunnable implements Runnable {

	final WeblinkActivity activity;
	final String message;

	WeblinkRunnable(WeblinkActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		activity.showMessage(message);
	}
}
