package cz.elmeren.cc.oobe;

import cz.elmeren.cc.sdk.NonNullableCallback;
import cz.elmeren.cc.sdk.api.CCAPIClient;

import java.util.function.Consumer;

import retrofit2.Call;

/**
 * Makes sure that the user is signed in with a login key the server accepts.
 *
 * @see CCLoginForm
 */
public class CCLoginRequirement extends CCOOBERequirement {

    public CCLoginRequirement(CCOOBE oobe) {
        super(oobe);
    }

    @Override
    public void resolve(Runnable callback) {
        CCLoginForm form = new CCLoginForm();
        form.setCallback(loggedIn -> {
            if (loggedIn) {
                callback.run();
            }
        });
        oobe.nextWindow(form);
    }

    /**
     * Passes when there is a login key (saved, or set by the login form) and the server still
     * accepts it. A failed call counts as not signed in.
     */
    @Override
    public void check(Consumer<Boolean> callback) {
        String loginKey = CCAPIClient.getInstance().getAuthToken();
        if (loginKey == null) {
            callback.accept(false);
            return;
        }
        CCAPIClient.getInstance().getAPI().validate(loginKey).enqueue(new NonNullableCallback<>() {
            @Override
            public void onResponse(Boolean valid) {
                callback.accept(valid);
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                t.printStackTrace();
                callback.accept(false);
            }
        });
    }
}
