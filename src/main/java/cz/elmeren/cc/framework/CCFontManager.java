/*
 * Loads two bundled Quicksand TrueType fonts into constants and registers both with the local
 * graphics environment once, when the class is first initialized.
 */
package cz.elmeren.cc.framework;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CCFontManager {

    private static boolean fontsRegistered = false;
    
    /**
     * A missing resource or unreadable font data is logged and replaced by a plain SansSerif font
     * of size 1, the same size Font.createFont gives a loaded font.
     */
    private static Font loadFont(String name) {
        String resPath = "/cz/elmeren/cc/resources/" + name;
        try (InputStream is = CCFontManager.class.getResourceAsStream(resPath)) {
            if (is == null)
                throw new IOException("Could not open font resource " + resPath);
            return Font.createFont(Font.TRUETYPE_FONT, is);
        }
        catch (FontFormatException | IOException ex) {
            Logger.getLogger(CCFontManager.class.getName()).log(Level.SEVERE, null, ex);

            return new Font(Font.SANS_SERIF, Font.PLAIN, 1);
        }
    }

    /**
     * Quicksand font, loaded from the bundled resources.
     */
    public static final Font QUICKSAND = loadFont("static/Quicksand-Regular.ttf");
    
    /**
     * Quicksand light font, loaded from the bundled resources.
     */
    public static final Font QUICKSAND_LIGHT = loadFont("Quicksand-VariableFont_wght.ttf");

    /**
     * Registers all the fonts in font registry
     */
    public static void registerFonts() {
        if (!fontsRegistered) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.registerFont(QUICKSAND);
            ge.registerFont(QUICKSAND_LIGHT);

            fontsRegistered = true;
        }
    }
    
    static {
        // Static initializers run in textual order, so both fonts are loaded and fontsRegistered
        // already holds false before this call; placed above them, it would see null fonts.
        registerFonts();
    }
    
}
