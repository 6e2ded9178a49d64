/*
 * Scans one directory for audio files and builds an ItemModel for each match, filling in its name,
 * path, formatted duration and formatted size. getMusic filters files by name suffix and passes
 * each match to getMusicItem, which reads the duration with MediaMetadataRetriever.
 */
package com.pelvevex.util;

import android.media.MediaMetadataRetriever;

import com.pelvevex.command.URLCommand;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;

import java.io.File;
import java.util.ArrayList;

public class MainUtils {

    public static ArrayList<ItemModel> getMusic(String path) {
        ArrayList<ItemModel> itemModels = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, and the method then
        // returns an empty list.
        File[] files = new File(path).listFiles();
        if (files != null && files.length > 0) {
            for (File item : files) {
                boolean found = false;
                for (String type : URLCommand.MUSIC_TYPE) {
                    // The name is upper-cased before the suffix test, so "clip.mp3" is compared as
                    // "CLIP.MP3".
                    if (item.getName().toUpperCase().endsWith(type)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    itemModels.add(getMusicItem(item));
                }
            }
        }
        return itemModels;
    }

    public static ItemModel getMusicItem(File item) {
        ItemModel itemModel = new ItemModel();
        itemModel.mTitle = item.getName();
        itemModel.mPath = item.getPath();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(item.getAbsolutePath());
            // Duration metadata is a string of milliseconds, or null when the file has none; in
            // that case mTime becomes "0".
            String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (time != null) {
                itemModel.mTime = Utils.convertMilisecondToHours(Long.parseLong(time));
            } else {
                itemModel.mTime = "0";
            }
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a duration string that cannot be parsed, still returns the
            // item, with time "00:00".
            itemModel.mTime = "00:00";
            // Releases the retriever when setDataSource or parsing throws.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Size is set outside the try, so it is filled in even when reading the metadata fails.
        itemModel.mSize = Utils.convertByte(item.length());
        return itemModel;
    }


}
