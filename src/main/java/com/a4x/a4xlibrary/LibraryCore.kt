/*
 * Acts as a single shared entry point for library record requests and video downloads. Each
 * request method builds a request object, calls the matching LibraryApiClient endpoint, runs it on
 * the IO scheduler and delivers the result on the Android main thread. A nested ResponseSubscriber
 * subclass turns the response into CallBack.onSuccess or onError for the caller. Every resulting
 * Subscription is added to one CompositeSubscription, so cleared() can cancel all pending requests
 * at once. Downloads go either to a reusable share download control, whose listener resolves local
 * file paths and returns a cleaner, or to the shared DownloadQueue.
 */
package com.a4x.a4xlibrary

import com.a4x.a4xlibrary.download.AddxVideoNoUiDownloadControl
import com.a4x.a4xlibrary.download.DownloadQueue
import com.a4x.a4xlibrary.download.DownloadResultListener
import com.a4x.a4xlibrary.download.ShareFinishCallback
import com.a4x.a4xlibrary.model.request.LibraryOptionRequest
import com.a4x.a4xlibrary.model.request.LibraryP2PConnectRequest
import com.a4x.a4xlibrary.model.response.DeleteRecordBean
import com.a4x.a4xlibrary.model.response.LibraryDeleteRecordResponse
import com.a4x.a4xlibrary.model.response.LibraryEventDatabean
import com.a4x.a4xlibrary.model.response.LibraryEventDetailBean
import com.a4x.a4xlibrary.model.response.LibraryRecordEventResponse
import com.a4x.a4xlibrary.model.response.LibraryRecordResponse
import com.a4x.a4xlibrary.model.response.LibraryStatusResponse
import com.a4x.a4xlibrary.model.response.LibraryVideoRecordBean
import com.a4x.a4xlibrary.model.response.RecordBean
import com.a4x.a4xlibrary.model.response.SingleLibraryResponse
import com.ai.addx.model.request.DeleteRecordEntry
import com.ai.addx.model.request.FilterEntry
import com.ai.addx.model.request.SetMarkEntry
import com.ai.addx.model.request.SetReadStatueEntry
import com.ai.addx.model.request.TraceIdEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.TagBean
import com.ai.addx.model.response.UserAllAZResponse
import com.ai.addx.model.response.VideoSearchOptionResponse
import com.ai.addxbase.CallBack
import com.ai.addxnet.ResponseSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.io.File

class LibraryCore {
    /**
     * Holds the subscription of every request started here; only some request methods remove their
     * own entry when the stream ends, and the others stay here until cleared() runs.
     */
    private val mSubscription = CompositeSubscription()
    /**
     * Reused across share downloads rather than recreated; ShareDownloadListener reads it back
     * through the core reference to resolve each record's local file path.
     */
    var shareDownloadTask: AddxVideoNoUiDownloadControl? = null

    companion object {
        /**
         * SYNCHRONIZED lazy initialisation creates exactly one instance on first access, even when
         * several threads reach it at the same time.
         */
        val sInstance: LibraryCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LibraryCore()
        }
    }

    /**
     * CompositeSubscription.clear() unsubscribes and drops every tracked request but leaves the
     * composite usable, so later requests can still be added to it.
     */
    fun cleared() {
        mSubscription.clear()
    }

    //获取library状态接口
    fun getLibraryStatus(filterEntry: FilterEntry, callBack: CallBack<LibraryStatusResponse>) {
        // Declared as a nullable var before the chain so the doAfterTerminate lambda can capture
        // it; it only holds the Subscription after subscribe() returns.
        var subscriptions: Subscription? = null
        subscriptions = LibraryApiClient.sInstance.getLibraryStatus(filterEntry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { subscriptions?.let { mSubscription.remove(it) } }
            .subscribe(LibraryStatusSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    //	获取Event列表接口
    fun getEventRecordByFilter(filterEntry: FilterEntry, callBack: CallBack<LibraryEventDatabean>) {
        // There is no doAfterTerminate step here, so this subscription stays in mSubscription
        // until cleared() is called.
        val subscriptions = LibraryApiClient.sInstance.getEventRecordByFilter(filterEntry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EventRecordSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    // 根据条件获取video Record 列表
    fun getVideosByFilter(filterEntry: FilterEntry, callBack: CallBack<LibraryVideoRecordBean>) {
        // Uses the same getEventDetail endpoint as getEventDetail(); the difference lies in
        // VideoRecordSubscriber, which repackages the response into a LibraryVideoRecordBean.
        val subscriptions = LibraryApiClient.sInstance.getEventDetail(filterEntry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(VideoRecordSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    //	获取event详情接口
    fun getEventDetail(
        isFromSDCard: Boolean,
        videoEventKey: String,
        callBack: CallBack<LibraryEventDetailBean>
    ) {
        // Builds a filter that carries only the event key and the SD-card flag, and leaves every
        // other filter field at its default.
        val filterEntry = FilterEntry()
        filterEntry.videoEventKey = videoEventKey
        filterEntry.fromSDCard = isFromSDCard
        var subscriptions: Subscription? = null
        subscriptions = LibraryApiClient.sInstance.getEventDetail(filterEntry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { subscriptions?.let { mSubscription.remove(it) } }
            .subscribe(EventDetailSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    //	获取单条视频接口
    fun getLibraryByTraceId(traceId: String, callBack: CallBack<RecordBean>) {
        // The trace id is wrapped in a TraceIdEntry to form the request body.
        val subscriptions = LibraryApiClient.sInstance.getLibraryByTraceId(TraceIdEntry(traceId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TraceIdRecordSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    // 批量设置 library record 已读/未读
    fun setReadStatus(missing: Int, traceIds: String?, callBack: CallBack<String>) {
        // The missing value and the traceIds string are sent exactly as the caller gives them, and
        // traceIds may be null.
        val entry = SetReadStatueEntry()
        entry.missing = missing
        entry.traceIds = traceIds
        var subscriptions: Subscription? = null
        subscriptions = LibraryApiClient.sInstance.setReadStatus(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { subscriptions?.let { mSubscription.remove(it) } }
            .subscribe(SetReadStatusSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    // 设置 视频标记
    fun setMarkStatus(marked: Int, traceIds: String, callBack: CallBack<String>) {
        val entry = SetMarkEntry()
        entry.marked = marked
        entry.traceIds = traceIds
        var subscriptions: Subscription? = null
        subscriptions = LibraryApiClient.sInstance.setMarkStatus(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { subscriptions?.let { mSubscription.remove(it) } }
            .subscribe(SetMarkStatusSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    // 批量删除 library record
    fun deleteRecord(traceIdList: List<String>, callBack: CallBack<DeleteRecordBean>) {
        // The list is passed as given, so deleting several records takes a single request.
        val entry = DeleteRecordEntry()
        entry.traceIdList = traceIdList
        val subscriptions = LibraryApiClient.sInstance.deleteRecord(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeleteRecordSubscriber(callBack))

        mSubscription.add(subscriptions)
    }

    // 下载LibraryRecord 记录的视频文件
    fun downloadSource(
        tasks: List<RecordBean>,
        isShare: Boolean,
        downloadResultListener: DownloadResultListener
    ) {
        // For a share, any running share download is paused before its listener and task list are
        // replaced, so one control object is reused for each share request.
        if (isShare) {
            shareDownloadTask?.pause()
            if (shareDownloadTask == null) {
                shareDownloadTask = AddxVideoNoUiDownloadControl()
            }
            // A new ShareDownloadListener is set before the tasks are assigned. It keeps this
            // call's tasks and a reference to this core so that it can later look up local paths.
            shareDownloadTask?.downloadListener =
                ShareDownloadListener(downloadResultListener, tasks, this)
            shareDownloadTask?.tasks = tasks
        } else {
            // The queue holds one listener, so this assignment replaces the listener of any
            // earlier caller, and that earlier caller stops receiving results.
            DownloadQueue.getInstance().downloadListener = downloadResultListener
            DownloadQueue.getInstance().addTasks(tasks)
        }
    }

    //	打开P2P连接接口
    fun openP2PConnection(serialNumber: List<String>, callBack: CallBack<String>) {
        // Opening and closing use the same request type that carries the device serial numbers.
        // Their subscribers ignore the response body.
        val entry = LibraryP2PConnectRequest()
        entry.serialNumber = serialNumber

        val subscriptions = LibraryApiClient.sInstance.openP2PConnection(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(OpenP2PConnectionSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    //	关闭P2P连接接口
    fun closeP2PConnection(serialNumber: List<String>, callBack: CallBack<String>) {
        val entry = LibraryP2PConnectRequest()
        entry.serialNumber = serialNumber

        val subscriptions = LibraryApiClient.sInstance.closeP2PConnection(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CloseP2PConnectionSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    //获得用户的活动区域接口
    fun queryUserActivityZone(callBack: CallBack<UserAllAZResponse>) {
        // This request takes no parameters, and the subscriber passes the whole response object to
        // the callback.
        val subscriptions = LibraryApiClient.sInstance.queryUserActivityZone()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UserActivityZoneSubscriber(callBack))
        mSubscription.add(subscriptions)
    }

    //获得search option
    fun queryVideoSearchOption(
        isFromSDCard: Boolean,
        serialNumber: String,
        callBack: CallBack<TagBean>
    ) {
        // The SD-card flag and serial number are combined into a single LibraryOptionRequest body.
        val options = LibraryOptionRequest(isFromSDCard, serialNumber)
        val subscriptions = LibraryApiClient.sInstance.queryVideoSearchOption(options)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SearchOptionSubscriber(callBack))

        mSubscription.add(subscriptions)
    }

    /**
     * Passes the whole LibraryStatusResponse as the callback data, along with its result code and
     * message.
     */
    class LibraryStatusSubscriber(var callBack: CallBack<LibraryStatusResponse>) :
        ResponseSubscriber<LibraryStatusResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: LibraryStatusResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }

    }

    /**
     * Unwraps the response and passes only its data field to the caller.
     */
    class EventRecordSubscriber(private var callBack: CallBack<LibraryEventDatabean>) :
        ResponseSubscriber<LibraryRecordEventResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: LibraryRecordEventResponse) {
            callBack.onSuccess(response.result, response.msg, response.data)
        }
    }

    class VideoRecordSubscriber(var callBack: CallBack<LibraryVideoRecordBean>) :
        ResponseSubscriber<LibraryRecordResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: LibraryRecordResponse) {

            // The data field may be null, so both fields are read with safe calls. A null data
            // produces list = null and total = 0, and a data with total 12 keeps total 12.
            val recordListResponse = response.data

            val data = LibraryVideoRecordBean()
            data.list = recordListResponse?.list
            data.total = recordListResponse?.total ?: 0

            callBack.onSuccess(response.result, response.msg, data)
        }
    }

    /**
     * Unlike VideoRecordSubscriber, this one passes response.data to the callback unchanged.
     */
    class EventDetailSubscriber(var callBack: CallBack<LibraryEventDetailBean>) :
        ResponseSubscriber<LibraryRecordResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: LibraryRecordResponse) {
            callBack.onSuccess(response.result, response.msg, response.data)
        }
    }

    /**
     * Passes the single record found for the trace id as response.data.
     */
    class TraceIdRecordSubscriber(var callBack: CallBack<RecordBean>) :
        ResponseSubscriber<SingleLibraryResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: SingleLibraryResponse) {
            callBack.onSuccess(response.result, response.msg, response.data)
        }
    }

    class SetReadStatusSubscriber(
        private var callBack: CallBack<String>
    ) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        /**
         * This response has no payload, so its message is sent both as the message and as the
         * data.
         */
        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response.msg)
        }
    }

    class SetMarkStatusSubscriber(
        private var callBack: CallBack<String>
    ) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        /**
         * Reports the outcome the same way as SetReadStatusSubscriber, with the message used as
         * both message and data.
         */
        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response.msg)
        }
    }

    class DeleteRecordSubscriber(
        var callBack: CallBack<DeleteRecordBean>
    ) : ResponseSubscriber<LibraryDeleteRecordResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        /**
         * Passes the DeleteRecordBean from response.data straight to the callback.
         */
        override fun doOnNext(response: LibraryDeleteRecordResponse) {
            callBack.onSuccess(response.result, response.msg, response.data)
        }
    }

    class OpenP2PConnectionSubscriber(
        var callBack: CallBack<String>
    ) : ResponseSubscriber<Any>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        /**
         * Any item that reaches doOnNext is reported as success with result code 1 and empty
         * message and data. The response content is not inspected.
         */
        override fun doOnNext(response: Any) {
            callBack.onSuccess(1, "", "")
        }
    }

    class CloseP2PConnectionSubscriber(
        var callBack: CallBack<String>
    ) : ResponseSubscriber<Any>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        /**
         * Reports success with the same fixed values as OpenP2PConnectionSubscriber, whatever the
         * response contains.
         */
        override fun doOnNext(response: Any) {
            callBack.onSuccess(1, "", "")

        }
    }

    class UserActivityZoneSubscriber(
        private var callBack: CallBack<UserAllAZResponse>
    ) : ResponseSubscriber<UserAllAZResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        /**
         * The response type and the callback type are the same, so the whole response is passed on
         * as the data.
         */
        override fun doOnNext(response: UserAllAZResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }

    }

    class SearchOptionSubscriber(var callBack: CallBack<TagBean>) :
        ResponseSubscriber<VideoSearchOptionResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        /**
         * Only the TagBean in response.data reaches the caller.
         */
        override fun doOnNext(response: VideoSearchOptionResponse) {
            callBack.onSuccess(response.result, response.msg, response.data)
        }
    }

    // Reports the local paths of the shared downloads; the files are deleted once sharing is finished.
    class ShareDownloadListener(
        private val downloadResultListener: DownloadResultListener,
        private val tasks: List<RecordBean>,
        private val core: LibraryCore
    ) : DownloadResultListener {
        /**
         * Progress is forwarded unchanged to the caller's listener.
         */
        override fun onProgress(current: Int, total: Int, percent: Float) {
            downloadResultListener.onProgress(current, total, percent)
        }

        override fun onFinish(
            success: Boolean,
            files: List<String>,
            finishCallback: ShareFinishCallback
        ) {
            // The files list from the control is not used. Instead, one path is looked up per
            // task, in task order, so paths lines up with tasks. For example, 3 tasks give 3
            // entries, and an entry is null if shareDownloadTask is null or has no path for that
            // record.
            val paths = ArrayList<String?>()
            for (recordBean in tasks) {
                paths.add(core.shareDownloadTask?.getFileLocalPath(recordBean))
            }
            // The same path list is given to a FileCleaner, so the caller can delete exactly these
            // files once it has finished sharing them.
            downloadResultListener.onFinish(success, paths, FileCleaner(paths))
        }

        internal class FileCleaner(private val paths: List<String?>) :
            ShareFinishCallback {
            /**
             * Meant to be called by the share consumer after sharing ends. It deletes every
             * downloaded file in the list.
             */
            override fun isShareFinish() {
                for (path in paths) {
                    // Every path must be non-null here, because !! throws on a null entry.
                    // File.delete() returns false instead of throwing when a file is missing, and
                    // that result is ignored.
                    File(path!!).delete()
                }
            }
        }
    }
}
