/*
 * Shows a privacy consent prompt that back presses and outside taps cannot close. Declining exits
 * the app, agreeing stores a consent flag and closes the prompt, and the two link texts open the
 * terms of use and the privacy policy in a web view with localized titles.
 */
package com.ai.guard.vicohome.weiget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.belvovia.common.ui.BaseDialog;
import com.belvovia.common.utils.SPUtils;
import com.ai.addxbase.mvvm.WebViewActivity;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.AppUrlManager;
import com.ai.guard.vicohome.utils.AppUtils;

public class PrivacyPolicyDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvPrivacyPolicy;
    private TextView tvUserAgreement;
    private TextView tvLeft;
    private TextView tvRight;

    public PrivacyPolicyDialog(Context context) {
        super(context);
    }

    public PrivacyPolicyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PrivacyPolicyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_pivacy_policy;
    }

    @Override
    public void initView() {
        // Cancel is disabled, so the prompt closes only through its buttons.
        setCancelable(false);
        tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        tvUserAgreement = findViewById(R.id.tv_user_agreement);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);

        TextView textView = findViewById(R.id.title);
        // The title's format argument is filled with a fixed string rather than a resource.
        String vicoo = getContext().getString(R.string.vicoo_policy, "Sample Cam");
        textView.setText(vicoo);

    }

    @Override
    public void initListener() {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
    }


    @Override
    public boolean isFullDialog() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Declining exits the app without storing the flag.
        if (id == R.id.tv_left) {
            AppUtils.exitApp();
        } else if (id == R.id.tv_right) {
            // Saved through the application context, so the flag outlives this dialog. This is the
            // only button that dismisses the prompt.
            SPUtils.getInstance(MyApp.getInstance().getApplicationContext()).put("PRIVACY_POLICY_AGREE", true);
            dismiss();
        } else if (id == R.id.tv_user_agreement) {
            // Both link texts open a web view with an address from AppUrlManager and a localized
            // label as the title, leaving the prompt open beneath.
            String user_agreement = getContext().getString(R.string.user_agreement);
            WebViewActivity.start(getContext(), AppUrlManager.getInstance().getTermsOfUse(), user_agreement);
        } else if (id == R.id.tv_privacy_policy) {
            String privacy_policy = getContext().getString(R.string.privacy_policy);
            WebViewActivity.start(getContext(), AppUrlManager.getInstance().getPrivacyPolicy(), privacy_policy);
        }
    }
}
