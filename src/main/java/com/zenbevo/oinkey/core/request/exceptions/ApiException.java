/*
 * Base unchecked error for requests, made either from a fixed message or from an integer error
 * code. Codes -6, -5 and -4 get fixed English text. Code -1 and every other code get localized
 * strings through ResourceUtils.
 */
package com.zenbevo.oinkey.core.request.exceptions;

import androidx.annotation.Nullable;

import com.zenbevo.oinkey.R;

import app.login.ResourceUtils;

/**
 * Unchecked exception. getMessage gives the message it was made with, else builds its text from
 * errorCode through getApiExceptionMessage, which subclasses override.
 */
public class ApiException extends RuntimeException {
    /**
     * Stays 0 when the exception is built from a message.
     */
    private int errorCode;

    public ApiException(int errorCode) {
        this.errorCode = errorCode;
    }

    public ApiException(final String message) {
        super(message);
    }

    /**
     * Get the Exception message.
     *
     * @param errorCode Error code
     */
    protected String getApiExceptionMessage(int errorCode) {
        String exceptionMessage;

        // Example: code -5 yields the deserialization text, while code 7 is not listed and gets
        // the ErrorNumber255 string.
        switch (errorCode) {
            case -6:
                exceptionMessage = "Request's body is null";
                break;
            case -5:
                exceptionMessage = "Json deserializable error";
                break;
            case -4:
                exceptionMessage = "Invalid ssl certificate";
                break;
            case -1:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.CheckNetWorkError);
                break;
            default:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber255);
                break;
        }

        return exceptionMessage;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    @Override
    public final @Nullable String getMessage() {
        // A stored message always wins, so for the message constructor the code, which is 0 there,
        // is never mapped. Otherwise the subclass override turns errorCode into text each time
        // this is called.
        return super.getMessage() != null ? super.getMessage() : getApiExceptionMessage(errorCode);
    }
}
