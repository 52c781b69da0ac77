/*
 * A frame that signs the user in and answers a Boolean result. The constructor builds the layout,
 * hides the loading bar and makes Login the default button. A click checks both fields, disables
 * the controls and sends the credentials asynchronously. On success the returned key becomes the
 * auth token and is saved, then the form exits with true on the event thread. CCLoginRequirement
 * then runs its callback, and the OOBE moves on to the next requirement. On failure, 401 and 403
 * answers become a localized message, and aborting the error window re-enables the controls.
 */
package cz.elmeren.cc.oobe;

import cz.elmeren.cc.framework.CCBaseButton;
import cz.elmeren.cc.framework.CCErrorFrame;
import cz.elmeren.cc.framework.CCFormCloseButton;
import cz.elmeren.cc.framework.CCFormFrame;
import cz.elmeren.cc.framework.CCLoadingBar;
import cz.elmeren.cc.sdk.CCGlobal;
import cz.elmeren.cc.sdk.NonNullableCallback;
import cz.elmeren.cc.sdk.api.CCAPIClient;
import cz.elmeren.cc.sdk.api.CCBaseAPIClient;
import cz.elmeren.cc.sdk.api.CCCredentials;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import retrofit2.Call;

/**
 * The form used to sign in with an e-mail and a password. The login key that the server answers
 * is saved, so the next start skips this form.
 *
 * @see CCLoginRequirement
 */
public class CCLoginForm extends CCFormFrame<Boolean> {
    /**
     * Read from the failure callback for the wrong-credentials text; it names the same bundle that
     * initComponents opens locally.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("cz/elmeren/cc/oobe/Bundle");

    public CCLoginForm() {
        initComponents();

        // Shown only while a login request is running.
        loadingBar.setVisible(false);
        // Enter pressed in either field triggers btnLoginActionPerformed.
        getRootPane().setDefaultButton(btnLogin);
    }

    private CCFormCloseButton btnClose;
    private JLabel heading;
    private JLabel emailLabel;
    private JTextField emailField;
    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private CCBaseButton btnLogin;
    private CCLoadingBar loadingBar;

    private void initComponents() {

        btnClose = new CCFormCloseButton();
        heading = new JLabel();
        emailLabel = new JLabel();
        emailField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        btnLogin = new CCBaseButton();
        loadingBar = new CCLoadingBar();

        // Style 0 is Font.PLAIN.
        heading.setFont(new java.awt.Font("Quicksand Light", 0, 36)); // NOI18N
        heading.setForeground(new java.awt.Color(0, 102, 204));
        ResourceBundle bundle = ResourceBundle.getBundle("cz/elmeren/cc/oobe/Bundle");
        heading.setText(bundle.getString("CCLoginForm.heading.text")); // NOI18N
        // Top alignment keeps the heading at the top of its fixed 66-pixel row.
        heading.setVerticalAlignment(SwingConstants.TOP);

        emailLabel.setText(bundle.getString("CCLoginForm.emailLabel.text")); // NOI18N

        passwordLabel.setText(bundle.getString("CCLoginForm.passwordLabel.text")); // NOI18N

        btnLogin.setText(bundle.getString("CCLoginForm.btnLogin.text")); // NOI18N
        btnLogin.setFont(new java.awt.Font("Quicksand", 0, 14)); // NOI18N
        btnLogin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnLoginActionPerformed(evt);
            }
        });

        loadingBar.setForeground(new java.awt.Color(153, 153, 153));
        loadingBar.setBidirectional(true);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The heading prefers 320 pixels and may grow; the close button keeps its preferred size
        // to its right. The Login button sits at the trailing edge, and the loading bar stretches
        // across the full width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(heading, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(emailLabel)
                                        .addComponent(emailField)
                                        .addComponent(passwordLabel)
                                        .addComponent(passwordField)
                                        .addComponent(btnLogin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(loadingBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(5, 5, 5)));
        // The close button and heading share the top row; the loading bar is fixed at 6 pixels
        // high.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(heading, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(emailLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(12, 12, 12)
                                .addComponent(passwordLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnLogin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(loadingBar, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)));

        // Sizes the frame to the preferred sizes set by the layout.
        pack();
    }

    /**
     * Marks every empty field and sends nothing; otherwise sends the credentials. Controls stay
     * disabled and the loading bar stays visible until the key or a failure arrives.
     */
    private void btnLoginActionPerformed(ActionEvent evt) {
        // Clears the marks from an earlier try, so a field that was filled in since loses its
        // danger state.
        resetDangerFields();
        String email = emailField.getText();
        String password = new String(passwordField.getPassword());
        // Both empty fields are marked before returning: an e-mail with an empty password marks
        // only the password field, and no request is sent.
        if (email.isEmpty() || password.isEmpty()) {
            if (password.isEmpty()) setFieldDanger(passwordField, true);
            if (email.isEmpty()) setFieldDanger(emailField, true);
            return;
        }

        // The controls stay disabled until the error window is aborted or the form exits.
        tempDisableControls();
        loadingBar.setVisible(true);

        Call<String> call = CCAPIClient.getInstance().getAPI().login(new CCCredentials(email, password));
        // The callbacks may arrive off the event thread, so every Swing change in them goes
        // through invokeLater.
        call.enqueue(new NonNullableCallback<>() {
            @Override
            public void onResponse(String loginKey) {
                // The key is set as the auth token for this run and saved by CCGlobal, which lets
                // the next start skip the form.
                CCBaseAPIClient.setAuthToken(loginKey);
                CCGlobal.saveLoginKey(loginKey);
                // exitWithResult(true) delivers true to the callback that CCLoginRequirement set,
                // which resumes the OOBE.
                SwingUtilities.invokeLater(() -> exitWithResult(true));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A refused login is told in words; any other failure as it is.
                Throwable error = t instanceof HttpStatusException hse && (hse.getStatusCode() == 401 || hse.getStatusCode() == 403)
                        ? new RuntimeException(BUNDLE.getString("CCLoginForm.wrongCredentialsError"), t)
                        : t;
                // Only the loading bar is hidden here; the controls come back when the error
                // window is aborted.
                SwingUtilities.invokeLater(() -> {
                    loadingBar.setVisible(false);
                    // The error window is modal over this form. Example: a 401 or 403 answer shows
                    // the bundle's wrong-credentials text with the original error as cause, while
                    // a 500 answer or a network error is shown as it is.
                    CCErrorFrame.init(CCLoginForm.this, true, error)
                            .onAbort(() -> restoreTempDisabledControls())
                            .openDialog();
                });
            }
        });
    }
}
