/*
 * A dialog with a heading, an info text and two buttons that offers only two ways out. Save and
 * exit disables its button, calls the supplied save handler and ends the program when the returned
 * future answers true, otherwise re-enables the button on the event thread. Reload subscriptions
 * lets CCUtility fetch subscriptions into the shared session and closes the dialog when the
 * session then counts as a CC Plus member. setSaveAndExitHandler must be called before the save
 * button can be used, because the click handler calls the supplier without a null check. Both
 * setters return the dialog for chaining.
 */
package cz.elmeren.cc.framework;

import cz.elmeren.cc.sdk.CCSession;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * The popup that the app watchdog opens at night for users without CC Plus. It can only be left
 * by saving and exiting, or by becoming a CC Plus member.
 *
 * @see CCAppWatchdog
 */
public class CCPastBedtimePopup extends CCBaseDialog {

    /**
     * CCUtility writes the reloaded subscriptions into this session, and isCCPlusMember is read
     * from it afterwards.
     */
    private final CCSession session;
    /**
     * Stays null until setSaveAndExitHandler is called.
     */
    private Supplier<CompletableFuture<Boolean>> saveAndExitHandler;

    public CCPastBedtimePopup(Window parent, boolean modal, CCSession session) {
        super(parent, modal);
        this.session = session;
        initComponents();
    }

    public CCPastBedtimePopup setTitleText(String title) {
        heading.setText(title);
        // Re-packs so that a longer title still fits in the dialog.
        pack();
        return this;
    }

    /**
     * @param handler saves the application's work; the program ends once it answers true
     */
    public CCPastBedtimePopup setSaveAndExitHandler(Supplier<CompletableFuture<Boolean>> handler) {
        this.saveAndExitHandler = handler;
        return this;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated code">
    private void initComponents() {

        heading = new JLabel();
        infoText = new JLabel();
        btnSaveAndExit = new CCBaseButton();
        btnReloadSubscriptions = new CCBaseButton();

        // The font family must be installed; otherwise Java falls back to a default font.
        heading.setFont(new Font("Quicksand Light", Font.PLAIN, 24));

        ResourceBundle bundle = ResourceBundle.getBundle("cz/elmeren/cc/framework/Bundle");
        infoText.setText(bundle.getString("CCPastBedtimePopup.infoText.text")); // NOI18N

        btnSaveAndExit.setText(bundle.getString("CCPastBedtimePopup.btnSaveAndExit.text")); // NOI18N
        btnSaveAndExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveAndExitActionPerformed(evt);
            }
        });

        // The 14-pixel left padding keeps the reload icon clear of the dialog edge.
        btnReloadSubscriptions.setBorder(BorderFactory.createEmptyBorder(2, 14, 2, 0));
        btnReloadSubscriptions.setIcon(new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-reload-24.png"))); // NOI18N
        btnReloadSubscriptions.setText(bundle.getString("CCPastBedtimePopup.btnReloadSubscriptions.text")); // NOI18N
        btnReloadSubscriptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnReloadSubscriptionsActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Heading, text and the button row share one left edge; the gap of at least 40 pixels that
        // may grow pushes the save button to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(heading)
                    .addComponent(infoText)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnReloadSubscriptions)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 40, Short.MAX_VALUE)
                        .addComponent(btnSaveAndExit)))
                .addContainerGap())
        );
        // The two buttons share a baseline, 18 pixels below the info text.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(heading)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(infoText)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnReloadSubscriptions)
                    .addComponent(btnSaveAndExit))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    /**
     * Disabled while the work is saved; the program ends only when the save succeeded.
     */
    private void btnSaveAndExitActionPerformed(ActionEvent evt) {
        // Disabled so that a second save cannot start while one is still running.
        btnSaveAndExit.setEnabled(false);
        // The future may complete on any thread, so re-enabling the button goes through
        // invokeLater.
        saveAndExitHandler.get().thenAccept(saved -> {
            if (saved) {
                // On false the code falls through and re-enables the button, so the user can try
                // saving again.
                System.exit(0);
            }
            SwingUtilities.invokeLater(() -> btnSaveAndExit.setEnabled(true));
        });
    }

    /**
     * Closes the popup once the reloaded subscriptions make the user a CC Plus member.
     */
    private void btnReloadSubscriptionsActionPerformed(ActionEvent evt) {
        // CCUtility disables the button during the call and runs this lambda on the event thread
        // after storing the subscriptions; on failure it shows the error window and the popup
        // stays open.
        CCUtility.reloadSubscriptionsButtonAction(btnReloadSubscriptions, session, this, () -> {
            if (session.isCCPlusMember()) {
                // Without membership the popup stays open after a successful reload.
                close();
            }
        });
    }

    // Variables declaration - do not modify
    private CCBaseButton btnReloadSubscriptions;
    private CCBaseButton btnSaveAndExit;
    private JLabel heading;
    private JLabel infoText;
    // End of variables declaration
}
