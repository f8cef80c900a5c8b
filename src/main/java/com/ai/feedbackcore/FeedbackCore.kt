/*
 * Submits user feedback as Zendesk support tickets and lists the user's existing tickets, all
 * through one shared FeedbackCore instance. Both public operations first call
 * getFeedbackTokenAndInitZendesk. On first use it fetches a JWT from the backend, reads the
 * Zendesk URL and ids from SettingsStore, and initializes the Zendesk and Support singletons;
 * later calls go straight to success. A commit with attachments starts one upload per file, and
 * each AttachmentUploadCallback gets this core and a shared counter that checkUploadIndex counts
 * down, so the ticket is sent once the counter reaches zero. Results reach the caller through
 * callbackSuccess or callbackError, which log before forwarding.
 */
package com.ai.feedbackcore

import android.content.Context
import android.text.TextUtils
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.UriUtils
import com.ai.addx.model.ZenDeskConfig
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.response.ZenDeskResponse
import com.ai.addxbase.AddxConfig
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.CallBack
import com.ai.addxbase.Cancelable
import com.ai.addxbase.SettingsStore
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.util.BuildEnvUtils
import com.ai.addxnet.ApiClient
import com.alibaba.fastjson.JSON
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.CreateRequest
import zendesk.support.CustomField
import zendesk.support.ProviderStore
import zendesk.support.Request
import zendesk.support.Support
import zendesk.support.UploadProvider

class FeedbackCore{

    companion object {
        /**
         * SYNCHRONIZED lazy guarantees a single instance even when getInstance is first called
         * from several threads at once.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED){ FeedbackCore() }
        @JvmStatic
        fun getInstance() : FeedbackCore{
            return lazyInstance.value
        }
    }

    /**
     * Logs and forwards a failure, and passes a null message on as an empty string.
     */
    private fun callbackError(
        callback: CallBack<*>,
        code: Int,
        msg: String?
    ){
        Logger.d("FeedbackCore", "message :"+ msg + "  code "+ code)
        callback.onError(code, msg?:"")
    }

    /**
     * Starts one upload per attachment URI but sends no ticket itself. All uploads share the same
     * names list and single-slot counter, which starts at the URI count, so the final submit can
     * wait for every upload.
     */
    private fun submitAttachAndFeedback(model: CommitFeedbackBean, callback: CallBack<Any>, provider: ProviderStore){
            val names = ArrayList<String>()
            // The !! holds because commitFeedback calls this only when attachUris is non-empty. An
            // IntArray lets every callback decrement one shared value.
            val mCounter = intArrayOf(model.attachUris!!.size)
            model.attachUris?.forEach { uri ->
                val localFile = UriUtils.uri2File(uri)
                val uploadProvider: UploadProvider = provider.uploadProvider()
                uploadProvider.uploadAttachment(localFile.name, localFile,
                FeedbackFiles.getMimeType(localFile.name),
                AttachmentUploadCallback(names, this, mCounter,
                    model, callback, provider))
            }
    }

    /**
     * Success counterpart of callbackError: logs, maps a null message to an empty string and
     * forwards optional data, which defaults to null.
     */
    internal fun <T> callbackSuccess(
        callback: CallBack<T>,
        code: Int,
        msg: String?,
        data: T? = null
    ){
        Logger.d("FeedbackCore", "message :"+ msg + "  code "+ code)
        callback.onSuccess(code, msg?:"", data)
    }

    /**
     * Runs once per finished upload. It decrements the shared counter and, when the counter
     * reaches zero, stores the collected names as the ticket's attachments and submits. With three
     * URIs the counter goes 3, 2, 1, 0, and only the third call submits.
     */
    internal fun checkUploadIndex(
        mCounter : IntArray,
        model: CommitFeedbackBean,
        names: ArrayList<String>,
        callback: CallBack<Any>,
        provider: ProviderStore
    ){
        mCounter[0]--
        if (mCounter[0] == 0) {
            Logger.d("FeedbackCore", "attach size :"+ names.size)
            model.attachmentList = names
            submitFeedbackRequest(model, callback, provider)
        }
    }

    /**
     * Sets up the Zendesk core with URL, app id and client id, attaches the JWT identity, then
     * initializes Support on top of it. The order matters because Support.init takes the already
     * configured Zendesk instance, and Support.provider() is needed by both public operations.
     */
    private fun init(context: Context, config: ZenDeskConfig) {
        SettingsStore.getInstance(MyApp.getInstance())
        // An empty URL is replaced by a fixed default, so Zendesk.init always receives a non-empty
        // URL.
        if (TextUtils.isEmpty(config.getUrl())) {
            Logger.d("FeedbackCore","server url is null ")
            config.url = "https://support.example"
        }
        Logger.d("FeedbackCore","init Zendesk config:" + config)
        Zendesk.INSTANCE.init(context, config.getUrl(), config.getAppId(), config.getClientId())
        val identity = JwtIdentity(config.getToken())
        Zendesk.INSTANCE.setIdentity(identity)
        Support.INSTANCE.init(Zendesk.INSTANCE)
        Logger.d("FeedbackCore","init:" + config)
    }

    /**
     * Builds a CreateRequest from the model and sends it through the request provider. Zendesk
     * success maps to code 0 with no data, and any Zendesk error maps to -20002 with the reason
     * appended.
     */
    private fun submitFeedbackRequest(model: CommitFeedbackBean, callback: CallBack<Any>, provider: ProviderStore){

        val createRequest = CreateRequest()
        createRequest.setAttachments(model.attachmentList)
        // The same desc text serves as both the ticket body and its subject.
        createRequest.setDescription(model.desc)
        createRequest.setSubject(model.desc)
        val tags = ArrayList<String>()
        // Tags are, in order: the build environment, the question value or OTHERS when it is
        // unset, then any extra tags in their given order.
        val env = BuildEnvUtils.getInstance().getEnv()
        tags.add(env)

        tags.add(
            model.question ?: Question.OTHERS.valueString
        )
        model.appendTags?.forEach {
            tags.add(it)
        }
        // Zendesk 工单自定义字段
        val fields = ArrayList<CustomField>()
        // Ticket custom fields are keyed by numeric field ids. The values come from the model, the
        // tenant id from AddxConfig and the upload node from FeedbackFiles.
        val devInfo = CustomField(360031732334L, model.phoneInfo)
        val userInfo = CustomField(360031732354L, model.userInfo)
        val appInfo = CustomField(360031732374L, model.deviceInfo)
        val ticketFrom = CustomField(360055704274L, model.ticketFrom)
        val devModel = CustomField(1500000158462L, model.firstDeviceModel)
        val platformId = CustomField(1500000527042L, model.platformId)
        val sn = CustomField(360055573334L, model.sn)
        val email = CustomField(360055573354L, model.email)
        val clientOS = CustomField(1500000527042L, "Android")
        val tanangtid = CustomField(360057326613L,AddxConfig.getInstance().getmTenantId())
        val vipItem = CustomField(360057322513L, model.vipItem)
        val vipList = CustomField(360056322934L, model.vipList)
        val uploadNode = CustomField(13219272433177L, FeedbackFiles.getZendeskUploadNode())
        fields.add(platformId)
        fields.add(sn)
        fields.add(email)
        fields.add(devInfo)
        fields.add(userInfo)
        fields.add(appInfo)
        fields.add(ticketFrom)
        fields.add(devModel)
        fields.add(clientOS)
        fields.add(tanangtid)
        fields.add(vipItem)
        fields.add(vipList)
        fields.add(uploadNode)
        createRequest.setCustomFields(fields)
        createRequest.setTags(tags)

        // The whole request is logged as JSON, including every custom field value.
        Logger.d("FeedbackCore","submit info : "+ JSON.toJSONString(createRequest))
        provider.requestProvider()
            .createRequest(createRequest, object : ZendeskCallback<Request?>(){
                override fun onSuccess(result: Request?) {
                    callbackSuccess(callback, 0, "", null)
                }
                override fun onError(errorResponse: ErrorResponse) {
                    callbackError(
                        callback, -20002,
                        "zendesk feedback failed:" + errorResponse.getReason()
                    )
                }
            })
    }

    /**
     * Entry point for sending feedback. It makes sure Zendesk is ready, then creates the ticket
     * directly when attachUris is null or empty, or uploads first otherwise. Init failures are
     * reported as -20002 carrying the init message.
     */
    fun commitFeedback(model: CommitFeedbackBean, callback: CallBack<Any>) {
        getFeedbackTokenAndInitZendesk(object : CallBack<String> {
            override fun onSuccess(code: Int, msg: String, data: String?) {
                val provider = Support.INSTANCE.provider()
                // Support.provider() can be null if Support was never initialized.
                if (provider == null) {
                    callbackError(callback, -20002, "zendesk sdk not inited or zendesk internal error")
                    return
                }
                if (model.attachUris.isNullOrEmpty()){
                    submitFeedbackRequest(model, callback, provider)
                }else{
                    submitAttachAndFeedback(model, callback, provider)
                }
            }
            override fun onError(code: Int, msg: String?) {
                callbackError(callback, -20002, msg)
            }
        })
    }

    /**
     * Fetches all tickets of the current identity and passes the list as the success data.
     * Failures from init and from Zendesk are both reported with code -20001.
     */
    fun getFeedbackList(callback: CallBack<List<Request>>){
        getFeedbackTokenAndInitZendesk(object : CallBack<String> {
            override fun onSuccess(code: Int, msg: String, data: String?) {
                val provider = Support.INSTANCE.provider()
                if (provider != null) {
                    provider.requestProvider().getAllRequests(object : ZendeskCallback<List<Request>>() {
                            override fun onSuccess(requestsSystem: List<Request>) {
                                callbackSuccess(callback, 0, "", requestsSystem)
                            }
                            override fun onError(errorResponse: ErrorResponse) {
                                callbackError(callback, -20001, errorResponse.getReason())
                            }
                        })
                }
            }
            override fun onError(code: Int, msg: String?) {
                callbackError(callback, -20001, msg)
            }
        })
    }


    /**
     * Returns a Cancelable for the pending init. When Zendesk is already initialized, the callback
     * fires before this method returns and no backend request is made. Otherwise, a coroutine on
     * the main scope fetches the token and calls back later.
     */
    fun getFeedbackTokenAndInitZendesk(callback: CallBack<String>): Cancelable {

        val launcher = if (!Zendesk.INSTANCE.isInitialized()) {
            MainScope().launch {
                val task = ApiClient.getInstance().getZendeskToken(BaseEntry())
                var response: ZenDeskResponse? = null
                response = AppConfigHolder.await(task) as ZenDeskResponse?
                if (response == null || response?.result != 0) {
                    callbackError(callback, -1, "feedback init failed")
                    return@launch
                }
                val zendeskConfig = ZenDeskConfig()
                zendeskConfig.url = SettingsStore.getInstance(MyApp.getInstance()).zendeskUrl
                zendeskConfig.appId = SettingsStore.getInstance(MyApp.getInstance()).zendeskAppid
                zendeskConfig.clientId = SettingsStore.getInstance(MyApp.getInstance()).zendeskClientid
                // The token from the response becomes the JwtIdentity set during init.
                zendeskConfig.token = response?.data
                init(MyApp.getInstance(), zendeskConfig)
                callbackSuccess(callback, 0, "feedback init success", null)
            }
        } else {
            callback.onSuccess(0, "feedback init success")
            null
        }

        // Cancelling stops the token coroutine if it is still running, and then the callback is
        // never invoked. When no coroutine was started, launcher is null and cancel does nothing.
        return Cancelable {
            launcher?.cancel()
        }
    }
}
