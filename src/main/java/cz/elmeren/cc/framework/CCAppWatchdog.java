/*
 * Enforces a night lockout from the server's clock for sessions where isCCPlusMember is false.
 * start arms a one-shot sync after one minute and a per-second timer that drains the mouse
 * distance built up through handleEvent, so enough movement triggers an early sync. Each sync
 * fetches server time asynchronously, and checkGoodnight either re-arms the minute timer or shows
 * the bedtime popup and schedules its closing for 07:00. start must run before any sync succeeds,
 * because onResponse restarts serverSyncTimer.
 */
package cz.elmeren.cc.framework;

import cz.elmeren.cc.sdk.CCApplication;
import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.NonNullableCallback;
import cz.elmeren.cc.sdk.api.CCAPIClient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import javax.swing.Timer;

import retrofit2.Call;

public class CCAppWatchdog {

    public enum EventType {
        AWAKEN,
        MOUSE_MOVED,
        ;
    }

    /**
     * With the 150 px per second cooldown, a steady 300 px per second gains 150 net each second
     * and crosses this after about 34 seconds.
     */
    private static final long PIXEL_MOVED_DISTANCE_INTERVAL = 5000; // pixels

    private final CCApplication app;
    private final CCSession session;
    private Timer serverSyncTimer;
    private Timer mouseCooldownTimer; // a timer which decreases the moved mouse distance every second
    private Timer morningTimer; // closes the bedtime popup at 07:00 server time
    private ZonedDateTime serverTime;

    private long mouseMovedDistancePixels = 0;

    public CCAppWatchdog(CCApplication app, CCSession session) {
        this.app = app;
        this.session = session;
    }

    /**
     * MOUSE_MOVED carries the distance moved (a long); enough of it within a short time counts as
     * AWAKEN, which syncs with the server at once.
     */
    public void handleEvent(EventType type, Object... params) {
        switch (type) {
            case MOUSE_MOVED -> {
                // params[0] must be a boxed Long; an Integer fails this cast with
                // ClassCastException.
                mouseMovedDistancePixels += (long) params[0];
                if (mouseMovedDistancePixels >= PIXEL_MOVED_DISTANCE_INTERVAL) {
                    // Cleared before recursing so the same movement cannot wake twice.
                    resetMouseMovedDistance();
                    handleEvent(EventType.AWAKEN);
                }
            }
            case AWAKEN -> syncServer();
        }
    }

    public void start() {
        serverSyncTimer = new Timer(60 * 1000, e -> syncServer()); // after one minute
        // Re-armed only by a daytime onResponse, giving one sync a minute by day and none while
        // the popup is up.
        serverSyncTimer.setRepeats(false);

        mouseCooldownTimer = new Timer(1000, e -> {
            mouseMovedDistancePixels -= 150;
            if (mouseMovedDistancePixels < 0) {
                mouseMovedDistancePixels = 0;
            }
        });

        serverSyncTimer.start();
        mouseCooldownTimer.start();
    }

    private void syncServer() {
        CCAPIClient.getInstance().getAPI().getTime().enqueue(new NonNullableCallback<ZonedDateTime>() {
            @Override
            public void onResponse(ZonedDateTime response) {
                CCAppWatchdog.this.serverTime = response;
                System.out.println("Got time from server: " + CCAppWatchdog.this.serverTime);
                // A true result (daytime or member) re-arms the minute timer; during bedtime,
                // syncing resumes from the popup's windowClosed handler instead.
                if (checkGoodnight()) {
                    CCAppWatchdog.this.serverSyncTimer.start();
                }
            }

            @Override
            public void onFailure(Call<ZonedDateTime> call, Throwable t) {
                // Retry runs syncServer again; Close ends the JVM with status 0.
                CCErrorFrame.init(app.getAppWindow(), true, new RuntimeException("Failed to sync with CC servers.", t))
                        .onRetry(() -> syncServer())
                        .onAbort(() -> System.exit(0))
                        .openDialog();
            }
        });
    }

    private boolean checkGoodnight() {
        // Bedtime is server hours 0 to 6 and 21 to 23; a null serverTime counts as daytime.
        if (!session.isCCPlusMember() && serverTime != null && (serverTime.getHour() <= 6 || serverTime.getHour() >= 21)) {
            CCPastBedtimePopup popup = new CCPastBedtimePopup(app.getAppWindow(), true, session);
            popup.setTitleText(serverTime.getHour() < 12 ? "Go back to sleep man" : "Nighty night...")
                    .setSaveAndExitHandler(app::save)
                    .openLater();
            popup.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    CCAppWatchdog.this.syncServer();
                }
            });

            // determine when morning time is
            LocalDateTime morningTime = serverTime.toLocalDateTime();
            // Evening hours move to the next day: 22:30 gives 07:00 tomorrow, about 30,600 seconds
            // away, while 03:00 gives 07:00 the same day.
            if (morningTime.getHour() >= 12) {
                morningTime = morningTime.plusDays(1);
            }
            morningTime = morningTime.withHour(7).withMinute(0);
            ZonedDateTime morning = ZonedDateTime.ofLocal(morningTime, serverTime.getZone(), serverTime.getOffset());
            // Measured from the local clock to the server-zoned morning, so local clock skew
            // shifts the closing time.
            Duration duration = Duration.between(Instant.now(), morning);
            long seconds = duration.get(ChronoUnit.SECONDS);

            // At most about ten hours, which is 36,000,000 ms and fits in an int.
            // A popup closed during the night is opened again with a new timer; the old one goes.
            if (morningTimer != null) {
                morningTimer.stop();
            }
            morningTimer = new Timer((int) (seconds * 1000), e -> {
                popup.close();
                CCAlertDialog.showInfoDialog(app.getAppWindow(), "Good morning!", "" +
                        "Welcome back! You may now resume your work where you left off.");
            });
            morningTimer.setRepeats(false);
            morningTimer.start();

            return false;

        } else {
            return true;
        }
    }

    private void resetMouseMovedDistance() {
        this.mouseMovedDistancePixels = 0;
    }
}
