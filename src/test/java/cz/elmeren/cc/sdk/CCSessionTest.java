/*
 * Exercises CCSession's entitlement checks on sessions built directly from licenses and
 * subscriptions, with no network. The helpers fill the public fields that the checks read. The
 * first test covers the membership tiers; the second covers subscriptions and licenses that name a
 * single product or feature.
 */
package cz.elmeren.cc.sdk;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import cz.elmeren.cc.sdk.api.CCLicense;
import cz.elmeren.cc.sdk.api.CCSubscription;
import cz.elmeren.cc.sdk.api.CCSubscriptionType;

import org.junit.jupiter.api.Test;

/** Account rules the OOBE and the paywall rest on: features, subscribed and licensed products. */
class CCSessionTest {

    private static CCSubscription sub(CCSubscriptionType type, Object data) {
        CCSubscription s = new CCSubscription();
        s.type = type;
        s.typeData = data;
        return s;
    }

    private static CCSession session(List<CCLicense> licenses, CCSubscription... subs) {
        CCSession s = new CCSession();
        s.licenses = licenses;
        // Copied into an ArrayList so the session gets a mutable list instead of the fixed one
        // List.of returns.
        s.subscriptions = new ArrayList<>(List.of(subs));
        return s;
    }

    @Test
    void memberships() {
        CCSession plus = session(List.of(), sub(CCSubscriptionType.CC_PLUS, null));
        assertTrue(plus.isFeatureUnlocked(CCCmnFeature.SAVE));
        // The second argument, false, changes the outcome for CC_PLUS: SAVE is unlocked by default
        // but not with the flag off, whereas the CC_FEATURE subscription below unlocks it either
        // way.
        assertFalse(plus.isFeatureUnlocked(CCCmnFeature.SAVE, false));
        assertTrue(plus.isProductSubscribed("Any"));
        assertTrue(plus.isProductLicensed("Any"));

        CCSession standard = session(List.of(), sub(CCSubscriptionType.CC_STANDARD, null));
        // CC_STANDARD subscribes and licenses every product yet leaves SAVE locked, which is what
        // sets it apart from CC_PLUS.
        assertFalse(standard.isFeatureUnlocked(CCCmnFeature.SAVE));
        assertTrue(standard.isProductSubscribed("Any"));
        assertTrue(standard.isProductLicensed("Any"));
    }

    @Test
    void individualFeatureAndLicenseCoverOnlyWhatTheyName() {
        CCLicense lic = new CCLicense();
        lic.productId = "Licensed";
        CCSession s = session(List.of(lic),
                sub(CCSubscriptionType.CC_INDIVIDUAL, List.of("Listed")),
                sub(CCSubscriptionType.CC_FEATURE, CCCmnFeature.SAVE.id));

        assertTrue(s.isProductSubscribed("Listed"));
        assertFalse(s.isProductSubscribed("Other"));
        // A license alone does not count as a subscription, and a feature id is never matched as a
        // product id.
        assertFalse(s.isProductSubscribed("Licensed"));
        assertFalse(s.isProductSubscribed(CCCmnFeature.SAVE.id));

        assertTrue(s.isFeatureUnlocked(CCCmnFeature.SAVE));
        assertTrue(s.isFeatureUnlocked(CCCmnFeature.SAVE, false));
        assertFalse(s.isFeatureUnlocked(CCCmnFeature.REDO));

        assertTrue(s.isProductLicensed("Licensed"));
        // Being subscribed through CC_INDIVIDUAL does not make a product licensed, although a
        // CC_PLUS or CC_STANDARD membership does.
        assertFalse(s.isProductLicensed("Listed"));
        assertFalse(s.isProductLicensed("Other"));
    }
}
