/*
 * Checks the upload of a voice recording from end to end against the stub server. Each test logs a
 * user in through ReaderFixture and fakes the running-task list, so the app is either in front or
 * behind another app. It then stores a recording with its pending upload row, lets the uploader
 * start UploadService, and runs that service by hand. The outcome is read back from DataManager's
 * upload queue, and after a successful post also from the stub server's record of the file.
 */
package com.tordenex.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taldatra.event.EventMessage;
import com.taldatra.service.UploadService;
import com.tordenex.main.DataManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.util.AppSettings;
import com.tordenex.util.StoragePaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Observer;

import stubserver.StubServer;
import stubserver.SyncRoutes;

/** A voice recording made in the reader is uploaded by UploadService and its outcome stored via UploadReceiver. */
public class UploadTest extends AppTest {

    /** The user logged in with the shelf open (the fixture registers the uploader as the shelf does), the app in front. */
    private Activity appInFront() throws Exception {
        ReaderFixture.install();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // One task whose top activity is this plain Activity, so this app's screen is reported on
        // top; the third test replaces it with another app's task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, Activity.class);
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return screen;
    }

    /** Stores a recording waiting for upload and hands the screen to the uploader, which starts the service. */
    private void recordAndUpload(Activity screen, String annotationId, String token) throws Exception {
        // User id 1 is the id the tests issue tokens for and look uploads up under on the stub
        // server.
        ApiUrls.setUserId("1");
        AppSettings.getInstance().setEnabled(true);
        AppSettings.getInstance().setValue(token);
        // The file sits under book b1's folder as recordings/<annotationId>.mp4; the first test
        // expects the server to receive v-ok.mp4 with these five bytes.
        File recording = new File(StoragePaths.getInstance().getFolderPath("b1") + "/recordings/" + annotationId + ".mp4");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), "voice".getBytes());
        // The row the queue later reports; the tests expect its status to go from 0 to UPLOADED or
        // FAILED.
        DataManager.getInstance().saveAnnotationUpload(new JSONObject().put("bookId", "b1").put("id", annotationId)
                .put("status", 0).put("isDirty", true));
        ((AnnotationUploader) AppFacade.getInstance().k("UPLOAD_PROXY")).setContext(screen);
        Intent[] started = new Intent[1];
        // Robolectric only records startService, so the intent is taken from the application's
        // started services, and the service is built here and given one start command with start
        // id 1.
        waitFor("UploadService to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Robolectric.buildService(UploadService.class, started[0]).create().startCommand(0, 1);
    }

    /** The upload row's status as the app reads its queue. */
    private int uploadStatus(String annotationId) {
        // -2 means no reply yet; if the queue comes back without this annotation's row, the value
        // stays -2 and waitFor fails after 10 s.
        int[] status = {-2};
        Observer reader = (o, arg) -> {
            EventMessage event = (EventMessage) arg;
            // Any other event DataManager sends gives null rows and is skipped.
            JSONArray rows = event.name.equals("UPLOAD_ANNOTATIONS_FETCHED") ? (JSONArray) event.data : null;
            for (int i = 0; rows != null && i < rows.length(); i++) {
                if (rows.optJSONObject(i).optString("annotationId").equals(annotationId)) {
                    status[0] = rows.optJSONObject(i).optInt("status");
                }
            }
        };
        DataManager.getInstance().addObserver(reader);
        DataManager.getInstance().fetchAnnotationUploads();
        waitFor("the upload queue", () -> status[0] != -2);
        // Removed so that repeated calls, which the tests make inside waitFor loops, don't leave
        // observers piling up on DataManager.
        DataManager.getInstance().removeObserver(reader);
        return status[0];
    }

    @Test
    public void aRecordingIsPostedAndMarkedUploaded() throws Exception {
        Activity screen = appInFront();
        recordAndUpload(screen, "v-ok", StubServer.start().store.newToken("1"));
        waitFor("the upload to be reported", () -> uploadStatus("v-ok") == AnnotationUploader.UPLOADED);
        // The stub server keeps uploads per user id, keyed by the annotation id followed by a
        // colon.
        SyncRoutes.Upload kept = SyncRoutes.running.uploads.get("1").get("v-ok:");
        assertEquals("v-ok.mp4", kept.name);
        assertArrayEquals("voice".getBytes(), kept.bytes);
    }

    @Test
    public void anUploadTheServerRefusesIsMarkedFailed() throws Exception {
        Activity screen = appInFront();
        // A token the stub server never issued, so the post is refused and nothing is kept under
        // user 1.
        recordAndUpload(screen, "v-refused", "expired-token");
        waitFor("the failure to be reported", () -> uploadStatus("v-refused") == AnnotationUploader.FAILED);
        assertFalse(SyncRoutes.running.uploads.getOrDefault("1", Collections.emptyMap()).containsKey("v-refused:"));
    }

    @Test
    public void aResultMadeInTheBackgroundIsRecordedOverADamagedStatusFileAndAppliedOnReturn() throws Exception {
        Activity screen = appInFront();
        // The status file as a write cut short leaves it.
        File statusFile = new File(StoragePaths.getInstance().getRootPath(), "uploadStatus.txt");
        // Truncated JSON, so the result has to be recorded over a file that holds no whole object.
        Files.write(statusFile.toPath(), "{\"completed\":\"v-".getBytes());
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        // Another app's task on top puts this app in the background while the upload finishes.
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(other));
        recordAndUpload(screen, "v-away", StubServer.start().store.newToken("1"));
        // The result made in the background is looked for in the status file itself, where it
        // appears as the annotation id followed by a colon.
        waitFor("the result to be recorded", () -> {
            try {
                return new String(Files.readAllBytes(statusFile.toPath())).contains("v-away:");
            } catch (IOException e) {
                return false;
            }
        });
        ((AnnotationUploader) AppFacade.getInstance().k("UPLOAD_PROXY")).setContext(screen);
        // Handing the screen to the uploader again stands for the return to the app, after which
        // the recorded result must show as UPLOADED in the queue.
        assertEquals(AnnotationUploader.UPLOADED, uploadStatus("v-away"));
    }
}
