/*
 * Swing form that takes a license key typed into four five-character fields. It checks the key
 * locally on each edit and then sends it to the activation API together with the product ID. The
 * fields are chained as predecessor and successor and share one document listener. That listener
 * re-runs updateKeyFormatValidity, which enables the activate button only when the joined key
 * passes the character, length and validator checks. Pressing activate disables the controls,
 * shows the loading bar and queues the request. An OK result closes the form with true; other
 * results and failures show an error and can restore the controls.
 */
package cz.elmeren.cc.oobe;

import cz.elmeren.cc.framework.CCAlertDialog;
import cz.elmeren.cc.framework.CCBaseButton;
import cz.elmeren.cc.framework.CCErrorFrame;
import cz.elmeren.cc.framework.CCFormCloseButton;
import cz.elmeren.cc.framework.CCFormFrame;
import cz.elmeren.cc.framework.CCLoadingBar;
import cz.elmeren.cc.framework.ExtendedTextField;
import cz.elmeren.cc.framework.SimpleDocumentListener;
import cz.elmeren.cc.sdk.NonNullableCallback;
import cz.elmeren.cc.sdk.api.CCAPI;
import cz.elmeren.cc.sdk.api.CCAPIClient;
import cz.elmeren.cc.sdk.api.CCActivationRequest;
import cz.elmeren.cc.sdk.api.CCActivationResult;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import retrofit2.Call;

/**
 * The form used to activate a license using an activation key.
 *
 * @see CCActivationRequirement
 */
public class CCActivationForm extends CCFormFrame<Boolean> {
    /**
     * Holds all messages and labels this form shows.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("cz/elmeren/cc/oobe/Bundle");
    /**
     * Full key length: 4 fields of 5 characters each. A shorter joined key stops at the length
     * error before the validator is ever called.
     */
    private static final int SERIAL_LENGTH = 20;
    /**
     * These letters and digits are rejected even though they pass Character.isLetterOrDigit; the
     * first one found in the key is named in the error message.
     */
    private static final char[] ILLEGAL_CHARACTERS = new char[]{'O', '0', 'Q', 'I', '1', 'G', '6', 'S', '5'};

    /**
     * Sent with the key in the activation request, so the server can compare the key against this
     * product.
     */
    private final String productId;

    public CCActivationForm(String productId) {

        // Must run first, because the code below uses the fields that it creates.
        initComponents();

        this.productId = productId;

        // The loading bar stays hidden until an activation request is in flight.
        loadingBar.setVisible(false);
        // Sets the starting state. The fields are empty, so the key is "", no character check
        // fires, the blank error is shown and the button stays disabled.
        updateKeyFormatValidity();

        //add event listeners and static key character splitting
        SimpleDocumentListener listener = new SimpleDocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                updateKeyFormatValidity();
            }
        };
        // Links neighbours in field order: 1 and 2, 2 and 3, 3 and 4. The first field gets no
        // predecessor and the last gets no successor.
        ExtendedTextField prev = null;
        for (ExtendedTextField tf : getLicenseKeyTextFields()) {
            if (prev != null) {
                prev.setSuccessor(tf);
                tf.setPredecessor(prev);
            }
            tf.getDocument().addDocumentListener(listener);
            // Inserted text has every dash and space removed before it reaches the document. For
            // example, inserting "AB-CD E" stores "ABCDE", so keys copied with separators still
            // fit the 5-character fields.
            tf.setDocumentFilter(new DocumentFilter() {
                @Override
                public void insertString(FilterBypass filterBypass, int offset, String string, AttributeSet attr) throws BadLocationException {
                    //Remove all the dashes and spaces from the inserted string.
                    filterBypass.insertString(
                            offset,
                            string.replace("-", "").replace(" ", ""),
                            attr
                    );
                }
            });
            prev = tf;
        }

        // Puts the cursor in the first key field as soon as the window opens.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                serialField1.requestFocus();
            }
        });
    }

    /**
     * The array order sets the order of the key segments; getLicenseKey joins the fields in
     * exactly this order.
     */
    private ExtendedTextField[] getLicenseKeyTextFields() {
        return new ExtendedTextField[]{
                serialField1, serialField2, serialField3, serialField4
        };
    }

    /**
     * Performs local (pre-server) validation.
     */
    private void updateKeyFormatValidity() {
        // An empty msg means no problem has been found yet. Each check runs only while msg is
        // still empty, so only the first problem is shown.
        String msg = "";

        // Recomputed from all four fields on every call, so an edit in any field is checked
        // against the whole key.
        String key = getLicenseKey();

        //look out for illegal/invalid characters
        for (int i = 0; i < key.length(); i++)
            if (!Character.isLetterOrDigit(key.charAt(i)) || isIllegalCharacter(key.charAt(i))) {
                // Stops at the first bad character. For "AB0DE", '0' is in ILLEGAL_CHARACTERS, so
                // the message names '0' and the length check is skipped.
                msg = MessageFormat.format(BUNDLE.getString("CCActivationForm.illegalCharacterError"), key.charAt(i));
                break;
            }

        // Length and validator checks run only after every character has passed. An empty key
        // gives the blank error, 12 characters give the length error, and only keys of at least 20
        // characters reach CCActivationKeyValidator.
        if (msg.isEmpty()) {
            //then the length and key checks
            if (key.isEmpty()) msg = BUNDLE.getString("CCActivationForm.blankError");
            else if (key.length() < SERIAL_LENGTH) msg = BUNDLE.getString("CCActivationForm.lengthError");
            else if (!CCActivationKeyValidator.validateActivationKey(key)) msg = BUNDLE.getString("CCActivationForm.badKeyError");
        }

        // The button is enabled only in this branch, so a key that fails any local check can never
        // be submitted.
        if (msg.isEmpty()) {
            msg = BUNDLE.getString("CCActivationForm.activatePrompt");
            btnActivate.setEnabled(true);
        } else
            btnActivate.setEnabled(false);

        keyValidityState.setText(msg);
    }

    /**
     * Linear scan of the small constant array; returns true at the first match.
     */
    private boolean isIllegalCharacter(char c) {
        for (char illegalCharacter : ILLEGAL_CHARACTERS)
            if (illegalCharacter == c)
                return true;
        return false;
    }

    /**
     * Concatenates the field texts without separators. The separator labels are not part of the
     * key.
     */
    private String getLicenseKey() {
        StringBuilder keyBuilder = new StringBuilder();
        for (JTextField field : getLicenseKeyTextFields())
            keyBuilder.append(field.getText());
        return keyBuilder.toString();
    }

    /**
     * The components below are created and laid out in initComponents.
     */
    private CCFormCloseButton btnClose;
    private JLabel heading;
    private JLabel infoText;
    private ExtendedTextField serialField1;
    private CCBaseButton btnActivate;
    private JLabel serialSeparator1;
    private ExtendedTextField serialField2;
    private JLabel serialSeparator2;
    private ExtendedTextField serialField3;
    private JLabel serialSeparator3;
    private ExtendedTextField serialField4;
    private CCLoadingBar loadingBar;
    private JLabel keyValidityState;

    /**
     * Creates every component, applies fonts, colours and texts from the bundle, and arranges them
     * with GroupLayout.
     */
    private void initComponents() {

        btnClose = new CCFormCloseButton();
        heading = new JLabel();
        infoText = new JLabel();
        serialField1 = new ExtendedTextField();
        btnActivate = new CCBaseButton();
        serialSeparator1 = new JLabel();
        serialField2 = new ExtendedTextField();
        serialSeparator2 = new JLabel();
        serialField3 = new ExtendedTextField();
        serialSeparator3 = new JLabel();
        serialField4 = new ExtendedTextField();
        loadingBar = new CCLoadingBar();
        keyValidityState = new JLabel();

        heading.setFont(new java.awt.Font("Quicksand Light", 0, 36)); // NOI18N
        heading.setForeground(new java.awt.Color(0, 102, 204));
        ResourceBundle bundle = ResourceBundle.getBundle("cz/elmeren/cc/oobe/Bundle");
        heading.setText(bundle.getString("CCActivationForm.heading.text")); // NOI18N
        heading.setVerticalAlignment(SwingConstants.TOP);

        infoText.setText(bundle.getString("CCActivationForm.infoText.text")); // NOI18N

        // Every key field forces upper case and caps its input at 5 characters, which together
        // give the 20-character key.
        serialField1.setForceUpperCase(true);
        serialField1.setMaxCharacters(5);

        btnActivate.setIcon(new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-key-32.png")));
        btnActivate.setText(bundle.getString("CCActivationForm.btnActivate.text")); // NOI18N
        // Disabled at start; only updateKeyFormatValidity turns it on.
        btnActivate.setEnabled(false);
        btnActivate.setFont(new java.awt.Font("Quicksand", 0, 14)); // NOI18N
        // Routes clicks to btnActivateActionPerformed, which sends the request.
        btnActivate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnActivateActionPerformed(evt);
            }
        });

        // The dashes between fields are plain labels for display only; getLicenseKey does not read
        // them.
        serialSeparator1.setText("-");

        serialField2.setForceUpperCase(true);
        serialField2.setMaxCharacters(5);

        serialSeparator2.setText("-");

        serialField3.setForceUpperCase(true);
        serialField3.setMaxCharacters(5);

        serialSeparator3.setText("-");

        serialField4.setForceUpperCase(true);
        serialField4.setMaxCharacters(5);

        loadingBar.setForeground(new java.awt.Color(153, 153, 153));
        loadingBar.setBidirectional(true);

        keyValidityState.setText(bundle.getString("CCActivationForm.keyValidityState.text")); // NOI18N

        // Horizontal layout: the four 70-pixel fields and their dashes form one row. Below it, the
        // validity label, loading bar, right-aligned activate button and info text stretch to the
        // width, and the heading shares a row with the close button.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(serialField1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(serialSeparator1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(serialField2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(serialSeparator2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(serialField3, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(serialSeparator3)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(serialField4, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                .addContainerGap(92, Short.MAX_VALUE))
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(keyValidityState, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(loadingBar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(0, 0, Short.MAX_VALUE)
                                                                .addComponent(btnActivate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(infoText, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(heading, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                .addGap(5, 5, 5)))));
        // Vertical layout, from top to bottom: heading with close button, info text 73 high, an
        // 18-pixel gap, the key-field row aligned on baseline, the validity label, an 8-pixel gap,
        // the activate button and a 6-pixel loading bar.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(heading, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(infoText, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(serialField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(serialSeparator3)
                                                .addComponent(serialField4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(serialField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(serialSeparator2))
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(serialField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(serialSeparator1)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(keyValidityState)
                                .addGap(8, 8, 8)
                                .addComponent(btnActivate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(loadingBar, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)));

        // Sizes the window to the preferred sizes set by the layout above.
        pack();
    }

    /**
     * Sends the joined key for activation and handles the asynchronous answer.
     */
    private void btnActivateActionPerformed(ActionEvent evt) {
        // The controls stay disabled while the request runs. The error paths below re-enable them,
        // and the OK path closes the form instead.
        tempDisableControls();
        loadingBar.setVisible(true);

        CCAPI api = CCAPIClient.getInstance().getAPI();
        // The request carries the product ID given to the constructor and the same joined key that
        // the local checks accepted.
        Call<CCActivationResult> call = api.activateLicense(new CCActivationRequest(productId, getLicenseKey()));
        call.enqueue(new NonNullableCallback<>() {
            @Override
            public void onResponse(CCActivationResult result) {
                loadingBar.setVisible(false);
                switch (result) {
                    // true becomes the form's result, which CCActivationRequirement takes as a
                    // successful activation.
                    case OK -> exitWithResult(true);
                    default -> {
                        String title = BUNDLE.getString("CCActivationForm.net.errorTitle");
                        String msg = null;
                        // Chooses the message that matches the server's rejection reason; the
                        // dialog title is the same for all of them.
                        switch (result) {
                            case INVALID_KEY -> msg = BUNDLE.getString("CCActivationForm.net.invalidKeyError");
                            case USED_KEY -> msg = BUNDLE.getString("CCActivationForm.net.usedKeyError");
                            case PRODUCT_MISMATCH -> msg = BUNDLE.getString("CCActivationForm.net.productMismatchError");
                        }
                        // Copied into an effectively final variable so the lambda below can
                        // capture it.
                        String finalMsg = msg;
                        // The dialog and the restoring of the controls are posted to the Swing
                        // event thread.
                        SwingUtilities.invokeLater(() -> {
                            CCAlertDialog.showErrorDialog(CCActivationForm.this, title, finalMsg);
                            restoreTempDisabledControls();
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<CCActivationResult> call, Throwable t) {
                loadingBar.setVisible(false);
                // Only abort is wired here, and aborting re-enables the controls so the user can
                // edit the key and try again.
                CCErrorFrame.init(CCActivationForm.this, true, t)
                        .onAbort(() -> restoreTempDisabledControls())
                        .openDialog();
            }
        });
    }
}
