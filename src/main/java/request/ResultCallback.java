/*
 * Abstract receiver for a request: a start notice, then an error or a typed result.
 */
package request;

import com.zenbevo.oinkey.core.request.exceptions.ApiException;

public abstract class ResultCallback<T> {

    public abstract void onStart();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T result);
}
