/*
 * Implements the device client as one lazily created instance that turns each device,
 * video-record, location, sharing and push call into a request on the shared ApiClient. Most
 * methods build a request entry from their arguments, run the returned observable on the IO
 * scheduler and deliver results on the Android main thread through a subscriber that wraps the
 * caller's ResultListener. Some methods instead hand that subscriber straight to an ApiClient
 * method. Two methods use inline subscribers that turn the server response into a ResponseMessage
 * plus data, treating a negative result code as failure. Every listener parameter is nullable, and
 * in the inline subscribers a null listener means the response is dropped.
 */
package com.ai.addxbase

import com.belvovia.common.rxjava.BaseSubscriber
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.LocationBean
import com.ai.addx.model.RecordBean
import com.ai.addx.model.SleepPlanData
import com.ai.addx.model.UserConfigBean
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.DeleteLocationEntry
import com.ai.addx.model.request.DeleteRecordEntry
import com.ai.addx.model.request.DeleteRecordResponse
import com.ai.addx.model.request.LibraryIdEntry
import com.ai.addx.model.request.LocationEntry
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.request.SetMarkEntry
import com.ai.addx.model.request.SetReadStatueEntry
import com.ai.addx.model.request.ShareIdEntry
import com.ai.addx.model.request.TokenEntry
import com.ai.addx.model.request.UpdateLocationEntry
import com.ai.addx.model.response.AllSharedRequestResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.DeleteLocationResponse
import com.ai.addx.model.response.FilterResponse
import com.ai.addx.model.response.SingleLibraryResponse
import com.ai.addxnet.ApiClient
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeviceClicent : IDeviceClient() {

    companion object {
        @JvmStatic
        val instance: DeviceClicent by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceClicent()
        }
    }

    override fun queryDeviceListAsync(callBack: ResultListener<List<DeviceBean>>?) {
        // The request carries only an empty BaseEntry. Network work runs on the IO scheduler and
        // the subscriber is notified on the main thread, so the listener may update UI directly.
        ApiClient.getInstance().listDevice(BaseEntry()).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(QueryDeviceListSubscriber(callBack))
    }

    override fun queryDeviceConfigAsync(
        serialNumber: String,
        callBack: ResultListener<UserConfigBean>?
    ) {
        ApiClient.getInstance().getUserConfig(SerialNoEntry(serialNumber))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(QueryDeviceConfigSubscriber(callBack))
    }

    override fun setDeviceConfigAsync(data: UserConfigBean, callBack: ResultListener<UserConfigBean>?) {

        // The check runs synchronously on the caller's thread. A null or empty serial number
        // throws here, so no request is sent and the listener is never called.
        if (data.serialNumber.isNullOrEmpty()) {
            throw IllegalArgumentException("please set serialNumber for data.serialNumber")
        }

        ApiClient.getInstance().updateUserConfig(data).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(
            SetDeviceConfigSubscriber(
                callBack
            )
        )
    }

    override fun queryDeviceInfo(serialNumber: String, callBack: ResultListener<DeviceBean>?) {
        ApiClient.getInstance().getSingleDevice(SerialNoEntry(serialNumber))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(QueryDeviceInfoSubscriber(callBack))
    }

    override fun deleteDevice(serialNumber: String, callBack: ResultListener<Any>?) {
        // The subscriber goes directly to ApiClient, so the threading for this call is decided
        // inside that method rather than by a chain built here.
        ApiClient.getInstance().unbindDevice(serialNumber, DeleteDeviceSubscriber(callBack))
    }

    override fun queryAllSharedInfo(callBack: ResultListener<List<AllSharedRequestResponse.DataBean.ListBean>>?) {
        ApiClient.getInstance().getAllShareRequest(QueryAllSharedSubscriber(callBack))
    }

    override fun queryVideoList(config: VideoConfig, callBack: ResultListener<List<RecordBean>>?) {
        // The filter criteria come ready-made from the config's builder; this method adds only
        // scheduling and result mapping.
        ApiClient.getInstance().getRecordByFilter(config.builder.filterEntry)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<FilterResponse>() {

                override fun doOnError(e: Throwable) {
                    // Any stream error, network failures included, is reported with the fixed code
                    // -10000000, the exception's text and null data.
                    callBack?.onResult(ResponseMessage(-10000000, e.toString()), null)
                }

                override fun doOnNext(t: FilterResponse) {
                    // There are three outcomes. A negative result is a failure with null data. A
                    // non-negative result with a null or empty list passes the server's code and
                    // message with null data, so for example result 0 with an empty list gives
                    // ResponseMessage(0, msg) and null. Otherwise the list is delivered.
                    if (t.result < 0) {
                        callBack?.onResult(ResponseMessage(t.result, t.msg), null)
                    } else if (t.data.list.isNullOrEmpty()) {
                        callBack?.onResult(ResponseMessage(t.result, t.msg), null)
                    } else {
                        callBack?.onResult(ResponseMessage(t.result, t.msg), t.data.list)
                    }
                }
            })
    }

    override fun setVideoMarkInfo(recordId: Int, mark: Boolean, callBack: ResultListener<Any>?) {
        val entry: SetMarkEntry = SetMarkEntry()
        // The Boolean becomes the 1/0 flag the entry carries, and the record id is sent as its
        // libraryId.
        entry.marked = if (mark) 1 else 0
        entry.libraryId = recordId
        ApiClient.getInstance().setMarkStatue(entry, SetVideoMarkSubscriber(callBack))
    }

    override fun setVideoViewedInfo(recordId: Int, callBack: ResultListener<Any>?) {
        val entry: SetReadStatueEntry = SetReadStatueEntry()
        entry.libraryId = recordId
        // The entry always sends missing as 0; only the record id varies between calls.
        entry.missing = 0
        ApiClient.getInstance().setReadStatue(entry, SetVideoViewedSubscriber(callBack))
    }

    override fun getVideoDetailInfo(recordId: Int, callBack: ResultListener<RecordBean>?) {
        val entry: LibraryIdEntry = LibraryIdEntry(recordId)
        ApiClient.getInstance().getLibraryByLibraryId(entry).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<SingleLibraryResponse>() {

                override fun doOnError(e: Throwable) {
                    // Unlike queryVideoList, this error path also prints the stack trace before
                    // reporting the fixed error code.
                    e.printStackTrace()
                    callBack?.onResult(ResponseMessage(-10000000, e.toString()), null)
                }

                override fun doOnNext(t: SingleLibraryResponse) {
                    // A non-negative result passes t.data to the listener unchanged, with no empty
                    // check as in queryVideoList.
                    if (t.result < 0) {
                        callBack?.onResult(ResponseMessage(t.result, t.msg), null)
                    } else {
                        callBack?.onResult(ResponseMessage(t.result, t.msg), t.data)
                    }
                }
            })
    }

    override fun deleteVideoRecord(recordId: List<Int>, callBack: ResultListener<DeleteRecordResponse.DataBean>?) {
        val entry: DeleteRecordEntry = DeleteRecordEntry()
        // All ids in the list are sent together in one delete request.
        entry.libraryList = recordId
        ApiClient.getInstance().deleteRecord(entry, DeleteVideoRecordSubscriber(callBack))
    }

    override fun registerPushToken(type: PushType, token: String, callBack: ResultListener<Any>?) {
        // PUSH_FCM maps to "101" and any other PushType to "301". Although observeOn is written
        // before subscribeOn, RxJava's subscribeOn affects the subscription wherever it appears,
        // so work still runs on IO and results arrive on the main thread.
        val entry = TokenEntry(if (type == PushType.PUSH_FCM) "101" else "301", token)
        ApiClient.getInstance().setPushToken(entry).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(RegisterPushTokenSubscriber(callBack))
    }

    override fun scanFiriendQRCode(qrCode: String, callBack: ResultListener<Any>?) {
        val entry = ShareIdEntry()
        entry.shareId = qrCode
        ApiClient.getInstance().requestShare(entry).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(ScanFriendQrSubscriber(callBack))
    }

    override fun wakeUpSleepDevice(sn: String, open: Boolean, callBack: ResultListener<Any>?) {
        // The flag becomes 1 when open is true and 0 otherwise, and is sent with the serial number
        // in SleepPlanData.
        ApiClient.getInstance().sleepSwitchSetting(SleepPlanData(sn, if (open) 1 else 0))
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()
            ).subscribe(WakeUpSleepSubscriber(callBack))
    }

    override fun addNewDeviceLocation(locationName: String, callBack: ResultListener<LocationBean>?) {
        val entry = LocationEntry()
        entry.locationName = locationName
        // Only the name is set on the new entry, and the subscriber is passed straight to
        // ApiClient.
        ApiClient.getInstance().addLocation(entry, AddLocationSubscriber(callBack))
    }

    override fun updateDeviceLocation(id: Int, adminId: Int, locationName: String?, callBack: ResultListener<BaseResponse>?) {
        val entry = UpdateLocationEntry()
        entry.adminId = adminId
        entry.id = id
        // A null locationName is copied into the entry as is; id and adminId are always set.
        entry.locationName = locationName

        ApiClient.getInstance().updateLocation(entry).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpdateLocationSubscriber(callBack))
    }

    override fun queryDeviceLocationList(callBack: ResultListener<List<LocationBean>>?) {
        ApiClient.getInstance().listLocation(BaseEntry()).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(QueryLocationListSubscriber(callBack))
    }

    override fun deleteDeviceLocation(locationId: Int, callBack: ResultListener<DeleteLocationResponse.DataBean>?) {
        // The location id is wrapped in a DeleteLocationEntry, and on success the listener
        // receives DeleteLocationResponse.DataBean.
        ApiClient.getInstance().deleteLocation(DeleteLocationEntry(locationId)).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(DeleteLocationSubscriber(callBack))
    }

}
