/*
 * Shows a device-pairing step where the user confirms they heard a ding sound from the device
 * before moving on to the searching screen. onCreate wires the checkbox, buttons and an animated
 * image, and each forward navigation passes on the intent this screen was started with. A looping
 * MediaPlayer plays the ding, toggled by the voice icon while an AnimationDrawable switches frames
 * in step. onStop stops playback, and onDestroy releases the player on a background thread.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.belvovia.common.utils.MediaUtils
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.permission.PermissionHelper
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.helper.ChatInfoHelper
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.checkbox.MaterialCheckBox

class BindCameraAPDingDongActivity: BaseToolBarActivity(){
    private val mHandler = Handler(Looper.getMainLooper())
    override fun getLayoutId(): Int {
        return R.layout.activity_add_device_ap_dingdong
    }

    /**
     * Created only on the first icon tap and shared by updateDingVoice, onStop and onDestroy; it
     * stays null until then, or if buildMediaPlayer returns null.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ChatInfoHelper.setChatInfoIfNeed(myToolBar, "ding_dong_ap")
        BindCheckManager.get().initBindCheckIfNeed(javaClass.name)
        ViewModelUtils.get(DeviceBindViewModel::class.java,this).queryBindCode(this)
        // Selecting tv_next here only changes its look; the click handler checks the checkbox
        // again itself.
        findViewById<MaterialCheckBox>(R.id.heard_voice).setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(R.id.tv_next).isSelected = isChecked
        }
        // Tapping the label flips the checkbox, which also fires the listener above and updates
        // tv_next.
        findViewById<TextView>(R.id.heard_scan_qr).setOnClickListener {
            findViewById<MaterialCheckBox>(R.id.heard_voice).isChecked = !findViewById<MaterialCheckBox>(R.id.heard_voice).isChecked
        }
        findViewById<ImageView>(R.id.voice_icon).setOnClickListener {
            updateDingVoice()
        }
        findViewById<TextView>(R.id.have_problem).setOnClickListener {
            BindCameraNextActivity.start(this,intent,"ding_dong_page")
        }
        // The permission check comes first, so a checked box without BLE scan permission only
        // shows a toast; an unchecked box asks for confirmation and moves on only from the
        // dialog's right button.
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            if (!PermissionHelper.isBleScanPermissionOk(this)){
                ToastUtils.showShort(R.string.allow_bluetooth_permission_button)
            }else if (findViewById<MaterialCheckBox>(R.id.heard_voice).isChecked){
                BindCameraAPSearchingActivity.start(this,intent)
            }else{
                CommonCornerDialog(this)
                    .setMessage(R.string.bind_device_guide_confirm)
                    .setRightClickListener{
                        BindCameraAPSearchingActivity.start(this,intent)
                    }.show()
            }
        }
        // A "res" URI with the resource id as its path lets Fresco load the bundled image and play
        // its animation automatically.
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(Uri.Builder()
                .scheme("res")
                .path((R.mipmap.scan_code).toString())
                .build())
            .setAutoPlayAnimations(true)
            .build()
        findViewById<SimpleDraweeView>(R.id.camera_voice).controller =controller
    }

    override fun getToolBarTitle(): String {
        return ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released off the main thread, then the field is cleared so later calls see
        // no player.
        AsyncTask.execute{
            if(mediaPlayer != null) {
                mediaPlayer?.release()
            }
            mediaPlayer = null
        }
    }

    /**
     * With stop false and no player, one is built; if it is not playing, it is prepared and
     * started, and the icon shows frame 1 and animates. If it is playing, or stop is true,
     * playback stops and the icon returns to frame 0, so a second tap stops the sound. With stop
     * true and no player, nothing happens.
     */
    fun updateDingVoice(stop: Boolean = false){
        if (mediaPlayer == null && !stop){
            initMediaPlayer()
        }
        mediaPlayer?.let {
            if (!it.isPlaying && !stop){
                try {
                    // MediaPlayer must be prepared again after stop() before start(), so this runs
                    // before every start; any exception from it is discarded.
                    it.prepare()
                }catch (e: Exception){}
                it.start()
                val drawable = findViewById<ImageView>(R.id.voice_icon).drawable
                drawable?.let { d ->
                    val animationDrawable = (d as AnimationDrawable)
                    animationDrawable.selectDrawable(1)
                    animationDrawable.start()
                }
            }else{
                it.stop()
                val drawable = findViewById<ImageView>(R.id.voice_icon).drawable
                drawable?.let { d ->
                    val animationDrawable = (d as AnimationDrawable)
                    animationDrawable.stop()
                    animationDrawable.selectDrawable(0)
                }
            }
        }
    }


    fun initMediaPlayer() {
        // Looping keeps the ding repeating until updateDingVoice stops it.
        mediaPlayer = MediaUtils.buildMediaPlayer(this, R.raw.scan_qrcode_ding)?.apply {
            isLooping = true
        }
    }

    override fun onStop() {
        super.onStop()
        // Passing true forces the stop branch, so the sound ends when the screen is no longer
        // visible.
        updateDingVoice(true)
    }

    companion object{

        fun start(context: Context,intent: Intent){
            // Retargets the caller's own intent, so its extras carry over into this screen.
            intent.setClass(context,BindCameraAPDingDongActivity::class.java)
            context.startActivity(intent)
        }
    }
}
