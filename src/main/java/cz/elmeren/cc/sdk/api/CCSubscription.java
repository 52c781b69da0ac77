/*
 * Subscription entry from user/subscriptions. Because typeData is declared as Object, Gson fills
 * it with generic maps, lists, numbers or strings taken from the JSON.
 */
package cz.elmeren.cc.sdk.api;

import java.io.Serializable;
import java.util.Date;

public class CCSubscription implements Serializable {
    
    private static final long serialVersionUID = -1430519807L;
    
    public CCSubscriptionType type;
    public Object typeData;
    public Date validFrom;
    public Date validTo;

}
