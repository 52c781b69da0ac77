/*
 * Gates a feature behind a check against the session. usePaywalledFeature runs the given action at
 * once when the session reports the feature unlocked, and otherwise shows a modal dialog carrying
 * that action as its onPassed callback. The dialog fills the feature's name and id into its bundle
 * texts and offers two link labels and a reload button. Reloading goes through CCUtility with a
 * callback that rechecks the session; only when the feature is then unlocked does the dialog close
 * and run the action, and closing it any other way leaves the action unrun.
 */
package cz.elmeren.cc.framework;

import cz.elmeren.cc.sdk.CCFeature;
import cz.elmeren.cc.sdk.CCSession;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * A dialog that asks to unlock a feature.
 */
public class CCFeaturePaywallDialog extends CCBaseDialog {
    
    /**
     * Action to run after a reload unlocks the feature; set through onPassed.
     */
    private Runnable onPassed;
    
    /**
     * Session and feature are kept so the reload callback can ask again whether the feature is now
     * unlocked.
     */
    private CCSession session;
    private CCFeature feature;
    
    /**
     * Returns this so the call can be chained between construction and setVisible, as
     * usePaywalledFeature does.
     */
    public CCFeaturePaywallDialog onPassed(Runnable callback) {
        this.onPassed = callback;
        return this;
    }
    
    /**
     * Using feature will display a dialog asking user to unlock it, if it isn't.
     * Displays nothing if feature is unlocked.
     *
     * @param session the session
     * @param feature passed feature
     * @param parent the parent frame
     * @param executable run once the feature is unlocked
     */
    public static void usePaywalledFeature(CCSession session, CCFeature feature, Frame parent, Runnable executable) {
        // The unlocked path runs the executable on the calling thread; on the other path the modal
        // setVisible call does not return until the dialog is hidden.
        if (session.isFeatureUnlocked(feature))
            executable.run();
        else
            new CCFeaturePaywallDialog(session, feature, parent, true)
                .onPassed(executable)
                .setVisible(true);
    }
    
    /**
     * Callers that use this constructor directly also need to set onPassed, because the reload
     * callback runs it without a null check once the feature unlocks.
     */
    public CCFeaturePaywallDialog(CCSession session, CCFeature feature, Frame parent, boolean modal) {
        super(parent, modal);
        this.feature = feature;
        this.session = session;
        initComponents();
        
        // Placeholders can only be replaced after initComponents has loaded the bundle texts;
        // replace changes every occurrence, so a text naming %feature% twice gets the name twice.
        infoText.setText(infoText.getText().replace("%feature%", feature.name));
        // The id goes into the link label's text, which is the same text CCLinkLabel parses for
        // its href when clicked.
        unlockFeatureLabel.setText(unlockFeatureLabel.getText().replace("%featureId%", feature.id));
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated code">
    private void initComponents() {

        btnReloadSubscriptions = new CCBaseButton();
        footerLabel = new JLabel();
        heading = new JLabel();
        infoText = new JLabel();
        iconLabel = new JLabel();
        btnClose = new CCFormCloseButton();
        separator = new JSeparator();
        unlockFeatureLabel = new CCLinkLabel();
        upgradeLabel = new CCLinkLabel();

        // The close button dispatches WINDOW_CLOSING, so this setting makes it dispose the dialog
        // without running onPassed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Empty border padding of 14 pixels on the left spaces the reload icon inside the button.
        btnReloadSubscriptions.setBorder(BorderFactory.createEmptyBorder(2, 14, 2, 0));
        btnReloadSubscriptions.setIcon(new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-reload-24.png"))); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("cz/elmeren/cc/framework/Bundle");
        btnReloadSubscriptions.setText(bundle.getString("CCFeaturePaywallDialog.btnReloadSubscriptions.text")); // NOI18N
        btnReloadSubscriptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnReloadSubscriptionsActionPerformed(evt);
            }
        });

        footerLabel.setText(bundle.getString("CCFeaturePaywallDialog.footerLabel.text")); // NOI18N

        heading.setFont(new Font("Quicksand Light", Font.PLAIN, 24));
        heading.setText(bundle.getString("CCFeaturePaywallDialog.heading.text"));

        infoText.setText(bundle.getString("CCFeaturePaywallDialog.infoText.text"));

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-money-96.png"))); // NOI18N

        unlockFeatureLabel.setText(bundle.getString("CCFeaturePaywallDialog.unlockFeatureLabel.text")); // NOI18N

        upgradeLabel.setText(bundle.getString("CCFeaturePaywallDialog.upgradeLabel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Three rows each pin one component left and one right with a stretchable gap between: the
        // links, the footer with the reload button, and the heading with the close button. The
        // info text has a preferred width of 0, so the dialog's width comes from the other rows
        // and the icon.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(unlockFeatureLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(upgradeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(footerLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnReloadSubscriptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(heading)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(infoText, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(separator)
                    .addComponent(iconLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The info text is fixed at 90 pixels high and the separator at 8; the gap above the link
        // row prefers 18 and is the only part allowed to grow, though setResizable(false) keeps
        // the packed height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(heading)
                    .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(infoText, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addGap(11, 11, 11)
                .addComponent(iconLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(unlockFeatureLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(upgradeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(separator, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(footerLabel)
                    .addComponent(btnReloadSubscriptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    private void btnReloadSubscriptionsActionPerformed(ActionEvent evt) {
        // CCUtility receives the button, session and this dialog along with the callback. When the
        // callback finds the feature unlocked, close() is called before onPassed runs; if it is
        // still locked the dialog stays open for another try.
        CCUtility.reloadSubscriptionsButtonAction(btnReloadSubscriptions, session, this, () -> {
            if (session.isFeatureUnlocked(feature)) {
                close();
                onPassed.run();
            }
        });
    }

    // Variables declaration - do not modify
    private CCFormCloseButton btnClose;
    private CCBaseButton btnReloadSubscriptions;
    private JLabel footerLabel;
    private JLabel heading;
    private JLabel infoText;
    private JLabel iconLabel;
    private JSeparator separator;
    private CCLinkLabel unlockFeatureLabel;
    private CCLinkLabel upgradeLabel;
    // End of variables declaration
}
