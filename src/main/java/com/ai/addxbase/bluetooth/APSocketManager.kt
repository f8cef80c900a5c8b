package com.ai.addxbase.bluetooth

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetworkUtil2
import com.ai.addxbase.UserManager
import com.ai.addxbase.bluetooth.APRequestKey.REQUEST_GET_BIND_ERR
import com.ai.addxbase.bluetooth.APRequestKey.REQUEST_LOGIN
import com.ai.addxbase.bluetooth.request.BaseRequestData
import com.ai.addxbase.bluetooth.request.SetWifiRequestData
import com.ai.addxbase.bluetooth.response.BaseResponseData
import com.ai.addxbase.bluetooth.response.LoginRequestData
import com.ai.addxbase.contentprovider.MyApp
import com.alibaba.fastjson.JSON
import java.nio.charset.Charset

/**
 * Singleton that sends one request at a time per request object to a device over
 * LocalWebSocketClient, joining the device's hotspot first if needed, and delivers exactly one
 * outcome per request (reply, failure, timeout or cancel) to the caller's Callback.
 */
class APSocketManager {

    /**
     * Outcome kinds: TIME_OUT, AP_DISCONNECTED and SOCKET_DISCONNECT go to onFailed, USER_CANCELED
     * to onUserCacncel and SOCKET_RECEIVE_MESSAGE to onSuccessMessage.
     */
    enum class Message
    {
        TIME_OUT,
        AP_DISCONNECTED,
        SOCKET_DISCONNECT,
        USER_CANCELED,
        SOCKET_RECEIVE_MESSAGE
    }

    private val mWifiOprater by lazy { WifiOprater.instance }

     /**
      * Only onSuccessMessage must be overridden; the failure and cancel hooks do nothing unless a
      * subclass overrides them.
      */
     abstract class Callback
    {
        abstract fun onSuccessMessage(result:BaseResponseData, message:String);
        open fun onFailed(requestData:BaseRequestData, message: Message){}
        open fun onUserCacncel(data:BaseResponseData, msg:String){}
    }

    /**
     * cancel returns whatever the wrapped lambda returns; for sendMessage that is the result of
     * delivering USER_CANCELED.
     */
    class Cancelable(private val function: () -> Boolean){
        fun cancel(): Boolean {
            return function()
        }
    }

    /**
     * Timeouts and outcomes raised off the main thread are posted here, so Callback methods run on
     * the main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper() )

    class CallbackMessages(var calback: Callback, var config:SocketMessageConfig)

    /**
     * Pending requests, keyed by the request object itself; sending the same request object again
     * before it finishes replaces its earlier entry.
     */
    private var mCallbacks = HashMap<BaseRequestData, CallbackMessages>()

    /**
     * When called off the main thread it posts the work and returns true at once, even if the
     * request is no longer pending. On the main thread it returns the real result of
     * callbackMessages.
     */
    private fun callbackMessagesOnMainThread(requestData:BaseRequestData, message: Message,responseMessage:String? = null, responseData:BaseResponseData? = null):Boolean{
        if(Looper.myLooper() != Looper.getMainLooper()){
            mHandler.post( {
                callbackMessages(requestData,message, responseMessage, responseData)
            })
            return true
        }else{
            return callbackMessages(requestData,message, responseMessage, responseData)
        }
    }


    /**
     * Only the first outcome for a request does anything. It is delivered, then the timeout is
     * cancelled, the socket subscriptions are dropped and the entry is removed, so any later
     * outcome returns false.
     */
    private fun callbackMessages(requestData:BaseRequestData, message: APSocketManager.Message,responseMessage:String?, responseData:BaseResponseData? ): Boolean {
        Logger.d(TAG, "callbackMessages  ${requestData.hashCode()} $message containsKey ${mCallbacks.containsKey(requestData)}")
        if(!mCallbacks.containsKey(requestData))
        {
            return false
        }
         Logger.d(TAG, "requestData ${requestData.messageType}  message $message")
        when(message)
        {
            Message.TIME_OUT ->
            {
                mCallbacks[requestData]?.calback?.onFailed(requestData, message);
            }
            Message.AP_DISCONNECTED ->
            {
                mCallbacks[requestData]?.calback?.onFailed(requestData, message);
            }
            Message.SOCKET_DISCONNECT ->
            {
                mCallbacks[requestData]?.calback?.onFailed(requestData, message);
            }
            Message.USER_CANCELED ->
            {
                // Cancel through Cancelable passes no response, so onUserCacncel is not called on
                // that path, but the request is still removed below and gets no further outcome.
                if(responseMessage != null && responseData != null)
                {

                    mCallbacks[requestData]?.calback?.onUserCacncel(responseData, responseMessage);
                }
            }
            Message.SOCKET_RECEIVE_MESSAGE ->
            {
                if(responseMessage != null && responseData != null)
                {
                    mCallbacks[requestData]?.calback?.onSuccessMessage(responseData, responseMessage);
                }
            }
        }

        // Without this, the timeout runnable would still fire later. It would find no entry and
        // return false.
        mCallbacks[requestData]?.config?.timeOutRunnable?.run {
            mHandler.removeCallbacks(this)
        }
        // Drops every subscription made under this request key in sendMessageToSocket, including
        // the login one.
        LocalWebSocketClient.INSTANCE.unSubscribe(requestData)
        val result = mCallbacks.remove(requestData)
        Logger.d(TAG, "remove callback ${requestData.messageType}")
        return result != null
    }

    /**
     * Subscribes for the reply to this message type and sends the request directly, or after a
     * login. Any reply to that type is reported as SOCKET_RECEIVE_MESSAGE.
     */
    internal fun sendMessageToSocket(requestData:BaseRequestData,config:SocketMessageConfig){
        val webSocketClient =  LocalWebSocketClient.INSTANCE
        // Local to each call, so every request gets its own budget of reconnects.
        var reConnectCount = 0

        webSocketClient.subscribe(requestData,requestData.messageType!!,object :LocalWebSocketClient.Callback<BaseResponseData>() {
             override fun onSuccessMessage(result: BaseResponseData, message: String) {

                 callbackMessagesOnMainThread(requestData,Message.SOCKET_RECEIVE_MESSAGE, message, result);
             }

            override fun onClose()
            {
                // reconnect at most twice after the socket closes
                if(reConnectCount < 2)
                {
                    reConnectCount += 1
                    webSocketClient.reConnect();
                }
            }


            // Runs after a (re)connect and sends the login first when the request needs one,
            // otherwise the request itself.
            override fun onOpen() {
                if(config.dependLogin){
                    webSocketClient.sendLoginMessage()
                }else{
                    webSocketClient.sendMessage(requestData)
                }

            }

        })
        if(config.dependLogin){
            if(!webSocketClient.isLogined(config.userSN))
            {
                // The login reply triggers the real send. resetClient then leads to onOpen, which
                // sends the login.
                webSocketClient.subscribe(requestData,REQUEST_LOGIN.getNameValue(),object :LocalWebSocketClient.Callback<BaseResponseData>() {
                    override fun onSuccessMessage(result: BaseResponseData, message: String) {
                        Logger.d(TAG, "sendMessage onLogin Message")
                        if(result.isSuccess()) {
                            webSocketClient.sendMessage(requestData)
                        }
                        else{
                            Logger.e(TAG, "callback login failed message : $message")
                            // A failed login ends the request as a received message carrying the
                            // login response. onSuccessMessage can therefore get an unsuccessful
                            // result, and callers must check isSuccess.
                            callbackMessagesOnMainThread(requestData,Message.SOCKET_RECEIVE_MESSAGE, message, result);
                        }

                    }
                })
                webSocketClient.resetClient()
            }else{
                webSocketClient.sendMessage(requestData)
            }

        }else{
            Logger.d(TAG, "sendMessage 10")
            if(webSocketClient.isConnected())
            {
                 webSocketClient.sendMessage(requestData)
            }else{
                // When not connected, the request is sent from onOpen once the client connects.
                webSocketClient.resetClient()
            }

        }

    }

     /**
      * Android's WifiInfo reports a UTF-8 SSID wrapped in double quotes, so "Cam" matches only
      * "\"Cam\"". An empty apSSID always gives false.
      */
     fun isSSIDSameOne(apSSID:String):Boolean{
        if(apSSID.length > 0)
        {
            val wifiInfo = NetworkUtil2.getWifiInfo(MyApp.AppHolder.getInstance())
            if(wifiInfo?.ssid == "\"$apSSID\"" )
            {
                return true
            }
        }
        return false
    }

    /**
     * The login is itself the request, so dependLogin is cleared to stop a second login being sent
     * before it.
     */
    fun sendLoginMessage(config: SocketMessageConfig, calback: Callback):Cancelable{
        val request = LoginRequestData()
        request.uid = (UserManager.getInstance().getUserId().toString())
        config.dependLogin = false
        return sendMessage(request,config, calback)
    }

    fun sendMessage(message:BaseRequestData,config:SocketMessageConfig, calback: Callback): Cancelable {
         Logger.e(TAG, "sendMessage STACK :::   " + Log.getStackTraceString(Throwable()))
        // These checks throw before anything is registered or scheduled, so a rejected call leaves
        // no pending entry or timer.
        if(config.serialNumber.count() == 0){
            throw  IllegalArgumentException("config.serialNumber not exist")
        }
        if(config.userSN.count() == 0){
            throw  IllegalArgumentException("config.userSN not exist")
        }
        if(config.ssid.count() == 0){
            throw  IllegalArgumentException("config.ssid not exist")
        }
        // Each request gets its own timeout runnable, kept on the config so that its outcome can
        // remove it; a config sent again must not time out its earlier request.
        config.timeOutRunnable = Runnable {callbackMessagesOnMainThread(message, Message.TIME_OUT)}
        // Registered before the timer and the send, so a reply that arrives quickly still finds
        // its callback.
        mCallbacks[message] = CallbackMessages(calback,config)

        val webSocketClient = LocalWebSocketClient.INSTANCE
        mHandler?.postDelayed(config.timeOutRunnable!!, config.timeOut)
        Logger.d(TAG, "sendMessage ${message.hashCode()} ${message.messageType}")
        webSocketClient.resetConnectInfoIfNeed(config.userSN,config.serialNumber)

        // There are three routes. The socket may already be connected. The phone may already be on
        // the device's SSID. Otherwise the hotspot is joined, and HotspotJoinListener continues
        // the request. A null password is passed as an empty string.
        if(webSocketClient.isConnected())
        {
             Logger.d(TAG, "socket isConnected call sendMessageToSocket")
             sendMessageToSocket(message, config)
        }else if(isSSIDSameOne(config.ssid)){

             Logger.d(TAG, "isSSIDSameOne true dependLogin ${config.dependLogin}")
             sendMessageToSocket(message, config)

        }else{
             Logger.d(TAG, "toConnectWifi")
            mWifiOprater.connect(config.connectWifiWithBSSID,config.ssid,config.password?:"", HotspotJoinListener(config, this, message, webSocketClient))

        }

        return  Cancelable(){
            this.callbackMessagesOnMainThread(message, Message.USER_CANCELED)}

    }

    companion object {
        private const val TAG = "APSocketManager"
        /**
         * Created on first use under a lock; the companion helpers all go through this one
         * instance.
         */
        val INSTANCE: APSocketManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED){APSocketManager()}

         fun sendMessage(message:BaseRequestData,config:SocketMessageConfig, calback: Callback): Cancelable {
            return INSTANCE.sendMessage(message, config, calback)
        }

        /**
         * Asks the device for its bind error without logging in first.
         */
        fun sendQueryErrorInfoMessage(config:SocketMessageConfig, calback: Callback): Cancelable {
            val requestData = BaseRequestData(REQUEST_GET_BIND_ERR)
            config.dependLogin = false
            return INSTANCE.sendMessage(requestData, config, calback)
        }


        fun sendSetWifiMessage(json: String, config:SocketMessageConfig,calback: Callback): Cancelable{

            // getInnerMap is the parsed object's own map, so the edits below change the data
            // handed to SetWifiRequestData.
            val jsonObject = JSON.parseObject(json)
            val data = jsonObject.getInnerMap();
            val wifiName = data["n"].toString()
            val wifiPassword = data["p"].toString()

            // The Wi-Fi name and password are sent as UTF-8 bytes in Base64 without line breaks;
            // for example "ab" becomes "YWI=".
            data["n"] = Base64.encodeToString(wifiName.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
            data["p"] = Base64.encodeToString(wifiPassword.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)

            val request = SetWifiRequestData(data)
            // Setting Wi-Fi skips the login step, like the other companion helpers.
            config.dependLogin = false;
            return INSTANCE.sendMessage(request, config, calback)
        }
    }



}
