/*
 * Holds the app's UI settings. Shared constants cover music loop modes, language codes, bubble
 * colour count and the predefinedCWs pairs. Per-instance fields hold defaults for the last music,
 * warmth, brightness and colour state, plus feature switches. When the class is loaded, its static
 * initializer chooses the current language by matching the R.string.LANG resource against
 * langStrList, and currLang() and currLangStr() read that result. The constructor fills
 * bubbleColors with evenly spaced hues, so each new instance starts with its own list.
 */
package com.braralor.meshlamp.utils;

import android.util.Log;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.ui.activity.BaseActivity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import unnamed.ColorConversion;
import unnamed.AlarmUtils;

public class UIConfig extends BaseActivity {
    private static final String TAG = UIConfig.class.getSimpleName();
    public static final boolean ENABLE_SHOW_SHOP = false;

    public static final int VERSION_X_LIGHT = 0, VERSION_W_LIGHT = 1;

    public static final int BUBBLE_COLOR_CNT = 14;
    public static final int BRTH_SLOW_GREEN_IDX = 4;


    public static final int MUSIC_MODE_LIST_CYCLE = 0;
    public static final int MUSIC_MODE_SINGLE_CYCLE = 1;
    public static final int MUSIC_MODE_RANDOM = 2;
    public static final int MAX_MUSIC_MODE = 3;

    /**
     * Indices line up with LANG_EN and LANG_CHS, and MAX_LANG equals this array's length.
     */
    private static final String[] langStrList = {"EN", "CHS"};
    public static final int LANG_EN = 0, LANG_CHS = 1;
    public static final int MAX_LANG = 2;

    /**
     * Stays 0 (EN) when no entry in langStrList matches the LANG resource.
     */
    private static int currLang = 0;


    public List<ColorConversion.HsvColorBuilder> bubbleColors = new LinkedList<>();
    public int machineMaxAudioVolume = 4000;
    public HashSet<String> userScanDir = new HashSet<String>() {};
    public int lastMusicPlayIdx = 0;
    public long lastPlayDur = 0;
    public int musicLoopMode = MUSIC_MODE_LIST_CYCLE;

    public double lastWarmRatio = 0.5;
    public double lastCWBrt = 0.3;
    public ColorConversion.HsvColorBuilder lastRGB = new ColorConversion.HsvColorBuilder(0, 1, 1);


    public boolean wifiConfigAlerted = false;


    public boolean ENABLE_DESKTOP_WIDGET = true;
    public boolean ENABLE_SMS_DETECT = true;
    public boolean ENABLE_CALL_DETECT = true;

    public static final double[][] predefinedCWs = {
            {1, 1},
            {0.95, 1},
            {0.65, 1},
            {0.25, 1},
            {0, 1},
    };

    static public double S = 1;
    static public double B = 1;

    static public double T = 2.5;
    static public double L = 1;

    static public double TS = 5;
    static public double LS = 2;

    public UIConfig() {
        // 创建颜色球
        for (int i = 0; i < BUBBLE_COLOR_CNT; ++i) {
            // The first argument steps by 1/14: i = 0 gives 0, i = 7 gives 0.5, and i = 13 gives
            // about 0.93, so it never reaches 1.
            bubbleColors.add(new ColorConversion.HsvColorBuilder(1.0 * i / BUBBLE_COLOR_CNT, 1, 1));
        }
    }

    static {
        Log.i(TAG, "Current app language is:3 " + currLang);
        for (int i = 0; i < langStrList.length; ++i) {
            // The match ignores case, and the first matching index wins because of the break.
            if (langStrList[i].equalsIgnoreCase(AlarmUtils.getString(R.string.LANG))) {
                currLang = i;
                break;
            }
        }
        Log.i(TAG, "Current app language is:2 " + currLang);
    }

    public static int currLang() {
        return currLang;
    }

    public static String currLangStr() {
        // Always in bounds, because currLang is only ever 0 or an index found in langStrList.
        return langStrList[currLang()];
    }
}
