/*
 * Adapter for the active filter chips. Each chip gets a label, a close button routed to the
 * adapter's child click listener, and a rounded border whose radius comes from the chip's own
 * measured height. The label depends on the filter type: device filters name the device, or the
 * device and zone joined by a middle dot. Other filters show their string as it is.
 */
package com.ai.guard.vicohome.list.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.SelectorUtils;
import com.belvovia.common.utils.SizeUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.FilterItemBean;
import com.ai.addx.model.FilterType;
import com.ai.addx.model.MultiItemFilterDevice;
import com.ai.addx.model.ZoneBean;
import com.ai.guard.vicohome.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RvFilterAdapter extends BaseQuickAdapter<MultiItemFilterDevice, BaseViewHolder> {

    /**
     * Only stored and returned by the accessors below; convert does not read it.
     */
    private boolean managerMode;

    public RvFilterAdapter(int layoutId, List<MultiItemFilterDevice> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemFilterDevice item) {
        FilterItemBean itemBean = (FilterItemBean) item.getData();
        String name;
        // Device filters carry either a ZoneBean or a DeviceBean; every other filter type is
        // expected to carry a plain String.
        if (itemBean.getFilterType() == FilterType.DEVICE) {
            if (itemBean.getData() instanceof ZoneBean) {
                ZoneBean zoneBean = (ZoneBean) itemBean.getData();
                name = zoneBean.getDeviceName() + "·" + zoneBean.getZoneName();
            } else {
                DeviceBean device = (DeviceBean) itemBean.getData();
                name = device.getDeviceName();
            }
        } else {
            name = (String) itemBean.getData();
        }
        // Long labels are cut to 15 characters plus an ellipsis, so a 20-character name becomes 18
        // characters.
        if (name.length() > 15) {
            name = name.substring(0, 15) + "...";
        }
        LogUtils.d(TAG, "name===========convert====" + name);
        // The close icon's click goes to the adapter's child click listener, not to the item
        // click.
        helper.setText(R.id.filter_value, name).addOnClickListener(R.id.iv_close);

        //圆角背景
        int colorNormal = Color.parseColor("#E5E5E5");
        // measure(0, 0) uses UNSPECIFIED specs for both axes, so the height is the natural content
        // height; half of it gives a pill radius, so 60px gives r 30.
        helper.itemView.measure(0, 0);
        float r = helper.itemView.getMeasuredHeight() / 2f;
        GradientDrawable rect = SelectorUtils.getRectGraientDrawble(SizeUtils.dp2px(0.6f), colorNormal, colorNormal, r);
        helper.getView(R.id.ll_item).setBackground(rect);

        int paddingV = helper.itemView.getPaddingTop();
        View itemView = helper.itemView;
        // Horizontal padding is half the radius, so r 30 gives 15px each side; vertical padding
        // keeps the current top value so the measured height stays stable across rebinds.
        int paddingH = (int) r / 2;
        itemView.setPaddingRelative(paddingH, paddingV, paddingH, paddingV);
    }

    public boolean isManagerMode() {
        return managerMode;
    }

    public void setManagerMode(boolean managerMode) {
        this.managerMode = managerMode;
    }
}
