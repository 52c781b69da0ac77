/*
 * Retrofit interface for the account service, with paths relative to the client's base URL. login
 * posts credentials and returns a string, and validate takes a loginKey query. The other calls
 * carry no token argument, so any Authorization header comes from CCBaseAPIClient's interceptor,
 * whose Gson adapter also parses getTime's ZonedDateTime.
 */
package cz.elmeren.cc.sdk.api;

import java.time.ZonedDateTime;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CCAPI {
    
    @POST("user/login")
    Call<String> login(@Body CCCredentials credentials);

    @GET("user/validate")
    Call<Boolean> validate(@Query("loginKey") String loginKey);

    @GET("user/account")
    Call<CCUserData> getUserData();

    @GET("user/subscriptions")
    Call<List<CCSubscription>> getSubscriptions();

    @GET("user/licenses")
    Call<List<CCLicense>> getLicenses();

    @GET("user/bundle")
    Call<CCAccountBundle> getAccountBundle();

    @POST("license/activate")
    Call<CCActivationResult> activateLicense(@Body CCActivationRequest request);

    @GET("system/time")
    Call<ZonedDateTime> getTime();
}
