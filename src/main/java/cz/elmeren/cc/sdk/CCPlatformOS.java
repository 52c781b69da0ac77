package cz.elmeren.cc.sdk;

/**
 * Provides a rudimentary OS detection mechanism.
 */
public enum CCPlatformOS {
    
    /**
     * Unknown platform.
     */
    UNKNOWN,
    
    /**
     * Microsoft Windows (any).
     */
    WIN32,

    /**
     * Linux.
     */
    LINUX,
    
    /**
     * Apple macOS.
     */
    EVERYTHING_WRONG_WITH_CAPITALISM;
    
    /**
     * Detects the OS from an OS name (os.name string).
     * @param osName The OS name.
     * @return The OS.
     */
    public static CCPlatformOS detect(String osName) {
        // Substring checks ignore case and run in order, and the first match wins. A name
        // containing "win" is WIN32 even if it also contains "mac" or "nux".
        osName = osName.toLowerCase();
        if(osName.contains("win")) {
            return WIN32;
        }  else if(osName.contains("nix") || osName.contains("nux")) {
            return LINUX;
        } else if(osName.contains("mac")) {
            return EVERYTHING_WRONG_WITH_CAPITALISM;
        } else {
            return UNKNOWN;
        }
    }
    
    /**
     * Detects the local platform.
     * @return The OS.
     */
    public static CCPlatformOS detect() {
        // Uses the "os.name" property of the running JVM.
        return detect(System.getProperty("os.name"));
    }
    
}
