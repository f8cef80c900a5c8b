/*
 * Binds each FeedbackHistoryModel to a feedback row: the request id and subject, and from the
 * first entry of its comments the date, body, up to four attachment images and the author's
 * avatar. All values come from the model's Request and CommentsResponse. Because rows are
 * recycled, convert resets the visibility of the optional parts on every bind.
 */
package com.ai.guard.vicohome.modules.mine.about;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.ai.guard.vicohome.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import zendesk.support.Attachment;
import zendesk.support.CommentResponse;
import zendesk.support.Request;
import zendesk.support.User;

public class FeedbackHistoryAdapter extends BaseQuickAdapter<FeedbackHistoryModel, BaseViewHolder> {
    /**
     * Formats comment dates as year-month-day in the device locale; one instance is reused for
     * every row.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public FeedbackHistoryAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedbackHistoryModel feedback) {
        SimpleDraweeView ivAuthorPhoto = helper.getView(R.id.iv_author_photo);
        ViewGroup llLastComments = helper.getView(R.id.ll_last_comment);
        ViewGroup llAttachments = helper.getView(R.id.ll_attachments);
        Request request = feedback.getRequest();
        String subject = request.getSubject();
        // A request without a subject falls back to its description, so the title reads
        // id-description.
        if (subject == null) {
            subject = request.getDescription();
        }
        helper.setText(R.id.tv_subject, request.getId() + "-" + subject);
        List<CommentResponse> comments = (feedback.getCommentsResponse().getComments());
        // With no comments the whole last-comment block is hidden, and the avatar is left as it
        // was.
        if (comments.isEmpty()) {
            llLastComments.setVisibility(View.GONE);
        } else {
            // Show last comment data
            helper.setText(R.id.tv_last_comment_time, simpleDateFormat.format(comments.get(0).getCreatedAt()));
            llLastComments.setVisibility(View.VISIBLE);
            CommentResponse lastCommentResponse = comments.get(0);
            helper.setText(R.id.tv_last_comment_body, lastCommentResponse.getBody());
            List<Attachment> attachments = lastCommentResponse.getAttachments();
            if (attachments.isEmpty()) {
                llAttachments.setVisibility(View.GONE);
            } else {
                llAttachments.setVisibility(View.VISIBLE);
            }
            // Shows at most four attachments, one per child of llAttachments in order. For
            // example, six attachments fill children 0 to 3 and the other two are not shown.
            int limit = attachments.size();
            if (limit > 4) {
                limit = 4;
            }
            for (int i = 0; i < limit; i++) {
                Attachment attachment = attachments.get(i);
                SimpleDraweeView draweeView = (SimpleDraweeView) llAttachments.getChildAt(i);
                List<Attachment> thumbnails = attachment.getThumbnails();
                // Image URL of last User Comment
                String url = thumbnails.size() > 0 ? thumbnails.get(0).getContentUrl() : attachment.getContentUrl();
                // setOldController lets Fresco reuse the row's previous controller, and
                // tap-to-retry lets the user reload a failed image by tapping it.
                DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(url))
                        .setTapToRetryEnabled(true)
                        .setOldController(draweeView.getController())
                        .build();
                draweeView.setController(ctrl);
                draweeView.setVisibility(View.VISIBLE);
            }
            // Hides the children from index limit onward, so a recycled row that earlier showed
            // more images drops the stale ones. For example, two attachments hide children 2 and
            // up, and zero attachments hide them all.
            for (int i = limit; i < llAttachments.getChildCount(); i++) {
                llAttachments.getChildAt(i).setVisibility(View.GONE);
            }
            // Comment authors
            List<User> users = feedback.getCommentsResponse().getUsers();
            Long authorId = lastCommentResponse.getAuthorId();
            for (User user : users) {
                // Objects.equals tolerates null ids. The avatar is set from the user whose id
                // matches the comment's author.
                if (Objects.equals(authorId, user.getId())) {
                    // Uses the user's photo URL first, then the launcher icon for agents, and
                    // otherwise the default user image.
                    if (user.getPhoto() != null) {
                        // Author image URL of User Comment
                        ivAuthorPhoto.setImageURI(user.getPhoto().getContentUrl());
                    } else if (user.isAgent()) {
                        ivAuthorPhoto.setImageResource(R.mipmap.ic_launcher_round);
                    } else {
                        ivAuthorPhoto.setImageResource(R.mipmap.feedback_default_user);
                    }
                }
            }
        }
    }
}
