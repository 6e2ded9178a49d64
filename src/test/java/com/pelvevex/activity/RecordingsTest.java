/*
 * Opens MainActivity with isRecord true, which shows the files of dir in the lvAMSearch grid. It
 * checks tap-to-play and each action of the per-file option dialog. The helpers share controller,
 * a and tone, so open must run first, and close tears the activity down after each test.
 */
package com.pelvevex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evtavia.funnyvoicechanger.R;
import com.pelvevex.libs.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The recordings page: MainActivity opened with isRecord. */
public class RecordingsTest extends AppTest {
    ActivityController<MainActivity> controller;
    MainActivity a;
    File tone;

    /**
     * A non-audio text file is written beside the tone before launch, and count is the number of
     * grid entries the caller expects.
     */
    ListAdapter open(int count) throws Exception {
        tone = media(tone(new File(dir, "tone.wav"), 440, 2, 0.3));
        Files.write(new File(dir, "notes.txt").toPath(), "not audio".getBytes());
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isRecord", true)).setup();
        a = controller.get();
        return list(count);
    }

    ListAdapter list(int count) throws Exception {
        android.widget.GridView grid = a.findViewById(R.id.lvAMSearch);
        // The grid fills after launch, so this polls for up to 3000 ms until the adapter holds
        // exactly count entries.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count, 3000));
        return grid.getAdapter();
    }

    View row(String name) {
        ListAdapter list = ((android.widget.GridView) a.findViewById(R.id.lvAMSearch)).getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            // Each position is inflated fresh from the adapter, and clicks on the returned view
            // reach the listeners that getView sets. A null result means no row has that name,
            // which the rename wait relies on.
            View v = list.getView(i, null, null);
            if (((TextView) v.findViewById(R.id.tvName)).getText().toString().equals(name)) return v;
        }
        return null;
    }

    Dialog option(String name, int action) throws Exception {
        row(name).findViewById(R.id.imgOption).performClick();
        // The first click opens the option dialog, action is a view inside it, and the dialog that
        // action leads to is returned.
        dialog().findViewById(action).performClick();
        return dialog();
    }

    @After
    public void close() {
        // controller stays null when a test fails before the activity is built.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void listsTheRecordingsAndPlaysATap() throws Exception {
        open(2);
        row("tone.wav").performClick();
        assertEquals(tone.getPath(), ((TextView) a.findViewById(R.id.tvpath)).getText().toString());
        assertEquals("00:02", ((TextView) a.findViewById(R.id.tvTime)).getText().toString());
        ImageView play = a.findViewById(R.id.imgDelete);
        // The pause icon marks that playback has started.
        assertEquals(R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionDialogActsOnTheFile() throws Exception {
        open(2);
        Dialog properties = option("tone.wav", R.id.tvProperties);
        // The expected texts come from the same Utils formatters, so these checks follow whatever
        // format those produce.
        assertEquals(Utils.convertByte(tone.length()), ((TextView) properties.findViewById(R.id.tvSize)).getText().toString());
        assertEquals("Duration: 00:02", ((TextView) properties.findViewById(R.id.tvDetail)).getText().toString());
        assertEquals(Utils.convertMilisecondToDate(tone.lastModified()),
                ((TextView) properties.findViewById(R.id.tvCreated)).getText().toString());

        option("tone.wav", R.id.tvOpenWith);
        Intent view = chosen(shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The content URI carries a read grant, and opened reads the tone's exact bytes back
        // through it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(tone.toPath()), opened(view.getData()));
        option("tone.wav", R.id.tvShare);
        Intent send = chosen(shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(Files.readAllBytes(tone.toPath()), opened(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        Dialog rename = option("tone.wav", R.id.tvRename);
        ((EditText) rename.findViewById(R.id.etContent)).setText("renamed");
        rename.findViewById(R.id.rlOK).performClick();
        assertFalse(tone.exists());
        // Only the base name was typed, and the .wav extension is kept.
        assertTrue(new File(dir, "renamed.wav").exists());
        assertTrue(waitFor(() -> row("renamed.wav") != null, 3000));

        option("renamed.wav", R.id.tvDelete);
        assertFalse(new File(dir, "renamed.wav").exists());
        // Delete removes the file and drops the grid from two entries to one.
        list(1);
    }
}
