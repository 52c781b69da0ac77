/*
 * Asks a Yes/No question and delivers the answer as a CompletableFuture instead of a return value.
 * showDialog builds the dialog, puts the title into a large heading label and the message into the
 * body, plays the question sound, shows the dialog and returns the future. Yes completes the
 * future with true. No, or closing from the title bar, completes it with false, and every one of
 * these paths disposes the dialog.
 */
package cz.elmeren.cc.framework;

import cz.elmeren.cc.sdk.WinSoundUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class CCYesNoDialog extends CCBaseDialog {
    
    /**
     * Completed with true by Yes and false by No or by closing the window any other way.
     */
    private CompletableFuture<Boolean> result = new CompletableFuture<>();    
    
    public CCYesNoDialog(Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }
    
    /**
     * Puts the title into the heading label; the call does not reach the window's own title bar.
     */
    @Override
    public void setTitle(String title) {
        headingLabel.setText(title);
    }
    
    /**
     * Single-line text is set as is. For example, "Save?\r\nNow" becomes
     * "<html>Save?<br>Now</html>".
     */
    private void setText(String text) {
        if(text.contains("\n")) {
            // Multi-line text is shown as HTML with line breaks
            text = "<html>" + text.replace("\r", "").replace("\n", "<br>") + "</html>";
        }
        textLabel.setText(text);
    }

    public static CompletableFuture<Boolean> showDialog(Window parent, String title, String message) {
        CCYesNoDialog dialog = new CCYesNoDialog(parent, true);
        dialog.setTitle(title);
        dialog.setText(message);
        // Packed again because the title and message replace the placeholder texts that the first
        // pack measured.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        WinSoundUtil.play(WinSoundUtil.Sound.QUESTION);
        dialog.setVisible(true);
        // The same future serves every answer path, and CompletableFuture keeps only the first
        // completion.
        return dialog.result;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel bottomBar;
    private CCBaseButton btnNo;
    private CCBaseButton btnYes;
    private JLabel headingLabel;
    private JLabel iconLabel;
    private JLabel textLabel;
    // End of variables declaration//GEN-END:variables

    private void initComponents() {

        iconLabel = new JLabel();
        textLabel = new JLabel();
        headingLabel = new JLabel();
        bottomBar = new JPanel();
        btnNo = new CCBaseButton();
        btnYes = new CCBaseButton();

        // Closing from the title bar disposes the dialog and answers No.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The title-bar close arrives here before the disposal done by DISPOSE_ON_CLOSE.
                result.complete(false);
            }
        });

        // BorderLayout with 10-pixel gaps: the icon on the leading side, the heading at the top,
        // the text in the center and the button bar at the bottom.
        getContentPane().setLayout(new BorderLayout(10, 10));

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-question-48.png"))); 
        // Fixed at 80 by 48, so the icon column keeps its width whatever the text length.
        iconLabel.setMaximumSize(new Dimension(80, 48));
        iconLabel.setMinimumSize(new Dimension(80, 48));
        iconLabel.setPreferredSize(new Dimension(80, 48));
        getContentPane().add(iconLabel, BorderLayout.BEFORE_LINE_BEGINS);

        textLabel.setText("dialog text");
        textLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));
        getContentPane().add(textLabel, BorderLayout.CENTER);

        headingLabel.setFont(new Font("Quicksand Light", 0, 24)); // NOI18N
        headingLabel.setText("dialog heading");
        headingLabel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 15));
        getContentPane().add(headingLabel, BorderLayout.PAGE_START);

        bottomBar.setOpaque(false);
        bottomBar.setPreferredSize(new Dimension(338, 36));

        btnNo.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        btnNo.setText("No");
        btnNo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnNoActionPerformed(evt);
            }
        });

        btnYes.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        btnYes.setText("Yes");
        btnYes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnYesActionPerformed(evt);
            }
        });

        GroupLayout bottomBarLayout = new GroupLayout(bottomBar);
        bottomBar.setLayout(bottomBarLayout);
        // A stretchable gap of at least 231 pixels pushes Yes and No, each 40 wide, to the right
        // edge with a 20-pixel margin.
        bottomBarLayout.setHorizontalGroup(
            bottomBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, bottomBarLayout.createSequentialGroup()
                .addContainerGap(231, Short.MAX_VALUE)
                .addComponent(btnYes, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnNo, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20))
        );
        // Both buttons are 24 high on a shared baseline and flush with the top of the bar.
        bottomBarLayout.setVerticalGroup(
            bottomBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomBarLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(bottomBarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnNo, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnYes, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        getContentPane().add(bottomBar, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Disposed before completing, so dependents that run synchronously inside complete find the
     * dialog already gone.
     */
    private void btnNoActionPerformed(ActionEvent evt) {
        dispose();
        result.complete(false);
    }

    private void btnYesActionPerformed(ActionEvent evt) {
        dispose();
        result.complete(true);
    }
}
