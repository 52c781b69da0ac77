/*
 * Base for typed HTTP clients. The constructor builds an OkHttpClient whose interceptor adds
 * identifying and auth headers to every request, then a Retrofit instance whose Gson converter
 * reads and writes ZonedDateTime as ISO text, then the proxy for the given API interface. The auth
 * token is static, so setAuthToken changes it for every client at once. Each constructed client is
 * recorded, so shutdownAll can stop them all.
 */
package cz.elmeren.cc.sdk.api;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CCBaseAPIClient<API> {

    /**
     * Grows by one on each construction and is emptied only by shutdownAll.
     */
    private static final List<CCBaseAPIClient> allClients = new ArrayList<>();

    protected final OkHttpClient httpClient;
    private final Retrofit retrofit;
    private final API api;
    /**
     * Shared by all clients and read anew on each request, so a token set after construction still
     * applies to later calls.
     */
    private static String authToken;
    private final String baseUrl;

    public CCBaseAPIClient(String baseUrl, String apiKey, Class<API> cls) {
        this.baseUrl = baseUrl;

        var logger = new HttpLoggingInterceptor();
        // At level NONE this interceptor passes requests through without logging anything.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient = new OkHttpClient.Builder()
                .cache(null)
                .addInterceptor(chain -> {
                    // header() replaces any existing value with the same name instead of adding a
                    // second one.
                    var builder = chain.request().newBuilder();
                    builder.header("User-Agent", "CCSDK Client");
                    builder.header("Accept", "application/json");
                    if (apiKey != null) builder.header("X-API-Key", apiKey);
                    // The token follows the word Basic unchanged; no encoding happens here.
                    if (authToken != null) builder.header("Authorization", "Basic " + authToken);

                    return chain.proceed(builder.build());
                })
                .addInterceptor(logger)
                .build();

        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(ZonedDateTime.class, new TypeAdapter<ZonedDateTime>() {
                            @Override
                            public void write(JsonWriter writer, ZonedDateTime t) throws IOException {
                                // toString produces the text that ZonedDateTime.parse in read
                                // accepts, so values round-trip.
                                writer.value(t.toString());
                            }

                            @Override
                            public ZonedDateTime read(JsonReader reader) throws IOException {
                                return ZonedDateTime.parse(reader.nextString());
                            }
                        }).create()
                )).build();

        api = retrofit.create(cls);
        // Registered so that shutdownAll can release this client's threads and connections.
        allClients.add(this);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public static void setAuthToken(String authToken) {
        CCBaseAPIClient.authToken = authToken;
    }

    public static void shutdownAll() {
        for (var cl : allClients) {
            cl.shutdown();
        }
        // Cleared after shutdown, so clients built later are tracked afresh and stopped ones are
        // not shut down again.
        allClients.clear();
    }

    private void shutdown() {
        // shutdown lets running asynchronous calls finish but rejects new ones, such as
        // startDownload on CCDeliveryAPIClient; evictAll closes idle pooled connections.
        httpClient.dispatcher().executorService().shutdown();
        httpClient.connectionPool().evictAll();
    }

    /**
     * Instance getter for the static token, so it returns the same value on every client.
     */
    public String getAuthToken() {
        return authToken;
    }

    public API getAPI() {
        return api;
    }
}
