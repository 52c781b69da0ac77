/*
 * Runs the OOBE preflight against a mock server that answers only the login check. The session
 * already holds a user, an empty subscription list and chosen licences. A licence for the same
 * product, or an app with no product, must reach the run callback with no visible window. A
 * licence for another product must open the activation form and hold the callback back. Setup sets
 * a static auth token before pointing the client at the server, and teardown clears it along with
 * the windows and the server.
 */
package cz.elmeren.cc.oobe;

import static cz.elmeren.cc.TestWindows.waitFor;
import static cz.elmeren.cc.TestWindows.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.elmeren.cc.TestWindows;
import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.api.CCAPIClient;
import cz.elmeren.cc.sdk.api.CCBaseAPIClient;
import cz.elmeren.cc.sdk.api.CCLicense;
import cz.elmeren.cc.sdk.api.CCUserData;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Covers the OOBE's activation step: a product not licensed gets the activation form, a licensed one runs. */
class CCActivationRequirementTest {

    private final MockWebServer server = new MockWebServer();
    private final AtomicBoolean ran = new AtomicBoolean();

    @BeforeEach
    void acceptSavedLogin() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the login check gets data; any other call gets 404, so no further step can
                // load anything from this server.
                return request.getPath().startsWith("/api/v1/user/validate")
                        ? new MockResponse().setHeader("Content-Type", "application/json").setBody("true")
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // A non-null token stands for a saved login, which the dispatcher then accepts.
        CCBaseAPIClient.setAuthToken("k");
        CCAPIClient.init(server.url("/api/v1/").toString(), null);
    }

    @AfterEach
    void disposeWindows() throws Exception {
        TestWindows.disposeAll();
        CCBaseAPIClient.setAuthToken(null);
        server.shutdown();
    }

    @Test
    void licensedOrProductlessAppRunsWithoutWindow() throws Exception {
        start("App", licence("App"));
        assertTrue(waitFor(ran::get), "licensed application ran");
        // Reset, so the second start has to set it again by itself.
        ran.set(false);
        // No licences are passed, so the varargs array is empty and session.licenses becomes an
        // empty list.
        start(null);
        assertTrue(waitFor(ran::get), "application without a product ran");
        // Checked after both starts, so neither may have left a window showing.
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(Window::isVisible));
    }

    @Test
    void productWithoutLicenceOpensActivationForm() throws Exception {
        start("App", licence("Other"));
        assertNotNull(waitForWindow(CCActivationForm.class), "activation form shown");
        // The callback must still be unset while the form is open.
        assertFalse(ran.get());
    }

    /** Starts the OOBE as CCLaunchpad does, with a session the account sync finds complete. */
    private void start(String productId, CCLicense... licences) throws Exception {
        CCSession session = new CCSession();
        session.user = new CCUserData();
        session.subscriptions = List.of();
        // The licences alone decide the case: one for the same product id, one for another, or
        // none.
        session.licenses = List.of(licences);
        // invokeAndWait returns once ensureRequirements returns; the callback may run later, hence
        // the polling in the tests.
        SwingUtilities.invokeAndWait(() -> CCOOBE.PREFLIGHT.ensureRequirements(
                new CCOOBETest.TestApp(productId), session, () -> ran.set(true)));
    }

    private static CCLicense licence(String productId) {
        CCLicense l = new CCLicense();
        l.productId = productId;
        return l;
    }
}
