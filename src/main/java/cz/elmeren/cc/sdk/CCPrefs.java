package cz.elmeren.cc.sdk;

import java.util.prefs.Preferences;

/**
 * A class which wraps around {@link Preferences} providing access
 * to all preferences used and required by the SDK.
 */
public class CCPrefs {
    
    /**
     * All SDK preferences are kept per user under the "CCSDK" node of the user root.
     */
    private static final Preferences ROOT = Preferences.userRoot().node("CCSDK");
    
    /**
     * Gets a preference node of specified name.
     * @param name The node name.
     * @return The node.
     */
    public static Preferences node(String name) {
        // Creates the node if it does not exist yet. A name such as "a/b" gives nested nodes.
        return ROOT.node(name);
    }
    
}
