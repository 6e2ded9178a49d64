/*
 * Maps the waveform view's custom attributes to their positions in the WaveformView array passed
 * to obtainStyledAttributes; for example, waveformColor is read at index 2.
 */
package com.evtavia.funnyvoicechanger;

class Styleable {
    public static final int WaveformView_mode = 0;
    public static final int WaveformView_playbackIndicatorColor = 4;
    public static final int WaveformView_timecodeColor = 5;
    public static final int WaveformView_waveformColor = 2;
    public static final int WaveformView_waveformFillColor = 3;
    public static final int WaveformView_waveformStrokeThickness = 1;
    /**
     * Reordering this array means updating the index constants above to match.
     */
    public static final int[] WaveformView = new int[]{R.attr.mode, R.attr.waveformStrokeThickness, R.attr.waveformColor, R.attr.waveformFillColor, R.attr.playbackIndicatorColor, R.attr.timecodeColor};
}
