/*
 * ApiException for login requests. It maps server codes 1 to 17, 254 and 255 to localized
 * ErrorNumber strings and passes every other code to the base mapping in ApiException. getMessage
 * in the base class reaches this override only when the exception was made from a code.
 */
package com.zenbevo.oinkey.core.request.exceptions;

import com.zenbevo.oinkey.R;

import app.login.ResourceUtils;

public class LoginException extends ApiException {
    public LoginException(int errorCode) {
        super(errorCode);
    }

    @Override
    protected final String getApiExceptionMessage(int errorCode) {
        String exceptionMessage;

        // Example: code 3 gives ErrorNumber3. Code -1 is not listed, so it reaches the default
        // branch and the base class returns the network error string. Code 18 also falls through
        // and ends at the base default, ErrorNumber255.
        switch (errorCode) {
            case 1:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber1);
                break;
            case 2:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber2);
                break;
            case 3:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber3);
                break;
            case 4:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber4);
                break;
            case 5:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber5);
                break;
            case 6:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber6);
                break;
            case 7:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber7);
                break;
            case 8:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber8);
                break;
            case 9:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber9);
                break;
            case 10:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber10);
                break;
            case 11:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber11);
                break;
            case 12:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber12);
                break;
            case 13:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber13);
                break;
            case 14:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber14);
                break;
            case 15:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber15);
                break;
            case 16:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber16);
                break;
            case 17:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber17);
                break;
            // 254 and 255 sit outside the 1 to 17 run. Code 255 gives the same string the base
            // default would give anyway.
            case 254:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber254);
                break;
            case 255:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNumber255);
                break;
            default:
                // Delegating keeps the negative transport codes -6, -5, -4 and -1 mapped to their
                // own text for login errors too.
                exceptionMessage = super.getApiExceptionMessage(errorCode);
                break;
        }

        return exceptionMessage;
    }
}
