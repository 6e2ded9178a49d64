/*
 * Application subclass that adds nothing to startup and hosts static helpers: storage path
 * constants, an error-clearing text watcher, timestamped name builders, a custom toast and a
 * network check. The helpers do not depend on each other and keep no state between calls.
 */
package com.pelvevex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavia.funnyvoicechanger.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppApplication extends Application {

    /**
     * Computed once when the class loads, from the external storage root plus a separator.
     */
    public static final String sdcardpath = Environment.getExternalStorageDirectory() + File.separator;
    public static final String underaudio = sdcardpath + "SingKaraoke";


    @Override
    public void onCreate() {
        super.onCreate();

    }


    public static void addClearErrorWatcher(final EditText input, final TextView errorView) {
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Blanks the error text after any edit but leaves its visibility as is; each call to
            // this method adds another watcher.
            public void afterTextChanged(Editable s) {
                errorView.setText("");
            }
        });
    }

    /**
     * Appends a space and the current time in yyyyMMdd_HHmmss form, formatted with the default
     * locale.
     */
    public static String appendTimestamp(String message) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        return message + " " + timeStamp;
    }

    public static String buildTimestampedName(String message, String timeStamp) {
        String currentStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_");
        stringBuilder.append(message);
        stringBuilder.append(" ");
        // The passed stamp, then "_", the message and a space, then the current stamp.
        return timeStamp + stringBuilder.toString() + currentStamp;
    }


    @SuppressLint("WrongConstant")
    public static void showCustomToast(Activity activity, String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, null);
        TextView text = layout.findViewById(R.id.text);
        text.setText(message);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM, 0, 230);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns true when the mobile or Wi-Fi network reports CONNECTED, checking mobile first;
     * other network types, a missing Wi-Fi entry or any exception give false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi == null) {
                return false;
            }
            if (wifi.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

}
