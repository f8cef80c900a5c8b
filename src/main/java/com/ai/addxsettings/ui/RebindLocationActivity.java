/*
 * Lets the user move one device to another location. The device comes from the "DEVICE_BEAN"
 * extra. The list is first filled from the in-memory location cache, then refreshed from the
 * server when the screen opens and on each pull-down. Every fetch rewrites the cache and marks the
 * row whose id matches the device's location id. Tapping a row sends a rebind request; on success
 * it updates the selection flags, the device's location id and the adapter, and posts the new
 * location name on the RxBus tag "RESET_DEVICE_LOCATION". The footer row opens LocationActivity to
 * create a location, and the result is rebound and inserted at the top.
 */
package com.ai.addxsettings.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovia.common.utils.SizeUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.request.RebindLocationEntry;
import com.ai.addx.model.response.AllLocationResponse;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.cache.CacheMemoryUtils;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.mvvm.LocationActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxsettings.R;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.blankj.rxbus.RxBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class RebindLocationActivity extends BaseToolBarActivity {
    private CustomerRecycleView crvLocation;
    private RecyclerView rvLocation;
    private RebindLocationAdapter adapter;
    /**
     * Backing list handed to the adapter in initView; rebindLocation reads rows from it by click
     * position, so it must hold the same rows the adapter shows.
     */
    private List<LocationBean> datas;
    private DeviceBean device;

    @Override
    public String getToolBarTitle() {
        return getString(R.string.location);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rebind_location;
    }

    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);
        datas = new ArrayList<>();
        // device is used without null checks here and in every network callback, so the screen
        // expects this extra to be present.
        device = (DeviceBean) getIntent().getSerializableExtra("DEVICE_BEAN");
        // Seeding from the cache lets the last fetched locations appear before the request started
        // in initView returns; with no cache entry the list stays empty until that request
        // succeeds.
        ArrayList<LocationBean> cacheList = (ArrayList<LocationBean>) CacheMemoryUtils.getInstance().get("CACHE_LOCATION_LIST");
        if (cacheList != null) {
            datas = cacheList;
        }
        // Only the entry whose id equals the device's location id is selected, e.g. device
        // location 7 among ids 3, 7 and 9 marks only the second entry.
        for (LocationBean item : datas) {
            item.setSelect(item.getId() == device.getLocationId());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        crvLocation = findViewById(R.id.crv_location);
        crvLocation.getLoadingLayoutProxy().setRefreshingLabel(null);
        // Only a pull from the top starts a refresh; there is no load-more from the bottom.
        crvLocation.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new RebindLocationAdapter(R.layout.item_rebind_location, datas);
        rvLocation = crvLocation.getRefreshableView();
        rvLocation.setAdapter(adapter);
        rvLocation.setLayoutManager(new LinearLayoutManager(getContext()));
        addFooterView();
        getLocations();
    }

    private void addFooterView() {
        // Reuses the location row layout so the create entry matches the other rows, with the
        // check flag replaced by a right arrow and the name by a theme-coloured label.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_rebind_location, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(58));
        v.setLayoutParams(params);
        ImageView ivFlag = v.findViewById(R.id.iv_flag);
        ivFlag.setImageResource(R.mipmap.arrow_right_grey);
        TextView tvLocationName = v.findViewById(R.id.tv_location_name);
        tvLocationName.setText(R.string.create_location);
        tvLocationName.setTextColor(getResources().getColor(R.color.theme_color));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RebindLocationActivity.this, LocationActivity.class);
                intent.putExtra("LOCATION_ACTIVITY_FLAG", 1);
                intent.putExtra("LOCATION_BEAN", device);
                intent.putExtra("EXTRA_IS_FLOW_REGISTER", false);
                intent.putExtra("IS_LAST_POSITION", false);
                // onActivityResult does not check request code 1000; it reacts to any RESULT_OK
                // result that carries a "LOCATION_BEAN" extra.
                startActivityForResult(intent, 1000);
            }
        });
        adapter.addFooterView(v);
    }

    private void getLocations() {
        // Shows the refresh indicator for programmatic loads too; both the error and the success
        // callback end it.
        crvLocation.setRefreshing(true);
        ApiClient.getInstance().listLocation(new HttpSubscriber<AllLocationResponse>() {
            @Override
            public void doOnError(Throwable throwable) {
                ToastUtils.showShort(R.string.other_error_with_code);
                crvLocation.onRefreshComplete();
            }

            @Override
            public void doOnNext(AllLocationResponse locationResponse) {
                crvLocation.onRefreshComplete();
                // A negative result code is the server's failure signal throughout these screens;
                // the current list is kept.
                if (locationResponse.getResult() < 0) {
                    ToastUtils.showShort(R.string.other_error_with_code);
                    return;
                }
                List<LocationBean> locationList = locationResponse.getData();
                // A null list leaves both the cache and the shown rows unchanged.
                if (locationList == null) {
                    return;
                }
                // The same objects are cached and then flagged, so the selection flags set below
                // are also visible through the cache.
                CacheMemoryUtils.getInstance().put("CACHE_LOCATION_LIST", locationList);
                for (LocationBean item : locationList) {
                    item.setSelect(item.getId() == device.getLocationId());
                }
                adapter.replaceData(locationList);
            }
        });
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        crvLocation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getLocations();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                rebindLocation(position);
            }
        });
    }

    private void rebindLocation(final int position) {
        final RebindLocationEntry bind = new RebindLocationEntry();
        bind.setLocationId(datas.get(position).getId());
        bind.setSerialNumber(device.getSerialNumber());
        ApiClient.getInstance().rebindLocation(bind, new ProgressSubscriber<BaseResponse>(getContext(), false) {
            @Override
            public void doOnNext(BaseResponse baseResponse) {
                if (baseResponse.getResult() < 0) {
                    ToastUtils.showShort(R.string.other_error_with_code);
                    return;
                }
                // Selection is set by index, so only the tapped row stays checked regardless of
                // ids, e.g. tapping position 2 of 4 clears rows 0, 1 and 3.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setSelect(i == position);
                }
                device.setLocationId(bind.getLocationId());
                adapter.notifyDataSetChanged();
                // Other screens listening on this tag receive the new location name rather than
                // its id.
                RxBus.getDefault().post(datas.get(position).getLocationName(), "RESET_DEVICE_LOCATION");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data leaves the list as it was.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                LocationBean location = (LocationBean) data.getSerializableExtra("LOCATION_BEAN");
                if (location == null) {
                    return;
                }
                final RebindLocationEntry bind = new RebindLocationEntry();
                bind.setLocationId(location.getId());
                bind.setSerialNumber(device.getSerialNumber());
                final LocationBean locationBean = location;
                ApiClient.getInstance().rebindLocation(bind, new ProgressSubscriber<BaseResponse>(getContext(), false) {
                    @Override
                    public void doOnNext(BaseResponse baseResponse) {
                        if (baseResponse.getResult() < 0) {
                            ToastUtils.showShort(R.string.other_error_with_code);
                            return;
                        }
                        // Works directly on the adapter's own list so the inserted bean appears
                        // without a refetch; after the insert it becomes row 0, and
                        // scrollToPosition(0) brings it into view.
                        List<LocationBean> beans = adapter.getData();
                        for (int i = 0; i < beans.size(); i++) {
                            beans.get(i).setSelect(false);
                        }
                        locationBean.setSelect(true);
                        device.setLocationId(bind.getLocationId());
                        beans.add(0, locationBean);
                        adapter.notifyDataSetChanged();
                        rvLocation.scrollToPosition(0);
                        RxBus.getDefault().post(locationBean.getLocationName(), "RESET_DEVICE_LOCATION");
                    }
                });
            }
        }
    }
}
