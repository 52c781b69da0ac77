package cz.elmeren.cc.sdk;

import cz.elmeren.cc.sdk.api.CCDeliveryProduct;
import cz.elmeren.cc.sdk.api.CCDeliveryVersion;

/**
 * A product object with version info.
 * 
 * @param product The product data.
 * @param version The version data.
 */
public record CCProductPackage(CCDeliveryProduct product,
        CCDeliveryVersion version) {
    
}
