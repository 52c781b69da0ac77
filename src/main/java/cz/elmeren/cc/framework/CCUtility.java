package cz.elmeren.cc.framework;

import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.NonNullableCallback;
import cz.elmeren.cc.sdk.api.CCAPIClient;
import cz.elmeren.cc.sdk.api.CCSubscription;

import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import retrofit2.Call;

/**
 * Actions shared by several windows.
 */
public class CCUtility {

    /**
     * Reloads the session's subscriptions from the server. The button stays disabled while the
     * call runs. On success onReloaded runs on the event thread; a failure shows the error window.
     */
    public static void reloadSubscriptionsButtonAction(AbstractButton button, CCSession session, Window parent, Runnable onReloaded) {
        button.setEnabled(false);
        CCAPIClient.getInstance().getAPI().getSubscriptions().enqueue(new NonNullableCallback<>() {
            @Override
            public void onResponse(List<CCSubscription> subscriptions) {
                SwingUtilities.invokeLater(() -> {
                    session.subscriptions = subscriptions;
                    button.setEnabled(true);
                    onReloaded.run();
                });
            }

            @Override
            public void onFailure(Call<List<CCSubscription>> call, Throwable t) {
                SwingUtilities.invokeLater(() -> button.setEnabled(true));
                CCErrorFrame.init(parent, true, t)
                        .closeOnAbort()
                        .openDialog();
            }
        });
    }
}
