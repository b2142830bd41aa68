package app.login;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient the SDK's requests share, so they share its connection pool and dispatcher.
 */
public class HttpClientHolder {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Cancels the queued and running calls whose request tag equals the given tag. A null tag
     * cancels nothing, so untagged calls are never touched.
     */
    public static void cancelByTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
