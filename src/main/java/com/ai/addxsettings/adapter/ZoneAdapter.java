package com.ai.addxsettings.adapter;

import android.widget.ImageView;

import com.ai.addx.model.module.ZoneMultiEntry;
import com.ai.addxsettings.R;
import com.ai.addxvideo.addxvideoplay.view.ZoneView;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.List;

/**
 * The rows of the activity-zone screen: 0 the hint shown while the camera has no zone, 1 a zone
 * (the last live picture with the zone drawn over it, and its name), 2 the title over the zones the
 * camera cannot use, 3 such a zone with its delete button (a child click).
 */
public class ZoneAdapter extends BaseMultiItemQuickAdapter<ZoneMultiEntry, BaseViewHolder> {
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ZONE = 1;
    public static final int TYPE_BAD_TITLE = 2;
    public static final int TYPE_BAD_ZONE = 3;

    public ZoneAdapter(List<ZoneMultiEntry> data) {
        super(data);
        addItemType(TYPE_EMPTY, R.layout.item_zone_empty);
        addItemType(TYPE_ZONE, R.layout.item_zone);
        addItemType(TYPE_BAD_TITLE, R.layout.item_zone_bad_title);
        addItemType(TYPE_BAD_ZONE, R.layout.item_zone);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZoneMultiEntry item) {
        if (item.getItemType() != TYPE_ZONE && item.getItemType() != TYPE_BAD_ZONE) {
            return;
        }
        ZoneView.Zone zone = (ZoneView.Zone) item.getData();
        helper.setText(R.id.tv_zone_item_name, zone.getZoneName());
        ImageView picture = helper.getView(R.id.iv_zone_item_picture);
        if (item.getBitmap() != null) {
            picture.setImageBitmap(item.getBitmap());
        } else {
            picture.setImageResource(R.mipmap.zone_picture_placeholder);
        }
        ZoneView zoneView = helper.getView(R.id.zone_item_view);
        zoneView.setZones(Collections.singletonList(zone));
        boolean bad = item.getItemType() == TYPE_BAD_ZONE;
        helper.setGone(R.id.iv_zone_item_delete, bad);
        helper.setGone(R.id.iv_zone_item_arrow, !bad);
        if (bad) {
            helper.addOnClickListener(R.id.iv_zone_item_delete);
        }
    }
}
