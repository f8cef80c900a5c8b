/*
 * Shows vehicle labels in a three-column grid and lets the user select, delete or merge them.
 * Loading runs as a chain of LiveData observers. The device list comes first, then the
 * event-object switches, and the labels are queried only if some entry reports the "vehicle"
 * object. Each failure along the way ends in an error view inflated from a stub. The activity and
 * its inner adapter share the editing flag and the adapter's ordered selection map, which the
 * delete and merge dialogs read to build an UpdateCarMarkEntry for the view model. A successful
 * update leaves edit mode and queries the labels again, and the adapter is rebuilt from the new
 * list.
 */
package com.ai.addxsettings.ui.aiassistant

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.StringUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.request.CarMarkLabel
import com.ai.addx.model.request.GridType
import com.ai.addx.model.request.UpdateCarMarkEntry
import com.ai.addx.model.response.AiEventResponse
import com.ai.addx.model.response.AllDeviceResponse
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.CameraViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.RxViewModel.State
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxbase.zendesk.ZendeskManager
import com.ai.addxsettings.R
import com.ai.addxsettings.ui.aiassistant.CarMarkViewModel.UpdateCarMarkType
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Hosts the grid and the toolbar toggle between viewing and editing. The right toolbar text reads
 * edit or cancel to match mIsEditing, and it is blanked while an error view is shown.
 */
class CarMarkActivity: BaseToolBarActivity(), View.OnClickListener {
    private val TAG = "CarMarkActivity"
    /**
     * Read by the inner adapter: when false, taps on label cells do nothing and the selection
     * markers stay hidden.
     */
    var mIsEditing = false
    private var adapter: CarMarkAdapter? = null
    private lateinit var mCarMarkViewModel: CarMarkViewModel
    private lateinit var mCameraViewModel: CameraViewModel
    /**
     * Root of the inflated error layout. It is null until the first error, then reused, because a
     * ViewStub can only be inflated once.
     */
    private var mErrorView: View? = null
    companion object {
        /**
         * A result with this code from a started activity makes onActivityResult reload the
         * labels.
         */
        val RET_CODE = 2001
        val IS_MARK = "IS_MARK"
        val LABEL_EXTRA = "LABEL_EXTRA"
    }

    override fun getToolBarTitle(): String {
        return getString(R.string.familiar_vehicle)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_mark
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Both view models are fetched here, and the lateinit fields would throw if addListeners or
     * loadBgData used them before this ran. The loading dialog shown at the end stays up until one
     * of the observers reaches a terminal state.
     */
    override fun initView() {
        super.initView()
        mCameraViewModel =
            ViewModelHelper.get(CameraViewModel::class.java, this)
        mCarMarkViewModel =
            ViewModelHelper.get(CarMarkViewModel::class.java, this)
        // The same toolbar button enters edit mode and cancels it, depending on the current flag.
        getMyToolBar().setOnRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mIsEditing) {
                   exitEdit()
                } else {
                    setEditing()
                }
            }
        })
        // Three columns. Section headers and empty-section notices span all three, so each
        // section's labels start in column one.
        val gridLayoutManager = GridLayoutManager(activity, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                val type = this@CarMarkActivity.adapter?.getItemViewType(position)
                if (type != null && type == GridType.TAB || type != null && type == GridType.NO_DATA) {
                    return 3
                }
                return 1
            }
        }
        findViewById<RecyclerView>(R.id.gl_known_container).layoutManager =
            gridLayoutManager
        showLoadingDialog()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_delete_label -> {
                deleteLabel()
            }
            R.id.tv_merge_label -> {
                mergeLabel()
            }
        }
    }

    override fun addListeners() {
        super.addListeners()
        findViewById<AppCompatTextView>(R.id.tv_delete_label).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_merge_label).setOnClickListener(this)
        // First link of the load chain. A first value of 0 with a non-empty list goes on to the
        // switch query, and 0 with an empty or missing list shows the no-camera view. Code 1 shows
        // the network error; any other code only closes the dialog and leaves the screen as it
        // was.
        mCameraViewModel.listDeviceLiveData.observe(this, object : Observer<Pair<Int?, AllDeviceResponse?>>{
            override fun onChanged(response: Pair<Int?, AllDeviceResponse?>) {
                if (response.first == 0) {
                    if (response.second?.data?.list != null &&
                        response.second?.data?.list!!.size > 0) {
                        mCarMarkViewModel.queryEventObjectSwitch()
                    } else {
                        showNoHasDeviceError()
                        dismissLoadingDialog()
                    }
                } else {
                    if(response.first == 1){
                        showNetError()
                    }
                    dismissLoadingDialog()
                }
            }
        })
        // Second link: labels are queried only if some sub-item of some entry has eventObject
        // "vehicle". On success the list is asserted non-null, so a null list there throws.
        mCarMarkViewModel.mCarMarkSupport.observe(this, object : Observer<Pair<State, List<AiEventResponse.DataBean>?>>{
            override fun onChanged(response: Pair<State, List<AiEventResponse.DataBean>?>) {
                if (response.first == State.SUCCESS) {
                    var isSupport = false
                    for (it in response.second!!) {
                        if (it.list != null) {
                            for(subItem in it.list!!) {
                                if(subItem.eventObject == "vehicle") {
                                    isSupport = true
                                }
                            }
                        }
                    }
                    if (isSupport) {
                        mCarMarkViewModel.queryCarMarks()
                    } else {
                        showNoSupportError()
                        dismissLoadingDialog()
                    }
                } else {
                    if(response.first == State.NET_ERROR){
                        showNetError()
                    }
                    dismissLoadingDialog()
                }
            }
        })
        // Third link. An empty or null list gives the no-data view; otherwise the grid is rebuilt.
        // ERROR closes the dialog without changing any view.
        mCarMarkViewModel.mCarLabel.observe(this, object :
            Observer<Pair<RxViewModel.State, ArrayList<CarMarkLabel>?>>{
            override fun onChanged(response: Pair<RxViewModel.State, ArrayList<CarMarkLabel>?>?) {
               when(response?.first){
                   RxViewModel.State.LOADING -> {
                       showLoadingDialog()
                   }
                   RxViewModel.State.SUCCESS -> {
                       if (response.second == null || response.second!!.size == 0) {
                           showNoDataError()
                       } else {
                           refreshUpdateCarMarksUi(response.second!! as ArrayList<CarMarkLabel>)
                       }
                       dismissLoadingDialog()
                   }
                   RxViewModel.State.NET_ERROR -> {
                       showNetError()
                       dismissLoadingDialog()
                   }
                   RxViewModel.State.ERROR -> {
                       dismissLoadingDialog()
                   }
                   else -> {
                   }
               }
            }
        })
        // Outcome of a delete or merge. On success the type-specific toast and the edit exit run
        // first, then the labels are queried again, so the grid shows the server's state and not a
        // local edit.
        mCarMarkViewModel.mUpdateCarMarkType.observe(this, object :
            Observer<Pair<RxViewModel.State, CarMarkViewModel.UpdateCarMark?>>{
            override fun onChanged(response: Pair<RxViewModel.State, CarMarkViewModel.UpdateCarMark?>?) {
                when(response?.first){
                    RxViewModel.State.LOADING -> {
                        showLoadingDialog()
                    }
                    RxViewModel.State.SUCCESS -> {
                        when(response.second?.mUpdateCarMarkType){
                            UpdateCarMarkType.MERGE -> {
                                refreshMergeLabels()
                            }
                            UpdateCarMarkType.DELETE_LABEL -> {
                                refreshDeleteLabels()
                            }
                            else -> {}
                        }
                        dismissLoadingDialog()
                        mCarMarkViewModel.queryCarMarks()
                    }
                    RxViewModel.State.NET_ERROR -> {
                        dismissLoadingDialog()
                    }
                    // Failure toasts depend on the update type carried with the response, while a
                    // network error only closes the dialog.
                    RxViewModel.State.ERROR -> {
                        when(response.second?.mUpdateCarMarkType){
                            UpdateCarMarkType.MERGE -> {
                                ToastUtils.showShort(R.string.merged_failed)
                            }
                            UpdateCarMarkType.DELETE_LABEL -> {
                                ToastUtils.showShort(R.string.failed_to_delete_and_try)
                            }
                            else -> {}
                        }
                        dismissLoadingDialog()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Starts the load chain; nothing else in this class calls listDevice.
     */
    override fun loadBgData() {
        super.loadBgData()
        mCameraViewModel.listDevice()
    }

    /**
     * Builds a non-label row. Only type and textName are set, which is all the adapter reads for
     * TAB and NO_DATA rows.
     */
    private fun createTab(type: Int, text: String): CarMarkLabel {
        val textTab = CarMarkLabel()
        textTab.type = type
        textTab.textName = text
        return textTab
    }

    /**
     * Splits the labels by their marked flag into two sections, each headed by a TAB row and
     * falling back to a NO_DATA row when empty. categoryIndex numbers the labels 1, 2, 3 and so on
     * within each section separately, and the adapter uses it to find the last grid column.
     * Example: marked A, unmarked B, marked C gives TAB, A(1), C(2), TAB, B(1).
     */
    fun refreshUpdateCarMarksUi(carMarkList: ArrayList<CarMarkLabel>) {
        getMyToolBar().setRightText(R.string.edit)
        findViewById<ConstraintLayout>(R.id.cl_car_mark_container).visibility = View.VISIBLE
        mErrorView?.visibility = View.GONE
        val mergeList = ArrayList<CarMarkLabel>()
        val knowCarMarkList = ArrayList<CarMarkLabel>()
        val notKnowCarMarkList = ArrayList<CarMarkLabel>()
        var knowCarMarkIndex = 0
        var notKnowCarMarkIndex = 0
        carMarkList.forEach {
            if (it.marked) {
                knowCarMarkIndex++
                it.categoryIndex = knowCarMarkIndex
                knowCarMarkList.add(it)
            } else {
                notKnowCarMarkIndex++
                it.categoryIndex = notKnowCarMarkIndex
                notKnowCarMarkList.add(it)
            }
        }
        mergeList.add(createTab(GridType.TAB, getString(R.string.known_vehicle)))
        if (knowCarMarkList.size > 0) {
            mergeList.addAll(knowCarMarkList)
        } else {
            mergeList.add(createTab(GridType.NO_DATA, getString(R.string.mark_first)))
        }

        mergeList.add(createTab(GridType.TAB, getString(R.string.other)))
        if (notKnowCarMarkList.size > 0) {
            mergeList.addAll(notKnowCarMarkList)
        } else {
            mergeList.add(createTab(GridType.NO_DATA, getString(R.string.No_new_gallery)))
        }

        // A new adapter replaces the old one, so any previous selection is dropped with it.
        adapter = CarMarkAdapter(mergeList)
        // Known labels are put in the selection map, numbered from 1. These entries only show
        // while editing, and entering edit mode clears them.
        var index = 1
        knowCarMarkList.forEach {
            adapter?.mSelectedMap?.put(it, index++)
        }
        findViewById<RecyclerView>(R.id.gl_known_container).adapter = adapter
    }

    fun refreshUpdateGetUnPushLabelUi(unPushLabelList: ArrayList<CarMarkLabel>) {
    }

    fun refreshUpdatePushedCarMarkUi(labels: ArrayList<String>) {
    }

    /**
     * Runs on a successful delete. The grid itself is refreshed by the follow-up query in the
     * update observer.
     */
    fun refreshDeleteLabels() {
        ToastUtils.showShort(R.string.deleted_successfully)
        exitEdit()
    }

    /**
     * Runs on a successful merge. As with delete, the list is reloaded by the follow-up query and
     * not changed here.
     */
    fun refreshMergeLabels() {
        ToastUtils.showShort(R.string.merged_successfully)
        exitEdit()
    }

    /**
     * Confirms, then sends the selected labels' ids for deletion; the request goes out only on the
     * dialog's OK. Each selected labelId is asserted non-null. The title is singular for exactly
     * one selection and plural otherwise, and an empty selection only shows a toast.
     */
    fun deleteLabel() {
        val selectSize: Int = adapter?.mSelectedMap?.size ?: 0
        if (selectSize > 0) {
            val deleteDialog = CommonCornerDialog(this).setLeftText(R.string.cancel)
                .setRightText(R.string.ok).setRightClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val deleteList = ArrayList<String>()
                        adapter?.mSelectedMap?.keys?.forEach {
                            deleteList.add(it.labelId!!)
                        }
                        val updateCarMarkEntry = UpdateCarMarkEntry()
                        updateCarMarkEntry.deleteLabelIds = deleteList
                        mCarMarkViewModel.updateCarMarks(updateCarMarkEntry,
                            UpdateCarMarkType.DELETE_LABEL)
                    }
                })
            if (adapter?.mSelectedMap?.size == 1) {
                deleteDialog.setTitleText(R.string.delete_vehicle)
            } else {
                deleteDialog.setTitleText(R.string.delete_vehicles)
            }
            deleteDialog.show()
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    /**
     * Merges all selected labels into the first one selected. With a single selection nothing
     * needs merging: it shows the success toast, leaves edit mode and sends nothing. With several,
     * the dialog shows each selection's cover image, asserted non-null like each label's image
     * list.
     */
    fun mergeLabel() {
        var carImageCount = 0
        val selectSize: Int =  adapter?.mSelectedMap?.size!!
        if (selectSize == 1) {
            ToastUtils.showShort(R.string.merged_successfully)
            exitEdit()
            return
        }
        // Counts the images across the whole selection. More than 20 switches the dialog to the
        // merge_vehicles title and adds the merge_tips message.
        adapter?.mSelectedMap?.forEach {
            carImageCount += it.key?.images!!.size
        }
        val cars = ArrayList<String>()
        val mergeSize: Int =  adapter?.mSelectedMap?.size!!
        // Reached with zero selections or with two or more; zero only shows a toast.
        if (mergeSize > 0) {
            adapter?.mSelectedMap?.keys?.forEach {
                cars.add(it.coverImageUrl!!)
            }
            val mergeDialog: CommonCornerDialog = CarMarkLabelDialog(this).setCars(cars)
                .setTitleText(R.string.same_one_vehicle).setLeftText(R.string.cancel)
                .setRightText(R.string.ok)
                .setRightClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val mergeList = ArrayList<UpdateCarMarkEntry.Merges>()
                        // The first key of the insertion-ordered map is the target, and every
                        // other selected label becomes a Merges from its id to that target.
                        // Example: selecting A, then B, then C sends B to A and C to A.
                        val toLabelId = adapter?.mSelectedMap?.keys?.elementAt(0)?.labelId
                        adapter?.mSelectedMap?.keys?.forEach {
                            if (toLabelId != it.labelId){
                                mergeList.add(UpdateCarMarkEntry.Merges(
                                    it.labelId,
                                    toLabelId)
                                )
                            }
                        }
                        val updateCarMarkEntry =
                            UpdateCarMarkEntry()
                        updateCarMarkEntry.merges = mergeList
                        mCarMarkViewModel.updateCarMarks(updateCarMarkEntry,
                            UpdateCarMarkType.MERGE)
                    }
                })
            if (carImageCount > 20) {
                mergeDialog.setTitleText(R.string.merge_vehicles)
                mergeDialog.setMessage(R.string.merge_tips)
            }
            mergeDialog.show()
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    /**
     * Hides the bottom bar, clears the selection and sets the grid's bottom margin back to 0.
     * notifyDataSetChanged rebinds every cell so the selection markers disappear.
     */
    private fun exitEdit() {
        getMyToolBar().setRightText(R.string.edit)
        var rlBottomOptContainer =
            findViewById<LinearLayoutCompat>(R.id.ll_bottom_opt_container)
        rlBottomOptContainer.visibility = View.GONE
        mIsEditing = false
        adapter?.mSelectedMap?.clear()
        var rv = findViewById<RecyclerView>(R.id.gl_known_container)
        var clp: ConstraintLayout.LayoutParams =
            rv.layoutParams as ConstraintLayout.LayoutParams
        clp.bottomMargin = 0
        adapter?.notifyDataSetChanged()
    }

    /**
     * Mirror of exitEdit: shows the bottom bar and gives the grid a 100dp bottom margin so the bar
     * does not cover its last rows. Clearing the selection also removes the known labels
     * pre-filled by refreshUpdateCarMarksUi, so editing always starts with nothing selected.
     */
    private fun setEditing() {
        getMyToolBar().setRightText(R.string.cancel)
        var rlBottomOptContainer =
            findViewById<LinearLayoutCompat>(R.id.ll_bottom_opt_container)
        rlBottomOptContainer.visibility = View.VISIBLE
        mIsEditing = true
        adapter?.mSelectedMap?.clear()
        var rv = findViewById<RecyclerView>(R.id.gl_known_container)
        var clp: ConstraintLayout.LayoutParams =
            rv.layoutParams as ConstraintLayout.LayoutParams
        clp.bottomMargin = SizeUtils.dp2px(100F)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Shared first step of every error view. It hides the grid container and the toolbar text,
     * inflates the stub on first use and shows the error root; callers then set the icon and the
     * description.
     */
    private fun inflateBaseError() {
        LogUtils.d(TAG, "inflateBaseError---------")
        getMyToolBar().setRightText("")
        var rlRecocontainer = findViewById<ConstraintLayout>(R.id.cl_car_mark_container)
        rlRecocontainer.visibility = View.GONE
        if (mErrorView == null) {
            mErrorView =
                this.findViewById<ViewStub>(R.id.vs_error).inflate() // inflate the root error view.
        }
        mErrorView?.visibility = View.VISIBLE
    }

    /**
     * Shown when the label query succeeds but returns no labels.
     */
    fun showNoDataError() {
        inflateBaseError()
        mErrorView?.findViewById<AppCompatImageView>(R.id.iv_err_icon)
            ?.setImageResource(R.mipmap.carmark_no_data)
        mErrorView?.findViewById<AppCompatTextView>(R.id.iv_err_desc)
            ?.setText(getString(R.string.car_reid_describ))
    }

    /**
     * Shown by any step of the load chain that reports a network failure.
     */
    fun showNetError() {
        inflateBaseError()
        mErrorView?.findViewById<AppCompatImageView>(R.id.iv_err_icon)
            ?.setImageResource(R.mipmap.error_network_unavailable)
        mErrorView?.findViewById<AppCompatTextView>(R.id.iv_err_desc)
            ?.setText(getString(R.string.error_no_net))
    }

    /**
     * The description becomes a span whose tap-to-know part opens a help article by its fixed id.
     * LinkMovementMethod is set so that the span receives clicks.
     */
    fun showNoSupportError() {
        inflateBaseError()
        mErrorView?.findViewById<AppCompatImageView>(R.id.iv_err_icon)
            ?.setImageResource(R.mipmap.car_mark_nosuport)
        mErrorView?.findViewById<AppCompatTextView>(R.id.iv_err_desc)?.movementMethod =
            LinkMovementMethod.getInstance()
        mErrorView?.findViewById<AppCompatTextView>(R.id.iv_err_desc)?.text =
            StringUtils.getSingleSpan(
                getString(R.string.not_support_vehicle_marking), getString(R.string.tap_to_know),
                0xFF1484E4.toInt(), object : View.OnClickListener {
                    override fun onClick(v: View) {
                        ZendeskManager.getInstance().showArticles(this@CarMarkActivity, 4409754919577L)
                    }

                })
    }

    /**
     * Shown when the device list comes back empty, before any label query is made.
     */
    fun showNoHasDeviceError() {
        inflateBaseError()
        mErrorView?.findViewById<AppCompatImageView>(R.id.iv_err_icon)
            ?.setImageResource(R.mipmap.car_mark_no_find_camera)
        mErrorView?.findViewById<AppCompatTextView>(R.id.iv_err_desc)
            ?.setText(getString(R.string.add_camera_first))
    }

    /**
     * Opens the same help article as the link in the no-support view.
     */
    fun toJumpLearnMore(view: View){
        ZendeskManager.getInstance().showArticles(this, 4409754919577L)
    }

    /**
     * carView is the whole item view: a plain TextView for header and notice rows, and the
     * inflated label layout otherwise.
     */
    class CarMarkLabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var carView: View? = view
    }

    /**
     * Renders the list built by refreshUpdateCarMarksUi. Each row's view type is taken from its
     * entry's type field.
     */
    inner class CarMarkAdapter(carMarkList: ArrayList<CarMarkLabel>) :
        RecyclerView.Adapter<CarMarkLabelViewHolder>() {
        /**
         * Maps each selected label to its 1-based order number. Insertion order matters, because
         * it fixes the numbers shown on the cells and the merge target.
         */
        var mSelectedMap = LinkedHashMap<CarMarkLabel, Int>()
        var mCarMarkList: ArrayList<CarMarkLabel>?
        init {
            mCarMarkList = carMarkList
        }

        /**
         * Header and notice rows get a bare TextView that is styled in onBindViewHolder; every
         * other type inflates the label cell.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarMarkLabelViewHolder {
            if (viewType == GridType.TAB || viewType == GridType.NO_DATA) {
                var itemView = TextView(this@CarMarkActivity)
                return CarMarkLabelViewHolder(itemView)
            } else {
                var itemView: View =
                    View.inflate(this@CarMarkActivity, R.layout.inflater_car_mark_label, null)
                return CarMarkLabelViewHolder(itemView)
            }
        }

        override fun onBindViewHolder(holder: CarMarkLabelViewHolder, position: Int) {
            if (getItemViewType(position) == GridType.TAB || getItemViewType(position) == GridType.NO_DATA) {
                val tv = holder.carView as TextView
                tv.text = mCarMarkList!![position].textName
                tv.textSize = 16f
                tv.setTextColor(Color.parseColor("#333333"))
                // Headers are left-aligned with vertical padding. The notice row is centered and
                // 100dp high, so an empty section still takes visible space.
                if (getItemViewType(position) == GridType.TAB) {
                    tv.setPadding(resources.getDimension(R.dimen.dp_16).toInt(),
                        SizeUtils.dp2px(12F),
                        0,
                        SizeUtils.dp2px(12F))
                    tv.width = -1
                    tv.gravity = Gravity.LEFT
                } else {
                    tv.setPadding(0, 0, 0, 0)
                    tv.width = -1
                    tv.gravity = Gravity.CENTER
                    tv.height = SizeUtils.dp2px(100F)
                }
            } else {
                // categoryIndex is 1-based within a section and each section starts in column one,
                // so a multiple of 3 marks the rightmost column, which gets no right padding.
                // Example: indexes 1 and 2 get 4dp on the right, 3 gets none, and 4 starts a new
                // row with 4dp again.
                if (mCarMarkList!![position].categoryIndex % 3 == 0) {
                    holder.carView?.findViewById<SimpleDraweeView>(R.id.sdv_image)?.setPadding(0,
                        SizeUtils.dp2px(4F),
                        0,
                        0)
                } else {
                    holder.carView?.findViewById<SimpleDraweeView>(R.id.sdv_image)
                        ?.setPadding(0, SizeUtils.dp2px(4F), SizeUtils.dp2px(4F), 0)
                }
                holder.carView?.setOnClickListener {
                    // While editing, a tap toggles the selection; selected items keep their order numbers
                    if (mIsEditing) {
                        val label = mCarMarkList!![position]
                        // Removing a selection renumbers the rest from 1 in their order. With A=1,
                        // B=2, C=3, deselecting B leaves A=1 and C=2. A new selection is appended
                        // with the next number.
                        if (mSelectedMap.containsKey(label)) {
                            mSelectedMap.remove(label)
                            var index = 1
                            mSelectedMap.keys.forEach { mSelectedMap[it] = index++ }
                        } else {
                            mSelectedMap[label] = mSelectedMap.size + 1
                        }
                        // All cells are rebound because a removal can change the numbers shown on
                        // other cells.
                        notifyDataSetChanged()
                    }
                }
                // Without a cover URL the image is cleared and the selection marker is still set.
                if (!TextUtils.isEmpty(mCarMarkList!![position].coverImageUrl)) {
                    FrescoHelper.loadNetImageToView(
                        holder.carView?.findViewById<SimpleDraweeView>(R.id.sdv_image),
                        mCarMarkList!![position].coverImageUrl)
                    setFocus(
                        holder.carView?.findViewById<AppCompatTextView>(R.id.tv_focus),
                        position)
                } else {
                    holder.carView?.findViewById<SimpleDraweeView>(R.id.sdv_image)
                        ?.setImageURI(null as String?)
                    setFocus(
                        holder.carView?.findViewById<AppCompatTextView>(R.id.tv_focus),
                        position)
                }
            }
        }

        /**
         * Asserts the list is non-null; it is set once in init from the constructor argument.
         */
        override fun getItemCount(): Int {
            return mCarMarkList?.size!!
        }

        override fun getItemViewType(position: Int): Int {
            return mCarMarkList!![position].type
        }

        /**
         * Outside edit mode the marker is invisible. In edit mode a selected cell shows a filled
         * circle with its order number, and an unselected one shows an outlined circle with no
         * text.
         */
        fun setFocus(focusTextView: AppCompatTextView?, position: Int) {
            if (mIsEditing) {
                focusTextView?.visibility = View.VISIBLE
                if (mSelectedMap.containsKey((mCarMarkList!![position]))) {
                    focusTextView?.setBackgroundResource(R.drawable.bg_circle_fill_themecolor)
                    focusTextView?.text = mSelectedMap[mCarMarkList!![position]].toString()
                } else {
                    focusTextView?.setBackgroundResource(R.drawable.bg_circle_fill_white_stoke_themecolor)
                    focusTextView?.text = ""
                }
            } else {
                focusTextView?.visibility = View.INVISIBLE
            }
        }

        /**
         * Removes the selected labels from the local list, clears the selection, ends editing and
         * rebinds. An entry whose stored number is 0 stays in the list.
         */
        fun mergeLabels() {
            LogUtils.d("CarMarkAdapter", "mergeLabels-----")
            if (mSelectedMap.size > 0) {
                for (it in mSelectedMap) {
                    val labelPos: Int? = mSelectedMap[it.key]
                    if (labelPos != null && labelPos == 0) { // leave the head to do.
                    } else {
                        mCarMarkList?.remove(it.key)
                    }
                }
                mSelectedMap.clear()
            }
            mIsEditing = false
            notifyDataSetChanged()
        }

        /**
         * Removes every selected label from the local list, then clears the selection and ends
         * editing. The toolbar text and the bottom bar are left unchanged; exitEdit is what
         * updates those.
         */
        fun deleteLabels() {
            LogUtils.d("CarMarkAdapter", "deleteLabels-----")
            for (it in mSelectedMap.keys) {
                mCarMarkList?.remove(it)
            }
            mSelectedMap.clear()
            mIsEditing = false
            notifyDataSetChanged()
        }
    }

    /**
     * A RET_CODE result reloads the labels behind the loading dialog; other result codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RET_CODE) {
            showLoadingDialog()
            mCarMarkViewModel.queryCarMarks()
        }
    }

    /**
     * While editing, back leaves edit mode instead of closing the screen.
     */
    override fun onBackPressed() {
        if (mIsEditing) {
            exitEdit()
        } else {
            super.onBackPressed()
        }
    }

}
