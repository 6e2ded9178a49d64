package com.evtavia.funnyvoicechanger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws 16-bit samples as a waveform: the min and max of the samples under each x column, scaled
 * to the view's height, over the fill colour.
 */
public class WaveformView extends View {
    private int mMode, mFillColor, mPlaybackIndicatorColor, mTimecodeColor;
    private final Paint mPaint = new Paint();
    private short[] mSamples;

    public WaveformView(Context context) {
        this(context, null, 0);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.WaveformView, defStyle, 0);
        mMode = a.getInt(Styleable.WaveformView_mode, 0);
        mPaint.setStrokeWidth(a.getDimension(Styleable.WaveformView_waveformStrokeThickness,
                getResources().getDisplayMetrics().density));
        mPaint.setColor(a.getColor(Styleable.WaveformView_waveformColor, 0xFF4FC3F7));
        mFillColor = a.getColor(Styleable.WaveformView_waveformFillColor, 0xFF263238);
        mPlaybackIndicatorColor = a.getColor(Styleable.WaveformView_playbackIndicatorColor, Color.RED);
        mTimecodeColor = a.getColor(Styleable.WaveformView_timecodeColor, Color.WHITE);
        a.recycle();
        mPaint.setAntiAlias(true);
    }

    public void setSamples(short[] samples) {
        mSamples = samples;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mFillColor);
        int w = getWidth(), n = mSamples == null ? 0 : mSamples.length;
        if (w == 0 || n == 0) return;
        float mid = getHeight() / 2f, scale = mid / 32768f;
        float[] lines = new float[w * 4];
        for (int x = 0; x < w; x++) {
            int start = (int) ((long) x * n / w), end = Math.max(start + 1, (int) ((long) (x + 1) * n / w));
            short min = mSamples[start], max = min;
            for (int i = start + 1; i < end && i < n; i++) {
                if (mSamples[i] < min) min = mSamples[i];
                if (mSamples[i] > max) max = mSamples[i];
            }
            lines[x * 4] = x;
            lines[x * 4 + 1] = mid - max * scale;
            lines[x * 4 + 2] = x;
            lines[x * 4 + 3] = mid - min * scale + 1;
        }
        canvas.drawLines(lines, mPaint);
    }
}
