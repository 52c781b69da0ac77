/*
 * Subscription kinds, matched by constant name when Gson reads a subscription's type.
 */
package cz.elmeren.cc.sdk.api;

public enum CCSubscriptionType {

    CC_STANDARD,
    CC_PLUS,
    CC_INDIVIDUAL,
    CC_FEATURE;

    private static final long serialVersionUID = -860159999L;
}
