package cz.elmeren.cc.sdk;

import cz.elmeren.cc.sdk.api.CCLicense;
import cz.elmeren.cc.sdk.api.CCSubscription;
import cz.elmeren.cc.sdk.api.CCUserData;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;

/**
 * Contains all data required for serialising a session.
 * 
 * @param user The user data object.
 * @param licenses The licenses object.
 * @param subscriptions The subscriptions object.
 */
public record CCSessionParcel(
    CCUserData user,
    List<CCLicense> licenses,
    List<CCSubscription> subscriptions) implements Serializable {
    
    /**
     * A fixed serialVersionUID keeps stored parcels readable after recompiling. Changing it makes
     * existing parcels fail with InvalidClassException.
     */
    @Serial
    private static final long serialVersionUID = -1146486783L;
    
}
