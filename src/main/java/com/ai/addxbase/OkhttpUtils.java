package com.ai.addxbase;

import com.belvovia.common.utils.LogUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Plain OkHttp calls outside the API client: a file upload as a multipart form. */
public final class OkhttpUtils {
    private static final String TAG = "OkhttpUtils";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private OkhttpUtils() {
    }

    /** Told the upload's outcome (true when the server took it) and the uploaded file's name. */
    public interface UploadCallback {
        void onResult(boolean ret, String fileName);
    }

    /**
     * POSTs the bytes as the form's "file" part (named fileName, of the given media type) beside
     * the params, in the background; the callback runs on OkHttp's thread.
     */
    public static void upload(String url, String mediaType, String fileName, byte[] bytes, UploadCallback callback,
                              Map<String, String> params) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.addFormDataPart(param.getKey(), param.getValue());
        }
        form.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse(mediaType), bytes));
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, "upload failed: " + fileName, e);
                callback.onResult(false, fileName);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                callback.onResult(response.isSuccessful(), fileName);
            }
        });
    }
}
