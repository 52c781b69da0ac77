/*
 * Shows a modal error dialog for an uncaught throwable. showDialog prints the full trace to
 * standard error, walks the cause chain to its innermost throwable, and writes only that
 * throwable's stack trace into a read-only text area. For application errors the explanatory label
 * switches to a second bundle string. The dialog is brought to the front and focused once it
 * opens, and either the close button or the window close control disposes it.
 */
package cz.elmeren.cc.framework;

import java.awt.Color;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class CCFatalErrorFrame extends CCBaseDialog  {
    
    /**
     * Private, so dialogs are built only through showDialog, which fills in the text before
     * showing.
     */
    private CCFatalErrorFrame(Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }
    
    /**
     * Moving the caret back to 0 keeps the scroll pane at the top of the trace instead of
     * following the caret to the end of the inserted text.
     */
    public void setErrorText(String text) {
        errorInfoTextArea.setText(text);
        errorInfoTextArea.setCaretPosition(0);
    }
    
    public static void showDialog(Window parent, Throwable ex, boolean inApp) {
        // The whole chain, every wrapper included, goes to standard error; the dialog below shows
        // only the innermost cause.
        ex.printStackTrace();
        
        CCFatalErrorFrame frame = new CCFatalErrorFrame(parent, true);
        StringWriter writer = new StringWriter();
        
        // Follows getCause until it returns null: for a RuntimeException wrapping an IOException
        // wrapping a NullPointerException, the trace shown is the NullPointerException's.
        var rootCause = ex;
        while (rootCause.getCause() != null)
            rootCause = rootCause.getCause();
        
        rootCause.printStackTrace(new PrintWriter(writer));
        try {
            // StringWriter keeps its text in memory, so toString below still returns it after
            // close.
            writer.close();
        }
        catch (IOException ioException) {
            // Ironically, I think this exception itself is not important
        }
        
        // With inApp false the label keeps the generic text set in initComponents.
        if (inApp)
            frame.errorInfoText.setText(ResourceBundle.getBundle("cz/elmeren/cc/framework/Bundle")
            .getString("CCFatalErrorFrame.appErrorText"));
        frame.setErrorText(writer.toString());
        
        // Brought forward once open, as setVisible blocks until the modal dialog closes.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                frame.toFront();
                // Clearing the global focus owner first drops focus from whichever component held
                // it, so the following request moves it onto this dialog.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                frame.requestFocus();
            }
        });
        frame.setVisible(true);
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated code">
    private void initComponents() {

        heading = new JLabel();
        errorInfoText = new JLabel();
        errorSP = new JScrollPane();
        errorInfoTextArea = new JTextArea();
        btnClose = new CCBaseButton();

        // Closing through the window control disposes the dialog, the same effect as the close
        // button's handler.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        heading.setFont(new Font("Quicksand Light", Font.PLAIN, 24));
        heading.setForeground(new Color(255, 0, 51));
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cz/elmeren/cc/framework/Bundle");
        heading.setText(bundle.getString("CCFatalErrorFrame.heading.text"));

        errorInfoText.setText(bundle.getString("CCFatalErrorFrame.errorInfoText.text"));

        // Non-editable and disabled, so the trace can be scrolled but not changed; line wrap keeps
        // long frames within the dialog's width.
        errorInfoTextArea.setEditable(false);
        errorInfoTextArea.setColumns(20);
        errorInfoTextArea.setLineWrap(true);
        errorInfoTextArea.setRows(5);
        errorInfoTextArea.setEnabled(false);
        errorSP.setViewportView(errorInfoTextArea);

        btnClose.setText(bundle.getString("CCFatalErrorFrame.btnClose.text"));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The error label's preferred width of 416 sets the dialog's default width; the close
        // button sits at the trailing edge behind a gap that absorbs any extra space.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(errorSP)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(heading)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(errorInfoText, GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Only the scroll pane can grow vertically (preferred 112, up to Short.MAX_VALUE), while
        // the explanatory label is held at 54 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(heading)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(errorInfoText, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(errorSP, GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    private void btnCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    // Variables declaration - do not modify
    private CCBaseButton btnClose;
    private JLabel errorInfoText;
    private JTextArea errorInfoTextArea;
    private JScrollPane errorSP;
    private JLabel heading;
    // End of variables declaration
}
