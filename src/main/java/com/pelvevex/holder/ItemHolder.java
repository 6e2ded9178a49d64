/*
 * A bare holder for a title text, an icon and a relative layout, filled and read through public
 * fields.
 */
package com.pelvevex.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemHolder {
    public TextView tvTitle;
    public ImageView imgIcon;
    public RelativeLayout rellayout;
}
