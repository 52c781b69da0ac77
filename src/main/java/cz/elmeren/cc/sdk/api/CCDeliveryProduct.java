/*
 * Entry of the list/products response, linking a product to its package and a nested
 * latestVersion.
 */
package cz.elmeren.cc.sdk.api;

public class CCDeliveryProduct {
    public String productId;
    public String productName;
    public String packageId;
    public CCDeliveryVersion latestVersion;
}
