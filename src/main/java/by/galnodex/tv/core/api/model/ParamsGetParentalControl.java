/*
 * Parental-control request parameters: a status, the current password, and a replacement password
 * serialized under the key new_password.
 */
package by.galnodex.tv.core.api.model;

import com.google.gson.annotations.SerializedName;

public class ParamsGetParentalControl {
    public Integer status;

    public String password;

    @SerializedName("new_password")
    public String newPassword;

    public ParamsGetParentalControl(Integer status, String password, String new_password) {
        this.status = status;
        this.password = password;
        this.newPassword = new_password;
    }
}
