package cz.elmeren.cc.oobe;

import cz.elmeren.cc.framework.CCPreflightHandler;
import cz.elmeren.cc.framework.CCWindowChain;
import cz.elmeren.cc.sdk.CCApplication;
import cz.elmeren.cc.sdk.CCSession;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * The out-of-box experience: the windows that make an application's requirements hold, in order,
 * before it runs.
 *
 * @see CCOOBERequirement
 */
public class CCOOBE extends CCWindowChain {

    /**
     * The preflight handler that runs the OOBE before the application.
     */
    public static final CCPreflightHandler PREFLIGHT = (app, session, continuation) ->
            new CCOOBE(app, session, continuation).next();

    private final CCApplication application;
    private final CCSession session;
    private final Runnable continuation;
    private final List<CCOOBERequirement> requirements;
    /**
     * Requirements already taken in this run. A reset one is taken again before the application
     * runs.
     */
    private final Set<CCOOBERequirement> taken = new HashSet<>();
    private boolean closedOnError = false;

    public CCOOBE(CCApplication application, CCSession session, Runnable continuation) {
        this.application = application;
        this.session = session;
        this.continuation = continuation;
        this.requirements = List.of(
                new CCLoginRequirement(this),
                new CCAccountSyncRequirement(this),
                new CCActivationRequirement(this));
    }

    public CCSession getSession() {
        return session;
    }

    public CCApplication getApplication() {
        return application;
    }

    /**
     * Makes the requirement of that class be checked again before the application runs.
     */
    public void resetRequirement(Class<? extends CCOOBERequirement> cls) {
        taken.removeIf(cls::isInstance);
    }

    /**
     * Ends the OOBE without running the application. The program ends once its windows close.
     */
    public void closeOnError() {
        closedOnError = true;
    }

    @Override
    public void onAllWindowsClosed() {
        System.exit(0);
    }

    /**
     * Checks the first requirement not taken yet, in order, and resolves it when the check fails.
     * When all hold, the application runs.
     */
    private void next() {
        if (closedOnError) {
            return;
        }
        for (CCOOBERequirement r : requirements) {
            if (taken.add(r)) {
                r.check(holds -> onEventThread(() -> {
                    if (holds) {
                        next();
                    } else {
                        r.resolve(() -> onEventThread(this::next));
                    }
                }));
                return;
            }
        }
        releaseCleanupWatchdog();
        continuation.run();
    }

    private static void onEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
