/*
 * Brings the session's user data, subscriptions and licenses up to date by fetching whichever of
 * them is still null, one request at a time. resolve opens a progress frame and hands it a step
 * that calls loadNext. Each successful response stores its result in the session and calls
 * loadNext again, until all three are set; then the frame closes and the stored callback runs. A
 * failed request opens an error dialog that can retry or abort the process.
 */
package cz.elmeren.cc.oobe;

import cz.elmeren.cc.framework.CCErrorFrame;
import cz.elmeren.cc.framework.CCInProgressFrame;
import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.NonNullableCallback;
import cz.elmeren.cc.sdk.api.CCAPI;
import cz.elmeren.cc.sdk.api.CCAPIClient;
import cz.elmeren.cc.sdk.api.CCLicense;
import cz.elmeren.cc.sdk.api.CCSubscription;
import cz.elmeren.cc.sdk.api.CCUserData;

import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import retrofit2.Call;

/**
 * Makes sure that the related account data are up-to-date.
 *
 */
public class CCAccountSyncRequirement extends CCOOBERequirement {
    /**
     * Progress window shared by every load step and by the failure handler; it is assigned in
     * resolve, so no load may start before resolve has run.
     */
    private CCInProgressFrame frame;
    /**
     * Continuation from resolve; it runs only once the session holds user data, subscriptions and
     * licenses.
     */
    private Runnable callback;

    public CCAccountSyncRequirement(CCOOBE oobe) {
        super(oobe);
    }

    /**
     * Shared failure handling for the three requests; each anonymous subclass supplies only
     * onResponse.
     */
    abstract class BaseCallback<T> implements NonNullableCallback<T> {

        @Override
        public void onFailure(Call<T> call, Throwable throwable) {
            // Retry and abort are both reported to the progress frame through its return action.
            // Abort also ends the setup flow through closeOnError.
            CCErrorFrame.init(oobe, throwable)
                    .onRetry(() -> frame.setReturnAction(CCInProgressFrame.ReturnAction.RETRY))
                    .onAbort(() -> {
                        frame.setReturnAction(CCInProgressFrame.ReturnAction.CLOSE);
                        oobe.closeOnError();
                    })
                    .openDialog();
        }
    }

    /**
     * Checks the session in a fixed order (user, then subscriptions, then licenses) and issues at
     * most one request per call. Each response calls back into this method, so the chain advances
     * one resource at a time.
     */
    private void loadNext() {
        CCAPI api = CCAPIClient.getInstance().getAPI();
        //sequentially load all associated resources
        CCSession session = oobe.getSession();
        // No caption is set here because the frame opens with the loading-user-data text from
        // resolve.
        if (session.user == null) {
            loadUserData(api);
        }
        else if (session.subscriptions == null) {
            frame.setCaption(ResourceBundle.getBundle("cz/elmeren/cc/oobe/Bundle").getString("CCActivationRequirement.loadingSubscriptionsText"));
            loadSubscriptions(api);
        }
        else if (session.licenses == null) {
            frame.setCaption(ResourceBundle.getBundle("cz/elmeren/cc/oobe/Bundle").getString("CCActivationRequirement.loadingLicensesText"));
            loadLicenses(api);
        }
        else {
            // All three resources are present, so the sync is finished.
            oobe.closeWindowAndCallBack(frame, callback);
        }
    }

    private void loadSubscriptions(CCAPI api) {
        Call<List<CCSubscription>> call = api.getSubscriptions();
        call.enqueue(new BaseCallback<>() {
            @Override
            public void onResponse(List<CCSubscription> result) {
                // Stores the result before loadNext so that the next check sees it as loaded and
                // moves on.
                oobe.getSession().subscriptions = result;
                loadNext();
            }
        });
    }

    private void loadLicenses(CCAPI api) {
        Call<List<CCLicense>> call = api.getLicenses();
        call.enqueue(new BaseCallback<>() {
            @Override
            public void onResponse(List<CCLicense> response) {
                oobe.getSession().licenses = response;
                loadNext();
            }
        });
    }

    private void loadUserData(CCAPI api) {
        Call<CCUserData> call = api.getUserData();
        call.enqueue(new BaseCallback<>() {
            @Override
            public void onResponse(CCUserData response) {
                oobe.getSession().user = response;
                loadNext();
            }
        });
    }

    @Override
    public void resolve(Runnable callback) {
        this.callback = callback;
        // The step given to the frame calls loadNext, which starts the request chain.
        this.frame = CCInProgressFrame.prepareProcess(ResourceBundle.getBundle("cz/elmeren/cc/oobe/Bundle").getString("CCAccountSyncRequirement.loadUserDataText"), t -> loadNext());
        this.frame.start(this.oobe);
    }

    @Override
    public void check(Consumer<Boolean> callback) {
        // A valid session needs no sync, so resolve is skipped.
        callback.accept(oobe.getSession().isValid());
    }
}
