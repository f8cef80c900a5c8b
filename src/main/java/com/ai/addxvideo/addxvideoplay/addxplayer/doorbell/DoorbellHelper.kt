/*
 * Rings a local doorbell tone for a device serial, wakes the screen, vibrates, and stops the tone
 * either when a stop event arrives on the bus or when a per-serial timer fires, which also cancels
 * that serial's notification. The single instance shares one MediaPlayer, a lazily created
 * scheduler, and two maps keyed by serial: one for notification ids and one for pending stop
 * tasks. The event callback and the timer both end in internalStopDoorBell, which also unregisters
 * the bus subscriber. removeNotification only finds an id that setNotificationId stored earlier.
 * The companion builds and launches the intent for the doorbell live screen.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.doorbell

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.ThreadPools
import com.belvovia.common.utils.VibrateHelper
import com.ai.addxbase.SmartDeviceCore
import com.ai.addxbase.ScreenHelper
import com.ai.addxvideo.R
import com.ai.addxvideo.doorbell.ShowDoorbellPushLiveActivity
import com.blankj.rxbus.RxBus
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

private val TAG = "DoorbellHelper"

class DoorbellHelper private constructor() {
    @Volatile
    private var mMediaPlayer: MediaPlayer? = null

    @Volatile
    private var mScheduledExecutorService: ScheduledExecutorService? = null
    /**
     * Maps serial to notification id; getNotificationId returns 0 for a serial with no stored id.
     */
    private val mNotifyHashMap: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    /**
     * Holds at most one pending stop task per serial, replaced on each new ring for that serial.
     */
    private val mFutureHashMap = ConcurrentHashMap<String, ScheduledFuture<*>?>()
    fun getNotificationId(sn: String): Int {
        return mNotifyHashMap[sn] ?: 0
    }

    /**
     * Calls on this instance run one at a time, so scheduler creation and task replacement do not
     * interleave; the callbacks below run outside this lock.
     */
    @Synchronized
    fun playLocalDoorBell(sn: String) {
        ScreenHelper.getInstance().lightScreenWakeup()
        ScreenHelper.getInstance().setScreenKeyBoard(false)
        VibrateHelper.Vibrate(SmartDeviceCore.getInstance().getmContext(), 1000)
        // Starts playback only when no player exists, so a second ring while the tone sounds does
        // not create a second player.
        internalPlayDoorBell()
        RxBus.getDefault()
            .subscribe(this, "EVENT_STOP_DOORBELL_VOICE", object : RxBus.Callback<String?>() {
                @RequiresApi(api = Build.VERSION_CODES.Q)
                override fun onEvent(s: String?) {
                    Logger.d(
                        TAG,
                        "EVENT_STOP_DOORBELL_VOICE----INSTANCE:" + INSTANCE.hashCode() + "-----helper:" + INSTANCE.hashCode() + "-----getmApplicationHandler:" + SmartDeviceCore.getInstance().getmApplicationHandler().hashCode()
                    )
                    // The callback captures this call's sn, so it stops the tone only if that
                    // serial still has a task that was not cancelled.
                    if (mFutureHashMap.containsKey(sn)) {
                        val future = mFutureHashMap[sn]
                        if (future != null && !future.isCancelled) {
                            Logger.d(TAG, "EVENT_STOP_DOORBELL_VOICE----cancel")
                            // The task is removed before stopping, so a repeat event for the same
                            // serial finds nothing.
                            mFutureHashMap.remove(sn)?.cancel(true)
                            internalStopDoorBell()
                        }
                    }
                }
            })
        Logger.d(
            TAG,
            "postDelayed---mCloseRunnable-------INSTANCE:" + INSTANCE.hashCode() + "----helper:" + INSTANCE.hashCode() + "-----getmApplicationHandler:" + SmartDeviceCore.getInstance().getmApplicationHandler().hashCode()
        )
        // The scheduler is created on the first ring and kept afterwards.
        if (null == mScheduledExecutorService)
            mScheduledExecutorService = ThreadPools.newScheduledExecutorService()
        // Stops the ring and closes the doorbell page after 15 seconds
        mFutureHashMap.remove(sn)?.cancel(false)
        // The earlier task is cancelled without interrupting it, so the timer restarts from the
        // latest ring: rings at 0 s and 10 s close at 25 s.
        mFutureHashMap[sn] = mScheduledExecutorService?.schedule(Runnable {
            Logger.d(
                TAG,
                "run---mCloseRunnable-------INSTANCE:" + INSTANCE.hashCode() + "---helper:" + INSTANCE.hashCode() + "-----getmApplicationHandler:" + SmartDeviceCore.getInstance().getmApplicationHandler().hashCode()
            )
            // Stops the sound first, then asks the page to close, then cancels the notification.
            internalStopDoorBell()
            RxBus.getDefault().post("", "EVENT_TIMEOUT_TO_CLOSE_DOORBELL_PAGE")
            removeNotification(sn)
        }, 15000L, TimeUnit.MILLISECONDS)
    }

    private fun internalPlayDoorBell() {
        if (mMediaPlayer == null) {
            // The count belongs to this player and starts at 0 each time a new player is built.
            var playCount = 0
            val afd = SmartDeviceCore.getInstance().getmContext().resources.openRawResourceFd(R.raw.menling)
            mMediaPlayer = MediaPlayer()
            mMediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            // The descriptor is closed right after setDataSource returns, and the player keeps
            // playing from its own source.
            afd.close()
            // Replays the ringtone each time it completes
            mMediaPlayer?.setOnCompletionListener {
                Logger.d(TAG, "playLocalDoorBell----setOnCompletionListener---playCount:$playCount")
                // This branch runs only after Int.MAX_VALUE replays, so the tone loops until
                // internalStopDoorBell releases the player.
                if (playCount == Int.MAX_VALUE) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer?.stop()
                        mMediaPlayer?.release()
                        mMediaPlayer = null
                    }
                } else {
                    playCount++
                    mMediaPlayer?.start()
                }
            }
            // prepare runs synchronously on the calling thread before playback starts.
            mMediaPlayer?.prepare()
            mMediaPlayer?.start()
        }
    }

    private fun internalStopDoorBell() {
        try {
            if (mMediaPlayer != null && mMediaPlayer?.isPlaying == true) {
                mMediaPlayer?.stop()
                mMediaPlayer?.release()
                mMediaPlayer = null
            }
        } catch (e: Exception) {
            Logger.d(TAG, "stopPlayLocalDoorBell-----Exception")
        }
        // Drops every subscription this helper holds, including the stop-event callbacks from
        // earlier rings.
        RxBus.getDefault().unregister(this)
    }

    fun removeNotification(sn: String?) {
        // A null or empty serial, or one with no stored id, is logged and ignored.
        if (TextUtils.isEmpty(sn) || !mNotifyHashMap.containsKey(sn)) {
            Logger.d(TAG, "removeNotification---fail--sn:$sn")
            return
        }
        Logger.d(
            TAG, "removeNotification---cancel---sn:$sn---id:" + mNotifyHashMap[sn]
                .toString()
        )
        // Removing before cancelling means two concurrent calls cancel the id at most once,
        // because only one remove gets it.
        mNotifyHashMap.remove(sn)?.let { NotificationManagerCompat.from(SmartDeviceCore.getInstance().getmContext()).cancel(it) }
    }

    fun setNotificationId(sn: String, id: Int) {
        // Any earlier notification for this serial is cancelled first, so only the newest id per
        // serial is tracked.
        removeNotification(sn)
        mNotifyHashMap[sn] = id
        Logger.d(TAG, "setNotificationId---sn:$sn---mNotificationId:$id")
    }

    companion object {
        val INSTANCE = DoorbellHelper()

        @JvmStatic
        fun getJumpDoorbellIntent(
            context: Context, sn: String?, isDirectOpen: Boolean, needClose: Boolean,
            isRejectAccept: Boolean, isImmediatelyCloseRing: Boolean, callTime: Int?, desc: String = ""
        ): Intent {
            val intent = Intent(context, ShowDoorbellPushLiveActivity::class.java)
            // NEW_TASK lets this start from a non-Activity context such as a service or receiver.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "action_doorbell_push_live"
            intent.putExtra("DEVICE_SERIAL_NO", sn)
            intent.putExtra("EXTRA_DOORBELL_DIRECT_OPEN", isDirectOpen)
            intent.putExtra("EXTRA_DOORBELL_OPEN_NEED_CLOSE_NOTIFY", needClose)
            intent.putExtra("EXTRA_DOORBELL_REJECT_ACCEPT", isRejectAccept)
            intent.putExtra("EXTRA_DOORBELL_IMEDIATELY_CLOSE_RING", isImmediatelyCloseRing)
            intent.putExtra("EXTRA_DOORBELL_DESC", desc)
            intent.putExtra("DOORBELL_CALL_TIME", callTime)
            return intent
        }

        @JvmStatic
        fun jumpDoorbellActivity(
            context: Context,
            sn: String?,
            isDirectOpen: Boolean,
            isImmediatelyCloseRing: Boolean,
            callTime: Int?,
            desc: String = ""
        ) {
            // Always passes false for needClose and isRejectAccept; callers that need them build
            // the intent with getJumpDoorbellIntent.
            context.startActivity(
                getJumpDoorbellIntent(
                    context,
                    sn,
                    isDirectOpen,
                    false,
                    false,
                    isImmediatelyCloseRing,
                    callTime,
                    desc
                )
            )
        }
    }
}
