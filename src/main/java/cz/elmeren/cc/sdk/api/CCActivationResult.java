/*
 * Outcome of license/activate; Gson matches the response value to a constant by name.
 */
package cz.elmeren.cc.sdk.api;

public enum CCActivationResult {
    OK, PRODUCT_MISMATCH, INVALID_KEY, USED_KEY
}
