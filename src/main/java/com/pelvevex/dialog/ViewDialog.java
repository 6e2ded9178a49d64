/*
 * Builds two themed dialogs without a title bar for one recorded item, and a touch outside either
 * one dismisses it. In the option dialog, each of five text buttons posts a two-element event
 * through the inherited static sendEvent, made of a URLCommand and the item's path, then closes.
 * The open, delete, rename, share or properties work is left to whatever handles those events. The
 * properties dialog only displays the item's fields and its file timestamp, and closes on OK.
 */
package com.pelvevex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvevex.command.URLCommand;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.evtavia.funnyvoicechanger.R;

import java.io.File;

public class ViewDialog extends InterfaceUtils {
    public static void showOptionDialog(Context c, final ItemModel item) {
        final Dialog dialog = new Dialog(c, R.style.CustomThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_option_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // These lookups only find views after setContentView has inflated the layout.
        final TextView tvOpenWith = dialog.findViewById(R.id.tvOpenWith);
        final TextView tvDelete = dialog.findViewById(R.id.tvDelete);
        final TextView tvRename = dialog.findViewById(R.id.tvRename);
        final TextView tvShare = dialog.findViewById(R.id.tvShare);
        final TextView tvProperties = dialog.findViewById(R.id.tvProperties);
        final TextView tvTitle = dialog.findViewById(R.id.tvTitle);

        tvTitle.setText(item.mTitle);

        tvOpenWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command comes first and the path second, the same shape RecordAdapter uses
                // for ClickRecord.
                sendEvent(new String[]{URLCommand.OPEN_WITH, item.mPath});
                // The dialog closes right after sending, whatever the handler does with the event.
                dialog.dismiss();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(new String[]{URLCommand.DELETE, item.mPath});
                dialog.dismiss();
            }
        });
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(new String[]{URLCommand.RENAME, item.mPath});
                dialog.dismiss();
            }
        });
        tvProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(new String[]{URLCommand.PROPERTIES, item.mPath});
                dialog.dismiss();
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(new String[]{URLCommand.SHARE, item.mPath});
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void showPropertiesDialog(final Context c, final ItemModel model) {
        final Dialog dialog = new Dialog(c, R.style.CustomThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_properties_dialog);
        dialog.setCanceledOnTouchOutside(true);
        final TextView tvType = dialog.findViewById(R.id.tvType);
        final TextView tvPath = dialog.findViewById(R.id.tvPath);
        final TextView tvSize = dialog.findViewById(R.id.tvSize);
        final TextView tvCreated = dialog.findViewById(R.id.tvCreated);
        final TextView tvModified = dialog.findViewById(R.id.tvModified);
        final TextView tvOK = dialog.findViewById(R.id.tvOK);
        final TextView tvDetailTitle = dialog.findViewById(R.id.tvDetailTitle);
        final TextView tvDetail = dialog.findViewById(R.id.tvDetail);
        final TextView tvTitle = dialog.findViewById(R.id.tvTitle);

        tvTitle.setText(model.mTitle);
        // The detail row shows mTime as the duration, and the type is fixed text, not read from
        // the file.
        tvDetailTitle.setText("Details:");
        tvDetail.setText("Duration: " + model.mTime);

        tvType.setText("Music");
        tvPath.setText(model.mPath);
        tvSize.setText(model.mSize);
        // Both timestamp rows come from File.lastModified, which yields 0 for a missing file, so a
        // stale path passes 0 to the converter.
        tvCreated.setText(Utils.convertMilisecondToDate(new File(model.mPath).lastModified()));
        tvModified.setText(Utils.convertMilisecondToDate(new File(model.mPath).lastModified()));

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * An instance wrapper over the static sendEvent.
     */
    public void sendData(String[] data) {
        sendEvent(data);
    }

}
