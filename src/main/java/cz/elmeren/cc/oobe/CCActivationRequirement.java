/*
 * Passes when the application has no product ID or the session shows a subscription or license for
 * it. Otherwise it opens the activation form, and a successful activation clears the stored
 * purchases and resets the account sync before continuing.
 */
package cz.elmeren.cc.oobe;

import java.util.function.Consumer;

/**
 * Ensures that the user has a subscription or license for the application's product.
 *
 * @see CCActivationForm
 */
public class CCActivationRequirement extends CCOOBERequirement {

    public CCActivationRequirement(CCOOBE oobe) {
        super(oobe);
    }

    @Override
    public void resolve(Runnable callback) {
        CCActivationForm form = new CCActivationForm(oobe.getApplication().getProductId());
        form.setCallback(activated -> {
            if (activated) {
                // Clears purchase data and resets the sync requirement so that the new license is
                // fetched again before the flow continues.
                oobe.getSession().invalidatePurchases();
                oobe.resetRequirement(CCAccountSyncRequirement.class);
                callback.run();
            }
        });
        oobe.nextWindow(form);
    }

    @Override
    public void check(Consumer<Boolean> callback) {
        String productId = oobe.getApplication().getProductId();
        // With no product ID there is nothing to activate, so the requirement passes.
        if (productId == null)
            callback.accept(true);
        else
            callback.accept(
                    oobe.getSession().isProductSubscribed(productId) || oobe.getSession().isProductLicensed(productId)
            );
    }
}
