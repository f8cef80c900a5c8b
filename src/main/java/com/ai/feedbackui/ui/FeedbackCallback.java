package com.ai.feedbackui.ui;

import android.app.Activity;

import com.ai.addxbase.CallBack;
import com.ai.addxbase.R;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbind.devicebind.utils.BindJumpUtils;

/**
 * The answer to a submitted ticket. Sent: the page closes (its caller gets RESULT_OK); opened from
 * Mine ("MY", "FIRST") the feedback history comes to the front with the new request. Failed: the
 * user is told and may submit again.
 */
class FeedbackCallback implements CallBack<Object> {
    private final FeedbackActivity activity;

    FeedbackCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        activity.dismissLoadingDialog();
        if (activity.isFinishing()) {
            return;
        }
        ToastUtils.showShort(R.string.feedback_submitted);
        String from = activity.getIntent().getStringExtra("FROM");
        if ("MY".equals(from) || "FIRST".equals(from)) {
            BindJumpUtils.toFeedbackHistoryActivity(activity, true);
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onError(int code, String msg) {
        activity.dismissLoadingDialog();
        activity.submitButton.setEnabled(true);
        ToastUtils.showShort(R.string.feedback_submit_failed);
    }
}
