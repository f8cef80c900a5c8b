/*
 * Adapter for a list of player rows. Each row shows the record's device name and an exit button,
 * then hands its position and record to the MediaPlayerHolder for player setup.
 */
package com.ai.guard.vicohome.list.adapter;

import com.ai.addx.model.RecordBean;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.list.holder.MediaPlayerHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class RvPlayerAdapter extends BaseQuickAdapter<RecordBean, MediaPlayerHolder> {

    public RvPlayerAdapter(List<RecordBean> data) {
        super(R.layout.item_player, data);
    }

    @Override
    protected void convert(MediaPlayerHolder helper, RecordBean item) {
        helper.addOnClickListener(R.id.iv_exit);
        helper.tvTitle.setText(item.getDeviceName());
    }

    @Override
    public void onBindViewHolder(MediaPlayerHolder holder, int position) {
        // super runs first so convert has set the title and click handler before the holder binds
        // its player to the record at this position.
        super.onBindViewHolder(holder, position);
        holder.onBind(mContext, position, mData.get(position));
    }
}
