package cz.elmeren.cc.hub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Self-update check: no update is offered when the hub does not run from an installed package. */
class CCHubUpdaterTest {

    @Test
    void noUpdateOfferedWhenNotRunningFromInstalledPackage() throws Exception {
        // Tests run from target/classes, not from a jar inside a package folder.
        assertFalse(CCHubUpdater.isUpdateable());
        assertNull(CCHubUpdater.checkForUpdates().get(5, TimeUnit.SECONDS));
    }
}
