/*
 * Binds each location to a row showing its name, with the edit icon visible only while edit mode
 * is on; the flag is read at bind time, so changing it affects only rows bound afterward unless
 * the data is refreshed.
 */
package com.ai.guard.vicohome.modules.home.addDevice;

import com.ai.addx.model.LocationBean;
import com.ai.guard.vicohome.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LocationManagerAdapter extends BaseQuickAdapter<LocationBean, BaseViewHolder> {

    public LocationManagerAdapter(int layoutResId, List<LocationBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocationBean item) {
        helper.setText(R.id.tv_location_name, item.getLocationName());
        helper.setVisible(R.id.iv_edit, isEditMode);
    }

    private boolean isEditMode;

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }
}
