/*
 * Shows a full-screen live-view side menu as a popup, built as a two-column grid of integer menu
 * codes taken from a device's capabilities. The constructor inflates and wires everything. Item
 * clicks are dispatched by code either to the AddxLiveOptListener callbacks (ring, motion
 * tracking, light, settings) or to an embedded rocker/preset-location panel that replaces the
 * grid. The nested adapter draws each code's icon and label, and for motion tracking it calls the
 * listener while binding. Asynchronous results return through listener callbacks that repaint the
 * clicked item's icon, while the player view's ringing and light flags decide what the menu shows.
 */
package com.ai.addxvideo.addxvideoplay

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Animatable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.belvovia.common.ui.BaseRecycleView
import com.belvovia.common.ui.SpacesItemDecoration
import com.belvovia.common.utils.CommonUtil
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.SizeUtils
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.util.ToastUtils
import com.ai.addxvideo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LiveFullScreenMenuPopupWindow(
    var player: LiveAddxVideoView,
    var deviceBean: DeviceBean,
    val mContext: Context,
    var listener: AddxLiveOptListener
) : PopupWindow(), View.OnClickListener {

    /**
     * Stays null until the first preset-location click creates the panel, so showMenu and
     * showRockerPostion reach it only through safe calls.
     */
    private var mFrameRockerPosition: FrameLayout? = null
    /**
     * Assigned only inside showRockerPostion, together with mFrameRockerPosition, so reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private  lateinit var mRockerPositon: RockerPositionLayout
    private  lateinit var rootView: View
    private  lateinit var mAdapter: LiveMenuAdapter
    private  lateinit var mLiveMenu: RelativeLayout

    val TAG:String = "LiveFullScreenMenuPopupWindow"

    /**
     * Constructor properties and the field initializers above run before this block, so initView
     * can already use player, deviceBean, mContext, listener and TAG.
     */
    init {
        initView()
    }

    private fun initView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_fullscreen_menu, null)
        // Hides the navigation keys on the inflated content before it becomes the popup's view.
        CommonUtil.hideNavKey(rootView)
        contentView = rootView!!
        rootView!!.findViewById<TextView>(R.id.close).setOnClickListener(this)
        rootView!!.findViewById<BaseRecycleView>(R.id.recycle_view_menu).layoutManager =
            GridLayoutManager(mContext, 2)
        // Adds a 9dp spacing decoration to the two-column grid.
        rootView!!.findViewById<BaseRecycleView>(R.id.recycle_view_menu).addItemDecoration(
            SpacesItemDecoration(
                0,
                0,
                SizeUtils.dp2px(9f),
                0
            )
        )

        // The same list instance backs the adapter and is indexed by click position below, so
        // position n always maps to the code shown in row n.
        val list: MutableList<Int> =
            createLiveOptMenuBy(deviceBean)
        mAdapter = LiveMenuAdapter(player,
            R.layout.item_live_fullscreen_pop_btn,list,listener)

        mAdapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View,
                position: Int
            ) {
                // Example: a device supporting only rocker and light gives [5, 4, 6], so position
                // 1 dispatches code 4.
                val menu = list[position]
                val mIcon = view.findViewById<ImageView>(R.id.iv_icon)
                LogUtils.d(TAG,"onItemClick======menu:$menu")

                when (menu) {
                    // When a ring is already running, only a toast is shown; otherwise the popup
                    // closes first and the ring callbacks then switch the captured icon to the
                    // focus image and back to white on ringEnd.
                    2 -> {
                        /**
                         * open alarm
                         */
                        if(player.isRinging){
                            ToastUtils.showShort(R.string.alarm_playing)
                            dismiss()
                        }else{
                            dismiss()
                            listener.ring(object :AddxLiveOptListener.RingListener{
                                override fun callback(ret: Boolean?, isOpen: Boolean?) {
                                    mIcon.setImageResource(R.mipmap.ring_focus_min)
                                }

                                override fun ringEnd() {

                                    mIcon.setImageResource(R.mipmap.ring_white)
                                }

                            })
                        }

                    }
                    // The icon's isSelected holds the last tracking state written by
                    // getSportAutoTrackListener, so the request asks for the opposite state while
                    // a loading spinner replaces the icon until the callback repaints it.
                    3 -> {
                        /**
                         * open motion tracking
                         */
                         loadingOptAni(mIcon)
                         listener.sportAuto(false,
                            !mIcon.isSelected,
                            mAdapter.getSportAutoTrackListener(view))

                    }

                    4 -> {
                        /**
                         * open/close light
                         */
                        listener.light(object :AddxLiveOptListener.Listener{
                            override fun callback(isSusReturn: Boolean?, isOpenResult: Boolean?) {
                                // The repaint is posted onto the player's ivLight, so nothing is
                                // repainted when ivLight is null; both the menu icon and the
                                // player's own icon get the theme tint when whiteLightOn is true.
                                player.ivLight?.post {
                                    LogUtils.d("d","LIGHT_TYPE======="+player.whiteLightOn)
                                    mIcon.setImageResource(R.mipmap.light_white)
                                    mIcon.imageTintList = ColorStateList.valueOf(mContext.resources.getColor(if(player.whiteLightOn) R.color.theme_color else R.color.white ))
                                    player.ivLight?.setImageResource(R.mipmap.light_black)
                                    player.ivLight?.imageTintList = ColorStateList.valueOf(mContext.resources.getColor(if(player.whiteLightOn) R.color.theme_color else R.color.black_333))
                                }



                            }

                        })
                    }
                    5 ->{
                        /**
                         * show preset locations
                         */
                        LiveHelper.checkShowPreLocationGuideDialog(mContext)
                        showRockerPostion()
                        RockerControlManager.getInstance().onPreLocationShow(player)
                    }

                    6 -> {
                        /**
                         * open device settings
                         */
                        listener.setting()

                    }
                }
            }
        }
        rootView!!.findViewById<BaseRecycleView>(R.id.recycle_view_menu).adapter = mAdapter
        // The popup is 222dp wide and full height, and it is focusable so it takes touches and key
        // events while open.
        width = SizeUtils.dp2px(222f)
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = false
        isFocusable = true
        mLiveMenu =  rootView!!.findViewById(R.id.rl_menu)
        animationStyle = R.style.left_right_anim
        // Hides the navigation keys again on the context each time the popup is dismissed.
        setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                CommonUtil.hideNavKey(mContext)
            }

        })
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
        }
    }

    /**
     * Tints with the theme colour and starts the loading drawable only if it is Animatable; the
     * spinner stays until a callback sets another image.
     */
    fun loadingOptAni(mImage:ImageView){
        val context = mImage.context

        mImage.imageTintList = ColorStateList.valueOf(context.resources.getColor(R.color.theme_color))
        mImage.setImageResource(R.drawable.ic_svg_anim_loading)
        if (mImage.drawable is Animatable) {
            val animationDrawable: Animatable = mImage.drawable as Animatable
            animationDrawable.start()
        }
    }

    /**
     * Returns from the rocker panel to the grid; the panel is hidden only if it was ever created.
     */
    fun showMenu () {
        mLiveMenu.visibility = View.VISIBLE
        mFrameRockerPosition?.apply {
            mFrameRockerPosition?.visibility = View.GONE
        }
    }

    /**
     * The panel is built and attached once, its back callback leads to showMenu, and later calls
     * only toggle visibility.
     */
    fun showRockerPostion(){
        mLiveMenu.visibility = View.GONE
        if (mFrameRockerPosition == null) {
            mRockerPositon = RockerPositionLayout(
                player, deviceBean,  mContext, object : RockerPositionLayout.Listener {
                    override fun back() {
                        showMenu()
                    }
                }
            )

            mFrameRockerPosition = rootView!!.findViewById(R.id.frame_rocker_position)
            mFrameRockerPosition?.apply {
                addView(mRockerPositon)
            }
        }

        mFrameRockerPosition?.apply {
            mFrameRockerPosition?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close -> {
                dismiss()
            }
        }
    }

    /**
     * Codes are added in a fixed order: tracking (needs both support and admin), preset location,
     * alarm, light, then settings, which is always added, so the list is never empty. Example: an
     * admin device with motion-tracking and alarm support gives [3, 2, 6].
     */
    fun createLiveOptMenuBy(bean: DeviceBean):MutableList<Int>{
        var liveOptMenuBuilder = mutableListOf<Int>()

            if (bean.isSupportSportAuto && bean.isAdmin) {
                liveOptMenuBuilder.add(3) // motion tracking
            }

            if(bean.isSupportRocker){
                liveOptMenuBuilder.add(5)// preset location
            }
            if(bean.isSupportAlarm){
                liveOptMenuBuilder.add(2)// alarm
            }
            if(bean.isSupportLight){
                liveOptMenuBuilder.add(4)// white light
            }
            liveOptMenuBuilder.add(6) // settings, always

        return liveOptMenuBuilder

    }


    /**
     * Binds one row per menu code using the player's current state and the shared listener.
     */
    class LiveMenuAdapter(
        var player: LiveAddxVideoView,
        layoutResId: Int,
        data: MutableList<Int>,
        var listener: AddxLiveOptListener
    ) : BaseQuickAdapter<Int, BaseViewHolder>(
        layoutResId,
        data
    ) {

        /**
         * The callback posts onto the given row view and treats a null isOpen as closed; it stores
         * the state in the icon's isSelected, which the click path reads to choose the next
         * request.
         */
        fun getSportAutoTrackListener(view:View):AddxLiveOptListener.SportAutoTrackListener{
            return object : AddxLiveOptListener.SportAutoTrackListener {
                override fun callback(ret: Boolean?, isOpen: Boolean?) {
                    view.post {
                        val icon = view.findViewById<ImageView>(R.id.iv_icon)
                        val open = isOpen == true
                        icon.isSelected = open
                        icon.setImageResource(R.mipmap.rocker_white)
                        icon.imageTintList = ColorStateList.valueOf(view.context.resources.getColor(if (open) R.color.theme_color else R.color.white))
                    }
                }
            }
        }

        /**
         * Each code sets the icon and label of the row's iv_icon and tv_text; a code with no case
         * keeps the layout as inflated.
         */
        override fun convert(helper: BaseViewHolder, menu: Int) {
            when (menu) {
                1 -> {
                    helper.convertView.findViewById<ImageView>(R.id.iv_icon)!!
                        .setImageResource(R.mipmap.voice_black_notalk)
                    (helper.convertView.findViewById<View>(R.id.tv_text) as TextView).setText(R.string.sound)
                }
                3 -> {
                    helper.convertView.findViewById<ImageView>(R.id.iv_icon)!!
                        .setImageResource(R.mipmap.rocker_white)
                    (helper.convertView.findViewById<View>(R.id.tv_text) as TextView).setText(R.string.motion_tracking)
                    // Every bind of this row calls listener.sportAuto with true as its first
                    // argument, whereas the click path passes false, and hands over a callback
                    // that repaints this row, so each rebind repeats the call.
                    listener.sportAuto(true,false,getSportAutoTrackListener(helper.convertView)
                    )
                }
                6 -> {
                    helper.convertView.findViewById<ImageView>(R.id.iv_icon)!!.setImageResource(R.mipmap.setting_white)
                    (helper.convertView.findViewById<View>(R.id.tv_text) as TextView).setText(R.string.device_info)
                }
                2 -> {
                    helper.convertView.findViewById<ImageView>(R.id.iv_icon)!!.setImageResource(R.mipmap.ring_white
                    )
                    (helper.convertView.findViewById<View>(R.id.tv_text) as TextView).setText(R.string.alert_buttom)
                }
                // The icon reflects whiteLightOn at bind time; after a toggle, the click callback
                // instead shows light_white with a tint.
                4 -> {
                    helper.convertView.findViewById<ImageView>(R.id.iv_icon)!!.setImageResource(
                        if(player.whiteLightOn) R.mipmap.ic_light_open else R.mipmap.light_white
                    )
                    (helper.convertView.findViewById<View>(R.id.tv_text) as TextView).setText(R.string.white_light)
                }

                5->{
                    helper.convertView.findViewById<ImageView>(R.id.iv_icon)!!
                        .setImageResource(R.mipmap.prelocation_white)
                    (helper.convertView.findViewById<View>(R.id.tv_text) as TextView).setText(R.string.preset_location)
                }
            }
        }
    }

}
