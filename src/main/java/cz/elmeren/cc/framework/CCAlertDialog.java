package cz.elmeren.cc.framework;

import cz.elmeren.cc.sdk.WinSoundUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog that can be used for notifications.
 *
 * <p>Notifications are modal dialog windows with a heading, a message and a type icon. They can be used for showing error messages,
 * or other information.
 *
 */
public class CCAlertDialog extends CCBaseDialog {

    /**
     * Icons are loaded once, when the class is initialised, and shared by every dialog; each file
     * named below must exist under the resources directory.
     */
    private static final Map<Type, ImageIcon> TYPE_ICONS = new HashMap<>();
    static {
        TYPE_ICONS.put(Type.INFO, loadTypeIcon("icons8-info-48.png"));
        TYPE_ICONS.put(Type.WARNING, loadTypeIcon("icons8-warning-48.png"));
        TYPE_ICONS.put(Type.ERROR, loadTypeIcon("icons8-error-48.png"));
    }

    /**
     * Resolves the name against a fixed absolute classpath directory, so only a bare file name is
     * passed in.
     */
    private static ImageIcon loadTypeIcon(String name) {
        return new ImageIcon(CCAlertDialog.class.getResource("/cz/elmeren/cc/resources/" + name));
    }

    public CCAlertDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public CCAlertDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Set notification title.
     * @param title title
     */
    @Override
    public void setTitle(String title) {
        // Writes into the heading label rather than a title bar; windows built through
        // CCDesignTrait are undecorated, so the heading is where the title shows.
        headingLabel.setText(title);
    }

    /**
     * Set notification text.
     * @param text text
     */
    private void setText(String text) {
        // The message must not be null. Single-line text is set as given; multi-line text becomes
        // HTML with carriage returns dropped, so "a\r\nb" turns into "<html>a<br>b</html>".
        if (text.contains("\n")) {
            text = "<html>" + text.replace("\r", "").replace("\n", "<br>") + "</html>";
        }
        textLabel.setText(text);
    }

    private void setTypeIcon(Type type) {
        // A type with no entry in TYPE_ICONS would clear the icon; all three types are mapped.
        iconLabel.setIcon(TYPE_ICONS.get(type));
    }

    /**
     * A type of the notification.
     */
    public enum Type {
        /**
         * Information for the user.
         */
        INFO,

        /**
         * Warning dialog.
         */
        WARNING,

        /**
         * Error dialog.
         */
        ERROR;
    }

    /**
     * Show a new modal warning dialog. The title of the dialog
     * will be "Warning".
     *
     * @param parent Parent window.
     * @param message Message of the warning.
     */
    public static void showWarningDialog(Window parent, String message) {
        showDialog(parent, message, Type.WARNING);
    }

    /**
     * Show a new modal warning dialog. The title of the dialog
     * will be the specified.
     *
     * @param parent Parent window.
     * @param title Title of the warning.
     * @param message Message of the warning.
     */
    public static void showWarningDialog(Window parent, String title, String message) {
        showDialog(parent, title, message, Type.WARNING);
    }

    /**
     * Show a new modal error dialog. The title of the dialog
     * will be "Error".
     *
     * @param parent Parent window.
     * @param message Message of the error.
     */
    public static void showErrorDialog(Window parent, String message) {
        showDialog(parent, message, Type.ERROR);
    }

    /**
     * Show a new modal error dialog. The title of the dialog
     * will be the specified.
     *
     * @param parent Parent window.
     * @param title Title of the error.
     * @param message Message of the error.
     */
    public static void showErrorDialog(Window parent, String title, String message) {
        showDialog(parent, title, message, Type.ERROR);
    }

    /**
     * Show a new modal information dialog. The title of the dialog
     * will be "Info".
     *
     * @param parent Parent window.
     * @param message Message of the information.
     */
    public static void showInfoDialog(Window parent, String message) {
        showDialog(parent, message, Type.INFO);
    }

    /**
     * Show a new modal information dialog. The title of the dialog
     * will be the specified.
     *
     * @param parent Parent window.
     * @param title Title of the information.
     * @param message Message of the information.
     */
    public static void showInfoDialog(Window parent, String title, String message) {
        showDialog(parent, title, message, Type.INFO);
    }

    /**
     * Show a new modal notification dialog. The title of the dialog
     * will be inferred from the notification type.
     *
     * @param parent Parent window.
     * @param message Message.
     * @param type Type of notification.
     */
    public static void showDialog(Window parent, String message, Type type) {
        // Derives the title from the constant name, e.g. WARNING gives "warning" and then
        // "Warning".
        String title = type.name().toLowerCase();
        title = title.substring(0,1).toUpperCase() + title.substring(1);
        showDialog(parent, title, message, type);
    }

    public static void showDialog(Window parent, String title, String message, Type type) {
        CCAlertDialog dialog = null;
        // A null parent takes the Frame constructor, since casting null is allowed. A parent that
        // is neither a Frame nor a Dialog gets no dialog and returns silently.
        if (parent == null || parent instanceof Frame) {
            dialog = new CCAlertDialog((Frame) parent, true);

        } else if (parent instanceof Dialog) {
            dialog = new CCAlertDialog((Dialog) parent, true);
        }
        if (dialog == null) {
            return;
        }

        dialog.setTitle(title);
        dialog.setText(message);
        dialog.setTypeIcon(type);
        // Packs again after the real text is set, so the window fits the message and not the
        // placeholder.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        // The sound plays before setVisible, because showing this modal dialog blocks until it is
        // closed. Only ERROR gets the exclamation; INFO and WARNING share the asterisk.
        switch (type) {
            case ERROR -> WinSoundUtil.play(WinSoundUtil.Sound.EXCLAMATION);
            default -> WinSoundUtil.play(WinSoundUtil.Sound.ASTERISK);
        }

        // Blocks the caller until the dialog is disposed by OK or by closing.
        dialog.setVisible(true);
    }

    /**
     * Builds the form with placeholder text and the INFO icon; showDialog replaces all three
     * before showing.
     */
    private void initComponents() {

        iconLabel = new JLabel();
        textLabel = new JLabel();
        headingLabel = new JLabel();
        bottomBar = new JPanel();
        btnClose = new CCBaseButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        getContentPane().setLayout(new BorderLayout(10, 10));

        iconLabel.setHorizontalAlignment(JLabel.CENTER);
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-info-48.png"))); // NOI18N
        // A fixed 80 x 48 box reserves a column a bit wider than the 48 px icons.
        iconLabel.setMaximumSize(new Dimension(80, 48));
        iconLabel.setMinimumSize(new Dimension(80, 48));
        iconLabel.setPreferredSize(new Dimension(80, 48));
        getContentPane().add(iconLabel, BorderLayout.LINE_START);

        textLabel.setText("dialog text");
        textLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));
        getContentPane().add(textLabel, BorderLayout.CENTER);

        headingLabel.setFont(new Font("Quicksand Light", 0, 24)); // NOI18N
        headingLabel.setText("dialog heading");
        headingLabel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 15));
        getContentPane().add(headingLabel, BorderLayout.PAGE_START);

        bottomBar.setOpaque(false);
        // The preferred width matches the horizontal group: a 278 px minimum gap, the 40 px button
        // and a 20 px right gap make 338.
        bottomBar.setPreferredSize(new Dimension(338, 36));

        btnClose.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        btnClose.setText("OK");
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        GroupLayout bottomBarLayout = new GroupLayout(bottomBar);
        bottomBar.setLayout(bottomBarLayout);
        bottomBarLayout.setHorizontalGroup(
                bottomBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, bottomBarLayout.createSequentialGroup()
                                .addContainerGap(278, Short.MAX_VALUE)
                                .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                .addGap(20, 20, 20))
        );
        bottomBarLayout.setVerticalGroup(
                bottomBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(bottomBarLayout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        getContentPane().add(bottomBar, BorderLayout.SOUTH);

        // Sizes the window for the placeholder text only; showDialog packs again.
        pack();
    }

    /**
     * Disposing ends the blocking setVisible call in showDialog.
     */
    private void btnCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    private JPanel bottomBar;
    private CCBaseButton btnClose;
    private JLabel headingLabel;
    private JLabel iconLabel;
    private JLabel textLabel;

}
