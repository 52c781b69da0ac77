/*
 * Calls the paywall entry point with a session whose subscriptions either already unlock the SAVE
 * feature or unlock nothing, and counts how often the feature callback runs. In the locked case
 * the test waits for the dialog, then points the API client at a mock server with two queued
 * answers and presses the dialog's reload button twice. The first answer is an empty list and the
 * second is a CC_FEATURE subscription naming the feature. The count must stay at zero through the
 * first reload and reach one as the dialog hides after the second. Teardown disposes every window,
 * so a dialog left open by a failed test does not reach the next one.
 */
package cz.elmeren.cc.framework;

import static cz.elmeren.cc.TestWindows.waitFor;
import static cz.elmeren.cc.TestWindows.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.elmeren.cc.TestWindows;
import cz.elmeren.cc.sdk.CCCmnFeature;
import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.api.CCAPIClient;
import cz.elmeren.cc.sdk.api.CCSubscription;
import cz.elmeren.cc.sdk.api.CCSubscriptionType;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Covers the paywall: a feature runs at once when unlocked, otherwise only after a reload unlocks it. */
class CCFeaturePaywallDialogTest {

    private final CCSession session = new CCSession();
    /**
     * Bumped on the event dispatch thread and read from the test thread, hence atomic.
     */
    private final AtomicInteger runs = new AtomicInteger();

    @AfterEach
    void disposeWindows() throws Exception {
        TestWindows.disposeAll();
    }

    @Test
    void unlockedFeatureRunsAtOnceWithoutDialog() throws Exception {
        session.subscriptions = List.of(saveSubscription());
        // invokeLater, so a wrongly shown modal dialog fails the wait instead of blocking the test.
        SwingUtilities.invokeLater(() ->
                CCFeaturePaywallDialog.usePaywalledFeature(session, CCCmnFeature.SAVE, null, runs::incrementAndGet));
        // waitFor polls for up to five seconds, so a callback run from a later queued event still
        // counts.
        assertTrue(waitFor(() -> runs.get() == 1), "feature ran");
        assertNull(TestWindows.visible(CCFeaturePaywallDialog.class));
    }

    @Test
    void lockedFeatureRunsOnlyAfterReloadUnlocksIt() throws Exception {
        session.subscriptions = List.of();
        SwingUtilities.invokeLater(() ->
                CCFeaturePaywallDialog.usePaywalledFeature(session, CCCmnFeature.SAVE, null, runs::incrementAndGet));
        // Null if no dialog showed within five seconds; the next assertion reports that case.
        CCFeaturePaywallDialog dialog = waitForWindow(CCFeaturePaywallDialog.class);
        assertNotNull(dialog, "paywall dialog shown");
        assertEquals(0, runs.get());

        try (MockWebServer server = new MockWebServer()) {
            // Served in queue order, one per reload: first no subscriptions, then one whose
            // typeData is the feature's id.
            server.enqueue(json("[]"));
            server.enqueue(json("[{\"type\":\"CC_FEATURE\",\"typeData\":\"" + CCCmnFeature.SAVE.id + "\"}]"));
            server.start();
            // Initialised after the dialog is open but before the first reload, so both reload
            // requests reach this server.
            CCAPIClient.init(server.url("/api/v1/").toString(), null);
            AbstractButton reload = (AbstractButton) TestWindows.field(dialog, "btnReloadSubscriptions");

            // Still locked after the reload: the dialog stays and the feature does not run.
            SwingUtilities.invokeAndWait(reload::doClick);
            // A re-enabled button marks the end of the reload.
            assertTrue(waitFor(reload::isEnabled), "first reload finished");
            // An empty task flushes events the reload queued, so the visibility check below sees
            // their effect.
            SwingUtilities.invokeAndWait(() -> { });
            // Blocks until the request is recorded, and confirms the reload asked the
            // subscriptions endpoint.
            assertEquals("/api/v1/user/subscriptions", server.takeRequest().getPath());
            assertTrue(dialog.isVisible());
            assertEquals(0, runs.get());

            SwingUtilities.invokeAndWait(reload::doClick);
            // Polled together, so the test passes only once the callback has run and the dialog
            // has hidden.
            assertTrue(waitFor(() -> runs.get() == 1 && !dialog.isVisible()), "feature ran and dialog closed");
            // The session itself must now hold the unlocking subscription from the second answer.
            assertTrue(session.isFeatureUnlocked(CCCmnFeature.SAVE));
        }
    }

    /**
     * Builds the same subscription that the second server answer describes, used to start already
     * unlocked.
     */
    private static CCSubscription saveSubscription() {
        CCSubscription s = new CCSubscription();
        s.type = CCSubscriptionType.CC_FEATURE;
        s.typeData = CCCmnFeature.SAVE.id;
        return s;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
