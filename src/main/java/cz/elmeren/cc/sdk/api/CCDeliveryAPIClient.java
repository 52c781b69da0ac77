/*
 * Process-wide client for CCDeliveryAPI, set by init and null before it. Besides the typed calls,
 * it can fetch any URL, such as one returned by getDownloadLink, asynchronously through the shared
 * OkHttpClient.
 */
package cz.elmeren.cc.sdk.api;

import okhttp3.Callback;
import okhttp3.Request;

public class CCDeliveryAPIClient extends CCBaseAPIClient<CCDeliveryAPI> {

    private static CCDeliveryAPIClient INSTANCE;

    private CCDeliveryAPIClient(String baseUrl, String apiKey) {
        super(baseUrl, apiKey, CCDeliveryAPI.class);
    }

    /**
     * The request passes through the same interceptors, so the API key and auth headers go to this
     * URL too; callback runs on an OkHttp dispatcher thread.
     */
    public void startDownload(String url, Callback callback) {
        Request req = new Request.Builder()
                .get()
                .url(url)
                .build();

        httpClient.newCall(req).enqueue(callback);
    }

    public static void init(String baseUrl, String apiKey) {
        INSTANCE = new CCDeliveryAPIClient(baseUrl, apiKey);
    }

    public static CCDeliveryAPIClient getInstance() {
        return INSTANCE;
    }
}
