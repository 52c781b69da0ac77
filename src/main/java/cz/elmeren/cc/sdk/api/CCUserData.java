/*
 * Account data from user/account; Gson reads email from the JSON key e_mail.
 */
package cz.elmeren.cc.sdk.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CCUserData implements Serializable {
    
    private static final long serialVersionUID = -1430585343L;
    
    @SerializedName("e_mail")
    public String email;
    public String name;
    public String surname;

    /**
     * Joins the two parts with one space, and a missing part prints as null: name "Ann" with no
     * surname gives "Ann null".
     */
    public String fullName() {
        return name + " " + surname;
    }
}
