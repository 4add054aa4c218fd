/*
 * Static helper for the scan sound: initSoundPool builds a pool and loads one clip, and play
 * sounds it at the current music volume. initSoundPool must run before play, because play uses the
 * stored context and pool.
 */
package com.dorlaria.softscan;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorlaria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫描音效工具类
 */

public class UtilSound {
    public static SoundPool sp;
    public static Map<Integer, Integer> suondMap;
    public static Context context;

    /**
     * 初始化音效
     *
     * @param context 上下文
     */
    public static void initSoundPool(Context context) {
        UtilSound.context = context;
        // Up to 4 streams at once, played on the music stream.
        sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 4);
        suondMap = new HashMap<>();
        suondMap.put(1, sp.load(context, R.raw.msg, 1));
    }

    /**
     * 播放加载单个音效
     */
    public static void play() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Scales playback to the user's music volume; for example, volume 5 of a maximum of 15
        // gives about 0.33 on both channels.
        float volumnRatio = volumnCurrent / audioMaxVolumn;

        // Priority 0, no loop and normal rate.
        sp.play(1, volumnRatio, volumnRatio, 0, 0, 1);
    }
}
