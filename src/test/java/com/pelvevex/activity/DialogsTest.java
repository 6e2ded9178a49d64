/*
 * Exercises CustomDialog's list, warning, confirm and exit dialogs and AppApplication's toast,
 * timestamp and network helpers from one StartActivity host. The test replaces the static
 * InterfaceUtils.mListener, so every dialog callback lands in one shared list. Later asserts read
 * that list in order.
 */
package com.pelvevex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavia.funnyvoicechanger.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.InterfaceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The public dialogs and helpers that no screen calls yet. */
public class DialogsTest extends AppTest {
    String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void eachWorksWhenCalled() {
        StartActivity host = Robolectric.buildActivity(StartActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        // The listener receives a String[], and joining it turns {"TYPE","RESULT"} into
        // "TYPE,RESULT", the form the asserts compare.
        InterfaceUtils.mListener = o -> events.add(String.join(",", (String[]) o));
        CustomDialog cd = new CustomDialog();

        cd.showListDialog(host, "Pick", new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        assertEquals("Pick", text(R.id.tvCMCDTitle));
        assertEquals(2, ((ListView) dialog().findViewById(R.id.lvCMCDContent)).getAdapter().getCount());
        dialog().findViewById(R.id.rlOk).performClick();
        // remove(0) leaves the list empty, so the later check on events sees only what the confirm
        // dialogs send.
        assertEquals("RECOVER,OK", events.remove(0));

        CustomDialog.showWarningDialog(host, "Warning", "Careful");
        assertEquals("Careful", text(R.id.tvContent));
        dialog().findViewById(R.id.rlOK).performClick();
        assertFalse(dialog().isShowing());

        // The dialog is cancelled once and then confirmed, and the single "TYPE,RESULT" entry
        // below shows that cancel sends no event.
        cd.showConfirmDialog(host, "TYPE", "RESULT", "Sure?", "Really");
        dialog().findViewById(R.id.rlCancel).performClick();
        cd.showConfirmDialog(host, "TYPE", "RESULT", "Sure?", "Really");
        dialog().findViewById(R.id.rlOK).performClick();
        assertEquals(List.of("TYPE,RESULT"), events);

        CustomDialog.showExitDialog(host, "Exit", "Leave?");
        dialog().findViewById(R.id.rlOK).performClick();
        // OK on the exit dialog starts an intent carrying the HOME category.
        assertTrue(shadowOf(host).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        AppApplication.showCustomToast(host, "Hello");
        assertEquals("Hello", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
        // The stamp is the prefix, a space, eight digits, an underscore and six digits.
        assertTrue(AppApplication.appendTimestamp("rec").matches("rec \\d{8}_\\d{6}"));

        // This is true under Robolectric's default connected state, and setting both the mobile
        // and Wi-Fi info to null below makes it false.
        assertTrue(AppApplication.isNetworkConnected(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(AppApplication.isNetworkConnected(app));
    }
}
