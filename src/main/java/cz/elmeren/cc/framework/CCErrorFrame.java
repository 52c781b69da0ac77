/*
 * Error dialog that shows a throwable's message with optional Retry and Close buttons. Callers
 * build it with an init factory, attach handlers through the chaining onRetry, onAbort or
 * closeOnAbort calls, and finish with openDialog. Both buttons start hidden, so a button appears
 * only once a handler has been attached to it. When created from a CCWindowChain, opening is
 * handed to that chain instead of showing the dialog directly.
 */
package cz.elmeren.cc.framework;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class CCErrorFrame extends CCBaseDialog {

    public CCErrorFrame(Window owner, boolean modal) {
        super(owner, modal);
        initComponents();
    }

    /**
     * Set only by the chain factory; when null, openDialog shows the dialog itself.
     */
    private CCWindowChain winChain;

    public void openDialog() {
        // Swing components must be shown on the event dispatch thread and callers may run
        // elsewhere, so the call is re-posted there and this invocation returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::openDialog);
            return;
        }

        if (winChain != null) {
            winChain.nextWindow(this);
        } else {
            setVisible(true);
        }
    }

    public static CCErrorFrame init(Window parent, boolean modal, Throwable error) {
        CCErrorFrame f;
        // The modal argument applies only with no parent; for a Dialog or Frame parent the dialog
        // is always created modeless, and any other Window type is rejected with
        // UnsupportedOperationException.
        if (parent == null) {
            f = new CCErrorFrame(null, modal);
        } else if (parent instanceof Dialog) {
            f = new CCErrorFrame(parent, false);
        } else if (parent instanceof Frame) {
            f = new CCErrorFrame(parent, false);
        } else {
            throw new UnsupportedOperationException();
        }

        f.setError(error);
        f.resetButtons();

        return f;
    }

    public static CCErrorFrame init(CCWindowChain chain, Throwable error) {
        CCErrorFrame f = new CCErrorFrame(chain.getParent(), false);
        f.winChain = chain;
        f.setError(error);
        f.resetButtons();
        return f;
    }

    private void resetButtons() {
        btnClose.setVisible(false);
        btnRetry.setVisible(false);
    }

    public CCErrorFrame onRetry(Runnable r) {
        // Each call adds another listener, so calling onRetry twice runs both handlers on one
        // click; the handler runs before the dialog closes.
        btnRetry.addActionListener(e -> {
            r.run();
            // close dispatches WINDOW_CLOSING, and the base dialog disposes on close.
            close();
        });
        btnRetry.setVisible(true);
        return this;
    }

    public CCErrorFrame closeOnAbort() {
        // Shows Close with a no-op handler, so the button only dismisses the dialog.
        onAbort(() -> {});
        return this;
    }

    public CCErrorFrame onAbort(Runnable onAbort) {
        btnClose.addActionListener(e -> {
            // The handler runs first; if it ends the process, as System.exit does, close is never
            // reached.
            onAbort.run();
            close();
        });
        btnClose.setVisible(true);
        return this;
    }

    private void  setError(Throwable error) {
        // Prints the full stack trace to standard error, since the dialog shows only the message.
        error.printStackTrace();
        // Falls back to the simple class name when there is no message, e.g. new
        // IllegalStateException() shows as IllegalStateException.
        String msg = error.getLocalizedMessage();
        errorText.setText(msg == null ? error.getClass().getSimpleName() : msg);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        heading = new JLabel();
        btnClose = new CCBaseButton();
        btnRetry = new CCBaseButton();
        errorText = new JTextArea();

        heading.setFont(new Font("Quicksand Light", 0, 18)); // NOI18N
        heading.setForeground(new Color(255, 0, 51));
        heading.setText("Error");

        btnClose.setForeground(new Color(255, 0, 0));
        btnClose.setText("Close");

        btnRetry.setText("Retry");

        errorText.setEditable(false);
        errorText.setColumns(20);
        errorText.setLineWrap(true);
        errorText.setRows(4);
        errorText.setWrapStyleWord(true);
        errorText.setBorder(null);
        errorText.setMinimumSize(new Dimension(269, 16));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the text stretches to the full width while Retry and Close sit together at
        // the right, Retry first.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(errorText, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(btnRetry, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(heading)
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        // Vertically the error text is held at 72 pixels whatever the message length, with both
        // buttons sharing a baseline below it.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addComponent(heading)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(errorText, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                .addGap(9, 9, 9)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnRetry, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        pack();
    }

    private CCBaseButton btnClose;
    private CCBaseButton btnRetry;
    private JTextArea errorText;
    private JLabel heading;

}
