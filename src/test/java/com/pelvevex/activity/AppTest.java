package com.pelvevex.activity;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.media.MediaScannerReceiver;
import stubs.media.MediaStoreProvider;

/** The host a phone would give: external storage, the media store and scanner, the audio device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
    static final int RATE = 44100;
    protected Application app;
    protected File dir;

    @Before
    public void host() throws IOException {
        deleteTree(SDCARD);
        dir = new File(SDCARD, "SingKaraoke");
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        app.registerReceiver(new MediaScannerReceiver(), filter);
        System.clearProperty("voicechanger.speaker");
        System.clearProperty("voicechanger.mic");
    }

    /** What the host's media framework would tell of a WAV file: its duration. */
    static File media(File f) throws IOException {
        String ms = String.valueOf((int) (seconds(f) * 1000));
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(ms), 0));
        return f;
    }

    /** Taps the row with that title in the popup menu shown last. */
    void tapPopup(String title) {
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        content.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /** What an app handed the uri reads from it. */
    byte[] opened(Uri uri) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The intent inside a chooser. */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /** Runs the main looper for ms of its clock. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, in real time too, until the condition holds or ms pass. */
    static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Writes a 16-bit mono WAV of a sine. */
    static File tone(File f, double hz, double seconds, double amplitude) throws IOException {
        int n = (int) (RATE * seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(2 * RATE).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / RATE)));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b.array());
        return f;
    }

    /** The samples of a 16-bit PCM WAV, first channel, scaled to -1..1. */
    static double[] samples(File f) throws IOException {
        byte[] all = Files.readAllBytes(f.toPath());
        ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1, pos = 12;
        while (pos + 8 <= all.length) {
            String id = new String(all, pos, 4);
            int size = b.getInt(pos + 4);
            if (id.equals("fmt ")) channels = b.getShort(pos + 10);
            if (id.equals("data")) {
                int n = Math.min(size, all.length - pos - 8) / 2 / channels;
                double[] s = new double[n];
                for (int i = 0; i < n; i++) s[i] = b.getShort(pos + 8 + 2 * i * channels) / 32768.0;
                return s;
            }
            pos += 8 + size;
        }
        return new double[0];
    }

    static double seconds(File f) throws IOException {
        return samples(f).length / (double) RATE;
    }

    /** The speaker's file of this test, set for the audio device. */
    static File speaker() {
        File f = new File(SDCARD.getParentFile(), "speaker.wav");
        System.setProperty("voicechanger.speaker", f.getPath());
        return f;
    }

    static double rms(double[] s) {
        double sum = 0;
        for (double v : s) sum += v * v;
        return Math.sqrt(sum / Math.max(1, s.length));
    }

    /** The frequency of a tone, from its rising zero crossings. */
    static double frequency(double[] s) {
        int crossings = 0;
        for (int i = 1; i < s.length; i++) if (s[i - 1] < 0 && s[i] >= 0) crossings++;
        return crossings * (double) RATE / Math.max(1, s.length);
    }
}
