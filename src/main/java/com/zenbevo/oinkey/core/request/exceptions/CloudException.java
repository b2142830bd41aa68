/*
 * ApiException for cloud requests, which maps codes 1 to 5 to localized cloud and network messages
 * and gives literal text for the rest.
 */
package com.zenbevo.oinkey.core.request.exceptions;

import com.zenbevo.oinkey.R;

import app.login.ResourceUtils;

public class CloudException extends ApiException {
    public CloudException(int errorCode) {
        super(errorCode);
    }

    /**
     * Get the Exception message.
     *
     * @param errorCode Error code
     */
    @Override
    protected String getApiExceptionMessage(int errorCode) {
        String exceptionMessage;

        // Codes 1 to 5 use localized strings. Any other code, negative ones included, becomes
        // literal text, so 9 gives "Error Code : 9". Unlike LoginException, this override never
        // falls back to the mapping in ApiException, so the negative transport codes lose their
        // own text here.
        switch (errorCode) {
            case 1:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorCloudNumber1);
                break;
            case 2:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorCloudNumber2);
                break;
            case 3:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorCloudNumber3);
                break;
            case 4:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.ErrorNodata);
                break;
            case 5:
                exceptionMessage = ResourceUtils.getLocalizedString(R.string.CheckNetWorkError);
                break;
            default:
                exceptionMessage = "Error Code : " + errorCode;
                break;
        }

        return exceptionMessage;
    }
}
