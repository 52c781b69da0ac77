/*
 * DropDownButton given the same trait styling and classpath icon loading as CCBaseButton.
 */
package cz.elmeren.cc.framework;

import javax.swing.ImageIcon;

public class CCDropdownButton extends DropDownButton implements CCDesignTrait {
    public CCDropdownButton() {
        initUI(this);
    }

    public void setIconResource(String path) {
        setIcon(new ImageIcon(getClass().getResource(path)));
    }
}
