/*
 * Shows a device's live video and lets the user view, add, edit and delete zones drawn over it.
 * The device comes from the launching intent, and initView starts playback and asks ZoneViewModel
 * for the zone list. The getZoneLiveData observer rebuilds the list rows in datas and the zones
 * drawn on the player from each successful fetch. Edits made on the player come back through
 * ZoneOperaCallback as add, update or delete requests, and every successful change fetches the
 * list again. While video plays, a timer grabs a frame every five seconds and uses it as the
 * thumbnail for every zone row.
 */
package com.ai.addxsettings.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovia.common.rxjava.BaseSubscriber;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.TintUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.ZoneBean;
import com.ai.addx.model.module.ZoneMultiEntry;
import com.ai.addx.model.request.ZoneAddEntry;
import com.ai.addx.model.request.ZoneDeleteEntry;
import com.ai.addx.model.request.ZoneGetEntry;
import com.ai.addx.model.request.ZoneUpdateEntry;
import com.ai.addx.model.response.ZoneAddResponse;
import com.ai.addx.model.response.ZoneDeleteResponse;
import com.ai.addx.model.response.ZoneGetResponse;
import com.ai.addx.model.response.ZoneUpdateResponse;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxsettings.R;
import com.ai.addxsettings.adapter.ZoneAdapter;
import com.ai.addxsettings.manager.DeviceSettingHelper;
import com.ai.addxsettings.utils.ZoneUtils;
import com.ai.addxsettings.viewmodel.ZoneViewModel;
import com.ai.addxvideo.addxvideoplay.SimpleAddxViewCallBack;
import com.ai.addxvideo.addxvideoplay.ZoneAddxVideoView;
import com.ai.addxvideo.addxvideoplay.addxplayer.AddxPlayerManager;
import com.ai.addxvideo.addxvideoplay.view.ZoneView;
import com.alibaba.fastjson.JSON;
import com.blankj.rxbus.RxBus;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZoneActivity extends BaseToolBarActivity implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Periodic frame-capture timer. It is replaced each time playback starts and is unsubscribed
     * in onDestroy.
     */
    private Subscription shotFrameSubscribe;
    private ZoneViewModel zoneViewModel;

    /**
     * Server beans from the last successful fetch. onUpdateClicked reads their flags so that an
     * update keeps the existing record, alarm and push settings.
     */
    private List<ZoneBean> zoneBeans;
    private DeviceBean deviceBean;
    private ZoneAddxVideoView zoneAddxVideoView;

    /**
     * Rows behind the adapter: type 1 is a normal zone, 2 is the header before bad zones, 3 is a
     * bad zone and 0 is the placeholder for an empty list. Only types 1 and 3 count as zones.
     */
    private List<ZoneMultiEntry> datas;
    private ZoneAdapter adapter;
    private RecyclerView rvZone;
    private LinearLayout llZoneFialedPage;
    private ImageView ivRetry;
    /**
     * The add button refuses new zones once getZoneSize reaches this limit, and the default colors
     * cover only the first three zones.
     */
    public static final int MAX_ZONE = 3;
    private LinearLayout mGoBuyRoot;
    private TextView mGoBuyOrSettings;
    /**
     * Posted 400 ms after initView to start playback. onDestroy removes it so it cannot run on a
     * destroyed activity.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            zoneAddxVideoView.startPlay();
        }
    };

    @Override
    public String getToolBarTitle() {
        return getString(R.string.activity_zones);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zone_activity;
    }

    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);
        // Every server request reads this device's serial number, so it must be set before
        // initView runs.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("DEVICE_BEAN");
    }

    @Override
    protected void initView() {
        super.initView();
        datas = new ArrayList<>();
        zoneBeans = new ArrayList<>();
        zoneViewModel = ViewModelHelper.get(ZoneViewModel.class, this);

        mGoBuyRoot = findViewById(R.id.go_buy_root);
        mGoBuyOrSettings = findViewById(R.id.go_buy_or_settings);
        findViewById(R.id.rl_parent).setVisibility(View.VISIBLE);
        zoneAddxVideoView = findViewById(R.id.live_wetrtc_zone);
        // The player callbacks are set here, before autoPlayRunnable can start playback, so the
        // first onStartPlay is not missed.
        initPlayer();
        mBaseMainHandler.postDelayed(autoPlayRunnable, 400);
        rvZone = findViewById(R.id.rv_zone);
        adapter = new ZoneAdapter(datas);
        rvZone.setLayoutManager(new LinearLayoutManager(getContext()));
        rvZone.setAdapter(adapter);

        // getActivityZone hides this view before it sends the request, so it must be looked up
        // before the call at the end of this method.
        llZoneFialedPage = findViewById(R.id.ll_failed_page);
        ivRetry = (ImageView) findViewById(R.id.iv_retry);
        getActivityZone();
    }


    private void initPlayer() {
        if (zoneAddxVideoView != null){
            zoneAddxVideoView.init(this,deviceBean, new SimpleAddxViewCallBack(){
                @Override
                public void onStartPlay() {
                    // Cancels any earlier timer so that restarting playback does not leave several
                    // capture timers running.
                    if (shotFrameSubscribe != null) {
                        shotFrameSubscribe.unsubscribe();
                    }
                    // The first tick comes after one second and later ticks every five seconds.
                    // Ticks are delivered on the main thread.
                    shotFrameSubscribe = Observable.interval(1, 5, TimeUnit.SECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseSubscriber<Long>() {
                                        @Override
                                        public void doOnError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void doOnNext(Long aLong) {
                                            if (zoneAddxVideoView == null) {
                                                return;
                                            }
                                            takeFrame();

                                        }
                                    });
                }
            });
            zoneAddxVideoView.setZoneOperaCallback(new ZoneAddxVideoView.ZoneOperaCallback(){
                @Override
                public void onDelete(ZoneView.Zone zone) {
                    onDeleteClick(zone);
                }

                @Override
                public void onAdd(ZoneView.Zone zone) {
                    onAddZoneClick(zone);
                }

                @Override
                public void onUpdate(ZoneView.Zone zone) {
                    onUpdateClicked(zone);
                }
            });
        }
    }

    /**
     * Looks up the stored bean by zone id and returns without a request if none matches. Name and
     * vertices come from the edited zone, and the flags come from the stored bean.
     */
    private void onUpdateClicked(ZoneView.Zone zone) {
        ZoneBean zoneBean = null;
        for (int i = 0; i < zoneBeans.size(); i++) {
            ZoneBean currentBean = zoneBeans.get(i);
            if (currentBean.getId() == zone.getZoneId()) {
                zoneBean = currentBean;
                break;
            }
        }
        if (zoneBean == null) {
            return;
        }
        ZoneUpdateEntry zoneUpdateEntry = new ZoneUpdateEntry();
        zoneUpdateEntry.setSerialNumber(deviceBean.getSerialNumber());
        zoneUpdateEntry.setZoneName(zone.getZoneName());
        zoneUpdateEntry.setNeedRecord(zoneBean.getNeedRecord());
        zoneUpdateEntry.setId(zone.getZoneId());
        zoneUpdateEntry.setNeedAlarm(zoneBean.getNeedAlarm());
        zoneUpdateEntry.setNeedPush(zoneBean.getNeedPush());
        ZoneView.ZonePoint[] zonePoints = zone.getZonePoints();
        // Flattens the points into "x,y,x,y,…". For example, (0.2,0.2) and (0.2,0.5) give
        // "0.2,0.2,0.2,0.5".
        StringBuilder vertices = new StringBuilder();
        int i = 0;
        for (ZoneView.ZonePoint p : zonePoints) {
            if (i != 0) {
                vertices.append(",");
            }
            i++;
            vertices.append(p.x);
            vertices.append(",");
            vertices.append(p.y);
        }
        zoneUpdateEntry.setVertices(vertices.toString());
        LogUtils.e("entry", JSON.toJSONString(zoneUpdateEntry));
        zoneViewModel.updateActivityZone(zoneUpdateEntry);
    }

    /**
     * Called after a successful add, update or delete so the player leaves the editing full
     * screen.
     */
    private void playerBackToNormal() {
        if (zoneAddxVideoView.getMIsFullScreen()) {
            zoneAddxVideoView.backToNormal();
        }
    }

    /**
     * New zones are sent with record and push set to 1. The vertices are flattened the same way as
     * in onUpdateClicked.
     */
    private void onAddZoneClick(ZoneView.Zone zone) {
        ZoneAddEntry addEntry = new ZoneAddEntry();
        addEntry.setSerialNumber(deviceBean.getSerialNumber());
        addEntry.setZoneName(zone.getZoneName());
        addEntry.setNeedRecord(1);
        addEntry.setNeedPush(1);

        ZoneView.ZonePoint[] zonePoints = zone.getZonePoints();
        StringBuilder vertices = new StringBuilder();
        int i = 0;
        for (ZoneView.ZonePoint p : zonePoints) {
            if (i != 0) {
                vertices.append(",");
            }
            i++;
            vertices.append(p.getX());
            vertices.append(",");
            vertices.append(p.getY());
        }
        addEntry.setVertices(vertices.toString());
        zoneViewModel.addActivityZone(addEntry);
    }

    /**
     * 删除选中区域的点击事件
     */
    protected void onDeleteClick(ZoneView.Zone zone) {
        // The dialog does not close on its own after the right button, so the listener closes it
        // before it acts.
        CommonCornerDialog deleteZoneDialog = new CommonCornerDialog(getContext());
        deleteZoneDialog.setLeftText(R.string.cancel);
        deleteZoneDialog.setRightText(R.string.delete);
        deleteZoneDialog.setDismissAfterRightClick(false);
        deleteZoneDialog.setMessage(R.string.sure_to_delete_zone);
        deleteZoneDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteZoneDialog.dismiss();
                // A zone id of -1000 only leaves full screen, with no server call. Any other id
                // sends a delete request.
                if (zone.getZoneId() == -1000) {
                    zoneAddxVideoView.backToNormal();
                } else {
                    deleteZoneFormServer(zone.getZoneId());
                }
            }
        });
        deleteZoneDialog.show();
    }

    /**
     * The same captured bitmap is set on every normal and bad zone row. The refresh is posted to
     * the view so the adapter is notified on the main thread, whatever thread delivers the bitmap.
     */
    protected void takeFrame() {
        zoneAddxVideoView.getIAddxPlayer().saveShot(bitmap -> {
            if (bitmap != null) {
                for (ZoneMultiEntry entry : datas) {
                    // 3: 异常区域, 1: 正常区域
                    if (entry.getItemType() == 3
                            || entry.getItemType() == 1) {
                        entry.setBitmap(bitmap);
                    }
                }
                zoneAddxVideoView.post(() -> adapter.notifyDataSetChanged());
            }
        });
    }

    /**
     * The result comes back through deleteZoneLiveData, whose success handler fetches the list
     * again.
     */
    private void deleteZoneFormServer(int id) {
        ZoneDeleteEntry entry = new ZoneDeleteEntry();
        entry.setId(id);
        entry.setSerialNumber(deviceBean.getSerialNumber());
        zoneViewModel.deleteActivityZone(entry);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        ivRetry.setOnClickListener(this);
        mGoBuyOrSettings.setOnClickListener(this);
        // The toolbar's right button creates a new zone, unless the limit is reached or the failed
        // page is showing, which means no list is loaded.
        getMyToolBar().setOnRightClickListener(v -> {
            int zoneSize = getZoneSize();
            if (zoneSize >= MAX_ZONE) {
                ToastUtils.showShort(R.string.toast_add_zone_total_3);
            } else {
                if (llZoneFialedPage.getVisibility() == View.VISIBLE) {
                    return;
                }
                ZoneView.Zone zone = new ZoneView.Zone();
                // The name is numbered from the current count. With one zone, for example, the
                // argument is "2" and the second color set is used.
                zone.setZoneName(getString(R.string.zone_with_args, String.valueOf(zoneSize + 1)));
                // 默认zone1
                int zoneBorderColor = ContextCompat.getColor(getContext(), R.color.zone_border_color_1);
                int zoneFillColor = ContextCompat.getColor(getContext(), R.color.zone_fill_color_1);
                if (zoneSize == 1) {
                    zoneBorderColor = ContextCompat.getColor(getContext(), R.color.zone_border_color_2);
                    zoneFillColor = ContextCompat.getColor(getContext(), R.color.zone_fill_color_2);
                } else if (zoneSize == 2) {
                    zoneBorderColor = ContextCompat.getColor(getContext(), R.color.zone_border_color_3);
                    zoneFillColor = ContextCompat.getColor(getContext(), R.color.zone_fill_color_3);
                }
                zone.setZoneBorderColor(zoneBorderColor);
                zone.setZoneFillColor(zoneFillColor);
                // Default zone in normalized coordinates: a square from 0.2 to 0.8 with its four
                // corners and four edge midpoints. The points run down the left edge, across the
                // bottom, up the right edge and back along the top.
                ZoneView.ZonePoint[] zonePoints = new ZoneView.ZonePoint[8];
                for (int i = 0; i < 8; i++) {
                    zonePoints[i] = new ZoneView.ZonePoint();
                }
                zonePoints[0].set(0.2f, 0.2f);
                zonePoints[1].set(0.2f, 0.5f);
                zonePoints[2].set(0.2f, 0.8f);
                zonePoints[3].set(0.5f, 0.8f);
                zonePoints[4].set(0.8f, 0.8f);
                zonePoints[5].set(0.8f, 0.5f);
                zonePoints[6].set(0.8f, 0.2f);
                zonePoints[7].set(0.5f, 0.2f);
                zone.setZonePoints(zonePoints);
                // Opens the new zone for editing in full screen. It reaches the server only when
                // the player reports onAdd.
                setEditZone(zone);
            }
        });
        //  addZoneLiveData;
        zoneViewModel.addZoneLiveData.observe(this, responseState -> {
            ZoneAddResponse response = responseState.second;
            RxViewModel.State state = responseState.first;
            if (state == RxViewModel.State.LOADING) {
                showLoadingDialog();
            } else {
                dismissLoadingDialog();
            }
            if (state == RxViewModel.State.NET_ERROR) {
                ToastUtils.showShort(R.string.network_activity_no_connectivity);
            } else if (state == RxViewModel.State.ERROR) {
                if (response.getResult() == -2002) {
                    ToastUtils.showShort(R.string.device_no_access);
                } else {
                    ToastUtils.showShort(R.string.failed_to_delete_and_try);
                }
            } else if (state == RxViewModel.State.SUCCESS) {
                getActivityZone();
                playerBackToNormal();
            }
        });

        //  deleteZoneLiveData
        zoneViewModel.deleteZoneLiveData.observe(this, responseState -> {
            ZoneDeleteResponse response = responseState.second;
            RxViewModel.State state = responseState.first;
            if (state == RxViewModel.State.LOADING) {
                 showLoadingDialog();
            } else {
                dismissLoadingDialog();
            }
            if (state == RxViewModel.State.NET_ERROR) {
                ToastUtils.showShort(R.string.network_activity_no_connectivity);
            } else if (state == RxViewModel.State.ERROR) {
                if (response.getResult() == -2002) {
                    ToastUtils.showShort(R.string.device_no_access);
                } else {
                    ToastUtils.showShort(R.string.failed_to_delete_and_try);
                }
            } else if (state == RxViewModel.State.SUCCESS) {
                getActivityZone();
                playerBackToNormal();
            }
        });
        //  updateZoneLiveData
        zoneViewModel.updateZoneLiveData.observe(this, responseState -> {
            ZoneUpdateResponse response = responseState.second;
            RxViewModel.State state = responseState.first;
            if (state == RxViewModel.State.LOADING) {
                showLoadingDialog();
            } else {
                dismissLoadingDialog();
            }
            if (state == RxViewModel.State.NET_ERROR) {
                ToastUtils.showShort(R.string.network_activity_no_connectivity);
            } else if (state == RxViewModel.State.ERROR) {
                if (response.getResult() == -2002) {
                    ToastUtils.showShort(R.string.device_no_access);
                } else {
                    ToastUtils.showShort(R.string.failed_to_delete_and_try);
                }
            } else if (state == RxViewModel.State.SUCCESS) {
                getActivityZone();
                playerBackToNormal();
            }
        });
        // getZoneLiveData
        zoneViewModel.getZoneLiveData.observe(this, responseState -> {
            ZoneGetResponse response = responseState.second;
            RxViewModel.State state = responseState.first;
            if (state == RxViewModel.State.LOADING) {
                showLoadingDialog();
            } else {
                dismissLoadingDialog();
            }
            if (state == RxViewModel.State.NET_ERROR) {
                ToastUtils.showShort(R.string.network_activity_no_connectivity);
                llZoneFialedPage.setVisibility(View.VISIBLE);
                getMyToolBar().setRightDrawable(getAddDisableDrawable());

            } else if (state == RxViewModel.State.ERROR) {
                llZoneFialedPage.setVisibility(View.VISIBLE);
                getMyToolBar().setRightDrawable(getAddDisableDrawable());
                // -2001 maps to the R.string.error_2002 text, -2002 to the no-access text, and any
                // other result to a generic message.
                if (response.getResult() == -2001) {
                    ToastUtils.showShort(R.string.error_2002);
                } else if (response.getResult() == -2002) {
                    ToastUtils.showShort(R.string.device_no_access);
                } else {
                    ToastUtils.showShort(R.string.other_error_with_code);
                }
            } else if (state == RxViewModel.State.SUCCESS) {
                // The old beans are dropped first, so a response with no data leaves an empty list
                // and shows the placeholder row.
                zoneBeans.clear();
                if (response.getData() != null && response.getData().getList() != null) {
                    zoneBeans.addAll(response.getData().getList());
                }
                llZoneFialedPage.setVisibility(View.INVISIBLE);
                datas.clear();
                List<ZoneView.Zone> zones = new ArrayList<>();
                List<ZoneView.Zone> badZones = new ArrayList<>();
                for (ZoneBean zoneBean : zoneBeans) {
                    ZoneView.Zone zone = ZoneUtils.parseZone(zoneBean);
                    // The color comes from the bean's position in zoneBeans, so a zone keeps its
                    // color set whether or not it is bad.
                    ZoneUtils.setZoneColor(getContext(), zone, zoneBeans.indexOf(zoneBean));
                    if (ZoneUtils.checkZoneIsBad(zoneBean)) {
                        badZones.add(zone);
                    } else {
                        zones.add(zone);
                    }

                }
                // Row order is normal zones first, then one header followed by the bad zones. For
                // example, two normal zones and one bad zone give row types [1,1,2,3].
                if (!zones.isEmpty()) {
                    for (ZoneView.Zone zone : zones) {
                        datas.add(new ZoneMultiEntry(1, zone));
                    }
                }
                if (!badZones.isEmpty()) {
                    // 空数据的标题
                    datas.add(new ZoneMultiEntry(2, null));
                    for (ZoneView.Zone zone : badZones) {
                        datas.add(new ZoneMultiEntry(3,
                                zone));
                    }
                }
                if (datas.isEmpty()) {
                    // 添加第一个无法点击的区域
                    datas.add(new ZoneMultiEntry(0,
                            null));
                }
                adapter.notifyDataSetChanged();
                // The player draws both normal and bad zones, normal ones first.
                ArrayList<ZoneView.Zone> showZones = new ArrayList<>();
                showZones.addAll(zones);
                showZones.addAll(badZones);
                showZoneOnPlayer(showZones);

                // 重新获取完数据之后，根据添加按钮的状态
                if (getZoneSize() >= MAX_ZONE) {
                    getMyToolBar().setRightDrawable(getAddDisableDrawable());
                } else {
                    getMyToolBar().setRightDrawable(TintUtils.tintDrawable(getContext(),
                            R.mipmap.add_device_no_bg, R.color.theme_color));
                }
            }
        });
    }

    /**
     * Counts zone rows only, skipping the header and the placeholder. Rows [1,1,2,3] give 3, which
     * disables adding.
     */
    private int getZoneSize() {
        int size = 0;
        for (ZoneMultiEntry entry : datas) {
            if (entry.getItemType() == 1
                    || entry.getItemType() == 3) {
                size++;
            }
        }
        return size;
    }

    /**
     * Hiding the failed page first lets a retry clear an earlier failure. The result arrives
     * through getZoneLiveData.
     */
    private void getActivityZone() {
        llZoneFialedPage.setVisibility(View.INVISIBLE);
        ZoneGetEntry getEntry = new ZoneGetEntry();
        getEntry.setSerialNumber(deviceBean.getSerialNumber());
        zoneViewModel.getActivityZones(getEntry);
    }

    private Drawable getAddDisableDrawable() {
        return TintUtils.tintDrawable(getContext(), R.mipmap.add_device_no_bg, R.color.theme_color_a30);
    }

    private void showZoneOnPlayer(ArrayList<ZoneView.Zone> showZones) {
        zoneAddxVideoView.setZones(showZones);
    }


    /**
     * Retry fetches the list again. The purchase button posts an empty object on the RxBus tag
     * "CLICK_GO_BUY" for any subscriber of that tag.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_retry) {
            getActivityZone();
        }else if (v.getId() == R.id.go_buy_or_settings){
            LogUtils.d(TAG, "post Const.Rxbus.CLICK_GO_BUY");
            RxBus.getDefault().post(new Object(), "CLICK_GO_BUY");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a VIP device, the purchase bar is hidden and the add icon is shown in its disabled
        // tint. The fetch handler sets the final icon once the zone count is known.
        if (DeviceSettingHelper.Companion.isVip(deviceBean)) {
            mGoBuyRoot.setVisibility(View.GONE);
            getMyToolBar().setRightDrawable(
                    getAddDisableDrawable()).setRightShowDrawable(true);
        }else {
            mGoBuyRoot.setVisibility(View.VISIBLE);
        }
        // Playback resumes only when onPause saved a playing state.
        if (zoneAddxVideoView != null && zoneAddxVideoView.savePlayStatePlaying()) {
            zoneAddxVideoView.startPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the state and stops playback when the player is playing or its play state is 1, so
        // onResume can restart it.
        if (zoneAddxVideoView != null
                && (zoneAddxVideoView.isPlaying() || zoneAddxVideoView.getPlayState() == 1)) {
            zoneAddxVideoView.savePlayState();
            zoneAddxVideoView.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops frame capture, drops any pending auto-play and releases the player's render view
        // for this device.
        if (shotFrameSubscribe != null) {
            shotFrameSubscribe.unsubscribe();
        }
        mBaseMainHandler.removeCallbacks(autoPlayRunnable);
        AddxPlayerManager.getInstance().releaseRenderView(deviceBean);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 添加或删除区域必须在全屏下执行
        ZoneMultiEntry zoneMultiEntry = datas.get(position);
        // Only normal zone rows open the editor. Bad rows, the header and the placeholder ignore
        // taps.
        if (zoneMultiEntry.getItemType() == 1) {
            ZoneView.Zone data = (ZoneView.Zone) zoneMultiEntry.getData();
            setEditZone(data);
        }
    }

    private void setEditZone(ZoneView.Zone zone) {
        if (zone != null) {
            // Full screen is entered before the zone is set for editing. A null zone does nothing.
            zoneAddxVideoView.startFullScreen(false);
            zoneAddxVideoView.setEditZone(zone);
        }
    }

    @Override
    public void onBackPressed() {
        // While the player is in full screen, back only leaves full screen.
        if (zoneAddxVideoView.getMIsFullScreen()) {
            zoneAddxVideoView.backToNormal();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ZoneMultiEntry zoneMultiEntry = datas.get(position);
        // A child click on a bad zone row deletes it on the server at once, without the
        // confirmation dialog used on the player.
        if (zoneMultiEntry.getItemType() == 3) {
            ZoneView.Zone data = (ZoneView.Zone) zoneMultiEntry.getData();
            deleteZoneFormServer(data.getZoneId());
        }
    }

}
