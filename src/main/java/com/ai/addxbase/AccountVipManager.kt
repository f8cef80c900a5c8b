/*
 * Keeps one process-wide copy of the user's plan info from the cloud and tells registered
 * listeners when a query brings new data. Each query path (suspend, Rx subscription, or a
 * coroutine tied to an activity's lifecycle) passes its response to the same save step. That step
 * stores the vip and tier flags in SettingsStore, replaces the cached value and notifies
 * listeners. The listener list and the cache belong to the single lazily created instance.
 */
package com.ai.addxbase

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.belvovia.common.utils.Logger
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.response.cloudsave.UserVipResponse
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.settings.SettingsStore
import com.ai.addxnet.ApiClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AccountVipManager private constructor() {

    private var vipInfo: UserVipResponse.DataBean? = null
    private val mObservers = mutableListOf<ChangeListener>()
    private val worker = MainScope()
    companion object {
        @JvmStatic
        fun get(): AccountVipManager = instance
        private val instance: AccountVipManager by lazy { AccountVipManager() }

        /** The user's plan as the cloud says it now (cached and told to the listeners); null on failure. */
        suspend fun queryVipInfoV2Suspend(): UserVipResponse.DataBean? = instance.queryVipInfo()
    }

    private fun saveVipInfoWhenQuerySuccess(
        resp: UserVipResponse?
    ): UserVipResponse.DataBean? {
        // A null response or a negative result returns null and leaves the cache, settings and
        // listeners as they were; a non-negative result with null data also returns null.
        if (resp != null && resp.result >= 0) {
            return resp.data?.run {
                SettingsStore.getInstance(MyApp.getInstance()).setIsUserVip(vip)
                SettingsStore.getInstance(MyApp.getInstance()).setIsUserVipTierReceive(tierReceive)
                vipInfo = this@run
                // The cache is set before this loop, so a listener that reads cacheVipInfo sees
                // the new value.
                for (monitor in mObservers) {
                    monitor.onChange(this@run)
                }
                this@run
            }
        }
        return null
    }

    /**
     * Registering the same listener twice keeps one entry. With notifyWhenHaveCache true and a
     * cached value present, the listener is called at once, even if it was already registered.
     */
    fun addVipChangeListener(listener: ChangeListener, notifyWhenHaveCache: Boolean = false) {
        if (!mObservers.contains(listener)) {
            mObservers.add(listener)
        }
        if (null != vipInfo && notifyWhenHaveCache) {
            listener.onChange(vipInfo!!)
        }
    }

    fun removeVipChangeListener(listener: ChangeListener?) {
        mObservers.remove(listener)
    }

    val cacheVipInfo: UserVipResponse.DataBean?
        get() = vipInfo

    suspend fun queryVipInfo(): UserVipResponse.DataBean? {
        val response = RxCoroutineHelper.await(ApiClient.getInstance().getUserVipInfo(BaseEntry()))
        return saveVipInfoWhenQuerySuccess(response)
    }

    fun queryVipInfoAsync(): Cancelable {
        val subscribed = ApiClient.getInstance().getUserVipInfo(BaseEntry())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data: UserVipResponse? ->
                saveVipInfoWhenQuerySuccess(data)
            }
            ) { throwable -> Logger.e("AccountVipManager", "get user vip info failed", throwable) }
        // Unsubscribing before the response arrives means the save step never runs, so neither the
        // cache nor the listeners change.
        return object : Cancelable {
            override fun cancel() {
                subscribed.unsubscribe()
            }
        }
    }

    fun queryVipInfoAutoCancel(activity: AppCompatActivity?, listener: ResultListener? = null): Cancelable {
        // With a null activity no job starts, the listener is never called and cancel does
        // nothing. The job also ends when the activity's lifecycle is destroyed.
        val job = activity?.lifecycleScope?.launch {
            val v = queryVipInfo()
            listener?.onResult(v)
        }
        return object : Cancelable {
            override fun cancel() {
                job?.cancel(CancellationException("query vip cancel by user"))
            }
        }
    }

    // Handle returned by the query methods; cancel() stops the pending query.
    interface Cancelable {
        fun cancel() {}
    }

    fun interface ChangeListener {
        fun onChange(vip: UserVipResponse.DataBean)
    }

    interface ResultListener {
        fun onResult(vipInfo: UserVipResponse.DataBean?)
    }
}
