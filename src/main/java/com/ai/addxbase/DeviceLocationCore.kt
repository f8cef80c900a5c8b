/*
 * Wraps the location requests of the ApiClient singleton so that results reach a CallBack. Each
 * public method builds a request entry, starts the call and passes a nested ResponseSubscriber,
 * which unpacks the response into the caller's CallBack. Most methods run the request on the
 * RxJava IO scheduler and deliver results on the Android main thread. setDeviceLocation leaves
 * threading to ApiClient and keeps the returned subscription. Only that subscription goes into
 * mSubscription, so cleared() cancels pending rebinds but not the other calls.
 */
package com.ai.addxbase

import com.ai.addx.model.DeviceBean
import com.ai.addx.model.LocationBean
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.DeleteLocationEntry
import com.ai.addx.model.request.LocationEntry
import com.ai.addx.model.request.RebindLocationEntry
import com.ai.addx.model.request.UpdateLocationEntry
import com.ai.addx.model.response.AllLocationResponse
import com.ai.addx.model.response.AddLocationResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.DeleteLocationResponse
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeviceLocationCore {
    companion object {
        /**
         * One lazily built instance is shared by all callers, so mSubscription and cleared() act
         * for every user of it.
         */
        private val sInstance : DeviceLocationCore by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DeviceLocationCore() }
        fun getInstance() = sInstance
    }

    private val mSubscription = CompositeSubscription()

    /**
     * CompositeSubscription.clear() unsubscribes the tracked requests but leaves the composite
     * usable for later adds, unlike unsubscribe().
     */
    fun cleared(){
        mSubscription.clear()
    }

    fun createUserDeviceLocation(locationEntry: LocationEntry,callBack: CallBack<LocationBean>){
        val addLocationRequest = ApiClient.getInstance().addLocation(locationEntry)
        addLocationRequest.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AddLocationCallback(callBack))

    }

    /**
     * Delivers the response's data to the callback unchanged, with no filtering or sorting here.
     */
    fun getUserDeviceLocationList(callBack: CallBack<List<LocationBean>>){
        val listLocationRequest = ApiClient.getInstance().listLocation(BaseEntry())
        listLocationRequest.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ListLocationCallback(callBack))
    }

    /**
     * On success the callback receives the device list from the response's data.list, not the
     * deleted location.
     */
    fun deleteUserDeviceLocation(deleteLocationId:Int,callBack: CallBack<List<DeviceBean>>){
        val deleteLocationEntry = DeleteLocationEntry().apply {
            this.id = deleteLocationId
        }
        val rebindLocationRequest = ApiClient.getInstance().deleteLocation(deleteLocationEntry)
        rebindLocationRequest.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(DeleteLocationCallback(callBack))
    }

    fun updateUserDeviceLocation(
        updateLocationEntry: UpdateLocationEntry,
        callBack: CallBack<BaseResponse>
    ){
         val request = ApiClient.getInstance().updateLocation(updateLocationEntry)
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpdateLocationCallback(callBack))

    }


    /**
     * Moves the device with this serial number to locationId; the callback gets true only when the
     * response result is 0.
     */
    fun setDeviceLocation(serialNumber:String,locationId:Int,callBack: CallBack<Boolean>){
        val rebindLocationEntry = RebindLocationEntry().apply {
            this.locationId = locationId
            this.serialNumber = serialNumber
        }
        val request = ApiClient.getInstance().rebindLocation(rebindLocationEntry,RebindLocationCallback(callBack))
        // Kept so that cleared() can cancel the request if its owner goes away before the response
        // arrives.
        mSubscription.add(request)
    }

    class RebindLocationCallback(private val callBack: CallBack<Boolean>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String?) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            // Result 0 counts as success and is reported with a fixed "success" message. Any other
            // result, for example 1, goes to onError as onError(1, msg) with the server's msg, so
            // callers never receive false.
            if (response.result == 0){
                callBack.onSuccess(response.result, "success", true)
            }else{
                callBack.onError(response.result,response.msg)
            }
        }

    }

    class AddLocationCallback(private val callBack: CallBack<LocationBean>) : ResponseSubscriber<AddLocationResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code,msg)
        }

        /**
         * Passes result, msg and data straight through without checking result, so a nonzero
         * result still arrives through onSuccess.
         */
        override fun doOnNext(response: AddLocationResponse) {
            callBack.onSuccess(response.result, response.msg, response.data)
        }

    }

    class DeleteLocationCallback(private val callBack: CallBack<List<DeviceBean>>) : ResponseSubscriber<DeleteLocationResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code,msg)
        }

        override fun doOnNext(response: DeleteLocationResponse) {
            callBack.onSuccess(response.result, response.msg, response.data.list)
        }

    }


    class ListLocationCallback(private val callBack: CallBack<List<LocationBean>>) : ResponseSubscriber<AllLocationResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code,msg)
        }

        override fun doOnNext(response: AllLocationResponse) {
            callBack.onSuccess(response.result, response.msg, response.data)
        }

    }

    class UpdateLocationCallback(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code,msg)
        }

        /**
         * Passes the whole response as the payload, so callers can also read result and msg from
         * it.
         */
        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }

    }
}
