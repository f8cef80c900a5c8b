package com.belvovia.common.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Plain HTTP GETs of text and bytes. */
public final class HttpUtils {
    private static final HttpUtils INSTANCE = new HttpUtils();

    private final OkHttpClient client = new OkHttpClient();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    /** Fetches url in the background; the callback gets the body, or "" with success false. */
    public void httpGet(String url, HttpCallback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(false, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    boolean ok = response.isSuccessful() && body != null;
                    String text;
                    try {
                        text = ok ? body.string() : "";
                    } catch (IOException e) {
                        ok = false;
                        text = "";
                    }
                    callback.onResult(ok, text);
                }
            }
        });
    }

    /** The body of url as text, or "" when the request fails. Blocks. */
    public String httpGetSync(String url) {
        byte[] bytes = httpGetSyncBytes(url);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The body of url, or an empty array when the request fails. Blocks. */
    public byte[] httpGetSyncBytes(String url) {
        byte[] bytes = fetch(url);
        return bytes != null ? bytes : new byte[0];
    }

    /** The body of url, or null when the request fails. Blocks. */
    byte[] fetch(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            return response.isSuccessful() && body != null ? body.bytes() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public interface HttpCallback {
        void onResult(boolean success, String response);
    }
}
