/*
 * Undecorated base frame with two reversible bulk operations: marking text fields with a red
 * border and later restoring their earlier borders, and disabling the enabled input controls in
 * its component tree and later re-enabling just those. Each operation keeps its own record of what
 * it changed, and each restore method empties that record.
 */
package cz.elmeren.cc.framework;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class CCBaseFrame extends JFrame implements CCWindow {

    public CCBaseFrame() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initUI(this);
    }

    /**
     * Maps each marked field to the border it had before marking; resetDangerFields puts these
     * back.
     */
    private final Map<JTextField, Border> oldDangerBorders = new HashMap<>();

    protected void setFieldDanger(JTextField field) {
        setFieldDanger(field, false);
    }

    protected void setFieldDanger(JTextField field, boolean focus) {
        Border oldBorder = field.getBorder();
        oldDangerBorders.put(field, oldBorder);
        // The red line reuses the old border's insets so the field's content does not shift.
        field.setBorder(new TransientLineBorder(Color.RED, oldBorder.getBorderInsets(field)));

        if (focus) {
            field.requestFocus();
        }
    }

    protected void resetDangerFields() {
        for (Map.Entry<JTextField, Border> e : oldDangerBorders.entrySet()) {
            e.getKey().setBorder(e.getValue());
        }
        oldDangerBorders.clear();
    }

    @Override
    public void close() {
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    private final List<Component> tempDisabledControls = new ArrayList<>();

    public void tempDisableControls() {
        tempDisableControls(this);
    }

    public void restoreTempDisabledControls() {
        for (Component c : tempDisabledControls) {
            c.setEnabled(true);
        }
        tempDisabledControls.clear();
    }

    private void tempDisableControls(Component root) {
        // Only enabled controls are disabled and recorded, so controls that were already disabled
        // stay disabled after restore.
        if ((root instanceof AbstractButton
                || root instanceof JCheckBox
                || root instanceof JTextField
                || root instanceof JComboBox
        ) && root.isEnabled()) {
            root.setEnabled(false);
            tempDisabledControls.add(root);
        }

        // Recurses into every container's children, so controls nested in panels at any depth are
        // reached.
        if (root instanceof Container) {
            for (Component comp : ((Container) root).getComponents()) {
                tempDisableControls(comp);
            }

        }
    }
}
