/*
 * Button given the shared trait styling, with setIconResource loading its icon from a classpath
 * path.
 */
package cz.elmeren.cc.framework;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class CCBaseButton extends JButton implements CCDesignTrait {
    public CCBaseButton() {
        initUI(this);
    }

    public void setIconResource(String path) {
        setIcon(new ImageIcon(getClass().getResource(path)));
    }
}
