/*
 * A small bordered button that closes whatever window contains it.
 */
package cz.elmeren.cc.framework;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class CCFormCloseButton extends CCBaseButton {

    /**
     * Sends WINDOW_CLOSING rather than disposing, so the window's default close operation and its
     * listeners decide what happens, as with the title-bar close control; a button not yet inside
     * a window does nothing.
     */
    private ActionListener action = (ActionEvent ae) -> {
        Window w = SwingUtilities.getWindowAncestor(CCFormCloseButton.this);
        if (w != null) {
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        }
    };

    public CCFormCloseButton() {
        super();
        this.setText("❌");
        this.setBorder(new LineBorder(Color.GRAY));
        this.setContentAreaFilled(false);
        this.setPreferredSize(new Dimension(21, 20));
        this.setMargin(new Insets(0, 0, 0, 0));
        this.setAlignmentX(0.5f);
        this.setAlignmentY(0.5f);
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setVerticalAlignment(SwingConstants.CENTER);
        this.setFocusPainted(false);

        addActionListener(action);
    }

    /**
     * Removes the closing action so an owner can attach its own handler instead.
     */
    public void disableDefaultAction() {
        this.removeActionListener(action);
    }
}
