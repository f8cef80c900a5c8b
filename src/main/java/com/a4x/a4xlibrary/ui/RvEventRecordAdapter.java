/*
 * Binds RecordBean items into two row layouts: type 1 event rows with thumbnail, time, duration,
 * mark flag and event tags, and type 2 SD card review rows with only time and highlight. Three
 * adapter fields shape every bind: checkbox visibility, an optional comma-separated mark list, and
 * the play position. Callers change these through setters, and they take effect only on rows bound
 * after the change. The row whose holder position equals playPosition is drawn as playing, and
 * every other row is reset to the idle look because views are recycled.
 */
package com.a4x.a4xlibrary.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.a4x.a4xlibrary.R;
import com.a4x.a4xlibrary.model.response.RecordBean;
import com.a4x.a4xlibrary.utils.CloudConfig;
import com.a4x.a4xlibrary.utils.FilterDeviceUtil;
import com.belvovia.common.ui.FlowLayout;
import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.StringUtils;
import com.ai.addxbase.adapter.base.BaseMultiItemQuickAdapter;
import com.ai.addxbase.adapter.base.BaseViewHolder;
import com.ai.addxbase.util.DateFormatUtil;
import com.airbnb.lottie.LottieAnimationView;
import com.base.resmodule.view.GlideRectTransform;
import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RvEventRecordAdapter extends BaseMultiItemQuickAdapter {
    private boolean showCheckbox;
    /**
     * When non-null, this comma-separated list of trace ids replaces each record's own marked flag
     * in deciding the mark icon.
     */
    private String markList;

    /**
     * Holder position of the row drawn as playing. As an int field it starts at 0, so the first
     * row is highlighted until isplay is called.
     */
    private int playPosition;

    /**
     * Type 1 maps to the event layout and type 2 to the SD review layout, matching the switch
     * cases in convert.
     */
    public RvEventRecordAdapter(List data) {
        super(data);
        addItemType(1, R.layout.item_event_record);
        addItemType(2, R.layout.item_event_sd_review);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        RecordBean record = (RecordBean) item;
        String timeStr;

        // 1: event record, 2: SD card review record
        switch (record.getItemType()) {
            case 1:

                // The reply button's visibility follows the cloud-library flag and is set on every
                // bind so recycled rows don't keep a stale state.
                if (CloudConfig.getIsLibraryCloud()) {
                    helper.setGone(R.id.question_reply, true);
                } else {
                    helper.setGone(R.id.question_reply, false);
                }

                ImageView itemThumb = helper.getView(R.id.item_thumb);
                Glide.with(mContext)
                        .load(record.getImageUrl())
                        .transform(new GlideRectTransform(mContext, 12))
                        .placeholder(R.color.eee)
                        .into(itemThumb);
                // The timestamp is in seconds, and 0 means unknown, so it shows a placeholder.
                // Otherwise the 1000L factor converts to milliseconds in long arithmetic before
                // formatting.
                if (record.getTimestamp() == 0L) {
                    helper.setText(R.id.item_time, "--:--:--");
                } else {
                    timeStr = DateFormatUtil.formatHourMinuteSecondFriendly(record.getTimestamp()*1000L);
                    helper.setText(R.id.item_time, timeStr);

                }
                // The period is split into minutes and seconds, so 125 shows as 02:05. Minutes are
                // not capped, so 3725 shows as 62:05. A period of -1 shows "-:-".
                int second = (int) record.getPeriod();
                int temp1 = second / 60;
                int temp2 = second % 60;
                if (second == -1) {
                    helper.setText(R.id.tv_duration, String.format(Locale.getDefault(), "-:-"));
                } else
                helper.setText(R.id.tv_duration, String.format(Locale.getDefault(), "%02d:%02d", temp1, temp2));

                // Mark icon rule: the flag is cleared with a null drawable in the last branch so a
                // recycled row loses an earlier mark.
                ImageView itemFlag = helper.getView(R.id.item_flag);
                // With no markList, the record's own marked flag decides. Otherwise the flag shows
                // when the trace id is one of the markList's comma-separated ids.
                if (markList==null&&record.getMarked() == 1) {
                    itemFlag.setImageResource(R.mipmap.library_marked);
                } else if (markList != null && Arrays.asList(markList.split(",")).contains(String.valueOf(record.getTraceId()))) {
                    itemFlag.setImageResource(R.mipmap.library_marked);
                } else {
                    itemFlag.setImageDrawable(null);
                }

                FlowLayout tagRoot;
                // The playing row hides the play icon, puts tags in tag_root_isplay, and switches
                // time, dot and line to theme colours. It also starts a looping Lottie animation.
                if (helper.getPosition() == playPosition) {
                    helper.setVisible(R.id.item_play, false);
                    tagRoot = helper.getView(R.id.tag_root_isplay);
                    helper.setGone(R.id.tag_root, false);
                    helper.setGone(R.id.tag_root_isplay, true);
                    helper.setTextColor(R.id.item_time, mContext.getResources().getColor(R.color.bnav_text_selected));
                    helper.setBackgroundRes(R.id.iv_round, R.drawable.a4x_shape_green_circle);
                    helper.setBackgroundColor(R.id.view_line, mContext.getResources().getColor(R.color.theme_color));
                    LottieAnimationView lottieAnimationView = helper.getView(R.id.la_playing);
                    lottieAnimationView.setVisibility(View.VISIBLE);
                    lottieAnimationView.loop(true);
                    lottieAnimationView.playAnimation();

                } else {
                    if (getData().size() == helper.getPosition()) {
                        if ( helper.getView(R.id.tag_root).getVisibility() == View.GONE) {
                            helper.setVisible(R.id.tag_root_isplay, true);
                        }else {
                            helper.setGone(R.id.tag_root_isplay, false);
                        }
                    }else
                        helper.setGone(R.id.tag_root_isplay, false);
                    // Idle rows take tags in tag_root, show the play icon, and restore black time
                    // and grey dot and line. They also hide the animation view.
                    helper.setGone(R.id.tag_root,true);
                    helper.setVisible(R.id.item_play, true);
                    tagRoot = helper.getView(R.id.tag_root);
                    helper.setGone(R.id.tag_root_isplay, false);
                    helper.setTextColor(R.id.item_time, mContext.getResources().getColor(R.color.black));
                    helper.setBackgroundRes(R.id.iv_round, R.drawable.a4x_shape_gray_circle);
                    helper.setBackgroundColor(R.id.view_line, mContext.getResources().getColor(R.color.common_gray_press));
                    helper.setGone(R.id.la_playing,false);
                }
                // Tags split on commas are paired by index with eventInfoList, and a tag is drawn
                // only when eventInfoList is non-null with a non-empty entry at that index. Any
                // exception inside the loop ends it, keeping the tags already added.
                String tags = record.getTags();
                // The container is cleared first because a recycled row may still hold tags from
                // another record.
                tagRoot.removeAllViews();
                if (!TextUtils.isEmpty(tags)) {
                    Logger.i(TAG, tags);
                    try {
                        String[] tag = tags.split(",");
                        for (int i = 0; i<tag.length; i++ ) {
                            if (record.eventInfoList!=null&&!StringUtils.isEmpty(record.eventInfoList.get(i))) {
                                Logger.i(TAG, tag[i]+record.eventInfoList.get(i));
                                FilterDeviceUtil.findTag(tag[i], tagRoot, record.eventInfoList.get(i), record.isHasPossibleSubcategory(), record.getTraceId());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {

                    // With no tags the chosen container is hidden. On the playing row that
                    // container is tag_root_isplay.
                    tagRoot.setVisibility(View.GONE);
                }
                // Registering these ids lets the adapter's child-click callback receive taps on
                // the reply button and the thumbnail.
                helper.addOnClickListener(R.id.question_reply);
                helper.addOnClickListener(R.id.item_thumb);
                break;

            case 2:
                // SD review rows use the same time rule as event rows but have no thumbnail,
                // duration, flag or tags, only the playing highlight.
                if (record.getTimestamp() == 0L) {
                    helper.setText(R.id.item_time, "--:--:--");
                } else {
                    timeStr = DateFormatUtil.formatHourMinuteSecondFriendly(record.getTimestamp()*1000L);
                    helper.setText(R.id.item_time, timeStr);
                }

                if (helper.getPosition() == playPosition) {
                    helper.setTextColor(R.id.item_time, mContext.getResources().getColor(R.color.bnav_text_selected));
                    helper.setBackgroundColor(R.id.view_line, mContext.getResources().getColor(R.color.theme_color));
                    helper.setBackgroundRes(R.id.iv_round, R.drawable.a4x_shape_green_circle);
                } else {
                    helper.setTextColor(R.id.item_time, mContext.getResources().getColor(R.color.black));
                    helper.setBackgroundColor(R.id.view_line, mContext.getResources().getColor(R.color.common_gray_press));
                    helper.setBackgroundRes(R.id.iv_round, R.drawable.a4x_shape_gray_circle);
                }
                break;
        }
        // This runs for both item types, so each layout must contain cb_library_record. Visibility
        // comes from showCheckbox and the checked state from the record.
        if (isShowCheckbox()) {
            helper.setVisible(R.id.cb_library_record, true);
        } else {
            helper.setVisible(R.id.cb_library_record, false);
        }
        helper.setChecked(R.id.cb_library_record, record.isSelect());
        helper.addOnClickListener(R.id.cb_library_record);
    }


    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * Setting null here returns the mark icon to each record's own marked flag.
     */
    public String getIsMarkList() {
        return markList;
    }

    public void setIsMarkList(String markList) {
        this.markList = markList;
    }


    public int getIsPlay() {
        return playPosition;
    }

    /**
     * Stores the playing position only. Rows are not rebound here, so the highlight moves once the
     * list is refreshed.
     */
    public void isplay(int position) {
        this.playPosition = position;
    }

    /**
     * Does nothing while the adapter is not attached to a RecyclerView.
     */
    public void scrollTo(int position) {
        if (getRecyclerView() != null) {
            getRecyclerView().scrollToPosition(position);
        }
    }
}
