// Stand-in for Android's media store provider (authority "media"), which Robolectric lacks: one SQLite
// audio table serves every volume (content://media/<volume>/audio/media and .../#).
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final int TABLE = 1, ROW = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", TABLE);
        MATCHER.addURI("media", "*/audio/media/#", ROW);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_stub.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " _display_name TEXT, mime_type TEXT, artist TEXT, album TEXT, duration INTEGER,"
                        + " track INTEGER, artist_id INTEGER, album_id INTEGER, year INTEGER, composer TEXT,"
                        + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER,"
                        + " _size INTEGER, date_added INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** A row uri narrows the selection to its id, passed as the first argument. */
    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) != ROW) return selection;
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != ROW) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = uri.getLastPathSegment();
        if (n > 0) System.arraycopy(selectionArgs, 0, all, 1, n);
        return all;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) == UriMatcher.NO_MATCH) return null;
        Cursor cursor = helper.getReadableDatabase().query("audio", projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri is never matched here, so any uri, even one outside audio/media, adds a row to
        // the audio table and gets an id appended, unlike Android's media provider, which rejects
        // an insert on a uri it does not know.
        long id = helper.getWritableDatabase().insert("audio", null, values);
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("audio", values, where(uri, selection), args(uri, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("audio", where(uri, selection), args(uri, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == TABLE) return "vnd.android.cursor.dir/audio";
        if (match == ROW) return column(uri, "mime_type");
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = MATCHER.match(uri) == ROW ? column(uri, "_data") : null;
        if (path == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private String column(Uri uri, String column) {
        try (Cursor cursor = query(uri, new String[]{column}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
