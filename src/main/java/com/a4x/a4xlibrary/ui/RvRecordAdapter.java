/*
 * Binds RecordEventBean items into layouts supplied by an AppTheme: type 1 library rows and type 2
 * SD review rows. Start and end times are formatted from seconds for every row before the type
 * switch. Type 1 rows load the thumbnail through Glide into a ThumbnailTarget and show a time
 * range and stacked background for grouped records. They also show duration, a marked or missing
 * flag, up to four active tags plus an "other" tag, and the selection checkbox. Type 2 rows show
 * only time and device name.
 */
package com.a4x.a4xlibrary.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.a4x.a4xlibrary.R;
import com.a4x.a4xlibrary.model.response.RecordEventBean;
import com.a4x.a4xlibrary.utils.FilterDeviceUtil;
import com.belvovia.common.ui.FlowLayout;
import com.belvovia.common.utils.DateUtils;
import com.belvovia.common.utils.DensityUtils;
import com.belvovia.common.utils.Logger;
import com.ai.addxbase.adapter.base.BaseMultiItemQuickAdapter;
import com.ai.addxbase.adapter.base.BaseViewHolder;
import com.ai.addxbase.theme.AppTheme;
import com.ai.addxbase.util.DateFormatUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import record.thumbnail.target.ThumbnailTarget;

public class RvRecordAdapter extends BaseMultiItemQuickAdapter<RecordEventBean, BaseViewHolder> {


    /**
     * Read only while binding type 1 rows. SD review rows never show a checkbox.
     */
    private boolean showCheckbox;


    /**
     * Layouts come from the theme, so each theme's record view must contain the ids used in
     * convert.
     */
    public RvRecordAdapter(@Nullable List<RecordEventBean> data, AppTheme theme) {
        super(data);
        addItemType(1, theme.getRecordItemView());
        addItemType(2, theme.getSDReviewItemView());
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public void scrollTo(int position) {
        if (getRecyclerView() != null) {
            getRecyclerView().scrollToPosition(position);
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, RecordEventBean item) {
        RecordEventBean record = item;
        // Both times are seconds converted to milliseconds. The end time is formatted even when
        // the row shows only the start.
        String startTime =DateFormatUtil.formatHourMinuteSecondFriendly(record.getStartTime()*1000L);
        String endTime= DateFormatUtil.formatHourMinuteSecondFriendly((record.getEndTime()*1000L));
        // 1: event record, 2: SD card review record
        switch (record.getItemType()) {
            case 1:
                ImageView itemThumb = helper.getView(R.id.item_thumb);
                ImageView iv_magicpix = helper.getView(R.id.iv_magicpix);

                // The listener only logs failures, with the image URL, the target's start time,
                // the current time and the exception message. Both callbacks return false, so
                // Glide still passes the result on to the ThumbnailTarget.
                Glide.with(mContext)
                        .asBitmap()
                        .load(record.getImageUrl())
                        .addListener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (target instanceof ThumbnailTarget) {
                                    String urlStartTime = ((ThumbnailTarget) target).getStartTime();
                                    String currentDateFormat = DateUtils.getCurrentDateFormat();
                                    Logger.e(TAG, new StringBuilder("图片地址：")
                                            .append(record.getImageUrl())
                                            .append("----开始时间：")
                                            .append(urlStartTime)
                                            .append("----结束时间：")
                                            .append(currentDateFormat)
                                            .append("----GlideException：")
                                            .append(e.getMessage()).toString());
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(new ThumbnailTarget(record,itemThumb,iv_magicpix));

                // A count of exactly 2 gets the first shadow background, while counts above 2 get
                // the second, so 5 uses shadow_2. Counts of 1 or less show only the start time and
                // clear padding and background so a recycled view loses the stacked look.
                if (record.getLibraryCount() == 2) {
                    itemThumb.setPadding(0, 0, 0, DensityUtils.dp2px(8));
                    itemThumb.setBackground(mContext.getResources().getDrawable(R.drawable.bg_item_library_shadow));
                    helper.setText(R.id.item_time, startTime + "-" +endTime);
                } else if (record.getLibraryCount() >= 2) {
                    itemThumb.setPadding(0, 0, 0, DensityUtils.dp2px(8));
                    itemThumb.setBackground(mContext.getResources().getDrawable(R.drawable.bg_item_library_shadow_2));
                    helper.setText(R.id.item_time, startTime + "-" + endTime);
                } else {
                    itemThumb.setPadding(0, 0, 0, 0);
                    itemThumb.setBackground(null);
                    helper.setText(R.id.item_time, startTime);
                }

                // Same duration rule as elsewhere: 125 seconds shows 02:05, and -1 shows "-:-".
                int second = (int) record.getPeriod();
                int temp1 = second / 60;
                int temp2 = second % 60;
                if(second==-1)
                    helper.setText(R.id.tv_duration, String.format(Locale.getDefault(), "-:-"));
                else
                    helper.setText(R.id.tv_duration, String.format(Locale.getDefault(), "%02d:%02d", temp1, temp2));
                helper.setText(R.id.item_device_name,record.getDeviceName());
                ImageView itemFlag = helper.getView(R.id.item_flag);
                // Marked takes priority over missing. A non-zero missing value shows the missing
                // icon, and 0 clears the flag. The last condition is always true when reached.
                if (record.getMarked() == 1) {
                    itemFlag.setImageResource(R.mipmap.library_marked);
                } else if (record.getMissing() == 0) {
                    itemFlag.setImageDrawable(null);
                } else if (record.getMissing() != 0) {
                    itemFlag.setImageResource(R.mipmap.library_missing);
                }
                // Only entries with value 1 are drawn, in the map's insertion order, and at most
                // four of them. On reaching a fifth active entry an "other" tag is added instead
                // and the loop stops, so six active tags give four tags plus "other". A null value
                // fails when unboxed, and the catch keeps the tags added so far.
                LinkedHashMap<String,Integer> tags = record.getTags();
                FlowLayout tagRoot = helper.getView(R.id.tag_root);
                tagRoot.removeAllViews();
                if(null!=tags) {
                    try {
                        int count=0;
                        for (Map.Entry<String,Integer> entry:tags.entrySet()) {
                            if((Integer)entry.getValue()==1){
                                if(count==4){
                                    FilterDeviceUtil.findTag("other",tagRoot);
                                    break;
                                }else{
                                    FilterDeviceUtil.findTag(entry.getKey(),tagRoot);
                                    count++;
                                }
                            }



                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Both checked and selected state are set from the record, so either state can
                // drive the checkbox's look.
                helper.setVisible(R.id.cb_library_record, isShowCheckbox());
                helper.setChecked(R.id.cb_library_record, record.isSelect());
                helper.getView(R.id.cb_library_record).setSelected(record.isSelect());
                helper.addOnClickListener(R.id.cb_library_record);
                break;

            case 2:
                // SD rows show a range once the count is above 1, unlike type 1, which also checks
                // for 2 separately only to pick a background.
                if (record.getLibraryCount() > 1) {
                    helper.setText(R.id.item_time, startTime + "-" + endTime);
                } else {
                    helper.setText(R.id.item_time, startTime);
                }

                helper.setText(R.id.item_device_name,record.getDeviceName());//设备名称
                break;
        }

    }

}
