/*
 * Lets the user choose a password, either to finish creating an account or to replace a forgotten
 * one, depending on an intent flag. The intent supplies the account (phone number or email), a
 * display name and the verification code. initView reads them once, and addListeners keeps the
 * Continue button enabled only while both password fields hold text. onClick validates the input
 * and then sends either a register or a reset request. A successful registration stores the
 * returned user locally and opens the registration guide; a successful reset sends the user to
 * login or home. A REGISTER_COMPLETED event on RxBus closes the screen.
 */
package com.ai.guard.vicohome.modules.mine.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvovia.common.utils.KeyboardUtils;
import com.belvovia.common.utils.MatchUtils;
import com.belvovia.common.utils.NetworkUtils;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.request.RegisterEntry;
import com.ai.addx.model.request.ResetPasswordEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.RegisterResponse;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.NetSharePreManager;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.guard.vicohome.modules.GuideRegisterActivity;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.ai.guard.vicohome.utils.ErrorCodeParserUtil;
import com.blankj.rxbus.RxBus;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.uniview.app.smb.phone.uniarchlife.R;

import java.util.regex.Pattern;

public class PwdSettingActivity extends BaseToolBarActivity implements View.OnClickListener {

    private TextInputEditText etPassword, etPasswordConfirm;
    private TextInputLayout textInputLayoutPassword, textInputLayoutPasswordConfirm;
    private TextView tvContinue;
    /**
     * Account typed earlier in the flow; it is sent as a phone number when
     * MatchUtils.checkPhoneNumber accepts it, otherwise as an email.
     */
    private String mAccountNumber;
    private String mName;
    /**
     * True for the sign-up flow and false for a password reset; it picks both the title text and
     * which request onClick sends.
     */
    private boolean isRegister;
    private String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is keyed to this activity as subscriber, and onDestroy unregisters it
        // so the callback does not outlive the screen.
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
        mAccountNumber = getIntent().getStringExtra("EXTRA_ACCOUNT");
        mName = getIntent().getStringExtra("EXTRA_NAME");
        // A missing flag defaults to true, so an intent without it is treated as registration.
        isRegister = getIntent().getBooleanExtra("EXTRA_IS_FLOW_REGISTER", true);
        verificationCode = getIntent().getStringExtra("EXTRA_VERIFICATION_CODE");
        tvContinue = findViewById(R.id.tv_continue);
        TextView title = findViewById(com.ai.guard.vicohome.R.id.tv_password_setting_title);
        title.setText(isRegister ? com.ai.guard.vicohome.R.string.create_your_account
                : com.ai.guard.vicohome.R.string.create_new_password);
        etPassword = findViewById(R.id.text_input_edit_text_password);
        textInputLayoutPassword = findViewById(R.id.text_input_layout_password);
        etPasswordConfirm = findViewById(com.ai.guard.vicohome.R.id.text_input_edit_text_password_confirm);
        textInputLayoutPasswordConfirm = findViewById(com.ai.guard.vicohome.R.id.text_input_layout_password_confirm);
    }

    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);
        // FLAG_SECURE blocks screenshots and blanks the recent-apps preview while passwords are on
        // screen; here it is only applied on Android 10 (API 29) and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        tvContinue.setOnClickListener(this);

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit in either field clears both errors, because a mismatch shown on the
                // confirm field can be fixed by changing the first field. The button needs both
                // fields non-empty; the text is not trimmed, so a single space counts as input.
                textInputLayoutPassword.setError(null);
                textInputLayoutPasswordConfirm.setError(null);
                tvContinue.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPasswordConfirm.getText()));
            }
        });
        etPasswordConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the first watcher, with the roles of the two fields swapped.
                textInputLayoutPassword.setError(null);
                textInputLayoutPasswordConfirm.setError(null);
                tvContinue.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPassword.getText()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_continue) {
            KeyboardUtils.hideSoftInput(this);
            // An offline tap stops here, before any validation error is shown.
            if (!NetworkUtils.isNetworkAvailable(PwdSettingActivity.this)) {
                return;
            }

            // at least 8 characters with one lowercase and one uppercase letter
            if (!Pattern.matches("^(?=.*[a-z])(?=.*[A-Z]).{8,}$", etPassword.getText())) {
                textInputLayoutPassword.setError(getString(com.ai.guard.vicohome.R.string.check_requirements));
                return;
            }

            // Only reached once the first password meets the rule, so the mismatch error appears
            // after any format error has been dealt with.
            if (!TextUtils.equals(etPassword.getText(), etPasswordConfirm.getText())) {
                textInputLayoutPasswordConfirm.setError(getString(com.ai.guard.vicohome.R.string.error_two_passwork_match));
                return;
            }
            if (isRegister) {
                doRegister();
            } else {
                doResetPassword();
            }
        }
    }

    /** 重置密码 */
    private void doResetPassword() {
        // The account string decides whether the entry carries a phone number or an email; the
        // verification code from the previous step and the new password go with it.
        ResetPasswordEntry resetPasswordEntry = new ResetPasswordEntry();
        if (MatchUtils.checkPhoneNumber(mAccountNumber)) {
            resetPasswordEntry.phone = mAccountNumber;
        } else {
            resetPasswordEntry.setEmail(mAccountNumber);
        }
        resetPasswordEntry.setCode(verificationCode);
        resetPasswordEntry.setPassword(etPassword.getText().toString());
        ApiClient.getInstance().resetPassword(resetPasswordEntry, new ProgressSubscriber<BaseResponse>(getContext(),false) {
            @Override
            public void doOnNext(BaseResponse response) {
                // A negative result is a server error that ErrorCodeParserUtil turns into a
                // message; zero or a positive value counts as success.
                if (response.getResult() < 0) {
                    ToastUtils.showShort(ErrorCodeParserUtil.INSTANCE.parse(response.getResult()));
                } else {
                    ToastUtils.showShort(com.ai.guard.vicohome.R.string.reset_password_success);
                    NetSharePreManager.getInstance(PwdSettingActivity.this).setAccount(mAccountNumber);
                    if (!AccountManager.getInstance().isLogin()) {
                        Intent intent = new Intent(PwdSettingActivity.this, LoginAndRegisterActivity.class);
                        intent.putExtra("EXTRA_ACCOUNT", mAccountNumber);
                        // CLEAR_TASK together with NEW_TASK removes every activity in the current
                        // task, so Back from the login screen cannot return to this flow.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // When a user is already signed in, home opens on top of the existing
                        // stack without clearing it.
                        Intent intent = new Intent(PwdSettingActivity.this, HomeActivity.class);
                        intent.putExtra("EXTRA_ACCOUNT", mAccountNumber);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    protected void doRegister() {
        // Uses the same phone-or-email split as the reset request.
        RegisterEntry entry = new RegisterEntry();
        if (MatchUtils.checkPhoneNumber(mAccountNumber)) {
            entry.setPhone(mAccountNumber);
        } else {
            entry.setEmail(mAccountNumber);
        }
        entry.setName(mName);
        entry.setPassword(etPassword.getText().toString());
        entry.setCode(verificationCode);
        if (etPassword.getText() != null) {
            entry.setPassword(etPassword.getText().toString());
        }

        ApiClient.getInstance().register(entry, new ProgressSubscriber<RegisterResponse>(getContext(), false){
            @Override
            public void doOnError(Throwable throwable) {
                // Transport failures only show a generic toast; server-side failures arrive in
                // doOnNext with a negative result instead.
                throwable.printStackTrace();
                ToastUtils.showShort(com.ai.guard.vicohome.R.string.other_error_with_code);
            }

            @Override
            public void doOnNext(RegisterResponse response) {
                int errorCode = response.getResult();
                if (errorCode < 0) {
                    ToastUtils.showShort(ErrorCodeParserUtil.INSTANCE.parse(errorCode));
                    return;
                }

                // On success the steps run in order: post SET_PUSH_RETRY_TIME, store the returned
                // user with state 1, copy its id into A4xContext, save its account name, then open
                // the guide. The user must be stored in AccountManager before getUserId and
                // getUser are read on the next lines.
                RxBus.getDefault().post(new Object(), "SET_PUSH_RETRY_TIME");
                LoginInfoBean loginInfoBean = new LoginInfoBean();
                loginInfoBean.setState(1);
                loginInfoBean.setUser(response.getData());
                AccountManager.getInstance().updateInfo(loginInfoBean);
                A4xContext.getInstance().setmUserid(AccountManager.getInstance().getUserId());
                // getUser can return null here, and the saved account is then left unchanged.
                if (AccountManager.getInstance().getUser() != null) {
                    NetSharePreManager.getInstance(getApplication()).setAccount(AccountManager.getInstance().getUser().getAccount());
                }
                GuideRegisterActivity.Companion.start(PwdSettingActivity.this);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.fixSoftInputLeaks(this);
        // Pairs with the subscribe call in onCreate.
        RxBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return com.ai.guard.vicohome.R.layout.activity_password_setting;
    }

    @Override
    protected boolean setStatusBarToTranslucent() {
        return false;
    }

    @Override
    public String getToolBarTitle() {
        // No toolbar title is supplied; the visible heading is set on tv_password_setting_title in
        // initView instead.
        return null;
    }

}
