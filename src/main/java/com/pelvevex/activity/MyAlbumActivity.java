package com.pelvevex.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.command.ReplaceTo;
import com.evtavia.funnyvoicechanger.R;

import java.util.ArrayList;

/** Lists the media store's audio rows of files in the SingKaraoke folder, newest first. */
public class MyAlbumActivity extends Activity {
    public static RelativeLayout no_data_relative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);
        no_data_relative = findViewById(R.id.no_data_relative);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<MusicData> list = getMusic();
        recyclerView.setAdapter(new AdapterAudioList(this, list));
        no_data_relative.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private ArrayList<MusicData> getMusic() {
        ArrayList<MusicData> list = new ArrayList<>();
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{"%/SingKaraoke/%"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (c == null) return list;
        while (c.moveToNext()) {
            list.add(new MusicData(getLong(c, MediaStore.Audio.Media._ID), getString(c, MediaStore.Audio.Media.TITLE),
                    getString(c, MediaStore.Audio.Media.ARTIST), getString(c, MediaStore.Audio.Media.ALBUM),
                    (int) getLong(c, MediaStore.Audio.Media.DURATION), (int) getLong(c, MediaStore.Audio.Media.TRACK),
                    getLong(c, MediaStore.Audio.Media.ARTIST_ID), getLong(c, MediaStore.Audio.Media.ALBUM_ID),
                    getString(c, MediaStore.Audio.Media.DATA), (int) getLong(c, MediaStore.Audio.Media.YEAR),
                    getString(c, MediaStore.Audio.Media.COMPOSER)));
        }
        c.close();
        return list;
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    @Override
    protected void onDestroy() {
        if (AdapterAudioList.dialog != null)
            AdapterAudioList.dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ReplaceTo.MainPage(this, false);
        finish();
    }
}
