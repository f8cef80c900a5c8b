/*
 * Adapter for the home camera list; each item is a MultiItemDevice wrapping a DeviceBean, bound by
 * a LiveViewHolder that receives the callback set here. Live views register themselves by key
 * through putWeakPlayer into allPlayers, which holds them weakly. Most other methods walk that
 * map, skipping views already collected, to stop, release, save, resume, count or look up players,
 * or to pass on network, volume and sound changes. Within this class, entries leave the map only
 * through releaseVideoViews. mHopePlayerViewStateMap remembers which camera should play again
 * after others were stopped, and in a hotspot list starting a camera first goes through joining
 * its hotspot.
 */
package com.ai.guard.vicohome.modules.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetworkUtil;
import com.belvovia.common.utils.ScreenUtils;
import com.belvovia.common.utils.SizeUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.MultiItemDevice;
import com.ai.addxbase.bluetooth.LocalWebSocketClient;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxvideo.addxvideoplay.AddxAudioSet;
import com.ai.addxvideo.addxvideoplay.AddxBaseVideoView;
import com.ai.addxvideo.addxvideoplay.AddxViewCallBack;
import com.ai.addxvideo.addxvideoplay.IAddxView;
import com.ai.addxvideo.addxvideoplay.IAddxViewCallback;
import com.ai.addxvideo.addxvideoplay.LiveAddxVideoView;
import com.ai.addxvideo.addxvideoplay.LiveHelper;
import com.ai.addxvideo.addxvideoplay.SimpleAddxViewCallBack;
import com.ai.addxvideo.addxvideoplay.addxplayer.AddxPlayerManager;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.AddxVideoWebRtcPlayer;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceAdapter extends BaseMultiItemQuickAdapter<MultiItemDevice, LiveViewHolder> {

    /**
     * getFullKey returns the four-letter string "null", not a null reference, until setFullKey is
     * called.
     */
    private String fullKey = "null";
    private boolean permissionRequesting;
    private CameraFragment fragment;
    private IAddxViewCallback mIAddxViewCallback;
    private boolean mApType;

    /**
     * Stays -1 until setLivingPos is called; this class only stores and returns it.
     */
    private int livingPos = -1;
    /**
     * Keyed by serial number. stopOtherPrepraingOrPlayingView writes true for the view it keeps
     * and false for each view it stops, and resumePlayerView reads the entries.
     */
    private HashMap<String, Boolean> mHopePlayerViewStateMap = new HashMap<>();

    /**
     * Keys come from putWeakPlayer. The weak references let a view be collected while its entry
     * remains, so every read checks get() for null before use.
     */
    public HashMap<String, WeakReference<AddxBaseVideoView>> allPlayers = new HashMap<>();

    public DeviceAdapter(List<MultiItemDevice> data) {
        super(data);
        // Item types 1 and 3 share the item_device layout, so both go through the same holder
        // binding.
        addItemType(1, R.layout.item_device);
        addItemType(3, R.layout.item_device);
    }

    public void setAddxViewCallBack(IAddxViewCallback callback) {
        // Handed to each holder in onBindViewHolder, so a new callback reaches only holders bound
        // after this call.
        mIAddxViewCallback = callback;
    }

    /** The list shows the phone's hotspot cameras: a camera plays once the phone is logged in on its hotspot. */
    public void setApTpye() {
        mApType = true;
    }

    /**
     * Takes the callbacks by camera (AddxViewCallBack): the views' calls are handed on with their
     * camera. In a hotspot list, start (or the state's link) on a camera whose hotspot the phone is
     * not logged in to, or whose info it has not read (offline), asks to join it and read the info
     * instead of playing. Leaving full screen names no camera, so only entering it is handed on.
     */
    public void setAddxViewCallBack(AddxViewCallBack callback) {
        setAddxViewCallBack(new SimpleAddxViewCallBack() {
            @Override
            public void toLibrary(DeviceBean bean) {
                callback.toLibrary(bean);
            }

            @Override
            public void onClickRefresh(View v, AddxBaseVideoView view) {
                callback.onClickRefresh(v);
            }

            @Override
            public boolean onClickUnderline(View v, AddxBaseVideoView view) {
                // With &&, callback.onClickUnderline runs only when onHotspot allows the camera;
                // otherwise this returns false after the hotspot join was requested.
                return onHotspot(view) && callback.onClickUnderline(v, view.getDataSourceBean());
            }

            @Override
            public boolean onClickStart(View v, AddxBaseVideoView view) {
                return onHotspot(view) && callback.onClickStart(v, view.getDataSourceBean());
            }

            /** Whether the camera may start now, else its hotspot is joined and its info read first. */
            private boolean onHotspot(AddxBaseVideoView view) {
                DeviceBean bean = view.getDataSourceBean();
                // Example: in a hotspot list, an idle camera whose online value is 0 is sent to
                // toConnectApDevice even if its hotspot is logged in. A camera already playing
                // always passes, and outside a hotspot list the check always passes.
                if (mApType && !view.isPlaying() && (bean.getOnline() == 0 || !LocalWebSocketClient.getINSTANCE().isLogined(bean.getUserSn()))) {
                    callback.toConnectApDevice(bean.getUserSn());
                    return false;
                }
                return true;
            }

            @Override
            public void onPlayStateChanged(int currentState, int oldState) {
                callback.onPlayStateChanged(currentState, oldState);
            }

            @Override
            public void isSupportGuide() {
                callback.isSupportGuide();
            }

            @Override
            public void onToSetting(DeviceBean bean) {
                callback.onToSetting(bean);
            }

            @Override
            public void toShare(DeviceBean bean) {
                callback.toShare(bean);
            }

            @Override
            public void onFullScreenStateChange(boolean fullScreen) {
                // The full-screen view is looked up among registered views; if none reports full
                // screen, nothing is passed on.
                AddxBaseVideoView full = getFullPlayer();
                if (fullScreen && full != null) {
                    callback.onFullScreenStateChange(true, full.getDataSourceBean());
                }
            }

            @Override
            public void toLimitMaxPlayerCount(boolean isSplit, IAddxView addxView) {
                callback.toLimitMaxPlayerCount(isSplit, addxView);
            }
        });
    }

    /** A camera's live sound was switched ("serial#addx#on"): its live view's sound follows. */
    public void setPlayerViewVoice(String switched) {
        // A null argument becomes an empty array and fails the length check.
        // "SN1#addx#true#addx#x" splits into three parts and is ignored too.
        String[] parts = switched == null ? new String[0] : switched.split("#addx#");
        if (parts.length != 2) return;
        // The serial must match both a bean in the list and a registered view showing that serial;
        // otherwise nothing changes.
        AddxBaseVideoView view = getVideoViewByBean(getDeviceBean(parts[0]));
        if (view != null) {
            // parseBoolean accepts only "true" in any letter case, so "SN1#addx#true" unmutes
            // while "SN1#addx#on" mutes.
            view.getAddxPlayer().muteVoice(!Boolean.parseBoolean(parts[1]), true);
        }
    }

    /**
     * Every registered view still alive gets the same stop type, whatever its play state or split
     * flag.
     */
    public void setStopType(String stopType) {
        LogUtils.d(TAG, "setStopType-----------stopType:" + stopType);
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                if (addxBaseVideoView != null) {
                    addxBaseVideoView.setMStopType(stopType);
                }
            }
        }
    }

    /**
     * Stops only views whose split flag equals full and that are playing or preparing. Idle views
     * and views with the other flag are left alone, and all entries stay in allPlayers.
     */
    public void stopVideoViews(boolean full) {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                LogUtils.w(TAG, "---------releaseAllVideoViewRender-----------");
                if ((addxBaseVideoView != null) && (addxBaseVideoView.getMIsSplit() == full)) {
                    if (addxBaseVideoView.isPlaying() || addxBaseVideoView.isPrepareing()) {
                        addxBaseVideoView.stopPlay();
                    }
                }
            }
        }
    }

    /**
     * Releases the render view of each live view whose split flag equals full, even when it is not
     * playing. The views stay registered.
     */
    public void releaseVideoViewRenders(boolean full) {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                LogUtils.w(TAG, "---------releaseAllVideoViewRender-----------");
                if ((addxBaseVideoView != null) && (addxBaseVideoView.getMIsSplit() == full)) {
                    addxBaseVideoView.getAddxPlayer().releaseRenderView();
                }
            }
        }
    }

    /**
     * Pairs with resumeAllPlayer, which later starts the views whose saved state reads as playing.
     */
    public void saveAllPlayerState() {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                LogUtils.w(TAG, "---------saveAllPlayerState-----------");
                if (addxBaseVideoView != null) {
                    addxBaseVideoView.savePlayState();
                }
            }
        }
    }

    public void releaseVideoViews(boolean full) {
        LogUtils.d("dd", "releaseVideoViews----allPlayers--begin:" + allPlayers.size());
        // Keys are gathered first and removed after the loop, because removing from a HashMap
        // while iterating its entry set throws ConcurrentModificationException. Entries whose view
        // was already collected never match, so they stay.
        ArrayList<String> releaseKeys = new ArrayList<>();
        if (!allPlayers.isEmpty()) {
            Set<Map.Entry<String, WeakReference<AddxBaseVideoView>>> allPlayerSet = allPlayers.entrySet();

            for (Map.Entry<String, WeakReference<AddxBaseVideoView>> entry : allPlayerSet) {
                WeakReference<AddxBaseVideoView> value = entry.getValue();
                AddxBaseVideoView addxBaseVideoView = value.get();
                if ((addxBaseVideoView != null) && (addxBaseVideoView.getMIsSplit() == full)){
                    // The release goes through AddxPlayerManager with the view's data bean, not
                    // through the view's own player as in releaseVideoViewRenders.
                    AddxPlayerManager.getInstance().releaseRenderView(addxBaseVideoView.getDataSourceBean());
                    releaseKeys.add(entry.getKey());
                }
            }
        }
        if (!releaseKeys.isEmpty()) {
            for (String key:releaseKeys) {
                allPlayers.remove(key);
            }
        }
        LogUtils.d("dd", "releaseVideoViews----allPlayers--end:" + allPlayers.size());
    }

    public void changeVideoScreen(boolean full, boolean isLiving) {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                // Each reference's view, possibly null, goes to LiveHelper. The loop ends at the
                // first view for which it returns true, so later views are not passed.
                if (LiveHelper.Companion.changeVideoScreen(addxBaseVideoView, full, isLiving)) {
                    break;
                }
            }
        }
    }

    private void calChildRecyclerViewHeight(RecyclerView recyclerView) {
        int screenWidth = ScreenUtils.getScreenWidth(MyApp.getInstance().getApplicationContext())
                - 2 * SizeUtils.dp2px(15) - 2 * SizeUtils.dp2px(8);
        int videoItemWidth = screenWidth / 3;

        TextView textView = new TextView(recyclerView.getContext());
        textView.setTextSize(12);
        textView.measure(0, 0);
        int single_line_textview_height = textView.getMeasuredHeight();
        int video_item_desc_portrait_height = SizeUtils.dp2px(13);
        int lineMagin = SizeUtils.dp2px(12);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        calChildRecyclerViewHeight(recyclerView);
    }

    @Override
    protected void convert(LiveViewHolder helper, MultiItemDevice item) {
        // Binding is done in onBindViewHolder
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Positions at or past the data size are left to super alone. The callback is set before
        // onBind so the holder already has it while binding.
        if (position < mData.size()) {
            holder.setIAddxViewCallback(mIAddxViewCallback);
            holder.onBind(mContext, position, mData.get(position));
        }
    }

    public void setFullKey(String key) {
        this.fullKey = key;
    }

    public String getFullKey() {
        return this.fullKey;
    }

    public void setPermissionRequesting(boolean requesting) {
        this.permissionRequesting = requesting;
    }

    public boolean getPermissionRequesting() {
        return permissionRequesting;
    }

    public void setCurrentFragment(CameraFragment fragment) {
        this.fragment = fragment;
    }

    public void setLivingPos(int pos) {
        this.livingPos = pos;
    }

    public int getLivingPos() {
        return this.livingPos;
    }

    /**
     * Shows the no-network message only when a fragment is set and the phone reports no
     * connection. Every other case does nothing.
     */
    void onPlayError(String errMsg) {
        if (this.fragment != null) {
            boolean connected = NetworkUtil.isConnected(this.fragment.getContext());
            if (!connected) {
                this.fragment.showErrorMsg(R.string.phone_no_net);
                return;
            }
        }
    }

    public Boolean toLimitMaxPlayerCount(boolean holderOpt, IAddxView mIAddxView) {
        // Acts only when holderOpt is true and the view about to start is not already playing.
        // Other registered views that are playing or in play state 1 are counted, never the view
        // itself.
        if (holderOpt) {
            if ((mIAddxView != null) && (!mIAddxView.isPlaying())) {
                List<String> playingIndexs = new ArrayList<>();

                Set<Map.Entry<String, WeakReference<AddxBaseVideoView>>> allPlayerSet = allPlayers.entrySet();
                for (Map.Entry<String, WeakReference<AddxBaseVideoView>> entry : allPlayerSet) {
                    WeakReference<AddxBaseVideoView> value = entry.getValue();
                    IAddxView addxBaseVideoView = value.get();
                    if (addxBaseVideoView == mIAddxView) continue;

                    String index = entry.getKey();
                    if ((addxBaseVideoView != null) && (addxBaseVideoView.isPlaying() ||
                            (addxBaseVideoView.getPlayState() == 1))) {
                        playingIndexs.add(index);
                    }
                }

                LogUtils.d("d", "onClickStart-------55:" + playingIndexs.size());
                if (playingIndexs.size() >= 4) {
                    // Collections.min compares keys as strings, so between "10A" and "2B" the view
                    // under "10A" is stopped. Only one view is stopped per call, however many are
                    // counted.
                    WeakReference<AddxBaseVideoView> addxBaseVideoViewInfo = allPlayers.get(Collections.min(playingIndexs));
                    AddxBaseVideoView addxBaseVideoView = addxBaseVideoViewInfo.get();
                    addxBaseVideoView.stopPlay();
                    // 4 个时，停掉 1 个
                    ToastUtils.showShort(R.string.same_time_play_most);
                }
            }
        }
        // The result is always true, whether or not a view was stopped.
        return true;
    }

    public void putWeakPlayer(String IndexSerialNum, AddxBaseVideoView addxBaseVideoView) {
        // A second view put under the same key replaces the first entry.
        allPlayers.put(IndexSerialNum, new WeakReference<>(addxBaseVideoView));
    }
	public void scrollToTop(int recycleViewScrollY) {
		if (null != getRecyclerView()) {
			// Example: with recycleViewScrollY at 500 px and a dimension of 360 px, the list
			// scrolls down 140 px. Values below the dimension scroll up, and nothing happens
			// without an attached RecyclerView.
			int titleHeight = (int)mContext.getResources().getDimension(R.dimen.dp_120);
			getRecyclerView().smoothScrollBy(0, recycleViewScrollY - titleHeight);
		}
	}
    public void resumeAllPlayer() {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                LogUtils.w(TAG, "---------resumeAllPlayer-----------");
                // Only views whose state saved by saveAllPlayerState reads as playing are started
                // again.
                if ((addxBaseVideoView != null) && addxBaseVideoView.savePlayStatePlaying()) {
                    addxBaseVideoView.startPlay();
                }
            }
        }
    }

    /**
     * Returns the first live view with the full-screen flag, or null when none has it. HashMap
     * order is unspecified, so if several are flagged, which one comes back is not fixed.
     */
    public AddxBaseVideoView getFullPlayer() {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                if ((addxBaseVideoView != null) && addxBaseVideoView.getMIsFullScreen()) {
                    LogUtils.w(TAG, addxBaseVideoView.getDataSourceBean().getSerialNumber() + "---------isInFullScreen-------true----");
                    return addxBaseVideoView;
                }
            }
        }
        return null;
    }

    public void stopCurrentPlayingPlayerView() {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                // Unlike stopVideoViews, this ignores the split flag and tests play state 1 rather
                // than isPrepareing.
                if ((addxBaseVideoView != null) &&
                        (addxBaseVideoView.isPlaying() || (addxBaseVideoView.getPlayState() == 1))) {
                    addxBaseVideoView.stopPlay();
                }
            }
        }
    }

    /**
     * Uses the same test as stopCurrentPlayingPlayerView and returns true at the first match.
     */
    public boolean hasCurrentPlayingOrPreparingPlayerView() {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                if ((addxBaseVideoView != null) &&
                        (addxBaseVideoView.isPlaying() || (addxBaseVideoView.getPlayState() == 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only isPlaying counts here, so a view in play state 1 alone is left out. With no such view
     * the list is empty.
     */
    public List<AddxBaseVideoView> getCurrentPlayingPlayerView() {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            List<AddxBaseVideoView> playingViews = new ArrayList<>();
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                if ((addxBaseVideoView != null) &&
                        (addxBaseVideoView.isPlaying())) {
                    playingViews.add(addxBaseVideoView);
                }
            }
            return playingViews;
        }
        return null;
    }

    public boolean isHasPrepareingPlayerView() {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                if ((addxBaseVideoView != null) && (addxBaseVideoView.isPrepareing())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each audio stream is changed at most once per call, however many views exist. WebRTC players
     * move the call volume and every other player moves the music volume. With two WebRTC views
     * and one other view, the call volume and music volume each change once. It reads the context
     * from the fragment, so setCurrentFragment must come first.
     */
    public void adjustVolume(boolean volUp) {
        boolean audioStreamChanged = false;
        boolean callStreamChanged = false;
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
        while (iterator.hasNext()) {
            WeakReference<AddxBaseVideoView> next = iterator.next();
            AddxBaseVideoView addxBaseVideoView = next.get();
            if (addxBaseVideoView != null) {
                if (addxBaseVideoView.getIAddxPlayer() instanceof AddxVideoWebRtcPlayer) {
                    if (!callStreamChanged) {
                        LogUtils.w(TAG, "adjustVolume---------raiseCallVolume-----------");
                        if (volUp) {
                            AddxAudioSet.raiseCallVolume(fragment.getContext());
                        } else {
                            AddxAudioSet.lowerCallVolume(fragment.getContext());
                        }
                        callStreamChanged = true;
                    }
                    continue;
                }
                if (!audioStreamChanged) {
                    LogUtils.w(TAG, "-adjustVolume--------raiseMusicVolume-----------");
                    if (volUp) {
                        AddxAudioSet.raiseMusicVolume(fragment.getContext());
                    } else {
                        AddxAudioSet.lowerMusicVolume(fragment.getContext());
                    }
                    audioStreamChanged = true;
                }
            }
        }
    }

    public void updateOtherNotInPlayingOrPreparingUI() {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                if ((addxBaseVideoView != null) &&
                        (!addxBaseVideoView.isPlaying() && !addxBaseVideoView.isPrepareing())) {
                    addxBaseVideoView.refreshVideoView(addxBaseVideoView.getDataSourceBean());
                }
            }
        }
    }

    /**
     * Copies only the thumbnail time and URL into the list's bean with the same serial. No item is
     * redrawn here.
     */
    public void setPlayerViewThumbImg(DeviceBean deviceBean) {
        if (deviceBean == null) return;
        DeviceBean dataSource = getDeviceBean(deviceBean.getSerialNumber());
        if (dataSource != null) {
            dataSource.setThumbImgTime(deviceBean.getThumbImgTime());
            dataSource.setThumbImgUrl(deviceBean.getThumbImgUrl());
        }
    }

    /**
     * Casts each item's data to DeviceBean and returns the first with an equal serial. Null comes
     * back when none matches, including for a null serial.
     */
    public DeviceBean getDeviceBean(String serial) {
        List<MultiItemDevice> mulItemDevices = getData();
        for (MultiItemDevice multiItemDevice:mulItemDevices) {
            DeviceBean deviceBean1 = (DeviceBean) multiItemDevice.getData();
            if (deviceBean1.getSerialNumber().equals(serial)) {
                return deviceBean1;
            }
        }
        return null;
    }

    public void refreshDeviceDataAndItem(DeviceBean deviceBean) {
        DeviceBean dataSource = getDeviceBean(deviceBean.getSerialNumber());
        if (dataSource != null) {
            // Copies into the bean already in the list rather than replacing it, so views and
            // items holding that object see the new values.
            dataSource.copy(deviceBean);
            for (int i = 0; i < mData.size(); i++) {
                // Matches by identity and notifies only the first position holding that same
                // object.
                if (mData.get(i).getData() == dataSource) {
                    notifyItemChanged(i);
                    break;
                }
            }
            AddxBaseVideoView videoView = getVideoViewByBean(dataSource);
            // A registered view showing the camera is refreshed in place. Without one, the whole
            // list is rebound.
            if (videoView != null) {
                videoView.setDataSourceBean(dataSource);
                videoView.setDeviceState(false, false);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public AddxBaseVideoView getVideoViewByBean(DeviceBean deviceBean) {
        if (deviceBean == null) return null;
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                if (addxBaseVideoView != null && addxBaseVideoView.getDataSourceBean().getSerialNumber().equals(deviceBean.getSerialNumber())) {
                    return addxBaseVideoView;
                }
            }
        }
        return null;
    }

    public AddxBaseVideoView getVideoView(String key) {
        // Returns null when the key is absent or its view was already collected.
        if ((allPlayers != null) && (allPlayers.containsKey(key))) {
            return allPlayers.get(key).get();
        }
        return null;
    }

    public void netNoWifiTip(Context context) {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                // At the first view playing or in play state 1, the data-use toast is shown once
                // and the network dialog preference is turned off. With no such view nothing
                // changes.
                if (addxBaseVideoView != null && (addxBaseVideoView.isPlaying() || (addxBaseVideoView.getPlayState() == 1))) {
                    ToastUtils.showShort(R.string.pay_attention_data);
                    SharePreManager.getInstance(context).setShowNetworkDialog(false);
                    return;
                }
            }
        }
    }

    public void refreshDeviceList() {
        // Needs setCurrentFragment to have been called first.
        fragment.refreshDataWithAnim();
    }

    public void refreshDeviceListWhenNetChange(boolean isNetWorkAvailable) {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                if (addxBaseVideoView != null) {
                    // Every live view gets the new network state, whatever it is doing.
                    addxBaseVideoView.updateStateAndUIWhenNetChange(isNetWorkAvailable);
                }
            }
        }
    }

    public void stopOtherPrepraingOrPlayingView(AddxBaseVideoView videoView) {
        Collection<WeakReference<AddxBaseVideoView>> values = allPlayers.values();
        if (values != null) {
            Iterator<WeakReference<AddxBaseVideoView>> iterator = values.iterator();
            while (iterator.hasNext()) {
                WeakReference<AddxBaseVideoView> next = iterator.next();
                AddxBaseVideoView addxBaseVideoView = next.get();
                if (addxBaseVideoView != null) {
                    // The given view is recorded as wanted and each view stopped here as unwanted.
                    // Other idle views keep their earlier entry, and the given view is recorded
                    // only if it is registered.
                    if (addxBaseVideoView != videoView) {
                        if (addxBaseVideoView.isPlaying() || addxBaseVideoView.isPrepareing()) {
                            addxBaseVideoView.stopPlay();
                            mHopePlayerViewStateMap.put(addxBaseVideoView.getDataSourceBean().getSerialNumber(), false);
                        }
                    } else {    // 记录当前 item 的播放状态
                        mHopePlayerViewStateMap.put(addxBaseVideoView.getDataSourceBean().getSerialNumber(), true);
                    }
                }
            }
        }
    }

    public void resumePlayerView(LiveAddxVideoView liveAddxVideoView) {
        Boolean aBoolean = mHopePlayerViewStateMap.get(liveAddxVideoView.getDataSourceBean().getSerialNumber());
        // Starts the view only when its serial was last recorded as true. Unrecorded serials and
        // false entries stay stopped.
        if ((aBoolean != null) && aBoolean) {
            liveAddxVideoView.startPlay();
        }
    }
}
