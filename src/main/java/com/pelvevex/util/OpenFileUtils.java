/*
 * Launches external apps to view a local file by turning its path into a content URI from the
 * app's FileProvider and granting read permission on it. openWith always shows a chooser with a
 * wildcard type. open first tries the MIME type derived from the file's extension, and if that
 * attempt throws it retries with a wildcard type and shows a toast.
 */
package com.pelvevex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evtavia.funnyvoicechanger.Helper;
import com.pelvevex.model.ItemModel;

import java.io.File;

public class OpenFileUtils {

    @SuppressLint("WrongConstant")
    public static void openWith(Activity activity, String url) {
        File file = new File(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile throws IllegalArgumentException for files outside the provider's
        // configured paths, and nothing in this method catches it.
        intent.setDataAndType(FileProvider.getUriForFile(activity, Helper.file_provider, file), "*/*");
        activity.startActivity(Intent.createChooser(intent, "Open with..."));

    }

    @SuppressLint("WrongConstant")
    public static void open(Context context, ItemModel item) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(item.mPath);
        try {
            // getMimeType can return null for an unknown extension; if no app handles the intent,
            // startActivity throws and control moves to the wildcard retry.
            intent.setDataAndType(FileProvider.getUriForFile(context, Helper.file_provider, file), getMimeType(file.getAbsolutePath()));
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                intent.setDataAndType(FileProvider.getUriForFile(context, Helper.file_provider, file), "*/*");
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The toast is shown after any failure of the first attempt, whether or not the retry
            // succeeded.
            Toast.makeText(context, "No applications can open " + item.mTitle, Toast.LENGTH_LONG).show();
        }

    }

    private static String getMimeType(String url) {
        String type = null;
        // The last piece after splitting on dots is the extension; for example, "/a/b/song.MP3"
        // gives "MP3", which is then looked up as "mp3".
        String[] endNames = url.split("\\.");
        String end = endNames[endNames.length - 1];
        if (end != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // MimeTypeMap returns null for extensions it does not know.
            type = mime.getMimeTypeFromExtension(end.toLowerCase());
        }
        return type;
    }
}
