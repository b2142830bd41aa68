/*
 * Builds an OkHttp call from a URL pool and its post data, sends it asynchronously, and turns each
 * outcome into a message handled on the main thread, where the ResultCallback is invoked. execute
 * cancels calls sharing the tag, posts ON_START unless retrying, and enqueues a POST when a form
 * body exists or a GET otherwise. The network callbacks parse the body with Gson and post
 * ON_SUCCESS, ON_APIEXCEPTION, ON_EXPIRED or ON_FAILURE. The first ON_FAILURE triggers one retry
 * against the pool's next URL, and a second reports the pool's unknown error.
 */
package request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenbevo.oinkey.core.serializables.AbstractResult;

import app.login.LogUtils;
import app.login.HttpClientHolder;

import java.io.IOException;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import url.UrlPool;

/**
 * Request Implementation class for building contents
 */

class RequestTask<ResultType, PostType> {
    private Class<ResultType> resultClass;
    private UrlPool<PostType> service;
    private RequestBody body;
    private ResultCallback<ResultType> callback;
    private PostType postData;
    /**
     * Bound to the main looper, so every callback method runs on the UI thread, whichever thread
     * the network answer arrives on.
     */
    private ResponseHandler handler = new ResponseHandler(this);
    /**
     * Set only by retry and never cleared, so a task gets at most one retry and only one onStart.
     */
    private boolean retrying = false;
    private String tag;

    RequestTask(UrlPool<PostType> service, PostType data, RequestBody body, Class<ResultType> resultClass, ResultCallback<ResultType> callback) {
        this.service = service;
        this.postData = data;
        this.body = body;
        this.resultClass = resultClass;
        this.callback = callback;
    }

    private void checkArguments() {
        if (service == null || postData == null) {
            throw new IllegalArgumentException("shunt can not be null");
        }
    }

    /**
     * executable request
     */
    void execute() {
        // Runs on every execute, including a retry; a cancelled call's onFailure returns early
        // without posting anything.
        HttpClientHolder.cancelByTag(tag);

        // Throws IllegalArgumentException on a null pool or null post data before ON_START is
        // posted.
        checkArguments();

        if (!retrying) {
            handler.sendEmptyMessage(ResponseHandler.ON_START);
        }
        Request request = null;

        // The URL is the pool's current base followed by the path the pool derives from postData,
        // e.g. base "a/" and path "b" give "a/b".
        StringBuilder sb = new StringBuilder(service.getCurrentUrl());
        sb.append(service.toUrl(postData));
        // Only when both pieces are empty does this fail, and ON_FAILURE then leads into the retry
        // path rather than ending at once.
        if (TextUtils.isEmpty(sb.toString())) {
            handler.sendEmptyMessage(ResponseHandler.ON_FAILURE);
            return;
        }

        // A form body makes this a POST and its absence a GET; both carry the tag.
        if (body != null) {
            request = new Request.Builder().tag(tag).url(sb.toString()).post(body).build();
        } else {
            request = new Request.Builder().tag(tag).url(sb.toString()).get().build();
        }

        if (request != null) {
            // enqueue returns at once and OkHttp calls back on its own thread, so results reach
            // the callback only through the handler.
            HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (call.isCanceled()) {
                        return;
                    }
                    // An SSLException is reported as expired rather than as a failure, so it is
                    // not retried.
                    if (e instanceof SSLException) {
                        handler.sendEmptyMessage(ResponseHandler.ON_EXPIRED);
                    } else {
                        handler.sendEmptyMessage(ResponseHandler.ON_FAILURE);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A status outside 200–299 is closed and handled like a network failure, so it
                    // also gets one retry.
                    if (!response.isSuccessful()) {
                        response.close();
                        handler.sendEmptyMessage(ResponseHandler.ON_FAILURE);
                    } else {
                        ResponseBody body = response.body();
                        if (body != null) {
                            Gson gson = new Gson();
                            // string() reads the whole body into memory and closes it.
                            String s = body.string();
                            Object object = s;
                            try {
                                // String results skip Gson and pass the raw text; any other class
                                // is parsed, and Gson yields null for an empty body, which is
                                // handled next.
                                if (!resultClass.equals(String.class)) {
                                    object = gson.fromJson(s, resultClass);
                                }
                                if (object == null) {
                                    // error code for an empty parse result
                                    handler.obtainMessage(ResponseHandler.ON_APIEXCEPTION, -6).sendToTarget();
                                } else if (object instanceof AbstractResult) {
                                    // Results extending AbstractResult succeed only when state is
                                    // positive; zero or below passes errorCode to the pool's
                                    // createError.
                                    if (((AbstractResult) object).state > 0) {
                                        handler.obtainMessage(ResponseHandler.ON_SUCCESS, object).sendToTarget();
                                    } else {
                                        handler.obtainMessage(ResponseHandler.ON_APIEXCEPTION, ((AbstractResult) object).errorCode).sendToTarget();
                                    }
                                } else {
                                    // Other parsed types and raw strings are delivered without any
                                    // state check.
                                    handler.obtainMessage(ResponseHandler.ON_SUCCESS, object).sendToTarget();

                                }
                            } catch (JsonSyntaxException e) {
                                // error code for malformed JSON
                                handler.obtainMessage(ResponseHandler.ON_APIEXCEPTION, -5).sendToTarget();
                                LogUtils.logDebug("request json to object error");
                            }
                        } else {
                            // A successful response without a body is treated as a failure and
                            // retried once.
                            handler.sendEmptyMessage(ResponseHandler.ON_FAILURE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Moves the pool to its next URL first; execute then cancels by tag again and skips ON_START
     * because retrying is set.
     */
    void retry() {
        LogUtils.logDebug("Trying to connect again");
        retrying = true;
        service.pickNextUrl();
        execute();
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    private static class ResponseHandler extends Handler {

        static final int ON_START = 2;
        static final int ON_SUCCESS = 0;
        static final int ON_FAILURE = 1;
        static final int ON_APIEXCEPTION = 3;
        static final int ON_EXPIRED = 4;

        /**
         * Held strongly, so the task and its callback stay until every answer queued for them is
         * handled.
         */
        private final RequestTask task;

        public ResponseHandler(RequestTask task) {
            super(Looper.getMainLooper());
            this.task = task;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Without a callback every message, ON_FAILURE included, is dropped, so no retry
            // happens either.
            if (task.callback == null) {
                return;
            }
            switch (msg.what) {
                case ON_SUCCESS:
                    task.callback.onSuccess(msg.obj);
                    break;
                case ON_FAILURE:
                    // The first failure retries; a failure after the retry reports the pool's
                    // unknown error instead.
                    if (!task.retrying) {
                        task.retry();
                    } else {
                        task.callback.onError(task.service.unknownError());
                    }
                    break;
                case ON_START:
                    task.callback.onStart();
                    break;
                case ON_APIEXCEPTION:
                    // The cast expects an Integer: -6 for an empty parse, -5 for malformed JSON,
                    // or the result's errorCode.
                    task.callback.onError(task.service.createError((int) msg.obj));
                    break;
                case ON_EXPIRED:
                    task.callback.onError(task.service.expiredError());
                    break;
                default:
                    break;
            }
        }
    }
}
