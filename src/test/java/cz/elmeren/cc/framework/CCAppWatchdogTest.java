/*
 * Starts a bare application through CCLaunchpad against a mock HTTP server, captures the watchdog
 * it binds, and feeds it mouse-movement events to see when the server time is fetched and whether
 * the bedtime popup opens. Setup blocks on the future completed from bindWatchdog, so no test
 * begins before a watchdog exists. Teardown reads that same future to stop both private timers,
 * and only then disposes the windows and shuts the server down. Each test queues one time
 * response, and only the time of day in it differs between them.
 */
package cz.elmeren.cc.framework;

import static cz.elmeren.cc.TestWindows.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cz.elmeren.cc.TestWindows;
import cz.elmeren.cc.sdk.CCApplicationBase;
import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.api.CCAPIClient;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Covers the watchdog: mouse movement brings the server sync forward, and night opens the bedtime popup. */
class CCAppWatchdogTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Completed from bindWatchdog. It is both the start signal that setup waits on and the handle
     * that teardown needs to reach the watchdog's private timers.
     */
    private final CompletableFuture<CCAppWatchdog> watchdog = new CompletableFuture<>();
    private final CCApplicationBase app = new CCApplicationBase(null) {
        @Override
        public void bindWatchdog(CCAppWatchdog w) {
            super.bindWatchdog(w);
            // Completed only after the base class has received the watchdog, so the waiting setup
            // resumes once binding has run.
            watchdog.complete(w);
        }

        @Override
        public void run(CCSession session) {
        }

        @Override
        public CompletableFuture<Boolean> save() {
            return CompletableFuture.completedFuture(true);
        }
    };

    @BeforeEach
    void startApp() throws Exception {
        server.start();
        // Pointed at the mock server before the launch, so every request made from then on lands
        // in this server's queue.
        CCAPIClient.init(server.url("/api/v1/").toString(), null);
        // A session without CC Plus, as the account sync leaves it.
        CCLaunchpad.startApplication(app, (a, session, continuation) -> {
            session.subscriptions = List.of();
            continuation.run();
        });
        // Fails setup with a timeout if no watchdog is bound within five seconds.
        watchdog.get(5, TimeUnit.SECONDS);
    }

    @AfterEach
    void stop() throws Exception {
        // The watchdog has no stop; its timers would sync with a server that is gone.
        for (String name : new String[] {"serverSyncTimer", "mouseCooldownTimer"}) {
            ((Timer) TestWindows.field(watchdog.get(), name)).stop();
        }
        TestWindows.disposeAll();
        server.shutdown();
    }

    @Test
    void mouseMovementSyncsAtOnceAndDaytimeOpensNoPopup() throws Exception {
        server.enqueue(time("2026-12-17T12:00:00+01:00[Europe/Prague]"));
        move(4000);
        // 4000 pixels alone must not trigger a sync, so no request may arrive within 300 ms.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS), "not enough movement yet");
        move(1000);
        // A further 1000 pixels, 5000 in total, must bring the sync forward at once. The path is
        // the client's base path plus system/time.
        assertEquals("/api/v1/system/time", server.takeRequest(2, TimeUnit.SECONDS).getPath());
        // Gives the noon answer time to be handled before the check that no popup opened.
        Thread.sleep(300);
        assertNull(TestWindows.visible(CCPastBedtimePopup.class));
    }

    @Test
    void nightOpensBedtimePopup() throws Exception {
        server.enqueue(time("2026-12-17T23:30:00+01:00[Europe/Prague]"));
        // The same 5000-pixel total as the daytime test, so the late hour is the only difference.
        move(5000);
        assertNotNull(waitForWindow(CCPastBedtimePopup.class), "bedtime popup shown");
    }

    private void move(long pixels) throws Exception {
        // Sent on the event dispatch thread and waited for, so the watchdog has handled the event
        // before the test looks at the server.
        SwingUtilities.invokeAndWait(() -> app.sendWatchdogEvent(CCAppWatchdog.EventType.MOUSE_MOVED, pixels));
    }

    private static MockResponse time(String zonedDateTime) {
        // The body is a quoted zoned date-time, that is, a JSON string, which the client reads as
        // the server's current time.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody("\"" + zonedDateTime + "\"");
    }
}
