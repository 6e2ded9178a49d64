/*
 * A text view that loads a bundled asset font and sets it as its typeface whenever it is built
 * with XML attributes, as happens on layout inflation. A view created in code with only a context
 * keeps the default typeface. The font is read from assets on each construction, not through
 * Fontcache.
 */
package com.evtavia.funnyvoicechanger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MetaFont extends AppCompatTextView {

    public MetaFont(Context context) {
        super(context);
        // Passing null skips the font step entirely.
        applyFontAttributes(null);
    }

    public MetaFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs , defStyle);
        applyFontAttributes(attrs);
    }

    public MetaFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    private static final int[] ATTRS = new int[] { android.R.attr.textSize,
            android.R.attr.text, android.R.attr.textColor};

    private void applyFontAttributes(AttributeSet attributeSet) {
        if(attributeSet != null){
            final TypedArray textAttrs = getContext().obtainStyledAttributes(
                    attributeSet, ATTRS);
            // The typeface is set regardless of which of the requested attributes are present in
            // the XML.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),"Ubuntu-Reguler.ttf"));
            // A TypedArray must be recycled after use so the platform can reuse it.
            textAttrs.recycle();
        }
    }
}
