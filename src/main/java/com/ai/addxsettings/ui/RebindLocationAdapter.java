/*
 * Binds each location row: the name goes into tv_location_name, and the iv_flag mark is shown only
 * for an entry whose select flag is set.
 */
package com.ai.addxsettings.ui;

import com.ai.addx.model.LocationBean;
import com.ai.addxsettings.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RebindLocationAdapter extends BaseQuickAdapter<LocationBean, BaseViewHolder> {
    public RebindLocationAdapter(int layoutResId, List<LocationBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocationBean item) {
        helper.setText(R.id.tv_location_name, item.getLocationName());
        helper.setVisible(R.id.iv_flag, item.isSelect());
    }
}
