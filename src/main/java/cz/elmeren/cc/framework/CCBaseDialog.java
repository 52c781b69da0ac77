package cz.elmeren.cc.framework;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class CCBaseDialog extends JDialog implements CCWindow {
    public CCBaseDialog(Window owner, boolean modal) {
        super(owner, "", modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initUI(this);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Re-centres on the parent every time the dialog is shown.
            setLocationRelativeTo(getParent());
        }
        super.setVisible(visible);
    }

    /**
     * Open the window later.
     */
    public void openLater() {
        openLater(null);
    }

    /**
     * Open the window later on the event dispatch thread.
     * @param doAfter Code that should be run after opening the window.
     */
    public void openLater(Runnable doAfter) {
        // Runs on the event dispatch thread. For a modal window, doAfter runs only after it is
        // closed, because setVisible blocks.
        SwingUtilities.invokeLater(() -> {
            setVisible(true);
            if (doAfter != null) {
                doAfter.run();
            }
        });
    }

    @Override
    public void close() {
        // Sends WINDOW_CLOSING so the default close operation and window listeners run, as for a
        // user close.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
}
