/*
 * Builds a filter screen from a list of filter items passed in under EXTRA_FILTER_LIST, lets the
 * user toggle them, and returns the edited list as the activity result. initView sorts the
 * incoming items into camera, video tag, vehicle, package and other sections and inflates one row
 * per item into content_list. loadBgData then gives each camera row an all-screen tile and asks
 * ZoneViewModel for activity zones, and the observer in addListeners adds one tile per zone or a
 * settings button. Zone choices live in mAllDeviceAzMap, keyed by serial number with the
 * all-screen entry at index 0, and each device row's device_az_container holds its tiles in the
 * same order, so list index and child index must stay aligned. On confirm, headers and device rows
 * are dropped from data, each chosen zone is appended as a new selected device item, and the list
 * is regrouped before it is returned.
 */
package com.ai.guard.vicohome.modules.library

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.belvovia.common.utils.BitmapUtils
import com.belvovia.common.utils.DownloadUtil
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.MD5Util
import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.TintUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.FilterGroupParent
import com.ai.addx.model.FilterItemBean
import com.ai.addx.model.FilterType
import com.ai.addx.model.MultiItemFilterDevice
import com.ai.addx.model.ZoneBean
import com.ai.addxbase.getTagImageByTag
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.LocalDrawableUtills
import com.ai.addxsettings.ADDXSettings
import com.ai.addxsettings.utils.ZoneUtils
import com.ai.addxsettings.viewmodel.ZoneViewModel
import com.ai.addxvideo.addxvideoplay.view.ZoneView
import com.ai.guard.vicohome.R
import com.google.android.material.checkbox.MaterialCheckBox

/**
 * Items in data are read and toggled in place through isSelected, so the list handed back carries
 * the user's choices.
 */
class FilterActivity : BaseToolBarActivity() {
    // item types: 1 group header, 2 child item, 3 package tag, 4 vehicle tag
    private lateinit var data: ArrayList<MultiItemFilterDevice>
    /**
     * Assigned in initView; loadBgData and addListeners both use it, so they rely on initView
     * having run first.
     */
    lateinit var zoneViewModel: ZoneViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_filter;
    }

    override fun getToolBarTitle(): String {
        return  getString(R.string.filter)
    }

    /**
     * Rows of every item with itemType 2, collected in getChildInfo so the reset button can
     * uncheck their check boxes.
     */
    var mAllViews: ArrayList<View> = arrayListOf()
    /**
     * Device row per serial number, registered by getChildInfo; zone tiles and settings buttons go
     * into its device_az_container. A later device item with the same serial number replaces the
     * entry.
     */
    var mDeviceAzViews = HashMap<String, View>()
    /**
     * Zones per serial number: index 0 is the all-screen entry from initDeviceAzMap, and later
     * indices are zones appended by the zone query observer, in the same order as their tiles.
     */
    var mAllDeviceAzMap = HashMap<String, ArrayList<ZoneBean>>()
    //筛选过的设备Map
    var mAllDeviceAzSelectedMap = HashMap<String, ArrayList<ZoneBean>>()
    /**
     * DeviceBean per serial number, filled in loadBgData only for device items that have one;
     * addSettingUI reads isAdmin from it.
     */
    var mDeviceZoneList = HashMap<String, DeviceBean>()
    /**
     * Distinct serial numbers of the incoming device items; on confirm, addAzToData walks only
     * these.
     */
    var mDevices: ArrayList<String> = arrayListOf()

    override fun initView() {
        super.initView()
        // Reset clears the selection of every type-2 item, the check boxes of rows in mAllViews
        // and all zone tiles, but leaves the layout as it is.
        findViewById<TextView>(R.id.tv_filter_reset)
                .setOnClickListener {
                    data.forEach { rootBean ->
                        if(rootBean.itemType == 2){
                            rootBean.isSelected = false
                        }
                    }
                    mAllViews.forEach { view ->
                        val materialCheckBox = view.findViewById<MaterialCheckBox>(R.id.cb_library_record)
                        materialCheckBox.isChecked = false
                    }
                    resetDeviceAZ()
                }
        // Confirm strips section headers, vehicle and package parent rows and device rows. For
        // example, [Camera header, device A, Video tag header, tag T, vehicle row, package row,
        // Other header, item O] keeps only T and O, each with its current isSelected flag.
        findViewById<TextView>(R.id.tv_filter_confirm)
                .setOnClickListener {
                    val tempList:ArrayList<MultiItemFilterDevice> = arrayListOf()
                    data.forEach {rootBean ->
                        if(rootBean.itemType == 1||rootBean.itemType == 3
                                || rootBean.itemType == 4){
                            tempList.add(rootBean)
                        }else if(rootBean.itemType == 2){
                            // Type-2 rows of any filter type other than DEVICE stay, whether or
                            // not they are selected.
                            val filterItem = rootBean.getData<FilterItemBean<*>>()
                            if(filterItem.filterType == FilterType.DEVICE){
                                tempList.add(rootBean)
                            }
                        }
                    }
                    data.removeAll(tempList)
                    // Appends one selected device item per chosen zone; it must run after the
                    // removal so the new items are not dropped with the old device rows.
                    addAzToData()
                    sortSelectedFilter()
                    // The caller receives the same list object under the key it sent, now holding
                    // only filter items.
                    setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_FILTER_LIST", data))
                    finish()
                }
        zoneViewModel = ViewModelHelper.get(ZoneViewModel::class.java,this)
        // The extra must be present and hold this list; a missing extra makes the cast throw.
        val filterLList = intent.getSerializableExtra("EXTRA_FILTER_LIST") as java.util.ArrayList<MultiItemFilterDevice>
        // Each section list starts with its header item of type 1. Vehicle and package get single
        // parent rows of types 4 and 3 built here, and their sub items are gathered in separate
        // lists.
        val deviceList = arrayListOf<MultiItemFilterDevice>(MultiItemFilterDevice(1, FilterGroupParent(getString(R.string.camera))))
        val otherList = arrayListOf<MultiItemFilterDevice>(MultiItemFilterDevice(1, FilterGroupParent(getString(R.string.other))))
        val videoTagList = arrayListOf<MultiItemFilterDevice>(MultiItemFilterDevice(1, FilterGroupParent(getString(R.string.video_tag))))
        val carTagList = arrayListOf<MultiItemFilterDevice>()
        val carTag = MultiItemFilterDevice(4, FilterItemBean<String>(FilterType.VIDEO_TAG_CAR, getString(R.string.ai_car), "vehicle",R.string.ai_car))
        val packageTagList = arrayListOf<MultiItemFilterDevice>()
        val packageTag = MultiItemFilterDevice(3, FilterItemBean<String>(FilterType.VIDEO_TAG_PACKAGE, getString(R.string.package_tag), "package",R.string.package_tag))
        // Items whose filter type matches no branch are left out of both the screen and the
        // result.
        for (any in filterLList){
            (any as MultiItemFilterDevice).getData<FilterItemBean<*>>().also { bean ->
                when(bean.filterType){
                    FilterType.DEVICE -> {
                        deviceList?.add(any)
                        val zoneBean = bean.data as ZoneBean
                        val serialNumber = zoneBean.serialNumber
                        // Several incoming device items may share a serial number, but it is kept
                        // only once.
                        if(!mDevices.contains(serialNumber)){
                            mDevices.add(serialNumber)
                        }
                    }
                    FilterType.VIDEO_TAG -> {
                        videoTagList?.add(any)
                    }
                    FilterType.OTHER -> {
                        otherList?.add(any)
                    }
                    FilterType.VIDEO_TAG_CAR -> {
                        carTagList.add(any)
                    }
                    FilterType.VIDEO_TAG_PACKAGE -> {
                        packageTagList.add(any)
                    }
                    else -> {

                    }
                }
            }
        }
        // Display order is cameras, video tags, vehicle row, package row, then other. Vehicle and
        // package sub items are not in this list yet, so they are drawn only inside
        // setPackageOrCar.
        var tempList = arrayListOf<MultiItemFilterDevice>()
        tempList.addAll(deviceList)
        tempList.addAll(videoTagList)
        tempList.add(carTag)
        tempList.add(packageTag)
        tempList.addAll(otherList)
        data = tempList
        var count = 0
        // Inflates a view into content_list for each entry, in data order.
        data.forEach { device->
            when(device.itemType){
                1 -> {
                    val groundView = LayoutInflater.from(this).inflate(R.layout.item_filter_group,null,false)
                    val data = device.getData<FilterGroupParent>()
                    groundView.findViewById<TextView>(R.id.group_name).let {
                        it.text =  data.name
                    }
                    findViewById<LinearLayout>(R.id.content_list).let {
                        it.addView(groundView)
                    }
                }
                2 -> {
                    val childData = device.getData<FilterItemBean<*>>()
                    if(childData.filterType == FilterType.DEVICE){
                        count++
                        val data = childData.data as ZoneBean
                        // Remembers zones that were chosen when the screen opened, so
                        // toRefreshDeviceAZ can restore their tile highlight by serial number and
                        // zone name.
                        if(data.isSelect && device.isSelected){
                            mAllDeviceAzSelectedMap[data.serialNumber]?:run {
                                mAllDeviceAzSelectedMap[data.serialNumber] = arrayListOf()
                            }
                            mAllDeviceAzSelectedMap[data.serialNumber]?.add(data)
                        }
                        LogUtils.d(TAG, "forEachdata====CHILDcount:$count====zoneName:${data.zoneName}")
                        // Device items without a DeviceBean get no row, so they have no
                        // device_az_container and none of their tiles are shown.
                        data?.deviceBean?.let {
                            findViewById<LinearLayout>(R.id.content_list).let {
                                val childInfo = getChildInfo(childData, device)
                                childInfo.setPaddingRelative(0,0, SizeUtils.dp2px(8f),0)
                                it.addView(childInfo)
                            }

                        }
                    }else{
                        findViewById<LinearLayout>(R.id.content_list).let {
                            val childInfo = getChildInfo(childData, device)
                            childInfo.setPaddingRelative(0,0, SizeUtils.dp2px(8f),0)
                            it.addView(childInfo)
                        }
                    }
                }
                // Vehicle and package parent rows also draw their sub items in a box below them.
                3 ->{
                    setPackageOrCar(device,packageTagList)
                }
                4 ->{
                    setPackageOrCar(device,carTagList)
                }
                else -> {

                }
            }
        }
        // Sub items join data only after drawing, so confirm keeps them in the result.
        data.addAll(carTagList)
        data.addAll(packageTagList)
    }

    /**
     * For each shown camera, records its DeviceBean, seeds its zone list with the all-screen entry
     * and draws that tile at index 0. It then starts the zone query, whose result arrives in the
     * observer set up in addListeners.
     */
    override fun loadBgData() {
        super.loadBgData()
        data.forEach {
            if(it.itemType == 2){
                val cildData = it.getData<FilterItemBean<*>>()
                if(cildData.filterType == FilterType.DEVICE){
                    val data = cildData.data as ZoneBean
                    if(data?.deviceBean!=null){
                        mDeviceZoneList[data.serialNumber] = data.deviceBean
                        initDeviceAzMap(data.serialNumber,data.deviceName)
                        refreshDeviceAZ(data.serialNumber,true)
                    }
                }
            }
        }
        zoneViewModel.queryUserActivityZone()
    }

    /**
     * On success with zones, each zone is appended after its device's all-screen entry. Devices
     * left with more than that entry get tiles 1..n, and devices left with only the all-screen
     * entry get a settings button. A null response or an empty zone list gives every shown camera
     * a settings button, and other states are ignored.
     */
    override fun addListeners() {
        super.addListeners()
        zoneViewModel.let {
            it.getUserAllZone.observe(this, Observer { pair ->
                val state = pair.first
                val response = pair.second
                when (state) {
                    RxViewModel.State.SUCCESS -> {
                        if(response == null){
                            mDeviceZoneList.keys.forEach {
                                if(mDeviceZoneList[it]!=null){
                                    addSettingUI(it)
                                }
                            }
                        }else{
                            if(response.data != null && response.data.size != 0) {
                                response.data.forEach {
                                    // A zone whose serial number was not seen in loadBgData gets a
                                    // fresh list. It has no device row, so its tiles find no
                                    // container and are not shown.
                                    if(null ==  mAllDeviceAzMap[it.serialNumber]){
                                        initDeviceAzMap(it.serialNumber,it.deviceName)
                                    }
                                    //构建紧凑排列的分区列表
                                    it.deviceName = mAllDeviceAzMap[it.serialNumber]?.get(0)?.deviceName
                                    // deviceName is copied from the all-screen entry, and each
                                    // zone gets the device thumbnail, which its tile shows under
                                    // the zone outline.
                                    it.bitmap = getThumbImg(it.serialNumber)
                                    mAllDeviceAzMap[it.serialNumber]?.add(it)
                                }
                                LogUtils.d(TAG, "getUserAllZone=====mAllDeviceAzMap.size:${mAllDeviceAzMap.size}")
                                // Index 0 was already drawn in loadBgData, so refreshDeviceAZ with
                                // false adds only indices 1 onward, which keeps tile order equal
                                // to list order. For example, zones Z1 and Z2 for camera A give
                                // [All, Z1, Z2], and tiles for Z1 and Z2 are appended after All.
                                mAllDeviceAzMap.forEach {
                                    if(it.value.size > 1){
                                        refreshDeviceAZ(it.key,false)
                                    }else{
                                        addSettingUI(it.key)
                                    }
                                }
                            }else{
                                mDeviceZoneList.keys.forEach {
                                    addSettingUI(it)
                                }
                            }

                        }
                    }
                    else -> {

                    }
                }
            })
        }
    }

    /**
     * Clears isSelect on every zone, then refreshes every tile of that device. Because all zones
     * end up unselected, each pass leaves every tile plain. Devices without a row are skipped.
     */
    fun resetDeviceAZ(){
        mAllDeviceAzMap.forEach { entry ->
            entry.value.forEach { zoneBean ->
                zoneBean.isSelect = false
                val groupLL = mDeviceAzViews[entry.key]?.findViewById<LinearLayout>(R.id.device_az_container) ?: return@forEach
                val childCount = groupLL.childCount
                if (childCount > 0) {
                    for (index in 0 until childCount) {
                        deviceAzFocusChange(zoneBean, groupLL.getChildAt(index))
                    }
                }
            }
        }
    }

    /**
     * Shows the check mark and overlay only for a non-null zone that is selected; in every other
     * case both are hidden.
     */
    fun deviceAzFocusChange(zoneBean: ZoneBean?,container: View){
        if(zoneBean != null && zoneBean.isSelect!!){
            container.findViewById<ImageView>(R.id.iv_top)?.visibility = VISIBLE
            container.findViewById<View>(R.id.vv_bg)?.visibility = VISIBLE
        }else{
            container.findViewById<ImageView>(R.id.iv_top)?.visibility = GONE
            container.findViewById<View>(R.id.vv_bg)?.visibility = GONE
        }
    }

    /**
     * Sets one zone's isSelect and redraws the tile at the same child index, relying on tiles
     * having been added in list order. A device without a row, or with no tile at that index,
     * fails at the non-null assertion.
     */
    fun setDeviceAZ(sn: String, index: Int, iselect: Boolean) {
        mAllDeviceAzMap[sn]?.let {
            it[index].isSelect = iselect
            val zoneList = mAllDeviceAzMap[sn]
            val groupLL = mDeviceAzViews[sn]?.findViewById<LinearLayout>(R.id.device_az_container)
            deviceAzFocusChange(zoneList?.get(index),groupLL?.getChildAt(index)!!)
        }
    }

    /**
     * Unselects every zone except the all-screen entry at index 0 and redraws their tiles, so
     * choosing all-screen excludes single zones.
     */
    fun setClearDeviceAzExcludeAll(sn: String){
        mAllDeviceAzMap[sn]?.let {
            for(index in 1 until it.size){
                it[index].isSelect = false
                val zoneList = mAllDeviceAzMap[sn]
                val groupLL = mDeviceAzViews[sn]?.findViewById<LinearLayout>(R.id.device_az_container)
                deviceAzFocusChange(zoneList?.get(index),groupLL?.getChildAt(index)!!)
            }
        }
    }

    /**
     * 刷新分区
     * */
    fun toRefreshDeviceAZ(sn: String, index: Int) {
        // Inflates one tile for zone index of sn and appends it to that device's container. The
        // container must already hold tiles 0..index-1 for child positions to match list
        // positions.
        val linearLayout = LayoutInflater
                .from(this)
                .inflate(R.layout.inflater_library_device_filter, null, false)
        var zoneBean = mAllDeviceAzMap[sn]?.get(index)
        linearLayout.findViewById<TextView>(R.id.tv_device_name).let {
            it.text = zoneBean?.zoneName
        }
        // A zone without a bitmap shows the default cover.
        if(zoneBean?.bitmap==null){
            linearLayout.findViewById<ImageView>(R.id.iv_bottom).let {
                it.setImageResource(R.mipmap.live_default_cover)
            }
        }else{
            linearLayout.findViewById<ImageView>(R.id.iv_bottom).let {
                it.setImageBitmap(zoneBean?.bitmap)
            }
        }
        // Only real zones draw an outline, and the colour comes from index-1, so the first zone
        // gets colour slot 0.
        if(index != 0){
            val zoneView = linearLayout.findViewById<ZoneView>(R.id.zone_view)
            val zones: MutableList<ZoneView.Zone> = arrayListOf()
            val zone: ZoneView.Zone = ZoneUtils.parseZone(zoneBean)
            ZoneUtils.setZoneColor(linearLayout.context, zone, index-1)
            zones.add(zone)
            zoneView.setZones(zones)
        }
        // Restores the state chosen when the screen opened by matching serial number and zone name
        // against mAllDeviceAzSelectedMap.
        mAllDeviceAzSelectedMap[sn]?.let { selectedList ->
            for (zone in selectedList) {
                if(zone.serialNumber == zoneBean?.serialNumber
                        &&  zone.zoneName == zoneBean?.zoneName){
                    zoneBean?.isSelect = zone.isSelect
                    break
                }
            }
        }
        deviceAzFocusChange(zoneBean,linearLayout)
        // Choosing all-screen clears every zone, and choosing a zone clears all-screen. For
        // example, with Z1 selected, tapping All clears Z1 and selects All; tapping Z2 next
        // unselects All and selects Z2.
        linearLayout.setOnClickListener {
            // index 0 is the whole-screen entry, the others are single zones
            val isSelect = !(zoneBean?.isSelect ?: false)
            if (index == 0) {
                setClearDeviceAzExcludeAll(sn)
            } else {
                setDeviceAZ(sn, 0, false)
            }
            setDeviceAZ(sn, index, isSelect)
        }
        LogUtils.d(TAG, "toRefreshDeviceAZ=======sn:$sn" +"====index:$index")
        mDeviceAzViews[sn]?.findViewById<LinearLayout>(R.id.device_az_container)?.let {
            it.addView(linearLayout)
        }
    }

    /**
     * With isInit true, only the all-screen tile is drawn. With false, tiles 1..size-1 are drawn,
     * which requires sn to be in mAllDeviceAzMap.
     */
    fun refreshDeviceAZ(sn: String, isInit: Boolean){
        if(!isInit){
            val lenth = mAllDeviceAzMap[sn]!!.size
            for (index in 1 until lenth) {
                toRefreshDeviceAZ(sn,index)
            }
        }else{
            toRefreshDeviceAZ(sn, 0)
        }
    }

    /**
     * Puts a button in the device row instead of zone tiles: admins get a link to settings, and
     * others see a hint to contact the admin. sn must be in mDeviceZoneList, because isAdmin is
     * asserted non-null.
     */
    fun addSettingUI(sn: String) {
        val setAz = mDeviceZoneList[sn]?.isAdmin
        var container = mDeviceAzViews[sn]?.findViewById<LinearLayout>(R.id.device_az_container)
        if (setAz!!) {
            // With attachToRoot true, inflate returns the container itself, so the text lookup and
            // the click listener apply to the whole container.
            val headimg = LayoutInflater.from(this).inflate(
                    R.layout.inflater_library_device_filter_tosetting_btn, container, true)
            headimg.findViewById<TextView>(R.id.tv_toaz).let {
                it.text = getString(R.string.set_az)
            }
            headimg.setOnClickListener {
                // Leaving through settings finishes without setResult, so the caller gets no
                // filter list back.
                ADDXSettings.startSetting(this, mDeviceZoneList[sn]!!)
                finish()
            }
        } else {
            LayoutInflater.from(this).inflate(
                    R.layout.inflater_library_device_filter_noadmin_tosetting_btn, container, true)
                    .findViewById<TextView>(R.id.tv_toaz).let {
                        it?.text = getString(R.string.contact_admin_set_az)
                    }
        }
    }

    /**
     * Tries three sources in order: a cached thumbnail named by the MD5 of the serial number, then
     * a locally kept cover for the device, then the default cover resource.
     */
    fun getThumbImg(sn: String): Bitmap{
        var bitmap = BitmapUtils.getBitmap(
                DownloadUtil.getThumbImgDir(this) + MD5Util.md5(sn) + ".jpg")
        if (bitmap == null) {
            bitmap = LocalDrawableUtills.getInstance().getLocalCoverBitmap(sn + null);
            if(bitmap == null){
                bitmap = BitmapFactory.decodeResource(resources, R.mipmap.live_default_cover)
            }
        }
        return bitmap
    }

    /**
     * Replaces any existing zone list for sn with a single all-screen entry, so calling it again
     * drops zones already added.
     */
    fun initDeviceAzMap(sn: String,deviceName: String?){
        var zonebeanList = arrayListOf<ZoneBean>()
        val zonebean = ZoneBean()
        zonebeanList.add(zonebean)
        zonebean.zoneName = getString(R.string.all_screen)
        zonebean.serialNumber = sn
        zonebean.bitmap = getThumbImg(sn)
        zonebean.deviceName = deviceName
        mAllDeviceAzMap[sn] = zonebeanList
    }


    /**
     * Adds the parent row with its check box and divider hidden, then a rounded box with margins
     * holding one row per sub item in list. An empty list still adds an empty box.
     */
    private fun setPackageOrCar(item:MultiItemFilterDevice,list:ArrayList<MultiItemFilterDevice>){
        val data = item.getData<FilterItemBean<*>>()
        findViewById<LinearLayout>(R.id.content_list).let {
            val childInfo = getChildInfo(data, item)
            childInfo.findViewById<MaterialCheckBox>(R.id.cb_library_record).visibility = GONE
            childInfo.findViewById<View>(R.id.bottom_line).visibility = GONE
            it.addView(childInfo)

            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val parent_padding = SizeUtils.dp2px(8f)
            layoutParams.setMargins(parent_padding,0, parent_padding,parent_padding*2)
            val group = findViewById<LinearLayout>(R.id.content_list)
            val linearLayout  = LinearLayout(this)
            linearLayout.setBackgroundResource(R.drawable.bg_divider_color_f6f7f9_corner_8)
            linearLayout.setPaddingRelative(SizeUtils.dp2px(22f),0,0,0)
            linearLayout.orientation = LinearLayout.VERTICAL
            list.forEach {
                val data = it.getData<FilterItemBean<*>>()
                val childInfo = getChildInfo(data, it)
                childInfo.setBackgroundColor(0)
                childInfo.findViewById<View>(R.id.bottom_line).visibility = GONE
                linearLayout.addView(childInfo)
            }
            group.addView(linearLayout, layoutParams)
        }
    }

    /**
     * Builds one filter row. Device rows use the device layout, hide the check box, are registered
     * in mDeviceAzViews and get a top margin; all other rows are 46dp tall and take their title
     * from the item's string data.
     */
    private fun getChildInfo(bean: FilterItemBean<*>, item: MultiItemFilterDevice): View {
        var title = ""
        val layoutId = if(bean.filterType == FilterType.DEVICE) R.layout.item_filer_group_device_item else R.layout.item_filer_group_item
        val childInfo = LayoutInflater.from(this).inflate(layoutId, null, false)
        if(bean.filterType == FilterType.DEVICE){
            val zoneBean = bean.data as ZoneBean
            title = zoneBean.deviceName
            childInfo.findViewById<ImageView>(R.id.iv_icon).let {
                it.setImageDrawable(TintUtils.tintDrawable(this,bean.iconResId,R.color.theme_color))
            }
            childInfo.findViewById<MaterialCheckBox>(R.id.cb_library_record).visibility = GONE
            mDeviceAzViews[zoneBean.serialNumber] = childInfo
            childInfo.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            (childInfo.layoutParams as LinearLayout.LayoutParams).apply {
                this.topMargin = childInfo.resources.getDimension(R.dimen.dp_12).toInt()
            }
        }else{
            childInfo.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    SizeUtils.dp2px(46f)
            )
            title = bean.data as String
            // Vehicle and package sub-tag rows keep the layout's icon. Other rows use the item
            // icon for OTHER and the tag image for detectionType otherwise.
            if (bean.stringResId != R.string.vehicle_approaching
                    && bean.stringResId !=R.string.vehicle_leaving
                    && bean.stringResId !=R.string.vehicle_parked
                    && bean.stringResId !=R.string.package_down
                    && bean.stringResId !=R.string.package_up
                    && bean.stringResId !=R.string.package_detained){
                when(bean.filterType){
                    FilterType.OTHER -> {
                        childInfo.findViewById<ImageView>(R.id.iv_icon).setImageResource(bean.iconResId)
                    }
                    else -> {
                        childInfo.findViewById<ImageView>(R.id.iv_icon).setImageResource(getTagImageByTag(bean.detectionType))
                    }
                }
            }
        }

        // The check box shows and toggles item.isSelected. For type-2 rows, a tap anywhere on the
        // row also toggles it and updates the check box.
        childInfo.findViewById<MaterialCheckBox>(R.id.cb_library_record).let {
            it.isChecked = item.isSelected
        }
        childInfo.findViewById<TextView>(R.id.tv_value).let {
            it.text = title
        }
        childInfo.findViewById<MaterialCheckBox>(R.id.cb_library_record).let { it ->
            it.setOnClickListener {
                item.isSelected = !(item.isSelected)
            }
        }
        if(item.itemType == 2){
            childInfo.setOnClickListener {
                item.isSelected = !(item.isSelected)
                childInfo.findViewById<MaterialCheckBox>(R.id.cb_library_record).isChecked = item.isSelected
            }
            mAllViews.add(childInfo)
        }
        return childInfo
    }

    /**
     * Turns a chosen zone into a new selected device item appended to data. The bitmap is cleared
     * first, so the item carries no image.
     */
    fun createNewMultiItemFilterDevice(deviceAz: ZoneBean){
        deviceAz.bitmap = null
        var bean = FilterItemBean<ZoneBean>(FilterType.DEVICE,deviceAz, R.mipmap.library_filter_record,0)
        var multiItemFilterDevice =  MultiItemFilterDevice(2, bean)
        multiItemFilterDevice?.isSelected = true
        data.add(multiItemFilterDevice)
    }


    /**
     * For each incoming device, single zones take priority over all-screen: each selected zone
     * from 1..n becomes an item, and the all-screen entry is added only if none of them is
     * selected. For example, [All selected, Z1, Z2 selected] yields only Z2, [All selected, Z1,
     * Z2] yields All, and nothing selected yields nothing for that device.
     */
    fun addAzToData(){
        mDevices.forEach {
            val zoneList = mAllDeviceAzMap[it]
            if(zoneList!=null){
                var hasAll = false
                for (index in 1 until zoneList.size){
                    if(zoneList[index].isSelect){
                        createNewMultiItemFilterDevice(zoneList[index])
                        hasAll = true

                    }
                }
                if(!hasAll && zoneList[0].isSelect){
                    createNewMultiItemFilterDevice(zoneList[0])
                }
            }
        }
    }


    /**
     * Regroups data with devices first, then every type other than DEVICE and OTHER, then OTHER,
     * keeping the order within each group. For example, [tag T, other O, device D] becomes [D, T,
     * O].
     */
    fun sortSelectedFilter(){
        val tempCameraItems = arrayListOf<MultiItemFilterDevice>()
        val tempOtherItems = arrayListOf<MultiItemFilterDevice>()
        val tempVideoTagItems = arrayListOf<MultiItemFilterDevice>()
        data.forEach {
            when(it.getData<FilterItemBean<*>>().filterType){
                FilterType.DEVICE -> {
                    tempCameraItems.add(it)
                }
                FilterType.OTHER -> {
                    tempOtherItems.add(it)
                }
                else -> {
                    tempVideoTagItems.add(it)
                }
            }
        }
        data.clear()
        data.addAll(tempCameraItems)
        data.addAll(tempVideoTagItems)
        data.addAll(tempOtherItems)
    }



}
