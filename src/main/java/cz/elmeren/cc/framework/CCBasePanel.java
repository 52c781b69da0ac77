/*
 * Panel that only takes the shared near-white background from CCDesignTrait.
 */
package cz.elmeren.cc.framework;

import javax.swing.JPanel;

public class CCBasePanel extends JPanel implements CCDesignTrait {
    public CCBasePanel() {
        initContentPanel(this);
    }
}
