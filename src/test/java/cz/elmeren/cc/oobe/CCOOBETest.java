/*
 * Checks the OOBE preflight end to end. With a saved key it must call validate, account,
 * subscriptions and licences in that order, and stop at the activation form when the product is
 * not licensed. Closing that form with a positive result must reload subscriptions and licences,
 * then run the app. A second test starts a separate JVM with an empty home folder, where
 * CloseLoginForm launches an app with no saved login and closes the login form once it appears.
 * That process must exit with status 0 within thirty seconds without running the app. TestApp,
 * also used by the other OOBE tests, prints a marker when run so the child's output can show it.
 */
package cz.elmeren.cc.oobe;

import static cz.elmeren.cc.TestWindows.waitFor;
import static cz.elmeren.cc.TestWindows.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.elmeren.cc.TestWindows;
import cz.elmeren.cc.framework.CCLaunchpad;
import cz.elmeren.cc.sdk.CCApplicationBase;
import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.api.CCAPIClient;
import cz.elmeren.cc.sdk.api.CCBaseAPIClient;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Covers the OOBE: its requirements in order, the reset that activation asks for, and its end. */
class CCOOBETest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the calls in arrival order; copy-on-write because the server thread appends while the
     * test thread reads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Flipped mid-test to change what the licences call returns.
     */
    private final AtomicBoolean licensed = new AtomicBoolean();
    private final AtomicBoolean ran = new AtomicBoolean();

    @AfterEach
    void cleanUp() throws Exception {
        TestWindows.disposeAll();
        CCBaseAPIClient.setAuthToken(null);
        server.shutdown();
    }

    @Test
    void requirementsRunInOrderAndActivationResetsAccountSync() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Strips the base path, so calls are logged and matched as, for example,
                // user/validate.
                String call = request.getRequestUrl().encodedPath().substring("/api/v1/".length());
                calls.add(call);
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(switch (call) {
                    case "user/validate" -> "true";
                    case "user/account" -> "{\"e_mail\": \"jane@example.com\", \"name\": \"Jane\", \"surname\": \"Doe\"}";
                    // Returns a licence for App only once the flag is set; before that, an empty
                    // list.
                    case "user/licenses" -> licensed.get() ? "[{\"productId\": \"App\"}]" : "[]";
                    default -> "[]";
                });
            }
        });
        server.start();
        CCAPIClient.init(server.url("/api/v1/").toString(), null);
        CCBaseAPIClient.setAuthToken("saved-key");

        CCSession session = new CCSession();
        SwingUtilities.invokeAndWait(() -> CCOOBE.PREFLIGHT.ensureRequirements(new TestApp("App"), session, () -> ran.set(true)));

        CCActivationForm form = waitForWindow(CCActivationForm.class);
        assertNotNull(form, "activation comes after sign-in and account sync");
        // Exact order and count: four calls, with licences last.
        assertEquals(List.of("user/validate", "user/account", "user/subscriptions", "user/licenses"), calls);
        assertFalse(ran.get());

        // As when the server accepts a key: the purchases are loaded again before the app runs.
        licensed.set(true);
        // Ends the form on the event thread with a positive result, as an accepted key would.
        SwingUtilities.invokeAndWait(() -> form.exitWithResult(true));
        assertTrue(waitFor(ran::get), "application ran");
        // Entries from index 4 onward came after the form closed: subscriptions and licences
        // again, but not validate or account.
        assertEquals(List.of("user/subscriptions", "user/licenses"), calls.subList(4, calls.size()));
        // The session now holds the licence from the second licences answer.
        assertTrue(session.isProductLicensed("App"));
    }

    @Test
    void closingTheLastWindowEndsTheProgram(@TempDir Path home) throws Exception {
        // Uses the same Java executable and class path as this test; user.home points at the
        // temporary folder, so the child does not share this user's home.
        Process p = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), CloseLoginForm.class.getName())
                .redirectErrorStream(true).start();
        // A child that stays alive fails here after thirty seconds instead of hanging the build.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS), "program ended");
        // Read after the process has ended, with stderr merged in, so a failure message shows the
        // whole output.
        String out = new String(p.getInputStream().readAllBytes());
        // Exit status 0 plus the closing line show the form was closed by the timer; the missing
        // app marker shows the app never ran.
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("closing"), out);
        assertFalse(out.contains("application ran"), out);
    }

    /**
     * Starts an application as the hub does, with no saved login, and closes the login form.
     */
    static class CloseLoginForm {
        public static void main(String[] args) {
            // No login key, so the address is never called.
            CCAPIClient.init("http://localhost/api/v1/", null);
            CCLaunchpad.startApplication(new TestApp(null), CCOOBE.PREFLIGHT);
            // Polls every 100 ms on the event thread and is never stopped, so the exit check in
            // the parent is what shows that closing the form ends the program.
            new Timer(100, e -> {
                CCLoginForm form = TestWindows.visible(CCLoginForm.class);
                if (form != null) {
                    System.out.println("closing");
                    form.close();
                }
            }).start();
        }
    }

    /**
     * productId goes to the base constructor, null meaning an app with no product. run only prints
     * the marker, and save succeeds at once.
     */
    static class TestApp extends CCApplicationBase {
        TestApp(String productId) {
            super(productId);
        }

        @Override
        public void run(CCSession session) {
            System.out.println("application ran");
        }

        @Override
        public CompletableFuture<Boolean> save() {
            return CompletableFuture.completedFuture(true);
        }
    }
}
