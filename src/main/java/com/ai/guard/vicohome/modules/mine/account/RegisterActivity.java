/*
 * Sign-up form that collects a region, a user name and an account, then requests a verification
 * code before moving on. AccountViewModel holds the data. Its mCountryInfo updates the flag, the
 * region name and the hints: email only, or email or phone for regions that AppUtils.isChinaApp
 * accepts. Tapping Continue runs startRegister, which checks the input and shows a one-time
 * notice. It then calls queryNodeHost; the mNodeUrlData observer calls getVCodeForRegister, and
 * mGetVCodeData reports the outcome. The button is enabled only while the region, name and account
 * are all non-blank. A REGISTER_COMPLETED RxBus event closes the screen.
 */
package com.ai.guard.vicohome.modules.mine.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvovia.common.utils.EditTextUtils;
import com.belvovia.common.utils.KeyboardUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.MatchUtils;
import com.belvovia.common.utils.NetworkUtils;
import com.belvovia.common.utils.StringUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.mvvm.WebViewActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.NotificationDialog;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.home.selectCountry.SelectRegionActivity;
import com.ai.guard.vicohome.utils.AppUrlManager;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.ResUtils;
import com.ai.guard.vicohome.viewmodel.AccountViewModel;
import com.blankj.rxbus.RxBus;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

public class RegisterActivity extends BaseToolBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvContinue, signUpTips;
    private TextInputEditText etName, etAccount, etNode;
    private TextInputLayout textInputLayoutName, textInputLayoutAccount, textInputLayoutNode;
    private MaterialCheckBox cbAgreement;
    /**
     * Stays false until the registration notice has been shown. The first valid Continue tap only
     * shows the dialog, and the request starts on the next tap. The flag lives in this instance
     * alone, so a recreated activity shows the dialog again.
     */
    private Boolean mIsTipRegister = false;
    private AccountViewModel mAccountViewModel;

    /**
     * Locale taken from the latest non-null mCountryInfo pair.
     */
    private Locale selectedLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        mAccountViewModel = ViewModelHelper.get(AccountViewModel.class, this);

        mAccountViewModel.mCountryInfo.observe(this, pair -> {
            CountryListResponse.Country country = pair.first;
            // A null country leaves the current flag, region text, hints and tips unchanged.
            if (country == null)
                return;
            selectedLocale = pair.second;
            int resId = ResUtils.getFlagResId(country.getCode());
            // ResUtils returns 0 when no flag drawable matches the code; the icon is then cleared
            // and the code logged, so no stale flag is shown.
            if (resId != 0) {
                textInputLayoutNode.setStartIconDrawable(resId);
            } else {
                LogUtils.ef(TAG, String.format("%s's identifier  not found", country.getCode()));
                textInputLayoutNode.setStartIconDrawable(null);
            }
            etNode.setText(country.getName());
            textInputLayoutName.setHint(getString(R.string.user_name));
            EditTextUtils.disableEmoji(etName);
            // The region decides which account types are allowed. isChinaApp regions accept an
            // email or a phone number and all others accept email only; checkInputNumber applies
            // the same split.
            if (AppUtils.isChinaApp(country.getCode())) {
                signUpTips.setText(R.string.mail_phone_register_des);
                textInputLayoutAccount.setHint(getString(R.string.email_or_phone_number));
            } else {
                signUpTips.setText(R.string.sign_up_tips);
                textInputLayoutAccount.setHint(getString(R.string.email));
            }
        });

        mAccountViewModel.mGetVCodeData.observe(this, pair -> {
            AccountViewModel.State state = pair.first;
            switch (state) {
                case SUCCESS:
                    // Passes type 1 with the trimmed account and name read from the fields, which
                    // startRegister has already trimmed.
                    VerificationCodeActivity.toVerificationCodeActivity(this
                            , 1, getAccountTrimText(), getNameTrimText());
                    break;
                case ERROR:
                    ToastUtils.showShort(R.string.error_no_net);
                    break;
                case WRONG_DIALOG:
                    showAlreadyRegisterDialog();
                    break;
                case WRONG_TOAST:
                    String message = pair.second;
                    ToastUtils.showShort(message);
                    break;
                case WRONG_TEXT_ACCOUNT:
                // Both text-error states put the message under the account field.
                case WRONG_TEXT_WORD:
                    String error = pair.second;
                    textInputLayoutAccount.setError(error);
                    break;
                default:
                    break;
            }
        });

        mAccountViewModel.mNodeUrlData.observe(this, response -> {
            // Runs each time a node result is delivered, whatever it holds, and requests a code
            // for the current trimmed account.
            mAccountViewModel.getVCodeForRegister(this, getAccountTrimText());
        });

        tvContinue = findViewById(com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        signUpTips = findViewById(R.id.sign_up_tips);
        etNode = findViewById(R.id.text_input_edit_text_node);
        textInputLayoutNode = findViewById(R.id.text_input_layout_node);
        TextView tvAgreement = findViewById(com.uniview.app.smb.phone.uniarchlife.R.id.tv_agreement);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance()); //这一句必须要添加，否则点击没有反应
        // A transparent highlight keeps a tapped link from being painted with a background colour.
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        tvAgreement.setText(initSpan());
        cbAgreement = findViewById(com.uniview.app.smb.phone.uniarchlife.R.id.cb_agreement);
        etAccount = findViewById(R.id.text_input_edit_text_register_account);
        textInputLayoutAccount = findViewById(R.id.text_input_layout_register_account);
        etName = findViewById(R.id.text_input_edit_text_register_name);
        textInputLayoutName = findViewById(R.id.text_input_layout_register_name);
    }

    private Spanned initSpan() {
        //构建一个SpannableString对象
        String text = getString(R.string.select_terms);
        String userProtocol = getString(R.string.user_agreement);
        String privacyProtocol = getString(R.string.privacy_policy);
        // StringUtils.adapterSpanString places the two clickable parts inside select_terms by
        // their text. Each opens its page in WebViewActivity with the matching title.
        SpannableString spanString = new SpannableString(text);
        //设置用户协议点击事件
        int colorAccent = getResources().getColor(R.color.theme_color);
        StringUtils.adapterSpanString(spanString, text, userProtocol, colorAccent, view -> WebViewActivity.start(getContext(), AppUrlManager.getInstance().getTermsOfUse(), getString(R.string.user_agreement)));
        //设置隐私协议点击事件
        StringUtils.adapterSpanString(spanString, text, privacyProtocol, colorAccent, view -> WebViewActivity.start(getContext(), AppUrlManager.getInstance().getPrivacyPolicy(), getString(R.string.privacy_policy)));
        return spanString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data and request code 3 is handled, and its LOCALE extra
        // is passed to onSelectLocale.
        if (3 == requestCode && resultCode == RESULT_OK && data != null) {
            Locale l = (Locale) data.getSerializableExtra("LOCALE");
            mAccountViewModel.onSelectLocale(l);
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        tvContinue.setOnClickListener(this);
        cbAgreement.setOnCheckedChangeListener(this);
        etNode.setOnClickListener(this);
        etNode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher passes its own text plus the other two fields, so all three must be
                // non-blank. The agreement checkbox is not part of this rule; startRegister checks
                // it.
                tvContinue.setEnabled(checkInputVerification(s, etName.getEditableText(), etAccount.getEditableText()));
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
                // Editing the account clears its error, so a stale format or server message does
                // not linger.
                textInputLayoutAccount.setError(null);
                tvContinue.setEnabled(checkInputVerification(s, etName.getEditableText(), etNode.getEditableText()));
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textInputLayoutName.setError(null);
                tvContinue.setEnabled(checkInputVerification(s, etAccount.getEditableText(), etNode.getEditableText()));
            }
        });

        RxBus.getDefault().subscribe(this, "RETRY_GET_PUSH_TOKEN", new RxBus.Callback<Object>() {
            @Override
            public void onEvent(Object o) {
                if (etAccount != null && etAccount.getText() == null) {
                }
            }
        });
    }

    private String getAccountTrimText() {
        return etAccount.getText().toString().trim();
    }

    private String getNameTrimText() {
        return etName.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_input_edit_text_node) {
            // Opens region selection with the current country; the chosen Locale comes back
            // through onActivityResult.
            SelectRegionActivity.toSelectRegionActivityForResult(getActivity(), mAccountViewModel.getCountry());
        } else if (id == com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue) {
            startRegister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one and each return from region selection.
        mAccountViewModel.updateLocale();
    }

    private void startRegister() {
        KeyboardUtils.hideSoftInput(this);
        // Old errors are cleared before the checks, so only the current failure is shown.
        textInputLayoutAccount.setError(null);
        textInputLayoutName.setError(null);
        if (!NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
            return;
        }
        // Writing the trimmed text back makes the fields show exactly what will be sent. setText
        // also fires the watchers, which clear the account error and recompute the button state.
        etAccount.setText(getAccountTrimText());
        etAccount.clearFocus();
        etName.setText(getNameTrimText());
        etName.clearFocus();
        if (!checkInputNumber()) {
            return;
        }

        // The agreement is enforced here with a toast rather than by disabling the button.
        if (!cbAgreement.isChecked()) {
            ToastUtils.showShort(getString(R.string.select_terms));
            return;
        }

        if (!mIsTipRegister) {
            NotificationDialog dialog = new NotificationDialog(this);
            dialog.setMessage(R.string.registrationsharing);
            dialog.setBtnText(R.string.got_it);
            dialog.setOnButtonClickedListener(view -> dialog.dismiss());
            dialog.show();
            mIsTipRegister = true;
            return;
        }
        // Starts the request chain; its results arrive through the observers registered in
        // initView.
        mAccountViewModel.queryNodeHost(this, getAccountTrimText());
    }

    private boolean checkInputNumber() {
        String account = getAccountTrimText();
        String name = getNameTrimText();
        // For a region outside isChinaApp, a valid phone number is still rejected with
        // email_invalid_tips. The name is only required to be non-blank, which the button rule
        // already enforces.
        boolean isEmail = MatchUtils.checkEmail(account);
        if (AppUtils.isChinaApp(mAccountViewModel.getCountry())) {
            boolean isPhoneNumber = MatchUtils.checkPhoneNumber(account);
            if (isEmail || isPhoneNumber) {
                textInputLayoutAccount.setError(null);
                textInputLayoutName.setError(null);
                return true;
            } else {
                textInputLayoutAccount.setError(getString(R.string.email_phone_number_invalid_tips));
                return false;
            }
        } else {
            if (isEmail) {
                textInputLayoutAccount.setError(null);
                textInputLayoutName.setError(null);
                return true;
            } else {
                textInputLayoutAccount.setError(getString(R.string.email_invalid_tips));
                return false;
            }
        }
    }

    /**
     * Returns false if any argument is blank after trimming, and true otherwise, including when
     * there are no arguments. For example, ("x", " ", "y") gives false.
     */
    private boolean checkInputVerification(Editable... arg) {
        boolean flag = true;
        for (int i = 0; i < arg.length; i++) {
            if (arg[i].toString().trim().isEmpty()) {
                flag = false;
            }
        }
        return flag;
    }

    public void showAlreadyRegisterDialog() {
        String account = getAccountTrimText();
        // The message depends on whether the account parses as a phone number. Sign in opens login
        // prefilled with that account and closes this screen.
        boolean isPhoneNumber = MatchUtils.checkPhoneNumber(account);
        CommonCornerDialog alreadyHaveAccountDialog = new CommonCornerDialog(RegisterActivity.this);
        alreadyHaveAccountDialog.setLeftText(R.string.cancel)
                .setMessage(isPhoneNumber ? R.string.phone_already_register : R.string.already_register)
                .setRightText(R.string.sign_in)
                .setRightClickListener(v -> {
                    LoginActivity.toLoginActivity(this, account);
                    finish();
                });
        alreadyHaveAccountDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == com.uniview.app.smb.phone.uniarchlife.R.id.cb_agreement) {
            // Applies the same three-field rule as the watchers; the checked state itself does not
            // change the result.
            tvContinue.setEnabled(checkInputVerification(etAccount.getEditableText(), etName.getEditableText(), etNode.getEditableText()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.fixSoftInputLeaks(this);
        // Drops both RxBus subscriptions, the one made in onCreate and the one made in
        // addListeners.
        RxBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected boolean setStatusBarToTranslucent() {
        return false;
    }

    @Override
    public String getToolBarTitle() {
        // No toolbar title is supplied by this screen.
        return null;
    }
}
