/*
 * Looks up bird candidates for a trace id and adds a Wikipedia description and thumbnail to each.
 * getBirdInfo gets the candidates from the backend, then starts one coroutine per bird that calls
 * requestBirdDetail and requestBirdIcon; both make a synchronous HTTP fetch and read the wiki JSON
 * through parseWifiQueryData. The result reaches the listener on the main dispatcher through
 * callback. Feedback upload and fuzzy name search run as RxJava calls on the io scheduler, deliver
 * on the Android main thread, and return a Cancelable that unsubscribes. One lazily built instance
 * is shared through getInstance.
 */
package com.a4x.a4xvideoanalysis.network

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.belvovia.common.utils.HttpRequester
import com.belvovia.common.utils.Logger
import com.ai.addx.model.request.AiBirdSearchEntry
import com.ai.addx.model.request.AiBirdUploadEntry
import com.ai.addx.model.request.TraceIdEntry
import com.ai.addx.model.response.AiBirdSimilarResponse
import com.ai.addx.model.response.BirdModel
import com.ai.addx.model.response.BirdSearchedModel
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.CallBack
import com.ai.addxbase.Cancelable
import com.ai.addxbase.LanguageUtils
import com.ai.addxbase.ThreadPools
import com.ai.addxnet.ApiClient
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume

class BirdRecognizeCore private constructor() {

    /**
     * Gets the intro extract for name from the wiki of the app language. Only when that gives no
     * extract and enName is non-empty does it retry with enName on the English wiki. Parse
     * exceptions are swallowed, so failures end in the log and a null result.
     */
    private fun requestBirdDetail(name: String, enName: String?): String? {

        val url =
            "%1\$s/w/api.php?format=json&action=query&prop=extracts&exlimit=max&explaintext&exintro&titles=%2\$s&redirects="

        val wikiUrl = String.format(url, wikiHost(getWikiLangByDefaultLang()), name)
        val source = request(wikiUrl)

        try {
            val queryData = parseWifiQueryData(source)
            val value = queryData?.getString("extract")

            if (value != null) {
                return value
            }

            if (enName.isNullOrEmpty()) {
                return null
            }

            // fall back to the English article
            val enWikiUrl = String.format(url, wikiHost("en"), enName)
            val enQueryData = parseWifiQueryData(request(enWikiUrl))
            // Returns the English extract as it is, so a parsed page without an extract yields
            // null here without reaching the failure log below.
            if (enQueryData != null) {
                return enQueryData.getString("extract")
            }

        } catch (ignored: Exception) {

        }

        Logger.e("NetworkRequest", "requestBirdDetail failed : [[[[$name]]]]  url:$source")
        return null
    }

    /**
     * Always asks the English wiki, by standard name, for a thumbnail up to 300 px and returns its
     * source URL. A page without a thumbnail object fails inside the try and ends in null.
     */
    private fun requestBirdIcon(name: String?): String? {

        if (name.isNullOrEmpty()) {
            return null
        }

        val url =
            "%1\$s/w/api.php?format=json&action=query&prop=pageimages&pithumbsize=300&exlimit=max&explaintext&exintro&titles=%2\$s&redirects="

        val wikiUrl = String.format(url, wikiHost("en"), name)

        Logger.d("NetworkRequest", "bird icon url = $wikiUrl")

        val source = request(wikiUrl)

        try {
            val queryData = parseWifiQueryData(source)

            if (queryData != null) {
                return queryData.getJSONObject("thumbnail").getString("source")
            }
        } catch (ignored: Exception) {
        }

        Logger.e("NetworkRequest", "requestBirdIcon failed : [[[[$name]]]]  url:$source")
        return null
    }

    /**
     * Only a response with result code 0 counts as success. Its data is returned as is and may
     * itself be null, which getBirdInfo treats as a failure.
     */
    private suspend fun requestBirdNameLocal(traceId: String): MutableList<BirdModel>? {

        val response: AiBirdSimilarResponse? =
            AppConfigHolder.await(ApiClient.getInstance().querySimilarBird(TraceIdEntry(traceId)))

        // The return inside apply leaves the whole function, so the null below is reached only for
        // a missing response or a non-zero result.
        response?.takeIf {
            it.result == 0
        }?.apply {
            return data
        }

        return null
    }

    /** The wiki of a language; the setting "addx.wiki" (a system property, "%1$s" for the language) points it elsewhere. */
    private fun wikiHost(lang: String): String =
        String.format(System.getProperty("addx.wiki", "https://%1\$s.wikipedia.org"), lang)

    /**
     * Maps the saved app language to a wiki subdomain: "tw" becomes "zh", and anything else passes
     * through, e.g. "de" gives the de wiki.
     */
    private fun getWikiLangByDefaultLang(): String {
        val supportLocalBySaveLocal = LanguageUtils.getSupportLocalBySaveLocal()
        val language = supportLocalBySaveLocal.language

        return when (language) {
            "tw" -> {
                "zh"
            }
            else -> {
                language
            }
        }
    }

    /**
     * Sends the user's correction for a trace. On success the callback gets code 0 and the
     * response; on error it gets -10000000 and the Throwable. Cancelling unsubscribes, so no
     * callback follows.
     */
    fun commitBirdName(
        traceId: String,
        inputName: String,
        selectStdName: String,
        possibleStdName: String,
        callBack: CallBack<Any>
    ): Cancelable {

        val uploadEntry = AiBirdUploadEntry(
            traceId, inputName, selectStdName, possibleStdName
        )

        val uploadBirdFeedback = ApiClient.getInstance().uploadBirdFeedback(uploadEntry)

        return uploadBirdFeedback
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { callBack.invoke(0, it) },
                { callBack.invoke(-10000000, it) }
            ).let { subscription ->
                Cancelable {
                    subscription.unsubscribe()
                }
            }

    }

    /**
     * On success the callback gets the server's own result code and data. On error it gets
     * -10000000 and an empty list, so an empty list alone does not mark a failure.
     */
    fun fuzzySearchBirdName(
        inputName: String,
        limitNumber: Int,
        callBack: CallBack<List<BirdSearchedModel>>
    ): Cancelable {

        val searchBird =
            ApiClient.getInstance().querySearchBird(AiBirdSearchEntry(inputName, limitNumber))

        return searchBird
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { callBack.invoke(it.result, it.data) },
                { callBack.invoke(-10000000, emptyList()) }
            ).let { subscription ->
                Cancelable {
                    subscription.unsubscribe()
                }
            }

    }

    /**
     * Suspending wrapper around the callback version. It resumes with the data whatever the code
     * is, so errors come back as an empty list. Cancelling the coroutine unsubscribes the request.
     */
    internal suspend fun fuzzySearchBirdName(
        inputName: String,
        limitNumber: Int
    ): List<BirdSearchedModel>? {
        return suspendCancellableCoroutine {
            val cancelable = fuzzySearchBirdName(
                inputName,
                limitNumber,
                CallBack { _, data -> it.resume(data) }
            )
            it.invokeOnCancellation {
                cancelable.cancel()
            }

        }
    }

    /**
     * Each call makes a fresh MainScope, so the returned Cancelable is the only way to stop this
     * job and its child requests.
     */
    fun getBirdInfo(traceId: String, listener: CallBack<List<BirdModel>?>): Cancelable {
        val job = MainScope().launch(ThreadPools.worker()) {
            try {

                val list = arrayListOf<BirdModel>()

                val deferredList = arrayListOf<Deferred<BirdModel?>>()
                val queryAiBirdItemByTraceId = withContext(ThreadPools.worker()) {
                    requestBirdNameLocal(traceId)
                }

                Logger.d("NetworkRequest", "queryAiBirdItemByTraceId : " + queryAiBirdItemByTraceId?.size)

                if (queryAiBirdItemByTraceId == null) {
                    callback(this, -10000000, null, listener)
                    return@launch
                }

                // Every async runs on the worker dispatcher, so all birds are fetched at the same
                // time. For example, 3 candidates start 3 coroutines making up to 6 wiki requests.
                queryAiBirdItemByTraceId.forEach {
                    deferredList.add(async {
                        buildBirdItemRequest(it)
                    })
                }

                // keep only birds for which a wiki description was found
                deferredList.forEach {
                    // Awaiting in list order keeps the backend's order in the result. A bird with
                    // an icon but no description is still dropped.
                    val first = it.await()

                    if (first != null && !first.wikiBirdDesc.isNullOrEmpty()) {
                        list.add(first)
                    }

                }

                Logger.d("NetworkRequest", "bird list result \n " + JSON.toJSONString(list))

                callback(this, 0, list, listener)
            } catch (e: Exception) {
                callback(this, -10000000, null, listener)
            }
        }
        return Cancelable {
            job.cancel()
        }
    }

    /**
     * Fills the given BirdModel in place and returns that same object. The description uses the
     * local name with the standard name as English fallback, and the icon uses the standard name.
     * The two requests run one after the other.
     */
    private suspend fun buildBirdItemRequest(birdItem: BirdModel): BirdModel? {
        return withContext(ThreadPools.worker()) {
            birdItem.wikiBirdDesc = requestBirdDetail(birdItem.birdName, birdItem.birdStdName)
            birdItem.wikiBirdIcon = requestBirdIcon(birdItem.birdStdName)
            birdItem
        }

    }

    /**
     * Starts the listener as a child of scope on the main dispatcher, so cancelling the
     * getBirdInfo job before it runs drops the delivery.
     */
    private fun callback(
        scope: CoroutineScope,
        code: Int,
        list: List<BirdModel>?,
        listener: CallBack<List<BirdModel>?>
    ) {
        scope.launch(ThreadPools.main()) {
            listener.invoke(code, list)
        }
    }


    // returns the first page object of a wiki query response
    private fun parseWifiQueryData(string: String?): JSONObject? {

        if (string.isNullOrEmpty()) {
            return null
        }

        try {
            val jsonObject = JSON.parseObject(string)
            // query.pages is keyed by page id. The loop returns on its first entry, re-parsed from
            // its string form, and any other pages are ignored. A missing query or pages key
            // throws and is caught, which gives null.
            jsonObject.getJSONObject("query").getJSONObject("pages")
                .entries.iterator().apply {
                    this.forEach {
                        return JSON.parseObject(it.value.toString())
                    }
                }

        } catch (e: Exception) {

        }

        return null
    }


    /**
     * Blocks until the response arrives and logs the full body. In this class it is only called
     * from code running on the worker dispatcher.
     */
    fun request(url: String): String? {
        val requestSync = HttpRequester.getInstance().requestSync(url)
        Logger.d("NetworkRequest", "url $url   \n  result = $requestSync")
        return requestSync
    }


    /**
     * Opens the article in the wiki of the app language with an ACTION_VIEW intent, using the
     * title as the path segment.
     */
    fun toWikiBrower(context: Activity, title: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val url = String.format(
            "%1\$s/wiki/%2\$s",
            wikiHost(getWikiLangByDefaultLang()),
            title
        )
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }


    companion object {
        /**
         * Synchronized lazy init builds exactly one instance on the first getInstance, even under
         * concurrent first access.
         */
        private val INSTANCE: BirdRecognizeCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BirdRecognizeCore()
        }

        @JvmStatic
        fun getInstance(): BirdRecognizeCore {
            return INSTANCE
        }
    }

}
