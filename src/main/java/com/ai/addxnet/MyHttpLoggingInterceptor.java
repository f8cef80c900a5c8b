/*
 * Logs each request and its answer through LogUtils at a level that can change while the client
 * runs; each level adds to what the one before it logs. The request line goes out before the call
 * proceeds, and the status line with the elapsed time after it. At BODY the answer's body is read
 * into memory and replaced, so the caller still receives it.
 */
package com.ai.addxnet;

import com.belvovia.common.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs the app's cloud calls: the request line and the answer's status (BASIC), their headers too
 * (HEADERS), and their bodies too (BODY). NONE logs nothing.
 */
public class MyHttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "Http";

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    /**
     * Volatile, so a level set on one thread is seen by the threads that run calls.
     */
    private volatile Level level = Level.NONE;

    public MyHttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        LogUtils.d(TAG, "--> " + request.method() + " " + request.url());
        // Enum order is NONE, BASIC, HEADERS, BODY, so this holds for HEADERS and BODY.
        if (level.compareTo(Level.HEADERS) >= 0) {
            LogUtils.d(TAG, request.headers().toString());
        }
        if (level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            LogUtils.d(TAG, buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Integer division gives whole milliseconds: 1,999,999 ns is logged as 1 ms.
        LogUtils.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1_000_000 + " ms)");
        if (level.compareTo(Level.HEADERS) >= 0) {
            LogUtils.d(TAG, response.headers().toString());
        }
        if (level == Level.BODY && response.body() != null) {
            MediaType type = response.body().contentType();
            // bytes() reads the body to its end and closes it.
            byte[] bytes = response.body().bytes();
            LogUtils.d(TAG, new Buffer().write(bytes).readUtf8());
            // The answer is rebuilt around the read bytes with the same content type, because the
            // original body can no longer be read.
            return response.newBuilder().body(ResponseBody.create(type, bytes)).build();
        }
        return response;
    }
}
