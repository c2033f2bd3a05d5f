/*
 * Keeps the audio controls of one voice annotation in step with that annotation by observing it.
 * setAnnotation moves the observer registration, after which update branches on each EventMessage
 * name. Download status events step the widgets through inactive, unavailable, downloading and
 * playable states, and playback events set the voice icon, the seek bar and the "elapsed/total"
 * time text. The playable state opens the recording file once, only to read its length. Many
 * widget changes are posted as the small Runnable classes to FeedAnnotationPlayer.activity's UI
 * thread, and no widget field is assigned in this class, so they must be set before events arrive.
 */
package com.tordenex.reader.feeds.adapter;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldatra.event.EventMessage;
import com.taldatra.customviews.ExpandableTextView;
import com.taldatra.customviews.ProgressButton;
import com.tordenex.main.AppState;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.util.AppConstants;
import com.tordenex.util.StoragePaths;

import java.io.IOException;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class VoicePlaybackView implements Observer {

    protected RelativeLayout contentLayout, headerLayout, progressLayout, bottomLayout;
    protected TextView titleText, subtitleText, durationLabel, timeLabel, playLabel, pauseLabel, nameText, statusText, speedText, volumeText, nextText;
    protected ExpandableTextView descriptionText;
    protected ImageView menuIcon, voiceIcon, inactiveIcon, rewindIcon, forwardIcon, closeIcon, playIcon, pauseIcon, shareIcon;
    protected LinearLayout controlsLayout;
    protected View divider;
    protected ProgressButton progressButton;
    protected TextView startText, endText, timeText, labelText;
    protected SeekBar seekBar;
    /**
     * Read by preparePlayback to build the recording path, and replaced only through
     * setAnnotation.
     */
    protected Annotation annotation;


    protected VoicePlaybackView() {
    }

    /**
     * Rounds milliseconds to whole seconds, half up: 61500 gives 62 and 61499 gives 61.
     */
    private int toSeconds(int value) {
        return (int) Math.round((double) value / 1000d);
    }

    final void showAssetInProgress() {
        FeedAnnotationPlayer.activity.runOnUiThread(new ShowAssetProgressRunnable(this));
    }

    private void updateTime(String timeString) {
        FeedAnnotationPlayer.activity.runOnUiThread(new SetDurationTextRunnable(this, timeString));
    }

    // Formats milliseconds as mm:ss
    private String formatTime(int value) {
        // Minutes are taken modulo the hour and seconds modulo the minute, and leftover
        // milliseconds are truncated. So 125000 gives "02:05", and 3725000 also gives "02:05"
        // because the hour is dropped.
        return String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(value) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value)), TimeUnit.MILLISECONDS.toSeconds(value) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)));
    }

    final void showAssetUnavailable() {
        FeedAnnotationPlayer.activity.runOnUiThread(new ShowAssetUnavailableRunnable(this));
    }

    private void updateProgress(Integer progress) {
        FeedAnnotationPlayer.activity.runOnUiThread(new UpdateProgressRunnable(this, progress));
    }

    // Reads the recording's duration to set up the time label and the seek bar
    private void preparePlayback() {

        // Enabling is posted before the file is opened, and if preparing fails,
        // showAssetUnavailable posts the disabled state after it.
        FeedAnnotationPlayer.activity.runOnUiThread(new EnableVoiceRunnable(this));
        MediaPlayer mp = new MediaPlayer();
        String saveFolderPath = StoragePaths.getInstance().getFolderPath(AppState.sessionToken) + "/recordings/";
        // annotation must already be set, since its id names the file inside the session's
        // recordings folder.
        String filePath = saveFolderPath + annotation.getId() + AppConstants.mp4Extension;
        try {
            mp.setDataSource(filePath);
            // prepare is synchronous, so it blocks the calling thread while the file is read. On
            // IOException the player is released and the view is marked unavailable.
            mp.prepare();

        } catch (IOException ex) {
            ex.printStackTrace();
            mp.release();
            showAssetUnavailable();
            return;
        }

        // Example: a 61500 ms recording rounds to 62 s, so the text reads "00:00/01:02" and the
        // seek bar maximum, kept in milliseconds, becomes 62000.
        int duration = (int) Math.round((double) mp.getDuration() / 1000d);

        String startTime = formatTime(0);
        String endTime = formatTime(duration * 1000);
        updateTime(startTime + "/" + endTime);

        seekBar.setMax(toSeconds(mp.getDuration()) * 1000);
        mp.release();
    }

    public void setAnnotation(Annotation newAnnotation) {

        // Detaching from the previous annotation first means only the current one's events reach
        // update, and newAnnotation must not be null.
        if (annotation != null)
            annotation.deleteObserver(this);

        annotation = newAnnotation;
        annotation.addObserver(this);
    }

    protected void onDownloadStatusChanged(Integer status) {
        // Status 0 shows the inactive state, 1 the unavailable state, 2 the downloading state, and
        // 3 prepares playback. Any other value changes nothing, and a null status throws when
        // unboxed.
        switch (status) {
            case 0:
                FeedAnnotationPlayer.activity.runOnUiThread(new ShowInactiveStateRunnable(this));
                break;
            case 1:
                showAssetUnavailable();
                break;
            case 2:
                showAssetInProgress();
                break;
            case 3:
                Log.d("JSLogs", "ASSET_DOWNLOADED");
                preparePlayback();
                break;
        }
    }

    @Override
    public void update(Observable observable, Object annotationObj) {
        EventMessage eventMessage = (EventMessage) annotationObj;
        String eventName = eventMessage.name;

        if (eventName.equals("stopPlayback")) {
            // The data's text is used as the end time exactly as given, so the label reads
            // "00:00/" followed by that text.
            String endTimeString = eventMessage.data.toString();
            FeedAnnotationPlayer.activity.runOnUiThread(new ResetVoiceIconRunnable(this));
            seekBar.setProgress(0);
            String startTime = formatTime(0);
            updateTime(startTime + "/" + endTimeString);
            seekBar.setEnabled(false);
        } else if (eventName.equals("playingStatusChanged")) {
            FeedAnnotationPlayer.activity.runOnUiThread(new ShowPauseIconRunnable(this));
            // Expects a JSONObject with an int "progress" in milliseconds and a "totalDuration"
            // string. If "progress" is missing neither value is read, leaving 0 and an empty
            // duration, since the exception is only logged.
            JSONObject dataObj = (JSONObject) eventMessage.data;
            int progress = 0;
            String durationString = "";
            try {
                progress = dataObj.getInt("progress");
                durationString = dataObj.getString("totalDuration");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Progress above the seek bar maximum is ignored. The shown time rounds up to whole
            // seconds, so 1200 becomes 2000 and shows "00:02".
            if (progress <= seekBar.getMax()) {
                seekBar.setProgress(progress);
                String startTime = formatTime((int) Math.ceil((double) progress / 1000d) * 1000);
                updateTime(startTime + "/" + durationString);
            }
        } else if (eventName.equals("pausePlayback")) {
            voiceIcon.setImageResource(R.drawable.ic_feed_voice_active);
            seekBar.setEnabled(false);
        } else if (eventName.equals("startPlayback")) {
            voiceIcon.setImageResource(R.drawable.ic_feed_voice_pause_active);
            seekBar.setEnabled(true);
        } else if (eventName.equals("downloadStatusChanged")) {
            Integer status = (Integer) eventMessage.data;
            onDownloadStatusChanged(status);
        } else if (eventName.equals("assetDownloadProgressChanged")) {
            Integer progress = (Integer) eventMessage.data;
            updateProgress(progress);
        } else if (eventName.equals("assetDownloadProgressChanged")) {
            Integer progress = (Integer) eventMessage.data;
            updateProgress(progress);
        }
    }

}
