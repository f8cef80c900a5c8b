/*
 * A zone-aware video player view: in normal mode it draws a list of zones over the stream, and in
 * full screen it lets the user rename, reshape, save, add or delete one edited zone. The two
 * layout ids select the full and normal layouts. onInitOrReloadUi binds the views of the current
 * mode and wires their clicks. Zones come in through setZones and setEditZone, and every change
 * goes out through ZoneOperaCallback. The save, delete and back buttons do nothing useful until a
 * callback and an edit zone have been set.
 */
package com.ai.addxvideo.addxvideoplay

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belvovia.common.utils.EditTextUtils
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.StringUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxvideo.R
import com.ai.addxvideo.addxvideoplay.view.CustomerAiView
import com.ai.addxvideo.addxvideoplay.view.ZoneView
import com.ai.addxvideo.addxvideoplay.view.ZoneView.Zone

class ZoneAddxVideoView : AddxBaseVideoView {

    override fun fullLayoutId(): Int {
        return R.layout.layout_webrtc_zone_full
    }


    override fun normalLayoutId(): Int {
        return R.layout.layout_webrtc_zone_normal
    }

    /**
     * Assigned and read only in the full-screen branch of onInitOrReloadUi.
     */
    private lateinit var mFullFunctionLayout: View
    /**
     * The normal layout binds only playZoneView, startBtn and loadingLayout, so the other nullable
     * views stay unbound there and their safe calls do nothing.
     */
    private var playZoneView: ZoneView? = null
    private var tvZoneName: TextView? = null
    private var etZoneName: EditText? = null
    private var ivEditZoneName: ImageView? = null
    private var aiView: CustomerAiView? = null
    private var ivDelete: ImageView? = null
    private var ivZoneSave: ImageView? = null
    private var ivBack: ImageView? = null
    private var ivEditClear: View? = null
    private var rlEditZoneName: View? = null
    private var llZOneName: View? = null
    private var ivCLoseEditZoneName: View? = null

    private var zoneOperaCallback: ZoneOperaCallback? = null

    /**
     * Kept so the list survives a layout reload; it is pushed to playZoneView at the end of
     * onInitOrReloadUi when not in full screen.
     */
    private var mAllZone: List<Zone>? = null

    /**
     * Save and the dialog's Yes overwrite this zone's zoneName with the trimmed field text before
     * it is handed to the callback.
     */
    private var editZone: Zone? = null

    override var eventPlayerName: String = "activity_zone_player"

    override var thumbSaveKeySuffix: String? = "-Zone"

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * Runs for both modes; only the full-screen branch looks up the editing controls.
     */
    override fun onInitOrReloadUi(context: Context) {
        if (mIsFullScreen) {
            mFullFunctionLayout = mAddxVideoContentView.findViewById(R.id.full_funtions)
            playZoneView = mAddxVideoContentView?.findViewById(R.id.player_zone_view)
            tvZoneName = mAddxVideoContentView?.findViewById(R.id.tv_zone_name)
            etZoneName = mAddxVideoContentView?.findViewById(R.id.et_zone_name)
            ivEditZoneName = mAddxVideoContentView?.findViewById(R.id.iv_edit_zone_name)


            aiView = mAddxVideoContentView?.findViewById(R.id.player_zone_edit_view)
            ivDelete = mAddxVideoContentView?.findViewById(R.id.iv_delete)
            ivZoneSave = mAddxVideoContentView?.findViewById(R.id.iv_zone_save)
            ivBack = mAddxVideoContentView?.findViewById(R.id.iv_back)

            EditTextUtils.disableEmoji(etZoneName)

            // These four use this view's own findViewById rather than mAddxVideoContentView, so
            // the search covers this view's whole hierarchy.
            ivEditClear = findViewById(R.id.iv_edit_clear)
            rlEditZoneName = findViewById(R.id.rl_edit_zone_name)
            llZOneName = findViewById(R.id.ll_zone_name)
            ivCLoseEditZoneName = findViewById(R.id.iv_close_edit_zone_name)


            setFullScreenRatio(mFullFunctionLayout.layoutParams)
        } else {
            playZoneView = mAddxVideoContentView?.findViewById(R.id.player_zone_view)
        }


        // Both layouts have start and loading views; start clicks go to this view's onClick.
        startBtn = mAddxVideoContentView.findViewById(R.id.start)
        startBtn?.setOnClickListener(this)

        loadingLayout = mAddxVideoContentView.findViewById(R.id.loading)

        // Forwards only when an edit zone, a callback and full screen are all present; otherwise
        // the tap is ignored.
        ivDelete?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (editZone != null && zoneOperaCallback != null && mIsFullScreen) {
                    zoneOperaCallback?.onDelete(editZone!!)
                }
            }
        })




        // A blank name leaves without asking. Otherwise it asks only if the trimmed field differs
        // from the label or aiView reports a change. Example: label "Door", field "Door ", aiView
        // unchanged: trimmed "Door" equals the label, so it leaves directly.
        ivBack?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (StringUtils.isSpace(etZoneName?.text.toString().trim())) {
                    backToNormal()
                    return
                }

                if (etZoneName?.text.toString().trim() != tvZoneName?.text.toString() || aiView!!.isChanged()) {
                    showSaveChangeDialog()
                    return
                }
                backToNormal()
            }
        })

        // Shows the edit row with the cursor at the end of the current text and hides the label
        // row.
        ivEditZoneName?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                rlEditZoneName?.visibility = VISIBLE


                etZoneName?.text?.let {
                    etZoneName?.setSelection(it.length)
                }

                llZOneName?.visibility = INVISIBLE
                ivCLoseEditZoneName?.visibility = VISIBLE
            }
        })


        // Copying the trimmed text into the label makes the back-button comparison equal, so only
        // aiView changes still trigger the save prompt.
        ivCLoseEditZoneName?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                rlEditZoneName?.visibility = INVISIBLE

                llZOneName?.visibility = VISIBLE
                ivCLoseEditZoneName?.visibility = INVISIBLE
                tvZoneName?.text = etZoneName?.text.toString().trim()

            }
        })




        // Clearing the label as well keeps it in step with the field. Back then leaves without a
        // prompt because the name is blank.
        ivEditClear?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                etZoneName?.setText("")
                tvZoneName?.text = ""
            }
        })


        // Needs an edit zone and a non-blank name; nothing here calls backToNormal, so the view
        // stays in full screen after adding or updating.
        ivZoneSave?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {

                if (editZone == null) {
                    return
                }

                if (StringUtils.isSpace(etZoneName?.text.toString().trim())) {
                    ToastUtils.showShort(R.string.name_required)
                    return
                }

                if (zoneOperaCallback != null && mIsFullScreen) {
                    val zoneName: String = etZoneName?.text.toString().trim()
                    editZone?.zoneName = zoneName
                    // a zone id of -1000 marks a zone that has not been added yet
                    if (editZone?.zoneId == -1000) {
                        zoneOperaCallback?.onAdd(editZone!!)
                    } else {
                        zoneOperaCallback?.onUpdate(editZone!!)
                    }
                }
            }
        })


        // setZones only stores the list while in full screen, so after a reload in normal mode it
        // is applied here.
        if (mAllZone != null && !mIsFullScreen) {
            playZoneView?.zones = mAllZone!!
        }

    }


    /**
     * No discards the edits and leaves. Yes saves, but a blank name returns before dismiss,
     * leaving the dialog open behind the toast; dismissAfterRightClick is false so the dialog does
     * not close on its own. Only an update also leaves full screen; an add keeps it.
     */
    private fun showSaveChangeDialog() {
        val cornerDialog = CommonCornerDialog(context).apply {
            setMessage(R.string.change_not_save)
            setLeftText(R.string.no)
            setRightText(R.string.yes)
            dismissAfterRightClick = false
        }

        cornerDialog.setLeftClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                backToNormal()
            }
        })

        cornerDialog.setRightClickListener(object : OnClickListener {
            override fun onClick(v: View?) {

                if (zoneOperaCallback != null && mIsFullScreen) {

                    val zoneName: String = etZoneName?.text.toString().trim()

                    if (StringUtils.isSpace(zoneName)) {
                        ToastUtils.showShort(R.string.name_required)
                        return
                    }

                    LogUtils.d(TAG, "zone name is :${zoneName}")

                    editZone?.let {
                        it.zoneName = zoneName

                        if (it.zoneId == -1000) {
                            zoneOperaCallback?.onAdd(it)
                        } else {
                            zoneOperaCallback?.onUpdate(it)
                            backToNormal()
                        }
                    }
                }
                cornerDialog.dismiss()
            }
        })
        cornerDialog.show()
    }

    /**
     * Idle state: the loading and error views are hidden, start is shown, and any pending
     * startBtnAction is cancelled.
     */
    override fun changeUIToIdle() {
        if (loadingLayout != null) {
            loadingLayout?.visibility = View.INVISIBLE
        }

        if (startBtn != null) {
            startBtn?.visibility = View.VISIBLE
        }
        removeCallbacks(startBtnAction)

        if (errorLayout != null) {
            errorLayout?.visibility = View.INVISIBLE
        }


    }

    /**
     * Pause, inited and uninited all fall through to the idle layout and differ only in their log
     * line.
     */
    private fun changeUIToPause() {
        LogUtils.d(TAG, "changeUIToPause, mIsFullScreen= ${mIsFullScreen}")
        changeUIToIdle()
    }

    private fun changeUIToInited() {
        LogUtils.d(TAG, "changeUIToInited, mIsFullScreen= ${mIsFullScreen}")
        changeUIToIdle()
    }

    private fun changeUIToUnInited() {
        LogUtils.d(TAG, "changeUIToUnInited, mIsFullScreen= ${mIsFullScreen}")
        changeUIToIdle()
    }

    /**
     * Shows the loading view and hides start and error while the stream connects.
     */
    override fun changeUIToConnecting() {

        LogUtils.d(TAG, "changeUIToConnecting, mIsFullScreen= ${mIsFullScreen}")

        if (loadingLayout != null) {
            loadingLayout?.visibility = View.VISIBLE
        }

        if (startBtn != null) {
            startBtn?.visibility = View.INVISIBLE
        }

        if (errorLayout != null) {
            errorLayout?.visibility = View.INVISIBLE
        }

    }

    /**
     * Hides every overlay so only the video and zones remain visible.
     */
    override fun changeUIToPlaying() {
        LogUtils.d(TAG, "changeUIToPlaying, mIsFullScreen= ${mIsFullScreen}")


        if (loadingLayout != null) {
            loadingLayout?.visibility = View.INVISIBLE
        }

        if (startBtn != null) {
            startBtn?.visibility = View.INVISIBLE
        }

        if (errorLayout != null) {
            errorLayout?.visibility = View.INVISIBLE
        }
    }


    /**
     * Both branches store the list. In full screen it is not drawn at once and reaches
     * playZoneView on the next normal-mode onInitOrReloadUi.
     */
    fun setZones(zones: List<Zone>) {
        if (mIsFullScreen) {
            mAllZone = zones
        } else {
            mAllZone = zones
            playZoneView?.zones = zones
        }
    }

    /**
     * Filling the label and the field with the same name means back with no edits leaves without a
     * prompt. Unbound views skip their updates, but editZone is still set.
     */
    fun setEditZone(zone: Zone) {
        editZone = zone
        aiView?.zone = zone
        tvZoneName?.text = zone.zoneName
        etZoneName?.setText(zone.zoneName)
    }

    fun setZoneOperaCallback(zoneOperaCallback: ZoneOperaCallback) {
        this.zoneOperaCallback = zoneOperaCallback
    }

    /**
     * Receives the edited zone: onAdd when its zoneId is -1000, onUpdate otherwise, and onDelete
     * from the delete button.
     */
    interface ZoneOperaCallback {
        fun onAdd(zone: Zone)
        fun onDelete(zone: Zone)
        fun onUpdate(zone: Zone)
    }
}
