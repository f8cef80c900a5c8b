/*
 * Runs a forgot-password screen. The user enters an email or phone number, the input is checked
 * against the selected region, and the view model is asked to resolve the account's node host.
 * When that result is published, the view model is asked for a verification code, and success
 * opens the verification-code screen. Region picks come back through onActivityResult into the
 * view model, whose country observer updates the flag icon and the field hint. addListeners reads
 * views that initView looks up, so it depends on running after it.
 */
package com.ai.guard.vicohome.modules.mine.account;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvovia.common.utils.KeyboardUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.MatchUtils;
import com.belvovia.common.utils.NetworkUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.UserBean;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.NetSharePreManager;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.home.selectCountry.SelectRegionActivity;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.NodeUtils;
import com.ai.guard.vicohome.utils.ResUtils;
import com.ai.guard.vicohome.viewmodel.AccountViewModel;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import okhttp3.HttpUrl;

public class ForgotPwdActivity extends BaseToolBarActivity implements TextWatcher,
        View.OnClickListener {

    /**
     * Launch type for the in-app case. The account field is locked, and Continue is enabled only
     * for the signed-in user's own email or phone.
     */
    public static final int TYPE_INNER_APP_FORGET = 1;
    private TextInputEditText etAccount;
    private TextInputLayout textInputLayoutAccount;
    private TextView tvContinue, mChangeVerifyWay;
    private ImageView mToolBarRight;
    private int mJumpType;
    /**
     * mPhoneNumber and mEmail stay null if reading the signed-in user fails. Later checks use
     * TextUtils.isEmpty or equals, so null counts as absent.
     */
    private String mPhoneNumber;
    private String mEmail;
    private AccountViewModel mViewModel;

    @Override
    protected void initView() {
        super.initView();

        mViewModel = ViewModelHelper.get(AccountViewModel.class, this);
        try {
            mPhoneNumber = AccountManager.getInstance().getUser().phone;
            mEmail = AccountManager.getInstance().getUser().getEmail();
        } catch (Exception e) {
            LogUtils.e(TAG, "get user info failed", e);
        }

        // The pair holds a state and a message. SUCCESS opens the verification screen with type 2
        // and the trimmed account. WRONG_TEXT_ACCOUNT shows the message under the field, and
        // WRONG_TOAST shows it as a toast.
        mViewModel.mForgetPassword.observe(this, new Observer<Pair<AccountViewModel.State, String>>() {
            @Override
            public void onChanged(Pair<AccountViewModel.State, String> stateStringPair) {
                switch (stateStringPair.first) {
                    case ERROR:
                        ToastUtils.showShort(R.string.other_error_with_code);
                        break;
                    case SUCCESS:
                        VerificationCodeActivity.toVerificationCodeActivity(
                                ForgotPwdActivity.this.getContext(),
                                2,
                                getAccountTrim(), null);
                        break;
                    case WRONG_TEXT_ACCOUNT:
                        textInputLayoutAccount.setError(stateStringPair.second);
                        break;
                    case WRONG_TOAST:
                        ToastUtils.showShort(stateStringPair.second);
                        break;
                    default:
                        break;
                }
            }
        });

        mViewModel.mCountryInfo.observe(this, new Observer<Pair<CountryListResponse.Country, Locale>>() {
            @Override
            public void onChanged(Pair<CountryListResponse.Country, Locale> country) {
                CountryListResponse.Country country1 = country.first;
                // A resource id of 0 means there is no flag drawable for this code, so the icon is
                // cleared instead.
                int resId = ResUtils.getFlagResId(country1.getCode());
                if (resId != 0) {
                    mToolBarRight.setImageResource(resId);
                } else {
                    Log.e(TAG, String.format("%s's identifier  not found", country1.getCode()));
                    mToolBarRight.setImageResource(0);
                }
                // Non-China codes accept email only. China codes accept email or phone, which
                // matches the branches in checkInputNumber.
                if(!AppUtils.isChinaApp(country1.getCode())) {
                    textInputLayoutAccount.setHint(getString(R.string.email));
                } else {
                    textInputLayoutAccount.setHint(getString(R.string.email_or_phone_number));
                }
            }
        });

        // Once the node host is resolved, request the verification code
        mViewModel.mNodeUrlData.observe(this, new Observer<Pair<AccountViewModel.State, String>>() {
            @Override
            public void onChanged(Pair<AccountViewModel.State, String> urlData) {
                // The state and URL in the pair are ignored, so any published value triggers the
                // request with the field's current trimmed text.
                mViewModel.getVCodeForForgotPassword(getAccountTrim(), ForgotPwdActivity.this);
            }
        });

        // When the extra is absent it defaults to 0, which is the unrestricted mode.
        mJumpType = getIntent().getIntExtra("common_type", 0);
        tvContinue = findViewById(R.id.tv_continue);
        mChangeVerifyWay = findViewById(R.id.change_verify_way);
        mChangeVerifyWay.setOnClickListener(this);
        etAccount = findViewById(R.id.text_input_edit_text_forgot_password_account);
        textInputLayoutAccount = findViewById(R.id.text_input_layout_forgot_password_account);
        mToolBarRight = findViewById(R.id.ic_toolbar_right);
        // The picker is opened with the current country. Its answer arrives in onActivityResult as
        // a LOCALE extra.
        mToolBarRight.setOnClickListener(v -> {
            SelectRegionActivity.toSelectRegionActivityForResult(ForgotPwdActivity.this.getActivity(), mViewModel.getCountry());
        });
        getMyToolBar().setRightShowDrawable(true);
        mViewModel.updateLocale();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3: region selection
        if (3 == requestCode && resultCode == RESULT_OK
                && data != null) {
            Locale locale = (Locale) data.getSerializableExtra("LOCALE");
            // The chosen Locale is handed to the view model, whose country observer then refreshes
            // the flag and the hint.
            mViewModel.onSelectLocale(locale);
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The watcher is attached before prefilling, so the setText calls below run
        // afterTextChanged and set Continue's enabled state.
        etAccount.addTextChangedListener(this);
        tvContinue.setOnClickListener(this);
        // Prefill priority is the saved account, then the user's phone, then the user's email. The
        // first non-empty value wins.
        String account = NetSharePreManager.getInstance(this).getAccount();
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
        } else if (!TextUtils.isEmpty(mPhoneNumber)) {
            etAccount.setText(mPhoneNumber);
        } else if (!TextUtils.isEmpty(mEmail)) {
            etAccount.setText(mEmail);
        }
        if (mJumpType == TYPE_INNER_APP_FORGET) {
            textInputLayoutAccount.setEnabled(false);
            // The switch link appears only in in-app mode, in a China locale, and when the user
            // has both a phone and an email on record.
            if (NodeUtils.isChinaLocale(this) && !TextUtils.isEmpty(mPhoneNumber) && !TextUtils.isEmpty(mEmail)) {
                mChangeVerifyWay.setVisibility(View.VISIBLE);
            }
        }
        changeHint();
    }

    private void changeHint() {
        // The phone hint is used only when the trimmed text exactly equals the stored phone. For
        // example, with phone "5551234" and text " 5551234 ", trimming gives a match, so the hint
        // is phone and the link offers email. Any other text, including empty, gets the email
        // hint.
        if (!getAccountTrim().equals(mPhoneNumber)) {
            textInputLayoutAccount.setHint(getString(R.string.email));
            mChangeVerifyWay.setText(R.string.find_password_by_phone);
        } else {
            mChangeVerifyWay.setText(R.string.find_password_by_email);
            textInputLayoutAccount.setHint(getString(R.string.phone_number));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected boolean setStatusBarToTranslucent() {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clears any earlier validation or server error as soon as the text changes.
        textInputLayoutAccount.setError(null);
        tvContinue.setEnabled(!TextUtils.isEmpty(s.toString()));
        if (mJumpType == TYPE_INNER_APP_FORGET) {
            if (TextUtils.isEmpty(s.toString())) {
                tvContinue.setEnabled(false);
                return;
            }
            String accountText = getAccountTrim();
            UserBean user = AccountManager.getInstance().getUser();
            tvContinue.setEnabled(accountText.equals(user.getEmail()) || accountText.equals(user.phone));
        } else
            tvContinue.setEnabled(!TextUtils.isEmpty(s.toString()));
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.text_input_edit_text_node) {
            SelectRegionActivity.toSelectRegionActivityForResult(getActivity(), mViewModel.getCountry());
        } else if (viewId == R.id.tv_continue) {
            // Order on Continue: hide the keyboard, stop if there is no network, stop if the
            // format check fails, then query the node host. The node result observer then requests
            // the code.
            KeyboardUtils.hideSoftInput(this);
            if (!NetworkUtils.isNetworkAvailable(this)) {
                return;
            }

            if (!checkInputNumber()) {
                return;
            }

            mViewModel.queryNodeHost(this, getAccountTrim());
        } else if (viewId == R.id.change_verify_way) {
            changeInput();
        }
    }

    private void changeInput() {
        // Toggles between the two stored values. Text equal to the phone becomes the email, and
        // anything else becomes the phone. The setText call runs the watcher, so Continue is
        // re-evaluated.
        if (getAccountTrim().equals(mPhoneNumber)) {
            etAccount.setText(mEmail);
        } else {
            etAccount.setText(mPhoneNumber);
        }
        // The hint and the link label are refreshed to match the value just put in the field.
        changeHint();
    }


    private String getAccountTrim() {
        // The trimmed text is what every comparison, validation and request uses, so surrounding
        // spaces never reach the view model.
        return etAccount.getText().toString().trim();
    }

    private boolean checkInputNumber() {
        String accountText = getAccountTrim();
        // Email is accepted in every region. The phone format is accepted only when the view
        // model's country is a China app code, and each branch shows its own error text.
        boolean emailRight = MatchUtils.checkEmail(accountText);
        if (AppUtils.isChinaApp(mViewModel.getCountry())) {
            boolean phoneRight = MatchUtils.checkPhoneNumber(accountText);
            if (!emailRight && !phoneRight) {
                textInputLayoutAccount.setError(getString(R.string.email_phone_number_invalid_tips));
                return false;
            }
        } else {
            if (!emailRight) {
                textInputLayoutAccount.setError(getString(R.string.email_invalid_tips));
                return false;
            }
        }
        // Clears the error on success so a stale message is not left under a valid entry.
        textInputLayoutAccount.setError(null);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, passing this activity to the soft-input cleanup.
        KeyboardUtils.fixSoftInputLeaks(this);
    }

    public static void toForgotPasswordActivity(Context context, int commonType) {
        Intent intent = new Intent(context, ForgotPwdActivity.class);
        // Pass TYPE_INNER_APP_FORGET for the locked in-app mode. Any other value leaves the field
        // editable, and Continue then needs only non-empty text.
        intent.putExtra("common_type", commonType);
        context.startActivity(intent);
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }
}
