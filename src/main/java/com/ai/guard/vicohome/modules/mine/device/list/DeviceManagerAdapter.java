/*
 * Binds each DeviceBean to a row with its name, a Glide-loaded icon with a placeholder, a second
 * text line and a status label and icon. The isAdmin flag, set by the owning fragment, chooses the
 * second line. It shows the location name for the user's own devices, or a "shared by" label
 * followed by the admin's name in the theme colour.
 */
package com.ai.guard.vicohome.modules.mine.device.list;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ai.addx.model.DeviceBean;
import com.ai.guard.vicohome.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DeviceManagerAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {
    /**
     * The flag is read each time a row binds, so it should be set before data arrives. Changing it
     * later does not rebind rows already shown.
     */
    private boolean isAdmin;

    public DeviceManagerAdapter(int layoutResId, @Nullable List<DeviceBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {
        helper.setText(R.id.tv_device_name, item.getDeviceName());
        Glide.with(mContext).load((item.getIcon())).placeholder(R.mipmap.ic_camera_place_holder_small).into((ImageView) helper.getView(R.id.iv_logo));
        if (isAdmin) {
            helper.setText(R.id.tv_location_name, item.getLocationName());
        } else {
            String shareByStr = mContext.getString(R.string.shared_by_label);
            // The leading space keeps the label and the name apart in the combined text.
            String adminName = " " + item.getAdminName();
            int colorRes = mContext.getResources().getColor(R.color.theme_color);
            SpannableString spannableString = new SpannableString(shareByStr + adminName);
            // The colour span starts where the label ends and runs to the end of the text. For
            // example, a 10-character label followed by a 4-character name part colours the range
            // 10 to 14, so only the name part is tinted.
            spannableString.setSpan(new ForegroundColorSpan(colorRes),
                    shareByStr.length(), (shareByStr + adminName).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.tv_location_name, spannableString);
        }
        // Only an online value of 0 counts as offline, and any other value takes the online
        // branch.
        if (item.getOnline() == 0) {
            helper.setTextColor(R.id.tv_device_statue,mContext.getResources().getColor(R.color.theme_color_a30));
            helper.setText(R.id.tv_device_statue, R.string.offline);
            helper.setImageResource(R.id.iv_image_statue, R.mipmap.device_statue_offline);
        } else {
            helper.setTextColor(R.id.tv_device_statue,mContext.getResources().getColor(R.color.theme_color));
            // Models that cannot stand by always show online. Standby-capable models show online
            // only when awake is 1 and show sleep otherwise.
            if (!item.getDeviceModel().canStandby){
                helper.setText(R.id.tv_device_statue, R.string.online);
            }else{
                if (item.getAwake() == 1) {
                    helper.setText(R.id.tv_device_statue, R.string.online);
                } else {
                    helper.setText(R.id.tv_device_statue, R.string.sleep);
                }
            }

            // The online and sleep states both use the active status icon, so only the label tells
            // them apart.
            helper.setImageResource(R.id.iv_image_statue, R.mipmap.device_statue_active);
        }
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean getIsAdmin() {
        return this.isAdmin;
    }

}
