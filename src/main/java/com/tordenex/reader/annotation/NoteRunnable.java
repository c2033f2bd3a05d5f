/*
 * Holds a message and, when run, passes it to the note activity's loadData.
 */
package com.tordenex.reader.annotation;

class NoteRunnable implements Runnable {

	final NoteActivity activity;
	final String message;

	NoteRunnable(NoteActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		activity.loadData(message);
	}

}
