/*
 * Body of user/login; Gson writes email under the JSON key e_mail and password under password.
 */
package cz.elmeren.cc.sdk.api;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CCCredentials {
    @SerializedName("e_mail")
    public final String email;

    @SerializedName("password")
    public final String password;
}
