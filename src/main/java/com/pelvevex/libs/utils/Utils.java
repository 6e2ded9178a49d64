package com.pelvevex.libs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evtavia.funnyvoicechanger.Helper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final String PREFS = "voice_changer_prefs";
    private static final String RATED = "RATED";
    private static Activity ratingActivity;
    private static Activity backActivity;
    private static long backTime;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getIntPreferences(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getStringPreferences(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setStringPreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String convertMilisecondToHours(long milliseconds) {
        long seconds = milliseconds / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** For example "1.5 MB", "12 KB", "300 B". */
    public static String convertByte(long bytes) {
        if (bytes >= 1024 * 1024) return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
        if (bytes >= 1024) return (bytes / 1024) + " KB";
        return bytes + " B";
    }

    public static String convertMilisecondToDate(long milliseconds) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(milliseconds));
    }

    /** The duration of the audio file in milliseconds, 0 when unknown. */
    public static int getMusicDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getSamplerate(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        return rate == null ? 44100 : Integer.parseInt(rate);
    }

    public static int getBufferSize() {
        return 512;
    }

    /** The file path of a media-store uri, "" when there is none. */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isHeadPhone(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.isWiredHeadsetOn() || am.isBluetoothA2dpOn();
    }

    /** The first back shows a toast; a second one on the same activity within 2 s finishes it. */
    public static void doubleBack(Activity activity) {
        long now = SystemClock.uptimeMillis();
        if (backActivity == activity && now - backTime < 2000) {
            backActivity = null;
            activity.finish();
            return;
        }
        backActivity = activity;
        backTime = now;
        Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show();
    }

    /** Asks once per opening of a screen, and never again once the user chose to rate. */
    public static void alertRating(final Activity activity, String title, String message) {
        if (ratingActivity == activity || getIntPreferences(activity, RATED) == 1) return;
        ratingActivity = activity;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Rate", (dialog, which) -> {
                    setIntPreferences(activity, RATED, 1);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.store_link)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(Context context, int seconds) {
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The extension in upper case, e.g. "WAV"; "" when there is none. */
    public static String getFileExtensionName(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return "";
        return path.substring(dot + 1).toUpperCase(Locale.US);
    }

    /** Deletes each media-store row and its file; true when all went. */
    public static boolean deleteAudioFiles(Context context, long[] ids) {
        ContentResolver resolver = context.getContentResolver();
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Media._ID + "=?";
        boolean ok = true;
        for (long id : ids) {
            String[] args = {Long.toString(id)};
            try (Cursor cursor = resolver.query(table, new String[]{MediaStore.Audio.Media.DATA}, where, args, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    File file = new File(cursor.getString(0));
                    if (file.exists() && !file.delete()) ok = false;
                }
            }
            if (resolver.delete(table, where, args) < 1) ok = false;
        }
        return ok;
    }

    /** Marks the file's media-store row (added when missing) for the type and makes it that default tone. */
    public static void setAsRingtone(Context context, String path, int ringtoneManagerType) {
        ContentResolver resolver = context.getContentResolver();
        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        Uri row = null;
        try (Cursor cursor = resolver.query(table, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) row = ContentUris.withAppendedId(table, cursor.getLong(0));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtoneManagerType == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, ringtoneManagerType == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, ringtoneManagerType == RingtoneManager.TYPE_ALARM);
        if (row == null) {
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.TITLE, new File(path).getName());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            row = resolver.insert(table, values);
        } else {
            resolver.update(row, values, null, null);
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneManagerType, row);
        Toast.makeText(context, "Tone set", Toast.LENGTH_SHORT).show();
    }
}
