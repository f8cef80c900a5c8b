/*
 * Handles a tap on a notification: it takes a NotifyBean either from the "EXTRA_BUNDLE" extra or
 * from the "customerContent" query parameter of the intent's data URI, where that parameter is
 * parsed as JSON into an XGBean. It then routes by msgType to the home screen, the event player,
 * the library player or live view. Some types first need a server lookup through
 * NotifyHandlerViewModel. The activity observes that view model's notifyState, acts on the
 * returned response, then finishes. The activity also creates its own ViewModelStore and default
 * factory lazily for view-model lookups.
 */
package com.ai.guard.vicohome.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.SingleLibraryResponse
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.guard.vicohome.modules.HomeActivity
import com.ai.guard.vicohome.modules.library.LibraryActivity
import com.ai.guard.vicohome.modules.library.LibraryEventPlayActivity
import com.alibaba.fastjson.JSON

// 通知栏被点击
class NotifyClickActivity : BaseActivity(), LifecycleOwner, ViewModelStoreOwner,
    HasDefaultViewModelProviderFactory, SavedStateRegistryOwner {

    companion object {

        private val TAG_K = NotifyClickActivity::class.java.simpleName

        @JvmStatic
        fun buildPlayerIntent(
            context: Context,
            notifyBean: NotifyBean,
            doAlarm: Boolean
        ): Intent {
            // NEW_TASK lets a non-activity context start this activity, and CLEAR_TASK replaces
            // any existing task. The keys nested in "EXTRA_BUNDLE" must match the ones
            // handlerIntent and handlerPirAction read back.
            val intent = Intent(context, NotifyClickActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                putExtra("EXTRA_BUNDLE",Bundle().apply {
                    putParcelable("KEY_NOTIFY_BEAN", notifyBean)
                    putBoolean("EXTRA_NOTIFICATION_DO_ALARM", doAlarm)
                })
            }
            LogUtils.d(TAG_K,"putExtra sn="+notifyBean.device.serialNumber+",traceId="+notifyBean.traceId+",videoEvent="+notifyBean.videoEvent)
            return intent
        }
    }

    private var viewModel: NotifyHandlerViewModel? = null
    private var mDefaultFactory: ViewModelProvider.Factory? = null
    private var mViewModelStore: ViewModelStore? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG_K,"onCreate")
        // ViewModelHelper is given this activity as owner, which exposes the lazily built store
        // and factory defined at the bottom of the class.
        viewModel = ViewModelHelper.get(NotifyHandlerViewModel::class.java, this)
        viewModel?.apply {
            // The emitted value carries a pair of the lookup response and the extras bundle. A
            // null response opens the home screen, a SingleLibraryResponse is routed to
            // handlerPirAction, and any other response does nothing. Every branch ends in
            // finish().
            notifyState?.observe(this@NotifyClickActivity, Observer {
                when (val result = it.second.first) {
                    null -> {
                        LogUtils.d(TAG_K,"viewModel  null")
                        startActivity(Intent(this@NotifyClickActivity, HomeActivity::class.java))
                    }
                    is SingleLibraryResponse -> {
                        LogUtils.d(TAG_K,"viewModel  SingleLibraryResponse")
                        handlerPirAction(result, it.second.second)
                    }
                    else -> {
                        LogUtils.d(TAG_K,"viewModel  else")
                    }
                }
                finish()
            })
        }
        // The observer is registered before the intent is handled, so it is already in place when
        // a lookup started by handlerIntent reports back.
        handlerIntent(intent)
    }

    /**
     * The activity's intent property is not replaced here. getDefaultViewModelProviderFactory
     * keeps reading the first intent's extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.d(TAG_K,"onNewIntent")
        handlerIntent(intent)
    }

    // 保存状态前将生命周期标记为 CREATED
    override fun onSaveInstanceState(outState: Bundle) {
        (lifecycle as? LifecycleRegistry)?.setCurrentState(Lifecycle.State.CREATED)
        // The lifecycle state is lowered before super runs, while the base class saves state.
        super.onSaveInstanceState(outState)
    }

    private fun handlerIntent(intent: Intent) {
        intent.also {
            val bundle = it.getBundleExtra("EXTRA_BUNDLE")
            // A present "EXTRA_BUNDLE" marks a notification built by buildPlayerIntent. Otherwise
            // the payload is expected in the data URI.
            if (bundle != null) {// fcm
                val notifyBean = bundle.getParcelable<NotifyBean>("KEY_NOTIFY_BEAN")
                val videoEvent = bundle.getString("VIDEO_EVENT")
                LogUtils.d(TAG_K,"handlerIntent  fcm   notifyBean is null "+notifyBean)
                notifyBean?.let { msg -> handlerMsgAction(msg, it) }
            } else {// 腾讯
                val customerUrl = it.data
                LogUtils.d(TAG_K,"handlerIntent  xg 腾讯")
                customerUrl?.apply {
                    getQueryParameter("customerContent")?.also {
                        LogUtils.d(TAG_K,"customerContent="+it)
                        // The bean starts with the channel id and "301", and copyTo then fills it
                        // from the parsed JSON.
                        val notifyBean = NotifyBean(MsgHandlerJava.notifyChannelId,"301")
                        val xgBean  = try {
                           JSON.parseObject(it,XGBean::class.java)
                        }catch (e:Exception){
                            LogUtils.d("NotifyClickActivity",e.toString())
                            HomeActivity.jumpAndSelectIndex(this@NotifyClickActivity,1001)
                            null
                        }
                        xgBean?.let { _xgBean->
                            _xgBean.copyTo(notifyBean)

                            try {
                                val bundle =  Bundle().apply {
                                    putParcelable("KEY_NOTIFY_BEAN", notifyBean)
                                    putBoolean("EXTRA_NOTIFICATION_DO_ALARM", false)
                                }
                                // The bundle is attached to the incoming intent, so
                                // handlerMsgAction reads doAlarm as false from it.
                                intent.putExtra("EXTRA_BUNDLE",bundle)
                                handlerMsgAction(notifyBean, intent)
                            } catch (tw: Throwable) {
                                LogUtils.d(TAG, "exec handlerIntent tengxun error ", tw)
                                tw.printStackTrace()
                                HomeActivity.jumpAndSelectIndex(this@NotifyClickActivity,1001)
                            }
                        }

                    }
                }

            }
        }
    }

    private fun handlerPirActionEvent(videoevent: String){
        // Home is opened at index 1002 first, so the event player is started on top of it.
        val intent = LibraryEventPlayActivity.buildPlayerIntent(this, videoevent)
        HomeActivity.jumpAndSelectIndex(this, 1002)
        startActivity(intent)
    }
    private fun handlerPirAction(response: BaseResponse?, bundle: Bundle) {
        // This cast succeeds only because the observer calls this method solely after its
        // SingleLibraryResponse check.
        val result = response as SingleLibraryResponse
        LogUtils.d(TAG_K,"handlerPirAction with result=${result.result},bundle=$bundle")
        // A negative result code falls back to live view. For example, -1 with a device serial
        // "A1" starts auto living on "A1", while 0 opens the library player. Without a serial,
        // nothing is started.
        if(result.result<0||result.result>Int.MAX_VALUE){
            bundle.let{
                val notifyBean = it.getParcelable<NotifyBean>("KEY_NOTIFY_BEAN")
                val doAlarm = it.getBoolean("EXTRA_NOTIFICATION_DO_ALARM")
                val snNo = notifyBean?.device?.serialNumber
                LogUtils.d(TAG_K,"handlerPirAction to living with snNo=$snNo,doAlarm=$doAlarm")
                snNo?.let {
                    HomeActivity.startAutoLiving(this,it,doAlarm)
                }
            }
        }else{
            LogUtils.d(TAG_K,"handlerPirAction to library player ")
            val libraryBean = result.data

            val intent = LibraryActivity.buildPlayerIntent(this, libraryBean)
            // The original extras, including the NotifyBean and doAlarm, are forwarded to the
            // library player.
            intent.putExtras(bundle)
            HomeActivity.jumpAndSelectIndex(this, 1002)
            startActivity(intent)
        }
    }

    private fun handlerMsgAction(notifyBean: NotifyBean, intent: Intent) {
        // The tapped notification is removed by its own id before routing.
        NotificationManagerCompat.from(this).cancel(notifyBean.notificationId)
        // If there is no bundle, an empty one is used, so doAlarm reads as false.
        val extras = intent.getBundleExtra("EXTRA_BUNDLE") ?: Bundle()
        LogUtils.d(TAG_K,"handlerMsgAction start 1  "+notifyBean.msgType)
        when (notifyBean.msgType) {
            101, 102, 301 -> {
                HomeActivity.jumpAndSelectIndex(this, 1001)
                finish()
            }

            // apply returns its non-null receiver, so each ?: step runs only when the field before
            // it is null. The order is videoEvent, then traceId, then device serial. The traceId
            // branch does not finish here because the notifyState observer calls finish().
            2 -> {
                notifyBean.videoEvent?.apply {
                    handlerPirActionEvent(this)
                    finish()
                }?:notifyBean.traceId?.apply {
                    viewModel?.getSingleLibraryByTraceId(this, extras)
                }?:run{
                    val doAlarm = extras.getBoolean("EXTRA_NOTIFICATION_DO_ALARM")
                    notifyBean.device?.serialNumber?.let {
                            HomeActivity.startAutoLiving(this, it, doAlarm)
                            LogUtils.e(TAG_K,"handlerMsgAction error with  msgType=TYPE_PIR_SLICE and traceId=null, and start auto living")
                        }
                    finish()
                }
            }

            1 -> {
                // As with the traceId lookup, finishing is left to the notifyState observer.
                viewModel?.getSingleLibraryByLibraryId(notifyBean.library.libraryId, extras)
            }

            else -> {
                LogUtils.d(TAG_K, String.format("unknow type while handlerMsgAction,type=%s", notifyBean.msgType))
                finish()
            }
        }
    }

    /**
     * The store is created on first request and reused afterwards. A request made before the
     * activity is attached to the application throws.
     */
    override fun getViewModelStore(): ViewModelStore {
        if (application == null) {
            throw IllegalStateException("Your activity is not yet attached to the " + "Application instance. You can't request ViewModel before onCreate call.")
        }
        if (mViewModelStore == null) {
            mViewModelStore = ViewModelStore()
        }
        return mViewModelStore!!
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        if (application == null) {
            throw IllegalStateException("Your activity is not yet attached to the " + "Application instance. You can't request ViewModel before onCreate call.")
        }
        if (mDefaultFactory == null) {
            // The factory is built once, using the extras of the intent present at the first call
            // as default state for saved-state view models.
            mDefaultFactory =
                SavedStateViewModelFactory(application, this, intent?.extras)
        }
        return mDefaultFactory!!
    }
}
