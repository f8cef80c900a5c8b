/*
 * Binds each FeedbackItem to a history row: subject, request number, open or closed status, and a
 * preview of the first comment in the item's comment response with up to four attachment images
 * and its author's avatar. Attachment images load through Fresco and avatars through Glide.
 * Because rows are recycled, attachment slots beyond those used are cleared and hidden so a row
 * shows no images from an earlier item.
 */
package com.ai.feedbackui.ui;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ai.addxbase.adapter.base.BaseQuickAdapter;
import com.ai.addxbase.adapter.base.BaseViewHolder;
import com.ai.addxbase.contentprovider.MyApp;
import com.ai.feedbackui.R;
import com.ai.feedbackui.model.FeedbackItem;
import com.base.resmodule.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.imageview.ShapeableImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import zendesk.support.Attachment;
import zendesk.support.CommentResponse;
import zendesk.support.Request;
import zendesk.support.RequestStatus;
import zendesk.support.User;

public class FeedbackHistoryAdapter extends BaseQuickAdapter {

    /**
     * Formats comment dates as year-month-day using the device's default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public FeedbackHistoryAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        FeedbackItem feedbackItem = (FeedbackItem) item;
        ShapeableImageView avatarIv = (ShapeableImageView) helper.getView(R.id.iv_author_photo);
        ViewGroup commentGroup = (ViewGroup) helper.getView(R.id.ll_last_comment);
        ViewGroup attachmentGroup = (ViewGroup) helper.getView(R.id.ll_attachments);
        Request request = feedbackItem.getRequest();
        // A request with no subject shows its description instead.
        String subject = request.getSubject() == null ? request.getDescription() : request.getSubject();
        helper.setText(R.id.tv_subject, subject);
        helper.setText(R.id.tv_order, mContext.getResources().getString(R.string.feedback_number) +
                request.getId());
        TextView textView = (TextView) helper.getView(R.id.tv_status);
        // Only Closed gets the off text and grey colour; any other status gets the on text and
        // theme colour.
        if (request.getStatus() == RequestStatus.Closed) {
            textView.setText(mContext.getResources().getString(R.string.auto_ota_status_off));
            textView.setTextColor(MyApp.getInstance().getResources().getColor(R.color.color_999999));
        } else {
            textView.setText(mContext.getResources().getString(R.string.auto_ota_status_on));
            textView.setTextColor(MyApp.getInstance().getResources().getColor(R.color.theme_color));
        }

        List<CommentResponse> commentResponseList = feedbackItem.getCommentsResponse().getComments();
        // With no comments the whole comment block, attachments included, is hidden and the avatar
        // is left untouched.
        if (commentResponseList.isEmpty()) {
            commentGroup.setVisibility(View.GONE);
        } else {
            // Element 0 supplies the date, body, attachments and author shown in the row.
            helper.setText(R.id.tv_last_comment_time, dateFormat.format(commentResponseList.get(0).getCreatedAt()));
            commentGroup.setVisibility(View.VISIBLE);
            CommentResponse commentResponse = commentResponseList.get(0);
            helper.setText(R.id.tv_last_comment_body, commentResponse.getBody());
            List<Attachment> attachmentList = commentResponse.getAttachments();
            if (attachmentList.isEmpty()) attachmentGroup.setVisibility(View.GONE);
            else attachmentGroup.setVisibility(View.VISIBLE);

            // At most four attachment previews are shown
            final int n = attachmentList.size() > 4 ? 4 : attachmentList.size();
            for (int i = 0; i < n; i++) {
                Attachment attachment = attachmentList.get(i);
                // Relies on the first four children of the attachment group being
                // SimpleDraweeViews in slot order.
                SimpleDraweeView img = (SimpleDraweeView) attachmentGroup.getChildAt(i);
                List<Attachment> thumbnails = attachment.getThumbnails();
                // A thumbnail is preferred; the full attachment URL is used only when there is
                // none.
                String url = thumbnails.size() > 0 ? thumbnails.get(0).getContentUrl() : attachment.getContentUrl();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(url))
                        .setTapToRetryEnabled(true)
                        .setOldController(img.getController())
                        .build();
                img.setController(controller);
                img.setVisibility(View.VISIBLE);
            }
            // With six attachments n is 4 and this loop does nothing; with one, slots 1 to 3 are
            // cleared and hidden.
            for (int i = n; i < 4; i++) {
                SimpleDraweeView img = (SimpleDraweeView) attachmentGroup.getChildAt(i);
                img.setController(null);
                img.setVisibility(View.GONE);
            }

            List<User> userList = feedbackItem.getCommentsResponse().getUsers();
            Long authorId = commentResponse.getAuthorId();

            for (User user : userList) {
                // Objects.equals tolerates a null author id; the avatar uses the user's photo,
                // else a circular launcher icon for agents, else the default user image.
                if (Objects.equals(authorId, user.getId())) {
                    if (user.getPhoto() != null) {
                        Glide.with(avatarIv.getContext()).load(user.getPhoto().getContentUrl()).into(avatarIv);
                    } else if (user.isAgent()) {
                        Glide.with(avatarIv.getContext()).load(R.mipmap.ic_launcher).transform(new GlideCircleTransform(avatarIv.getContext())).into(avatarIv);
                    } else {
                        avatarIv.setImageResource(R.mipmap.feedback_default_user);
                    }
                }
            }
        }
    }
}
