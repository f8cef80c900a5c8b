/*
 * Builds event segmentation maps from device, app, user and network fields and reports events in
 * two ways: to the backend through ApiClient.reportLocalEvent on an IO thread and, once the
 * Countly SDK is initialized, to Countly. reportEvent and endEvent first normalize the map in
 * place with checkSegmentation and then read the event name from its "key" entry, so callers pass
 * maps built by getSegmentation or copySegmentation. startEvent only starts a Countly timed event,
 * which endEvent closes by the same name. App, user and country fields come from the shared
 * AddxTrack instance.
 */
package com.ai.addxvideo.track;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.belvovia.common.rxjava.BaseSubscriber;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetworkUtil;
import com.belvovia.common.utils.PackageUtils;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxnet.ApiClient;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ly.count.android.sdk.Countly;

import rx.schedulers.Schedulers;

public class CountlyTrackManager implements IThirdTrackManager {
    private static final String TAG = "CountlyTrackManager";
    /**
     * Map keys under which the event name and event code are stored in a segmentation.
     */
    public interface CountlyKey{
        public static final String EVENT_NAME = "key";
        public static final String EVENT_CODE = "eventCode";
    }

    @Override
    public HashMap<String, Object> getBaseSegmentation() {
        // A new map each call, with network and current_time read at call time, so it reflects the
        // moment it is built.
        HashMap<String,Object> param = new HashMap<>();
        // device_id and countly_id both hold the Countly device id, which is an empty string
        // before Countly is initialized.
        param.put("device_id", getDeviceID());
        param.put("device_type", 1);
        param.put("version_name", PackageUtils.getAppVersionName(AddxTrack.getInstance().mContext));
        param.put("version_code", PackageUtils.getAppVersionCode(AddxTrack.getInstance().mContext));
        param.put("buildEnv", AddxTrack.getInstance().mBuildEnv);
        param.put("applicationId", PackageUtils.getApplicationid(AddxTrack.getInstance().mContext));
        param.put("flavor", AddxTrack.getInstance().mFlavor);
        param.put("countly_id", getDeviceID());
        Log.d("Countly", "countlyUserID"+"="+getDeviceID());
        param.put("country", AddxTrack.getInstance().mCountry);
        param.put("user_id", AddxTrack.getInstance().mUserid);
        NetworkUtil.NetworkType networkType = NetworkUtil.getNetworkType(AddxTrack.getInstance().mContext);
        String cellOperator = NetworkUtil.getCellOperator(AddxTrack.getInstance().mContext);
        // Cellular types prefix the operator name, so a 4G link gives the operator followed by
        // "4G". WiFi, no network and ethernet give fixed strings, and anything else gives
        // "unknow".
        switch (networkType) {//网络类型
            case NETWORK_2G:
                param.put("network", cellOperator + "2G");
                break;
            case NETWORK_3G:
                param.put("network", cellOperator + "3G");
                break;
            case NETWORK_4G:
                param.put("network", cellOperator + "4G");
                break;
            case NETWORK_WIFI:
                param.put("network", "WIFI");
                break;
            case NETWORK_NO:
                param.put("network", "off");
                break;
            case NETWORK_ETHERNET:
                param.put("network", "ethernet");
                break;
            default:
                param.put("network", "unknow");
                break;
        }
        param.put("device_name",Build.MODEL);
        param.put("deviceOS",Build.VERSION.RELEASE);
        param.put("current_time",System.currentTimeMillis());
        return param;

    }

    public HashMap<String,Object> getSegmentation(String key ,String eventCode){
        // Base fields come first, then key and eventCode are added under names that do not collide
        // with them.
        HashMap<String,Object> param =  getBaseSegmentation();
        param.put(CountlyKey.EVENT_NAME, key);
        param.put(CountlyKey.EVENT_CODE, eventCode);
        return param;
    }

    public  HashMap<String,Object> getSegmentation(Pair<String,String> segmentation){
        return getSegmentation(segmentation.first,segmentation.second);
    }

    @Override
    public HashMap<String, Object> copySegmentation(HashMap<String, Object> segmentation, Pair<String, String> pair) {
        // Mutates and returns the passed map itself, so reusing one base map across events
        // overwrites its key and eventCode each time.
        segmentation.put(CountlyKey.EVENT_NAME, pair.first);
        segmentation.put(CountlyKey.EVENT_CODE, pair.second);
        return segmentation;
    }

    public String  getDeviceID(){
        if(Countly.sharedInstance().isInitialized()) {
            return Countly.sharedInstance().getDeviceID();

        }else{
            return "";
        }
    }



    public  void reportEvent(Map<String,Object> segmentation){
        // Normalization runs before the name is read, so a null or empty name is reported as the
        // string "null".
        checkSegmentation(segmentation);
        String key =(String) segmentation.get(CountlyKey.EVENT_NAME);
        // The backend report is sent whether or not Countly is initialized.
        reportEventToServer("click", key, segmentation);
        if(Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().events().recordEvent(key, segmentation);
            LogUtils.d(TAG, "reportEvent : " + key + "  "+ JSON.toJSONString(segmentation)+"   isInitialized : " + true);
        }else{
            if (Countly.sharedInstance().isInitialized()) {
                LogUtils.d(TAG, "reportEvent : " + key + "  "+ JSON.toJSONString(segmentation)+"   isInitialized init success? : " + true );
                Countly.sharedInstance().events().recordEvent(key, segmentation);
            }else {
                LogUtils.d(TAG, "reportEvent : " + key + "  "+ JSON.toJSONString(segmentation)+"   isInitialized init success? : " + false );
            }
        }

    }
    public  void startEvent(Pair<String,String> segmentation){
         // Only the pair's first value is used as the event name. The second is only logged, and
         // nothing is normalized or sent to the backend.
         String key =segmentation.first;
        if(Countly.sharedInstance().isInitialized()) {
            boolean endSuccess = Countly.sharedInstance().events().startEvent(key);
            LogUtils.d(TAG, "reportEvent : " + key + "  "+ JSON.toJSONString(segmentation)+"startSccess :"+endSuccess+"   isInitialized : " + true);
        }else{
            if (Countly.sharedInstance().isInitialized()) {
                boolean endSuccess = Countly.sharedInstance().events().startEvent(key);
                LogUtils.d(TAG, "reportEvent : " + key + "  "+ JSON.toJSONString(segmentation)+"startSccess :"+endSuccess+"   isInitialized init success? : " + true );
            }else {
                LogUtils.d(TAG, "reportEvent : " + key + "  "+ JSON.toJSONString(segmentation)+"startSccess :false" + "   isInitialized init success? : " + false );
            }
        }

    }

    public void reportEventToServer(String type, String key,Map<String,Object> value) {
        // Returns silently for a null map or an empty key or type. type is used only in this check
        // and is not sent.
        if (value == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
            return;
        }
        // Both subscription and observation run on the IO scheduler, so the callbacks run off the
        // main thread and only log the outcome.
        ApiClient.getInstance()
                .reportLocalEvent(value)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResponse>() {

                    @Override
                    public void doOnError(Throwable e) {
                        LogUtils.e(TAG, "report error key = " + key);
                    }

                    @Override
                    public void doOnNext(BaseResponse baseResponse) {
                        LogUtils.d(TAG, "report success key = " + key +" \n value = " + JSON.toJSONString(value) );
                    }
                });
    }

    public  void endEvent(Map<String,Object> value){
        checkSegmentation(value);
        String key =(String) value.get(CountlyKey.EVENT_NAME);
        //持续时间
        reportEventToServer("time", key, value);
        if(Countly.sharedInstance().isInitialized()) {
            // Count 1 and sum 0; Countly matches this to the earlier startEvent with the same key
            // to measure the duration.
            boolean endSuccess = Countly.sharedInstance().events().endEvent(key, value, 1, 0);
            LogUtils.d(TAG, "reportEvent : " + key + "  "+ JSON.toJSONString(value)+"endSccess :"+endSuccess+"   isInitialized : " + true);
        }else{
            if (Countly.sharedInstance().isInitialized()) {
                boolean endSuccess = Countly.sharedInstance().events().endEvent(key, value, 1, 0);
                LogUtils.d(TAG, "reportEvent : " + key + "  "+ JSON.toJSONString(value)+"endSccess :"+endSuccess+"   isInitialized init success? : " + true );
            }else {
                LogUtils.d(TAG, "reportEvent : " + key + "  "+ JSON.toJSONString(value)+"endSccess :false" + "   isInitialized init success? : " + false );
            }
        }

    }

    /**
     * Null and empty-string values become "null", and unsupported types become their toString, so
     * a Long 5 becomes "5". Only values of existing keys are replaced while iterating, so the key
     * set does not change during the loop.
     */
    private void checkSegmentation(Map<String,Object> segmentation){
        Set<String> sets = segmentation.keySet();
        for (String key:sets){
            Object object =segmentation.get(key);
            if(object == null){
                segmentation.put(key, "null");
            }else if(object instanceof String){
                if(((String) object).length()==0){
                    segmentation.put(key, "null");
                }
            }else if(!checkCountlySupportType(object)){
                LogUtils.e(TAG,"countly error , please reset value type , not support key "+key);
                segmentation.put(key,object.toString());
            }
        }
    }

    /**
     * Only String, Integer, Double and Boolean pass. Long, Float and every other type fail and are
     * converted to strings by checkSegmentation.
     */
    public boolean checkCountlySupportType(Object object){
        if (object instanceof String){
            return true;
        }else if (object instanceof Integer){
            return true;
        }else if (object instanceof Double){
            return true;
        }else if (object instanceof Boolean){
            return true;
        }
        return false;

    }
}
