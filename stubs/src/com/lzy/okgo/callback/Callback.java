/** Stand-in for OkGo's Callback (com.lzy.okgo.callback): everything but convertResponse runs on the main thread. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Runs on OkHttp's worker thread; turns the raw answer into the body given to onSuccess. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
