/*
 * Looks up a Google account's profile image URL over HTTP and delivers it to the callback on the
 * main thread. An API key is read from the app's manifest meta-data and cached; without a key,
 * loadPicture does nothing. The request runs on an OkHttp background thread. Each outcome posts a
 * message to this Handler, and handleMessage then calls the listener, so the callback runs on the
 * UI thread rather than the network thread. A failed or unsuccessful call still reports back, with
 * an empty path.
 */
package app.login.avatar;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.Oinkey;
import com.zenbevo.oinkey.core.serializables.AccountData;

import app.login.JsonUtils;
import app.login.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GooglePictureLoader extends Handler implements PictureLoader {

    private String urlTemplate = "https://www.googleapis.com/plus/v1/people/%s?fields=image&key=%s";
    private String apiKey = "";
    private PathCallback listener;

    public GooglePictureLoader(@NonNull PathCallback callback) {
        // Binding to the main looper makes handleMessage, and so the listener, run on the UI
        // thread whichever thread posts the message.
        super(Looper.getMainLooper());
        this.listener = callback;
    }

    /**
     * Returns whether a usable key is known. The manifest meta-data is read only while the cached
     * key is still empty, so a found key is looked up once per instance. Any failure, such as
     * absent meta-data, is logged and leaves the key empty.
     */
    private boolean loadApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            try {
                ApplicationInfo applicationInfo = Oinkey.getApplicationContext().getPackageManager().getApplicationInfo(Oinkey.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                apiKey = applicationInfo.metaData.getString("com.zenbevo.oinkey.GoogleApiKey");
            } catch (Exception ex) {
                LogUtils.logDebug("GooglePhoto Failed to load meta-data : " + ex.getMessage());
            }
        }
        return !TextUtils.isEmpty(apiKey);
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener == null) {
            return;
        }
        // Only message code 0 carries a result; its obj is the image URL, which may be empty.
        if (msg.what == 0) {
            listener.onPath((String) msg.obj);
        }
    }

    @Override
    public void loadPicture(AccountData accountData) {
        if (loadApiKey()) {
            // The first placeholder takes the account id and the second takes the API key.
            String url = String.format(urlTemplate, accountData.id, apiKey);

            final OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .tag(this)
                    .url(url)
                    .get()
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure is reported as an empty path rather than left silent.
                    obtainMessage(0, "").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String imageUrl = "";
                    // A non-success status or a null body leaves the path empty; only a successful
                    // body is parsed for the image URL.
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            imageUrl = JsonUtils.parseGooglePictureUrl(body.string());
                        }
                    }
                    // The response is closed before posting so its connection is released; the
                    // body has already been read into a string.
                    response.close();
                    // Posting a message hands the result from the OkHttp thread to the main-thread
                    // Handler.
                    obtainMessage(0, imageUrl).sendToTarget();
                }
            });
        }
    }
}
