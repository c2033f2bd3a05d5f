/*
 * A Robolectric test records, plays and saves a voice annotation through the voice screen. The
 * shadow media player is given a fixed duration and the record permission is granted before the
 * reader opens. The NoteTest helpers then choose the voice type, read the save request and answer
 * it as the page.
 */
package com.tordenex.reader.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vn.icp.ebook365.R;

public class VoiceTest extends AppTest {

    @Test
    public void aRecordingIsMadeStoppedPlayedAndSavedWithALabel() throws Exception {
        // Every source the shadow player opens reports a 4000 ms duration, so the recording can be
        // played back.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The permission is granted before the screen is built, so recording is not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ReaderPage reader = ReaderPage.open();
        Intent started = NoteTest.choose(reader, R.id.voice_annotation);
        VoiceAnnotationActivity voice = Robolectric.buildActivity(VoiceAnnotationActivity.class, started).setup().get();
        EditText label = voice.findViewById(R.id.edt_voice_annotation);
        label.setText("Harbour sounds");
        // A label alone does not enable saving; the button waits for a recording.
        assertFalse(voice.saveButton.isEnabled());

        voice.findViewById(R.id.btn_record).performClick();
        voice.findViewById(R.id.btn_stop_edt).performClick();
        // Stopping the recording is what enables saving.
        assertTrue(voice.saveButton.isEnabled());
        voice.findViewById(R.id.btn_play_edt).performClick();
        assertTrue(voice.mediaPlayer.isPlaying());

        voice.saveButton.performClick();
        JSONObject data = NoteTest.request(reader).getJSONObject("data");
        assertEquals("Harbour sounds", data.getString("label"));
        // The id is taken from the save request itself, so the reply matches the id the voice
        // screen put in it. The type is added because the reply must carry it.
        NoteTest.pageReports(reader, data.put("type", "voice"), data.getString("id"));
        assertEquals("preview", voice.mode);
        assertEquals("Harbour sounds", ((TextView) voice.findViewById(R.id.txtLabel)).getText().toString());
    }
}
