package cz.elmeren.cc.oobe;

import static cz.elmeren.cc.TestWindows.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cz.elmeren.cc.TestWindows;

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

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("cz/elmeren/cc/oobe/Bundle");

    @AfterEach
    void disposeWindows() throws Exception {
        TestWindows.disposeAll();
    }

    @Test
    void badKeysGiveTheirMessageAndKeepActivateDisabled() throws Exception {
        String checksumFails = "AAAAAAAAAAAAAAAAAAAA";
        assertFalse(CCActivationKeyValidator.validateActivationKey(checksumFails));
        String illegal = BUNDLE.getString("CCActivationForm.illegalCharacterError");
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
                for (int i = 0; i < 4; i++) {
                    int len = c[0].length();
                    ((JTextField) field(form, "serialField" + (i + 1)))
                            .setText(c[0].substring(Math.min(5 * i, len), Math.min(5 * i + 5, len)));
                }
                assertEquals(c[1], state.getText(), c[0]);
                assertFalse(activate.isEnabled(), c[0]);
            }
        });
    }
}
