/** Stand-in for OkGo's Request (com.lzy.okgo.request.base): params, common headers, and the async call on OkHttp. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    /** A null value is left out; isReplace (default true) drops earlier values of the key. */
    public R params(String key, String value, boolean... isReplace) {
        if (key != null && value != null) {
            List<String> values = urlParamsMap.get(key);
            if (values == null || isReplace.length == 0 || isReplace[0]) {
                values = new ArrayList<>();
                urlParamsMap.put(key, values);
            }
            values.add(value);
        }
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, double value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    /** The method, address and body of the request. */
    protected abstract okhttp3.Request.Builder generateRequest();

    /**
     * Sends the request on OkHttp's dispatcher. A network failure, 404 or 5xx goes to onError, any
     * other answer through convertResponse to onSuccess (onError if that throws); then onFinish.
     */
    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okhttp3.Request.Builder builder = generateRequest();
        // Only the common headers are copied here; OkGo also adds its common params to each
        // request.
        for (Map.Entry<String, String> header : okGo.getCommonHeaders().headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        final Call call = okGo.getOkHttpClient().newCall(builder.build());
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
            }
        });
        call.enqueue(new okhttp3.Callback() {
            private int retries;

            @Override
            public void onFailure(Call c, IOException e) {
                // Any IOException is retried here, unlike OkGo, which retries only after a
                // SocketTimeoutException.
                if (retries++ < okGo.getRetryCount() && !c.isCanceled()) {
                    c.clone().enqueue(this);
                } else {
                    deliver(callback, Response.<T>error(null, e));
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                int code = raw.code();
                try {
                    if (code == 404 || code >= 500) {
                        deliver(callback, Response.<T>error(raw, new IOException("HTTP " + code + " " + raw.message())));
                    } else {
                        deliver(callback, Response.success(callback.convertResponse(raw), raw));
                    }
                } catch (Throwable t) {
                    deliver(callback, Response.<T>error(raw, t));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
