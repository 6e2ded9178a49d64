/*
 * Checks the start screen's two buttons and MyAlbumActivity's list of saved voices, which comes
 * from MediaStore rows. Each album test saves a tone into dir and scans it, opens the album, then
 * works the first row through its popup menu or its player popup. The player popup drives the
 * static AdapterAudioList.mp. The helpers share controller, album and list, so openAlbum must run
 * before menu or any row lookup.
 */
package com.pelvevex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavia.funnyvoicechanger.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The start screen and My Album over the media store. */
public class MyAlbumTest extends AppTest {
    ActivityController<MyAlbumActivity> controller;
    MyAlbumActivity album;
    RecyclerView list;

    /**
     * Broadcasting a scan gives the file a MediaStore row, and the short idle lets that work run
     * before the album queries.
     */
    File saved(String name) throws Exception {
        File f = media(tone(new File(dir, name), 440, 2, 0.3));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
        idle(10);
        return f;
    }

    /**
     * Each call builds a new activity, which reads the store again. The manual measure and layout
     * at 480 by 800 give the RecyclerView laid-out child rows for getChildAt(0) to return.
     */
    void openAlbum() {
        controller = Robolectric.buildActivity(MyAlbumActivity.class).setup();
        album = controller.get();
        list = album.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
    }

    /**
     * Looks up the row by _id and returns its TITLE, or null when no row matches. Tests read id 1
     * after saving one file.
     */
    String title(long id) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media._ID + "=?", new String[]{"" + id}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)) : null;
        }
    }

    /** Chooses an item of the first row's menu. */
    Dialog menu(int item) {
        list.getChildAt(0).findViewById(R.id.menu_layout).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen MenuItem and returns the dialog that
        // item opened.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return dialog();
    }

    @Test
    public void startScreenOpensBothPages() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnVoiceChanger).performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Each getBooleanExtra default is the opposite of the expected value, so a missing
        // isRecord extra fails the check.
        assertFalse(main.getBooleanExtra("isRecord", true));
        start.findViewById(R.id.btnRecordings).performClick();
        assertTrue(shadowOf(start).getNextStartedActivity().getBooleanExtra("isRecord", false));
    }

    @Test
    public void albumListsTheSavedVoicesOnly() throws Exception {
        openAlbum();
        // no_data_relative is static, and it shows while nothing is saved.
        assertEquals(View.VISIBLE, MyAlbumActivity.no_data_relative.getVisibility());
        saved("mine.wav");
        // This file sits in Music, outside dir, and is scanned too, so the count of 1 shows that
        // only the file in dir is listed.
        File other = media(tone(new File(SDCARD, "Music/other.wav"), 440, 1, 0.3));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(other)));
        openAlbum();
        assertEquals(View.GONE, MyAlbumActivity.no_data_relative.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("mine", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        // The two-second tone reads 0:02 here, while the player popup below shows 00:02.
        assertEquals("0:02", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString());
        album.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertTrue(album.isFinishing());
    }

    @Test
    public void myAlbumFromTheToolsMenu() throws Exception {
        saved("mine.wav");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(600);
        main.findViewById(R.id.imgDelete).performClick();
        main.findViewById(R.id.imgOption).performClick();
        tapPopup("My Album");
        assertEquals(MyAlbumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        main.onBackPressed();
    }

    @Test
    public void renameNeedsANameThenRenamesTheRow() throws Exception {
        saved("mine.wav");
        openAlbum();
        Dialog rename = menu(R.id.rename);
        EditText name = rename.findViewById(R.id.filename_edittext);
        name.setText("");
        rename.findViewById(R.id.ok_text).performClick();
        // An empty name shows the error text and keeps the dialog open.
        assertEquals(View.VISIBLE, rename.findViewById(R.id.error_message_text).getVisibility());
        assertTrue(rename.isShowing());
        name.setText("my voice");
        rename.findViewById(R.id.ok_text).performClick();
        assertFalse(rename.isShowing());
        // The new name reaches the media row's TITLE, not only the view.
        assertEquals("my voice", title(1));
        // The list is laid out again before the row's text is read for the new title.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("my voice", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() throws Exception {
        File mine = saved("mine.wav");
        openAlbum();
        // Confirming delete removes the file, its media row and the only list entry, so the empty
        // view returns.
        menu(R.id.action_delete).findViewById(R.id.ok_text).performClick();
        assertFalse(mine.exists());
        assertNull(title(1));
        assertEquals(View.VISIBLE, MyAlbumActivity.no_data_relative.getVisibility());
    }

    @Test
    public void playerPopupPlaysPausesAndSeeks() throws Exception {
        saved("mine.wav");
        openAlbum();
        list.getChildAt(0).findViewById(R.id.cell_layout).performClick();
        Dialog player = dialog();
        // mp is static on the adapter, so it can be checked here and again after the activity is
        // destroyed.
        MediaPlayer mp = AdapterAudioList.mp;
        assertTrue(mp.isPlaying());
        assertEquals("00:02", ((TextView) player.findViewById(R.id.end_time)).getText().toString());
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(mp.isPlaying());
        SeekBar seek = player.findViewById(R.id.player_seek);
        // Calling the listener with fromUser set to true stands for a drag, and 1000 is then read
        // back as the player position in milliseconds.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1000, true);
        idle(10);
        assertEquals(1000, mp.getCurrentPosition());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(mp.isPlaying());
        // Taking the activity through pause, stop and destroy must leave the static player
        // stopped.
        controller.pause().stop().destroy();
        idle(10);
        assertFalse(mp.isPlaying());
    }

    @Test
    public void shareGoesThroughTheFileProvider() throws Exception {
        saved("mine.wav");
        openAlbum();
        menu(R.id.action_share);
        Intent send = chosen(shadowOf(album).getNextStartedActivity());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's provider authority, and its path still ends
        // in the folder and file name.
        assertEquals("com.evtavia.funnyvoicechanger.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/SingKaraoke/mine.wav"));
    }

    @Test
    public void setAsAsksForTheGrantThenSetsTheTone() throws Exception {
        saved("mine.wav");
        openAlbum();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies writing settings, so set-as must send the user to the grant screen
        // and leave the alarm unset.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(R.id.set_as).findViewById(R.id.set_as_ringtone).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(album).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        // Once the grant is allowed, the same menu sets the default alarm to a media row flagged
        // IS_ALARM for this file.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        menu(R.id.set_as).findViewById(R.id.set_as_alarmtone).performClick();
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        try (Cursor c = app.getContentResolver().query(tone, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)));
            assertTrue(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)).endsWith("mine.wav"));
        }
    }
}
