package com.ai.addxavlinkage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.ai.addx.model.request.LinkageAuthorizationEntry
import com.ai.addx.model.request.LinkagePlatformEntry
import com.ai.addx.model.request.LinkageResultEntry
import com.ai.addx.model.response.LinkageResponse
import com.ai.addxavlinkage.viewmodel.AccountViewModel
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import com.belvovia.common.utils.IntentUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Linking the user's cameras to a voice assistant (Alexa, Google Assistant) through the cloud.
 * Each call answers on the LiveData it returns: SUCCESS with the cloud's data as JSON text (the
 * links to open, a status), or ERROR with the cloud's message; it runs as long as the view model.
 * The assistants' apps and Amazon's sign-in page are outside the app: they are opened by intents.
 */
class ADDXAvlinkage private constructor() {

    companion object {
        /** The Alexa app, which takes the app-to-app link when installed. */
        const val ALEXA_APP_PACKAGE = "com.amazon.dee.app"
        private val instance = ADDXAvlinkage()

        @JvmStatic
        fun get(): ADDXAvlinkage = instance
    }

    /** Alexa only, as the older Alexa page asks for it: the same as bindPlatform. */
    fun bindAlexa(tenant: String, platform: String, extra: Any?, vm: AccountViewModel): MutableLiveData<Pair<AccountViewModel.State, String>>? =
        bindPlatform(tenant, platform, extra, vm)

    /** Starts linking: the answer holds "loginParams" with the links to open. */
    fun bindPlatform(tenantId: String, platform: String, extra: Any?, vm: AccountViewModel): MutableLiveData<Pair<AccountViewModel.State, String>>? =
        call(vm, ApiClient.getInstance().linkPlatform(LinkagePlatformEntry().apply { this.platform = platform }))

    fun unBind(tenantId: String, platform: String, extra: Any?, vm: AccountViewModel): MutableLiveData<Pair<AccountViewModel.State, String>>? =
        call(vm, ApiClient.getInstance().unlinkPlatform(LinkagePlatformEntry().apply { this.platform = platform }))

    /** The user allows an assistant's link request: the answer holds the "url" that returns to the assistant. */
    fun authorization(
        responseType: String, clientId: String?, scope: String?, redirectUri: String?, state: String?,
        extra: Any?, vm: AccountViewModel
    ): MutableLiveData<Pair<AccountViewModel.State, String>>? =
        call(vm, ApiClient.getInstance().linkageAuthorize(LinkageAuthorizationEntry().apply {
            this.responseType = responseType
            this.clientId = clientId
            this.scope = scope
            this.redirectUri = redirectUri
            this.state = state
        }))

    /** The assistant's app came back with its code: the answer's status is "LINKED" once linked. */
    fun bindResult(platform: String, code: String?, state: String?, extra: Any?, vm: AccountViewModel): MutableLiveData<Pair<AccountViewModel.State, String>>? =
        call(vm, ApiClient.getInstance().linkageResult(LinkageResultEntry().apply {
            this.platform = platform
            this.code = code
            this.state = state
        }))

    /** The Alexa app's linking page when the app is installed, else Amazon's sign-in page in the browser. */
    fun openAlexaAppToAppUrl(activity: Activity, appSkillLinkUrl: String, lwaLoginUrl: String) {
        val app = Intent(Intent.ACTION_VIEW, Uri.parse(appSkillLinkUrl)).setPackage(ALEXA_APP_PACKAGE)
        if (app.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(app)
        } else {
            IntentUtils.startActivity(activity, Intent(Intent.ACTION_VIEW, Uri.parse(lwaLoginUrl)))
        }
    }

    fun openGoogleHomeAppToAppUrl(activity: Activity, deepLinkUrl: String) {
        IntentUtils.startActivity(activity, Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl)))
    }

    private fun call(vm: AccountViewModel, request: Observable<LinkageResponse>): MutableLiveData<Pair<AccountViewModel.State, String>> {
        val answer = MutableLiveData<Pair<AccountViewModel.State, String>>()
        vm.addSubscription(request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<LinkageResponse>() {
                override fun doOnNext(response: LinkageResponse) {
                    answer.value = if (response.result == 0) {
                        Pair(AccountViewModel.State.SUCCESS, response.data?.toJSONString() ?: "")
                    } else {
                        Pair(AccountViewModel.State.ERROR, response.msg ?: "")
                    }
                }

                override fun doOnError(e: Throwable) {
                    answer.value = Pair(AccountViewModel.State.ERROR, e.message ?: "")
                }
            }))
        return answer
    }
}
