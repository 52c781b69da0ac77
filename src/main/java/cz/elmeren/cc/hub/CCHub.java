/*
 * Starts the hub. It applies the system look and feel, registers window icons, makes sure only one
 * hub runs, points both API clients at the server root and launches the hub window through
 * CCLaunchpad. On the initial start it also checks for a newer hub; once the delivery API returns
 * a download link and the user agrees, it closes the hub window and hands the link to the updater
 * window.
 */
package cz.elmeren.cc.hub;

import cz.elmeren.cc.framework.CCAlertDialog;
import cz.elmeren.cc.framework.CCAppWatchdog;
import cz.elmeren.cc.framework.CCFatalErrorFrame;
import cz.elmeren.cc.framework.CCLaunchpad;
import cz.elmeren.cc.framework.CCUIGlobal;
import cz.elmeren.cc.framework.CCYesNoDialog;
import cz.elmeren.cc.oobe.CCOOBE;
import cz.elmeren.cc.sdk.CCApplication;
import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.CCSingleInstanceHelper;
import cz.elmeren.cc.sdk.NonNullableCallback;
import cz.elmeren.cc.sdk.api.CCAPIClient;
import cz.elmeren.cc.sdk.api.CCDeliveryAPIClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import retrofit2.Call;

public class CCHub {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("cz/elmeren/cc/hub/Bundle");

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            // A look-and-feel failure is only logged, and startup continues with the default look
            // and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            Logger.getLogger(CCHub.class.getName()).log(Level.SEVERE, null, ex);
        }
        CCUIGlobal.registerGlobalIcons(CCHub.class, "/cz/elmeren/cc/hub/LogoCCHub-%d.png", 256, 96, 48, 32, 16);
        {
            try {
                // A second hub finds the lock held, tells the user and exits with status 0; an I/O
                // error while taking the lock shows the fatal error frame and also exits with
                // status 0.
                if (!CCSingleInstanceHelper.acquireInstance("CCHubLock")) {
                    CCAlertDialog.showInfoDialog(
                            null,
                            BUNDLE.getString("CCHub.instanceAlreadyRunning"),
                            BUNDLE.getString("CCHub.instanceAlreadyRunningDesc"));
                    System.exit(0);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                CCFatalErrorFrame.showDialog(null, ex, false);
                System.exit(0);
            }
            // Both API clients are initialised before the application starts, because code such as
            // the card panels obtains them through getInstance. CC_SERVER_URL points both at another
            // server root; programs started from here inherit it.
            String serverUrl = System.getenv().getOrDefault("CC_SERVER_URL", "https://api.cchub.example/");
            CCAPIClient.init(serverUrl + "api/v1/", null);
            CCDeliveryAPIClient.init(serverUrl + "delivery/v1/", null);
            startApp(true);
        }
    }

    /**
     * initial gates the self-update check, so only a start with initial set to true offers
     * updates.
     */
    public static void startApp(boolean initial) {
        CCLaunchpad.startApplication(new CCApplication() {
            // Set in run and returned by getAppWindow; null until run executes.
            private CCHubApp window;

            @Override
            public String getProductId() {
                // The hub reports no product id.
                return null;
            }

            @Override
            public void run(CCSession session) {
                window = new CCHubApp(session);
                CCUIGlobal.applyIcon(window);
                Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
                // The window takes two thirds of the screen width and three quarters of its
                // height, so a 1920×1080 screen gives 1280×810; it is then centred.
                window.setSize(size.width * 2 / 3, size.height * 3 / 4);
                window.setLocationRelativeTo(null);
                window.setVisible(true);
                if (initial) CCHubUpdater.checkForUpdates().thenAccept(availUpdate -> {
                    if (availUpdate != null) {
                        // The update is offered only after a download link has been obtained;
                        // failing to get the link just prints the trace.
                        CCDeliveryAPIClient.getInstance().getAPI().getDownloadLink(availUpdate.packageId, availUpdate.name).enqueue(new NonNullableCallback<>() {
                            @Override
                            public void onResponse(String dlUrl) {
                                CCYesNoDialog.showDialog(window,
                                        BUNDLE.getString("CCHub.updateAvailable"),
                                        BUNDLE.getString("CCHub.updateAvailableDesc"))
                                        .thenAccept(shouldUpdate -> {
                                            // The hub window is disposed before the updater
                                            // appears, and startUpdate runs from windowOpened, so
                                            // the update begins only once the updater window has
                                            // opened.
                                            if (shouldUpdate) SwingUtilities.invokeLater(() -> {
                                                window.dispose();
                                                CCHubUpdater updater = new CCHubUpdater();
                                                updater.setVisible(true);
                                                updater.addWindowListener(new WindowAdapter() {
                                                    @Override
                                                    public void windowOpened(WindowEvent e) {
                                                        updater.startUpdate(dlUrl);
                                                    }
                                                });
                                            });
                                        });
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                            }
                        });
                    }
                });
            }

            @Override
            public CompletableFuture<Boolean> save() {
                // Saving completes at once with true and writes nothing.
                return CompletableFuture.completedFuture(true);
            }

            @Override
            public Window getAppWindow() {
                return window;
            }

            @Override
            public void bindWatchdog(CCAppWatchdog watchdog) {

            }

            @Override
            public void sendWatchdogEvent(CCAppWatchdog.EventType event, Object... params) {

            }
        }, CCOOBE.PREFLIGHT);
    }
}
