/*
 * Starts MainActivity with an isRecord extra, adding CLEAR_TOP only when isRecord is false, which
 * drops activities above an existing MainActivity.
 */
package com.pelvevex.command;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.pelvevex.activity.MainActivity;

public class ReplaceTo {

    @SuppressLint("WrongConstant")
    public static void MainPage(Activity c, boolean isRecord){
        Intent intent = new Intent().setClass(c, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(!isRecord){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("isRecord", isRecord);
        c.startActivity(intent);
    }
}
