package cz.elmeren.cc.framework;

import java.awt.Font;

/**
 * Mixin that gives components the shared fonts. These are 1 pt fonts, so derive a size before use.
 */
public interface CCFontTrait {
    
    /**
     * Get QUICKSAND
     * @return a java.awt.Font instance representing QUICKSAND font.
     */
    default Font getFontQuicksand() {
        return CCFontManager.QUICKSAND;
    }
    
    /**
     * Get QUICKSAND_LIGHT
     * @return a java.awt.Font instance representing QUICKSAND_LIGHT font.
     */
    default Font getFontQuicksandLight() {
        return CCFontManager.QUICKSAND_LIGHT;
    }
    
}
