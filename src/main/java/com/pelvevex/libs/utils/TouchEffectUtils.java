package com.pelvevex.libs.utils;

import android.view.MotionEvent;
import android.view.View;

public class TouchEffectUtils {

    /**
     * Dims the view while pressed; the touch is not consumed, so clicks still arrive.
     */
    public static void attach(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) v.setAlpha(0.5f);
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
                return false;
            }
        });
    }
}
