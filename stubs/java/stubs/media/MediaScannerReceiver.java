// Stand-in for Android's media scanner, which Robolectric lacks: a file announced with
// ACTION_MEDIA_SCANNER_SCAN_FILE gets (or refreshes) its row in the media store (see MediaStoreProvider).
package stubs.media;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class MediaScannerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (!Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) || data == null
                || !"file".equals(data.getScheme())) return;
        String path = data.getPath();
        File file = new File(path);
        if (!file.exists()) return;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
        // Every scanned file is marked as music in this stub, while Android's scanner leaves this
        // unset for files in folders such as Ringtones, Notifications, Alarms or Podcasts.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // Duration is read only from WAV headers and is 0 for every other type, and no artist,
        // album or track is stored, unlike Android's scanner, which takes these from the file's
        // own metadata.
        values.put(MediaStore.Audio.Media.DURATION, ext.equals("wav") ? wavDuration(file) : 0);

        ContentResolver resolver = context.getContentResolver();
        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        if (resolver.update(table, values, MediaStore.Audio.Media.DATA + "=?", new String[]{path}) == 0)
            resolver.insert(table, values);
    }

    /** Milliseconds from the RIFF header: the data chunk's size over the fmt chunk's byte rate; 0 if unreadable. */
    private static long wavDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!new String(head, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                    || !new String(head, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) return 0;
            long byteRate = 0;
            byte[] chunk = new byte[16];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk, 0, 8);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = le32(chunk, 4);
                long next = in.getFilePointer() + size + (size & 1);
                if (id.equals("fmt ")) {
                    in.readFully(chunk, 0, 16);
                    byteRate = le32(chunk, 8);
                } else if (id.equals("data")) {
                    size = Math.min(size, in.length() - in.getFilePointer());
                    return byteRate == 0 ? 0 : size * 1000 / byteRate;
                }
                in.seek(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static long le32(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
    }
}
