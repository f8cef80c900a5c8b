/*
 * Stores video-module settings per device in one private SharedPreferences file: the chosen live
 * resolution, the newest thumbnail refresh times and URL, and an expiry time for cached P2P server
 * data. Keys join a fixed prefix or suffix with the serial number. Writes use apply(), so they are
 * saved asynchronously.
 */
package com.ai.addxvideo.addxvideoplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.Ratio;

/**
 * Description:this class is used to save info for video module
 */
public class VideoSharePreManager {

    private static final String THUMB_IMG_TIME = "thumb_img_time";
    private static final String THUMB_IMG_Local_TIME = "thumb_img_local_time";
    private static final String P2P_SERVER_ADDR_PERIOD = "p2p_server_addr_period";
    private static final String THUMB_IMG_URL = "thumb_img_url";

    private static final String PREF_NAME = "addx_video";
    private final SharedPreferences mPreference;

    private static VideoSharePreManager sInstance;

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive.
     */
    public static synchronized VideoSharePreManager getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new VideoSharePreManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private VideoSharePreManager(Context appContext) {
        mPreference = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLiveRatio(DeviceBean deviceBean, Ratio ratio) {
        String key = "LIVE_RATIO" + deviceBean.getSerialNumber();
        mPreference.edit().putString(key, ratio.name()).apply();
    }

    /**
     * With nothing saved, the default depends on the model: P1080 when canRotate is set, otherwise
     * P720. A saved name that no longer matches a Ratio constant also falls back to P720.
     */
    public Ratio getLiveRatio(DeviceBean deviceBean) {
        String key = "LIVE_RATIO" + deviceBean.getSerialNumber();
        String ratioStr = mPreference.getString(key, "");
        if (TextUtils.isEmpty(ratioStr)) {
            if (deviceBean.getDeviceModel().canRotate) {
                return Ratio.P1080;
            } else {
                return Ratio.P720;
            }
        }
        try {
            return Ratio.valueOf(ratioStr);
        } catch (Exception e) {
            return Ratio.P720;
        }
    }

    /**
     * The stored time only moves forward: with 100 stored, a freshTime of 90 is ignored and the
     * URL is left unchanged. freshTime must be non-null because the comparison unboxes it.
     */
    public void setThumbImgServerLastFresh(String sn, Long freshTime,String url) {
        if(getThumbImgLastServerFreshTime(sn) < freshTime){
            String key = sn + THUMB_IMG_TIME;
            mPreference.edit().putLong(key, freshTime).apply();
            key = sn + THUMB_IMG_URL;
            mPreference.edit().putString(key, url).apply();
        }
    }

    public Long getThumbImgLastServerFreshTime(String sn) {
        String key = sn + THUMB_IMG_TIME;
        return mPreference.getLong(key, 0l);
    }

    public void setThumbImgLocalLastFresh(String sn, Long freshTime) {
        if(getThumbImgLastLocalFreshTime(sn) < freshTime) {
            String key = sn + THUMB_IMG_Local_TIME;
            mPreference.edit().putLong(key, freshTime).apply();
        }
    }

    public Long getThumbImgLastLocalFreshTime(String sn) {
        String key = sn + THUMB_IMG_Local_TIME;
        return mPreference.getLong(key, 0l);
    }

    /**
     * The stored value is an absolute expiry in epoch milliseconds; with none saved it reads 0 and
     * the cache counts as invalid.
     */
    public boolean isP2pCacheValid(String serialNumber){
        String key = P2P_SERVER_ADDR_PERIOD + serialNumber;
        long validTime = mPreference.getLong(key,0);
        return validTime > System.currentTimeMillis();
    }

    /**
     * time must be the moment of expiry, not a duration, because isP2pCacheValid compares it with
     * the current clock.
     */
    public void setP2pCacheValid(String serialNumber,Long time){
        String key = P2P_SERVER_ADDR_PERIOD + serialNumber;
        mPreference.edit().putLong(key, time).apply();
    }
}
