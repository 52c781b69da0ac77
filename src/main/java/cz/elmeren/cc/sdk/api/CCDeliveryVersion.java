package cz.elmeren.cc.sdk.api;

import java.math.BigInteger;

public class CCDeliveryVersion {
    public String packageId;
    public String name;

    public boolean isNewerThan(String version) {
        // Equal names give false, and a null argument throws.
        return compareNames(name, version) > 0;
    }

    /**
     * Compares version names part by part between the dots: numerically where both parts are
     * numbers, so "1.10" follows "1.9", else as text ignoring case. A name that goes on after the
     * other ends follows it.
     */
    public static int compareNames(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c = pa[i].matches("\\d+") && pb[i].matches("\\d+")
                    ? new BigInteger(pa[i]).compareTo(new BigInteger(pb[i]))
                    : pa[i].compareToIgnoreCase(pb[i]);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(pa.length, pb.length);
    }
}
