/*
 * Exercises the login form against a mock server. Its dispatcher returns a key only for the test's
 * fixed password and a 401 for any other, answers the account call, and gives an empty list for
 * everything else. One test starts the preflight with no saved key, logs in through the form, and
 * checks that the key is stored in preferences and sent as an Authorization header on the next
 * call. The other test shows the form alone, submits an empty e-mail and then a wrong password,
 * and follows the error window until the form is usable again. Setup and teardown both clear the
 * saved key, so no login carries over between tests.
 */
package cz.elmeren.cc.oobe;

import static cz.elmeren.cc.TestWindows.field;
import static cz.elmeren.cc.TestWindows.waitFor;
import static cz.elmeren.cc.TestWindows.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.elmeren.cc.TestWindows;
import cz.elmeren.cc.framework.CCErrorFrame;
import cz.elmeren.cc.framework.TransientLineBorder;
import cz.elmeren.cc.sdk.CCGlobal;
import cz.elmeren.cc.sdk.CCPrefs;
import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.api.CCAPIClient;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Covers signing in: a good login saves the key and goes on; empty fields and a refused login. */
class CCLoginFormTest {

    private final MockWebServer server = new MockWebServer();

    @BeforeEach
    void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse json = new MockResponse().setHeader("Content-Type", "application/json");
                // Matches on the encoded path, so any endpoint not listed falls to the default
                // empty list.
                return switch (request.getRequestUrl().encodedPath()) {
                    // The request body is read as text and searched for the password field, so
                    // only the right password yields key42.
                    case "/api/v1/user/login" -> request.getBody().readUtf8().contains("\"password\":\"jane123\"")
                            ? json.setBody("\"key42\"") : new MockResponse().setResponseCode(401);
                    case "/api/v1/user/account" -> json.setBody("{\"e_mail\": \"jane@example.com\", \"name\": \"Jane\"}");
                    default -> json.setBody("[]");
                };
            }
        });
        server.start();
        CCAPIClient.init(server.url("/api/v1/").toString(), null);
        // Cleared before any request, so the preflight finds no saved key.
        CCGlobal.clearLoginKey();
    }

    @AfterEach
    void cleanUp() throws Exception {
        TestWindows.disposeAll();
        CCGlobal.clearLoginKey();
        server.shutdown();
    }

    @Test
    void goodLoginSavesKeyAndGoesOn() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> CCOOBE.PREFLIGHT.ensureRequirements(
                new CCOOBETest.TestApp(null), new CCSession(), () -> ran.set(true)));
        CCLoginForm form = waitForWindow(CCLoginForm.class);
        assertNotNull(form, "no saved key: the login form shows");

        logIn(form, "jane@example.com", "jane123");
        assertTrue(waitFor(ran::get), "account synced and application ran");
        // Read straight from the UserData preferences node, where the key must have been saved.
        assertEquals("key42", CCPrefs.node("UserData").get("LoginKey", null));
        // The first recorded request is the login; taking it leaves the next one, made after
        // login, to carry the header.
        server.takeRequest();
        // The header is Basic followed by the raw key.
        assertEquals("Basic key42", server.takeRequest(1, TimeUnit.SECONDS).getHeader("Authorization"));
    }

    @Test
    void emptyFieldIsMarkedAndRefusedLoginShowsError() throws Exception {
        CCLoginForm form = new CCLoginForm();
        SwingUtilities.invokeAndWait(() -> form.setVisible(true));

        logIn(form, "", "jane123");
        assertInstanceOf(TransientLineBorder.class, textField(form, "emailField").getBorder());
        // The empty field is caught locally: no request reaches the server.
        assertEquals(0, server.getRequestCount());

        logIn(form, "jane@example.com", "wrong");
        CCErrorFrame error = waitForWindow(CCErrorFrame.class);
        assertNotNull(error, "refused login shows the error");
        // The message for a refused login, read from the error frame's private text area.
        assertEquals("Wrong e-mail or password.", ((JTextArea) field(error, "errorText")).getText());
        assertFalse(error.isModal(), "the error over the form is opened modeless");
        // The next submission removes the mark left by the empty field.
        assertTrue(!(textField(form, "emailField").getBorder() instanceof TransientLineBorder), "mark cleared");

        SwingUtilities.invokeAndWait(() -> ((AbstractButton) field(error, "btnClose")).doClick());
        // Polled, because the login button comes back only after the error closes.
        assertTrue(waitFor(() -> ((AbstractButton) field(form, "btnLogin")).isEnabled()), "form usable again");
    }

    private static void logIn(CCLoginForm form, String email, String password) throws Exception {
        // All three steps run in one event-thread task, so the click sees both texts already set.
        SwingUtilities.invokeAndWait(() -> {
            textField(form, "emailField").setText(email);
            textField(form, "passwordField").setText(password);
            ((AbstractButton) field(form, "btnLogin")).doClick();
        });
    }

    /**
     * JPasswordField is a JTextField, so this one cast serves both the e-mail and the password
     * field.
     */
    private static JTextField textField(Object owner, String name) {
        return (JTextField) field(owner, name);
    }
}
