/*
 * Lets the user name a device being bound and pick the location it belongs to, then uploads both.
 * Locations come from DeviceBindViewModel: loadServerLoacation fills mAddDeviceLoactionData, whose
 * observer rebuilds the chips in the location FlowLayout. Each chip is tagged with its index in
 * mListDatas, and a trailing add chip opens a create dialog. Tapping a chip either selects it into
 * mCheckBean or, in edit mode, opens LocationActivity, and any return from that screen reloads the
 * list. setNextButtonState enables Next only when the name is non-empty and a location is
 * selected; a successful upload either opens the update screen or ends binding.
 */
package com.ai.addxbind.devicebind.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import com.belvovia.common.ui.FlowLayout
import com.belvovia.common.utils.EditTextUtils
import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.StringUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.LocationBean
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.mvvm.LocationActivity
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.util.AppUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.withBindCommon
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.base.GlobalBindViewModel
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.ai.addxvideo.track.other.TrackManager
import com.base.resmodule.view.LoadingDialog
import com.blankj.rxbus.RxBus
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.io.Serializable

/**
 * Also acts as the click listener for every location chip except the add chip, which has its own
 * listener.
 */
class SetDeviceNameActivity : BaseToolBarActivity(), View.OnClickListener {
    private lateinit var mBindViewModel: DeviceBindViewModel
    /**
     * Id returned by addNewLocation, held until a reloaded list contains it so that location can
     * be selected automatically; it is reset to null once matched.
     */
    var mCurrentCreatedLocationId: Int? = null
    /**
     * Read once from the GlobalBindViewModel singleton when the activity is constructed, and
     * forwarded to LocationActivity.
     */
    private val mIsRegister = GlobalBindViewModel.getInstance().sIsRegisterFlow
    /**
     * Serial number from the launching intent, or empty if the extra is missing; lazy because the
     * intent is not yet attached while the activity is being constructed.
     */
    private val mSN: String by lazy {
        intent.getStringExtra("DEVICE_SERIAL_NO") ?: ""
    }
    /**
     * Rebind flag passed along with the serial number on every location reload.
     */
    private val mIsReBind: Boolean = GlobalBindViewModel.getInstance().sIsRebindWifi

    override fun getLayoutId(): Int {
        return R.layout.activity_set_device_name
    }

    override fun getToolBarTitle(): String? {
        return null
    }

    override fun initToolBar() {
        super.initToolBar()
    }

    override fun initView() {
        super.initView()
        mBindViewModel =
            ViewModelHelper.get(DeviceBindViewModel::class.java, this@SetDeviceNameActivity)
        EditTextUtils.disableEmoji(findViewById<TextInputEditText>(R.id.et_device_name))
        // One loading dialog serves every create-location state: it is shown on LOADING and
        // dismissed on SUCCESS or ERROR.
        val loadingDialog = LoadingDialog(getContext())
        mBindViewModel.mAddNewLocationData.observe(this, Observer { locationIdPair ->
            when (locationIdPair.first) {
                RxViewModel.State.LOADING -> {
                    loadingDialog.show()
                }
                RxViewModel.State.SUCCESS -> {
                    loadingDialog.dismiss()
                    // A successful create reloads the list and stores the new id, so the list
                    // observer can select the created location.
                    mBindViewModel.loadServerLoacation(mSN, mIsReBind)
                    mCurrentCreatedLocationId = locationIdPair.second
                }
                RxViewModel.State.ERROR -> {
                    loadingDialog.dismiss()
                }
                else -> {
                }
            }
        })
        mBindViewModel.mAddDeviceLoactionData.observe(this, Observer {
            // Dismisses the loading dialog on every result, but only a successful load rebuilds
            // the chips, so a failed load leaves the previous chips in place.
            dismissLoadingDialog()
            if (it.first == RxViewModel.State.SUCCESS) {
                mListDatas = it.second
                // Every reload leaves edit mode and clears the selection, which is then restored
                // from the new list.
                mIsEditMode = false
                mCheckBean = null
                findViewById<FlowLayout>(R.id.location_list).removeAllViews()
                findViewById<TextView>(R.id.tv_edit).setText(if (mIsEditMode) R.string.done else R.string.edit)
                // Fixed before the loop. If a location was just created, the server's isSelected
                // flags are ignored and only the bean whose id matches is selected; if none
                // matches, nothing is selected and the id stays pending. Otherwise the last bean
                // flagged as selected wins.
                val isCreateA = mCurrentCreatedLocationId != null
                it.second?.forEachIndexed { index, bean ->
                    if (!isCreateA) {
                        if (bean.isSelected) {
                            mCheckBean = bean
                        }
                    } else {
                        if (mCurrentCreatedLocationId != null && bean.id.toInt() == mCurrentCreatedLocationId) {
                            mCheckBean = bean
                            mCheckBean!!.isSelected = true
                            mCurrentCreatedLocationId = null

                        }
                    }
                    val itemView = LayoutInflater.from(this@SetDeviceNameActivity)
                        .inflate(R.layout.item_location_user, null)
                    // The width wraps its content; the height is fixed at 45dp.
                    itemView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                        height = SizeUtils.dp2px(45f)
                    }
                    setItemInfo(itemView, bean)
                    // The index tag lets onClick and updateLocationState map a chip back to
                    // mListDatas, so chips must be added in list order.
                    itemView.tag = index
                    itemView.setOnClickListener(this@SetDeviceNameActivity)
                    findViewById<FlowLayout>(R.id.location_list).addView(itemView)
                }
                //add new location
                val itemView = LayoutInflater.from(this@SetDeviceNameActivity)
                    .inflate(R.layout.item_location_user, null)
                itemView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    height = SizeUtils.dp2px(45f)
                }
                // The add chip hides the name and icon and shows the plus image; it carries no
                // index tag, so it never reaches onClick.
                itemView.findViewById<TextView>(R.id.name).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.add_location).visibility = View.VISIBLE
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        showCrateLocationDialog()
                    }
                })
                findViewById<FlowLayout>(R.id.location_list).addView(itemView)
                // Rechecked because the rebuild may have changed or cleared the selection.
                setNextButtonState()
            }
        })
        mBindViewModel.mSetDeviceNameData.observe(this, Observer {
            // Fills the name field from the loaded device info only if the field is empty.
            setDeviceNameIfNameIfNull(it.second?.deviceName)
        })
        mBindViewModel.mDeviceNameUploadData.observe(this, Observer { state ->
            if (state == RxViewModel.State.SUCCESS) {
                // Stores the serial number globally before either branch runs.
                ADDXBind.mSN = mSN
                val bindCode = DeviceViewModel.sBindCode
                var clickWay = "";
                // The branch depends on the device info last loaded into mSetDeviceNameData; if
                // that holds no value, neither branch runs and no event is reported.
                mBindViewModel.mSetDeviceNameData.value?.let { deviceName ->
                    if (deviceName.second?.needOta() == true && !SharePreManager.getInstance(this)
                            .shouldSkipBindOtaPage() && AppFuntionHelper.supportBindDeviceUpdate()
                    ) {
                        clickWay = "clickNext"
                        // Reuses this activity's incoming intent, so its extras, including the
                        // serial number, reach DeviceUpdateActivity; this activity is not finished
                        // here.
                        intent.setClass(this@SetDeviceNameActivity, DeviceUpdateActivity::class.java)
                        startActivity(intent)
                    } else {
                        // Otherwise binding ends here: device lists are told to refresh through
                        // RxBus, the bind screens are cleared, and the bind callback receives the
                        // serial number if a builder with a callback is set.
                        clickWay = "clickDone"
                        //刷新设备列表
                        RxBus.getDefault().post(Any(), "REFRESH_DEVICE_LIST")
                        BlankFinishActivity.clearBind(this@SetDeviceNameActivity)
                        ADDXBind.builder?.bindCallBack?.onBindSccess(mSN)
                    }
                    // The event records which branch was taken: clickNext when moving to the
                    // update screen, clickDone when binding finished.
                    val trackManager = TrackManager.get()
                    trackManager
                        .reportEvent(
                            trackManager.getSegmentation(TrackManager.Bind.ADDCAMERA_EDITINFO_SHOW).apply {
                                put("end_way", clickWay)
                                put("connect_device", mSN)
                                put("bind_code", bindCode)
                            }.withBindCommon()
                        )
                }
            } else {
                // Any state other than SUCCESS shows a network error toast.
                ToastUtils.showShort(getString(R.string.network_error))
            }
        })
        findViewById<TextInputEditText>(R.id.et_device_name).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                // An empty name shows the invalid-name tip under the field; every change also
                // rechecks the Next button.
                findViewById<TextInputLayout>(R.id.et_device_name_root).error =
                    if (TextUtils.isEmpty(p0)) getString(R.string.device_name_invalid_tips) else ""
                setNextButtonState()
            }

            override fun beforeTextChanged(
                p0: CharSequence,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }
        })
        getMyToolBar().setOnLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Relies on Next being enabled only while mCheckBean is set; the %s format turns
                // the editable text into a plain string.
                mBindViewModel.uploadDeviceName(
                    mSN,
                    String.format("%s", findViewById<TextInputEditText>(R.id.et_device_name).text),
                    mCheckBean!!.id, mCheckBean!!.locationName
                )
            }
        })
        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            // Toggling edit mode only restyles the existing chips; it does not reload the list.
            mIsEditMode = !mIsEditMode
            updateLocationState()
        }
        // The initial load passes true as the third argument, unlike the reloads after creating or
        // editing a location; the dialog shown next is dismissed by the mAddDeviceLoactionData
        // observer.
        mBindViewModel.loadServerLoacation(mSN, mIsReBind, true)
        showLoadingDialog()
    }

    private fun setDeviceNameIfNameIfNull(name: String?) {
        // Only an empty field is filled, so a name the user already typed is kept; a null or empty
        // server name falls back to the default name formatted with the app name.
        if (findViewById<TextInputEditText>(R.id.et_device_name).text.isNullOrEmpty()) {
            val deviceName =
                if (name.isNullOrEmpty()) getString(R.string.device_default_name,
                    AppUtils.getAppName()
                ) else name
            findViewById<TextInputEditText>(R.id.et_device_name).setText(deviceName)
            findViewById<TextInputEditText>(R.id.et_device_name).text?.let { editableText ->
                val length = editableText.length
                // Places the cursor after the inserted name.
                findViewById<TextInputEditText>(R.id.et_device_name).setSelection(length)
            }
        }
    }

    /**
     * Locations from the latest successful load; chip tags index into this list.
     */
    var mListDatas: List<LocationBean>? = null
    /**
     * Currently selected location, which is also the one uploaded on Next; its isSelected flag
     * drives the highlighted style.
     */
    var mCheckBean: LocationBean? = null
    var mIsEditMode = false


    fun setNextButtonState() {
        findViewById<TextView>(R.id.tv_next).isEnabled =
            !TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.et_device_name).text) &&
                    mCheckBean != null
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, for example after returning from LocationActivity.
        setNextButtonState()
    }

    override fun onClick(view: View) {
        if (mIsEditMode) {
            val bean = mListDatas!![view.tag as Int]
            mListDatas!!.forEach {
                it.isLocalData
            }
            // In edit mode, the tapped location opens in LocationActivity with mode 2 and the
            // register flag.
            toLocationActivityForResult(this, 2, bean, mIsRegister, false)
        } else {
            // In selection mode, the previous bean's flag is cleared before the new one is set, so
            // the old chip loses its highlight when updateLocationState restyles every chip.
            mCheckBean?.isSelected = false
            mCheckBean = mListDatas!![view.tag as Int]
            mCheckBean!!.isSelected = true
            updateLocationState()
            setNextButtonState()
        }

    }

    /**
     * 跳转到编辑界面
     *
     * @param context the calling activity
     * @param flag the location screen mode
     * @param bean the location to edit
     * @param isRegisterFlow whether the register flow is running
     * @param isLastPosition whether the location is the last one
     */
    fun toLocationActivityForResult(
        context: Context,
        flag: Int,
        bean: LocationBean?,
        isRegisterFlow: Boolean,
        isLastPosition: Boolean
    ) {
        // Uses request code 1000; onActivityResult reloads the list whatever the code or result.
        val intent = Intent(context, LocationActivity::class.java)
        intent.putExtra("LOCATION_ACTIVITY_FLAG", flag)
        intent.putExtra("LOCATION_BEAN", bean as Serializable?)
        intent.putExtra("EXTRA_IS_FLOW_REGISTER", isRegisterFlow)
        intent.putExtra("IS_LAST_POSITION", isLastPosition)
        (context as Activity).startActivityForResult(intent, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mBindViewModel.loadServerLoacation(mSN, mIsReBind)
    }

    private fun updateLocationState() {
        findViewById<TextView>(R.id.tv_edit).setText(if (mIsEditMode) R.string.done else R.string.edit)
        // Nothing is restyled before the first successful load.
        mListDatas ?: return
        // Last child index, so the loop covers every chip including the trailing add chip, which
        // gets a null bean. For example, 3 locations give 4 children, i runs 0..3, and i = 3
        // passes null.
        var childCount = findViewById<FlowLayout>(R.id.location_list).childCount - 1
        //reset all item info
        for (i in 0..childCount) {
            val locationBean: LocationBean? =
                if (mListDatas!!.size > i) mListDatas!![i] else (null)
            setItemInfo(findViewById<FlowLayout>(R.id.location_list).getChildAt(i), locationBean)
        }
    }

    fun setItemInfo(itemView: View?, item: LocationBean?) {
        itemView ?: return
        if (item != null) {
            (itemView.findViewById(R.id.name) as TextView).text = item.locationName
            // The background follows isLocalData first; a selected item then replaces it with the
            // highlighted background and white text.
            if (item.isLocalData) {
                (itemView.findViewById(R.id.name) as TextView).background =
                    resources.getDrawable(R.drawable.bg_white_stroke_gray_corners_8)
            } else {
                (itemView.findViewById(R.id.name) as TextView).background =
                    resources.getDrawable(R.drawable.bg_gray_corners_8)
            }
            if (item.isSelected) {
                (itemView.findViewById(R.id.name) as TextView).setTextColor(
                    resources.getColor(
                        R.color.white
                    )
                )
                (itemView.findViewById(R.id.name) as TextView).background =
                    resources.getDrawable(R.drawable.bg_radius_8)
            } else {
                (itemView.findViewById(R.id.name) as TextView).setTextColor(
                    resources.getColor(
                        R.color.text_color_black
                    )
                )
            }
            (itemView.findViewById(R.id.icon) as ImageView).visibility =
                if (mIsEditMode) View.VISIBLE else View.INVISIBLE

        }
        // Edit mode hides local items and the add chip (null item), leaving only server locations
        // that can be edited; leaving edit mode shows every chip again.
        if (mIsEditMode) {
            itemView.visibility = if (item == null || item.isLocalData) View.GONE else View.VISIBLE
        } else {
            itemView.visibility = View.VISIBLE
        }
    }


    /*** 展示创建location的dialog  */
    fun showCrateLocationDialog() {
        val view = View.inflate(getContext(), R.layout.layout_add_location_input, null)
        val textInputLayout: TextInputLayout = view.findViewById(R.id.text_input_layout_location_name)
        val editText: TextInputEditText = view.findViewById(R.id.text_input_edit_text_location_name)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // clear the error once a name is entered
                if (!TextUtils.isEmpty(s)) {
                    textInputLayout.error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The buttons start with null listeners and get real ones after show, since getButton
        // returns them only once the dialog is shown. Replacing the positive listener keeps the
        // dialog open when the name is rejected.
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(getContext()).setView(view)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
        val alertDialog = builder.show()
        alertDialog.show()
        val window = alertDialog.window
        if (null != window) {
            window.setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_bg_radius_8))
            val layoutParams: WindowManager.LayoutParams = window.attributes
            // Fixes the dialog width at 280dp.
            layoutParams.width = SizeUtils.dp2px(280f)
            window.attributes = layoutParams
        }
        val negativeButton: Button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })
        negativeButton.setAllCaps(false)
        negativeButton.setTextColor(resources.getColor(R.color.dialog_button_black))
        val positiveButton: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val text: Editable? = editText.text
                // Rejects empty or whitespace-only names with an error under the field and leaves
                // the dialog open; the text watcher clears that error once anything is typed.
                if (TextUtils.isEmpty(text) || StringUtils.isTrimEmpty(text.toString())) {
                    textInputLayout.error =
                        getString(R.string.location_name_required)
                    return
                }
                alertDialog.dismiss()
                // The untrimmed text is sent, and the result arrives through mAddNewLocationData.
                mBindViewModel.addNewLocation(editText.text.toString())
            }

        })
        positiveButton.setAllCaps(false)
        positiveButton.setTextColor(resources.getColor(R.color.theme_color))
        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false)
    }
}
