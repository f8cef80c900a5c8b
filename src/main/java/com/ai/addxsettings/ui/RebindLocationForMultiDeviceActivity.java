/*
 * Lists the devices passed under "DEVICE_BEAN_LIST" and lets the user move any one of them to
 * another location. initView fetches every location once into allLocations, the same list the
 * adapter holds, and redraws. Each device row then builds one checkable row for every location
 * except the device's current one. Checking a box sends the rebind request. Success shows a toast
 * and closes the activity; a failed result, an error or a cancelled progress dialog unchecks the
 * box again.
 */
package com.ai.addxsettings.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.request.RebindLocationEntry;
import com.ai.addx.model.response.AllLocationResponse;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxsettings.R;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RebindLocationForMultiDeviceActivity extends BaseToolBarActivity {

    private CustomerRecycleView crvRecycleView;
    private RecyclerView deviceRecycleView;
    /**
     * Used directly as the adapter's data; the rows shown are exactly the devices from the intent.
     */
    private ArrayList<DeviceBean> deviceBeans;
    /**
     * The adapter keeps this list object, so it must be filled in place, as the addAll below does;
     * assigning a new list would leave every row with no location choices.
     */
    private List<LocationBean> allLocations;
    private Adapter adapter;

    @Override
    public String getToolBarTitle() {
        return getString(R.string.location_selection);
    }

    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);
        deviceBeans = (ArrayList<DeviceBean>) getIntent().getSerializableExtra("DEVICE_BEAN_LIST");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rebind_location_for_multi_device;
    }


    @Override
    protected void initView() {
        super.initView();
        allLocations = new ArrayList<>();
        crvRecycleView = findViewById(R.id.crv_device);
        deviceRecycleView = crvRecycleView.getRefreshableView();
        deviceRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter(R.layout.item_rebind_location_for_multi_device, deviceBeans, allLocations, this);
        deviceRecycleView.setAdapter(adapter);

        //load location
        ApiClient.getInstance()
                .listLocation(new BaseEntry())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<AllLocationResponse>(getContext(), false) {
                    @Override
                    public void doOnNext(AllLocationResponse allLocationResponse) {
                        if (allLocationResponse.getResult() < 0) {
                            ToastUtils.showShort(R.string.other_error_with_code);
                            return;
                        }
                        List<LocationBean> locations = allLocationResponse.getData();
                        // A null or empty response leaves allLocations empty, so device rows show
                        // no location choices.
                        if (locations == null || locations.isEmpty()) {
                            return;
                        }
                        // notifyDataSetChanged rebinds every device row, which rebuilds each row's
                        // location views from the now-filled list.
                        allLocations.addAll(locations);
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Holds the activity only through a WeakReference; convert and the rebind callbacks check it
     * and do nothing once it has been collected.
     */
    public static class Adapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {

        private WeakReference<Activity> activityWeakReference;
        private List<LocationBean> allLocation;

        public Adapter(int layoutResId, List<DeviceBean> data, List<LocationBean> allLocation, Activity activity) {
            super(layoutResId, data);
            this.allLocation = allLocation;
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void convert(BaseViewHolder helper, final DeviceBean item) {
            LinearLayout llLocation = helper.getView(R.id.ll_location_container);
            //bind data
            Activity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }

            // Offline when online is 0; otherwise online if awake is 1 or the model cannot stand
            // by, else sleep. For example, online 1, awake 0 and canStandby true shows sleep.
            if (item.getOnline() == 0) {
                helper.setText(R.id.tv_device_statue, R.string.offline);
                helper.setImageResource(R.id.iv_camera_statue, R.drawable.camera_statue_point_offline);
            } else {
                if (item.getAwake() == 1 || !item.getDeviceModel().canStandby) {
                    helper.setText(R.id.tv_device_statue, R.string.online);
                    helper.setImageResource(R.id.iv_camera_statue, R.drawable.camera_statue_point_online);
                } else {
                    helper.setText(R.id.tv_device_statue, R.string.sleep);
                    helper.setImageResource(R.id.iv_camera_statue, R.drawable.camera_statue_point_sleep);
                }
            }
            Glide.with(mContext)
                    .load(item.getIcon()).placeholder(R.mipmap.ic_camera_place_holder_small)
                    .into((ImageView) helper.getView(R.id.iv_camera));
            // The current_location string is formatted with the device's location name.
            helper.setText(R.id.tv_current_location, activity.getString(R.string.current_location, item.getLocationName()));
            helper.setText(R.id.tv_camera_name, item.getDeviceName());

            //bind location
            llLocation.removeAllViews();
            // Holders are recycled, so the container is emptied just above before rebuilding. The
            // loop skips the device's current location, e.g. locations 1, 2 and 3 for a device in
            // 2 give rows for 1 and 3.
            for (final LocationBean locationBean : allLocation) {
                if (item.getLocationId() == locationBean.getId()) {
                    continue;
                }

                View locationItemView = View.inflate(activity, R.layout.layout_location_move, null);
                TextView tv_location = locationItemView.findViewById(R.id.tv_location_name);
                final MaterialCheckBox cb_ = locationItemView.findViewById(R.id.cb_);
                tv_location.setText(locationBean.getLocationName());
                llLocation.addView(locationItemView);

                // Tapping anywhere on the row checks the box; on a box that is already checked
                // this changes nothing and fires no listener.
                locationItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cb_.setChecked(true);
                    }
                });

                cb_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a transition to checked sends a request; the failure paths set it
                        // back to false, which reaches this listener and is ignored.
                        if (isChecked) {
                            rebindDeviceLocation(item, locationBean, cb_);
                        }
                    }
                });
            }
        }


        /**
         * Builds the rebind entry from the chosen location id and the device serial number; the
         * checkbox is passed in so every failure path can undo the check that started the request.
         */
        private void rebindDeviceLocation(DeviceBean deviceBean,
                                          final LocationBean location,
                                          final CheckBox checkBox) {

            final Activity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            RebindLocationEntry bind = new RebindLocationEntry();
            bind.setLocationId(location.getId());
            bind.setSerialNumber(deviceBean.getSerialNumber());

            ApiClient.getInstance().rebindLocation(bind, new ProgressSubscriber<BaseResponse>(activity, true) {
                @Override
                public void doOnNext(BaseResponse baseResponse) {
                    if (baseResponse.getResult() < 0) {
                        ToastUtils.showShort(R.string.other_error_with_code);
                        checkBox.setChecked(false);
                        return;
                    }
                    Activity activity = activityWeakReference.get();
                    if (activity == null) {
                        return;
                    }
                    ToastUtils.showShort(activity.getString(R.string.alerdy_move_location, location.getLocationName()));
                    // Any single successful move closes the whole screen, so one visit moves at
                    // most one device.
                    activity.finish();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    checkBox.setChecked(false);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    super.onCancel(dialog);
                    checkBox.setChecked(false);
                }
            });
        }
    }

}
