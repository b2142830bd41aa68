/*
 * Asks the Facebook Graph API for an account's profile picture and hands the picture's URL to the
 * callback. loadPicture builds a GET request for the account id's picture edge and signs it with
 * the current access token. The request runs asynchronously. On completion, JsonUtils parses the
 * raw response into a picture object, and its URL goes to the listener.
 */
package app.login.avatar;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.core.serializables.FaceBookPicture;

import app.login.JsonUtils;

public class FacebookPictureLoader implements PictureLoader {

    private PathCallback listener;

    public FacebookPictureLoader(@NonNull PathCallback callback) {
        this.listener = callback;
    }

    /**
     * 使用 facebook 來找到大頭貼
     */
    @Override
    public void loadPicture(AccountData accountData) {
        Bundle params = new Bundle();
        // With redirect set to 0, the picture edge answers with JSON describing the image instead
        // of redirecting to the image itself, which is what the raw-response parse below expects.
        params.putString("redirect", "0");
        params.putString("type", "large");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + accountData.id + "/picture",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FaceBookPicture facebookPicture = JsonUtils.parseFacebookPicture(response.getRawResponse());
                        // If parsing yields null, no path is delivered, so the caller gets no
                        // callback for this request.
                        if (listener != null && facebookPicture != null) {
                            listener.onPath(facebookPicture.getUrl());
                        }
                    }
                }
        ).executeAsync();
    }
}
