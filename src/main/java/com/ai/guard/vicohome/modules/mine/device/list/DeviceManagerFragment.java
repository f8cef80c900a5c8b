/*
 * Shows one page of the device list, with the page kind taken from the fragment arguments. The
 * full list is requested through CameraViewModel, and the LiveData result keeps only devices whose
 * admin id equals the current user's id on the admin page, or differs from it on the shared page.
 * RxBus events named DELETE_DEVICE and RENAME_DEVICE patch the local list by serial number without
 * a new request. Pull-to-refresh, becoming visible and the empty view's retry button all lead to
 * another listDevice call. A failure shows as a toast when rows are present, and otherwise as the
 * empty view's icon and text.
 */
package com.ai.guard.vicohome.modules.mine.device.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.DeviceBean;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.mvvm.BaseFragment;
import com.ai.addxbase.mvvm.CameraViewModel;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.guard.vicohome.R;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.blankj.rxbus.RxBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    private CustomerRecycleView crvDevice;
    private RecyclerView rvDevice;
    private DeviceManagerAdapter adapter;
    private boolean isAdminFragment;
    private CameraViewModel cameraViewModel;
    /**
     * This is the same list instance handed to the adapter, so changing it in place and then
     * notifying updates the rows. Reassigning it would detach the adapter.
     */
    private List<DeviceBean> devices;
    private View emptyView;
    private ImageView ivErrorIcon;
    private TextView tvErrorTips;
    private ViewGroup llErrorRetry;
    /**
     * Holds the pending runnable that shows the refresh indicator, kept so a later refresh or
     * onDestroy can cancel it.
     */
    private Runnable refreshDataAnimRunnable;
    /**
     * Holds the empty view's original tip text, so a successful load can restore it after
     * onHttpError has replaced it.
     */
    private CharSequence emptyTips;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_manager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraViewModel = ViewModelHelper.get(CameraViewModel.class, this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the key is missing the flag defaults to false, which makes this a
            // shared-devices page.
            isAdminFragment = bundle.getBoolean("IS_FRAGMENT_ADMIN", false);
        }
        // The list must exist before initView, because the adapter takes this reference.
        devices = new ArrayList<>();
        // initView has to run before addListener and getDevice, because the observer uses
        // crvDevice, tvErrorTips and ivErrorIcon.
        initView(view);
        addListener();
        getDevice();
    }

    private void addListener() {
        RxBus.getDefault().subscribe(this, "DELETE_DEVICE", new RxBus.Callback<DeviceBean>() {
            @Override
            public void onEvent(DeviceBean deviceBean) {
                if (devices != null && deviceBean != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        // The search stops at the first serial-number match, and the removal and
                        // notifyItemRemoved use the same index.
                        if (devices.get(i).getSerialNumber().equals(deviceBean.getSerialNumber())) {
                            devices.remove(i);
                            adapter.notifyItemRemoved(i);
                            return;
                        }
                    }
                }
            }
        });
        RxBus.getDefault().subscribe(this, "RENAME_DEVICE", new RxBus.Callback<DeviceBean>() {
            @Override
            public void onEvent(DeviceBean deviceBean) {
                if (devices != null && deviceBean != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getSerialNumber().equals(deviceBean.getSerialNumber())) {
                            devices.get(i).setDeviceName(deviceBean.getDeviceName());
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        });
        // The first element of the pair is a status code. Only 0 counts as success, and any other
        // value goes to onHttpError with the list left unchanged.
        cameraViewModel.getListDeviceLiveData().observe(getViewLifecycleOwner(), responsePair -> {
            if (responsePair.first != 0) {
                onHttpError(responsePair.first);
                return;
            }
            List<DeviceBean> deviceList = responsePair.second.getData().getList();
            // The empty view is reset to its "no devices" state, so an empty filtered result does
            // not keep showing an earlier error.
            tvErrorTips.setText(emptyTips);
            ivErrorIcon.setImageResource(R.mipmap.error_device_list_empty);
            devices.clear();
            for (DeviceBean item : deviceList) {
                boolean isAdminDevice = item.getAdminId() == AccountManager.getInstance().getUser().getId() ? true : false;
                // This condition keeps an item when its admin match equals the page kind. The
                // admin page keeps matching items and the shared page keeps the rest.
                if ((isAdminFragment && isAdminDevice) || (!isAdminFragment && !isAdminDevice)) {
                    devices.add(item);
                }
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // Ends the refresh indicator once the list has been rebuilt.
            crvDevice.onRefreshComplete();
        });
    }

    @Override
    protected void onVisibleFragmentResume() {
        super.onVisibleFragmentResume();
        // Restores the pull-from-start mode each time the visible page resumes, then fetches
        // again.
        crvDevice.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshDataWithoutAnim();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        refreshDataWithoutAnim();
    }

    private void refreshDataWithoutAnim() {
        // This returns early when initView has not run yet, since visibility callbacks do not
        // depend on the view being created.
        if (crvDevice == null) {
            return;
        }
        // Cancels any pending animated refresh and hides the indicator without animation before
        // making a plain request.
        if (refreshDataAnimRunnable != null) {
            crvDevice.removeCallbacks(refreshDataAnimRunnable);
        }
        crvDevice.onRefreshCompleteNoAnim();
        getDevice();
    }

    private void refreshDataWithAnim() {
        if (crvDevice == null) {
            return;
        }
        if (refreshDataAnimRunnable != null) {
            crvDevice.removeCallbacks(refreshDataAnimRunnable);
        }
        crvDevice.onRefreshCompleteNoAnim();
        // No request is made here. Showing the refresh state relies on the onRefresh listener set
        // in initView to call getDevice.
        refreshDataAnimRunnable = new Runnable() {
            @Override
            public void run() {
                crvDevice.setRefreshing(true);
            }
        };
        // The runnable is posted to the view's queue rather than run at once, and its reference
        // stays in the field so it can be cancelled later.
        crvDevice.post(refreshDataAnimRunnable);
    }

    private void onHttpError(int error) {
        if (!devices.isEmpty()) {
            // Error code 1 is treated as no network and any other code as a general failure. When
            // rows are showing, only a toast appears and the rows stay.
            ToastUtils.showShort(error == 1 ? R.string.phone_no_net : R.string.failed_to_get_information_and_try);
        } else {
            // When the list is empty, the empty view's text and icon switch to the error state
            // instead.
            tvErrorTips.setText(error == 1 ? R.string.error_no_net : R.string.failed_information);
            ivErrorIcon.setImageResource(error == 1 ? R.mipmap.error_network_unavailable : R.mipmap.error_failed_get_info);
        }
        crvDevice.onRefreshComplete();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Hides the refresh indicator without animation when the page leaves the screen.
        if (crvDevice != null) {
            crvDevice.onRefreshCompleteNoAnim();
        }
    }

    private void getDevice() {
        cameraViewModel.listDevice();
    }

    private void initView(View view) {
        crvDevice = view.findViewById(R.id.crv_device);
        crvDevice.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rvDevice = crvDevice.getRefreshableView();
        rvDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DeviceManagerAdapter(R.layout.item_device_manager, devices);
        rvDevice.setAdapter(adapter);
        adapter.bindToRecyclerView(rvDevice);
        initEmptyView();
        adapter.setEmptyView(emptyView);
        // The admin flag reaches the adapter here, before any list result can arrive.
        adapter.setIsAdmin(isAdminFragment);
        adapter.setOnItemClickListener(this);
        crvDevice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getDevice();
            }
        });
    }

    private void initEmptyView() {
        // The empty view is inflated without a parent, and the adapter attaches it through
        // setEmptyView.
        emptyView = View.inflate(getContext(), R.layout.layout_device_manager_empty_view, null);
        ivErrorIcon = emptyView.findViewById(R.id.iv_error_icon);
        tvErrorTips = emptyView.findViewById(R.id.tv_error_tips);
        llErrorRetry = emptyView.findViewById(R.id.ll_error_retry);
        ivErrorIcon.setImageResource(R.mipmap.error_device_list_empty);
        // The layout's own tip text is captured before any error text can overwrite it.
        emptyTips = tvErrorTips.getText();
        llErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDataWithAnim();
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes the shared devices list directly, and that DeviceBean is passed to
        // DeviceSettingActivity.
        jumpToActivity(DeviceSettingActivity.class, devices.get(position));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both RxBus subscriptions made in addListener and cancels any refresh
        // runnable still pending.
        RxBus.getDefault().unregister(this);
        if (refreshDataAnimRunnable != null) {
            crvDevice.removeCallbacks(refreshDataAnimRunnable);
        }
    }
}
