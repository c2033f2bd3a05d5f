/*
 * Records, plays back and saves a single voice annotation for a book session, and switches its
 * screen among create, edit, preview and readOnly modes. Recordings are stored in a per-session
 * recordings folder. Create mode records straight to the annotation's file, while edit mode
 * records to a temporary file that is renamed over the real one on save or deleted on discard. At
 * most one MediaPlayer, one MediaRecorder and one java.util.Timer exist at a time, and timer and
 * download-button updates are posted to the UI thread. Download state comes from the presenter's
 * AudioAnnotation, which this activity observes and stops observing before save, discard, delete
 * and destroy.
 */
package com.tordenex.reader.annotation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.event.EventMessage;
import com.tordenex.main.AppState;
import com.tordenex.reader.annotation.model.AudioAnnotation;
import com.tordenex.util.AppConstants;
import com.tordenex.util.PermissionHelper;
import com.tordenex.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

/**
 * Activity for one voice annotation. It listens to its own MediaRecorder for the duration limit,
 * to both seek bars for user seeks, and to its AudioAnnotation as an Observer for download status
 * events.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VoiceAnnotationActivity extends AnnotationActivity implements
        MediaRecorder.OnInfoListener, SeekBar.OnSeekBarChangeListener,
        Observer {
    /**
     * Recording limit in milliseconds, which is three minutes. It sets both the recorder's maximum
     * duration and the edit seek bar's range while recording, and it matches the 180-second cap in
     * preparePlayer.
     */
    private final int maxDuration = 180000;
    /**
     * Holds one of the three STATE_ constants. STATE_RECORDING makes the stop buttons end a
     * recording instead of rewinding playback, and STATE_PAUSED stops a user seek from restarting
     * playback.
     */
    int playState = 0;
    private final int STATE_IDLE = 0;
    private final int STATE_RECORDING = 1;
    private final int STATE_PAUSED = 2;

    MediaPlayer mediaPlayer;

    /**
     * Folder path ending in a slash, so an id and the mp4 extension can be appended directly to
     * form a file path.
     */
    private String recordingsDir;
    /**
     * Path of the annotation's saved recording, named after annotationId.
     */
    private String recordingPath;
    private MediaRecorder recorder;
    /**
     * Playback length rounded to whole seconds and capped at 180. It is multiplied by 1000
     * wherever seek bar ranges and timer texts need milliseconds.
     */
    private int durationSeconds = 0;
    /**
     * Playback position in milliseconds, saved on pause and after a user seek so that the next
     * start resumes there.
     */
    private int playPosition = 0;


    //view
    SeekBar playSeekBar; //seekbar
    SeekBar editPlaySeekBar;//seekbar
    private RelativeLayout layout;
    //button
    ImageButton playButton; // toggle play/pause
    ImageButton stopButton;
    ImageButton recordButton;
    ImageButton downloadButton;
    ImageButton downloadingButton;
    ImageButton downloadInQueueButton;
    ImageButton downloadEditButton;
    ImageButton downloadingEditButton;
    ImageButton downloadInQueueEditButton;

    ImageButton playEditButton;
    ImageButton stopEditButton;
    //text
    TextView timerText;
    TextView editTimerText;
    private TextView labelText;

    private Timer timer = null;
    private PermissionHelper permissionRequest;
    /**
     * Becomes true once annotation data has been read or a recording has finished. Until then,
     * onSaveComplete keeps the save button disabled.
     */
    private Boolean loaded = false;
    /**
     * Stays empty until a path is assigned, and deleteTempRecording skips the empty value.
     */
    private String tempRecordingPath = "";
    /**
     * True after a re-recording in edit mode. It points preparePlayer at the temporary file and
     * counts as an unsaved change.
     */
    private Boolean usingTempRecording = false;
    private Boolean timerRunning = false;
    private String audioId;
    private String annotationId;
    private String label;
    //edit infomation
    private EditText labelEdit;
    /**
     * Last download status read from the annotation. A value of 0 is treated as not downloaded.
     */
    int downloadStatus = 0;
    // RunTimePermission
    private String permissions[] = {Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupLayout comes first because requestWindowFeature must be called before
        // setContentView, and every view found later in this method comes from that layout.
        setupLayout();
        super.onCreate(savedInstanceState);

        // In create and edit modes, the view flipper is advanced one page from its initial child.
        if (mode.equals("create") || mode.equals("edit")) {
            viewFlipper.showNext();
        }

        // Recordings are grouped by session token. mkdir creates only the last folder level, so it
        // succeeds only if the session folder already exists.
        recordingsDir = StoragePaths.getInstance().getFolderPath(AppState.sessionToken) + "/recordings/";
        File filesFolder = new File(recordingsDir);
        if (!filesFolder.exists()) { // create files folder if required
            filesFolder.mkdir();
        }

        // The read-mode views are bound and given listeners before setClickListeners disables the
        // stop and save buttons.
        bindViews();
        setClickListeners();

        // A new annotation has nothing to observe yet, so only an existing annotation is
        // subscribed to for download status.
        if (!initialMode.equals("create")) {
            startObservingAnnotation();
        }

    }

    /**
     * Finds the read-mode views, with the seek bar disabled until playback is toggled, and then
     * attaches this activity as the click and seek listener.
     */
    private void bindViews() {
        playButton = (ImageButton) findViewById(R.id.btn_play);
        recordButton = (ImageButton) findViewById(R.id.btn_record);
        playSeekBar = (SeekBar) findViewById(R.id.seekbar_voice_annotation);
        timerText = (TextView) findViewById(R.id.txt_timer);
        stopButton = (ImageButton) findViewById(R.id.btn_stop);
        playSeekBar.setEnabled(false);
        labelText = (TextView) findViewById(R.id.txtLabel);

        downloadButton = (ImageButton) findViewById(R.id.btn_download);
        downloadingButton = (ImageButton) findViewById(R.id.btn_downloading);
        downloadInQueueButton = (ImageButton) findViewById(R.id.btn_downloadInQueue);
        layout = (RelativeLayout) findViewById(R.id.voiceAnnotation_edt);
        updateHeader();
    }

    /**
     * Routes every read-mode button to onClick and the seek bar to onProgressChanged of this
     * activity.
     */
    private void updateHeader() {
        playButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadingButton.setOnClickListener(this);
        downloadInQueueButton.setOnClickListener(this);
        playSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Attaches listeners to the edit-mode views bound in bindEditViews. labelWatcher re-checks the
     * save button on each label change.
     */
    private void showLastModified() {
        labelEdit.addTextChangedListener(labelWatcher);
        playEditButton.setOnClickListener(this);
        stopEditButton.setOnClickListener(this);
        editPlaySeekBar.setOnSeekBarChangeListener(this);
        downloadEditButton.setOnClickListener(this);
        downloadingEditButton.setOnClickListener(this);
        downloadInQueueEditButton.setOnClickListener(this);
    }

    /**
     * Stop and save start disabled, because nothing plays and nothing can be saved until playback
     * starts or onSaveComplete enables save.
     */
    private void setClickListeners() {
        initView();
        disableView(stopButton);
        disableView(saveButton);
    }

    /**
     * Loads id, audioId and label from annotationData, derives the saved and temporary recording
     * paths, and shows the label. Each call picks a new random temporary path. If a player exists,
     * it is rewound and paused. A missing key throws JSONException, which is printed and skips the
     * remaining steps, including the download buttons.
     */
    private void showSharePopup() {
        try {
            loaded = true;
            annotationId = annotationData.getString("id");
            recordingPath = recordingsDir + annotationId + AppConstants.mp4Extension;
            audioId = annotationData.getString("audioId");
            String guid = UUID.randomUUID().toString();
            tempRecordingPath = recordingsDir + guid + AppConstants.mp4Extension;
            label = annotationData.getString("label");
            labelText.setText(label);

            // Rewinding applies only once preparePlayer has created a player, because resetPlayer
            // calls into it.
            if (mediaPlayer != null) {
                String timeText = formatTime(0) + "/"
                        + formatTime(durationSeconds * 1000);

                setTimerText(timeText);

                playState = STATE_IDLE;
                playPosition = 0;

                resetPlayer();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }

            // A status of 0, which is also returned when the presenter has no annotation for this
            // id, shows a not-downloaded notice.
            downloadStatus = registerEventHandler();
            if (downloadStatus == 0) {
                Toast.makeText(this, getResources().getString(R.string.VOICE_ANNOTATION_NOT_DOWNLOADED), Toast.LENGTH_LONG).show();
            }
            updateDownloadButtons(downloadStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to the annotation so download status changes reach update().
     * stopObservingAnnotation removes the subscription on save, discard, delete and destroy.
     */
    private void startObservingAnnotation() {

        AudioAnnotation annotation = (AudioAnnotation) (this.presenter.getAnnotation(annotationId));

        if (annotation != null) {
            annotation.addObserver(this);
        }
    }

    /**
     * Removes this activity as observer. If the presenter no longer has the annotation, nothing
     * happens.
     */
    private void stopObservingAnnotation() {
        AudioAnnotation annotation = (AudioAnnotation) (this.presenter.getAnnotation(annotationId));

        if (annotation != null) {
            annotation.deleteObserver(this);
        }
    }

    /**
     * Stop action. While recording, it ends the recording. Otherwise it stops playback and
     * rebuilds the player, because a stopped MediaPlayer must be prepared again before it can
     * start.
     */
    private void showDeleteDialog() {
        if (playState == STATE_RECORDING) {
            stopRecording();
            onSaveComplete();
        } else {
            mediaPlayer.stop();
            resetPlayer();
            preparePlayer();
        }
    }

    /**
     * Asks the presenter to remove the annotation's download. It sends the id, the session token
     * as bookId, the download URL and type voice as a JSON string.
     */
    private void cancelDownload() {
        AudioAnnotation annotation = (AudioAnnotation) (this.presenter.getAnnotation(annotationId));
        JSONObject args = null;
        try {
            args = new JSONObject();
            args.put("id", annotationId);
            args.put("bookId", AppState.sessionToken);
            args.put("url", annotation.getDownloadUrl());
            args.put("fileId", "");
            args.put("type", "voice");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.presenter.removeAnnotation(args.toString());
    }


    /**
     * Asks the presenter to download the recording. It sends the id, the label currently typed in
     * the edit field, the download URL and type voice as a JSON string.
     */
    private void requestDownload() {
        AudioAnnotation annotation = (AudioAnnotation) (this.presenter.getAnnotation(annotationId));
        JSONObject args = null;

        try {
            args = new JSONObject();
            args.put("id", annotationId);
            args.put("label", labelEdit.getText().toString());
            args.put("url", annotation.getDownloadUrl());
            args.put("fileId", "");
            args.put("type", "voice");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.presenter.select(args.toString());
    }

    /**
     * Builds a fresh player for the temporary file when a re-recording is pending, and otherwise
     * for the saved file, then prepares it synchronously. The duration is rounded to whole
     * seconds: 2499 ms gives 2 and 2500 ms gives 3, and values over 180 are capped. Any exception
     * is printed and leaves durationSeconds and the timer text unchanged.
     */
    final void preparePlayer() {
        try {
            String path = usingTempRecording ? tempRecordingPath
                    : recordingPath;
            if (mediaPlayer != null) {
                // The previous player is released before it is replaced, so its native resources
                // are freed.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            double durationMillis = mediaPlayer.getDuration();
            durationSeconds = (int) Math.round((durationMillis / 1000));
            if (durationSeconds > 180) {
                durationSeconds = 180;
            }
            // Edit and create screens show the time in the edit timer text, and other modes use
            // the read-mode timer text.
            if (mode.equals("create") || mode.equals("edit")) {
                setEditTimerText(formatTime(0) + "/"
                        + formatTime(durationSeconds * 1000));
            } else {
                setTimerText(formatTime(0) + "/"
                        + formatTime(durationSeconds * 1000));
            }

            mediaPlayer
                    .setOnCompletionListener(new VoiceCompletionListener(this));
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Returns the controls of the current mode to the stopped state: play icon shown, stop
     * disabled, seek bar at 0 and disabled, timer stopped, and player rewound to 0. Create and
     * edit modes also re-enable recording. Any other mode leaves everything unchanged. mediaPlayer
     * must not be null.
     */
    final void resetPlayer() {
        if (mode.equals("create") || mode.equals("edit")) {
            enableRecordButton();
            disableView(stopEditButton);
            playEditButton.setImageResource(R.drawable.ic_play_voice);
            stopTimer();
            editPlaySeekBar.setProgress(0);
            playPosition = 0;
            mediaPlayer.seekTo(playPosition);
            setEditTimerText(formatTime(playPosition) + "/"
                    + formatTime(durationSeconds * 1000));
            editPlaySeekBar.setEnabled(false);
        } else if (mode.equals("preview")) {
            disableView(stopButton);
            playButton.setImageResource(R.drawable.ic_play_voice);
            playSeekBar.setProgress(0);
            setTimerText(formatTime(0) + "/"
                    + formatTime(durationSeconds * 1000));
            stopTimer();
            playPosition = 0;
            mediaPlayer.seekTo(playPosition);
            playSeekBar.setEnabled(false);
        } else if (mode.equals("readOnly")) {
            disableView(stopButton);
            playButton.setImageResource(R.drawable.ic_play_voice);
            playSeekBar.setProgress(0);
            setTimerText(formatTime(0) + "/"
                    + formatTime(durationSeconds * 1000));
            stopTimer();
            playPosition = 0;
            mediaPlayer.seekTo(playPosition);
            playSeekBar.setEnabled(false);
        }
    }

    /**
     * The record button stays disabled for read-only annotations.
     */
    final void enableRecordButton() {
        if (!readOnly) {
            enableView(recordButton);
        }
    }

    /**
     * Play/pause toggle. The seek bar range is set to the duration in milliseconds, so 1:05 gives
     * 65000. Pausing saves the position, and starting resumes from playPosition and starts the
     * timer. Edit screens lock recording during playback and use the elapsed-time timer task,
     * while preview and readOnly use the seek bar timer task.
     */
    private void togglePlayback() {
        if (mode.equals("edit") || mode.equals("create")) {
            editPlaySeekBar.setEnabled(true);
            editPlaySeekBar.setMax(durationSeconds * 1000);
            if (mediaPlayer.isPlaying()) {
                playEditButton
                        .setImageResource(R.drawable.ic_play_voice);
                mediaPlayer.pause();
                playState = STATE_PAUSED;
                // The position is read after pausing, so the next start resumes exactly there.
                playPosition = mediaPlayer.getCurrentPosition();
                stopTimer();
            } else {
                enableView(stopEditButton);
                disableView(recordButton);
                playEditButton
                        .setImageResource(R.drawable.ic_pause_voice);
                mediaPlayer.start();
                mediaPlayer.seekTo(playPosition);
                startRecordingTimer(durationSeconds * 1000);
            }
        } else if (mode.equals("preview") || mode.equals("readOnly")) {
            playSeekBar.setEnabled(true);
            playSeekBar.setMax(durationSeconds * 1000);
            if (mediaPlayer.isPlaying()) {
                playButton
                        .setImageResource(R.drawable.ic_play_voice);
                mediaPlayer.pause();
                playState = STATE_PAUSED;
                playPosition = mediaPlayer.getCurrentPosition();
                stopTimer();
            } else {
                enableView(stopButton);
                mediaPlayer.seekTo(playPosition);
                playButton
                        .setImageResource(R.drawable.ic_pause_voice);
                mediaPlayer.start();
                setUserImage(durationSeconds * 1000);
            }
        }
    }

    /**
     * Create mode records straight over the annotation's own file. Edit mode records to the
     * temporary file and sets usingTempRecording, so the saved recording survives until save
     * renames the new file over it or discard deletes it.
     */
    private void onRecordClicked() {
        editPlaySeekBar.setEnabled(false);
        if (mode.equals("create")) {
            deleteFileAt(recordingPath);
            beginRecording(recordingPath);
        } else if (mode.equals("edit")) {
            usingTempRecording = true;
            deleteFileAt(tempRecordingPath);
            beginRecording(tempRecordingPath);
        }
    }

    /**
     * Ends a recording. The timer is stopped first so no tick follows, then the recorder stops and
     * the new file is loaded into a fresh player. Setting loaded and calling onSaveComplete lets
     * save become enabled once a label is present.
     */
    private void stopRecording() {
        stopTimer();
        editPlaySeekBar.setProgress(0);
        recorder.stop();
        playState = STATE_IDLE;

        disableView(stopEditButton);
        enableView(playEditButton);
        enableRecordButton();

        preparePlayer();
        loaded = true;
        onSaveComplete();
    }

    /**
     * Runs when the recorder reports the maximum duration, so a three-minute recording ends the
     * same way as a stop press.
     */
    private void onRecordingLimitReached() {
        stopRecording();
    }

    /**
     * Serializes the annotation for saving: audioId, the rounded length in seconds, size fixed at
     * 0, the untrimmed typed label, groupIds, id and type voice. A JSON error is printed, and the
     * fields put before it are still returned.
     */
    private String buildJsonString() {
        String myLabel = labelEdit.getText().toString();

        JSONObject response = new JSONObject();
        try {
            response.put("audioId", audioId);
            response.put("length", durationSeconds);
            response.put("size", 0);
            response.put("label", myLabel);
            response.put("groups", groupIds);
            response.put("id", annotationId);
            response.put("type", "voice");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Writes the edits into annotationData and then switches to preview, which reloads the fields
     * from that object.
     */
    private void saveAnnotation() {
        updateAnnotationJson();
        setPreviewMode();
    }

    /**
     * Writes the same fields as buildJsonString, except type, into annotationData in place.
     */
    private void updateAnnotationJson() {
        String myLabel = labelEdit.getText().toString();

        try {
            annotationData.put("audioId", audioId);
            annotationData.put("length", durationSeconds);
            annotationData.put("size", 0);
            annotationData.put("label", myLabel);
            annotationData.put("groups", groupIds);
            annotationData.put("id", annotationId);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Replaces the saved recording with the temporary one when the temporary file exists. The old
     * file is deleted first, and a new audioId is generated so the JSON built afterwards refers to
     * the new audio. Without a temporary file, the path and audioId are kept.
     */
    private void moveTempRecording() {
        File sourceFile = new File(tempRecordingPath);
        if (sourceFile.exists()) {
            File destFile = new File(recordingPath);
            if (destFile.exists()) {
                destFile.delete();
            }

            sourceFile.renameTo(new File(recordingPath));
            audioId = UUID.randomUUID().toString();
        }
    }

    /**
     * Removes a pending re-recording. An empty path means none was ever assigned.
     */
    private void deleteTempRecording() {
        if (!tempRecordingPath.equals("")) {
            File tempRecording = new File(tempRecordingPath);
            if (tempRecording.exists()) {
                tempRecording.delete();
            }
        }
    }

    private void setupLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.annotation_voice);
    }

    /**
     * Download button changes are posted through runOnUiThread, so callers on any thread, such as
     * observer callbacks, can use this method.
     */
    private void updateDownloadButtons(Integer status) {
        runOnUiThread(new ModeSwitchRunnable(this, status));
    }

    private void startRecordingTimer(int currentDuration) {
        // Only one timer runs at a time. A call while a timer exists does nothing until
        // stopTimer cancels it. It ticks every 1000 ms starting at once.
        if (timer == null) {
            timer = new Timer();
            String timeText = formatTime(currentDuration);
            timerRunning = true;
            timer.schedule(new ElapsedTimerTask(this, timeText), 0, 1000);
        }
    }

    /**
     * Follows the same one-timer rule as startRecordingTimer, but schedules the seek bar task used
     * by preview and readOnly playback.
     */
    private void setUserImage(int currentDuration) {
        if (timer == null) {
            timer = new Timer();
            String timeText = formatTime(currentDuration);
            timerRunning = true;
            timer.schedule(new SeekBarTimerTask(this, timeText), 0, 1000);
        }
    }

    /**
     * Formats milliseconds as minutes and seconds within the hour, two digits each. For 185000 ms,
     * that is 3 minutes and 185 - 180 = 5 seconds, which gives 03:05. Hours are dropped, so
     * 3725000 ms also gives 62 - 60 = 2 minutes and 5 seconds, shown as 02:05.
     */
    String formatTime(int milliseconds) {
        return String.format(
                Locale.getDefault(),
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                        .toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(milliseconds)));
    }

    /**
     * Starts recording to path. Play and record are locked and stop is enabled first. playState
     * becomes STATE_RECORDING only after prepare and start succeed. Either caught exception
     * releases the recorder through abandonRecording and restores the buttons.
     */
    @SuppressLint("NewApi")
    private void beginRecording(String path) {
        disableView(playEditButton);
        enableView(stopEditButton);
        disableView(recordButton);

        try {

            // Any earlier recorder is released, so at most one recorder exists.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }

            recorder = new MediaRecorder();
            editPlaySeekBar.setMax(maxDuration);
            editPlaySeekBar.setProgress(0);
            // MediaRecorder requires this order: audio source, then output format, then encoder,
            // and the output file before prepare. Calls out of order throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            recorder.setOutputFile(path);
            // On reaching maxDuration, the recorder reports it to onInfo.
            recorder.setMaxDuration(maxDuration);
            recorder.setOnInfoListener(this);

            recorder.prepare();
            recorder.start();
            startRecordingTimer(maxDuration);

        } catch (IllegalStateException e) {
            e.printStackTrace();
            abandonRecording();
            return;
        } catch (IOException e) {

            e.printStackTrace();
            abandonRecording();
            return;
        }

        playState = STATE_RECORDING;

    }

    /**
     * Undoes a failed start. It releases the recorder, re-enables play only if a player already
     * exists, and re-checks the save button.
     */
    private void abandonRecording() {
        recorder.release();
        recorder = null;
        disableView(stopEditButton);
        if (mediaPlayer != null) {
            enableView(playEditButton);
        }
        enableRecordButton();
        onSaveComplete();
    }

    /**
     * Removes an old recording before re-recording over the same path. A missing file is simply
     * not deleted.
     */
    private void deleteFileAt(String filePath) {
        File f = new File(filePath);
        if (f != null) {
            f.delete();
        }
    }

    /**
     * Read-mode timer text is set through runOnUiThread, so a java.util.Timer thread can call this
     * method.
     */
    final void setTimerText(String text) {
        runOnUiThread(new ShowTextRunnable(this, text));
    }

    final void setEditTimerText(String text) {
        runOnUiThread(new SetTextRunnable(this, text));
    }

    /**
     * Reads the download status from the presenter's annotation and also stores it in
     * downloadStatus. It returns 0 if no annotation exists for annotationId.
     */
    private int registerEventHandler() {
        AudioAnnotation model = (AudioAnnotation) this.presenter.getAnnotation(annotationId);

        int status = 0;
        if (model != null) {
            downloadStatus = model.getDownloadStatus();
            status = downloadStatus;
        }

        return status;
    }


    /**
     * Uses the edit title view in create and edit modes, and the read-mode one otherwise. The edit
     * title text appears only in edit mode, and readOnly forces the add title in every mode.
     */
    @Override
    protected void onModeChanged(String mode) {
        String textText = "";
        TextView titleLabel = titleText;
        if (mode.equals("edit") || mode.equals("create")) {
            titleLabel = titleEditText;
        }
        if (mode.equals("edit")) {
            textText = getString(R.string.EDIT_VOICE_ANNOTATION);
        } else {
            textText = getString(R.string.ADD_VOICE_ANNOTATION);
        }

        titleLabel.setText(readOnly ? getString(R.string.ADD_VOICE_ANNOTATION) : textText);
    }

    /**
     * Handling is posted through runOnUiThread rather than done on the caller's thread.
     */
    @Override
    public void onDataReceived(String data) {
        runOnUiThread(new VoiceRunnable(this, data));
    }

    /**
     * Lets the base class take the data, clears changed so that freshly loaded data counts as
     * unmodified, then fills fields and views through showSharePopup.
     */
    public void loadData(String jsonData) {
        super.onDataReceived(jsonData);

        changed = false;
        showSharePopup();
    }

    /**
     * Binds the edit-mode views after the base class binds its own, then attaches their listeners.
     * The edit seek bar starts disabled, like the read-mode one.
     */
    @Override
    public void bindEditViews() {
        super.bindEditViews();

        playEditButton = (ImageButton) findViewById(R.id.btn_play_edt);
        editPlaySeekBar = (SeekBar) findViewById(R.id.seekbar_voice_annotation_edt);
        editTimerText = (TextView) findViewById(R.id.txt_timer_edt);
        stopEditButton = (ImageButton) findViewById(R.id.btn_stop_edt);

        editPlaySeekBar.setEnabled(false);
        labelEdit = (EditText) findViewById(R.id.edt_voice_annotation);

        downloadEditButton = (ImageButton) findViewById(R.id.btn_download_edt);
        downloadingEditButton = (ImageButton) findViewById(R.id.btn_downloading_edt);
        downloadInQueueEditButton = (ImageButton) findViewById(R.id.btn_downloadInQueue_edt);

        showLastModified();
    }

    /**
     * Sets up a new annotation with random annotation and audio ids and a recording path named
     * after the id. Play and stop stay disabled because no file exists yet. loaded is not set
     * here, so saving waits for it.
     */
    @Override
    public void setupCreateMode() {
        super.setupCreateMode();

        annotationId = UUID.randomUUID().toString();
        audioId = UUID.randomUUID().toString();

        recordingPath = recordingsDir + annotationId + AppConstants.mp4Extension;
        setEditTimerText(getString(R.string.START_TIME) + " / "
                + getString(R.string.TOTAL_RECORDING_TIME));

        disableView(playEditButton);
        disableView(stopEditButton);

        enableRecordButton();
    }

    /**
     * After the base switch, showSharePopup reloads fields from annotationData and refreshes the
     * player and download buttons.
     */
    @Override
    public void setPreviewMode() {
        super.setPreviewMode();
        showSharePopup();
    }

    /**
     * Fills only the fields that are still null or empty from annotationData, so values already
     * set, such as a pending temporary path, are kept. It then copies the label into the edit
     * field, rewinds and pauses any existing player, enables record and refreshes the download
     * buttons.
     */
    @Override
    public void setEditMode() {
        super.setEditMode();

        loaded = true;
        try {
            if (annotationId == null) {
                annotationId = annotationData.getString("id");
            }
            if (audioId == null) {
                audioId = annotationData.getString("audioId");
            }
            if (label == null || label.equals("")) {
                label = annotationData.getString("label");
            }
            if (recordingPath == null || recordingPath.equals("")) {
                recordingPath = recordingsDir + annotationId + AppConstants.mp4Extension;
            }
            if (tempRecordingPath == null || tempRecordingPath.equals("")) {
                String guid = UUID.randomUUID().toString();
                tempRecordingPath = recordingsDir + guid + AppConstants.mp4Extension;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        labelEdit.setText(label);
        layout.setBackgroundColor(getResources().getColor(R.color.white));
        if (mediaPlayer != null) {
            String timeText = formatTime(0) + "/"
                    + formatTime(durationSeconds * 1000);

            setEditTimerText(timeText);

            playState = STATE_IDLE;
            playPosition = 0;

            resetPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        disableView(stopEditButton);
        enableView(recordButton);
        downloadStatus = registerEventHandler();
        updateDownloadButtons(downloadStatus);
    }

    /**
     * Disables label editing and recording before reloading fields through showSharePopup.
     */
    @Override
    public void setReadOnlyMode() {
        super.setReadOnlyMode();
        labelEdit.setEnabled(false);

        disableView(recordButton);
        showSharePopup();
    }


    /**
     * Handles this screen's buttons, then always passes the click on to the base class.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_record:
                // Request code 22 must match the case in onRequestPermissionsResult. With the
                // permission granted, save is disabled and recording starts, and stopRecording
                // re-checks save later. Without it, the permission is requested with the
                // microphone settings message.
                permissionRequest = new PermissionHelper(VoiceAnnotationActivity.this, permissions, 22, getResources().getString(R.string.ANNOTATION_VOICE_MICROPHONE_SETTING_MSG));
                if (permissionRequest.hasPermission()) {
                    disableView(saveButton);
                    onRecordClicked();
                } else {
                    permissionRequest.requestWithRationale();
                }

                break;
            case R.id.btn_play:

            case R.id.btn_play_edt:

                //toggle audio play and pause.
                //also, show pause and play button respectively.
                togglePlayback();
                break;

            case R.id.btn_stop:

            case R.id.btn_stop_edt:

                // Both stop buttons end a recording or stop and rewind playback, depending on
                // playState.
                showDeleteDialog();
                break;

            case R.id.btn_download:

            case R.id.btn_download_edt:
                requestDownload();
                break;

            case R.id.btn_downloading:
            case R.id.btn_downloadInQueue:
            case R.id.btn_downloading_edt:
            case R.id.btn_downloadInQueue_edt:
                // Any button showing an active or queued download cancels that download.
                cancelDownload();
                break;

            default:
                break;
        }

        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no further ticks run, the observer is removed so the
        // annotation stops notifying this activity, and then the media objects are released.
        stopTimer();
        stopObservingAnnotation();
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (recorder != null)
            recorder.release();
        super.onDestroy();
    }

    @Override
    public void onInfo(MediaRecorder arg0, int what, int arg2) {
        // 800 is MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, sent once maxDuration is
        // reached. Other info codes are ignored.
        if (what == 800)
            onRecordingLimitReached();
    }

    @Override
    protected void onPause() {
        // Leaving the screen during playback stops it and rebuilds the player at position 0,
        // because a stopped MediaPlayer must be prepared again before it can play.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            resetPlayer();
            preparePlayer();
        }
        super.onPause();
    }

    // OnSeekBarChangeListener:
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags seek. The target snaps to the nearest whole second, so 2600 becomes 3000
        // and 2499 becomes 2000. Setting the progress back does not recurse, because that change
        // arrives with fromUser false. Unless paused, playback is started if it is not already
        // running.
        if (mediaPlayer != null && fromUser) {
            int roundedInternal = (int) Math
                    .round((progress / 1000.00)) * 1000;
            mediaPlayer.seekTo(roundedInternal);
            seekBar.setProgress(roundedInternal);
            playPosition = roundedInternal;
            if (playState != STATE_PAUSED) {
                if (!mediaPlayer.isPlaying())
                    mediaPlayer.start();
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Handler for the response of the runtime permission request
     *
     * @param requestCode  The request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 22, the microphone request from onClick, is handled. On denial, two
        // messages are shown. Create mode then closes as cancelled, edit mode discards changes and
        // ends editing, and other modes stay as they are.
        switch (requestCode) {
            case 22:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, getString(R.string.ANNOTATION_VOICE_MICROPHONE_PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, getResources().getString(R.string.ANNOTATION_VOICE_MICROPHONE_SETTING_MSG), Toast.LENGTH_SHORT).show();
                    if (mode.equals("create")) {
                        closeWithCancel();
                    } else if (mode.equals("edit")) {
                        discardEdits();
                        onEditFinished();
                    }
                }
                break;
        }
    }

    @Override
    public void onSavePressed() {
        // Observation stops before saving. Edit mode moves the temporary recording into place
        // before building the JSON so the new audioId is included, clears usingTempRecording and
        // switches to preview. Other modes put the JSON in a result Intent with actionType save
        // and pass it to saveFromIntent when preview is enabled, or to finishWithResult otherwise.
        stopObservingAnnotation();

        try {
            if (mode.equals("edit")) {
                hideKeyboard();

                try {
                    moveTempRecording();
                    String jsonText = buildJsonString();
                    updateAnnotation("voice", new JSONObject(jsonText));
                    usingTempRecording = false;

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                saveAnnotation();

            } else {
                Intent result = new Intent();
                result.putExtra("actionType", "save");
                try {
                    result.putExtra("data", buildJsonString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (previewEnabled) {
                    saveFromIntent(result);
                } else {
                    finishWithResult(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelPressed() {
        super.onCancelPressed();
    }

    @Override
    public void discardEdits() {
        // usingTempRecording is cleared before preparePlayer runs, so the rebuilt player loads the
        // saved recording after the temporary file is deleted.
        usingTempRecording = false;
        stopObservingAnnotation();
        deleteTempRecording();
        super.discardEdits();

        preparePlayer();
    }

    @Override
    public void onCancelEdit() {
        super.onCancelEdit();

        // Edit mode discards quietly only when the trimmed label equals the loaded label, no
        // re-recording is pending and changed is false; otherwise it asks first. Create mode asks
        // only if a label was typed, so a recording made without a label closes without asking.
        String finalLabel = labelEdit.getText().toString().trim();

        if (mode.equals("edit")) {

            hideKeyboard();

            if (label.equals(finalLabel) && !usingTempRecording && !changed) {
                discardEdits();
            } else {
                showDiscardDialog();
            }

        } else if (mode.equals("create")) {
            String labelValue = labelEdit.getText().toString().trim();

            hideKeyboard();
            if (!labelValue.equals("")) {
                showDiscardDialog();
            } else {
                closeWithCancel();
            }
        }
    }

    @Override
    public void update(Observable observable, Object _data) {
        // Only downloadStatusChanged events are handled, and their value is cast to an Integer
        // status.
        EventMessage data = (EventMessage) _data;
        if (data.name.equals("downloadStatusChanged")) {
            updateDownloadButtons((Integer) data.value);
        }
    }

    @Override
    public void onDeletePressed() {
        // Observation stops and any pending re-recording is deleted before the base class handles
        // the delete.
        stopObservingAnnotation();

        deleteTempRecording();
        super.onDeletePressed();
    }


    @Override
    public void onSaveComplete() {
        // Decides whether save is enabled. It needs a non-blank trimmed label and loaded. Edit
        // mode also needs a change: a label that differs from the loaded one, a pending
        // re-recording, or changed. Create mode needs nothing more, and other modes keep save
        // disabled. In create mode, for example, a typed label alone leaves save off until loaded
        // becomes true, which stopRecording sets.
        String finalLabel = labelEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(finalLabel) && loaded) {
            if (mode.equals("edit")
                    && (!label.equals(finalLabel) || usingTempRecording || changed)) {
                enableView(saveButton);
            } else {
                disableView(saveButton);
            }
            if (mode.equals("create")) {
                enableView(saveButton);
            }
        } else {
            disableView(saveButton);
        }
    }

    /**
     * Cancels and clears the timer so the next start call can create a new one. It does nothing
     * when no timer exists.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Every label edit re-checks the save button through onSaveComplete.
     */
    TextWatcher labelWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onSaveComplete();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
