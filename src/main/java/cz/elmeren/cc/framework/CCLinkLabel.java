/*
 * A hand-cursor label that, when clicked, pulls the first href value out of its own text and asks
 * the desktop to browse it, showing an error dialog if browsing is unsupported or fails.
 */
package cz.elmeren.cc.framework;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class CCLinkLabel extends JLabel {

    /**
     * Takes the text between the first href=" and the next quote: for <a href="abc">, the marker
     * starts at 3, beg is 9 and the quote is at 12, giving abc.
     */
    private String getPlainLink() {
        String text = this.getText();
        String href = "href=\"";
        int beg = text.indexOf(href) + href.length();
        return text.substring(beg, text.indexOf('"', beg));
    }

    public CCLinkLabel() {
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Window root = (Window) SwingUtilities.getRoot(CCLinkLabel.this);
                String link = getPlainLink();
                
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                    try {
                        java.awt.Desktop.getDesktop().browse(URI.create(link));
                    }
                    catch (IOException ex) {
                        CCAlertDialog.showErrorDialog(root, "Failed to open link.");
                    }
                else {
                    CCAlertDialog.showErrorDialog(root, "Unfortunately, your OS does not allow us to open links.");
                }
            }
        });
    }

}
