package com.ralrarix.android.FCManager.okgohttp;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Callback of every request: the body is parsed with fastjson into the type argument the caller
 * gives (new JsonCallback&lt;X&gt;(...) {...}); for String, or when no type argument is known, it is the
 * body text itself. The context may be the application, so nothing is shown through it.
 */
public class JsonCallback<T> extends AbsCallback<T> {

    public JsonCallback(Context context) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        String text = body.string();
        Type superclass = getClass().getGenericSuperclass();
        Type type = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
        if (type == String.class || !(type instanceof Class || type instanceof ParameterizedType)) {
            return (T) text;
        }
        return JSON.parseObject(text, type);
    }
}
