/*
 * Holds the logged-in user's data, licenses and subscriptions, and answers entitlement questions
 * from them. toParcel and fromParcel move the three fields to and from a serialisable record.
 * logout and invalidatePurchases set fields to null, which makes isValid false. The query methods
 * iterate the lists without null checks, so they need a valid session.
 */
package cz.elmeren.cc.sdk;

import cz.elmeren.cc.sdk.api.CCLicense;
import cz.elmeren.cc.sdk.api.CCSubscription;
import cz.elmeren.cc.sdk.api.CCSubscriptionType;
import cz.elmeren.cc.sdk.api.CCUserData;

import java.util.List;
import java.util.Objects;

/**
 * A session contains the currently logged-in user data, licenses and subscriptions.
 */
public class CCSession {
    
    public CCUserData user;
    
    public List<CCLicense> licenses;
    
    public List<CCSubscription> subscriptions;
    
    public CCSessionParcel toParcel() {
        return new CCSessionParcel(user, licenses, subscriptions);
    }
    
    public void fromParcel(CCSessionParcel parcel) {
        this.user = parcel.user();
        this.licenses = parcel.licenses();
        this.subscriptions = parcel.subscriptions();
    }
    
    public void logout() {
        invalidatePurchases();
        user = null;
    }
    
    public boolean isValid() {
        return this.user != null && this.licenses != null && this.subscriptions != null;
    }
    
    /**
     * Keeps the user, so isValid stays false until licenses and subscriptions are set again, for
     * example through fromParcel.
     */
    public void invalidatePurchases() {
        licenses = null;
        subscriptions = null;
    }
    
    public boolean isSubscriptionPresent(CCSubscriptionType type) {
        for(CCSubscription s: subscriptions) {
            if(s.type == type) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isFeatureUnlocked(CCFeature feature) {
        return isFeatureUnlocked(feature, true);
    }
    
    public boolean isCCPlusMember() {
        return isSubscriptionPresent(CCSubscriptionType.CC_PLUS);
    }
    
    public boolean isCCStandardMember() {
        return isSubscriptionPresent(CCSubscriptionType.CC_STANDARD);
    }
    
    public boolean isCCMember() {
        return isCCPlusMember() || isCCStandardMember();
    }
    
    /**
     * Only CC Plus bypasses the check here, not CC Standard. Example: with allowCCPlus false, a
     * Plus member is unlocked only by a CC_FEATURE subscription whose typeData equals feature.id.
     */
    public boolean isFeatureUnlocked(CCFeature feature, boolean allowCCPlus) {
        if(allowCCPlus && isCCPlusMember()) return true;
        for(CCSubscription s: subscriptions) {
            if(s.type == CCSubscriptionType.CC_FEATURE) {
                if(Objects.equals(s.typeData, feature.id)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean isProductSubscribed(String productId) {
        // Any CC member, Plus or Standard, counts as subscribed to every product.
        if(isCCMember()) return true;
        for(CCSubscription s: subscriptions) {
            if(s.type == CCSubscriptionType.CC_INDIVIDUAL) {
                // For CC_INDIVIDUAL subscriptions, typeData is read as the list of covered product
                // IDs.
                List<String> productIds = (List<String>) s.typeData;
                if(productIds.contains(productId)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean isProductLicensed(String productId) {
        if(isCCMember()) return true;
        for(CCLicense lic: licenses) {
            if(Objects.equals(lic.productId, productId)) {
                return true;
            }
        }
        return false;
    }
    
}
