/*
 * Shows the result of the linking callback. onCreate reads state, scope and code from the
 * launching URI, shows a loading dialog and passes code and state to bindResult. It then observes
 * the returned LiveData: SUCCESS whose text contains LINKED shows "SUCCESS", any other SUCCESS or
 * ERROR shows "ERROR". Every emission reveals the result panel and dismisses the dialog. The
 * toolbar back button leads to the home screen.
 */
package com.ai.addxavlinkage.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvovia.common.utils.IntentUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addxavlinkage.ADDXAvlinkage
import com.ai.addxavlinkage.viewmodel.AccountViewModel
import com.ai.addxbase.mvvm.BaseActivity
import com.base.resmodule.view.MyToolBar
import com.example.addxavlinkage.R

class LinkResultActivity : BaseActivity(),View.OnClickListener {

    /**
     * These come from the redirect URI and are null when there is no data or the key is missing.
     */
    private var scope :String? = null
    private var state :String? = null
    private var code :String? = null

    private val QUERY_PARAMETER_KEY_STATE = "state"
    private val QUERY_PARAMETER_KEY_SCOPE = "scope"
    private val QUERY_PARAMETER_KEY_CODE = "code"
    /**
     * This marker is searched for in the success payload's text.
     */
    private val LINKED = "LINKED"

    override fun getLayoutId(): Int {
        return R.layout.activity_linkresult
    }

    /**
     * Assigned in onCreate before bindResult, which receives it through !!.
     */
    private var mAccountViewModel : AccountViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action: Intent = intent
        val data: Uri? = action.getData()
        state = data?.getQueryParameter(QUERY_PARAMETER_KEY_STATE)
        scope = data?.getQueryParameter(QUERY_PARAMETER_KEY_SCOPE)
        code = data?.getQueryParameter(QUERY_PARAMETER_KEY_CODE)
        mAccountViewModel = ViewModelHelper.get(AccountViewModel::class.java, this)
        showLoadingDialog()
        // Sends a fixed provider name, the callback code and state, and null as the fourth
        // argument; scope is read but not sent.
        var mapLiveData : MutableLiveData<Pair<AccountViewModel.State, String>>  = ADDXAvlinkage.get().bindResult("amazon",code,state,null, mAccountViewModel!!)!!
        
        val toolBar = findViewById<MyToolBar>(R.id.toolbar)
        toolBar.setLeftDrawable(R.mipmap.ic_arrow_black)
            .setOnLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //进入首页
                    val appIntent = Intent()
                    // Back opens the home screen by class name only if IntentUtils reports it can
                    // be started, and this screen closes either way.
                    appIntent.setClassName(context, "com.ai.guard.vicohome.modules.HomeActivity")
                    if (IntentUtils.canStartActivity(context, appIntent)) {
                        context.startActivity(appIntent)
                    }
                    activity?.finish()
                }
            })

        mapLiveData?.observe(this,object : Observer<Pair<AccountViewModel.State, String>>{
            public override fun onChanged(pair: Pair<AccountViewModel.State, String>) {
                when(pair.first){
                    AccountViewModel.State.SUCCESS  -> {
                        // For example, SUCCESS with text containing "LINKED" shows SUCCESS, while
                        // SUCCESS with any other text shows ERROR.
                        if(pair.second.contains(LINKED)){
                            findViewById<TextView>(R.id.tv_linkresult).setText("SUCCESS")
                        }else{
                            findViewById<TextView>(R.id.tv_linkresult).setText("ERROR")
                        }
                    }
                    AccountViewModel.State.ERROR  -> {
                        findViewById<TextView>(R.id.tv_linkresult).setText("ERROR")
                    }
                    else ->{
                    }
                }
                // This runs for every emission, including states not matched above, so the panel
                // appears even when the text was left unchanged.
                showResult()
                dismissLoadingDialog()
            }

        })
    }


    /**
     * Makes the result panel visible; it is called only after a result arrives.
     */
    public fun showResult(){
        findViewById<ConstraintLayout>(R.id.cl_linkresult).visibility = View.VISIBLE
    }

    override fun onClick(p0: View?) {

    }

}
