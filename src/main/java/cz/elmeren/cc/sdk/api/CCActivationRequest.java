/*
 * Body of license/activate; Lombok generates a constructor taking productId, then licenseKey.
 */
package cz.elmeren.cc.sdk.api;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CCActivationRequest {
    public String productId;
    public String licenseKey;
}
