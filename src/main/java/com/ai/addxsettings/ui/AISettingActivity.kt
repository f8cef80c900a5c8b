/*
 * Shows one device's AI detection categories as a grid of cells, each with an icon, a label and a
 * switch, and sends switch changes to AiViewModel. initView reads the starting switch states and
 * the DeviceBean from the intent, fills the keys of mSelectorList, inflates one cell per key and
 * stores each cell back into the map. The observers set up in addListeners redraw a cell when
 * mDetectionData reports that category's state, and set the cell's loading indicator from
 * mSwitchData. When the FROM extra is set, the activity queries the current state first and
 * reopens NotificationSettingActivity with the same device when the user leaves.
 */
package com.ai.addxsettings.ui

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belvovia.common.utils.IntentUtils
import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.DeviceSettingHelper
import com.ai.addxsettings.ui.fragment.PackageGuideFragment
import com.ai.addxsettings.viewmodel.AiViewModel
import com.ai.addxsettings.viewmodel.NotificationViewModel

class AISettingActivity : BaseToolBarActivity() {

    private lateinit var mDeviceViewModel: DeviceViewModel
    private lateinit var mViewModel: NotificationViewModel
    private lateinit var mAIViewModel: AiViewModel
    /**
     * The per-category switch states start from the intent extras and are overwritten whenever
     * mDetectionData reports a category.
     */
    private var mIsPerson: Boolean = false
    private var mIsPet: Boolean = false
    private var mIsVehicle: Boolean = false
    private var mIsPackage: Boolean = false
    /**
     * Set from the FROM extra; it turns on the initial query and the return navigation to
     * NotificationSettingActivity.
     */
    private var mIsLoad: Boolean = false

    private var device: DeviceBean? = null
    /**
     * A LinkedHashMap keeps insertion order, so cells appear as person, pet, then vehicle and
     * package. Each value stays null until initView inflates its cell.
     */
    var mSelectorList: LinkedHashMap<SelectorItem, View?> = linkedMapOf()

    override fun getToolBarTitle(): String? = getString(R.string.ai_analysis)

    override fun getLayoutId(): Int = R.layout.activity_ai_settings

    override fun initView() {
        super.initView()
        mAIViewModel = ViewModelHelper.get(AiViewModel::class.java, this)
        mViewModel = ViewModelHelper.get(NotificationViewModel::class.java, this)
        mDeviceViewModel = ViewModelHelper.get(DeviceViewModel::class.java, this)
        mIsPet = intent.getBooleanExtra("EXTRA_PET", false)
        mIsPerson = intent.getBooleanExtra("EXTRA_PERSON", false)
        mIsPackage = intent.getBooleanExtra("EXTRA_PACKGET_", false)
        mIsVehicle = intent.getBooleanExtra("EXTRA_VEHICLE", false)
        mIsLoad = intent.getBooleanExtra("FROM", false)
        // The intent must carry DEVICE_BEAN; without it, this non-nullable cast throws, and the !!
        // on the next line depends on it as well.
        device = intent.getSerializableExtra("DEVICE_BEAN") as DeviceBean
        // Keys go in first with null views so that the loop below can iterate them. Replacing the
        // value of an existing key is not a structural change, so the loop is not disturbed.
        mSelectorList[SelectorItem.Person] = null;
        mSelectorList[SelectorItem.PET] = null;
        // B0 models get only the person and pet cells, plus a different description text.
        if(!device?.deviceModel?.isB0()!!){
            mSelectorList[SelectorItem.VEHICLE] = null;
            mSelectorList[SelectorItem.PACKAGE] = null;
        }else{
            findViewById<TextView>(R.id.ai_text).setText(R.string.ai_filter_des2)
        }
        // The query result arrives through mDetectionData, whose observer dismisses this dialog.
        if (mIsLoad) {
            showLoadingDialog()
            mAIViewModel.queryAiEventInfo(false, listOf(device!!.serialNumber))
        }

        for (item in mSelectorList.keys) {
            // Passing the grid as parent with attachToRoot false gives the cell
            // GridLayout.LayoutParams, which makes the cast below valid. The cell is then added
            // explicitly.
            val inflate = layoutInflater.inflate(
                R.layout.include_item_ai,
                findViewById(R.id.grid_container),
                false
            )
            findViewById<GridLayout>(R.id.grid_container).addView(inflate)
            mSelectorList[item] = inflate
            val flItemContainer = inflate.findViewById<FrameLayout>(R.id.fl_item_container)
            val paramsCon = flItemContainer.layoutParams as GridLayout.LayoutParams
            val gridLayout = findViewById<GridLayout>(R.id.grid_container)
            // childCount already includes the new cell. The first cell (count 1) is odd and gets
            // marginEnd, and the second (count 2) is even and gets marginStart, so a gap opens
            // between the two columns.
            if (gridLayout.childCount % 2 == 0) {
                paramsCon.marginStart = resources.getDimension(R.dimen.dp_4).toInt()
            } else {
                paramsCon.marginEnd = resources.getDimension(R.dimen.dp_4).toInt()
            }
            val tvIc = inflate.findViewById<TextView>(R.id.tv_ic)
            // The width is half of the screen minus both dp_3 and both dp_16 margins. At density 3
            // on a 1080 px screen, that is (1080 - 9*2 - 48*2) / 2 = 483 px. Each dimension is
            // truncated to Int before it is doubled.
            tvIc.setWidth(
                (SizeUtils.getScreenWidth(this@AISettingActivity) - (
                    resources.getDimension(R.dimen.dp_3)
                ).toInt() * 2 - ((
                    resources.getDimension(R.dimen.dp_16)
                ).toInt() * 2)) / 2)
            // Fills the cell from the flag values as they stand now, which may still be the intent
            // defaults before the query returns.
            setSelectorItem(item, inflate)
        }
        // Does the same as onBackPressed: it returns to NotificationSettingActivity only when
        // opened with FROM.
        myToolBar.setOnLeftClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (mIsLoad){
                    val intent = Intent(context, NotificationSettingActivity::class.java)
                    intent.putExtra("DEVICE_BEAN", device)
                    context.startActivity(intent)
                }
                finish()
            }

        })
        setInitInfo()
    }

    /**
     * Turns the state of a switch update into cell feedback. LOADING shows the indicator and
     * SUCCESS clears it. Any other state flips the switch back and clears the indicator. A null
     * view, such as vehicle on a B0 device, is ignored.
     */
    private fun checkitem(view: View?, it: RxViewModel.State) {
        when (it) {
            RxViewModel.State.SUCCESS -> {
                view?.findViewById<CommonSettingItemView>(R.id.switch_ai)
                    ?.setLoadingState(0)
            }
            RxViewModel.State.LOADING -> {
                view?.findViewById<CommonSettingItemView>(R.id.switch_ai)
                    ?.setLoadingState(1)
            }
            else -> {
                // Revert the switch when the update failed
                view?.findViewById<CommonSettingItemView>(R.id.switch_ai)?.toggle()
                view?.findViewById<CommonSettingItemView>(R.id.switch_ai)
                    ?.setLoadingState(0)
            }
        }
    }

    override fun addListeners() {
        // The triple's first element is the category key and its third element is the enabled
        // state. Every emission dismisses the loading dialog, and keys other than the four handled
        // here are ignored.
        mAIViewModel.mDetectionData.observe(this, androidx.lifecycle.Observer {
            dismissLoadingDialog()
            when (it.first) {
                "person" -> {
                    mIsPerson = it.third
                    // setSelectorItem runs again, which resets the checked state and installs a
                    // fresh listener on the same cell.
                    mSelectorList[SelectorItem.Person]?.let { it1 ->
                        setSelectorItem(
                            SelectorItem.Person,
                            it1
                        )
                    }
                }
                "pet" -> {
                    mIsPet = it.third
                    mSelectorList[SelectorItem.PET]?.let { it1 -> setSelectorItem(SelectorItem.PET, it1) }
                }
                "vehicle" -> {
                    mIsVehicle = it.third
                    mSelectorList[SelectorItem.VEHICLE]?.let { it1 ->
                        setSelectorItem(
                            SelectorItem.VEHICLE,
                            it1
                        )
                    }
                }
                "package" -> {
                    mIsPackage = it.third
                    mSelectorList[SelectorItem.PACKAGE]?.let { it1 ->
                        setSelectorItem(
                            SelectorItem.PACKAGE,
                            it1
                        )
                    }
                }
            }
        })
        // Each pair holds a category key and the state of its pending update request. The keys
        // match the strings passed to updateEventObjectSwitch.
        mAIViewModel.mSwitchData.observe(this, androidx.lifecycle.Observer {
            when (it.first) {
                "person" -> {
                    checkitem(mSelectorList[SelectorItem.Person], it.second)
                }
                "pet" -> {
                    checkitem(mSelectorList[SelectorItem.PET], it.second)
                }
                "vehicle" -> {
                    checkitem(mSelectorList[SelectorItem.VEHICLE], it.second)
                }
                "package" -> {
                    checkitem(mSelectorList[SelectorItem.PACKAGE], it.second)
                }
            }
        })
        findViewById<TextView>(R.id.go_buy_or_settings).setOnClickListener{
            val intent = Intent()
            // The target is resolved by class name at runtime, so it must exist in the installed
            // app package.
            intent.setClassName(context, "com.ai.guard.vicohome.TierContrastActivity")
            intent.putExtra("HIDE_BUY_BUTTON",false)
            IntentUtils.startActivity(context,intent)
        }
    }

    /**
     * Grid order comes from the insertion order in mSelectorList, not from the order of these
     * constants.
     */
    enum class SelectorItem {
        Person, PET, PACKAGE, VEHICLE
    }

    /**
     * Sets a cell's icon, label and checked state, then attaches a listener that shows loading and
     * sends the new state under the category's key string. Users without VIP get the switch
     * disabled here, which checks isVip() without a device. setInitInfo checks with the device
     * instead.
     */
    private fun setSelectorItem(selector: SelectorItem, view: View) {
        if (!DeviceSettingHelper.isVip()) {
            view.findViewById<CommonSettingItemView>(R.id.switch_ai)
                .setItemEnable(false)
        }
        when (selector) {
            SelectorItem.Person -> {
                view.findViewById<ImageView>(R.id.iv_ic)
                    .setImageResource(R.mipmap.setting_person)
                view.findViewById<TextView>(R.id.tv_ic)
                    .setText(R.string.notification_detection_people)

                view.findViewById<CommonSettingItemView>(R.id.switch_ai).setSwitchCheck(
                    mIsPerson
                )
                // The listener ignores its parameters and reads the checked state back from the
                // view.
                view.findViewById<CommonSettingItemView>(R.id.switch_ai).switchItem.setOnCheckedChangeListener { _, _ ->
                    val isChecked = view.findViewById<CommonSettingItemView>(R.id.switch_ai).switchItem.isChecked
                    view.findViewById<CommonSettingItemView>(R.id.switch_ai)
                        .setLoadingState(1)
                    device?.let {
                        mAIViewModel.updateEventObjectSwitch(it.serialNumber, isChecked, "person")
                    }
                }
            }
            SelectorItem.PET -> {
                view.findViewById<ImageView>(R.id.iv_ic)
                    .setImageResource(R.mipmap.setting_dog)
                view.findViewById<TextView>(R.id.tv_ic)
                    .setText(R.string.ai_pet)
                // Only pet and package show the tv_pet line. Pet uses it for a hint.
                view.findViewById<TextView>(R.id.tv_pet).visibility = View.VISIBLE;
                view.findViewById<TextView>(R.id.tv_pet).text = getString(R.string.ai_pet_hint);
                view.findViewById<CommonSettingItemView>(R.id.switch_ai).setSwitchCheck(
                    mIsPet
                )
                view.findViewById<CommonSettingItemView>(R.id.switch_ai).switchItem.setOnCheckedChangeListener { _, _ ->
                    val isChecked = view.findViewById<CommonSettingItemView>(R.id.switch_ai).isChecked
                    view.findViewById<CommonSettingItemView>(R.id.switch_ai)
                        .setLoadingState(1)
                    device?.let {
                        mAIViewModel.updateEventObjectSwitch(it.serialNumber, isChecked, "pet")
                    }
                }
            }
            SelectorItem.VEHICLE -> {
                view.findViewById<ImageView>(R.id.iv_ic)
                    .setImageResource(R.mipmap.setting_car)
                view.findViewById<TextView>(R.id.tv_ic)
                    .setText(R.string.ai_car)
                view.findViewById<CommonSettingItemView>(R.id.switch_ai).setSwitchCheck(
                    mIsVehicle
                )
                view.findViewById<CommonSettingItemView>(R.id.switch_ai).switchItem.setOnCheckedChangeListener { _, _ ->
                    val isChecked = view.findViewById<CommonSettingItemView>(R.id.switch_ai).isChecked
                    view.findViewById<CommonSettingItemView>(R.id.switch_ai)
                        .setLoadingState(1)
                    device?.let {
                        mAIViewModel.updateEventObjectSwitch(it.serialNumber, isChecked, "vehicle")
                    }
                }
            }
            SelectorItem.PACKAGE -> {
                view.findViewById<ImageView>(R.id.iv_ic)
                    .setImageResource(R.mipmap.library_package)
                view.findViewById<TextView>(R.id.tv_ic)
                    .setText(R.string.package_tag)
                view.findViewById<CommonSettingItemView>(R.id.switch_ai).setSwitchCheck(
                    mIsPackage
                )

                // The package cell reuses tv_pet as a tappable link that opens the package guide.
                with(view.findViewById<TextView>(R.id.tv_pet)){
                    visibility = View.VISIBLE;
                    text = getString(R.string.user_guide_package);
                    setTextColor(Color.parseColor("#027AFF"))
                    setTextSize(13f)
                    setOnClickListener{
                        jumpToPage(PackageGuideFragment())
                    }
                }

                view.findViewById<CommonSettingItemView>(R.id.switch_ai)
                    .switchItem.setOnCheckedChangeListener { _, _ ->
                    // The first toggle only shows the package guide
                    val firstOpenPackage = SharePreManager.getInstance(context).firstOpenPackage
                    // On the first toggle, the guide opens and the preference is set, and no
                    // update request is sent. Later toggles send updates.
                    if (!firstOpenPackage) {
                        jumpToPage(PackageGuideFragment())
                        SharePreManager.getInstance(context).firstOpenPackage = true
                    } else {
                        val isChecked = view.findViewById<CommonSettingItemView>(R.id.switch_ai).isChecked
                        view.findViewById<CommonSettingItemView>(R.id.switch_ai)
                            .setLoadingState(1)
                        device?.let {
                            mAIViewModel.updateEventObjectSwitch(
                                it.serialNumber,
                                isChecked,
                                "package"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts loading detection details on NotificationViewModel, then decides whether the VIP
     * banner is shown.
     */
    private fun setInitInfo() {
        device?.let {
            mViewModel.loadDetailDetection(device!!.userId, device!!.serialNumber)
        }
        // The banner appears only when the device is not VIP and the app helper allows VIP info.
        // Otherwise it is removed from the layout.
        if (!DeviceSettingHelper.isVip(device) && AppFuntionHelper.shouldShowVipInfo()) {
            findViewById<LinearLayout>(R.id.notification_notifi_root).visibility = View.VISIBLE;
            // The pay-first message is formatted with a fixed app name.
            findViewById<TextView>(R.id.go_buy_or_go_settings).text =
                getString(R.string.please_pay_vip_first, "Acme Cam")
            findViewById<TextView>(R.id.go_buy_or_settings).setText(R.string.go_buy)
        } else {
            findViewById<LinearLayout>(R.id.notification_notifi_root).visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // When opened with FROM, this reopens NotificationSettingActivity and finishes.
        // super.onBackPressed still runs afterwards in both cases.
        if (mIsLoad) {
            val intent = Intent(context, NotificationSettingActivity::class.java)
            intent.putExtra("DEVICE_BEAN", device)
            context.startActivity(intent)
            finish()
        }
        super.onBackPressed()

    }
}
