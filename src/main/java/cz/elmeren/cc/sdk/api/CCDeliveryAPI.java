/*
 * Retrofit interface for the delivery service. It lists products, lists a package's versions, and
 * fetches a download link for a package and version name.
 */
package cz.elmeren.cc.sdk.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CCDeliveryAPI {

    @GET("list/products")
    Call<List<CCDeliveryProduct>> getProducts(@Query("all") boolean all, @Query("loadLastVer") boolean loadLastVer);

    @GET("list/versions")
    Call<List<CCDeliveryVersion>> getVersions(@Query("package") String packageId);

    @GET("download-link")
    Call<String> getDownloadLink(@Query("package") String packageId, @Query("versionName") String versionName);
}
