/*
 * Switches the voice activity's controls to match a download state from 0 to 3 and stores that
 * state in downloadStatus. States 0 to 2 disable the play, record and stop buttons and show the
 * download, in-queue or downloading indicator. State 3 prepares the player if it is missing,
 * enables play and record, and hides all three indicators. Which indicator row changes depends on
 * the activity's mode string.
 */
package com.tordenex.reader.annotation;

import android.view.View;

class ModeSwitchRunnable implements Runnable {

	final VoiceAnnotationActivity activity;
	final Integer state;

	ModeSwitchRunnable(VoiceAnnotationActivity activity, Integer state) {
		this.activity = activity;
		this.state = state;
	}

	@Override
	public void run() {
		// Switching on the Integer unboxes it, so a null state throws a NullPointerException, and
		// values outside 0 to 3 change nothing.
		switch (state) {
		case 0:
			activity.downloadStatus = 0;
			activity.disableView(activity.playButton);
			activity.disableView(activity.playEditButton);
			activity.disableView(activity.recordButton);
			activity.disableView(activity.stopButton);
			activity.disableView(activity.stopEditButton);
			// "edit" changes the edit-page indicators and "preview" or "readOnly" the plain ones;
			// in any other mode only the buttons and downloadStatus change.
			if (activity.mode.equals("edit")) {
				activity.downloadInQueueEditButton.setVisibility(View.GONE);
				activity.downloadingEditButton.setVisibility(View.GONE);
				activity.downloadEditButton.setVisibility(View.VISIBLE);
			} else {
				if (activity.mode.equals("preview") || activity.mode.equals("readOnly")) {
					activity.downloadInQueueButton.setVisibility(View.GONE);
					activity.downloadingButton.setVisibility(View.GONE);
					activity.downloadButton.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 1:
			activity.disableView(activity.playButton);
			activity.disableView(activity.playEditButton);
			activity.disableView(activity.recordButton);
			activity.disableView(activity.stopButton);
			activity.disableView(activity.stopEditButton);
			activity.downloadStatus = 1;
			if (activity.mode.equals("edit")) {
				activity.downloadEditButton.setVisibility(View.GONE);
				// State 1 leaves the downloading indicator as it was.
				activity.downloadInQueueEditButton.setVisibility(View.VISIBLE);
			} else {
				if (activity.mode.equals("preview") || activity.mode.equals("readOnly")) {
					activity.downloadButton.setVisibility(View.GONE);
					activity.downloadInQueueButton.setVisibility(View.VISIBLE);
				}
			}

			break;
		case 2:
			activity.disableView(activity.playButton);
			activity.disableView(activity.playEditButton);
			activity.disableView(activity.recordButton);
			activity.disableView(activity.stopButton);
			activity.disableView(activity.stopEditButton);
			activity.downloadStatus = 2;
			if (activity.mode.equals("edit")) {
				activity.downloadEditButton.setVisibility(View.GONE);
				activity.downloadInQueueEditButton.setVisibility(View.GONE);
				activity.downloadingEditButton.setVisibility(View.VISIBLE);
			} else {
				if (activity.mode.equals("preview") || activity.mode.equals("readOnly")) {
					activity.downloadButton.setVisibility(View.GONE);
					activity.downloadInQueueButton.setVisibility(View.GONE);
					activity.downloadingButton.setVisibility(View.VISIBLE);
				}
			}

			break;
		case 3:
			activity.downloadStatus = 3;
			// The player is prepared before the play buttons are enabled, and only once, while
			// mediaPlayer is still null.
			if (activity.mediaPlayer == null) {
				activity.preparePlayer();
			}
			activity.enableView(activity.playButton);
			activity.enableView(activity.playEditButton);
			activity.enableRecordButton();
			if (activity.mode.equals("edit")) {
				activity.downloadInQueueEditButton.setVisibility(View.GONE);
				activity.downloadingEditButton.setVisibility(View.GONE);
				activity.downloadEditButton.setVisibility(View.GONE);
			} else {
				if (activity.mode.equals("preview") || activity.mode.equals("readOnly")) {
					activity.downloadInQueueButton.setVisibility(View.GONE);
					activity.downloadingButton.setVisibility(View.GONE);
					activity.downloadButton.setVisibility(View.GONE);
				}
			}

			break;
		}
	}
}
