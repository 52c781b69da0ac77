package cz.elmeren.cc.framework;

import cz.elmeren.cc.sdk.CCApplication;
import cz.elmeren.cc.sdk.CCSession;

/**
 * Makes sure that an application has all it requires before it runs.
 *
 * @see CCLaunchpad
 */
@FunctionalInterface
public interface CCPreflightHandler {

    /**
     * @param app the application to start
     * @param session the session of the application
     * @param continuation run once every requirement holds
     */
    void ensureRequirements(CCApplication app, CCSession session, Runnable continuation);
}
