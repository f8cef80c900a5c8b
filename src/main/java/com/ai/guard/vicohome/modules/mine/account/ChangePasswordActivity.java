/*
 * Lets a signed-in user change the login password through three fields (old, new, repeated new), a
 * toolbar Done button and a forgot-password link. Each edit hides all error tips and enables Done
 * only when all three fields are non-empty. Tapping Done validates format and match through
 * checkInput. submitNewPassword then sends the old and new password to the server and, on success,
 * stores any returned user and finishes. FLAG_SECURE is set on the window before the layout, which
 * keeps the screen out of screenshots and recent-app previews.
 */
package com.ai.guard.vicohome.modules.mine.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.addx.model.request.UpdatePasswordEntry;
import com.ai.addx.model.response.ChangePasswordResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxsettings.view.ClearEditText;
import com.ai.guard.vicohome.R;

import java.util.regex.Pattern;

public class ChangePasswordActivity extends BaseToolBarActivity implements TextWatcher, View.OnClickListener {
    private ClearEditText cetOldPassword;
    private ClearEditText cetNewPassword;
    private ClearEditText cetNewPasswordConfirm;
    private TextView tvOldPasswordTips;
    private TextView tvNewPasswordTips;
    private TextView tvNewPasswordConfirmTips;
    private TextView tvForgotPassword;

    @Override
    public String getToolBarTitle() {
        return getString(R.string.create_new_password);
    }

    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar();
        cetOldPassword = findViewById(R.id.et_old_password);
        cetNewPassword = findViewById(R.id.et_new_password);
        cetNewPasswordConfirm = findViewById(R.id.et_new_password_confirm);
        tvOldPasswordTips = findViewById(R.id.tv_old_password_tips);
        tvNewPasswordTips = findViewById(R.id.tv_new_password_tips);
        tvNewPasswordConfirmTips = findViewById(R.id.tv_new_password_confirm_tips);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);
    }

    /**
     * Done starts disabled and drawn in the faded theme color; afterTextChanged later switches it
     * between this state and the full theme color.
     */
    private void setToolbar() {
        int color = getResources().getColor(R.color.theme_color_a30);
        getMyToolBar().getRightTextView().setEnabled(false);
        getMyToolBar().getRightTextView().setTextColor(color);
        getMyToolBar().setRightText(R.string.done);
        getMyToolBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is sent unless checkInput passes.
                if (checkInput()) {
                    submitNewPassword();
                }
            }
        });
    }

    private void submitNewPassword() {
        UpdatePasswordEntry updatePasswordEntry = new UpdatePasswordEntry();
        updatePasswordEntry.setOldPassword(cetOldPassword.getText().toString());
        updatePasswordEntry.setNewPassword(cetNewPassword.getText().toString());
        ApiClient.getInstance().updatePassword(updatePasswordEntry, new ProgressSubscriber<ChangePasswordResponse>(getContext(), false) {
            @Override
            public void doOnNext(ChangePasswordResponse response) {
                // A negative result is a failure: -1021 shows the pwd_error toast, -99999 the
                // generic error toast, and any other negative code the change-failed toast. The
                // screen stays open so the user can retry.
                if (response.getResult() < 0) {
                    switch (response.getResult()) {
                        case -1021:
                            ToastUtils.showShort(R.string.pwd_error);
                            break;
                        case -99999:
                            ToastUtils.showShort(R.string.other_error_with_code);
                            break;
                        default:
                            ToastUtils.showShort(R.string.change_password_failed);
                            break;
                    }
                } else {
                    ToastUtils.showShort(R.string.change_password_success);
                    // A null data payload leaves the cached user unchanged.
                    if (response.getData() != null) {
                        AccountManager.getInstance().updateUser(response.getData());
                    }
                    // Unsubscribes before finishing so no further callbacks reach the closing
                    // activity.
                    unsubscribe();
                    ChangePasswordActivity.this.finish();
                }
            }

            @Override
            public void doOnError(Throwable e) {
                // A transport failure shows the generic error toast and leaves the typed input in
                // place.
                super.doOnError(e);
                ToastUtils.showShort(R.string.other_error_with_code);
            }
        });

    }


    /**
     * Format is checked before the match, and && stops at the first failure, so one tap shows at
     * most one tip. The mismatch tip appears only when all three fields pass the format rule.
     */
    private boolean checkInput() {
        return checkPasswordFormat() && checkNewPasswordSame();
    }

    private boolean checkNewPasswordSame() {
        // Compares the exact strings, case and spaces included; on a mismatch the confirm tip text
        // is swapped to the match error before it is shown.
        if (!cetNewPassword.getText().toString().equals(cetNewPasswordConfirm.getText().toString())) {
            tvNewPasswordConfirmTips.setText(R.string.error_two_passwork_match);
            tvNewPasswordConfirmTips.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }


    private boolean checkPasswordFormat() {
        // Needs at least eight characters with at least one lowercase and one uppercase ASCII
        // letter, and allows anything else; Pattern.matches requires the whole text to match.
        // Example: Abcdefgh passes, abcdefgh fails for lack of an uppercase letter, and Abc12
        // fails for being too short.
        String pattern = "^(?=.*[a-z])(?=.*[A-Z]).{8,}$";
        // The old password is held to the same rule, so an old password that fails it is stopped
        // here and never reaches the server.
        if (!Pattern.matches(pattern, cetOldPassword.getText())) {
            tvOldPasswordTips.setVisibility(View.VISIBLE);
            return false;
        }
        if (!Pattern.matches(pattern, cetNewPassword.getText())) {
            tvNewPasswordTips.setVisibility(View.VISIBLE);
            return false;
        }
        if (!Pattern.matches(pattern, cetNewPasswordConfirm.getText())) {
            // The confirm tip view is shared with the mismatch error, so its text is set before
            // each showing.
            tvNewPasswordConfirmTips.setText(R.string.check_requirements);
            tvNewPasswordConfirmTips.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        cetOldPassword.addTextChangedListener(this);
        cetNewPassword.addTextChangedListener(this);
        cetNewPasswordConfirm.addTextChangedListener(this);
        tvForgotPassword.setOnClickListener(this);
    }

    /**
     * Checks only that the fields are non-empty; format and match wait for checkInput on tap.
     */
    private boolean checkCommitable() {
        return !checkInputIsEmpty(cetOldPassword)
                && !checkInputIsEmpty(cetNewPassword)
                && !checkInputIsEmpty(cetNewPasswordConfirm);
    }

    private boolean checkInputIsEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // INVISIBLE rather than GONE keeps the tips' layout space, so the fields do not shift as
        // tips appear and disappear.
        tvOldPasswordTips.setVisibility(View.INVISIBLE);
        tvNewPasswordConfirmTips.setVisibility(View.INVISIBLE);
        tvNewPasswordTips.setVisibility(View.INVISIBLE);
        if (checkCommitable()) {
            int color = getResources().getColor(R.color.theme_color);
            getMyToolBar().getRightTextView().setTextColor(color);
            getMyToolBar().getRightTextView().setEnabled(true);
        } else {
            int color = getResources().getColor(R.color.theme_color_a30);
            getMyToolBar().getRightTextView().setTextColor(color);
            getMyToolBar().getRightTextView().setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_forgot_password) {//修改登录密码之路忘记密码后点击事件
            Intent intent = new Intent(this, ForgotPwdActivity.class);
            intent.putExtra("common_type", 1);//修改登录密码通路下需要从1开始
            startActivity(intent);
        }
    }
}
