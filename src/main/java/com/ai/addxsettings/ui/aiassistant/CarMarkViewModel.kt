/*
 * Reads and updates vehicle-mark labels, AI event object switches and per-device notification
 * options through ApiClient, and reports each outcome as a Pair of State and payload on a
 * dedicated MutableLiveData. Every public method builds its request entry, runs the call on the io
 * scheduler and handles the response on the main thread. A negative result code posts ERROR and a
 * thrown error posts NET_ERROR, each after a network_error toast. Otherwise the method posts
 * SUCCESS with the payload. Methods share no state besides their LiveData, so repeated calls of
 * one method report into the same LiveData and observers cannot tell which call a value came from
 * unless the payload says so.
 */
package com.ai.addxsettings.ui.aiassistant

import android.app.Application
import android.util.Pair

import androidx.lifecycle.MutableLiveData

import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.request.AiEventEntry
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.CarMarkLabel
import com.ai.addx.model.request.NotifyLabelEntry
import com.ai.addx.model.request.SerialNumberEntry
import com.ai.addx.model.request.UpdateCarLabelEntry
import com.ai.addx.model.request.UpdateCarMarkEntry
import com.ai.addx.model.request.UpdateCarPushedEntry
import com.ai.addx.model.request.UpdateNotifyLabelEntry
import com.ai.addx.model.response.AiEventResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.CarMarkLabelResponse
import com.ai.addx.model.response.NotifyLabelResponse
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.ApiClient
import com.ai.addxsettings.R

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class CarMarkViewModel(application: Application) : RxViewModel(application) {

    /**
     * Written only by queryEventObjectSwitch: SUCCESS carries the response data list, and ERROR or
     * NET_ERROR carry null; no LOADING state is ever posted here.
     */
    val mCarMarkSupport = MutableLiveData<Pair<State, List<AiEventResponse.DataBean>?>>()
    /**
     * Written by queryCarMarks: LOADING, then SUCCESS with a copied ArrayList, or null on failure;
     * SUCCESS can also carry null when the response has no data.
     */
    val mCarLabel = MutableLiveData<Pair<State, ArrayList<CarMarkLabel>?>>()
    /**
     * Every post wraps the operation type in UpdateCarMark, so observers can tell which edit a
     * LOADING, ERROR or NET_ERROR refers to; mArg is non-null only on SUCCESS.
     */
    val mUpdateCarMarkType = MutableLiveData<Pair<State, UpdateCarMark?>>()
    /**
     * SUCCESS echoes the name passed to updateCarMarkName, which may itself be null, so null does
     * not by itself mean failure.
     */
    val mUpdateCarMarkName = MutableLiveData<Pair<State, String?>>()
    /**
     * SUCCESS posts true, ERROR posts null and NET_ERROR posts false, so observers must check the
     * State rather than the Boolean.
     */
    val mUpdatePushedCarMark = MutableLiveData<Pair<State, Boolean?>>()
    /**
     * SUCCESS always carries a list, empty when the server returned no data; ERROR and NET_ERROR
     * carry null.
     */
    val mUnPushLabel = MutableLiveData<Pair<State, ArrayList<CarMarkLabel>?>>()
    val mNotifyLabel = MutableLiveData<Pair<State, List<NotifyLabelEntry>?>>()
    /**
     * Every state, including LOADING's null, pairs with the mark of the option being changed,
     * except LOADING which carries null.
     */
    val mUpdateNotifyLabel = MutableLiveData<Pair<State, String?>>()

    /**
     * mArg holds the field of UpdateCarMarkEntry that matches the type, typed Any?, so observers
     * must cast it according to mUpdateCarMarkType.
     */
    class UpdateCarMark(type: UpdateCarMarkType, any: Any?) {
        var mUpdateCarMarkType: UpdateCarMarkType = type
        var mArg: Any? = any
    }

    /**
     * The type does not change the request body, which is sent as given; it only picks which entry
     * field is echoed back in a successful UpdateCarMark.
     */
    enum class UpdateCarMarkType {
        DELETE_IMAGE,
        MARK,
        CANCEL_MARK,
        MERGE,
        DELETE_LABEL,
    }

    /**
     * 查询人车物开关状态
     */
    fun queryEventObjectSwitch() {
        // No LOADING is posted before this request, so observers of mCarMarkSupport see only the
        // final state.
        val queryEvent = AiEventEntry(true, null)
        val subscription: Subscription =
            ApiClient.getInstance().queryAiEventInfo(queryEvent).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<AiEventResponse> { carMarkResponse ->
                    if (carMarkResponse.result < 0) {
                        // A negative result is a server-side failure: toast, post ERROR, and
                        // return so the SUCCESS post below is skipped.
                        ToastUtils.showShort(R.string.network_error)
                        mCarMarkSupport.postValue(Pair(State.ERROR, null))
                        return@Action1
                    }

                    mCarMarkSupport.postValue(Pair(State.SUCCESS, carMarkResponse.data))
                }, Action1<Throwable?> { e ->
                    LogUtils.e("CarMarkViewModel", "queryCarMarks failed", e)
                    ToastUtils.showShort(R.string.network_error)
                    // NET_ERROR marks errors thrown by the call chain, kept apart from the ERROR
                    // posted for a negative result code.
                    mCarMarkSupport.postValue(Pair(State.NET_ERROR, null))
                })
        // Each method hands its subscription to addSubscription from RxViewModel instead of
        // keeping it in a field of its own.
        addSubscription(subscription)
    }

    /**
     * 查询车标签
     */
    fun queryCarMarks() {
        // LOADING is posted from the caller's thread before the request starts; the result arrives
        // later on the main thread.
        mCarLabel.postValue(Pair(State.LOADING, null))
        val baseEntry = BaseEntry()
        val subscription: Subscription =
            ApiClient.getInstance().queryCarMarks(baseEntry).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<CarMarkLabelResponse> { carMarkResponse ->
                    if (carMarkResponse.result < 0) {
                        ToastUtils.showShort(R.string.network_error)
                        mCarLabel.postValue(Pair(State.ERROR, null))
                        return@Action1
                    }

                    LogUtils.d("d", "carMarkResponse.data------" + carMarkResponse.data?.size)
                    // The list is copied into a new ArrayList to match the LiveData type; for
                    // example three labels give an ArrayList of three, while null data gives
                    // SUCCESS with null.
                    mCarLabel.postValue(Pair(State.SUCCESS, carMarkResponse.data?.let { ArrayList<CarMarkLabel>(it) }))
                }, Action1<Throwable?> { e ->
                    LogUtils.e("CarMarkViewModel", "queryCarMarks failed", e)
                    ToastUtils.showShort(R.string.network_error)
                    mCarLabel.postValue(Pair(State.NET_ERROR, null))
                })
        addSubscription(subscription)
    }

    /**
     * One request entry serves all five operations; the caller must fill the entry field that
     * matches updateCarMarkType, since that field is what is echoed on success.
     */
    fun updateCarMarks(baseEntry: UpdateCarMarkEntry, updateCarMarkType: UpdateCarMarkType) {
        // LOADING carries the type with a null argument so the observer knows which operation
        // started.
        mUpdateCarMarkType.postValue(Pair(State.LOADING, UpdateCarMark(updateCarMarkType, null)))
        val subscription: Subscription =
            ApiClient.getInstance().updateCarMarks(baseEntry).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<BaseResponse> { carMarkResponse ->
                    if (carMarkResponse.result < 0) {
                        ToastUtils.showShort(R.string.network_error)
                        mUpdateCarMarkType.postValue(
                            Pair(
                                State.ERROR,
                                UpdateCarMark(updateCarMarkType, null)
                            )
                        )
                        return@Action1
                    } else if ((0xb == carMarkResponse.result)) {
                        ToastUtils.showShort(R.string.five_vehicle_marked)
                        mUpdateCarMarkType.postValue(
                            Pair(
                                State.ERROR,
                                UpdateCarMark(updateCarMarkType, null)
                            )
                        )
                        return@Action1
                    }

                    // The when covers every enum value and echoes the entry field for that type;
                    // for example MARK with markLabelIds ["a","b"] posts SUCCESS with
                    // UpdateCarMark(MARK, ["a","b"]). Adding an enum value forces a new branch
                    // here.
                    when (updateCarMarkType) {
                        UpdateCarMarkType.CANCEL_MARK -> {
                            mUpdateCarMarkType.postValue(
                                Pair(
                                    State.SUCCESS,
                                    UpdateCarMark(
                                        updateCarMarkType,
                                        baseEntry.unmarkLabelIds
                                    )
                                )
                            )
                        }

                        UpdateCarMarkType.MARK -> {
                            mUpdateCarMarkType.postValue(
                                Pair(
                                    State.SUCCESS,
                                    UpdateCarMark(updateCarMarkType, baseEntry.markLabelIds)
                                )
                            )
                        }

                        UpdateCarMarkType.DELETE_IMAGE -> {
                            mUpdateCarMarkType.postValue(
                                Pair(
                                    State.SUCCESS,
                                    UpdateCarMark(
                                        updateCarMarkType,
                                        baseEntry.deleteLabelImages
                                    )
                                )
                            )
                        }

                        UpdateCarMarkType.MERGE -> {
                            mUpdateCarMarkType.postValue(
                                Pair(
                                    State.SUCCESS,
                                    UpdateCarMark(updateCarMarkType, baseEntry.merges)
                                )
                            )
                        }

                        UpdateCarMarkType.DELETE_LABEL -> {
                            mUpdateCarMarkType.postValue(
                                Pair(
                                    State.SUCCESS,
                                    UpdateCarMark(
                                        updateCarMarkType,
                                        baseEntry.deleteLabelIds
                                    )
                                )
                            )
                        }
                    }
                }, Action1<Throwable?> { e ->
                    LogUtils.e("CarMarkViewModel", "${updateCarMarkType} failed", e)
                    // The log tag includes the operation type, so failures of different edit kinds
                    // can be told apart in logs.
                    ToastUtils.showShort(R.string.network_error)
                    mUpdateCarMarkType.postValue(
                        Pair(
                            State.NET_ERROR,
                            UpdateCarMark(updateCarMarkType, null)
                        )
                    )
                })
        addSubscription(subscription)
    }

    /**
     * No LOADING is posted, and a null name is sent as is in labelName.
     */
    fun updateCarMarkName(id: String, name: String?) {
        val updateCar = UpdateCarLabelEntry()
        updateCar.labelId = id
        updateCar.labelName = name
        val subscription: Subscription =
            ApiClient.getInstance().updateCarMarkName(updateCar).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<BaseResponse> { carMarkResponse ->
                    if (carMarkResponse.result < 0) {
                        ToastUtils.showShort(R.string.network_error)
                        mUpdateCarMarkName.postValue(Pair(State.ERROR, null))
                        return@Action1
                    }

                    // The posted name comes from the argument, not from the server response.
                    mUpdateCarMarkName.postValue(Pair(State.SUCCESS, name))
                }, Action1<Throwable?> { e ->
                    LogUtils.e("CarMarkViewModel", "updateCarMarkName failed", e)
                    ToastUtils.showShort(R.string.network_error)
                    mUpdateCarMarkName.postValue(Pair(State.NET_ERROR, null))
                })
        addSubscription(subscription)
    }

    fun updatePushedCarMark(ids: ArrayList<String>) {
        val updateCar = UpdateCarPushedEntry()
        // The whole ids list is sent in one request, and the result is reported once for all of
        // them.
        updateCar.labelIds = ids
        val subscription: Subscription =
            ApiClient.getInstance().updatePushedCarMark(updateCar).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<BaseResponse> { carMarkResponse ->
                    if (carMarkResponse.result < 0) {
                        ToastUtils.showShort(R.string.network_error)
                        mUpdatePushedCarMark.postValue(Pair(State.ERROR, null))
                        return@Action1
                    }

                    mUpdatePushedCarMark.postValue(Pair(State.SUCCESS, true))
                }, Action1<Throwable?> { e ->
                    LogUtils.e("CarMarkViewModel", "updatePushedCarMark failed", e)
                    ToastUtils.showShort(R.string.network_error)
                    // Unlike the ERROR branch, which posts null, this branch posts false as its
                    // payload.
                    mUpdatePushedCarMark.postValue(Pair(State.NET_ERROR, false))
                })
        addSubscription(subscription)
    }

    fun queryNotPushedCarMark() {
        // The log tag "d" and message are fixed text; nothing from the request is logged.
        LogUtils.d("d", "queryNotPushedCarMark========getListDeviceLiveData:")
        val baseEntry = BaseEntry()
        val subscription: Subscription =
            ApiClient.getInstance().queryNotPushedCarMark(baseEntry).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<CarMarkLabelResponse> { carMarkResponse ->
                    if (carMarkResponse.result < 0) {
                        ToastUtils.showShort(R.string.network_error)
                        mUnPushLabel.postValue(Pair(State.ERROR, null))
                        return@Action1
                    }
                    // Copies element by element so that null data gives an empty list, where
                    // queryCarMarks gives null; for example, null data posts SUCCESS with an empty
                    // list.
                    val array = ArrayList<CarMarkLabel>()
                    val data = carMarkResponse.data
                    if (data != null) {
                        for (datum in data) {
                            array.add(datum)
                        }
                    }
                    mUnPushLabel.postValue(Pair(State.SUCCESS, array))
                }, Action1<Throwable?> { e ->
                    LogUtils.e("CarMarkViewModel", "queryCarMarks failed", e)
                    ToastUtils.showShort(R.string.network_error)
                    mUnPushLabel.postValue(Pair(State.NET_ERROR, null))
                })
        addSubscription(subscription)
    }

    fun queryNotifySetting(sn: String?) {
        mNotifyLabel.postValue(Pair(State.LOADING, null))
        val serialNumberEntry = SerialNumberEntry()
        // A null serial number is passed through unchanged into the request entry.
        serialNumberEntry.serialNumber = sn
        val subscription: Subscription =
            ApiClient.getInstance().queryNotifySetting(serialNumberEntry).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<NotifyLabelResponse> { notifyLabelResponse ->
                    if (notifyLabelResponse.result < 0) {
                        ToastUtils.showShort(R.string.network_error)
                        mNotifyLabel.postValue(Pair(State.ERROR, null))
                        return@Action1
                    }
                    // The response list is posted without copying, and may be null on SUCCESS.
                    mNotifyLabel.postValue(Pair(State.SUCCESS, notifyLabelResponse.data))
                }, Action1<Throwable?> { e ->
                    LogUtils.e("CarMarkViewModel", "queryCarMarks failed", e)
                    ToastUtils.showShort(R.string.network_error)
                    mNotifyLabel.postValue(Pair(State.NET_ERROR, null))
                })
        addSubscription(subscription)
    }

    /**
     * Sends exactly one option per call, wrapped in a one-element options list; changing several
     * options takes one call each.
     */
    fun updateNotifySetting(serialNumber: String?, mark: String, eventObject: String, checked: Boolean) {
        mUpdateNotifyLabel.postValue(Pair(State.LOADING, null))
        val updateNotifyLabelEntry = UpdateNotifyLabelEntry()
        updateNotifyLabelEntry.serialNumber = serialNumber
        val array = ArrayList<UpdateNotifyLabelEntry.Item>()
        val item = UpdateNotifyLabelEntry.Item()
        item.mark = mark
        item.eventObject = eventObject
        item.checked = checked
        array.add(item)
        updateNotifyLabelEntry.options = array
        val subscription: Subscription =
            ApiClient.getInstance().updateNotifySetting(updateNotifyLabelEntry).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<BaseResponse> { baseResponse ->
                    if (baseResponse.result < 0) {
                        ToastUtils.showShort(R.string.network_error)
                        // The mark is posted with ERROR and NET_ERROR too, so an observer can tell
                        // which option failed and undo its toggle.
                        mUpdateNotifyLabel.postValue(Pair(State.ERROR, mark))
                        return@Action1
                    }
                    mUpdateNotifyLabel.postValue(Pair(State.SUCCESS, mark))
                }, Action1<Throwable?> { e ->
                    LogUtils.e("CarMarkViewModel", "queryCarMarks failed", e)
                    ToastUtils.showShort(R.string.network_error)
                    // Logs under the "queryCarMarks failed" message, although this failure comes
                    // from updateNotifySetting.
                    mUpdateNotifyLabel.postValue(Pair(State.NET_ERROR, mark))
                })
        addSubscription(subscription)
    }
}
