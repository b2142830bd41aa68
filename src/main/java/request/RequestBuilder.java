package request;

import okhttp3.FormBody;

import url.UrlPool;

/**
 * Develop the request, free the parameters
 */
public class RequestBuilder<ResultType, PostType> {
    private ServiceRouter provider;
    private PostType postData;
    /**
     * Stays null until a param is added or a builder is set; null means a GET.
     */
    private FormBody.Builder formBuilder;
    private Class<ResultType> resultClass;
    private ResultCallback callback;
    private String tag;

    RequestBuilder(ServiceRouter provider, Class<ResultType> resultClass, PostType postData) {
        this.provider = provider;
        this.resultClass = resultClass;
        this.postData = postData;
    }

    /**
     * Sets the tag of the request; a new request cancels pending ones with the same tag
     */
    public RequestBuilder<ResultType, PostType> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Replaces any params already added through addParam.
     */
    public RequestBuilder<ResultType, PostType> setFormBuilder(FormBody.Builder builder) {
        this.formBuilder = builder;
        return this;
    }

    /**
     * Add a request for key-value pairs to the body of the request
     *
     * @param name  key
     * @param value value
     */
    public RequestBuilder<ResultType, PostType> addParam(String name, String value) {
        if (formBuilder == null) {
            formBuilder = new FormBody.Builder();
        }
        // Repeating a name appends another pair rather than replacing the first.
        formBuilder.add(name, value);
        return this;
    }

    public RequestBuilder<ResultType, PostType> setCallback(ResultCallback<ResultType> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Send a request
     */
    public void send() {
        // The pool is chosen from the post data's type at send time, not when the builder was
        // made.
        UrlPool service = provider.getServiceFor(postData);
        FormBody body = formBuilder == null ? null : formBuilder.build();
        RequestTask task = new RequestTask<>(service, postData, body, resultClass, callback);
        task.setTag(tag);
        provider.execute(task);
    }
}
