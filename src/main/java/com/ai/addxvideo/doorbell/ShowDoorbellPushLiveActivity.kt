/*
 * Shows a doorbell call screen over the lock screen and plays the camera's live video. onCreate
 * reads the call extras, closes calls older than 20 seconds and removes the notification. onResume
 * fetches the device by serial number and passes the result to DoorbellDeviceSubscriber, while
 * initPlayer binds the video view once. RxBus events close the page or refresh the thumbnail only
 * while it is resumed, and the proximity sensor switches the screen off or on in handset voice
 * mode. The first onStop tears everything down and finishes.
 */
package com.ai.addxvideo.doorbell

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.lifecycle.Lifecycle

import com.belvovia.common.utils.Logger
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.ScreenManager
import com.ai.addxvideo.R
import com.ai.addxvideo.addxvideoplay.DoorbellPushLiveAddxVideoView
import com.ai.addxvideo.addxvideoplay.addxplayer.doorbell.DoorbellHelper
import com.ai.addxnet.ApiClient
import com.blankj.rxbus.RxBus

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ShowDoorbellPushLiveActivity : BaseActivity(), SensorEventListener {

    val TAG = "ShowDoorbellPushLiveActivity"

    /**
     * Holds the device request started in onResume; onStop clears it, which unsubscribes it so a
     * late result is not delivered.
     */
    private val subscriptions = CompositeSubscription()

    private var videoView: DoorbellPushLiveAddxVideoView? = null
    private var serialNo: String? = null
    private var headTitleDesc = ""

    override fun addListeners() {
        // Proximity sensor turns the screen off while in handset voice mode
        val sensordemo = activity.getSystemService(SENSOR_SERVICE) as SensorManager
        proximitySensor = sensordemo.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        sensordemo.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)

        RxBus.getDefault().subscribe(this, "EVENT_TIMEOUT_TO_CLOSE_DOORBELL_PAGE",
            object : RxBus.Callback<String?>() {
                override fun onEvent(s: String?) {
                    // A page that is not resumed ignores the event.
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        Logger.d(TAG, "finish----EVENT_TIMEOUT_TO_CLOSE_DOORBELL_PAGE")
                        finish()
                    }
                }
            })

        RxBus.getDefault().subscribe(this, "EVENT_DOORBELL_THUMB_IMG",
            object : RxBus.Callback<String?>() {
                override fun onEvent(s: String?) {
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        Logger.d(TAG, "to refresh EVENT_DOORBELL_THUMB_IMG")
                        videoView?.refreshThumbImgFromService()
                    }
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_show_doorbell_push_live
    }

    private var directOpen = false
    private var proximitySensor: Sensor? = null
    private var rejectAccept = false

    /**
     * Set at the end of onStop so the teardown there runs on the first stop only.
     */
    @Volatile
    private var stopped = false
    private var imediatelyCloseRing = false

    override fun clickBackButton(): Boolean {
        return true
    }

    internal fun initPlayer(deviceBean: DeviceBean) {
        // Binds the view only once, so a later call leaves the existing player and listeners as
        // they are.
        if (videoView == null) {
            videoView = findViewById<DoorbellPushLiveAddxVideoView>(R.id.doorbell_videoview)
            videoView?.mIsOpen = directOpen
            if (videoView != null) {
                videoView?.init(this, deviceBean, DoorbellPlayerInitCallback(this))
                videoView?.mListener = DoorbellPlayerListener(this)
                // Playback starts here only for a direct open; otherwise the view is left waiting.
                if (directOpen) {
                    videoView!!.startPlay()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        directOpen = intent.getBooleanExtra("EXTRA_DOORBELL_DIRECT_OPEN", false)
        rejectAccept = intent.getBooleanExtra("EXTRA_DOORBELL_REJECT_ACCEPT", false)
        imediatelyCloseRing =
            intent.getBooleanExtra("EXTRA_DOORBELL_IMEDIATELY_CLOSE_RING", false)
        headTitleDesc = intent.getStringExtra("EXTRA_DOORBELL_DESC").orEmpty()
        Logger.d(TAG, "doorbell headTitleDesc:$headTitleDesc")
        // The call time is in epoch seconds; a missing extra reads as 0.
        val callTime = intent.getIntExtra("DOORBELL_CALL_TIME", 0)
        // With callTime 1000 and a current time of 1021 s, 1020 <= 1021 holds and the page
        // finishes. finish() does not return early, so the rest of onCreate still runs.
        if (callTime + 20 <= System.currentTimeMillis() / 1000) {
            Logger.d(TAG, "doorbell timeout callTime:$callTime")
            finish()
        }

        if(imediatelyCloseRing){
            RxBus.getDefault().post("", "EVENT_STOP_DOORBELL_VOICE")
        }

        serialNo = intent.getStringExtra("DEVICE_SERIAL_NO")
        //取消通知栏
        DoorbellHelper.INSTANCE.removeNotification(serialNo)

        super.onCreate(savedInstanceState)
        // API 28 and up uses the activity method; older versions set the window flag instead.
        if (Build.VERSION.SDK_INT > 27) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
    }

    override fun onDestroy() {
        (getSystemService(SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent carrying the reject flag closes this page.
        rejectAccept = intent.getBooleanExtra("EXTRA_DOORBELL_REJECT_ACCEPT", false)
        if (rejectAccept) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // A rejected call finishes before any device request is made.
        if (rejectAccept) {
            finish()
        } else {
            // The device is fetched only while no player is bound, so resuming after init does not
            // fetch it again.
            if (videoView == null) {
                handler.post { showLoadingDialog() }

                // The request runs on the IO scheduler, and its result is delivered on the main
                // thread.
                val subscription = ApiClient.getInstance().getSingleDevice(
                    SerialNoEntry(serialNo)
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DoorbellDeviceSubscriber(this))
                subscriptions.add(subscription)
            }
        }
    }

    //当传感器精度发生变化时激发
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    //距离变化
    override fun onSensorChanged(event: SensorEvent) {
        // Sensor readings change the screen only while the video is playing.
        if (videoView?.isPlaying() == true) {
            // A reading at or above the sensor's maximum range means nothing is near, so in
            // handset mode the screen is kept on. A nearer reading in handset mode turns it off.
            if (event.values[0] >= proximitySensor!!.maximumRange
                && videoView?.mIsVoiceIsHandlesetMode == true
            ) {
                ScreenManager.getInstance().stopTurnOffScreen()
            } else if (videoView?.mIsVoiceIsHandlesetMode == true) {
                if (videoView?.mIsVoiceIsHandlesetMode == true) {
                    ScreenManager.getInstance().turnOffScreen()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // On the first stop, the player is stopped if it is preparing or playing, the ring is
        // silenced, bus and request subscriptions are dropped, and the page finishes.
        if(!stopped){
            Logger.d(TAG, "onPause----")
            if (videoView?.isPrepareing() == true || videoView?.isPlaying() == true) {
                videoView?.stopPlay()
            }
            RxBus.getDefault().post("", "EVENT_STOP_DOORBELL_VOICE")
            RxBus.getDefault().unregister(this)
            subscriptions.clear()
            finish()
        }
        stopped = true

    }
}
