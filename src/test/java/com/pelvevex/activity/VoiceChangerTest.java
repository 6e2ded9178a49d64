/*
 * Drives MainActivity as the voice changer: a 20-voice grid applied to a loaded file or to the
 * microphone, plus play, seek, save, share, set-as, record and menu actions. Tests feed generated
 * tones through the PATH preference, a picked or viewed URI, or the voicechanger.mic property.
 * They judge the output by the pitch, loudness and length of samples from speaker() or from saved
 * files. open sets the fields controller, a and grid, and close destroys the activity after each
 * test.
 */
package com.pelvevex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtavia.funnyvoicechanger.Helper;
import com.evtavia.funnyvoicechanger.R;
import com.pelvevex.libs.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The voice changer screen, run as a user runs it. */
public class VoiceChangerTest extends AppTest {
    ActivityController<MainActivity> controller;
    MainActivity a;
    GridView grid;

    /**
     * Waits up to 3000 ms for all 20 voice cells, then idles 600 ms so delayed startup work has
     * run before the test acts.
     */
    MainActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = controller.get();
        grid = a.findViewById(R.id.lvAMSearch);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20, 3000));
        idle(600);
        return a;
    }

    /** Opens the screen on a tone file. */
    MainActivity openOn(File file) throws Exception {
        // The path goes into the PATH preference before launch, so the screen starts on this file
        // instead of the sample.
        Utils.setStringPreferences(app, "PATH", media(file).getPath());
        return open(new Intent());
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    void tapVoice(int index) {
        grid.getAdapter().getView(index, null, grid).performClick();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int icon(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The last seconds the speaker played. */
    static double[] heard(File speaker, double seconds) throws Exception {
        double[] s = samples(speaker);
        // Keeps the last seconds * RATE samples, so 0.5 keeps half a second's worth, and max(0,
        // ...) returns the whole array when fewer samples exist.
        return Arrays.copyOfRange(s, Math.max(0, s.length - (int) (seconds * RATE)), s.length);
    }

    /** Answers the file-name dialog with a name ("" keeps the hint). */
    void saveAs(String menu, String name) {
        click(R.id.imgOption);
        tapPopup(menu);
        ((EditText) dialog().findViewById(R.id.etContent)).setText(name);
        dialog().findViewById(R.id.rlOK).performClick();
    }

    @Test
    public void firstStartCopiesAndShowsTheSample() throws Exception {
        File sample = new File(dir, "recorded.wav");
        // Robolectric's retriever reports only the metadata it was given, so the duration measured
        // from the asset is registered for the copied path before launch.
        int ms = (int) (seconds(new File("src/main/assets/recorded.wav")) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(sample.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        open(new Intent());
        // A size over 10000 bytes shows the asset was copied into dir on first start.
        assertTrue(sample.length() > 10000);
        assertEquals(sample.getPath(), text(R.id.tvpath));
        assertEquals(Utils.convertMilisecondToHours(ms), text(R.id.tvTime));
        MainActivity.CustomWaveformFragment wave =
                (MainActivity.CustomWaveformFragment) a.getSupportFragmentManager().findFragmentById(R.id.wfMain);
        assertEquals(sample.getPath(), wave.getFileName());
        assertEquals("Helium", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tvTitle)).getText());
    }

    @Test
    public void asksForEveryPermissionStillDenied() throws Exception {
        // With CAMERA already granted, the request still uses code 101 for the permissions left
        // denied.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open(new Intent());
        assertEquals(101, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void tappingAVoicePlaysTheFileWithIt() throws Exception {
        File speaker = speaker();
        openOn(tone(new File(SDCARD, "tone.wav"), 440, 3, 0.3));
        tapVoice(1);
        // The sleep lets real-time playback reach the speaker file before it is sampled.
        Thread.sleep(1000);
        // Voice 1 raises the pitch ten semitones: 440 × 2^(10/12) ≈ 784 Hz, checked within 40 Hz.
        assertEquals(440 * Math.pow(2, 10 / 12.0), frequency(heard(speaker, 0.5)), 40);
        assertEquals(R.drawable.icon_pause, icon(R.id.imgDelete));
        View cell = grid.getAdapter().getView(1, null, grid).findViewById(R.id.rellayout);
        assertEquals(app.getColor(R.color.voice_selected), ((ColorDrawable) cell.getBackground()).getColor());
    }

    @Test
    public void customVoiceSlidersAreSavedAndApplied() throws Exception {
        File speaker = speaker();
        openOn(tone(new File(SDCARD, "tone.wav"), 440, 4, 0.1));
        // Position 19, the last voice, opens the slider dialog, whose prefs start at volume 50 and
        // reverb 0.
        tapVoice(19);
        assertEquals(50, Utils.getIntPreferences(app, "sbVolume"));
        assertEquals(0, Utils.getIntPreferences(app, "sbReverb"));
        Thread.sleep(800);
        // before is the level at volume 50. Moving the slider to 100 must save the pref, update
        // the label and more than triple the RMS of the last 0.3 s heard.
        double before = rms(heard(speaker, 0.3));
        ((SeekBar) dialog().findViewById(R.id.sbVolume)).setProgress(100);
        assertEquals(100, Utils.getIntPreferences(app, "sbVolume"));
        assertEquals("100/100", ((TextView) dialog().findViewById(R.id.tvVolume)).getText().toString());
        Thread.sleep(800);
        assertTrue(rms(heard(speaker, 0.3)) > 3 * before);
    }

    @Test
    public void playPauseAndSeekMoveTheProgress() throws Exception {
        openOn(tone(new File(SDCARD, "tone.wav"), 440, 4, 0.3));
        SeekBar bar = a.findViewById(R.id.sbMain);
        click(R.id.imgDelete);
        // Progress counts milliseconds of the 4-second tone, so passing 300 within 2 s shows that
        // playback advances.
        assertTrue(waitFor(() -> bar.getProgress() > 300, 2000));
        click(R.id.imgDelete);
        assertEquals(R.drawable.icon_play, icon(R.id.imgDelete));
        int paused = bar.getProgress();
        Thread.sleep(300);
        idle(300);
        // While paused, the progress stays put across 300 ms of real time and 300 ms of idle time.
        assertEquals(paused, bar.getProgress());
        // The bar is moved to 2500 and touched, and after play resumes the progress must reach at
        // least 2500 within 2 s.
        bar.setProgress(2500);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        click(R.id.imgDelete);
        assertTrue(waitFor(() -> bar.getProgress() >= 2500, 2000));
    }

    @Test
    public void aPickedFileLoadsAndPlays() throws Exception {
        open(new Intent());
        File picked = media(tone(new File(SDCARD, "Music/picked.wav"), 440, 2, 0.3));
        // Scanning gives the picked file a MediaStore row, and the first row is then taken as the
        // picked URI.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picked)));
        idle(10);
        click(R.id.rlFile);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The chooser wraps an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, chosen(chooser).getAction());
        Uri row;
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            row = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getString(c.getColumnIndex("_id")));
        }
        // The result is delivered as a content URI for that store row, the way a picker returns
        // it.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(row));
        idle(600);
        assertEquals(picked.getPath(), text(R.id.tvpath));
        assertEquals(R.drawable.icon_pause, icon(R.id.imgDelete));
        // The seek bar's max is the duration in milliseconds minus 100: 2000 − 100 = 1900 for the
        // two-second tone.
        assertEquals(2000 - 100, ((SeekBar) a.findViewById(R.id.sbMain)).getMax());
        // This file is never scanned and arrives as a file URI, yet its path still loads.
        File plain = tone(new File(SDCARD, "Music/plain.wav"), 440, 1, 0.3);
        click(R.id.tvpath);
        chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plain)));
        idle(600);
        assertEquals(plain.getPath(), text(R.id.tvpath));
    }

    @Test
    public void anAudioFileFromAnotherAppOpens() throws Exception {
        File file = media(tone(new File(SDCARD, "Download/other.wav"), 440, 2, 0.3));
        // An ACTION_VIEW intent with a file URI opens that file directly.
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals(file.getPath(), text(R.id.tvpath));
        assertEquals("00:02", text(R.id.tvTime));
    }

    @Test
    public void saveRecordWritesTheVoice() throws Exception {
        File input = tone(new File(SDCARD, "tone.wav"), 440, 3, 0.2);
        openOn(input);
        // Voice 3 shortens the 3-second input to 2.0 ± 0.1 s, which is a speed ratio of 1.5.
        tapVoice(3);
        saveAs("Save Record", "fast");
        File fast = new File(dir, "fast.wav");
        // The test waits up to 5 s because the toast naming the saved file appears later.
        assertTrue(waitFor(() -> ShadowToast.showedToast("Saved! File in: " + fast.getPath()), 5000));
        assertEquals(2.0, seconds(fast), 0.1);
        // Exactly one MediaStore row has the saved path in DATA.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{fast.getPath()}, null)) {
            assertEquals(1, c.getCount());
        }
        tapVoice(10);
        // An empty name keeps the hint, so the file name starts with the input's base name and the
        // voice name, and the rest is matched by prefix.
        saveAs("Save Record", "");
        assertTrue(waitFor(() -> dir.list((d, n) -> n.startsWith("tone_Big Sound_")).length == 1, 5000));
        File big = dir.listFiles((d, n) -> n.startsWith("tone_Big Sound_"))[0];
        assertTrue(waitFor(() -> ShadowToast.showedToast("Saved! File in: " + big.getPath()), 5000));
        // Voice 10 doubles the level, so the output RMS must be twice the input's within 0.05.
        assertEquals(2 * rms(samples(input)), rms(samples(big)), 0.05);
    }

    @Test
    public void shareAndSetAsTones() throws Exception {
        openOn(tone(new File(SDCARD, "tone.wav"), 440, 2, 0.3));
        // Share writes share_sound.wav and sends it through a chooser, whose stream bytes must
        // match that file.
        click(R.id.imgDelete);
        saveAs("Share", "");
        assertTrue(waitFor(() -> new File(dir, "share_sound.wav").exists(), 5000));
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        Intent send = chosen(shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(Files.readAllBytes(new File(dir, "share_sound.wav").toPath()), opened(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        // Each row holds the menu label, the RingtoneManager type, the file written and the
        // MediaStore flag column that must read 1.
        Object[][] tones = {{"Set as phone ringtone", RingtoneManager.TYPE_RINGTONE, "phone_sound.wav", MediaStore.Audio.Media.IS_RINGTONE},
                {"Set as notification ringtone", RingtoneManager.TYPE_NOTIFICATION, "noti_sound.wav", MediaStore.Audio.Media.IS_NOTIFICATION},
                {"Set as alarm ringtone", RingtoneManager.TYPE_ALARM, "alarm_sound.wav", MediaStore.Audio.Media.IS_ALARM}};
        for (Object[] t : tones) {
            saveAs((String) t[0], "");
            // The default URI for the type is polled until it is set, and then its row must point
            // at the written file with the flag raised.
            assertTrue(waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, (int) t[1]) != null, 5000));
            try (Cursor c = app.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(app, (int) t[1]), null, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(new File(dir, (String) t[2]).getPath(), c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                assertEquals(1, c.getInt(c.getColumnIndex((String) t[3])));
            }
        }
    }

    @Test
    public void micAsksForHeadphones() throws Exception {
        open(new Intent());
        // Without a wired headset, choosing the sing mic shows a toast and leaves the label at
        // MIC.
        click(R.id.rlMic);
        dialog().findViewById(R.id.rlSingMic).performClick();
        assertTrue(ShadowToast.showedToast("Please, plug the headphones!"));
        assertEquals("MIC", text(R.id.tvMic));
    }

    @Test
    public void micWithHeadphonesMonitorsThroughTheEffects() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // A wired headset is reported and the mic tone is named by a system property, so live
        // monitoring can start.
        System.setProperty("voicechanger.mic", tone(new File(SDCARD, "mic.wav"), 440, 3, 0.3).getPath());
        File speaker = speaker();
        open(new Intent());
        click(R.id.rlMic);
        dialog().findViewById(R.id.rlSingMic).performClick();
        // OFF MIC means monitoring is on. The speaker must carry the 440 Hz tone within 20 Hz, and
        // a second tap turns monitoring off.
        assertEquals("OFF MIC", text(R.id.tvMic));
        Thread.sleep(800);
        double[] heard = heard(speaker, 0.3);
        assertEquals(440, frequency(heard), 20);
        click(R.id.rlMic);
        assertEquals("MIC", text(R.id.tvMic));
    }

    @Test
    public void recordTheMicAndLoadIt() throws Exception {
        File mic = tone(new File(SDCARD, "mic.wav"), 440, 3, 0.1);
        System.setProperty("voicechanger.mic", mic.getPath());
        open(new Intent());
        // The record dialog's volume is set to 100 before starting, which gives the gain checked
        // below.
        click(R.id.rlRecord);
        ((SeekBar) dialog().findViewById(R.id.sbVolume)).setProgress(100);
        dialog().findViewById(R.id.rlSingMic).performClick();
        assertEquals("OFF REC.", text(R.id.tvRecord));
        // About 1.2 s of real time plus 1.1 s of idle time move the timer to 00:01.
        Thread.sleep(1200);
        idle(1100);
        assertEquals("00:01", text(R.id.tvTime));
        click(R.id.rlRecord);
        File recorded = new File(dir, "recorded.wav");
        assertTrue(seconds(recorded) > 1);
        assertEquals(440, frequency(samples(recorded)), 20);
        // The gain is 10 dB, so the recording's RMS must be 10^(10/20) ≈ 3.16 times the mic's,
        // within 0.3.
        assertEquals(Math.pow(10, 10 / 20.0), rms(samples(recorded)) / rms(samples(mic)), 0.3);
        assertFalse(new File(dir, "tempassa").exists());
        idle(600);
        // After stopping, the recording loads as the current file and the button reads RECORD
        // again.
        assertEquals(recorded.getPath(), text(R.id.tvpath));
        assertEquals("RECORD", text(R.id.tvRecord));
    }

    @Test
    public void optionsMenuOpensEachLinkOnce() throws Exception {
        open(new Intent());
        String[][] items = {{"Share App", Intent.ACTION_SEND, null}, {"Rating 5*", Intent.ACTION_VIEW, Helper.store_link},
                {"More Apps", Intent.ACTION_VIEW, Helper.developer_link}};
        // Earlier started activities are cleared so that each menu item's intent is the next one
        // found.
        shadowOf(a).clearNextStartedActivities();
        for (String[] item : items) {
            click(R.id.imgAMSearchIcon);
            tapPopup(item[0]);
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(item[1], started.getAction());
            // Links open as VIEW data, while Share App sends the share text followed by the store
            // link.
            if (item[2] != null) assertEquals(Uri.parse(item[2]), started.getData());
            else assertEquals(Helper.share_string + Helper.store_link, started.getStringExtra(Intent.EXTRA_TEXT));
            // Each item starts exactly one activity, so a second lookup finds none.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void backReleasesThenExitsOnTheSecondPress() throws Exception {
        openOn(tone(new File(SDCARD, "tone.wav"), 440, 3, 0.3));
        click(R.id.imgDelete);
        // The first back stops playback, which shows the play icon, and resets the progress to 0.
        a.onBackPressed();
        assertEquals(R.drawable.icon_play, icon(R.id.imgDelete));
        assertEquals(0, ((SeekBar) a.findViewById(R.id.sbMain)).getProgress());
        a.onBackPressed();
        // The second press only warns, and the third finishes the activity.
        assertTrue(ShadowToast.showedToast("Press back again to exit"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeButtonOpensTheStartScreen() throws Exception {
        open(new Intent());
        click(R.id.imgAMFav);
        assertEquals(StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratingPromptOnResumeAndACallPauses() throws Exception {
        openOn(tone(new File(SDCARD, "tone.wav"), 440, 3, 0.3));
        // The rating prompt appears once the screen resumes on a file, and its positive button
        // opens the store link.
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rating", shadowOf(rating).getTitle().toString());
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Uri.parse(Helper.store_link), shadowOf(a).getNextStartedActivity().getData());
        click(R.id.imgDelete);
        // A ringing call during playback must pause it, which brings back the play icon.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(10);
        assertEquals(R.drawable.icon_play, icon(R.id.imgDelete));
    }
}
