/*
 * Registers an OkHttp-based loader with Glide, so that Glide fetches GlideUrl images as
 * InputStreams through a dedicated OkHttpClient. That client is set up with retries, timeouts, and
 * the socket factory, trust manager and hostname verifier supplied by HttpsUtils.
 */
package com.ai.addxnet;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpGlideModule implements GlideModule {
    /**
     * Leaves Glide's default builder options unchanged.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true) // 连接失败后重试
                .connectTimeout(15, TimeUnit.SECONDS) // 设置连接超时
                .readTimeout(60000, TimeUnit.MILLISECONDS) // 设置读取超时
                .sslSocketFactory(HttpsUtils.getSslSocketFactory().sslSocketFactory,
                        HttpsUtils.getSslSocketFactory().trustManager)
                .hostnameVerifier(HttpsUtils.getHostnameVerifier())
                .build();
        // Using replace rather than append drops Glide's default GlideUrl-to-InputStream loaders,
        // so every network image load goes through this client.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(okHttpClient));
    }
}
