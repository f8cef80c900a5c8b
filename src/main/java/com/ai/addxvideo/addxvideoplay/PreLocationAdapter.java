/*
 * Drives a grid of saved camera rotation points for a live view, with a trailing add row for
 * admins. Tapping a row rotates the camera to its coordinate, deletes the point on the server in
 * delete mode, or starts the add flow. Adding runs in order: screenshot from the player,
 * compressed file written to SAVE_FILE, naming dialog, a coordinate request to the WebRTC player,
 * then upload of the file and entity, after which RockerControlManager reloads the points. Fresh
 * lists arrive through onChange, which filters on the bound device's serial number. setBean and
 * setPlayer must be called before clicks or data changes reach the adapter.
 */
package com.ai.addxvideo.addxvideoplay;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovia.common.utils.BitmapUtils;
import com.belvovia.common.utils.EditTextUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.ScreenUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.request.CommonPreLocationEntry;
import com.ai.addx.model.request.PreLocationEntity;
import com.ai.addx.model.response.PreLocationResponse;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.DirManager;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxvideo.R;
import com.ai.addxvideo.addxvideoplay.addxplayer.PlayerCallBack;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.AddxVideoWebRtcPlayer;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.CommandDataBeans;
import com.ai.addxvideo.track.other.TrackManager;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PreLocationAdapter extends BaseQuickAdapter<PreLocationResponse.DataBean.PreLocationBean, BaseViewHolder> implements
        BaseQuickAdapter.OnItemClickListener, RockerControlManager.OnDataChange {

    /**
     * When true, tapping a point row deletes it instead of rotating, and convert draws the delete
     * badge; convert reads it only on bind, so a change shows only after rows are rebound.
     */
    private boolean preDeletePositionMode;
    //bg 图片文字透明背景 bg_text 有文字背景
    public enum BgMode {BG, BG_TEXT}

    private BgMode mBgMode = BgMode.BG_TEXT;
    /**
     * Cap on real points; isMaxCount, the footer and adapterListerForAddItem all compare against
     * it.
     */
    private static final int MAX_SIZE = 5;
    private final Listener mListener;

    private DeviceBean mDeviceBean;

    /**
     * Shared scratch path: startAddPreLocation writes the compressed screenshot here and
     * addLocationToServer uploads from the same path, so a new capture overwrites the file of an
     * earlier one.
     */
    public static String SAVE_FILE = DirManager.getInstance().getRootPath() + "prepostion_temp.jpg";

    public interface Listener {
        /**
         * Receives the list as delivered to onChange, without the synthetic add row.
         */
        void getData(List<PreLocationResponse.DataBean.PreLocationBean> datas);
    }

    /**
     * Player view used for screenshots, coordinate requests and full-screen reporting; null until
     * setPlayer is called.
     */
    IAddxView playerView;

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LogUtils.d(TAG, "onItemClick");
        // The add row is checked first, so it starts the add flow even in delete mode.
        if (mData.get(position).isAddItem) { //点击添加按钮
            startAddPreLocation(playerView, mDeviceBean);
            return;
        }

        if (preDeletePositionMode) {
            deleteServerLocation(mDeviceBean, position);
            return;

        } else {
            PreLocationResponse.DataBean.PreLocationBean bean = mData.get(position);
            // Rows without a coordinate ignore taps and are not reported.
            if (!TextUtils.isEmpty(bean.coordinate)) {
                RockerControlManager.getInstance().onRotateToProLocation(mContext, mDeviceBean, bean.coordinate);
                reportUsePreLocationEvent(bean.id);
            }
        }
    }

    private void reportUsePreLocationEvent(int pointId) {
        HashMap<String, Object> trackParamMap = TrackManager.get().getSegmentation(TrackManager.EventPair.LIVE_REMOTECONTROL_SAVEPOINT_ROTATE);
        // live_player_way is halfScreen when no player view is set.
        trackParamMap.put("live_player_way", playerView != null && playerView.isFullScreen() ? "fullScreen" : "halfScreen");
        trackParamMap.put("save_point_id", pointId);
        TrackManager.get().reportEvent(trackParamMap);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops RockerControlManager from delivering list changes to a detached adapter.
        RockerControlManager.getInstance().removePrelocationListener(this);
    }

    public void setBean(DeviceBean deviceBean) {
        this.mDeviceBean = deviceBean;
    }

    @Override
    public void onChange(String sn, List<PreLocationResponse.DataBean.PreLocationBean> list) {
        // Updates meant for other cameras are ignored; mDeviceBean must already be set through
        // setBean or this line throws. The shown list gets the add row, while the listener gets
        // the list as received.
        if (sn.equals(mDeviceBean.getSerialNumber())) {
            setNewData(adapterListerForAddItem(mDeviceBean, list));
            mListener.getData(list);
        }
    }

    public PreLocationAdapter(List<PreLocationResponse.DataBean.PreLocationBean> data, Listener listener) {
        super(R.layout.item_pre_location, data);
        setOnItemClickListener(this);
        mListener = listener;

    }

    @Override
    public int addFooterView(View view, int index, int orientation) {
        int size = super.addFooterView(view, index, orientation);
        //达到最大值的时候要隐藏掉添加按钮
        view.setVisibility(isMaxCount() ? View.INVISIBLE : View.VISIBLE);
        return size;
    }


    @Override
    protected void convert(BaseViewHolder helper, PreLocationResponse.DataBean.PreLocationBean item) {
        if (!item.isAddItem) {
            // The two name labels always get opposite visibility flags, so mBgMode picks exactly
            // one; the add row uses the reverse pairing of real rows.
            helper.setGone(R.id.tv_location_name, mBgMode == BgMode.BG_TEXT);
            helper.setGone(R.id.tv_location_name_full, mBgMode == BgMode.BG);
            // Resource id 0 clears the delete badge and its background outside delete mode, which
            // matters because holders are recycled.
            helper.setImageResource(R.id.iv_delete, preDeletePositionMode ? R.mipmap.pre_location_delete : 0);
            helper.setBackgroundRes(R.id.iv_delete, preDeletePositionMode ? R.drawable.white_round_bg_alpha_80 : 0);
            SimpleDraweeView draweeView = helper.getView(R.id.item_location);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco
                    .newDraweeControllerBuilder()
                    .setUri(item.thumbnailUrl)
                    .setTapToRetryEnabled(true)
                    .setOldController(draweeView.getController());
            draweeView.setController(controllerBuilder.build());
            helper.setText(R.id.tv_location_name, item.rotationPointName);
            helper.setText(R.id.tv_location_name_full, item.rotationPointName);
        } else {
            boolean mBgModeTextIsVis = mBgMode == BgMode.BG_TEXT;
            //添加按钮
            helper.setGone(R.id.tv_location_name, !mBgModeTextIsVis);
            helper.setGone(R.id.tv_location_name_full, mBgModeTextIsVis);

            // The add row has no thumbnail, so its image slot gets a gray drawable in BG mode and
            // a themed one otherwise, and the plus icon appears only in BG mode.
            helper.setImageResource(R.id.item_location, !mBgModeTextIsVis ? R.drawable.bg_gray_corners_8 : R.drawable.common_selector_theme_bg);
            helper.setBackgroundRes(R.id.iv_delete, 0);
            helper.setImageResource(R.id.iv_delete, !mBgModeTextIsVis ? R.mipmap.pre_location_add : 0);
            helper.setText(R.id.tv_location_name, R.string.pre_position_add);
            helper.setText(R.id.tv_location_name_full, R.string.pre_position_add);
        }
    }

    public void setPreDeletePositionMode(boolean state) {
        this.preDeletePositionMode = state;
    }

    public boolean getPreDeletePositionMode() {
        return this.preDeletePositionMode;
    }

    public void setBgMode(BgMode mode) {
        this.mBgMode = mode;
    }

    public boolean isMaxCount() {
        return isMaxCount(mData);
    }

    public boolean isMaxCount(List<PreLocationResponse.DataBean.PreLocationBean> data) {
        if (data == null) {
            return false;
        }
        // Only real points count; with five saved points plus an add row, count is 5 and the list
        // is full.
        int count = 0;
        for (PreLocationResponse.DataBean.PreLocationBean bean : data) {
            if (!bean.isAddItem) {
                count++;
            }
        }
        return count >= MAX_SIZE;
    }


    public void startAddPreLocation(IAddxView player, DeviceBean deviceBean) {
        if (isMaxCount()) {
            ToastUtils.showShort(R.string.pre_location_max_5);
            // player is read for reporting here, so it must be non-null even on this early return.
            reportAddLocationEvent(player.isFullScreen(), false, "more than 5");
            return;
        }
        // The capture result arrives in a callback; saving the file and opening the dialog both
        // happen inside it, and any exception there is reported as a failed add.
        player.getScreenShotPicture(bitmap -> {
            try {
                if (bitmap == null) {
                    ToastUtils.showShort(R.string.failed_to_add_location);
                    reportAddLocationEvent(player.isFullScreen(), false, "shot bitmap=null");
                } else {
                    LogUtils.d("d", "getScreenShotPicture--------11");
                    // The bitmap is compressed toward 320 by 180 into SAVE_FILE for the later
                    // upload, while the dialog shows the uncompressed bitmap.
                    BitmapUtils.saveAndCompressBitmap(bitmap, 320f, 180f, SAVE_FILE);
                    LogUtils.d("d", "getScreenShotPicture--------22");
                    showAddPreLocationDialog(player, deviceBean, new BitmapDrawable(bitmap));
                    LogUtils.d("d", "getScreenShotPicture--------333");
                }
            } catch (Exception e) {
                ToastUtils.showShort(R.string.failed_to_add_location);
                reportAddLocationEvent(player.isFullScreen(), false, "shot bitmap exception:" + e.getMessage());
            }

        });
    }

    private void reportAddLocationEvent(boolean fullScreen, boolean result, String msg) {
        HashMap<String, Object> trackParamMap = TrackManager.get().getSegmentation(TrackManager.EventPair.LIVE_REMOTECONTROL_SAVEPOINT_ADD);
        trackParamMap.put("live_player_way", fullScreen ? "fullScreen" : "halfScreen");
        trackParamMap.put("result", result);
        if (msg != null) {
            trackParamMap.put("error_msg", msg);
        }
        TrackManager.get().reportEvent(trackParamMap);
    }

    private void reportDeleteLocationEvent(boolean fullScreen, boolean result, String msg) {
        HashMap<String, Object> trackParamMap = TrackManager.get().getSegmentation(TrackManager.EventPair.LIVE_REMOTECONTROL_SAVEPOINT_DELETE);
        trackParamMap.put("live_player_way", fullScreen ? "fullScreen" : "halfScreen");
        trackParamMap.put("result", result);
        if (msg != null) {
            trackParamMap.put("error_msg", msg);
        }
        TrackManager.get().reportEvent(trackParamMap);
    }

    /**
     * Holds only the latest add request; it is unsubscribed when any item view detaches.
     */
    private Subscription mAddPreLocationSub;

    private void addLocationToServer(boolean fullScreen, String srcName, String sn, String srcUrl) {
        PreLocationEntity entity = new PreLocationEntity();
        entity.rotationPointName = srcName;
        entity.serialNumber = sn;
        // The camera coordinate string travels in the srcUrl parameter.
        entity.coordinate = srcUrl;
        // 上传视频截图和预设位置到服务器
        mAddPreLocationSub = ApiClient.getInstance().uploadPreLocation(SAVE_FILE, entity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    // A negative result code means the server rejected the save; zero or positive
                    // triggers a reload so the new point appears.
                    if (response.getResult() < 0) {
                        ToastUtils.showShort(R.string.failed_to_add_location);
                        reportAddLocationEvent(fullScreen, false, "server_save_failure:" + response.getResult());
                    } else {
                        reportAddLocationEvent(fullScreen, true, null);
                        //重新加载预设位置数据
                        RockerControlManager.getInstance().onLoadPreLocationData(mDeviceBean.getSerialNumber());
                    }

                }, e -> {
                    ToastUtils.showShort(R.string.failed_to_add_location);
                    reportAddLocationEvent(fullScreen, false, "server_save_failure:" + e.getMessage());
                });
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (mAddPreLocationSub != null) {
            mAddPreLocationSub.unsubscribe();
        }
    }

    private void showAddPreLocationDialog(IAddxView player, DeviceBean deviceBean, Drawable drawable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = View.inflate(mContext, R.layout.dialog_add_pre_location, null);
        // Orientation is read once from the global context and decides the dialog width after
        // show.
        boolean isPort = ScreenUtils.isPortrait(A4xContext.getInstance().getmContext());
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(dialogInterface -> {
            reportAddLocationEvent(player.isFullScreen(), false, "cancel by user:");});
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tv_ok = dialogView.findViewById(R.id.tv_confirm);
        final TextInputEditText etLocationName = dialogView.findViewById(R.id.text_input_edit_text_pre_location);

        etLocationName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text exceeds 9 characters it is rewritten through
                // EditTextUtils.handleText with 18; the watcher is detached during setText so the
                // rewrite does not re-enter afterTextChanged, and the cursor goes back to the end.
                if (s.length() > 9) {
                    etLocationName.removeTextChangedListener(this);
                    etLocationName.setText(EditTextUtils.handleText(etLocationName.getText().toString(), 18));
                    Selection.setSelection(etLocationName.getText(), etLocationName.getText().length());
                    etLocationName.addTextChangedListener(this);
                }
            }
        });

        final ImageView sdvLocationIcon = dialogView.findViewById(R.id.sdv_location_icon);
        sdvLocationIcon.setBackground(drawable);


        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
            reportAddLocationEvent(player.isFullScreen(), false, "cancel by user:");});




        tv_ok.setOnClickListener(v -> {
            // An empty name is replaced with the preset_location string before saving.
            if (TextUtils.isEmpty(etLocationName.getText())) {
                etLocationName.setText(R.string.preset_location);
            }
            // Disabling the button stops a second tap from starting another camera request for the
            // same dialog.
            tv_ok.setEnabled(false);
            addPreLocationToServerAndDevice(player, etLocationName.getText().toString(), deviceBean.getSerialNumber());
            dialog.dismiss();
            // playerView, not the player argument, is read here, so setPlayer must have been
            // called.
            if (playerView.isFullScreen()) {
                ((View) playerView).post(() -> {
                });
            }
        });
        dialog.show();
        //修改弹框大小
        Window window = dialog.getWindow();
        if (window != null) {
            //透明背景
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (isPort) {
                // Integer division runs first: a 1080-pixel-wide portrait screen gives 1080 / 6 *
                // 5 = 900 pixels; in landscape, a 1080-pixel height gives 1080 / 3 * 2 = 720.
                attributes.width = ScreenUtils.getScreenWidth(A4xContext.getInstance().getmContext()) / 6 * 5;
                window.setAttributes(attributes);
            } else {
                attributes.width = ScreenUtils.getScreenHeight(A4xContext.getInstance().getmContext()) / 3 * 2;
                window.setAttributes(attributes);
            }
        }
    }

    private void addPreLocationToServerAndDevice(IAddxView player, String name, String sn) {
        // Only the WebRTC player is asked for the camera's current coordinate; any other player
        // fails the add at once.
        if (player.getAddxPlayer() instanceof AddxVideoWebRtcPlayer) {
            AddxVideoWebRtcPlayer webRtcPlayer = (AddxVideoWebRtcPlayer) player.getAddxPlayer();
            webRtcPlayer.saveRokerCoordinate(new PlayerCallBack() {
                @Override
                public void completed(Object data) {
                    if (data instanceof String) {
                        // The camera answers with a JSON string parsed into SaveRocker; its
                        // coordinate, the typed name and the serial number are then uploaded.
                        CommandDataBeans.SaveRocker saveRocker = JSON.parseObject((String) data, CommandDataBeans.SaveRocker.class);
                        addLocationToServer(player.isFullScreen(), name, sn, saveRocker.getCoordinate());
                    }else {
                        ToastUtils.showShort(R.string.failed_to_add_location);
                        reportAddLocationEvent(player.isFullScreen(), false, "get_point_failure_from_camera:response error:data=" + data);
                    }
                }

                @Override
                public void error(Integer code, String msg, Throwable e) {
                    ToastUtils.showShort(R.string.failed_to_add_location);
                    // Every error is reported as a timeout, whatever the code.
                    reportAddLocationEvent(player.isFullScreen(), false, "get_point_failure_from_camera:timeout");
                }
            });
        } else {
            ToastUtils.showShort(R.string.failed_to_add_location);
            reportAddLocationEvent(player.isFullScreen(), false, "get_point_failure_from_camera:iAddxPlayer is not WebRtc");
        }
    }

    public void deleteServerLocation(DeviceBean deviceBean, int position) {
        CommonPreLocationEntry entry = new CommonPreLocationEntry();
        entry.serialNumber = deviceBean.getSerialNumber();
        // pointId is read before remove(position) below, which shifts mData.
        entry.pointId = mData.get(position).id;
        // The request is asynchronous, so the row is removed locally before the server answers; a
        // server failure is only reported, with no toast.
        ApiClient.getInstance().deletePreLocation(entry)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.getResult() < 0) {
                        reportDeleteLocationEvent(playerView != null && playerView.isFullScreen(), false, "server_delete_failure:response="+response.getResult());

                        return;
                    }
                    ToastUtils.showShort(R.string.position_deleted);
                    // On success the list held by RockerControlManager drops the point as well.
                    RockerControlManager.getInstance().removeProLocationData(deviceBean.getSerialNumber(), (int) entry.pointId);
                    reportDeleteLocationEvent(playerView != null && playerView.isFullScreen(), true, null);
                }, e -> {
                    LogUtils.e(TAG, "删除预设位置失败", e);
                    reportDeleteLocationEvent(playerView != null && playerView.isFullScreen(), false, "server_delete_failure:exception="+e.getMessage());
                });

        remove(position);
        // After a removal the list is below the cap, so the add row is restored when the list is
        // empty or the last row is a real point; deleting from a full list of five leaves four
        // real rows and no add row, so one is appended at index 4.
        if (mData.size() == 0) {
            addAddItem(mData);
            notifyItemRangeInserted(mData.size() - 1, 1);
        } else {
            if (!mData.get(mData.size() - 1).isAddItem) {
                addAddItem(mData);
                notifyItemRangeInserted(mData.size() - 1, 1);
            }
        }

    }

    public static List<PreLocationResponse.DataBean.PreLocationBean> adapterListerForAddItem(DeviceBean mDeviceBean, List<PreLocationResponse.DataBean.PreLocationBean> dataList) {
        //如果是管理员，列表没有满最大个数，则在尾部添加一个item用于添加按钮
        if (mDeviceBean.isAdmin() && dataList.size() < MAX_SIZE) {
            List<PreLocationResponse.DataBean.PreLocationBean> newList = new ArrayList<>();
            newList.addAll(dataList);
            addAddItem(newList);
            return newList;
        }
        return dataList;
    }

    /**
     * 往列表数据尾部添加一项，用于显示添加按钮
     *
     * @param list
     */
    private static void addAddItem(List<PreLocationResponse.DataBean.PreLocationBean> list) {
        // The add row is a fresh bean marked only by isAddItem.
        PreLocationResponse.DataBean.PreLocationBean addItemBean = new PreLocationResponse.DataBean.PreLocationBean();
        addItemBean.isAddItem = true;
        list.add(addItemBean);
    }

    public void setPlayer(IAddxView mPlayer) {
        this.playerView = mPlayer;
    }
}
