/*
 * A two-step account deletion on one screen. initView wires the agreement layout: its checkbox
 * enables Continue, and Continue swaps the layout for the password layout. The password goes to
 * AccountViewModel.verifyPassword; success on mVerifyPassword calls deleteAccount, any other state
 * shows its text under the password field. passwordBinding exists only after showPasswordStep has
 * run. A WRONG_TOAST result of the deletion is shown as a toast.
 */
package com.ai.guard.vicohome.modules.mine.account;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.databinding.ActivityDeleteAccountConfirmBinding;
import com.ai.guard.vicohome.databinding.ActivityDeleteAccountPasswordBinding;
import com.ai.guard.vicohome.viewmodel.AccountViewModel;
import com.belvovia.common.utils.KeyboardUtils;
import com.belvovia.common.utils.ViewModelHelper;

/**
 * Deleting the account: the user reads what deletion means and agrees, then confirms the current
 * password; the account is deleted on the cloud and the user is signed out.
 */
public class DeleteAccountPwdActivity extends BaseToolBarActivity {
    private AccountViewModel viewModel;
    private ActivityDeleteAccountPasswordBinding passwordBinding;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_account_confirm;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.delete_account);
    }

    @Override
    protected void initView() {
        super.initView();
        viewModel = ViewModelHelper.get(AccountViewModel.class, this);
        ActivityDeleteAccountConfirmBinding confirm = ActivityDeleteAccountConfirmBinding.bind(findViewById(R.id.delete_account_confirm_root));
        // Continue starts disabled and follows the checkbox. Tapping anywhere on the agreement row
        // toggles the box, which fires the check listener.
        confirm.tvContinue.setEnabled(false);
        confirm.llAgreement.setOnClickListener(v -> confirm.cbAgreement.toggle());
        confirm.cbAgreement.setOnCheckedChangeListener((button, checked) -> confirm.tvContinue.setEnabled(checked));
        // The confirm layout's parent is emptied and refilled, so the password step replaces the
        // agreement step in the same container.
        confirm.tvContinue.setOnClickListener(v -> showPasswordStep((ViewGroup) confirm.getRoot().getParent()));
        viewModel.mVerifyPassword.observe(this, pair -> {
            if (pair.first == AccountViewModel.State.SUCCESS) {
                viewModel.deleteAccount(this);
            } else {
                passwordBinding.textInputLayoutPassword.setError(pair.second);
            }
        });
        viewModel.mDeleteAccount.observe(this, pair -> {
            if (pair.first == AccountViewModel.State.WRONG_TOAST) {
                ToastUtils.showShort(pair.second);
            }
        });
    }

    private void showPasswordStep(ViewGroup container) {
        container.removeAllViews();
        passwordBinding = ActivityDeleteAccountPasswordBinding.inflate(getLayoutInflater(), container, true);
        passwordBinding.tvContinue.setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(this);
            // A null editor text counts as empty, so the empty check below also catches it.
            String password = passwordBinding.textInputEditTextPassword.getText() == null ? ""
                    : passwordBinding.textInputEditTextPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                passwordBinding.textInputLayoutPassword.setError(getString(R.string.enter_password));
                return;
            }
            // Any earlier error is cleared before the request, so a stale message does not stay up
            // while it runs.
            passwordBinding.textInputLayoutPassword.setError(null);
            viewModel.verifyPassword(password);
        });
    }
}
