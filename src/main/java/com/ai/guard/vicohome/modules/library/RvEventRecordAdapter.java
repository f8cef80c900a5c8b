/*
 * Binds each RecordBean to a row of the event record list: a Fresco thumbnail, a time label, a
 * duration label, a mark flag, a row of tag icons and an optional selection checkbox. Callers
 * steer the binding through state that convert reads only when a row is bound: the playing
 * position set by isplay, the comma-separated mark list and the checkbox switch, so rows must be
 * rebound after any of them changes. convert picks which FlowLayout gets the tags, findtag maps
 * each tag key to an icon, and addTag inflates a badge whose layout depends on that FlowLayout's
 * id.
 */
package com.ai.guard.vicohome.modules.library;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovia.common.ui.FlowLayout;
import com.belvovia.common.utils.StringUtils;
import com.ai.addx.model.RecordBean;
import com.ai.addxbase.GlobalStaticVariableKt;
import com.ai.addxbase.TagInfo;
import com.ai.addxbase.util.TimeUtils;
import com.ai.guard.vicohome.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RvEventRecordAdapter extends BaseQuickAdapter<RecordBean, BaseViewHolder> {
    /**
     * Stored by setMode.
     */
    private int mode;
    /**
     * Holder position of the playing row; it starts at 0, so until isplay is called the row at
     * holder position 0 gets the playing layout.
     */
    private int pos;
    /**
     * Map of tag keys to TagInfo, read once when the adapter is built; findtag ignores keys absent
     * from it.
     */
    private HashMap<String, TagInfo> mAllTag = GlobalStaticVariableKt.getTagInfos();
    /**
     * Comma-separated record ids; null means each item's own marked flag is used instead.
     */
    private String isMarkList;
    private boolean showCheckbox;


    public RvEventRecordAdapter(List<RecordBean> data) {
        super(R.layout.item_event_record, data);
    }

    public RvEventRecordAdapter() {
        super(R.layout.item_event_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordBean item) {
        // In BaseViewHolder, setGone's flag means shown: true makes the view VISIBLE and false
        // makes it GONE, while setVisible false only makes a view INVISIBLE.
        helper.setGone(R.id.question_reply, true);
        SimpleDraweeView thumb = helper.getView(R.id.item_thumb);
        // Passing the holder's old controller lets Fresco reuse it when a recycled row gets a new
        // image URL; a failed load can be retried by tapping.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(item.getImageUrl())
                .setTapToRetryEnabled(true)
                .setOldController(thumb.getController())
                .build();
        thumb.setController(controller);
        // A zero timestamp shows a placeholder; any other value is multiplied by 1000 in long
        // arithmetic before formatting.
        if (item.getTimestamp() == 0) {
            helper.setText(R.id.item_time, "--:--:--");
        } else {
            helper.setText(R.id.item_time, TimeUtils.formatHourMinuteSecondFriendly(item.getTimestamp() * 1000L));
        }
        // The period is split by 60 into two zero-padded fields, e.g. 125 gives "02:05"; -1 shows
        // "-:-" instead.
        int duration = (int) item.getPeriod();
        int hours = duration / 60;
        int minite = duration % 60;
        if (duration == -1) {
            helper.setText(R.id.tv_duration, String.format(Locale.getDefault(), "-:-"));
        } else {
            helper.setText(R.id.tv_duration, String.format(Locale.getDefault(), "%02d:%02d", hours, minite));
        }
        ImageView mark = helper.getView(R.id.item_flag);
        // With no mark list set, the item's own marked flag decides. Once a list is set, only an
        // id of the comma-separated list equal to the row's id marks the row.
        if (isMarkList == null && item.getMarked() == 1) {
            mark.setImageResource(R.mipmap.library_marked);
        } else if (isMarkList != null && Arrays.asList(isMarkList.split(",")).contains(String.valueOf(item.getId()))) {
            mark.setImageResource(R.mipmap.library_marked);
        } else {
            mark.setImageDrawable(null);
        }
        int id;
        // The playing row shows the playing label and the zone name and sends its tags to
        // tag_root_isplay. Every other row shows the play icon and sends its tags to tag_root. id
        // records which FlowLayout gets the tags.
        if (helper.getPosition() == pos) {
            helper.setVisible(R.id.tv_isplay, true);
            helper.setVisible(R.id.item_play, false);
            helper.setVisible(R.id.item_device_name, true);
            if (item.getActivityZoneName()!=null) {
                helper.setText(R.id.item_device_name, item.getActivityZoneName());
            }
            helper.setGone(R.id.tag_root, false);
            helper.setGone(R.id.tag_root_isplay, true);
            helper.setTextColor(R.id.item_time, mContext.getResources().getColor(R.color.bnav_text_selected));
            id = R.id.tag_root_isplay;
        } else {
            // tag_root_isplay is only shown here when the holder position equals the data size; in
            // all other cases it is collapsed.
            if (getData().size() == helper.getPosition()) {
                helper.setVisible(R.id.tag_root_isplay, true);
            } else {
                helper.setGone(R.id.tag_root_isplay, false);
            }
            helper.setVisible(R.id.tv_isplay, false);
            helper.setVisible(R.id.item_play, true);
            helper.setVisible(R.id.item_device_name, false);
            helper.setGone(R.id.tag_root, true);
            helper.setTextColor(R.id.item_time, mContext.getResources().getColor(R.color.black));
            id = R.id.tag_root;
        }
        String tags = item.getTags();
        FlowLayout root = helper.getView(id);
        // Cleared first because a recycled row still holds the previous item's badges.
        root.removeAllViews();
        if (!TextUtils.isEmpty(tags)) {
            try {
                String[] split = tags.split(",");
                // Tag i is paired with eventInfoList entry i. If that list is shorter, get throws,
                // and the catch ends the loop, keeping the badges added so far.
                for (int i = 0; i < split.length; i++) {
                    if (item.eventInfoList!=null){
                        if (!StringUtils.isEmpty(item.eventInfoList.get(i))){
                            findtag(split[i], root,item.eventInfoList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Visibility and checked state are reset on each bind so recycled rows don't keep another
        // item's checkbox.
        if (isShowCheckbox()) {
            helper.setVisible(com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record, true);
        } else {
            helper.setVisible(com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record, false);
        }
        helper.setChecked(com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record,item.isSelect());

        // These ids are registered so taps on the checkbox, the reply view and the thumbnail reach
        // the adapter's child-click listener instead of the row click.
        helper.addOnClickListener(com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record);
        helper.addOnClickListener(R.id.question_reply);
        helper.addOnClickListener(R.id.item_thumb);
    }

    /**
     * Adds at most one badge per key. Vehicle and package keys use fixed icons, and
     * "vehicle_enter", "vehicle_out", "package_drop_off" and "package_pick_up" also get the notify
     * overlay. Any other known key uses its TagInfo icon without an overlay, and unknown keys add
     * nothing.
     */
    public void findtag(String tagKey, FlowLayout flowLayout, String content) {
        boolean vehicle_enter = false;
        boolean vehicle = false;
        boolean package_pick_up = false;
        boolean _package = false;
        TagInfo tagInfo = mAllTag.get(tagKey);
        if (mAllTag.get(tagKey)!=null) {
            if (checkCarSport(tagKey)) {
                vehicle_enter = true;
            } else if (checkCar(tagKey)) {
                vehicle = true;
            } else if (checkPackageSport(tagKey)) {
                package_pick_up = true;
            } else if (checkPackage(tagKey)) {
                _package = true;
            } else {
                addTag(flowLayout, tagInfo.getIcon(), false,content);
            }
        }
        if (vehicle_enter) {
            addTag(flowLayout, R.mipmap.library_vehicle, true, content);
        } else if (vehicle) {
            addTag(flowLayout, R.mipmap.library_vehicle, false, content);
        }
        if (package_pick_up) {
            addTag(flowLayout, R.mipmap.library_package, true, content);
        } else if (_package) {
            addTag(flowLayout, R.mipmap.library_package, false, content);
        }
    }


    private void addTag(FlowLayout flowLayout, int icon, boolean isNotify, String content) {
        FrameLayout mFrameLayout;
        // Inside the playing row, the badge layout also shows the event text. Elsewhere only the
        // icon and optional overlay are shown, and content is not used.
        if (flowLayout.getId() == R.id.tag_root_isplay) {
            mFrameLayout = (FrameLayout) LayoutInflater.from(flowLayout.getContext()).inflate(R.layout.item_frame_tag, null, false);
            ImageView mImgBottom = (ImageView) mFrameLayout.findViewById(R.id.iv_bottom);
            mImgBottom.setImageResource(icon);
            if (isNotify) {
                ImageView mImgTop = (ImageView) mFrameLayout.findViewById(R.id.iv_top);
                mImgTop.setImageResource(R.mipmap.library_notify_has);
            }
            TextView mTvTag = mFrameLayout.findViewById(R.id.item_tag);
            mTvTag.setText(content);
            flowLayout.addView(mFrameLayout);

        } else {
            mFrameLayout = (FrameLayout) LayoutInflater.from(flowLayout.getContext()).inflate(R.layout.inflater_library_event, null, false);
            ImageView mImgBottom = (ImageView) mFrameLayout.findViewById(R.id.iv_bottom);
            mImgBottom.setImageResource(icon);
            if (isNotify) {
                ImageView mImgTop = (ImageView) mFrameLayout.findViewById(R.id.iv_top);
                mImgTop.setImageResource(R.mipmap.library_notify_has);

            }
            flowLayout.addView(mFrameLayout);
        }
    }


    private boolean checkCar(String item) {
        return item.equals("vehicle") || item.equals("vehicle_held_up");
    }

    private boolean checkCarSport(String item) {
        return item.equals("vehicle_enter") || item.equals("vehicle_out");
    }

    private boolean checkPackage(String item) {
        return item.equals("package") || item.equals("package_exist");
    }

    private boolean checkPackageSport(String item) {
        return item.equals("package_drop_off") || item.equals("package_pick_up");
    }
    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }


    /**
     * Does nothing while no RecyclerView is bound to the adapter.
     */
    public void scrollTo(int position) {
        if (getRecyclerView() != null) {
            getRecyclerView().scrollToPosition(position);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Only stores the position; the old and new playing rows change only after they are rebound.
     */
    public void isplay(int pos) {
        this.pos = pos;
    }

    public int getIsPlay() {
        return pos;
    }

    public String getIsMarkList() {
        return isMarkList;
    }

    /**
     * Passing null switches the mark icon back to each item's own marked flag.
     */
    public void setIsMarkList(String isMarkList) {
        this.isMarkList = isMarkList;
    }

}
