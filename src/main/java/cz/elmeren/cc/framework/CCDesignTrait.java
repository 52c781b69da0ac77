/*
 * Default methods that give windows, panels and buttons the application's shared look. The window
 * variant registers fonts, replaces a JFrame's or JDialog's content pane with a padded panel
 * inside a light-gray line, removes the native decoration and applies the app icon; other Window
 * kinds get only the icon. CCBaseFrame and CCBaseDialog call it first in their constructors, so
 * components added later by subclasses land in this panel.
 */
package cz.elmeren.cc.framework;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public interface CCDesignTrait extends CCFontTrait {

    default void initUI(Window win) {
        CCFontManager.registerFonts();

        JPanel contentPanel = new JPanel();

        // set the border to the default thin light-gray line
        Border padding = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        CompoundBorder border = new CompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY), padding);
        contentPanel.setBorder(border);

        initContentPanel(contentPanel);

        if (win instanceof JFrame) {
            JFrame f = (JFrame) win;
            // setUndecorated is only allowed before the window becomes displayable, which holds
            // when this runs from a constructor.
            f.setUndecorated(true);
            f.setContentPane(contentPanel);
        } else if (win instanceof JDialog) {
            JDialog d = (JDialog) win;
            d.setUndecorated(true);
            d.setContentPane(contentPanel);
        }

        CCUIGlobal.applyIcon(win);
    }

    default void initContentPanel(JPanel contentPanel) {
        // set a near-white background for the contents
        contentPanel.setBackground(new Color(252, 252, 252));
    }

    default void initUI(JButton button) {
        button.setContentAreaFilled(false);
        button.setAlignmentX(0.5f);
        button.setAlignmentY(0.5f);
        button.setFocusPainted(false);

        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // A null cursor makes the button use its parent's cursor again.
                button.setCursor(null);
            }
        });
    }
}
