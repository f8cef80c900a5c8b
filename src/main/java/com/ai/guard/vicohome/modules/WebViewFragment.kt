/*
 * Hosts a web page under a toolbar, with an overlay for loading and errors. URL and title come
 * from the arguments written by newInstance, or from setUrl. initView puts the overlay in its
 * spinner state, sets up the toolbar and calls loadUrl when a URL is present. loadUrl configures
 * the WebView and installs a client. Its error callbacks flag main-frame failures and switch the
 * overlay to retry mode. onPageFinished hides the overlay only when no main-frame failure was
 * flagged, and it shows or hides the toolbar according to back history.
 */
package com.ai.guard.vicohome.modules

import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvovia.common.utils.LogUtils
import com.ai.addxbase.mvvm.BaseFragment
import com.ai.guard.vicohome.R
import com.base.resmodule.view.MyToolBar
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [WebViewFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WebViewFragment : BaseFragment() {
    private lateinit var myToolBar: MyToolBar
    private var mUrl: String? = null
    private var mTitle: String? = null
    /**
     * Set only by main-frame errors and cleared by loadding and loadUrl. onPageFinished reads it
     * to decide whether the overlay stays up.
     */
    private var mLoadFailed = false
    /**
     * When arguments exist, onCreate overwrites mUrl, so a value set before onCreate is lost in
     * that case.
     */
    fun setUrl(url: String?) {
        this.mUrl = url
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys match the ones written by newInstance.
        if (arguments != null) {
            mUrl = requireArguments().getString("WEBVIEW_URL")
            mTitle = requireArguments().getString("EXTRA_ACTIVITY_TITLE")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view_junan
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Resets the overlay to its connecting state: container shown, spinner animating, retry
     * hidden. The retry listener installed here runs this method again and then loadUrl, which
     * restarts the whole cycle.
     */
    fun loadding() {
        mLoadFailed = false
        requireView().findViewById<LinearLayout>(R.id.ll_error_container_junan).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.loadding).startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading))
        requireView().findViewById<ImageView>(R.id.loadding).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_error_msg).text = getString(R.string.connect_server)
        requireView().findViewById<TextView>(R.id.ll_tv_error_retry).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.ll_tv_error_retry).setOnClickListener {
            loadding()
            loadUrl()
        }
    }

    /**
     * The container stays visible. Only the spinner is hidden and the retry button shown, so the
     * user sees the timeout text with a way to retry.
     */
    fun loadFail() {
        requireView().findViewById<ImageView>(R.id.loadding).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_error_msg).text = getString(R.string.connect_sever_timeout)
        requireView().findViewById<TextView>(R.id.ll_tv_error_retry).visibility = View.VISIBLE
    }

    override fun initView() {
        // Runs before the URL check, so an empty URL leaves the overlay showing its connecting
        // state.
        loadding()
        myToolBar = requireView().findViewById(R.id.my_tool_bar)
        myToolBar.setBgColor(Color.WHITE).setLeftDrawable(R.mipmap.ic_arrow_black)
                .setRightShowDrawable(false).setTitle(if (TextUtils.isEmpty(mTitle)) "" else mTitle)
                .setOnLeftClickListener {
                    // Back navigates only within the page history. On the first page the arrow
                    // does nothing.
                    if (requireView().findViewById<WebView>(R.id.webview_).canGoBack()) {
                        requireView().findViewById<WebView>(R.id.webview_).goBack()
                    }
                }
        myToolBar.titleToMiddle()
        myToolBar.setLeftShowDrawable(false)
        // loadUrl asserts mUrl is non-null, so this check keeps a null or empty URL away from it.
        if (TextUtils.isEmpty(mUrl)) {
            return
        }
        loadUrl()
    }

    /**
     * Every call reapplies the settings and replaces the client, so a retry gets fresh error
     * tracking.
     */
    fun loadUrl() {
        mLoadFailed = false
        val s = requireView().findViewById<WebView>(R.id.webview_).settings
        s.setAppCacheEnabled(true)
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+, compatibility mode lets a secure page load some insecure subresources
            // instead of blocking them all.
            s.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        requireView().findViewById<WebView>(R.id.webview_).isHorizontalScrollBarEnabled = false //水平不显示
        requireView().findViewById<WebView>(R.id.webview_).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LogUtils.e(TAG, "WebViewFragment===onPageStarted=======$url")
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "WebResourceError=======" + error.description)
                }
                LogUtils.e(TAG, "WebViewFragment===WebResourceError=======")
                // A subresource error still calls loadFail, but mLoadFailed stays false. For
                // example, a failed image shows retry briefly, then onPageFinished hides the
                // overlay.
                if (request.isForMainFrame) mLoadFailed = true
                loadFail()
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                LogUtils.e(TAG, "WebViewFragment===onReceivedHttpError=")
                if (request.isForMainFrame) mLoadFailed = true
                loadFail()
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                LogUtils.e(TAG, "WebViewFragment===onReceivedSslError=======")
                // Cancelling aborts the load on any certificate error. onReceivedError is not what
                // reports it, so the overlay remains in its current state.
                handler.cancel()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                LogUtils.e(TAG, "WebViewFragment===onPageFinished==" + url + "===" + mUrl + "}===" + url)
                // Callbacks can arrive after the view is destroyed, and requireView would then
                // throw.
                if (this@WebViewFragment.view == null) return
                if (!mLoadFailed) {
                    requireView().findViewById<LinearLayout>(R.id.ll_error_container_junan).visibility = View.GONE
                }
                // On the first history entry, the toolbar is hidden only when both the argument
                // title and the page title are empty, and the arrow is hidden. Deeper pages show
                // both.
                if (!requireView().findViewById<WebView>(R.id.webview_).canGoBack()) {
                    if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(view.title)) {
                        myToolBar.visibility = View.GONE
                    }
                    myToolBar.setLeftShowDrawable(false)
                } else {
                    myToolBar.visibility = View.VISIBLE
                    myToolBar.setLeftShowDrawable(true)
                }
                // The page title replaces the argument title on every finished load.
                myToolBar.setTitle(view.title)
            }
        }
        LogUtils.e(TAG, "loadUrl=====$mUrl")
        requireView().findViewById<WebView>(R.id.webview_).loadUrl(mUrl!!)
    }

    override fun onVisible() {
        super.onVisible()
    }

    override fun onDestroyView() {
        // The view can already be null here. The WebView is stopped and destroyed before super
        // tears the view down.
        val webView = view?.findViewById<WebView>(R.id.webview_)
        if (webView != null) {
            webView.stopLoading()
            webView.destroy()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // the fragment's view may already be gone at this point
        val webView = view?.findViewById<WebView>(R.id.webview_)
        if (webView != null) {
            webView.stopLoading()
            // pauseTimers is process-wide, so it pauses JavaScript timers for every WebView, not
            // just this one.
            webView.pauseTimers()
            webView.destroy()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param url 跳转的地址.
         * @param title 跳转的标题.
         * @return A new instance of fragment WebViewFragment.
         */
        @JvmStatic
        fun newInstance(url: String, title: String): WebViewFragment {
            // The argument keys must match the ones onCreate reads, or the URL and title come back
            // null.
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString("WEBVIEW_URL", url)
            args.putString("EXTRA_ACTIVITY_TITLE", title)
            fragment.arguments = args
            return fragment
        }
    }
}
