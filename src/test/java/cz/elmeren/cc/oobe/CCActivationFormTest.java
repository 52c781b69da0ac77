/*
 * Drives the activation form directly through its private fields. The first test splits each bad
 * key over the four serial fields, five characters at a time. It expects the state label to show
 * that fault's bundle message while Activate stays disabled. The second test shows the form,
 * clicks into the second field, selects all of its text and types two keys with a Robot. Replacing
 * the whole selection must keep the text in that field and leave the first field unchanged.
 */
package cz.elmeren.cc.oobe;

import static cz.elmeren.cc.TestWindows.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.elmeren.cc.TestWindows;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Activation form: local key checks give their message and keep Activate disabled. */
class CCActivationFormTest {

    /**
     * The expected texts come from the same bundle the form uses, so they match whatever locale it
     * loads.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("cz/elmeren/cc/oobe/Bundle");

    @AfterEach
    void disposeWindows() throws Exception {
        TestWindows.disposeAll();
    }

    @Test
    void badKeysGiveTheirMessageAndKeepActivateDisabled() throws Exception {
        // Twenty characters, the full length of four fields. It is checked against the validator
        // first, so this case really reaches the checksum step.
        String checksumFails = "AAAAAAAAAAAAAAAAAAAA";
        assertFalse(CCActivationKeyValidator.validateActivationKey(checksumFails));
        String illegal = BUNDLE.getString("CCActivationForm.illegalCharacterError");
        // Each row pairs a key with its expected message. Seven characters trip the length check,
        // and O or + is formatted into the illegal-character message. The twenty-character key
        // fails the checksum, and the empty key gives the blank message.
        String[][] cases = {
            {"ABCDEFH", BUNDLE.getString("CCActivationForm.lengthError")},
            {"ABCDO", MessageFormat.format(illegal, 'O')},
            {"AB+CD", MessageFormat.format(illegal, '+')},
            {checksumFails, BUNDLE.getString("CCActivationForm.badKeyError")},
            {"", BUNDLE.getString("CCActivationForm.blankError")},
        };

        SwingUtilities.invokeAndWait(() -> {
            CCActivationForm form = new CCActivationForm("Prod");
            JLabel state = (JLabel) field(form, "keyValidityState");
            JButton activate = (JButton) field(form, "btnActivate");
            for (String[] c : cases) {
                // Slices of five clamped to the key's length: "ABCDEFH" gives "ABCDE", "FH", "",
                // "". Every field is set, so the previous case's text is always overwritten.
                for (int i = 0; i < 4; i++) {
                    int len = c[0].length();
                    ((JTextField) field(form, "serialField" + (i + 1)))
                            .setText(c[0].substring(Math.min(5 * i, len), Math.min(5 * i + 5, len)));
                }
                // Read after all four fields are set, so the label reflects the whole key; the key
                // itself serves as the failure message.
                assertEquals(c[1], state.getText(), c[0]);
                assertFalse(activate.isEnabled(), c[0]);
            }
        });
    }

    @Test
    void typingOverAFieldsWholeTextKeepsTheCaretThere() throws Exception {
        CCActivationForm form = new CCActivationForm("Prod");
        JTextField first = (JTextField) field(form, "serialField1");
        JTextField second = (JTextField) field(form, "serialField2");
        SwingUtilities.invokeAndWait(() -> {
            first.setText("ABCDE");
            second.setText("FHJK");
            form.setVisible(true);
        });
        Robot robot = new Robot();
        // A 50 ms pause after each action, plus waiting for idle, lets the click settle before
        // focus is checked.
        robot.setAutoDelay(50);
        robot.setAutoWaitForIdle(true);
        Point p = second.getLocationOnScreen();
        robot.mouseMove(p.x + 5, p.y + second.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The click must give focus to the second field before its text is selected.
        assertTrue(TestWindows.waitFor(second::isFocusOwner));
        SwingUtilities.invokeAndWait(second::selectAll);
        // Each key is released 50 ms after its press, well before the X server repeats it.
        robot.setAutoWaitForIdle(false);
        for (int key : new int[] {KeyEvent.VK_X, KeyEvent.VK_Y}) {
            robot.keyPress(key);
            robot.keyRelease(key);
        }
        robot.waitForIdle();
        // The two keys replace the selected "FHJK", so the field reads XY and the first field
        // keeps its text.
        assertEquals("XY", second.getText());
        assertEquals("ABCDE", first.getText());
    }
}
