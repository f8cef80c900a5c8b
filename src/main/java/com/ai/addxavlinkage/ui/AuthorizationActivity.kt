/*
 * Handles an incoming account-linking authorization request. onCreate reads client_id,
 * response_type, state, scope and redirect_uri from the launching Intent's data URI, or, when
 * there is none, from a link saved in SharePreManager. updateLoginState then hands a logged-out
 * user to the splash screen, after saving the link so the request can be picked up from storage
 * later. Allow calls next, which requests an authorization and passes the returned url to
 * startAuthor to open; deny calls notAllow. Both next and notAllow clear the saved link.
 */
package com.ai.addxavlinkage.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvovia.common.utils.IntentUtils
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.Utils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addxavlinkage.ADDXAvlinkage
import com.ai.addxavlinkage.viewmodel.AccountViewModel
import com.ai.addxbase.AccountManager
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.base.resmodule.view.MyToolBar
import com.example.addxavlinkage.R

class AuthorizationActivity : BaseActivity(),View.OnClickListener {

    /**
     * Set in onCreate; next dereferences it with !!, so next must not run before onCreate.
     */
    private var mAccountViewModel : AccountViewModel? = null
    /**
     * These request fields are filled once in onCreate; each stays null when its key is absent
     * from the URI.
     */
    private var responseType :String? = null
    private var clientId :String? = null
    private var redirectUri :String? = null
    private var scope :String? = null
    private var state :String? = null

    /**
     * The same keys are read from the live intent URI and from the saved link, so both sources
     * must use these names.
     */
    private val QUERY_PARAMETER_KEY_CLIENT_ID = "client_id"
    private val QUERY_PARAMETER_KEY_RESPONSE_TYPE = "response_type"
    private val QUERY_PARAMETER_KEY_STATE = "state"
    private val QUERY_PARAMETER_KEY_SCOPE = "scope"
    private val QUERY_PARAMETER_KEY_REDIRECT_URI = "redirect_uri"

    override fun getLayoutId(): Int {
        return R.layout.activity_authorization
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action: Intent = intent
        val data: Uri? = action.getData()
        mAccountViewModel = ViewModelHelper.get(AccountViewModel::class.java, this)
        if (data != null) {
            clientId = data.getQueryParameter(QUERY_PARAMETER_KEY_CLIENT_ID)
            responseType = data.getQueryParameter(QUERY_PARAMETER_KEY_RESPONSE_TYPE)
            state = data.getQueryParameter(QUERY_PARAMETER_KEY_STATE)
            scope = data.getQueryParameter(QUERY_PARAMETER_KEY_SCOPE)
            redirectUri = data.getQueryParameter(QUERY_PARAMETER_KEY_REDIRECT_URI)
        }else{
            // With no intent data, fall back to the link that updateLoginState saved earlier, so a
            // request interrupted by login can resume.
            var share : SharePreManager= SharePreManager.getInstance(activity as Context)
            val info: String? = share.getAuthorization()
            val uri: Uri = Uri.parse(info)
            clientId = uri.getQueryParameter(QUERY_PARAMETER_KEY_CLIENT_ID)
            responseType = uri.getQueryParameter(QUERY_PARAMETER_KEY_RESPONSE_TYPE)
            state = uri.getQueryParameter(QUERY_PARAMETER_KEY_STATE)
            scope = uri.getQueryParameter(QUERY_PARAMETER_KEY_SCOPE)
            redirectUri = uri.getQueryParameter(QUERY_PARAMETER_KEY_REDIRECT_URI)
        }

        LogUtils.d(TAG,"redirectUri"+redirectUri)
        // Runs after the fields are parsed; when the user is not logged in it launches the splash
        // screen and finishes this activity.
        updateLoginState()
        findViewById<TextView>(R.id.authorization_allow_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.authorization_notallow_tv).setOnClickListener(this)
        val toolBar = findViewById<MyToolBar>(R.id.toolbar)
        toolBar.setLeftDrawable(R.mipmap.ic_arrow_black)
            .setOnLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //进入首页
                    val appIntent = Intent()
                    // Back goes to the home screen by class name, started only if IntentUtils
                    // reports it can be started, then this screen closes either way.
                    appIntent.setClassName(context, "com.ai.guard.vicohome.modules.HomeActivity")
                    if (IntentUtils.canStartActivity(context, appIntent)) {
                        context.startActivity(appIntent)
                    }
                    activity?.finish()
                }
            })
        //按名称查找图片资源
        val resid: Int = resources.getIdentifier("authorization_logo", "mipmap", Utils.getApp().getPackageName())
        findViewById<ImageView>(R.id.authorization_left_iv).setImageResource(resid);
    }


    /**
     * Expects state.second to be a JSON string with a "url" field, for example {"url":"..."},
     * which is sent to an ACTION_VIEW intent. Unparsable JSON, a null pair or a missing url only
     * dismisses the loading dialog and leaves the screen open. The State in first is not checked.
     */
    private fun startAuthor(state: Pair<AccountViewModel.State, String>?) {
        val objt: JSONObject? = try { JSON.parseObject(state?.second) } catch (e: Exception) { null }
        if (objt?.get("url") == null) {
            dismissLoadingDialog()
            return
        }
        LogUtils.d(TAG,"URI"+Uri.parse(objt.get("url").toString()))
        startActivity(Intent("android.intent.action.VIEW",Uri.parse(objt.get("url").toString())))
        dismissLoadingDialog()
        // Records a notification flag in preferences before closing the screen.
        var share : SharePreManager= SharePreManager.getInstance(activity as Context)
        share.setAppAlexaNotification(true)
        finish()
    }


    /**
     *  未登录时保存授权链接并跳转登录页
     */
    private fun updateLoginState() {
        val info = AccountManager.getInstance().info
        // state 1 counts as logged in, so nothing is saved and no redirect happens.
        if (info != null && info.state == 1) {
            return
        }

        var share : SharePreManager= SharePreManager.getInstance(activity as Context)
        val action: Intent = intent
        // Saves only when data exists, so a link stored earlier is not overwritten when the screen
        // was opened without one.
        if (action.getData() != null) {
            share.setAuthorization(action.getData())
        }

        //跳转登录页
        val appIntent = Intent()
        appIntent.setClassName(context, "com.ai.guard.vicohome.SplashActivity")
        // The extra "type" = 2 is passed to the splash screen.
        appIntent.putExtra("type",2)
        if (IntentUtils.canStartActivity(context, appIntent)) {
            context.startActivity(appIntent)
        }
        finish()
        return
    }

    override fun onClick(v: View?) {
        // Taps are dispatched by view id; a null view or an unmatched id does nothing.
        val id: Int? = v?.id
        if (id != null) {
            when (id) {
                R.id.authorization_allow_tv -> {
                    next()
                }
                R.id.authorization_notallow_tv -> {
                    notAllow()
                }
            }
        }
    }

    public fun next(){
        // Sends the literal response type "code" rather than the parsed responseType field. Each
        // value the returned LiveData emits while this activity is active goes to startAuthor.
        ADDXAvlinkage.get().authorization("code",clientId,scope,redirectUri,
            state,null, mAccountViewModel!!)!!.observe(this,object : Observer<Pair<AccountViewModel.State, String>>{
            override fun onChanged(state: Pair<AccountViewModel.State, String>?) {
                startAuthor(state)
            }

        })
        // The dialog is shown after subscribing and is dismissed in startAuthor.
        showLoadingDialog()

        var share : SharePreManager= SharePreManager.getInstance(activity as Context)
        // The saved link is cleared as soon as the request is sent, so it is not reused on a later
        // launch.
        share.setAuthorization(null)
    }

    /**
     * Declining clears the saved link, opens a fixed web link through ACTION_VIEW and closes the
     * screen.
     */
    private fun notAllow(){
        var share : SharePreManager= SharePreManager.getInstance(activity as Context)
        share.setAuthorization(null)
        startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://pitangui.amazon.com/api/skill/link/YOUR_SKILL_ID")))
        finish()
    }



}
