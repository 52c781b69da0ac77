package cz.elmeren.cc.sdk.api;

public class CCDeliveryVersion {
    public String packageId;
    public String name;

    public boolean isNewerThan(String version) {
        // Plain text order ignoring case, not numeric. Equal names give false, and a null argument
        // throws.
        return name.compareToIgnoreCase(version) > 0;
    }
}
