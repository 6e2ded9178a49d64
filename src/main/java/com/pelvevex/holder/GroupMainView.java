/*
 * Caches the five child views of a RecordAdapter row, found once when the row is inflated and
 * stored as its tag.
 */
package com.pelvevex.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class GroupMainView {
    public TextView tvName;
    public TextView tvSize;
    public TextView tvDate;
    public ImageView imgOption;
    public ImageView imgIcon;
}
