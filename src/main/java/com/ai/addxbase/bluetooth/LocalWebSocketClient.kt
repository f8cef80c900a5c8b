/*
 * Keeps one shared signalling link to a device through an a4x player and exchanges JSON messages
 * with it as bytes. Outgoing requests get the stored token attached and are sent through
 * sendMessageInternal; when there is no connection, sendMessage calls resetClient instead.
 * Incoming bytes go to onMessage, which takes the messageType without its "_RESPONSE" suffix as a
 * key and passes the message first to persistent subscribers and then to one-shot listeners.
 * Connection state reported by the player updates mIsConnected and mIsConnecting and is posted to
 * every subscriber's callback on the main thread. A successful login response stores the token and
 * sends a set-time request.
 */
package com.ai.addxbase.bluetooth

import android.os.Handler
import android.os.Looper
import com.a4x.player.A4xCommonEntity
import com.a4x.player.IA4xMediaPlayer
import com.a4x.player.PlayerFactory
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetStateChangeHelper
import com.ai.addxbase.UserManager
import com.ai.addxbase.ThreadPools
import com.ai.addxbase.bluetooth.request.BaseRequestData
import com.ai.addxbase.bluetooth.response.BaseResponseData
import com.ai.addxbase.bluetooth.response.LoginRequestData
import com.ai.addxbase.bluetooth.response.SetTimeRequestData
import com.alibaba.fastjson.JSON
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.LazyThreadSafetyMode

class LocalWebSocketClient<T : BaseResponseData> private constructor(): NetStateChangeHelper.NetStateChangeListener {

    /**
     * Listener handed to each player that resetClient creates; it routes bytes to onMessage and
     * state changes to onConnected or onClose.
     */
    var mSignalMsgListener : A4xCommonEntity.ISignalMessageListener
    /**
     * Set only by onConnected and cleared by clearConnectedDatas; sendMessage uses it to choose
     * between sending and calling resetClient.
     */
    private var mIsConnected = false

    /**
     * Filled from a successful login response and attached to every sendMessage request; on close
     * it becomes "" rather than null, so the checks use isNullOrEmpty.
     */
    var mCurrentToken : String? = null
    /**
     * With mSN, identifies the target device; only resetConnectInfoIfNeed changes them, and mSN is
     * passed to createPlayer.
     */
    var mUserSn : String? = null
    var mSN : String? = null
    //重连标记位
    @Volatile
    private var mIsConnecting = false

    /**
     * Posts the Callback onOpen/onClose calls onto the main thread, whichever thread reported the
     * state.
     */
    private var mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * The pending delayed re-init; reConnect cancels it before launching a new one, so at most one
     * is waiting.
     */
    private var mReconnectScope: Job? = null
    /**
     * Null until resetClient runs, and until then sends and reConnect do nothing.
     */
    private var mPlayer : IA4xMediaPlayer? = null

    /**
     * Every method defaults to a no-op; the callback object is passed to
     * TypeUtils.getTypeClassFromParadigm to get the class fastjson parses into.
     */
    abstract class Callback<T> {
        open fun onOpen() {}
        open fun onClose() {}
        open fun onFailed() {}
        open fun onSuccessMessage(t: T, message: String) {}
    }

    companion object {
        private const val TAG = "LocalWebSocketClient"

        /**
         * The constructor is private, so this lazily built instance is the only one.
         */
        @JvmStatic
        val INSTANCE: LocalWebSocketClient<BaseResponseData> by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            LocalWebSocketClient<BaseResponseData>()
        }
    }

    init {
        val forwardQueue = ConcurrentLinkedQueue<String>()

        NetStateChangeHelper.getInstance().addListener(this)

        mSignalMsgListener = object : A4xCommonEntity.ISignalMessageListener {
            override fun onSignalMsg(messageBytes: ByteArray) {
                val message = messageBytes.decodeToString()
                onMessage(message)
            }

            override fun onState(state: A4xCommonEntity.A4xSignalConnState) {
                Logger.d(TAG, "=======onState, state=${state}")
                // Clearing mIsConnecting here lets resetClient and reConnect run again;
                // SIGNAL_DISCONNECT and SIGNAL_CLOSED do the same below, and other states change
                // nothing.
                if (state == A4xCommonEntity.A4xSignalConnState.SIGNAL_CONNECTED) {
                    mIsConnecting = false
                    onConnected()
                } else if(state == A4xCommonEntity.A4xSignalConnState.SIGNAL_DISCONNECT || state == A4xCommonEntity.A4xSignalConnState.SIGNAL_CLOSED){
                    mIsConnecting = false
                    onClose()
                }
            }

            // Errors are only logged and leave both connection flags unchanged.
            override fun onError(errCode: Int, errMsg: String) {
                Logger.d(TAG, "======onError")
            }
        }
    }

    /**
     * One-shot listeners keyed by event; a HashSet ignores a second add of the same callback, and
     * onMessage clears the set after each matching message.
     */
    private val mOnceListenerMap = ConcurrentHashMap<String, HashSet<Callback<T>>>()
    /**
     * Owner object -> key -> entries; every access is inside synchronized(subscriberMap).
     */
    private val subscriberMap = HashMap<Any, HashMap<String, ArrayList<TagMessage<T>>>>()

    /**
     * Copies the lists under the lock, so dispatch loops run without holding it and callbacks may
     * subscribe or unSubscribe while they run.
     */
    private fun snapshotSubscribers() = synchronized(subscriberMap) {
        subscriberMap.values.map { s -> s.mapValues { ArrayList(it.value) } }
    }

    fun addListener(event: String, callback: Callback<T>) {
        Logger.d(
            TAG,"aplist----mOnceListenerMap--addevent-messageTypeKey:"+event
        )
        if (mOnceListenerMap[event] == null) {
            mOnceListenerMap[event] = HashSet()
        }
        mOnceListenerMap[event]?.add(callback)
    }

    fun removeListener(event: String, callback: Callback<T>) {
        mOnceListenerMap[event]?.remove(callback)
    }

    fun clearConnectedDatas(){
        mIsConnected = false
        mCurrentToken = ""
    }

    fun getCurrentToken(): String = mCurrentToken ?: ""

    fun isConnected(): Boolean = mIsConnected

    fun isConnectedAndTokenExist(): Boolean = mIsConnected && !mCurrentToken.isNullOrEmpty()

    fun isConnectSameDevice(userSn :String ,sn :String) :Boolean{
            return userSn == mUserSn && sn == mSN
    }

    /**
     * Needs a matching userSn and a non-empty token; a null userSn is logged but still matches
     * when mUserSn is also null.
     */
    fun isLogined(userSn :String?): Boolean {

        if (userSn.isNullOrEmpty()){
            Logger.e(TAG,"isLogined----sn is null")
        }
        Logger.e(TAG,"isLogined----userSn:"+userSn
                +"---muserSn:"+mUserSn
                +"---hasToken:"+!mCurrentToken.isNullOrEmpty())
        return userSn == mUserSn && !mCurrentToken.isNullOrEmpty()
    }

    fun onClose() {
        clearConnectedDatas()
        webSocketStateChanageCallback("onClose")
    }

    fun onConnected() {
        mIsConnected = true
        webSocketStateChanageCallback("onOpen")
    }

    /**
     * For example, messageType "X_RESPONSE" yields the key "X", so a response reaches the
     * listeners registered under its request's key.
     */
    fun onMessage(message: String) {
        try {
            Logger.d(TAG, "onMessage message ${message}")
            val jsonObj = JSON.parseObject(message)
            val type = jsonObj["messageType"]
            if(type.toString().replace("_RESPONSE", "") == APRequestKey.REQUEST_LOGIN.nameValue){
                //登录成功，保存token
                if(jsonObj["result"] == "success"){
                    // If "token" is missing the cast throws; the catch below then logs the error
                    // and no subscriber or listener hears of this message.
                    mCurrentToken = jsonObj["token"] as String
                    val req = SetTimeRequestData()
                    var message: String = JSON.toJSONString(req)
                    sendMessageInternal(message)
                }
            }
            for (subscriber in snapshotSubscribers()) {
                Logger.d(TAG, "onMessage message 1 $type" )
                val key = type.toString().replace("_RESPONSE", "")
                Logger.d(TAG, "KEY : $key" )
                if (subscriber.containsKey(key)) {
                    Logger.d(TAG, "onMessage message 2")
                    val msg = subscriber[key]
                    if (!msg.isNullOrEmpty()) {
                        // The class comes from the first entry only, so every callback under this
                        // key gets an object parsed into that one class.
                        val clazz = TypeUtils.getTypeClassFromParadigm(msg[0].callback)
                        val t: T = JSON.parseObject(message, clazz)
                        Logger.d(TAG, "onMessage message 3 ${clazz.name}")
                        for (t1 in msg) {
                            Logger.e(TAG, "onMessage message 4 ${JSON.toJSONString(t1)}" )
                            t1.callback.onSuccessMessage(t, message)
                        }
                    }
                }
            }

            val type2 = type.toString().replace( "_RESPONSE","")
            val onceListeners = mOnceListenerMap[type2]

            if (onceListeners != null) {
                for (callback in onceListeners) {
                    Logger.d(
                        TAG,"aplist----mOnceListenerMap---callback"
                    )
                    val t: T = JSON.parseObject(message, TypeUtils.getTypeClassFromParadigm(callback))
                    callback.onSuccessMessage(t, message)
                }
            }
            // Cleared after dispatch, so each listener added with addListener fires for one
            // matching message at most.
            mOnceListenerMap[type2]?.clear()

        } catch (e: Exception) {
            // Any exception thrown while parsing or inside a callback stops the rest of the
            // dispatch for this message.
            Logger.e(TAG, "onMessage message parse failed ${e.message}    ${e}" )
        }
    }

    /**
     * Network changes are received but cause no reconnect.
     */
    override fun onNetConnected(networkType: Int) {
    }

    override fun onNetDisconnected() {
        Logger.d(TAG, "onNetDisconnected-----")
    }


    /**
     * Unlike resetClient, this neither creates a new player nor sets mIsConnecting; after one
     * second it re-inits the existing player on a worker thread.
     */
    fun reConnect() {
        if (mIsConnecting) {
            Logger.e(TAG, "Socket is connecting , can not reset client")
            return
        }
        Logger.d(TAG, "reConnect  mSN  $mSN ")

        mReconnectScope?.cancel()
        mReconnectScope =  GlobalScope.launch(ThreadPools.worker()) {
            delay(1000)
            mPlayer?.initAPMode("192.168.1.2", UserManager.getInstance().userId.toString())
        }
    }


    /**
     * The listener is attached before initAPMode so no state report is missed; mIsConnecting stays
     * true until the listener sees a connected, disconnect or closed state.
     */
    fun resetClient() {
        if (mIsConnecting) {
            Logger.e(TAG, "Socket is connecting , can not reset client")
            return
        }
        clearConnectedDatas()
        mIsConnecting = true
        mPlayer = PlayerFactory.instance().createPlayer(mSN)
        Logger.d(TAG, "resetClient  mSN  $mSN ")
        mPlayer?.setSignalMessageListener(mSignalMsgListener)
        mPlayer?.initAPMode("192.168.1.2", UserManager.getInstance().userId.toString())


    }

    /**
     *
     * 当连接的设备改变时，停止接收当前设备的消息，并重置token等连接信息
     *
     */
    fun resetConnectInfoIfNeed(userSn: String,sn :String) {

        // Detaching the listener stops the old player's messages from reaching this client; the
        // new mSN is used the next time resetClient creates a player.
        if (!isConnectSameDevice(userSn,sn)) {
            Logger.d(TAG, "resetConnectInfoIfNeed request $userSn  $sn  :: current $mUserSn  $mSN")
            //停止接收
            mPlayer?.setSignalMessageListener(null)
            clearConnectedDatas()
            mUserSn = userSn
            mSN = sn
        }
    }

    /**
     * Goes through sendMessageInternal directly, so it skips the connection check and carries only
     * the uid, with no token.
     */
    fun sendLoginMessage(){
        val request = LoginRequestData()
        request.uid = UserManager.getInstance().userId.toString()
        val jsonString = JSON.toJSONString(request)
        sendMessageInternal(jsonString)
    }
    private fun sendMessageInternal(message: String ){
        Logger.e(TAG,"sendMessageInternal message  "+message)

        // Without a player the bytes are dropped without any log of failure.
        val messageBytes = message.toByteArray(Charset.defaultCharset())
        mPlayer?.sendSignalMessage(messageBytes,messageBytes.size,false)
    }

    /**
     * When disconnected and isNeedReconnect is true the request is not sent, only resetClient
     * runs, so the caller must send again after onOpen; with false it is sent even when
     * disconnected.
     */
    @JvmOverloads
    fun sendMessage(requestData: BaseRequestData, isNeedReconnect: Boolean = true) {
        requestData.token = mCurrentToken
        val jsonString = JSON.toJSONString(requestData)
        synchronized(this) {
           Logger.d(TAG, "sendMessage $jsonString")
            if (!mIsConnected && isNeedReconnect) {
                Logger.d(TAG, "sendMessage not connected")
                if (!mIsConnected) {
                    Logger.d(TAG, "sendMessage not connected , to connect socket")
                    resetClient()
                }
            } else {
                Logger.d(TAG, "sendMessage connected , send message immdialay")
                sendMessageInternal(jsonString)
            }
        }
    }

    /**
     * An owner may hold many keys, and each key keeps every callback added to it, duplicates
     * included.
     */
    fun subscribe(subscriber: Any, key: String, callback: Callback<T>) {
        val p = TagMessage(callback, key, callback)
        synchronized(subscriberMap) {
        val subscribers = subscriberMap[subscriber]
        if (subscribers == null) {
            val s = HashMap<String, ArrayList<TagMessage<T>>>()
            val list: ArrayList<TagMessage<T>> = ArrayList()
            list.add(p)
            s[key] = list
            subscriberMap[subscriber] = s
        } else if (subscribers[key] == null) {
            val list = ArrayList<TagMessage<T>>()
            list.add(p)
            subscribers[key] = list
        } else {
            subscribers[key]!!.add(p)
        }
        }
    }

    /**
     * Drops every key and callback registered for that owner at once.
     */
    fun unSubscribe(subscriber :Any){
        synchronized(subscriberMap) { subscriberMap.remove(subscriber) }
    }

    /**
     * Only "onClose" and "onOpen" are acted on; a callback subscribed under two keys receives two
     * posts.
     */
    fun webSocketStateChanageCallback(state: String){
        for (childMap in snapshotSubscribers()) {
            for (childlist in childMap.values.iterator()) {
                for (p in childlist){
                   if (state == "onClose"){
                       mMainHandler.post {
                           p.callback.onClose()
                       }
                   }  else if (state == "onOpen"){
                       mMainHandler.post {
                           p.callback.onOpen()
                       }
                    }
                }
            }
        }
    }
}
