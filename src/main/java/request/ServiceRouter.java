/*
 * Maps a request's post type, or a pool class, to one of four URL pools created once per router,
 * and runs tasks for them. newRequest returns a RequestBuilder bound to this router; on send, the
 * builder asks getServiceFor for the pool and passes the built task back to execute.
 */
package request;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.core.enums.request.CloudType;
import com.zenbevo.oinkey.core.enums.request.WebServiceType;

import url.AnalysisUrlPool;
import url.CloudUrlPool;
import url.LoginUrlPool;
import url.UrlPool;
import url.WebUrlPool;

/**
 * Routes a request to the URL pool for its type
 */

class ServiceRouter {

    /**
     * defaultService is the login pool, privacyService the web pool, analysisService the analysis pool;
     * both lookup methods must keep this mapping in step.
     */
    private LoginUrlPool defaultService;
    private CloudUrlPool cloudService;
    private WebUrlPool privacyService;
    private AnalysisUrlPool analysisService;

    ServiceRouter(Context context) {
        this.cloudService = new CloudUrlPool(context);
        this.defaultService = new LoginUrlPool(context);
        this.privacyService = new WebUrlPool(context);
        this.analysisService = new AnalysisUrlPool(context);
    }

    <ResultType, UrlType> RequestBuilder<ResultType, UrlType> newRequest(Class<ResultType> clazz, UrlType post) {
        return new RequestBuilder<>(this, clazz, post);
    }

    <PostType> UrlPool getServiceFor(PostType postType) {
        // Cloud types go to the cloud pool; any other type that is not a WebServiceType, null
        // included, falls through to the login pool.
        if (postType instanceof CloudType) {
            return cloudService;
        } else if (postType instanceof WebServiceType) {
            // Within WebServiceType only GETPRIVACY selects the web pool; every other constant
            // goes to the analysis pool.
            if (postType == WebServiceType.GETPRIVACY) {
                return privacyService;
            } else {
                return analysisService;
            }
        } else {
            return defaultService;
        }
    }

    <T extends UrlPool> UrlPool getServiceByClass(Class<T> urlClass) {
        if (urlClass.equals(CloudUrlPool.class)) {
            return cloudService;
        } else if (urlClass.equals(WebUrlPool.class)) {
            return privacyService;
        } else if (urlClass.equals(AnalysisUrlPool.class)) {
            return analysisService;
        } else if (urlClass.equals(LoginUrlPool.class)) {
            return defaultService;
        }
        // Any other class, including a UrlPool subclass not listed above, yields null.
        return null;
    }

    /**
     * Locking on the router serializes task.execute calls; execute only builds and enqueues the
     * call, so the lock is released before the network answers.
     */
    void execute(@NonNull RequestTask task) {
        synchronized (this) {
            task.execute();
        }
    }
}
