package com.evtavia.funnyvoicechanger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows the waveform of the 16-bit PCM WAV file named by getFileName(); a file it cannot read
 * shows an empty waveform.
 */
public abstract class WaveformFragment extends Fragment {
    private static final int PEAKS = 4000;

    protected abstract String getFileName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WaveformView view = new WaveformView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        short[] samples;
        try {
            samples = readPeaks(new File(getFileName()));
        } catch (Exception e) {
            samples = new short[0];
        }
        view.setSamples(samples);
        return view;
    }

    /** Mono samples of the WAV's data chunk, decimated to at most PEAKS signed peaks. */
    private static short[] readPeaks(File file) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) return new short[0];
            in.readInt();
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) return new short[0];
            long pos = 12;
            int channels = 0, bits = 0;
            while (true) {
                in.readFully(id);
                long size = readLE(in, 4) & 0xFFFFFFFFL;
                pos += 8;
                String name = new String(id, "US-ASCII");
                if (name.equals("fmt ")) {
                    readLE(in, 2);
                    channels = readLE(in, 2);
                    in.readFully(new byte[10]);
                    bits = readLE(in, 2);
                    in.readFully(new byte[(int) size - 16 + (int) (size & 1)]);
                } else if (name.equals("data")) {
                    if (bits != 16 || channels < 1) return new short[0];
                    long frames = Math.min(size, file.length() - pos) / (2L * channels);
                    int bucket = (int) Math.max(1, (frames + PEAKS - 1) / PEAKS);
                    short[] out = new short[(int) ((frames + bucket - 1) / bucket)];
                    for (long f = 0; f < frames; f++) {
                        int sum = 0;
                        for (int c = 0; c < channels; c++) sum += (short) readLE(in, 2);
                        short v = (short) (sum / channels);
                        int k = (int) (f / bucket);
                        if (Math.abs(v) > Math.abs(out[k])) out[k] = v;
                    }
                    return out;
                } else {
                    in.readFully(new byte[(int) (size + (size & 1))]);
                }
                pos += size + (size & 1);
            }
        } finally {
            in.close();
        }
    }

    private static int readLE(DataInputStream in, int bytes) throws IOException {
        int v = 0;
        for (int i = 0; i < bytes; i++) v |= in.readUnsignedByte() << (8 * i);
        return v;
    }
}
