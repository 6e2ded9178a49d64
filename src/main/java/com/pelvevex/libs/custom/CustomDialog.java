/*
 * Builds and shows the app's modal dialogs on a given Activity: a list picker, a warning, a
 * confirm prompt, a text entry, an exit prompt, and two panels of audio sliders. Each method puts
 * its own layout into a fresh title-less Dialog, finds its views by id, wires click or seek-bar
 * listeners and shows it; no fields are kept, so each dialog lives on only through its listener
 * closures. Choices go back to the rest of the app as string arrays passed to
 * InterfaceUtils.sendEvent, with the event name first. Slider values persist as Utils int
 * preferences under fixed keys, so reopening a panel restores them.
 */
package com.pelvevex.libs.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.evtavia.funnyvoicechanger.MetaFont;
import com.evtavia.funnyvoicechanger.R;

/**
 * The class holds no state of its own, and every event is sent through the static
 * InterfaceUtils.sendEvent, so any instance can show any of these dialogs.
 */
public class CustomDialog extends InterfaceUtils {

    /**
     * Shows the caller's adapter in a list under the given title and reports the button choice as
     * a "RECOVER" event; row taps are left to whatever the adapter's views do.
     */
    public void showListDialog(final Activity activity, String title, ListAdapter adapterForList) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_list_dialog);
        // Touching outside closes the dialog without sending either "RECOVER" event, so listeners
        // of that event must not expect one on every dismissal.
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCMCDCancel);
        ListView lvContent = dialog.findViewById(R.id.lvCMCDContent);
        TextView tvTitle = dialog.findViewById(R.id.tvCMCDTitle);
        tvTitle.setText(title);
        RelativeLayout rlOk = dialog.findViewById(R.id.rlOk);
        TouchEffectUtils.attach(rlCancel);
        lvContent.setAdapter(adapterForList);
        dialog.show();
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second element tells Cancel apart from OK, so both buttons share the single
                // "RECOVER" event name.
                InterfaceUtils.sendEvent(new String[]{"RECOVER", "Cancel"});
                dialog.dismiss();
            }
        });

        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterfaceUtils.sendEvent(new String[]{"RECOVER", "OK"});
                dialog.dismiss();
            }
        });
    }

    /**
     * Static, because it only shows text and closes itself without sending any event, so callers
     * need no instance.
     */
    public static void showWarningDialog(final Activity activity, String title, String content) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_warning_dialog);
        // Outside touches are ignored, so the OK button is the only way to close it from inside
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        RelativeLayout rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        tvTitle.setText(title);
        tvContent.setText(content);
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the seven voice-changer sliders, seeding defaults on first use and binding each one to
     * its own preference key through initItemDialog.
     */
    public void alertVoiceChangerOption(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_effects_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // The done control is typed as MetaFont although it is looked up by the rlOk id; the cast
        // must match the view type declared in the custom_effects_dialog layout.
        final MetaFont done = dialog.findViewById(R.id.rlOk);
        TextView tvVolume = dialog.findViewById(R.id.tvVolume);
        TextView tvPitch = dialog.findViewById(R.id.tvPitch);
        TextView tvTempo = dialog.findViewById(R.id.tvTempo);
        TextView tvEcho = dialog.findViewById(R.id.tvEcho);
        TextView tvReverb = dialog.findViewById(R.id.tvReverb);
        TextView tvFlanger = dialog.findViewById(R.id.tvFlanger);
        TextView tvGate = dialog.findViewById(R.id.tvGate);

        SeekBar sbVolume = dialog.findViewById(R.id.sbVolume);
        SeekBar sbPitch = dialog.findViewById(R.id.sbPitch);
        SeekBar sbTempo = dialog.findViewById(R.id.sbTempo);
        SeekBar sbEcho = dialog.findViewById(R.id.sbEcho);
        SeekBar sbReverb = dialog.findViewById(R.id.sbReverb);
        SeekBar sbFlanger = dialog.findViewById(R.id.sbFlanger);
        SeekBar sbGate = dialog.findViewById(R.id.sbGate);
        TouchEffectUtils.attach(done);
        // The dialog is shown before the values are read and set, so the sliders take their saved
        // positions while already on screen.
        dialog.show();
        // A reading of 0 for all seven keys is treated as first use and the defaults are written.
        // A state the user saved with every slider at 0 looks the same, so it too is reset on the
        // next open.
        if (Utils.getIntPreferences(activity, "sbVolume") == 0
                && Utils.getIntPreferences(activity, "sbPitch") == 0
                && Utils.getIntPreferences(activity, "sbTempo") == 0
                && Utils.getIntPreferences(activity, "sbEcho") == 0
                && Utils.getIntPreferences(activity, "sbReverb") == 0
                && Utils.getIntPreferences(activity, "sbFlanger") == 0
                && Utils.getIntPreferences(activity, "sbGate") == 0) {
            Utils.setIntPreferences(activity, "sbVolume", 50);
            Utils.setIntPreferences(activity, "sbPitch", 50);
            Utils.setIntPreferences(activity, "sbTempo", 50);
            Utils.setIntPreferences(activity, "sbEcho", 50);
            // Reverb is the one slider that starts at 0; the other six start at 50.
            Utils.setIntPreferences(activity, "sbReverb", 0);
            Utils.setIntPreferences(activity, "sbFlanger", 50);
            Utils.setIntPreferences(activity, "sbGate", 50);
        }
        // Each call needs the same key string that was seeded above, or that slider would show a
        // different stored value than the one the defaults wrote.
        initItemDialog(activity, "sbVolume", tvVolume, sbVolume);
        initItemDialog(activity, "sbPitch", tvPitch, sbPitch);
        initItemDialog(activity, "sbTempo", tvTempo, sbTempo);
        initItemDialog(activity, "sbEcho", tvEcho, sbEcho);
        initItemDialog(activity, "sbReverb", tvReverb, sbReverb);
        initItemDialog(activity, "sbFlanger", tvFlanger, sbFlanger);
        initItemDialog(activity, "sbGate", tvGate, sbGate);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds one slider and its label to one preference key. It writes the stored value into both,
     * then saves and relabels on every change. For example, with 50 stored the bar shows 50 and
     * the label reads "50/100". Dragging to 72 stores 72 under name, sets the label to "72/100"
     * and sends a "VoiceChanger" event.
     */
    private void initItemDialog(final Context context, final String name, final TextView tv, SeekBar bar) {
        // setProgress runs before the listener is attached, so restoring the saved value neither
        // writes the preference again nor sends a "VoiceChanger" event.
        bar.setProgress(Utils.getIntPreferences(context, name));
        tv.setText(Utils.getIntPreferences(context, name) + "/100");
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value is stored before the event is sent, so whatever handles "VoiceChanger"
                // can read the new setting from preferences.
                Utils.setIntPreferences(context, name, progress);
                tv.setText(progress + "/100");
                // The event carries only its name; the changed value and key are passed only
                // through preferences.
                InterfaceUtils.sendEvent(new String[]{"VoiceChanger"});
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Shows the six karaoke sliders and two mic buttons. The sliders save to their own preference
     * keys, and singMic starts the mic with the caller's micSource.
     */
    public void alertKaraokeOption(final Activity activity, final String micSource) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_sing_dialog);
        dialog.setCanceledOnTouchOutside(true);

        RelativeLayout singMic = dialog.findViewById(R.id.rlSingMic);
        RelativeLayout recordMic = dialog.findViewById(R.id.rlRecordMic);

        final TextView tvReverb = dialog.findViewById(R.id.tvReverb);
        final TextView tvEcho = dialog.findViewById(R.id.tvEcho);
        final TextView tvVolume = dialog.findViewById(R.id.tvVolume);
        final TextView tvLow= dialog.findViewById(R.id.tvLow);
        final TextView tvMid = dialog.findViewById(R.id.tvMid);
        final TextView tvHigh = dialog.findViewById(R.id.tvHigh);

        SeekBar sbReverb = dialog.findViewById(R.id.sbReverb);
        SeekBar sbEcho = dialog.findViewById(R.id.sbEcho);
        SeekBar sbVolume = dialog.findViewById(R.id.sbVolume);
        SeekBar sbLow = dialog.findViewById(R.id.sbLow);
        SeekBar sbMid = dialog.findViewById(R.id.sbMid);
        SeekBar sbHigh = dialog.findViewById(R.id.sbHigh);

        TouchEffectUtils.attach(singMic);
        TouchEffectUtils.attach(recordMic);
        // "TurnOffKaraoke" is sent each time the panel opens, before the user picks anything; it
        // is sent again only after a later "MIC" event.
        InterfaceUtils.sendEvent(new String[]{"TurnOffKaraoke"});
        dialog.show();
        // As in the voice-changer panel, a reading of 0 for all six keys counts as first use.
        // These keys are separate from that panel's "sb" keys, so the two panels keep independent
        // values.
        if (Utils.getIntPreferences(activity, "Reverb") == 0
                && Utils.getIntPreferences(activity, "Echo") == 0
                && Utils.getIntPreferences(activity, "Volume") == 0
                && Utils.getIntPreferences(activity, "low") == 0
                && Utils.getIntPreferences(activity, "mid") == 0
                && Utils.getIntPreferences(activity, "high") == 0) {
            // Reverb and Echo start at 0 and the other four at 50.
            Utils.setIntPreferences(activity, "Reverb", 0);
            Utils.setIntPreferences(activity, "Echo", 0);
            Utils.setIntPreferences(activity, "Volume", 50);
            Utils.setIntPreferences(activity, "low", 50);
            Utils.setIntPreferences(activity, "mid", 50);
            Utils.setIntPreferences(activity, "high", 50);
        }

        // Progress is restored before any listener is attached below, so these calls do not write
        // back to preferences.
        sbReverb.setProgress(Utils.getIntPreferences(activity, "Reverb"));
        sbEcho.setProgress(Utils.getIntPreferences(activity, "Echo"));
        sbVolume.setProgress(Utils.getIntPreferences(activity, "Volume"));
        sbLow.setProgress(Utils.getIntPreferences(activity, "low"));
        sbMid.setProgress(Utils.getIntPreferences(activity, "mid"));
        sbHigh.setProgress(Utils.getIntPreferences(activity, "high"));

        tvReverb.setText(Utils.getIntPreferences(activity, "Reverb") + "/100");
        tvEcho.setText(Utils.getIntPreferences(activity, "Echo") + "/100");
        tvVolume.setText(Utils.getIntPreferences(activity, "Volume") + "/100");
        tvLow.setText(Utils.getIntPreferences(activity, "low") + "/100");
        tvMid.setText(Utils.getIntPreferences(activity, "mid") + "/100");
        tvHigh.setText(Utils.getIntPreferences(activity, "high") + "/100");

        // These karaoke listeners only save the value and relabel; unlike initItemDialog they send
        // no event, so a change here takes effect only where other code reads these keys.
        sbLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(activity, "low", progress);
                tvLow.setText(progress + "/100");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbMid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(activity, "mid", progress);
                tvMid.setText(progress + "/100");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbHigh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(activity, "high", progress);
                tvHigh.setText(progress + "/100");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbReverb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(activity, "Reverb", progress);
                tvReverb.setText(progress + "/100");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbEcho.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(activity, "Echo", progress);
                tvEcho.setText(progress + "/100");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(activity, "Volume", progress);
                tvVolume.setText(progress + "/100");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Sends the "MIC" event tagged with the micSource passed to alertKaraokeOption, then
        // closes the panel.
        singMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterfaceUtils.sendEvent(new String[]{"MIC", micSource});
                dialog.dismiss();
            }
        });
        // Closes the panel without sending any event, leaving karaoke in the off state requested
        // when the panel opened.
        recordMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Two-button prompt. OK sends the caller's type and result unchanged as one event, and Cancel
     * closes with no event, so the caller learns only of a confirmation.
     */
    public void showConfirmDialog(final Activity activity, final String type, final String result,
                                  String title, String content) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_confirm_dialog);
        // Outside touches are ignored, so the user has to press OK or Cancel.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        RelativeLayout rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);
        tvTitle.setText(title);
        tvContent.setText(content);
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type becomes the event name and result its single argument, which lets one
                // dialog serve any confirmation the caller names.
                InterfaceUtils.sendEvent(new String[]{type, result});
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Text prompt prefilled with oldText. OK sends the entered text, or oldText if the field was
     * left empty, under the caller's type.
     */
    public void showEditTextDialog(final Activity activity, final String type,
                                   String title, String message, String oldText) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_edittext_dialog);
        dialog.setCanceledOnTouchOutside(false);
        final EditText etContent = dialog.findViewById(R.id.etContent);
        final MetaFont rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        ImageView rlCancel = dialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);
        // The old text is set both as hint and as content, so it stays readable as the hint if the
        // user clears the field, and the OK handler can fall back to it.
        etContent.setHint(oldText);
        etContent.setText(oldText);
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // An empty field falls back to the hint, so the event never carries an empty
                // string unless oldText itself was empty. For example, with oldText "Take 1" and
                // the field cleared, the event is {type, "Take 1"}.
                if (content.equals(""))
                    content = etContent.getHint().toString();
                InterfaceUtils.sendEvent(new String[]{type, content});
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Static exit prompt on the confirm layout. OK sends the user to the home screen instead of
     * finishing the activity, so the app keeps running in the background.
     */
    public static void showExitDialog(final Activity activity, String title, String content) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        RelativeLayout rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);
        tvTitle.setText(title);
        tvContent.setText(content);
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlOK.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // ACTION_MAIN with CATEGORY_HOME is the standard intent that brings up the
                // launcher. FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task rather than
                // stacking it on this one.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(startMain);
                // The dialog is dismissed after the launch call; the activity is not finished, so
                // the app is still there when the user returns.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
