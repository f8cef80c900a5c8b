/*
 * Renders each active filter as a rounded chip with a close button. Each item is a
 * MultiItemFilterDevice wrapping a FilterItemBean. Device filters show the device name, joined to
 * a zone name by a middle dot when the data is a ZoneBean, and other filter types show a string
 * resource. After the text is set, the row is measured so its background radius and side padding
 * can follow its height.
 */
package com.a4x.a4xlibrary.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.Nullable;

import com.a4x.a4xlibrary.R;
import com.belvovia.common.utils.DensityUtils;
import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.ShapeUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.FilterItemBean;
import com.ai.addx.model.FilterType;
import com.ai.addx.model.MultiItemFilterDevice;
import com.ai.addx.model.ZoneBean;
import com.ai.addxbase.adapter.base.BaseQuickAdapter;
import com.ai.addxbase.adapter.base.BaseViewHolder;

import java.util.List;

public class RvFilterAdapter extends BaseQuickAdapter {

    private boolean managerMode;

    public RvFilterAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        FilterItemBean filterItemBean = (FilterItemBean) ((MultiItemFilterDevice) item).getData();
        String name = null;
        if (filterItemBean.getFilterType() == FilterType.DEVICE) {
            if (filterItemBean.getData() instanceof ZoneBean) {
                ZoneBean zoneBean = (ZoneBean) filterItemBean.getData();
                // A zoneNameId of 0 means no string resource, so the stored zone name is used, for
                // example "Garage·Driveway". Otherwise the id is resolved through the context.
                if (zoneBean.getZoneNameId() == 0) {
                    name = zoneBean.getDeviceName() + "·" + zoneBean.getZoneName();
                } else {
                    name = zoneBean.getDeviceName() + "·" + mContext.getString(zoneBean.getZoneNameId());
                }
            } else {
                // Device data that is not a ZoneBean is cast to DeviceBean, so any other type
                // throws ClassCastException.
                name = ((DeviceBean) filterItemBean.getData()).getDeviceName();
            }
        } else {
            name = mContext.getString(filterItemBean.getStringResId());
        }
        Logger.d(TAG, "name===========convert====" + name);
        helper.setText(R.id.filter_value, name)
                .addOnClickListener(R.id.iv_close);
        int color = Color.parseColor("#E5E5E5");
        int strokeWidth = DensityUtils.dp2px(0.6f);
        // Measuring with 0 specs (UNSPECIFIED) gives the wrapped height before layout. Half of it
        // becomes the corner radius for fully rounded ends, so a 40px row gives radius 20.
        helper.itemView.measure(0, 0);
        float md = helper.itemView.getMeasuredHeight() / 2f;
        GradientDrawable rectGraientDrawble = ShapeUtils.getRectGraientDrawble(strokeWidth, color, color, md);
        helper.getView(R.id.ll_item).setBackground(rectGraientDrawble);
        // Top padding is reused for the bottom, and side padding is a quarter of the height. The
        // cast binds before the division, so 20.5 becomes 20 and then 10.
        int paddingVertical = helper.itemView.getPaddingTop();
        helper.itemView.setPaddingRelative((int) md / 2, paddingVertical, (int) md / 2, paddingVertical);
    }

    public boolean isManagerMode() {
        return managerMode;
    }

    public void setManagerMode(boolean managerMode) {
        this.managerMode = managerMode;
    }

}
