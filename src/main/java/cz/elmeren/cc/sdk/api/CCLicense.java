/*
 * License entry from user/licenses. The fixed serialVersionUID keeps compatible class changes from
 * breaking deserialization.
 */
package cz.elmeren.cc.sdk.api;

import java.io.Serializable;

public class CCLicense implements Serializable {

    private static final long serialVersionUID = -1430454271L;

    public String productId;
    public String licenseId;
}
