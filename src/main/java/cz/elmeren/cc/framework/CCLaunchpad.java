package cz.elmeren.cc.framework;

import cz.elmeren.cc.sdk.CCApplication;
import cz.elmeren.cc.sdk.CCGlobal;
import cz.elmeren.cc.sdk.CCSession;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Entry point for starting applications.
 *
 * @see CCApplication
 */
public class CCLaunchpad {
    
    /**
     * Start an application. Provides no requirement checking.
     * @param app the application to start
     */
    public static void startApplication(CCApplication app) {
        // Preflight that meets no requirements and simply continues.
        startApplication(app, (a, s, c) -> c.run());    }
    
    /**
     * Start an application.
     * @param app the application to start
     * @param preflight a method to ensure that application has all required functionality
     */
    public static void startApplication(CCApplication app, CCPreflightHandler preflight) {
        CCGlobal.init();
        
        final CCSession session = new CCSession();
        
        SwingUtilities.invokeLater(() -> {
            
            // Installed on the EDT before preflight, so any uncaught exception on any thread opens
            // the fatal dialog. The app window is used as parent only while it is visible;
            // otherwise the dialog has no owner.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                Window win = app.getAppWindow();
                if (win != null && !win.isVisible())
                    win = null;
                CCFatalErrorFrame.showDialog(win, e, true);
            });
            
            // The watchdog is started and bound before app.run. None of this happens unless
            // preflight calls the continuation.
            preflight.ensureRequirements(app, session, () -> {
                
                CCAppWatchdog watchdog = new CCAppWatchdog(app, session);
                watchdog.start();
                app.bindWatchdog(watchdog);
                
                app.run(session);
                
            });
            
        });        

    }
    
}
