package com.pelvevex.command;

import android.os.Environment;

import com.evtavia.funnyvoicechanger.R;

public class URLCommand {
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Upper-case endings, matched against upper-cased file names. */
    public static final String[] MUSIC_TYPE = {".MP3", ".WAV", ".M4A", ".AAC", ".OGG", ".FLAC", ".AMR", ".3GP"};

    // Option events of the recordings page; they must differ from the literal events MainActivity tests first.
    public static final String OPEN_WITH = "OPTION_OPEN_WITH";
    public static final String DELETE = "OPTION_DELETE";
    public static final String RENAME = "OPTION_RENAME";
    public static final String RENAME2 = "OPTION_RENAME_DONE";
    public static final String PROPERTIES = "OPTION_PROPERTIES";
    public static final String SHARE = "OPTION_SHARE";

    /** The voices of the grid; the last one is the custom voice. */
    public static final String[] VOICE_NAME = {"Normal", "Helium", "Hexafluoride", "Fast", "Slow",
            "Cave", "Chipmunk", "Monster", "Alien", "Kid",
            "Big Sound", "Small Sound", "Bee", "Death", "Loud",
            "Natural", "Echo", "Flanger", "Gate", "Custom"};

    public static final int[] VOICE_ICON = {R.drawable.voice_normal, R.drawable.voice_helium,
            R.drawable.voice_hexafluoride, R.drawable.voice_fast, R.drawable.voice_slow,
            R.drawable.voice_cave, R.drawable.voice_chipmunk, R.drawable.voice_monster,
            R.drawable.voice_alien, R.drawable.voice_kid, R.drawable.voice_big_sound,
            R.drawable.voice_small_sound, R.drawable.voice_bee, R.drawable.voice_death,
            R.drawable.voice_loud, R.drawable.voice_natural, R.drawable.voice_echo,
            R.drawable.voice_flanger, R.drawable.voice_gate, R.drawable.voice_custom};
}
