package cz.elmeren.cc.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** Fonts: a font that cannot be loaded falls back to a plain one instead of null. */
class CCFontManagerTest {

    @Test
    void missingFontFallsBackToSansSerif() throws Exception {
        Method load = CCFontManager.class.getDeclaredMethod("loadFont", String.class);
        load.setAccessible(true);
        Font font = (Font) load.invoke(null, "missing.ttf");
        assertEquals(Font.SANS_SERIF, font.getFamily(), "fallback");
    }
}
