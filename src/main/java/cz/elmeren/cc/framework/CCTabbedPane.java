package cz.elmeren.cc.framework;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose tab labels keep a margin around them.
 */
public class CCTabbedPane extends JTabbedPane {

    private Insets labelMargin;

    /**
     * Puts the margin around the label of every tab, also of those added later.
     */
    public void setLabelMargin(Insets margin) {
        labelMargin = margin;
        for (int i = 0; i < getTabCount(); i++) {
            applyLabelMargin(i);
        }
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);
        if (labelMargin != null) {
            applyLabelMargin(index);
        }
    }

    private void applyLabelMargin(int index) {
        JLabel label = new JLabel(getTitleAt(index), getIconAt(index), JLabel.LEADING);
        label.setBorder(BorderFactory.createEmptyBorder(labelMargin.top, labelMargin.left, labelMargin.bottom, labelMargin.right));
        setTabComponentAt(index, label);
    }
}
