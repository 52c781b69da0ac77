package cz.elmeren.cc.framework;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that sends inserts and removals to changedUpdate, so one method sees every
 * edit.
 */
public interface SimpleDocumentListener extends DocumentListener {

    @Override
    default void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    @Override
    default void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }
}
