package com.pelvevex.libs.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyAssetToFolder(Context context, String assetName, String folder) throws IOException {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(folder, assetName))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFiles(child);
        }
        return file.delete();
    }

    public static boolean renameFile(File from, File to) {
        return from.renameTo(to);
    }
}
