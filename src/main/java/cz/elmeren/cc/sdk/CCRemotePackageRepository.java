/*
 * Fills the inherited package list from the remote delivery API, wrapping each returned product
 * with its latest version as an available package. Completion or failure is signalled through the
 * future the caller passes in.
 */
package cz.elmeren.cc.sdk;

import cz.elmeren.cc.sdk.api.CCDeliveryAPIClient;
import cz.elmeren.cc.sdk.api.CCDeliveryProduct;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import retrofit2.Call;

/**
 * A package repository backed by the remote delivery API.
 */
public class CCRemotePackageRepository extends CCAbstractPackageRepository<CCAvailablePackage> {
    
    @Override
    public void doReloadPackages(CompletableFuture<Void> f) {
        CCDeliveryAPIClient.getInstance().getAPI().getProducts(true, true).enqueue(new NonNullableCallback<List<CCDeliveryProduct>>() {
            @Override
            public void onResponse(List<CCDeliveryProduct> response) {
                // The list is cleared only on a successful response, so a failed reload leaves the
                // previous packages in place.
                packages.clear();
                response.forEach(t -> packages.add(new CCAvailablePackage(new CCProductPackage(t, t.latestVersion))));
                f.complete(null);
            }
            
            @Override
            public void onFailure(Call<List<CCDeliveryProduct>> call, Throwable t) {
                // Also reached on a non-2xx status or an empty body, through NonNullableCallback.
                f.completeExceptionally(t);
            }
        });
    }
    
}
