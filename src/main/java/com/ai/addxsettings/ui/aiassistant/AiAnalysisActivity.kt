/*
 * Shows the devices the signed-in user administers, each with icons for the AI detection types
 * reported as enabled, and opens AISettingActivity for a tapped device. onResume clears the list
 * and requests devices through cameraViewModel behind a loading dialog. The listDeviceLiveData
 * observer filters the result into devices and triggers mAIViewModel.queryAiEventInfo. Each
 * mDetectionData result is matched to a device by serial number; it adds an icon/type pair to that
 * device's ai list, resizes the list view and rebinds the adapter. The click handler later reads
 * the same ai list to build the launch extras.
 */
package com.ai.addxsettings.ui.aiassistant

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager

import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.AccountManager
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.CameraViewModel
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import com.ai.addxsettings.ui.AISettingActivity
import com.ai.a4xstandarddesign.CustomerRecycleView
import com.ai.addxsettings.viewmodel.AiViewModel
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.handmark.pulltorefresh.library.PullToRefreshBase

class AiAnalysisActivity : BaseToolBarActivity(), BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var cameraViewModel: CameraViewModel
    private lateinit var mAIViewModel: AiViewModel
    /**
     * The adapter receives this list through setNewData, so a click position indexes it directly.
     */
    private val devices = ArrayList<DeviceBean>()
    private lateinit var adapter: RvAiAnalysisDevicesAdapter
    /**
     * Starts at 1. Once setText(0) runs it becomes 0, and the description text stops changing.
     */
    private var mType: Int = 1


    override fun getToolBarTitle(): String {
        return getString(R.string.ai_analysis)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_analysis
    }

    override fun initView() {
        super.initView()
        cameraViewModel = ViewModelHelper.get(CameraViewModel::class.java, this)
        mAIViewModel = ViewModelHelper.get(AiViewModel::class.java, this)
        // Pull to refresh is disabled, so the list reloads only through onResume.
        findViewById<CustomerRecycleView>(R.id.crv_analysis_devices)
            .setMode(PullToRefreshBase.Mode.DISABLED)
        val refreshableView =
            findViewById<CustomerRecycleView>(R.id.crv_analysis_devices).getRefreshableView()
        refreshableView.layoutManager = LinearLayoutManager(context)
        adapter = RvAiAnalysisDevicesAdapter(R.layout.item_ai_analysis)
        adapter.onItemChildClickListener = this
        refreshableView.adapter = adapter
    }

    private fun initData() {
        showLoadingDialog()
        cameraViewModel.listDevice()
    }

    override fun onResume() {
        super.onResume()
        // Cleared before reloading so devices from a previous visit are not shown twice.
        devices.clear()
        initData()
    }

    override fun addListeners() {
        cameraViewModel.listDeviceLiveData.observe(this, {
            // A non-zero first value ends the load: only the dialog is dismissed and the list
            // stays as it was.
            if (it.first != 0) {
                dismissLoadingDialog()
                return@observe
            }
            val deviceList = it.second!!.data.list
            if (deviceList.isNotEmpty()) {
                findViewById<CustomerRecycleView>(R.id.crv_analysis_devices).visibility =
                    View.VISIBLE
                mAIViewModel.queryAiEventInfo(true, emptyList())
                devices.clear()
                for (item in deviceList) {
                    // Only devices whose adminId equals the current user's id are kept; all others
                    // are dropped before any AI data is matched.
                    if (item.adminId==AccountManager.getInstance().user!!.id){
                        devices.add(item)
                    }
                }
            } else {
                dismissLoadingDialog()
                findViewById<CustomerRecycleView>(R.id.crv_analysis_devices).visibility =
                    View.GONE
            }
        })
        //获取AI配置检测数据
        mAIViewModel.mDetectionData.observe(this, {
            // Every detection result dismisses the loading dialog, so the first one to arrive ends
            // it.
            dismissLoadingDialog()
            for (bean in devices) {
                // The triple is read as (detection type, serial number, enabled flag). A type is
                // added to the device's ai list only when the flag is true.
                if (bean.serialNumber.equals(it.second)) {
                    when (it.first) {
                        "vehicle" -> {
                            if (it.third) {
                                bean.ai.add(R.mipmap.ai_car to it.first)
                            }
                            // Vehicle results call setText(0) and pet results call setText(1)
                            // whether or not the type is enabled.
                            setText(0)
                        }
                        "pet" -> {
                            if (it.third) {
                                bean.ai.add(R.mipmap.ai_dog to it.first)
                            }
                            setText(1)
                        }
                        "person" -> {
                            if (it.third) {
                                bean.ai.add(R.mipmap.ai_people to it.first)
                            }
                        }
                        "package" -> {
                            if (it.third) {
                                bean.ai.add(R.mipmap.ai_package to it.first)
                            }
                        }
                    }
                }
            }
            val layoutParams = findViewById<CustomerRecycleView>(R.id.crv_analysis_devices).layoutParams
            // d is how many 65dp units fit into the screen height after subtracting 185dp. For
            // example, an 800dp screen gives (800-185)/65 ≈ 9.46.
            val d = ((SizeUtils.px2dp(SizeUtils.getScreenHeight(context).toFloat())-185)/65.0)
            // On that screen, 12 devices cap the height at floor(9.46)=9 units of 65dp, while 5
            // devices take 5×65dp.
            if (devices.size>d){
                layoutParams.height = (Math.floor(d)*SizeUtils.dp2px(65f)).toInt()
            }else{
                layoutParams.height = devices.size*SizeUtils.dp2px(65f)
            }
            findViewById<CustomerRecycleView>(R.id.crv_analysis_devices).layoutParams = layoutParams

            adapter.setNewData(devices) })
    }

    fun setText(type: Int) {
        // Once description1 is shown, later pet results cannot replace it. A pet result sets the
        // other text only while no vehicle result has been seen.
        if (mType == 0) {
            return
        }
        if (type == 0) {
            mType = 0
            findViewById<AppCompatTextView>(R.id.tv_content).setText(R.string.ai_analysis_description1)
        } else {
            findViewById<AppCompatTextView>(R.id.tv_content).setText(R.string.ai_analysis_description)
        }
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val intent = Intent(context, AISettingActivity::class.java)
        intent.putExtra("DEVICE_BEAN", devices[position])
        // Each enabled type in the device's ai list sets its matching boolean extra; types not in
        // the list are left unset.
        if (devices[position].ai != null) {
            for (item in devices[position].ai) {
                when (item.second) {
                    "vehicle" -> {
                        intent.putExtra("EXTRA_VEHICLE", true)
                    }
                    "pet" -> {
                        intent.putExtra("EXTRA_PET", true)
                    }
                    "person" -> {
                        intent.putExtra("EXTRA_PERSON", true)
                    }
                    "package" -> {
                        intent.putExtra("EXTRA_PACKGET_", true)
                    }
                }
            }
        }
        intent.putExtra("FROM", false)
        startActivity(intent)
    }

    class RvAiAnalysisDevicesAdapter(layoutResId: Int) :
        BaseQuickAdapter<DeviceBean, BaseViewHolder>(layoutResId) {

        override fun convert(helper: BaseViewHolder?, item: DeviceBean?) {
            val itemView = helper?.getView<CommonSettingItemView>(R.id.cs_ai_device)

            itemView?.setContentText(item?.deviceName)
            Glide.with(mContext).load(item!!.icon)
                .placeholder(R.mipmap.ic_camera_place_holder_small)
                .into(itemView!!.titleIcon)
            helper?.addOnClickListener(R.id.cs_ai_device)

            // Existing icons are removed first so a recycled row does not keep icons from a device
            // bound earlier.
            itemView?.mll_container?.removeAllViews()

            if (item.ai == null) {
                return
            }
            for ((index, ai) in item.ai.withIndex()) {
                val container = itemView?.mll_container
                if (container != null) {
                    //创建图片
                    val imageView = createImageView(index)
                    // first holds the mipmap resource id stored when the detection result was
                    // handled.
                    imageView.setImageResource(ai.first as Int)
                    container.addView(imageView)
                }

            }

        }

        private fun createImageView(index: Int): ImageView {
            return ImageView(mContext).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.END
                    // Gravity END plus a margin that grows by 12dp per index places the icons from
                    // the right edge leftward; for example, index 2 sits 24dp from the end.
                    marginEnd = index * SizeUtils.dp2px(12f)
                }
            }
        }
    }
}
