/*
 * Keeps per-camera rocker state for live view: joystick moves become rotate commands on the
 * device's WebRTC player, and preset positions (saved points) are cached per serial number in one
 * shared map. Loading presets from the server fills the cached list in place and then notifies
 * every registered OnDataChange listener. Removing a preset notifies them the same way, so
 * listeners receive the same list object that getProLocationData hands out. It also reports
 * tracking events for rocker touches, preset display and sport-track switching. It answers whether
 * sport tracking is on from the cached device config.
 */
package com.ai.addxvideo.addxvideoplay;

import android.content.Context;

import com.belvovia.common.utils.LogUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.UserConfigBean;
import com.ai.addx.model.request.RockerPositionEntry;
import com.ai.addx.model.request.SerialNoEntry;
import com.ai.addx.model.response.PreLocationResponse.DataBean.PreLocationBean;
import com.ai.addxbase.DeviceConfigHelp;
import com.ai.addxnet.ApiClient;
import com.ai.addxvideo.addxvideoplay.addxplayer.AddxPlayerManager;
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.AddxVideoWebRtcPlayer;
import com.ai.addxvideo.track.other.TrackManager;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RockerControlManager {
    private static final boolean ROCKER_BY_WEBRTC = true;
    private static final String TAG = "RockerControlManager";
    /**
     * Created lazily by getInstance and then shared, so one instance holds the cached presets and
     * listeners for every camera.
     */
    private static RockerControlManager sInstance;
    /**
     * Holds only the most recent rotateByMQTT request so release() can cancel it; each new request
     * overwrites the reference.
     */
    private Subscription mPositionSubscribe;

    private List<OnDataChange> mChangeListener = new ArrayList<>();
    private List<OnSportTrackChange> mSportChangeListener = new ArrayList<>();
    /**
     * Keyed by device serial number; each value is the list handed to callers, and it is changed
     * in place on reload or removal.
     */
    private Map<String,List<PreLocationBean>> mPreLocationDatas = new HashMap<>();


    public static RockerControlManager getInstance() {
        if(sInstance == null){
            sInstance = new RockerControlManager();
        }
        return sInstance;
    }

    /**
     * Both joystick axes are negated and passed in swapped order, vertical first: for v = 0.5 and
     * v1 = -0.2 the player gets rotateRocker(0.2, -0.5). Nothing is sent when the view's player is
     * not an AddxVideoWebRtcPlayer.
     */
    public void onPositionChange(float v, float v1, String serialNumber, IAddxView view) {
        float h = -v;
        float v0 = -v1;
        if(view.getAddxPlayer() instanceof AddxVideoWebRtcPlayer){
            ((AddxVideoWebRtcPlayer)view.getAddxPlayer()).rotateRocker(v0, h);
        }
    }

    private void rotateByMQTT(float yaw, float pitch,String serialNumber) {
        RockerPositionEntry request = new RockerPositionEntry();
        request.yaw = yaw;
        request.pitch = pitch;
        request.serialNumber = serialNumber;
        LogUtils.df(TAG,"rocker request info =: %s",JSON.toJSONString(request));
        // The request runs on the IO scheduler, and the result or error is logged on the main
        // thread; a failure is only logged, not retried.
        mPositionSubscribe = ApiClient.getInstance().uploadCameraRockerInfo(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(s->{
                    LogUtils.d(TAG,JSON.toJSONString(s));
                },e->{
                    LogUtils.e(TAG,"position error",e);
                });
    }

    private void rotateByWebRTC(float h, float v0, String serialNumber) {
        AddxPlayerManager.getInstance().getWebRTCPlayer(serialNumber);
    }

    /**
     * Cancels only the last stored MQTT request; preset data and listeners are kept.
     */
    public void release(){
        if(mPositionSubscribe != null){
            mPositionSubscribe.unsubscribe();
        }
    }

    public void putProLocationData(String serialNumber,List<PreLocationBean> list){
        mPreLocationDatas.put(serialNumber,list);
    }

    /**
     * Does nothing when the serial has no cached list or no preset carries the id; only the first
     * matching preset is removed.
     */
    public void removeProLocationData(String serialNumber,int id){
        if(mPreLocationDatas.containsKey(serialNumber)){
            List<PreLocationBean> list = mPreLocationDatas.get(serialNumber);
            for(PreLocationBean bean : list){
                if(bean.id == id){
                    list.remove(bean);
                    // listeners are notified only when a point was actually removed
                    for(OnDataChange listener : mChangeListener){
                        listener.onChange(serialNumber,list);
                    }
                    // Returning right after the removal ends the for-each loop; advancing its
                    // iterator after list.remove would throw ConcurrentModificationException on an
                    // ArrayList.
                    return;
                }
            }
        }
    }

    /**
     * Never returns null: a missing serial gets an empty list that is stored first, so a later
     * onLoadPreLocationData fills the very list the caller already holds.
     */
    public List<PreLocationBean> getProLocationData(String serialNumber){
        List<PreLocationBean> list = mPreLocationDatas.get(serialNumber);
        if(list != null){
            LogUtils.d(TAG,"use old data for 收藏点  sn = " + serialNumber);
            return list;
        }else {
            LogUtils.d(TAG,"create new data for 收藏点  sn = " + serialNumber);
            list = new ArrayList<>();
            mPreLocationDatas.put(serialNumber,list);
            return list;
        }
    }

    /**
     * The point string goes unchanged to the WebRTC player's move command, and other player types
     * ignore the call. getPlayer may create or replace this device's player as a side effect.
     */
    public void onRotateToProLocation(Context context, DeviceBean deviceOfSn, String point) {
        IVideoPlayer player = AddxPlayerManager.getInstance().getPlayer(deviceOfSn);
        if(player instanceof AddxVideoWebRtcPlayer){
            AddxVideoWebRtcPlayer newPlayer = (AddxVideoWebRtcPlayer) player;
            newPlayer.sendMoveToCoordinateCommand(point);
        }
    }

    public void onLoadPreLocationData(String serialNumber) {
        SerialNoEntry deviceInfo = new SerialNoEntry(serialNumber);
        // Server presets replace the cached list's contents in place rather than swapping the map
        // entry, which keeps earlier references from getProLocationData current.
        ApiClient.getInstance().loadPreLoacation(deviceInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(s->{
                    // A negative result code counts as failure: the cache is left as it is and no
                    // listener is called.
                    if (s.getResult() < 0) {
                        return;
                    }
                    LogUtils.d(TAG,"mChangeListener.size = " + mChangeListener.size());
                    List<PreLocationBean> list = getProLocationData(serialNumber);
                    // An answer without data or list empties the cache, so listeners then see zero
                    // presets.
                    if(s.data != null && s.data.list != null){
                        list.clear();
                        list.addAll(s.data.list);
                    }else {
                        list.clear();
                    }
                    for(OnDataChange listener : mChangeListener){
                        listener.onChange(serialNumber,list);
                    }
                },e->{
                    LogUtils.e(TAG,"获取预设位置失败",e);
                });
    }

    /**
     * Reports one switch-click tracking event: state becomes open or close, and isRoll picks
     * move_track over people_detection. resultState and errorMsg are sent as given.
     */
    public void setSportTrackState(IAddxView cameraView,boolean state,boolean resultState,String errorMsg,boolean isRoll) {
        HashMap<String, Object> trackMap = TrackManager.get().getSegmentation(TrackManager.EventPair.LIVE_REMOTECONTROL_SPORTTRACK_SWITCH_CLICK);
        trackMap.put("live_player_way",cameraView.isFullScreen()?"fullscreen":"halfscreen");
        trackMap.put("switch_status",state?"open":"close");
        trackMap.put("result",resultState);
        trackMap.put("error_msg",errorMsg);
        trackMap.put("track_mode",isRoll?"move_track":"people_detection");
        TrackManager.get().reportEvent(trackMap);
    }

    public void onRockerStartTouch(IAddxView cameraView) {
        HashMap<String, Object> trackMap = TrackManager.get().getSegmentation(TrackManager.EventPair.LIVE_REMOTECONTROL_ROTATE);
        trackMap.put("live_player_way",cameraView.isFullScreen()?"fullscreen":"halfscreen");
        TrackManager.get().reportEvent(trackMap);
    }

    public void onPreLocationShow(IAddxView cameraView) {
        HashMap<String, Object> trackMap = TrackManager.get().getSegmentation(TrackManager.EventPair.LIVE_REMOTECONTROL_SAVEPOINT_SHOW);
        trackMap.put("live_player_way",cameraView.isFullScreen()?"fullscreen":"halfscreen");
        TrackManager.get().reportEvent(trackMap);
    }

    /**
     * The contains check ignores duplicates, so a listener registered twice is still called once
     * per change.
     */
    public void addListener(OnDataChange listener) {
        if(!mChangeListener.contains(listener)){
            mChangeListener.add(listener);
        }
    }

    public void removePrelocationListener(OnDataChange listener) {
        mChangeListener.remove(listener);
    }

    public void addSportTrackListener(OnSportTrackChange listener){
        if(!mSportChangeListener.contains(listener)){
            mSportChangeListener.add(listener);
        }
    }

    public void removeSportTrackListener(OnSportTrackChange listener){
        mSportChangeListener.remove(listener);
    }


    public interface OnDataChange{
        void onChange(String sn,List<PreLocationBean> beans);
    }

    public interface OnSportTrackChange{
        void onChange(boolean sportTrackState);
    }

    /**
     * Returns false while no config is cached for the serial; otherwise it mirrors the sport-track
     * flag of the cached config.
     */
    public boolean canRotate(String serial) {
        UserConfigBean config = DeviceConfigHelp.getCacheConfig(serial);
        if(config == null){
            return false;
        }else {
            return DeviceConfigHelp.isSportTrackOpen(config);
        }
    }
}
