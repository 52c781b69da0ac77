/*
 * Response of user/bundle that carries account data, subscriptions and licenses in one reply.
 */
package cz.elmeren.cc.sdk.api;

import java.util.List;

public class CCAccountBundle {
    public CCUserData userData;
    public List<CCSubscription> subscriptions;
    public List<CCLicense> licenses;
}
