/*
 * Holds one process-wide client for CCAPI. getInstance returns null until init runs, and each init
 * call replaces the instance and registers another client for shutdownAll.
 */
package cz.elmeren.cc.sdk.api;

public class CCAPIClient extends CCBaseAPIClient<CCAPI> {

    private static CCAPIClient INSTANCE;

    private CCAPIClient(String baseUrl, String apiKey) {
        super(baseUrl, apiKey, CCAPI.class);
    }

    public static void init(String baseUrl, String apiKey) {
        INSTANCE = new CCAPIClient(baseUrl, apiKey);
    }

    public static CCAPIClient getInstance() {
        return INSTANCE;
    }
}
