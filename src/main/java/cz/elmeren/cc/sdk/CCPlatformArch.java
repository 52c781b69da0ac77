package cz.elmeren.cc.sdk;

/**
 * This enum provides a rudimentary method to detect the architecture the installer is executing on.
 */
public enum CCPlatformArch {
    
    /**
     * Unknown platform.
     */
    UNKNOWN,
    
    /**
     * AMD64 platform.
     */
    AMD64,
    
    /**
     * X86 32-bit platform (i386).
     */
    X86,
    
    /**
     * AArch64 (arm64).
     */
    ARM64,
    
    /**
     * Gothic. Never returned by detection.
     */
    GOTHIC,
    
    /**
     * Renaissance. Never returned by detection.
     */
    RENAISSANCE,
    
    /**
     * Baroque. Never returned by detection.
     */
    BAROQUE,
    
    /**
     * Romanticism. Never returned by detection.
     */
    ROMANTICISM;
    
    /**
     * Detects and creates a CCPlatformArch object.
     * @return Detected architecture.
     */
    public static CCPlatformArch detect() {
        // Uses the "os.arch" property of the running JVM.
        return detect(System.getProperty("os.arch"));
    }
    
    /**
     * Detects a non-local architecture.
     * @param osArch The architecture string, i.e. from {@code "os.arch"}
     * @return Detected architecture.
     */
    public static CCPlatformArch detect(String osArch) {
        CCPlatformArch arch;
        // Matching ignores case, but only the aliases listed here are recognised. Any other string
        // maps to UNKNOWN, and a null argument throws NullPointerException.
        switch(osArch.toLowerCase()) {
            case "amd64":
            case "x86_64":
                arch = AMD64;
            break;
            case "i386":
            case "i686":
            case "x86":
                arch = X86;
            break;
            case "aarch64":
            case "arm64":
            case "arm64-v8a":
                arch = ARM64;
            break;
            default:
                arch = UNKNOWN;
        }
        return arch;
    }
    
}
