/*
 * Plays Windows system sounds. Each Sound maps to the AWT desktop property win.sound.<lowercase
 * name>, and the Runnable found there is looked up once, cached even when null, and run if
 * present.
 */
package cz.elmeren.cc.sdk;

import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

public class WinSoundUtil {
    private static final Map<Sound, Runnable> cache = new HashMap<>();

    public static void play(Sound snd) {
        if (!cache.containsKey(snd)) {
            cache.put(snd, (Runnable) Toolkit.getDefaultToolkit()
                    .getDesktopProperty("win.sound." + snd.name().toLowerCase()));
        }

        Runnable r = cache.get(snd);
        if (r != null) r.run();
    }

    public enum Sound {
        ASTERISK, DEFAULT, EXCLAMATION, QUESTION, START
    }
}
