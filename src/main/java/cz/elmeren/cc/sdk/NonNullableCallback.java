package cz.elmeren.cc.sdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A more convenient variant of retrofit2's {@link retrofit2.Callback},
 * as this one assumes a response is successful, and if it isn't, the failure method kicks in.
 * @param <T> The response body type.
 */
public interface NonNullableCallback<T> extends Callback<T> {
    
    /**
     * Receives only a non-null body from a 2xx response.
     */
    public void onResponse(T value);
    
    @Override
    public default void onResponse(Call<T> call, Response<T> response) {
        // A 2xx response with no body, such as 204, also goes to onFailure, so onResponse(T) never
        // receives null.
        if(response.isSuccessful() && response.body() != null) {
            onResponse(response.body());
        } else {
            onFailure(call, new HttpStatusException(call.request().url().toString(), response.code()));
        }
    }

    /**
     * An exception signalling a bad HTTP response. Extend this class
     * to provide API-specific error handling mechanisms.
     */
    class HttpStatusException extends RuntimeException {
        
        /**
         * This is the code of the response that caused the failure, and it may be 2xx when the
         * body was null.
         */
        private final int statusCode;
        
        public HttpStatusException(String url, int statusCode) {
            super("Error " + statusCode + " when calling remote resource " + url);
            this.statusCode = statusCode;
        }
        
        /**
         * Gets the HTTP status code in the form of an integer.
         * @return The status code integer.
         */
        public int getStatusCode() {
            return statusCode;
        }
    }
    
}
