/*
 * Holds a login outcome as Gson reads it from the JSON keys "success" and "errMsg"; when "success"
 * is absent the field keeps its default of false.
 */
package com.zenbevo.oinkey.sdks.login.results;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * class to store login result
 */
public class LoginResult implements Serializable {
    @SerializedName("success")
    private boolean isSuccess;

    @SerializedName("errMsg")
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSuccess(boolean success) {
        this.isSuccess = success;
    }
}
