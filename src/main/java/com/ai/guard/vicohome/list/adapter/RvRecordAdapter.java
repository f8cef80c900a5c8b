/*
 * Adapter for the recorded-clip list, whose row layout comes from the theme object. Each row shows
 * a thumbnail loaded through Fresco, a time or time range, the clip duration, the device name, a
 * marked or missing flag, and a row of tag icons. It also shows an optional checkbox whose clicks
 * go to the child click listener. The mode field switches the row between single-clip and grouped
 * form. Mode 0 shows one time and reads tags as a comma list. Any other mode shows a start-end
 * range, adds a stacked shadow when several clips are grouped, and reads tags as a JSON object.
 */
package com.ai.guard.vicohome.list.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvovia.common.ui.FlowLayout;
import com.ai.addx.model.RecordBean;
import com.ai.addxbase.GlobalStaticVariableKt;
import com.ai.addxbase.TagInfo;
import com.ai.addxbase.theme.ThemeLibraryViewBase;
import com.ai.addxbase.util.TimeUtils;
import com.ai.guard.vicohome.R;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RvRecordAdapter extends BaseQuickAdapter<RecordBean, BaseViewHolder> {
    /**
     * 0 selects single-clip rows; any other value selects the grouped range form.
     */
    private int mode;
    private boolean showCheckbox;
    /**
     * Tag table is read once when the adapter is built; tags missing from it produce no icon.
     */
    private HashMap<String, TagInfo> mAllTag = GlobalStaticVariableKt.getTagInfos();

    public RvRecordAdapter(List<RecordBean> data, ThemeLibraryViewBase viewHolder) {
        super(viewHolder.getRecordItemView(), data);
        this.viewHolder = viewHolder;
    }

    private ThemeLibraryViewBase viewHolder;


    @Override
    protected void convert(BaseViewHolder helper, RecordBean item) {
        SimpleDraweeView draweeView = helper.getView(R.id.item_thumb);
        // Passing the old controller lets Fresco reuse it when a recycled row gets a new URL.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                .setUri(item.getImageUrl())
                .setTapToRetryEnabled(true)
                .setOldController(draweeView.getController());
        draweeView.setController(controller.build());

        // The record times are multiplied by 1000L to get milliseconds, and the long literal keeps
        // that product in long arithmetic.
        String time = TimeUtils.formatHourMinuteFriendly(item.getTimestamp() * 1000L);
        String startTime = TimeUtils.formatHourMinuteSecondFriendly(item.getStartTime() * 1000L);
        String endTime = TimeUtils.formatHourMinuteSecondFriendly(item.getEndTime() * 1000L);

        if (mode == 0) {
            helper.setText(R.id.item_time, time);
        } else {
            // When start and end format to the same second, the range collapses to that one time.
            if (startTime.equals(endTime)) {
                helper.setText(R.id.item_time, startTime);
            } else {
                helper.setText(R.id.item_time, startTime + "-" + endTime);
            }
        }
        // Only in grouped mode: a count of 2 uses the first shadow and 3 or more the second;
        // otherwise the background is cleared so recycled rows lose any shadow.
        if (mode == 1 && item.getLibraryCount() == 2) {
            draweeView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_item_library_shadow));
        } else if (mode == 1 && item.getLibraryCount() >= 2) {
            draweeView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_item_library_shadow_2));
        } else {
            draweeView.setBackground(null);
        }


        // The period is in seconds split into minutes and seconds, so 125 shows 02:05; -1 shows a
        // placeholder.
        int period = (int) item.getPeriod();
        int minute = period / 60;
        int seconds = period % 60;

        if (period == -1) {
            helper.setText(R.id.tv_duration, String.format(Locale.getDefault(), "-:-"));
        } else
            helper.setText(R.id.tv_duration, String.format(Locale.getDefault(), "%02d:%02d", minute, seconds));
        helper.setText(R.id.item_device_name, item.getDeviceName());

        ImageView imageFlag = helper.getView(R.id.item_flag);
        // Marked takes priority over missing; when neither applies the icon is cleared for
        // recycled rows.
        if (item.getMarked() == 1) {
            imageFlag.setImageResource(R.mipmap.library_marked);
        } else {
            if (item.getMissing() == 0) {
                imageFlag.setImageDrawable(null);
            } else {
                imageFlag.setImageResource(R.mipmap.library_missing);
            }
        }

        String tags = item.getTags();
        FlowLayout flowLayout = helper.getView(R.id.tag_root);
        // Cleared first because the row may be recycled with another record's tag icons.
        flowLayout.removeAllViews();
        if (!TextUtils.isEmpty(tags)) {
            try {
                // Mode 0 tags are comma-separated keys with count 0; other modes expect a JSON
                // object of tag to number.
                if (mode == 0) {
                    String[] keysall = tags.split(",");
                    for (String key : keysall) {
                        findtag(key, flowLayout, 0);
                    }
                } else {
                    Map<?, ?> xxx = (Map<?, ?>) JSON.parse(tags);
                    for (Map.Entry<?, ?> entry : xxx.entrySet()) {
                        System.out.println(entry.getKey() + "     " + entry.getValue());
                        findtag(entry.getKey().toString(), flowLayout, Integer.parseInt(entry.getValue().toString()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        helper.setVisible(com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record, isShowCheckbox());
        helper.setChecked(com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record, item.isSelect());
        helper.addOnClickListener(com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record);
    }

    /**
     * Adds at most one icon per call: known vehicle and package tags map to shared icons, and
     * enter, out, drop-off and pick-up tags get the motion badge; other known tags use their own
     * icon, and unknown tags add nothing.
     */
    public void findtag(String tag_, FlowLayout flowLayout, int count) {
        boolean hasCarSport = false;
        boolean hasCar = false;
        boolean hasPackageSport = false;
        boolean hasPackage = false;
        TagInfo info = mAllTag.get(tag_);

        if (mAllTag.get(tag_) != null) {
            if (checkCarSport(tag_)) {
                hasCarSport = true;
            } else if (checkCar(tag_)) {
                hasCar = true;
            } else if (checkPackageSport(tag_)) {
                hasPackageSport = true;
            } else if (checkPackage(tag_)) {
                hasPackage = true;
            } else {
                addTag(flowLayout, info.getIcon(), false, count);
            }
        }

        if (hasCarSport) {
            addTag(flowLayout, R.mipmap.library_vehicle, true, count);
        } else if (hasCar) {
            addTag(flowLayout, R.mipmap.library_vehicle, false, count);
        }

        if (hasPackageSport) {
            addTag(flowLayout, R.mipmap.library_package, true, count);
        } else if (hasPackage) {
            addTag(flowLayout, R.mipmap.library_package, false, count);
        }

    }

    private boolean checkCar(String tag_) {
        if (tag_.equals("vehicle") ||
                tag_.equals("vehicle_held_up")) {
            return true;
        } else
            return false;
    }

    private boolean checkCarSport(String tag_) {
        if (tag_.equals("vehicle_enter") ||
                tag_.equals("vehicle_out")) {
            return true;
        } else
            return false;
    }

    private boolean checkPackage(String tag_) {
        if (tag_.equals("package") ||
                tag_.equals("package_exist")) {
            return true;
        } else
            return false;
    }

    private boolean checkPackageSport(String tag_) {
        if (tag_.equals("package_drop_off") ||
                tag_.equals("package_pick_up")) {
            return true;
        } else
            return false;
    }

    /**
     * The icon goes in the bottom image; the top badge is set only when haveSport is true.
     */
    private void addTag(FlowLayout itemLay, int icon, boolean haveSport, int count) {
        FrameLayout view = (FrameLayout) LayoutInflater.from(itemLay.getContext()).inflate(R.layout.inflater_library_notify, null, false);
        ImageView imageView = view.findViewById(R.id.iv_bottom);
        imageView.setImageResource(icon);
        if (haveSport) {
            ImageView imageViewSport = view.findViewById(R.id.iv_top);
            imageViewSport.setImageResource(R.mipmap.library_notify_has);
        }
        itemLay.addView(view);
    }


    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * The new mode takes effect only for rows bound after the change.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Scrolls to the given adapter position, and does nothing while getRecyclerView() returns
     * null.
     */
    public void scrollTo(int time) {
        if (getRecyclerView() != null) {
            getRecyclerView().scrollToPosition(time);
        }
    }
}
