/** Stand-in for OkGo's HttpLoggingInterceptor (com.lzy.okgo.interceptor): logs each exchange with java.util.logging. */
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) return chain.proceed(request);
        boolean headers = level.compareTo(Level.HEADERS) >= 0;
        boolean body = level == Level.BODY;
        logger.log(colorLevel, "--> " + request.method() + " " + request.url());
        if (headers) logger.log(colorLevel, request.headers().toString());
        if (body && request.body() != null && !(request.body() instanceof MultipartBody)) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.log(colorLevel, buffer.readUtf8());
        }
        long start = System.nanoTime();
        // A call that throws is not logged here; OkGo's interceptor logs the failure and then
        // rethrows.
        Response response = chain.proceed(request);
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        logger.log(colorLevel, "<-- " + response.code() + " " + response.request().url() + " (" + ms + "ms)");
        if (headers) logger.log(colorLevel, response.headers().toString());
        // Any body type is logged here, capped at 1 MiB; OkGo omits bodies that are not plain
        // text.
        if (body) logger.log(colorLevel, response.peekBody(1024 * 1024).string());
        return response;
    }
}
