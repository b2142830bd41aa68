package request;

import com.zenbevo.oinkey.Oinkey;

import app.login.SdkChecks;

import url.UrlPool;

/**
 * Unified request portal
 */
public class RequestManager2 {

    /**
     * Built lazily on first use; volatile so other threads see a fully constructed instance.
     */
    private static volatile RequestManager2 instance;

    private ServiceRouter provider;

    private RequestManager2(ServiceRouter provider) {
        this.provider = provider;
    }

    private static synchronized RequestManager2 getInstance() {
        if (instance == null) {
            synchronized (RequestManager2.class) {
                if (instance == null) {
                    // Reads the SDK application context, which is why the public entry points
                    // check initialization before reaching here.
                    instance = new RequestManager2(new ServiceRouter(Oinkey.getApplicationContext()));
                }
            }
        }
        return instance;
    }

    private ServiceRouter getProvider() {
        return provider;
    }

    /**
     * creat a request
     *
     * @param clazz to define ResultType
     * @param post  to define UrlType
     */
    public static <ResultType, UrlType> RequestBuilder<ResultType, UrlType> newRequest(Class<ResultType> clazz, UrlType post) {
        SdkChecks.requireSdkInitialized();
        return getInstance().getProvider().newRequest(clazz, post);
    }

    /**
     * creat a request, result of type String.<br/>
     * eq RequestManager2.newRequest(String.class, post);
     */
    public static <UrlType> RequestBuilder<String, UrlType> newStringRequest(UrlType post) {
        // Skips Gson parsing; the raw response text is delivered to onSuccess.
        return newRequest(String.class, post);
    }

    /**
     * get UrlService by class type
     */
    public static <T extends UrlPool> UrlPool getService(Class<T> urlClazz) {
        SdkChecks.requireSdkInitialized();
        // Returns null for a pool class the router does not recognize.
        return getInstance().getProvider().getServiceByClass(urlClazz);
    }
}
