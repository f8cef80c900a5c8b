/*
 * Runs the step where the user types a verification code sent to a phone number or email, for one
 * of three flows set by the EXTRA_VERIFY_TYPE extra: 1 register, 2 forgot password, 3 phone or
 * email binding. initView reads the extras, wires three LiveData observers on AccountViewModel and
 * starts the resend countdown. onClick then either asks the view model for a new code or submits
 * the typed code. A successful check opens password setting for flows 1 and 2, or account settings
 * for flow 3. The isCountDown flag blocks resending while the countdown runs, and failed requests
 * clear it.
 */
package com.ai.guard.vicohome.modules.mine.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.belvovia.common.utils.KeyboardUtils;
import com.belvovia.common.utils.MatchUtils;
import com.belvovia.common.utils.NetworkUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxscancode.manager.TimeCounterHelper;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.viewmodel.AccountViewModel;
import com.ai.guard.vicohome.weiget.view.VerifyEditText;
import com.blankj.rxbus.RxBus;

public class VerificationCodeActivity extends BaseToolBarActivity implements View.OnClickListener {

    private AccountViewModel mViewModel;

    private String mAccountNumber;
    private String mName;

    private VerifyEditText etCode;
    private CountDownTimer countDownTimer;
    private TextView tvContinue, tvTips, tvResent;
    /**
     * Resend wait in seconds, taken from the extra or 30 when the extra is absent, and multiplied
     * by 1000 before it reaches setTimer.
     */
    private long  resentSec;
    /**
     * True while the countdown is ticking; onClick ignores resend taps while it is set, and
     * onFinish or resetCodeView clear it.
     */
    private boolean isCountDown;
    /**
     * Must be positive or initView throws; sendVCode and the success branch act only on the values
     * 1, 2 and 3.
     */
    private int verifyType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_code;
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes this screen when a REGISTER_COMPLETED event is posted on the bus; onDestroy
        // unregisters this subscriber.
        RxBus.getDefault().subscribe(this, "REGISTER_COMPLETED", new RxBus.Callback<Object>() {
            @Override
            public void onEvent(Object o) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        mViewModel = ViewModelHelper.get(AccountViewModel.class, this);
        // Handles the result of checking the typed code: text errors show under the input, toast
        // errors pop up, and success opens the next screen chosen by verifyType.
        mViewModel.mCheckVCodeData.observe(this, pair -> {
            switch (pair.first) {
                case WRONG_TEXT_WORD:
                case WRONG_TEXT_ACCOUNT:
                    tvTips.setText(pair.second);
                    tvTips.setVisibility(View.VISIBLE);
                    break;
                case WRONG_TOAST:
                    ToastUtils.showShort(pair.second);
                    break;
                case SUCCESS:
                    switch (verifyType) {
                        // register or forgot password
                        case 1:
                        case 2:
                            Intent intent = new Intent(this, PwdSettingActivity.class);
                            // The flag is true only for type 1, and the typed code goes along with
                            // the account and name.
                            intent.putExtra("EXTRA_IS_FLOW_REGISTER", verifyType == 1);
                            intent.putExtra("EXTRA_ACCOUNT", mAccountNumber);
                            intent.putExtra("EXTRA_NAME", mName);
                            intent.putExtra("EXTRA_VERIFICATION_CODE", etCode.getContent());
                            startActivity(intent);
                            break;

                        // phone / email binding
                        case 3:
                            jumpToActivity(AccountSettingActivity.class);
                            break;
                    }
                    break;
            }
        });

        // Any non-success result of requesting a code stops the countdown so the user can ask
        // again at once; the toast shows only when the message is non-empty.
        mViewModel.mGetVCodeData.observe(this, pair -> {
            if (pair.first != AccountViewModel.State.SUCCESS) {
                resetCodeView();
                if (!TextUtils.isEmpty(pair.second)) {
                    ToastUtils.showShort(pair.second);
                }
            }
        });

        // Forgot-password results use the same error display as the check observer, and ERROR also
        // makes resending available again.
        mViewModel.mForgetPassword.observe(this, pair -> {
            switch (pair.first) {
                case WRONG_TEXT_WORD:
                case WRONG_TEXT_ACCOUNT:
                    tvTips.setText(pair.second);
                    tvTips.setVisibility(View.VISIBLE);
                    break;
                case WRONG_TOAST:
                    ToastUtils.showShort(pair.second);
                    break;
                case ERROR:
                    resetCodeView();
                    break;
            }
        });

        mAccountNumber = getIntent().getStringExtra("EXTRA_ACCOUNT");
        mName = getIntent().getStringExtra("EXTRA_NAME");

        // This local shadows the tvTips field: it holds the line saying where the code was sent,
        // while the field, assigned below, holds the error tip.
        TextView tvTips = findViewById(R.id.seed_verify_code);
        // A phone number and an email get different message strings, and parseSpan colors the
        // account inside either one.
        if (MatchUtils.checkPhoneNumber(mAccountNumber)) {
            tvTips.setText(parseSpan(R.string.verify_send_code, mAccountNumber));
        } else {
            tvTips.setText(parseSpan(R.string.check_inbox_des, mAccountNumber));
        }
        verifyType = getIntent().getIntExtra("EXTRA_VERIFY_TYPE", 0);
        // 0 is the default when the extra is missing, so a caller that omits it fails here
        // immediately.
        if (verifyType <= 0) {
            throw new IllegalArgumentException("EXTRA_VERIFY_TYPE must be passed in");
        }

        // 30 seconds is the fallback; toVerificationCodeActivity fills this extra in seconds from
        // TimeCounterHelper.
        resentSec = getIntent().getLongExtra("EXTRA_VERIFICATION_CODE_RESENT_SEC", 30);
        etCode = findViewById(R.id.et_verification_code);
        tvContinue = findViewById(com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        this.tvTips = findViewById(R.id.tv_code_valid_tips);
        tvResent = findViewById(R.id.tv_resent);
        // Counting starts as soon as the screen opens; for example, a wait of 45 seconds becomes a
        // 45000 ms timer.
        setTimer(resentSec * 1000);
    }

    /**
     * Formats the string with the account and colors the account's characters in the theme color.
     * For example, "Code sent to 12345" gives start 13 and end 18. The formatted text must contain
     * the account exactly as given; if indexOf returns -1, setSpan throws.
     */
    private Spannable parseSpan(@StringRes int resId, String phoneNumber) {
        String text = getString(resId, phoneNumber);
        Spannable spannable = new SpannableString(text);
        int start = text.indexOf(phoneNumber);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), start, start + phoneNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    protected boolean clickBackButton() {
        super.clickBackButton();
        // Hides the keyboard attached to the code field after the base back handling has run.
        KeyboardUtils.hideSoftInput(etCode);
        return false;
    }

    @Override
    protected boolean setStatusBarToTranslucent() {
        return false;
    }

    /**
     * Replaces countDownTimer with a new timer that starts at once and ticks every second. The
     * label shows whole seconds left by integer division, so 29400 ms left shows 29. When the
     * timer finishes, the label goes back to the theme color and the resend text.
     */
    private void setTimer(long milsc) {
        countDownTimer = new CountDownTimer(milsc, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isCountDown = true;
                tvResent.setText(getString(R.string.resend_after_tip, millisUntilFinished / 1000));
                tvResent.setTextColor(getResources().getColor(R.color.b2b2b2));
            }

            @Override
            public void onFinish() {
                isCountDown = false;
                tvResent.setTextColor(getResources().getColor(R.color.theme_color));
                tvResent.setText(R.string.resent_verification_code);
            }
        }.start();
    }

    /**
     * Stops the countdown early and restores the resend label as onFinish would, so a failed
     * request does not leave the user waiting.
     */
    private void resetCodeView() {
        isCountDown = false;
        countDownTimer.cancel();
        tvResent.setTextColor(getResources().getColor(R.color.theme_color));
        tvResent.setText(R.string.resent_verification_code);

    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // 验证verify code 是否填满
        etCode.setInputListener(new VerifyEditText.inputListener() {
            @Override
            public void onTextChanged(VerifyEditText verifyEditText, String s) {
                tvTips.setVisibility(View.GONE);
                tvContinue.setEnabled(verifyEditText.isInputComplete());
            }

            @Override
            public void inputComplete(VerifyEditText verifyEditText, String s) {

            }
        });
        tvContinue.setOnClickListener(this);
        tvResent.setOnClickListener(this);
        findViewById(R.id.receiver_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        tvTips.setVisibility(View.GONE);
        int id = v.getId();
        if (id == R.id.tv_resent) {
            tvTips.setVisibility(View.GONE);
            // Taps during the countdown do nothing. Otherwise a new countdown starts, using the
            // remaining wait from TimeCounterHelper for this account and flow, before the request
            // is sent.
            if (isCountDown) {
                return;
            }
            setTimer(TimeCounterHelper.getInstance().
                    getTimer(mAccountNumber, verifyType));
            sendVCode();

        } else if (id == com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue) {
            // With no network, the tap is ignored and no message is shown.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                return;
            }
            if (!etCode.isInputComplete()) {
                tvTips.setText(R.string.error_vaild_code);
                tvTips.setVisibility(View.VISIBLE);
                return;
            }
            checkVCode();

        } else if (id == R.id.receiver_code) {
            hideSoftInput();
            startActivity(new Intent(this, CannotGetVerificationCodeDescActivity.class));
        }
    }

    /**
     * Flow 3 checks through the phone/email method, while flows 1 and 2 share the general check.
     */
    private void checkVCode() {
        if (verifyType == 3) {
            mViewModel.checkVCodeForPhoneEmail(this, etCode.getContent(), mAccountNumber);
        } else {
            mViewModel.checkVCode(this, etCode.getContent(), mAccountNumber);
        }
    }

    /**
     * Requests a new code through the view model method for the current flow; any other verifyType
     * value sends nothing.
     */
    private void sendVCode() {
        switch (verifyType) {
            case 1:
                mViewModel.getVCodeForRegister(this, mAccountNumber);
                break;

            case 2:
                mViewModel.getVCodeForForgotPassword(mAccountNumber, this);
                break;

            case 3:
                mViewModel.getVCodeForPhoneEmail(mAccountNumber, this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its callbacks do not update the views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        RxBus.getDefault().unregister(this);
    }

    /**
     * Launcher that converts TimeCounterHelper's remaining wait from milliseconds to seconds for
     * the extra, so 45000 becomes 45, which initView multiplies back. The name extra is added only
     * when non-null; otherwise getStringExtra returns null for it.
     */
    public static void toVerificationCodeActivity(Context context, int verifyType, String account, String name) {
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        intent.putExtra("EXTRA_VERIFICATION_CODE_RESENT_SEC",
                (TimeCounterHelper.getInstance().getTimer(account, verifyType) / 1000));
        intent.putExtra("EXTRA_VERIFY_TYPE", verifyType);
        intent.putExtra("EXTRA_ACCOUNT", account);
        if (name != null) {
            intent.putExtra("EXTRA_NAME", name);
        }
        context.startActivity(intent);
    }
}
