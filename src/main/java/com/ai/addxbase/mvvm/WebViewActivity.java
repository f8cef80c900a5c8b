package com.ai.addxbase.mvvm;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.addxbase.R;

/** Shows a web page (terms, privacy policy, help) with its title in the title bar. */
public class WebViewActivity extends BaseToolBarActivity {
    private static final String EXTRA_URL = "WEBVIEW_URL";
    private static final String EXTRA_TITLE = "EXTRA_ACTIVITY_TITLE";

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shows the page; withDevice: the page is about the device (the page keeps it as "DEVICE_BEAN"). */
    public static void start(Context context, String url, String title, boolean withDevice, com.ai.addx.model.DeviceBean device) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (withDevice) {
            intent.putExtra("DEVICE_BEAN", device);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shows the page for a result, carrying the extras of params along. */
    public static void startResultWithLoadParams(android.app.Activity activity, String url, String title, int requestCode, Intent params) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        if (params != null && params.getExtras() != null) {
            intent.putExtras(params.getExtras());
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Shows the page for a result; the extras of params go along. */
    public static void startResult(android.app.Activity activity, String url, String title, int requestCode, Intent params) {
        startResultWithLoadParams(activity, url, title, requestCode, params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public String getToolBarTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected void initView() {
        super.initView();
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
