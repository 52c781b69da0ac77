package cz.elmeren.cc.framework;

import java.awt.Image;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Settings shared by every window of the program, such as its icons.
 */
public class CCUIGlobal {

    private static final List<Image> ICONS = new ArrayList<>();

    /**
     * Loads the icon of each size.
     * @param cls the class whose resources hold the icons
     * @param pathFormat the resource path, with %d for the size
     * @param sizes the sizes to load
     */
    public static void registerGlobalIcons(Class<?> cls, String pathFormat, int... sizes) {
        for (int size : sizes) {
            ICONS.add(new ImageIcon(cls.getResource(String.format(pathFormat, size))).getImage());
        }
    }

    /**
     * Gives the window the registered icons. Without registered icons the window keeps its own.
     */
    public static void applyIcon(Window win) {
        if (!ICONS.isEmpty()) {
            win.setIconImages(ICONS);
        }
    }
}
