/*
 * Runs the sign-in screen, where the user enters an account plus either a password or a one-time
 * code. Pressing login first asks the view model for the node host for that account, and only when
 * mNodeUrlData fires does the real login request go out. The view model's LiveData streams drive
 * all feedback: country changes update the toolbar flag, the account hint and which login modes
 * are offered, and login or code results set field errors, toasts, countdown timers or navigation.
 * mIsPasswordLoginWay and mShouldShowPasswordErrorRoot are shared by setLogInWay, the validators
 * and the observers, so every mode switch goes through setLogInWay to keep the views consistent.
 */
package com.ai.guard.vicohome.modules.mine.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvovia.common.utils.KeyboardUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.MatchUtils;
import com.belvovia.common.utils.NetworkUtils;
import com.belvovia.common.utils.PhoneHardwareUtil;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.NetSharePreManager;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.home.selectCountry.SelectRegionActivity;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.ResUtils;
import com.ai.guard.vicohome.utils.Utils;
import com.ai.guard.vicohome.viewmodel.AccountViewModel;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

/**
 * addListeners and the observers use views assigned in initView, so they rely on initView having
 * run first.
 */
public class LoginActivity extends BaseToolBarActivity implements View.OnClickListener {

    private TextView tvLoginBtn;
    private TextInputEditText etAccount;          // 账户(邮箱或手机)
    private EditText etPassword;          // 密码
    /**
     * Throttles the code-login "get code" button. It is started only when a code request succeeds,
     * and its onFinish re-enables the button.
     */
    private CountDownTimer mCountTimer;
    /**
     * Throttles the extra-code button in the password-error row. It is started when the server
     * asks for an extra code and again after each successful resend.
     */
    private CountDownTimer mErrorPasswordCountTimer;
    private AccountViewModel mAccountViewModel;
    /**
     * Account passed in through the EXTRA_ACCOUNT extra. It may be null, and setLogInWay treats
     * null or empty as nothing to prefill.
     */
    private String account;
    /**
     * Stays null until the country observer delivers a non-null country. The password watcher
     * keeps the login button disabled while it is null.
     */
    private Locale selectedLocale;
    private TextView mGetCodeText;
    private TextView mGetCodeErrorText;
    /**
     * Row holding the extra verification-code input, shown after a WRONG_CODE_NEEDED login result.
     */
    private View codeErrorRoot;
    //登录方式 true：账户+密码登录，false：账户+验证码登录
    private boolean mIsPasswordLoginWay = true;
    private TextView mLoginWayText;
    private TextView tvForgotPassword;
    private View rememberPasswordRoot;
    private MaterialCheckBox rememberPasswordCheck;
    private TextInputLayout textInputLayoutAccount;
    private TextInputLayout textInputLayoutCode;
    private TextInputLayout textInputLayoutPassword;
    private TextInputEditText etErrorCode;
    /**
     * Set on WRONG_CODE_NEEDED and cleared whenever the account text changes. While it is true,
     * password errors are shown as toasts and login requires etErrorCode to be non-empty.
     */
    private boolean mShouldShowPasswordErrorRoot;

    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);
        Window window = getWindow();
        // FLAG_SECURE is set before the content view so the window's contents are left out of
        // screenshots and are not shown on non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        // Placeholder flag shown until the country observer supplies a real one.
        getMyToolBar().setRightDrawable(R.mipmap.flag_unkonw);
        // Get the ViewModel.
        mAccountViewModel = ViewModelHelper.get(AccountViewModel.class, this);
        // pair.first is the country and pair.second its locale. A null country returns early, so
        // selectedLocale and the toolbar keep their previous values.
        mAccountViewModel.mCountryInfo.observe(this, pair -> {
            CountryListResponse.Country countryBean = pair.first;
            if (countryBean == null) {
                return;
            }
            selectedLocale = pair.second;
            LogUtils.d(TAG, "countryBean " + countryBean.getCode());
            int flagResId = ResUtils.getFlagResId(countryBean.getCode());
            // getFlagResId yields 0 when no drawable matches the code; in that case 0 is passed on
            // instead of a flag.
            if (flagResId != 0) {
                getMyToolBar().setRightDrawable(flagResId);
            } else {
                LogUtils.ef(TAG, String.format("%s's identifier  not found", countryBean.getCode()));
                getMyToolBar().setRightDrawable(0);
            }

            if (AppUtils.isChinaApp(countryBean.getCode())) {
                textInputLayoutAccount.setHint(getString(R.string.email_or_phone_number));
            } else {
                textInputLayoutAccount.setHint(getString(R.string.email));
            }

            // Phone and code login is offered only when isChinaApp accepts the country code.
            // INVISIBLE, unlike GONE, keeps the toggle's layout space.
            boolean canLoginWithPhone = AppUtils.isChinaApp(countryBean.getCode());
            if (canLoginWithPhone) {
                mLoginWayText.setVisibility(View.VISIBLE);
            } else {
                mLoginWayText.setVisibility(View.INVISIBLE);
            }
            // If the user is in code mode and the new country does not allow phone login, the mode
            // flips back to password. setLogInWay then rebuilds the fields and also clears both
            // inputs.
            if (!mIsPasswordLoginWay && !canLoginWithPhone) {
                mIsPasswordLoginWay = !mIsPasswordLoginWay;
                setLogInWay();
            }

        });
        mAccountViewModel.mLoginState.observe(this, objectPair -> {
            switch (objectPair.first) {
                case WRONG_TEXT_WORD:
                    // Once the extra-code row is showing, a wrong-password message goes to a toast
                    // instead of the password field's error line.
                    if (mShouldShowPasswordErrorRoot) {
                        ToastUtils.showShort(objectPair.second);
                    } else {
                        textInputLayoutPassword.setError(objectPair.second);
                    }
                    break;
                case SUCCESS:
                    // On success the saved credentials are written or wiped before moving on.
                    // clearOrRememberPassword reads the current field contents, so it must run
                    // before they change.
                    mAccountViewModel.onCleared();
                    clearOrRememberPassword();
                    Utils.singleMainActivity(this);
                    break;
                case WRONG_TEXT_ACCOUNT:
                    textInputLayoutAccount.setError(objectPair.second);
                    break;
                case ERROR:
                    ToastUtils.showShort(R.string.error_no_net);
                    break;
                case WRONG_TOAST:
                    ToastUtils.showShort(objectPair.second);
                    break;
                // Shows the extra-code row and disables its button while its 120 s timer runs at
                // once, so another code can be requested only after onFinish re-enables it.
                case WRONG_CODE_NEEDED:
                    mShouldShowPasswordErrorRoot = true;
                    ToastUtils.showShort(objectPair.second);
                    codeErrorRoot.setVisibility(View.VISIBLE);
                    mGetCodeErrorText.setEnabled(false);
                    mErrorPasswordCountTimer.start();
                    break;
            }
        });

        // Results of the code-login request. Only SUCCESS starts the countdown; any other state
        // re-enables the button that onClick disabled, so the user can retry at once.
        mAccountViewModel.mGetVCodeData.observe(this, objectPair -> {
            switch (objectPair.first) {
                case SUCCESS:
                    mCountTimer.start();
                    break;
                case WRONG_TEXT_WORD:
                    textInputLayoutPassword.setError(objectPair.second);
                    break;
                case WRONG_TEXT_ACCOUNT:
                    textInputLayoutAccount.setError(objectPair.second);
                    break;
                case ERROR:
                    ToastUtils.showShort(R.string.error_no_net);
                    break;
                case WRONG_TOAST:
                    ToastUtils.showShort(objectPair.second);
                    break;
            }
            if (objectPair.first != AccountViewModel.State.SUCCESS)
                mGetCodeText.setEnabled(true);
        });


        // Results of the extra-code request, handled like mGetVCodeData. Here WRONG_TEXT_WORD is a
        // toast, because this code has its own input, not the password field.
        mAccountViewModel.mGetErrorVCodeData.observe(this, objectPair -> {
            switch (objectPair.first) {
                case SUCCESS:
                    mErrorPasswordCountTimer.start();
                    break;
                case WRONG_TEXT_WORD:
                    ToastUtils.showShort(objectPair.second);
                    break;
                case WRONG_TEXT_ACCOUNT:
                    textInputLayoutAccount.setError(objectPair.second);
                    break;
                case ERROR:
                    ToastUtils.showShort(R.string.error_no_net);
                    break;
                case WRONG_TOAST:
                    ToastUtils.showShort(objectPair.second);
                    break;
            }
            if (objectPair.first != AccountViewModel.State.SUCCESS)
                mGetCodeErrorText.setEnabled(true);
        });

        // The resolved host value is not used here. Its arrival is only the signal that ends the
        // first step started in startQueryNodeHost, so the login request follows.
        mAccountViewModel.mNodeUrlData.observe(this, host -> {
            startLogin();
        });

        TextView title = findViewById(R.id.title_login);
        title.setText(getString(R.string.log_in_tips, "Sample Home"));
        // Opens the region picker with the current country; the chosen Locale comes back through
        // onActivityResult.
        getMyToolBar().setOnRightClickListener(v -> {
            SelectRegionActivity.toSelectRegionActivityForResult(getActivity(), mAccountViewModel.getCountry());
        });
        getMyToolBar().setRightShowDrawable(true);

        tvLoginBtn = findViewById(R.id.tv_login_btn);

        mGetCodeText = findViewById(R.id.get_code);
        mGetCodeErrorText = findViewById(R.id.get_password_error_code);
        mGetCodeText.setOnClickListener(this);
        mGetCodeErrorText.setOnClickListener(this);
        mLoginWayText = findViewById(R.id.tv_login_way);
        mLoginWayText.setOnClickListener(this);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);
        rememberPasswordRoot = findViewById(R.id.remember_password_root);
        rememberPasswordCheck = findViewById(R.id.remember_password_check);
        codeErrorRoot = findViewById(R.id.password_error_root);
        textInputLayoutAccount = findViewById(R.id.text_input_layout_login_account);
        textInputLayoutCode = findViewById(R.id.error_input_code);
        etAccount = findViewById(R.id.text_input_edi_text_login_account);
        // The password field is inflated from a ViewStub, with the layout chosen by system model.
        // The password views can only be found after inflate(), so their lookups must stay below
        // it.
        ViewStub viewStub = findViewById(R.id.password_viewstub);
        String systemModel = PhoneHardwareUtil.getSystemModel();
        if (systemModel.equals("M2004J19C") || systemModel.equals("MI 9")) {
            viewStub.setLayoutResource(R.layout.viewstub_login_password_no_auto);
        } else {
            viewStub.setLayoutResource(R.layout.viewstub_login_password_auto);
        }
        viewStub.inflate();
        textInputLayoutPassword = findViewById(R.id.text_input_layout_login_password);
        etPassword = findViewById(R.id.text_input_edit_text_login_password);
        etErrorCode = findViewById(R.id.error_input_code_text);
        account = getIntent().getStringExtra("EXTRA_ACCOUNT");
        // Autofill is requested only here at setup; mode toggles use the no-argument overload,
        // which disables it.
        setLogInWay(account, true);
        // Runs 120 000 ms and ticks every 1000 ms. onTick shows whole seconds left, for example
        // 119 500 ms / 1000 = 119.
        this.mCountTimer = new CountDownTimer(120 * 1000, 1000) {
            //这里重写 父类的两个方法，
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeText.setText(getString(R.string.resend_after_tip, millisUntilFinished / 1000));
                mGetCodeText.setTextColor(getResources().getColor(R.color.b2b2b2));
            }

            @Override
            public void onFinish() {
                // Re-enables the button that was disabled when the request was sent, and restores
                // its theme colour.
                mGetCodeText.setEnabled(true);
                mGetCodeText.setTextColor(getResources().getColor(R.color.theme_color));
                mGetCodeText.setText(R.string.resent_verification_code);
            }
        };

        this.mErrorPasswordCountTimer = new CountDownTimer(120 * 1000, 1000) {
            //这里重写 父类的两个方法，
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeErrorText.setText(getString(R.string.resend_after_tip, millisUntilFinished / 1000));
                mGetCodeErrorText.setTextColor(getResources().getColor(R.color.b2b2b2));
            }

            @Override
            public void onFinish() {
                mGetCodeErrorText.setEnabled(true);
                mGetCodeErrorText.setTextColor(getResources().getColor(R.color.theme_color));
                mGetCodeErrorText.setText(R.string.resent_verification_code);
            }
        };
    }

    /**
     * Saves the trimmed account and the raw password only in password mode with the box checked.
     * Every other case stores empty strings, so the next launch's autofill falls back to the last
     * saved account.
     */
    private void clearOrRememberPassword() {
        if (mIsPasswordLoginWay) {
            if (rememberPasswordCheck.isChecked()) {
                SharePreManager.getInstance(this).setAccountPassword(getAccountTrim(), getPassword());
            } else {
                SharePreManager.getInstance(this).setAccountPassword("", "");
            }
        } else {
            SharePreManager.getInstance(this).setAccountPassword("", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAccountViewModel.updateLocale();
    }

    /**
     * Used for mode toggles: no prefill input and no autofill.
     */
    private void setLogInWay() {
        setLogInWay("", false);
    }

    /**
     * Configures the fields for the current mode. Both inputs are cleared first, so text typed for
     * one mode is not left in a field with a different input type and length limit. input is
     * prefilled only if it matches the mode's format: an email in password mode, a phone number in
     * code mode.
     */
    private void setLogInWay(final String input, final boolean shouldAutoFill) {
        etPassword.setText("");
        etAccount.setText("");
        if (mIsPasswordLoginWay) {
            textInputLayoutPassword.setHint(getString(R.string.enter_password));
            textInputLayoutPassword.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
            textInputLayoutPassword.setEndIconDrawable(R.drawable.password_eye);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The account length limit is 50 characters in password mode and 11 digits in code
            // mode.
            etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mGetCodeText.setVisibility(View.GONE);
            tvForgotPassword.setVisibility(View.VISIBLE);
            rememberPasswordRoot.setVisibility(View.VISIBLE);
            mLoginWayText.setText(R.string.login_way_verify_code);
            // This hint is replaced at once by the country check below; the last setHint call
            // wins.
            textInputLayoutAccount.setHint(getString(R.string.phone_number));
            if (AppUtils.isChinaApp(mAccountViewModel.getCountry())) {
                textInputLayoutAccount.setHint(getString(R.string.email_or_phone_number));
            } else {
                textInputLayoutAccount.setHint(getString(R.string.email));
            }
            if (!TextUtils.isEmpty(input)) {
                if (MatchUtils.checkEmail(input)) {
                    etAccount.setText(input);
                }
            }
            // Restores the extra-code row when switching back to password mode while it is still
            // required. Code mode always hides it.
            if (mShouldShowPasswordErrorRoot)
                codeErrorRoot.setVisibility(View.VISIBLE);
        } else {
            textInputLayoutAccount.setHint(getString(R.string.phone_number));
            textInputLayoutPassword.setHint(getString(R.string.check_your_inbox));
            textInputLayoutPassword.setEndIconMode(TextInputLayout.END_ICON_NONE);
            etPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            etAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
            etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            // HideReturnsTransformationMethod shows the code digits as plain text, unlike the
            // masked password.
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mGetCodeText.setVisibility(View.VISIBLE);
            tvForgotPassword.setVisibility(View.INVISIBLE);
            rememberPasswordRoot.setVisibility(View.INVISIBLE);
            mLoginWayText.setText(R.string.login_way_password);
            if (!TextUtils.isEmpty(input)) {
                if (MatchUtils.checkPhoneNumber(input)) {
                    etAccount.setText(input);
                }
            }
            codeErrorRoot.setVisibility(View.GONE);
        }
        // A saved account and password pair wins if its account is non-empty, and it overrides any
        // prefill from input. Otherwise only the last saved account is filled in. The login button
        // state is set here directly from both fields.
        if (shouldAutoFill) {
            Pair<String, String> pair1 = SharePreManager.getInstance(this).getAccountPassword();
            if (!pair1.first.isEmpty()) {
                etAccount.setText(pair1.first);
                etPassword.setText(pair1.second);
                tvLoginBtn.setEnabled(!TextUtils.isEmpty(etAccount.getText()) && !TextUtils.isEmpty(etPassword.getText()));
            } else {
                // 自动填入上次保存的账号
                String savedAccount = NetSharePreManager.getInstance(this).getAccount();
                if (!TextUtils.isEmpty(savedAccount)) {
                    etAccount.setText(savedAccount);
                }
            }
        }

        // Focus goes to the first empty field, account before password.
        if (TextUtils.isEmpty(etAccount.getText())) {
            etAccount.requestFocus();
        } else if (TextUtils.isEmpty(etPassword.getText())) {
            etPassword.requestFocus();
        }
    }

    @Override
    protected boolean setStatusBarToTranslucent() {
        return false;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        tvLoginBtn.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        // Debug builds only: each long press fills both fields from a fixed list, cycling through
        // it. For example, with 5 entries the seventh press has index 6, and 6 % 5 gives position
        // 1. It returns false otherwise, so the long press is not consumed.
        tvForgotPassword.setOnLongClickListener(new View.OnLongClickListener() {
            ArrayMap<String, String> map = new ArrayMap<>();
            int clickIndex;

            @Override
            public boolean onLongClick(View v) {
                if (AppUtils.isAppDebug()) {
                    if (map.isEmpty()) {
                        map.put("tester1@mail.example", "PASSWORD_PLACEHOLDER_1");
                        map.put("tester2@mail.example", "PASSWORD_PLACEHOLDER_2");
                        map.put("tester3@mail.example", "PASSWORD_PLACEHOLDER_2");
                        map.put("tester4@mail.example", "PASSWORD_PLACEHOLDER_2");
                        map.put("tester5@mail.example", "PASSWORD_PLACEHOLDER_3");
                    }
                    int index = clickIndex++;
                    int position = index % map.size();
                    String account = map.keyAt(position);
                    String password = map.get(account);
                    etAccount.setText(account);
                    etPassword.setText(password);
                    return true;
                }
                return false;
            }
        });
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any account edit clears both field errors. The button needs both fields
                // non-empty.
                textInputLayoutAccount.setError(null);
                textInputLayoutPassword.setError(null);
                tvLoginBtn.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPassword.getText()));
                // A changed account hides the extra-code row and resets the flag, so a new account
                // starts without the extra-code requirement.
                if (mShouldShowPasswordErrorRoot) {
                    mShouldShowPasswordErrorRoot = false;
                    codeErrorRoot.setVisibility(View.GONE);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textInputLayoutPassword.setError(null);
                textInputLayoutAccount.setError(null);
                // Unlike the account watcher, this one also requires a non-null selectedLocale
                // before enabling login.
                tvLoginBtn.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etAccount.getText()) && selectedLocale != null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_input_edit_text_node:
                SelectRegionActivity.toSelectRegionActivityForResult(getActivity(), mAccountViewModel.getCountry());
                break;
            case R.id.tv_login_btn:
                // Errors are cleared before validation re-sets them. With no network the method
                // returns without any message from this code.
                KeyboardUtils.hideSoftInput(this);
                textInputLayoutAccount.setError(null);
                textInputLayoutPassword.setError(null);
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    return;
                }
                // This does not log in directly: the host lookup result reaches startLogin through
                // mNodeUrlData.
                startQueryNodeHost();
                break;
            case R.id.tv_forgot_password:
                ForgotPwdActivity.toForgotPasswordActivity(this, 0);
                break;
            case R.id.tv_login_way:
                mIsPasswordLoginWay = !mIsPasswordLoginWay;
                setLogInWay();
                break;
            case R.id.get_code:
                // Focus moves to the code field before validation. The button stays disabled until
                // the mGetVCodeData observer re-enables it on failure or the timer finishes.
                etPassword.requestFocus();
                if (!checkPhone(getAccountTrim())) {
                    return;
                } else {
                    mGetCodeText.setEnabled(false);
                    mAccountViewModel.getLoginCode(getAccountTrim(), this);
                }
                break;
            case R.id.get_password_error_code:
                // Only the account is checked in password mode. The button is disabled until the
                // mGetErrorVCodeData observer or the timer re-enables it.
                if (!checkInputNumber()) {
                    return;
                } else {
                    etErrorCode.requestFocus();
                    mGetCodeErrorText.setEnabled(false);
                    mAccountViewModel.getCodeWhenPasswordWrong(getAccountTrim(), this);
                }
                break;
        }
    }

    /**
     * Validates for the current mode before the host lookup. In password mode the password text is
     * not checked here, and when the extra-code row is required its code must be non-empty. In
     * code mode checkInputNumber checks both the phone and the code format.
     */
    private void startQueryNodeHost() {
        if (mIsPasswordLoginWay) {
            if (!checkInputNumber()) {
                return;
            }
            if (mShouldShowPasswordErrorRoot) {
                if (TextUtils.isEmpty(etErrorCode.getText().toString())) {
                    ToastUtils.showShort(R.string.password_code_error);
                    return;
                }
            }
        } else {
            if (!checkInputNumber()) {
                return;
            }
        }


        mAccountViewModel.queryNodeHost(this, getAccountTrim());
    }

    /**
     * Password mode sends the password plus the extra code, which is empty when it was never
     * shown. Code mode sends the code typed into etPassword, which doubles as the code input.
     */
    private void startLogin() {
        if (mIsPasswordLoginWay) {
            mAccountViewModel.startLogin(this, getAccountTrim(), etPassword.getText().toString(), etErrorCode.getText().toString());
        } else {
            mAccountViewModel.startLoginQuick(this, getAccountTrim(), etPassword.getText().toString());
        }
    }

    /**
     * Only the account is trimmed; getPassword keeps surrounding spaces.
     */
    public String getAccountTrim() {
        return etAccount.getText().toString().trim();
    }

    public String getPassword() {
        return etPassword.getText().toString();
    }

    /**
     * Returns false at the first failure and sets the matching field error. Password mode accepts
     * an email, or also a phone number when isChinaApp accepts the country. Code mode requires a
     * valid phone number and a code that passes checkVCode.
     */
    private boolean checkInputNumber() {
        String account = getAccountTrim();
        String password = etPassword.getText().toString();
        if (mIsPasswordLoginWay) {
            boolean isEmail = MatchUtils.checkEmail(account);
            if (AppUtils.isChinaApp(mAccountViewModel.getCountry())) {
                boolean isPhoneNumber = MatchUtils.checkPhoneNumber(account);
                // 仅国内版提示邮箱或手机号错误;
                if (!isEmail && !isPhoneNumber) {
                    textInputLayoutAccount.setError(getString(R.string.email_phone_number_invalid_tips));
                    return false;
                } else {
                    textInputLayoutAccount.setError(null);
                }
            } else {
                if (!isEmail) {
                    textInputLayoutAccount.setError(getString(R.string.email_invalid_tips));
                    return false;
                } else {
                    textInputLayoutAccount.setError(null);
                }
            }
        } else {
            if (!checkPhone(account)) return false;
            if (!MatchUtils.checkVCode(password)) {
                textInputLayoutPassword.setError(getString(R.string.error_vaild_code));
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the account error as a side effect when the number fails MatchUtils.checkPhoneNumber.
     */
    private boolean checkPhone(String phone) {
        if (!MatchUtils.checkPhoneNumber(phone)) {
            textInputLayoutAccount.setError(getString(R.string.phone_number_invalid_tips));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 with RESULT_OK and a non-null LOCALE extra updates the view model;
        // any other result is ignored.
        if (3 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Locale locale = (Locale) data.getSerializableExtra("LOCALE");
                    if (locale != null) {
                        mAccountViewModel.onSelectLocale(locale);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers are cancelled so pending ticks do not update views after destroy. The null checks
        // cover a destroy that happens before initView created them.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
        if (mErrorPasswordCountTimer != null) {
            mErrorPasswordCountTimer.cancel();
        }
        KeyboardUtils.hideSoftInput(this);
    }

    public static void toLoginActivityWithEmail(Context context, String account) {
        // This starts LoginAndRegisterActivity rather than this screen, using the same
        // EXTRA_ACCOUNT key.
        Intent intent = new Intent(context, LoginAndRegisterActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account);
        context.startActivity(intent);
    }

    public static void toLoginActivity(Context context, String account) {
        // The account is prefilled only if it fits the default password mode (an email), and saved
        // credentials from autofill may replace it.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account);
        context.startActivity(intent);
    }


}
