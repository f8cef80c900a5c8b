package com.ai.guard.vicohome.modules.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.MultiItemDevice;
import com.ai.addxbase.DirManager;
import com.ai.addxvideo.addxvideoplay.IAddxViewCallback;
import com.ai.addxvideo.addxvideoplay.LiveAddxVideoView;
import com.ai.guard.vicohome.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;

/**
 * One camera card: the camera's live view (name, state, picture, play) in rl_parent, with the
 * replay, settings and share buttons under it. A card keeps its live view while it shows the same
 * camera, so a playing camera goes on playing when the list is bound again. Without a picture of
 * its own yet, the card shows the cloud's latest pushed picture.
 */
public class LiveViewHolder extends BaseViewHolder {
    private IAddxViewCallback mIAddxViewCallback;

    public LiveViewHolder(View view) {
        super(view);
    }

    public void setIAddxViewCallback(IAddxViewCallback callback) {
        mIAddxViewCallback = callback;
    }

    public void onBind(Context context, int position, MultiItemDevice item) {
        DeviceBean bean = (DeviceBean) item.getData();
        FrameLayout parent = getView(R.id.rl_parent);
        LiveAddxVideoView player = null;
        if (parent.getChildCount() > 0 && parent.getChildAt(0) instanceof LiveAddxVideoView) {
            player = (LiveAddxVideoView) parent.getChildAt(0);
            DeviceBean shown = player.getDataSourceBean();
            if (shown == null || !shown.getSerialNumber().equals(bean.getSerialNumber())) {
                if (player.isPlaying() || player.isPrepareing()) {
                    player.stopPlay();
                }
                parent.removeAllViews();
                player = null;
            }
        }
        if (player == null) {
            player = new LiveAddxVideoView(context);
            parent.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            player.init(context, bean, mIAddxViewCallback);
            // An offline or sleeping camera shows its state at once; an online one waits for play.
            player.setDeviceState(false, false);
        } else {
            player.refreshVideoView(bean);
        }
        player.setMIsSplit(item.getItemType() == 3 || item.getItemType() == 4);
        if (getBindingAdapter() instanceof DeviceAdapter) {
            ((DeviceAdapter) getBindingAdapter()).putWeakPlayer(position + bean.getSerialNumber(), player);
        }
        showPushedPicture(context, player, bean);
        addOnClickListener(R.id.item_replay, R.id.item_setting, R.id.item_share);
    }

    private void showPushedPicture(Context context, LiveAddxVideoView player, DeviceBean bean) {
        ImageView thumb = player.findViewById(com.ai.addxvideo.R.id.iv_thumb);
        if (thumb == null || bean.getThumbImgUrl() == null || player.isPlaying()
                || new File(DirManager.getInstance().getCoverPath(bean.getSerialNumber())).exists()) {
            return;
        }
        Glide.with(context).load(bean.getThumbImgUrl()).into(thumb);
    }
}
