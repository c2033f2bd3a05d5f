/*
 * Binds feed annotation rows (note, weblink, hyperlink, highlight, voice) by inflating a
 * type-specific layout into the row's controls container and filling its views, and plays voice
 * annotations from recording files under the session folder. One MediaPlayer, the active row
 * holder, the loaded file path and the active annotation (jsBridge) are shared by all rows:
 * createPlayer sets them, and syncPlayerState, pausePlayer, pauseAndSave, the progress timer and
 * the seek bar listener read them. Playback state is pushed to the annotation through publish
 * events, and a paused position is kept in the annotation's progress, with its downloaded flag
 * marking that a resume position is pending. Access checks combine the owner, group ownership and
 * a locked value cached on the annotation.
 */
package com.tordenex.reader.feeds.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldatra.customviews.ExpandableTextView;
import com.taldatra.customviews.ProgressButton;
import com.taldatra.util.AppUtils;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.main.AppState;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.annotation.model.AudioAnnotation;
import com.tordenex.reader.annotation.model.HighlightAnnotation;
import com.tordenex.reader.annotation.model.LinkAnnotation;
import com.tordenex.reader.annotation.model.NoteAnnotation;
import com.tordenex.reader.annotation.model.WebLinkAnnotation;
import com.tordenex.util.AppConstants;
import com.tordenex.util.StoragePaths;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import vn.icp.ebook365.R;

/**
 * Binds feed annotations to a list row and owns the audio playback lifecycle,
 * including progress timers and seek handling.
 */
public class FeedAnnotationPlayer implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set only by createInstance; getInstance returns null until then, and each later call
     * replaces it.
     */
    private static FeedAnnotationPlayer instance;

    /**
     * Static, so every construction replaces the activity that all instances use for resources and
     * UI-thread posts.
     */
    static Activity activity;
    /**
     * Read and written directly by ProgressTimerTask and ReleasePlayerRunnable as well;
     * createPlayer releases any previous player before making a new one, so at most one is held
     * here.
     */
    protected MediaPlayer mediaPlayer;
    /**
     * Annotation whose audio is loaded; it receives every publish call and saved position. It is
     * assigned in createPlayer together with holder, so a non-null holder means this is set too.
     */
    AudioAnnotation jsBridge;

    /**
     * Row of the loaded audio, which can differ from the row passed into a call; syncPlayerState
     * disables this row's seek bar on pause.
     */
    private VoicePlaybackView holder;

    /**
     * Null means no timer is running; startProgressTimer creates one only when null, so repeated
     * starts do not stack timers.
     */
    private Timer progressTimer = null;
    /**
     * Full path of the loaded recording; a selected annotation's path is compared with it to tell
     * whether that annotation is the one already loaded.
     */
    private String currentPath = "";

    /**
     * Untyped list whose entries resolveAccess casts to BookGroup.
     */
    private ArrayList annotations;
    /**
     * User id looked up directly in an annotation's access list.
     */
    private String ownerId;

    /**
     * Creates a feed annotation player bound to one host activity.
     */
    public FeedAnnotationPlayer(
        final Activity hostActivity,
        final ArrayList annotationList,
        final String ownerUserId
    ) {
        activity = hostActivity;
        annotations = annotationList;
        ownerId = ownerUserId;
    }

    /**
     * Returns the shared feed annotation player instance.
     */
    public static FeedAnnotationPlayer getInstance() {
        return instance;
    }

    /**
     * Creates the shared feed annotation player singleton.
     */
    public static void createInstance(
        final Activity hostActivity,
        final ArrayList annotationList,
        final String ownerUserId
    ) {
        instance = new DefaultFeedAnnotationPlayer(hostActivity, annotationList, ownerUserId);
    }

    /**
     * Formats elapsed milliseconds as minutes and seconds.
     */
    private String formatTime(final int millis) {
        // Minutes within the hour, since hours are dropped: 3,725,000 ms is 62 minutes minus 60,
        // giving 2; seconds are 3,725 minus 3,720, giving 5; the result is "02:05".
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Starts the one-second progress reporter for the active annotation.
     */
    private void startProgressTimer(final int duration) {
        if (progressTimer == null) {
            progressTimer = new Timer();
            final String totalDuration = formatTime(duration);
            // Total duration text is fixed once here and reused by every tick until the timer is
            // stopped.
            final TimerTask progressTimerTask = new ProgressTimerTask(this, totalDuration);
            // First run is immediate, then every 1000 ms on the Timer's own background thread, not
            // the UI thread.
            progressTimer.schedule(progressTimerTask, 0, 1000);
        }
    }

    /**
     * Shows the duration text of a row on the UI thread.
     */
    private void showProgressText(final String text, final VoicePlaybackView holder) {
        // Posted to the UI thread because the text view may only be changed there.
        activity.runOnUiThread(new ShowDurationRunnable(this, holder, text));
    }

    /**
     * Stops the playback progress timer if one is active.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // the next start builds a new Timer.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Returns the localized label for an annotation type.
     */
    private String getAnnotationLabel(final String type) {
        // Types not listed here, such as "highlight" or "file", give an empty label.
        String label = "";

        if (type.equals("voice")) {
            label = activity.getResources().getString(R.string.ADD_VOICE_ANNOTATION_FEEDS);
        } else if (type.equals("note")) {
            label = activity.getResources().getString(R.string.ADD_NOTE_FEEDS);
        } else if (type.equals("hyperlink")) {
            label = activity.getResources().getString(R.string.ADD_HYPERLINK_FEEDS);
        } else if (type.equals("weblink")) {
            label = activity.getResources().getString(R.string.ADD_WEBLINK_FEEDS);
        }

        return label;
    }

    /**
     * Toggles audio playback for the selected voice annotation.
     */
    final void togglePlayback(
        final VoicePlaybackView holder,
        final AudioAnnotation annotation
    ) {
        if (mediaPlayer != null) {
            holder.seekBar.setEnabled(true);
            // Playing: the timer stops first, then syncPlayerState pauses if this is the loaded
            // file, or saves the old position and loads the new file if not.
            if (mediaPlayer.isPlaying()) {
                holder.seekBar.setEnabled(true);
                stopProgressTimer();
                syncPlayerState(holder, annotation);
            } else {
                // Not playing: syncPlayerState restarts the timer for the loaded file, or creates
                // and starts a player for a new file; start() then resumes the loaded file from
                // its current position.
                holder.voiceIcon.setImageResource(R.drawable.ic_feed_voice_pause_active);
                syncPlayerState(holder, annotation);
                mediaPlayer.start();
            }
        } else {
            // No player exists on first use, after ReleasePlayerRunnable, or after a failed
            // createPlayer.
            Log.d("reader", "mPlayer is null");
            createPlayer(holder, annotation);
            holder.seekBar.setEnabled(true);
            holder.voiceIcon.setImageResource(R.drawable.ic_feed_voice_pause_active);
        }
    }

    /**
     * Converts milliseconds to rounded seconds for playback comparisons.
     */
    int toSeconds(int millis) {
        // Rounds to the nearest whole second, halves up: 2,499 ms gives 2 and 2,500 ms gives 3.
        // Times and seek positions are snapped to whole seconds through it.
        return (int) Math.round(millis / 1000.0);
    }

    /**
     * Synchronizes the existing player with the annotation currently selected.
     */
    private void syncPlayerState(
        final VoicePlaybackView holder,
        final AudioAnnotation annotation
    ) {
        // Must be built exactly as in createPlayer and bindVoice, or the loaded annotation is not
        // recognized.
        final String audioStoragePath = StoragePaths.getInstance().getFolderPath(AppState.sessionToken) + "/recordings/";
        final String fileName = annotation.getId() + AppConstants.mp4Extension;
        final String path = audioStoragePath + fileName;
        Log.d("reader", path.equals(currentPath) + "createPlayer:path" + mediaPlayer.isPlaying());
        // Three cases: the loaded file is playing, so pause and save; the loaded file is paused,
        // so clear the saved position and restart the timer; a different file, so save the old
        // annotation's position and load the new one.
        if (path.equals(currentPath) && mediaPlayer.isPlaying()) {

            Log.d("reader", mediaPlayer.getCurrentPosition() + "pause status saved");
            // A true downloaded flag with a progress value marks a resume point that createPlayer
            // seeks to later.
            jsBridge.setDownloaded(true);
            jsBridge.setProgress(mediaPlayer.getCurrentPosition());
            // Disables the loaded row's seek bar while paused.
            this.holder.seekBar.setEnabled(false);
            mediaPlayer.pause();
            jsBridge.publish("pausePlayback", "");
            Log.d("reader", "player paused");
        } else if (path.equals(currentPath)) {
            Log.d("reader", "if player is not playing");
            jsBridge.setDownloaded(false);
            // Cleared because the live player keeps its own position and is resumed by the caller.
            jsBridge.setProgress(0);
            // Duration is rounded to whole seconds before the timer formats it: 61,600 ms gives
            // 62, so 62,000 ms.
            startProgressTimer(toSeconds(mediaPlayer.getDuration()) * 1000);

        } else if (!path.equals(currentPath)) {
            Log.d("reader", "if path doesnot match ");
            // Position is saved on the outgoing annotation before createPlayer moves jsBridge to
            // the new one.
            jsBridge.setDownloaded(true);
            Log.d("JSLogs", "Media Player:" + mediaPlayer.getCurrentPosition());
            if (mediaPlayer != null) {
                jsBridge.setProgress(mediaPlayer.getCurrentPosition());
            }
            jsBridge.publish("pausePlayback", "");
            createPlayer(holder, annotation);
        }
    }

    /**
     * Creates a media player for a feed audio annotation.
     */
    private void createPlayer(
        final VoicePlaybackView holder,
        final AudioAnnotation annotation
    ) {
        // Any failure, such as a missing file or a prepare error, stops the timer and releases the
        // player, leaving mediaPlayer null so the next toggle calls createPlayer again; jsBridge,
        // currentPath and holder have already changed by then.
        try {
            final String audioStoragePath = StoragePaths.getInstance().getFolderPath(AppState.sessionToken) + "/recordings/";
            final String fileName = annotation.getId() + AppConstants.mp4Extension;
            final String path = audioStoragePath + fileName;
            Log.d("reader", "createPlayer:path" + path);
            Log.d("reader", "createPlayer:previous" + currentPath);
            // Set before loading, so later calls treat this annotation as active even if loading
            // fails.
            jsBridge = annotation;
            currentPath = path;
            this.holder = holder;

            jsBridge.publish("startPlayback", "");
            // This row's seek bar now drives seeks on the shared player.
            holder.seekBar.setOnSeekBarChangeListener(this);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(false);
            // Synchronous; blocks until the file is ready, and the duration is valid only after
            // it.
            mediaPlayer.prepare();
            // Same rounding as toSeconds: 61,600 ms becomes 62,000.
            final int millis = (int) Math.round(mediaPlayer.getDuration() / 1000.0) * 1000;
            startProgressTimer(millis);
            if (annotation.getDownloaded()) {

                // Resumes from the saved point rounded to whole seconds, e.g. progress 14,700
                // gives a seek to 15,000; the flag is then cleared so the saved point is used only
                // once.
                mediaPlayer.seekTo((toSeconds(annotation.getProgress()) * 1000));
                annotation.setDownloaded(false);
                annotation.setProgress(mediaPlayer.getCurrentPosition());
                Log.d("reader", "createPlayer:seekTo");
            }

            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

            mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            stopProgressTimer();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Resets the annotation playback state and publishes the stop when audio completes.
     */
    final void onPlaybackCompleted() {
        // Clears the resume point so the next play starts from the beginning, publishes the final
        // total duration, then rewinds the still-loaded player to 0.
        jsBridge.setDownloaded(false);
        jsBridge.setProgress(0);
        final String totalDuration = formatTime(toSeconds(mediaPlayer.getDuration()) * 1000);
        jsBridge.publish("stopPlayback", totalDuration);
        stopProgressTimer();
        mediaPlayer.seekTo(0);
    }

    /**
     * Loads a book cover asset for linked hyperlink annotations.
     */
    protected BitmapDrawable loadCoverDrawable(final String path) {

        // Returns null if any step throws, so the image view is given no drawable.
        BitmapDrawable background = null;
        if (background == null) {
            try {
                final String imagePath = StoragePaths.getInstance().getBookImagePath(path);
                // Target size comes from the list image dimensions so the decoded bitmap is
                // sampled down to fit.
                final int w = activity.getResources().getDimensionPixelSize(R.dimen.width_image_listview);
                final int h = activity.getResources().getDimensionPixelSize(R.dimen.height_image_listview);
                final Bitmap sizedBitmap = AppUtils.getInstance().decodeSampledBitmap(imagePath, activity, R.drawable.no_cover, w, h);
                background = new BitmapDrawable(activity.getResources(), sizedBitmap);
            } catch (Exception ex0) {
            }
        }
        return background;
    }

    /**
     * Builds annotation creation text with the owner highlighted in color.
     */
    protected Spanned buildCreatedByText(
        final String name,
        final String type
    ) {
        final String createdTxt = activity.getResources().getString(R.string.createdA);
        final int blueColor = activity.getResources().getColor(R.color.dark_grey);
        // The owner name is shown bold in one colour, followed by the created text and the type
        // label in a second colour.
        return Html.fromHtml("<b><font COLOR=" + activity.getResources().getColor(R.color.black_grey) + ">" + name + " </font></b><font COLOR="
            + blueColor + ">" + createdTxt + " " + getAnnotationLabel(type) + "</font>");
    }

    /**
     * Determines whether an annotation is visible from the supplied access list.
     */
    protected Boolean resolveAccess(
        final JSONArray accessList,
        final Annotation annotation
    ) {

        // A locked value already on the annotation is returned unchecked. Otherwise access comes
        // from the owner id being in the list, or from any group in annotations owned by the
        // current tenant whose id is in the list.
        Boolean access;
        if (annotation.getLocked() != null) {
            access = annotation.getLocked();
        } else {
            access = false;
            // When the owner id is listed, access is granted without setting locked, so this check
            // runs again on the next call.
            access = containsString(accessList, ownerId);

            if (!access) {

                for (int i = 0; i < annotations.size(); i++) {
                    // Each entry must be a BookGroup, or the cast throws ClassCastException.
                    final BookGroup b = (BookGroup) annotations.get(i);
                    final JSONArray owners = b.getOwners();

                    for (int j = 0; j < owners.length(); j++) {
                        // A malformed owner entry throws JSONException, which is logged, and the
                        // loop continues with the next entry.
                        try {
                            // The first group owned by the current tenant that the list holds
                            // grants access, and the search ends there.
                            if ((owners.getJSONObject(j)).getString("id").equals(AppState.tenantTag)
                                    && containsString(accessList, b.getGroupId())) { //the current user owns this group
//check the group id with the access list
                                access = containsString(accessList, b.getGroupId());
                                annotation.setLocked(access);
                                return access;
                            }
                        } catch (final JSONException e) {

                            e.printStackTrace();
                        }
                    }

                }
                // No matching group, so false is cached on the annotation and returned from then
                // on.
                annotation.setLocked(access);
            }
        }

        return access;
    }

    /**
     * Checks whether a JSON array contains one string value.
     */
    protected Boolean containsString(
        final JSONArray array,
        final String value
    ) {
        Boolean contains = false;
        String id = "";
        // Linear scan that stops at the first match; an empty array gives false.
        for (int i = 0; i < array.length(); i++) {
            try {
                id = array.getString(i);
            } catch (final JSONException e) {

                e.printStackTrace();
            }
            if (id.equals(value)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns the display role associated with the annotation owner.
     */
    protected String getRoleLabel(final Annotation annotation) {
        // Annotations of others are always "teacher"; own annotations become "student" only when
        // the endpoint is not "2".
        String role = "teacher";
        if (isOwnAnnotation(annotation)) {
            if (!AppState.endpoint.equals("2")) { //for students
                role = "student";
            }
        }
        return role;
    }

    /**
     * Enables a view and restores its full alpha value.
     */
    protected void enableView(final View widget) {
        widget.setEnabled(true);
        widget.setAlpha((float) 1);
    }

    /**
     * Stops or pauses voice playback when an annotation is selected.
     */
    public void onAnnotationSelected(
        final Annotation annotation,
        final boolean toggled
    ) {
        // Only voice annotations affect playback. Selecting the active one with toggled true
        // releases the player; any other voice annotation pauses and saves the active one; every
        // path stops the timer.
        if (holder != null && annotation.getType().equals("voice")) {
            if (jsBridge.getId().equals(annotation.getId()) && toggled == true) {
                stopProgressTimer();
                // stopPlayback only posts the release to the UI thread, so the player is freed
                // later.
                stopPlayback();
                return;
            } else {
                pauseAndSave();
            }
        }
        stopProgressTimer();
    }

    /**
     * Binds annotation-specific fields from the inflated row layout.
     */
    protected void bindViews(
        final VoicePlaybackView holder,
        final View parent,
        final String type,
        final Annotation annotation
    ) {

        // Each branch casts the annotation to its model class and looks up only the views of its
        // own layout; types matching no branch bind nothing.
        if (type.equals("hyperlink")) {
            final LinkAnnotation hyperlinkAnnotation = (LinkAnnotation) annotation;
            holder.subtitleText = (TextView) parent.findViewById(R.id.hyperlink_chapter_title);
            holder.speedText = (TextView) parent.findViewById(R.id.hyperlink_label);

            holder.volumeText = (TextView) parent.findViewById(R.id.hyperlink_book_title);
            holder.menuIcon = (ImageView) parent.findViewById(R.id.item_image);

            bindHyperlink(holder, hyperlinkAnnotation);
        } else if (type.equals("weblink")) {
            final WebLinkAnnotation weblinkAnnotation = (WebLinkAnnotation) annotation;
            holder.startText = (TextView) parent.findViewById(R.id.weblink_label);
            holder.endText = (TextView) parent.findViewById(R.id.weblink_url);
            bindWeblink(holder, weblinkAnnotation);
        } else if (type.equals("note")) {
            final NoteAnnotation noteAnnotation = (NoteAnnotation) annotation;
            holder.descriptionText = (ExpandableTextView) parent.findViewById(R.id.txt_content);
            bindNote(holder, noteAnnotation);
        } else if (type.equals("highlight")) {
            final HighlightAnnotation highlightAnnotation = (HighlightAnnotation) annotation;
            holder.statusText = (TextView) parent.findViewById(R.id.txt_content);
            bindHighlight(holder, highlightAnnotation);
        } else if (type.equals("voice")) {
            final AudioAnnotation voiceAnnotation = (AudioAnnotation) annotation;
            holder.seekBar = (SeekBar) parent.findViewById(R.id.seekbar_voice_annotation);
            holder.timeText = (TextView) parent.findViewById(R.id.sliderInfo);
            holder.labelText = (TextView) parent.findViewById(R.id.voiceAnnotationText);
            holder.inactiveIcon = (ImageView) parent.findViewById(R.id.img_voice_download);
            holder.voiceIcon = (ImageView) parent.findViewById(R.id.voice_note_play_icon);

            holder.progressLayout = (RelativeLayout) parent.findViewById(R.id.progressBarLayout);
            holder.progressButton = (ProgressButton) parent.findViewById(R.id.progressBarListView);
            // The progress layout is tagged with the annotation id.
            holder.progressLayout.setTag(voiceAnnotation.getId());

            Log.d("JSLogs", "populate Voice Annotation");
            bindVoice(holder, voiceAnnotation);
        }
    }

    /**
     * Shows teacher or student owner iconography for the row.
     */
    protected void bindAnnotation(
        final VoicePlaybackView holder,
        final Annotation annotation
    ) {
        // Owner icon follows getRoleLabel: "teacher" shows the teacher icon and anything else the
        // student icon.
        if (getRoleLabel(annotation).equals("teacher")) {
            showTeacherIcon(holder);
        } else {
            showStudentIcon(holder);
        }
    }

    /**
     * Populates highlight annotation text and highlight color.
     */
    protected void bindHighlight(
        final VoicePlaybackView holder,
        final HighlightAnnotation highlightAnnotation
    ) {
        holder.statusText.setText(highlightAnnotation.getLabel());
        // Yellow is used when the css class is null or not one of the three listed names.
        int color = activity.getResources().getColor(R.color.highlight_yellow);
        final String colorClass = highlightAnnotation.getCssClass();
        if (colorClass != null && colorClass.equals("highlightBlue")) {
            color = activity.getResources().getColor(R.color.highlight_blue);
        } else if (colorClass != null && colorClass.equals("highlightGreen")) {
            color = activity.getResources().getColor(R.color.highlight_green);
        } else if (colorClass != null && colorClass.equals("highlightPink")) {
            color = activity.getResources().getColor(R.color.highlight_pink);
        }
        holder.shareIcon.setBackgroundColor(color);
    }

    /**
     * Populates hyperlink annotation label and target book information.
     */
    protected void bindHyperlink(
        final VoicePlaybackView holder,
        final LinkAnnotation hyperlinkAnnotation
    ) {
        holder.speedText.setText(hyperlinkAnnotation.getLinkLabel());
        holder.volumeText.setText(hyperlinkAnnotation.getLinkedBookTitle());
        holder.menuIcon.setImageDrawable(loadCoverDrawable(hyperlinkAnnotation.getLinkedBookId()));

        if (holder.subtitleText != null) {
            // Adds underline to the existing paint flags instead of replacing them.
            holder.subtitleText.setPaintFlags(holder.subtitleText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.subtitleText.setText(hyperlinkAnnotation.getLinkedChapterTitle());
        }
    }

    /**
     * Populates note annotation body text.
     */
    protected void bindNote(
        final VoicePlaybackView holder,
        final NoteAnnotation noteAnnotation
    ) {
        if (holder.descriptionText != null) {
            // Tabs, newlines and carriage returns each become one space, so "\r\n" becomes two
            // spaces and the note reads as a single paragraph.
            final String description = noteAnnotation.getNoteText().toString().replaceAll("[\t\n\r]", " ");
            holder.descriptionText.setText(description);
        }
    }

    /**
     * Populates voice annotation download state, labels, seek bar, and controls.
     */
    protected void bindVoice(
        final VoicePlaybackView holder,
        final AudioAnnotation voiceAnnotation
    ) {
        Log.d("reader", "populatevoiceannotation");
        // Status 3 reads the recording from disk; 2 shows the in-progress state on the UI thread;
        // 1 shows the unavailable state; any other value shows "00:00/00:00".
        final int status = voiceAnnotation.getDownloadStatus();

        holder.onDownloadStatusChanged(status);
        holder.labelText.setText(voiceAnnotation.getAudioLabel());
        // Disabled by default; it is enabled again below only when this row's file is the one
        // playing.
        holder.seekBar.setEnabled(false);
        if (status == 3) {
            try {
                // A temporary player used only to read the duration, released right after; it does
                // not touch the shared player.
                final MediaPlayer mPlayer = new MediaPlayer();
                final String audioStoragePath = StoragePaths.getInstance().getFolderPath(AppState.sessionToken) + "/recordings/";
                final String fileName = voiceAnnotation.getId() + AppConstants.mp4Extension;
                final String path = audioStoragePath + fileName;
                try {
                    mPlayer.setDataSource(path);
                    mPlayer.prepare();
                } catch (Exception e) {
                    // Released before rethrowing so the native player is freed; the outer catch
                    // then logs the error.
                    mPlayer.release();
                    throw e;
                }
                // Duration in whole seconds, e.g. 61,600 ms gives 62, and the seek bar maximum
                // becomes 62,000.
                final int duration = (int) Math.round(mPlayer.getDuration() / 1000.0);
                holder.seekBar.setMax(toSeconds(mPlayer.getDuration()) * 1000);
                mPlayer.release();

                holder.inactiveIcon.setVisibility(View.GONE);
                holder.progressButton.setVisibility(View.GONE);

                holder.progressLayout.setVisibility(View.GONE);

                if (voiceAnnotation.getDownloaded()) {
                    Log.d("reader", "populateVoiceAnnotation, voiceModel isPaused");
                    // Restores a saved pause point: progress 14,700 gives pos 15, text
                    // "00:15/01:02" and the bar at 15,000.
                    final int pos = toSeconds(voiceAnnotation.getProgress());
                    final String annotationDuration = formatTime(pos * 1000) + "/" + formatTime(duration * 1000);
                    showProgressText(annotationDuration, holder);
                    holder.seekBar.setProgress(pos * 1000);
                }

                // When this row holds the file that is playing, for example a row bound again
                // after scrolling, the live position overrides the saved one and the controls show
                // the playing state.
                if (mediaPlayer != null && mediaPlayer.isPlaying() && path.equals(currentPath)) {
                    Log.d("reader", "populateVoiceAnnotation, mPlayer isPlaying");
                    final int position = toSeconds(mediaPlayer.getCurrentPosition());
                    final int mDuration = (int) toSeconds(mediaPlayer.getDuration()) * 1000;
                    final String annotationDuration = formatTime(position * 1000) + "/" + formatTime(mDuration);
                    showProgressText(annotationDuration, holder);
                    holder.seekBar.setMax(mDuration);
                    holder.seekBar.setProgress(position * 1000);
                    holder.seekBar.setEnabled(true);
                    holder.voiceIcon.setImageResource(R.drawable.ic_feed_voice_pause_active);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (status == 2) {
            activity.runOnUiThread(new ResetHolderRunnable(this, holder));
        } else if (status == 1) {
            holder.showAssetUnavailable();
        } else {
            final String annotationDuration = formatTime(0) + "/" + formatTime(0);
            showProgressText(annotationDuration, holder);
        }
        // Set on every bind so the icon always refers to the annotation now shown in this row.
        holder.voiceIcon.setOnClickListener(new VoicePlayClickListener(this, holder, voiceAnnotation));
    }

    /**
     * Populates web link annotation label and destination URL.
     */
    protected void bindWeblink(
        final VoicePlaybackView holder,
        final WebLinkAnnotation weblinkAnnotation
    ) {
        holder.startText.setText(weblinkAnnotation.getWebLinkLabel());
        holder.endText.setText(weblinkAnnotation.getUrl());
    }

    /**
     * Applies the annotation type icon to the card play button.
     */
    protected void setCompoundIcon(
        final VoicePlaybackView holder,
        final String type
    ) {
        final int iconId = AppUtils.getInstance().getFeedIconResource(type);

        holder.playLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
    }

    /**
     * Replaces the details container with the correct annotation content layout.
     */
    protected void inflateContainer(
        final VoicePlaybackView holder,
        final String type,
        final Annotation annotation
    ) {

        // Note layout is the default for "note", "file" and unknown types; only the listed types
        // clear the container before inflating.
        int resource = R.layout.feeds_note_container;
        final LayoutInflater inflater = LayoutInflater.from(activity);

        if (type.equals("note")) {
            holder.controlsLayout.removeAllViews();
        } else if (type.equals("weblink")) {
            holder.controlsLayout.removeAllViews();
            resource = R.layout.feeds_weblink_container;
        } else if (type.equals("hyperlink")) {
            holder.controlsLayout.removeAllViews();
            resource = R.layout.feeds_hyperlink_container;
        } else if (type.equals("voice")) {
            holder.controlsLayout.removeAllViews();
            resource = R.layout.feeds_voicenote_container;
        } else if (type.equals("highlight")) {
            holder.controlsLayout.removeAllViews();
            resource = R.layout.feeds_highlight_container;
        } else if (type.equals("file")) {
            holder.controlsLayout.removeAllViews();
        }
        // With attachToRoot true, inflate returns the container itself, so bindViews searches the
        // whole container for its views.
        final View parent = inflater.inflate(resource, holder.controlsLayout, true);
        bindViews(holder, parent, type, annotation);
    }

    /**
     * Disables a view and applies a dimmed appearance.
     */
    protected void disableView(final View widget) {
        widget.setEnabled(false);
        widget.setAlpha((float) 0.5);
    }

    /**
     * Displays the teacher owner icon.
     */
    protected void showTeacherIcon(final VoicePlaybackView holder) {
        if (holder.pauseIcon != null) {
            holder.pauseIcon.setImageResource(R.drawable.ic_teacher);
        }
    }

    /**
     * Displays the student owner icon.
     */
    protected void showStudentIcon(final VoicePlaybackView holder) {
        if (holder.pauseIcon != null) {
            holder.pauseIcon.setImageResource(R.drawable.ic_student);
        }
    }

    /**
     * Checks if the current user owns the annotation.
     */
    protected boolean isOwnAnnotation(final Annotation annotation) {
        return annotation.getOwner().equals(AppState.tenantTag);

    }

    /**
     * Pauses playback and saves the position of the active annotation.
     */
    public void pausePlayer() {
        // A non-null holder means jsBridge is set; the position is saved before pausing, and
        // player errors such as IllegalStateException are logged.
        if (holder != null) {
            jsBridge.setDownloaded(true);
            if (mediaPlayer != null) {
                try {
                    jsBridge.setProgress(mediaPlayer.getCurrentPosition());
                    mediaPlayer.pause();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        stopProgressTimer();
    }

    /**
     * Stops and releases the current media player on the activity UI thread.
     */
    public void stopPlayback() {
        activity.runOnUiThread(new ReleasePlayerRunnable(this));
    }

    /**
     * Checks whether an annotation belongs to another user and is not accessible to the current user.
     */
    protected boolean isOtherUsersAnnotation(final Annotation annotation) {
        // Own annotations never count; for others, resolveAccess runs and may cache a locked value
        // on the annotation.
        return !annotation.getOwner().equals(AppState.tenantTag)
            && !resolveAccess(annotation.getGroups(), annotation);
    }

    /**
     * Pauses playback and saves progress before switching annotations.
     */
    public void pauseAndSave() {
        // Unlike pausePlayer, this publishes pausePlayback and stops the timer only when the pause
        // succeeds.
        if (jsBridge != null) {
            jsBridge.setDownloaded(true);
            jsBridge.publish("pausePlayback", "");
            if (mediaPlayer != null) {
                try {
                    jsBridge.setProgress(mediaPlayer.getCurrentPosition());
                    mediaPlayer.pause();
                    stopProgressTimer();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(
        final SeekBar seekBar,
        final int progress,
        final boolean fromTouch
    ) {
        if (mediaPlayer != null) {
            // Only user drags seek; the setProgress call below comes back with fromTouch false, so
            // it does not seek again.
            if (fromTouch) {
                Log.d("JSLogs", "onProgressChanged");
                // Snaps to whole seconds: progress 14,600 gives 15, so a seek to 15,000; the
                // variable holds seconds despite its name.
                final int msec = (int) Math.round(progress / 1000.0);
                final int millis = msec * 1000;
                mediaPlayer.seekTo(millis);
                seekBar.setProgress(millis);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
