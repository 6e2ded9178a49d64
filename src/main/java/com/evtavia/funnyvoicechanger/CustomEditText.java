package com.evtavia.funnyvoicechanger;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** EditText in the app's font. */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        setTypeface(Fontcache.getTypeface(Helper.FontStyle, context));
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Fontcache.getTypeface(Helper.FontStyle, context));
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Fontcache.getTypeface(Helper.FontStyle, context));
    }
}
