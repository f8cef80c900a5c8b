/*
 * One input field serves two steps, switched by passwordChecked. onClick first sends the password
 * to AccountViewModel.verifyPassword. When mVerifyPassword reports success, showAccountStep turns
 * the same field into a phone or e-mail input. The next click checks its format and asks for a
 * code through getVCodeForPhoneEmail. When the code is sent, the code screen opens in mode 3 with
 * that account and this screen finishes. isPhone picks phone or e-mail texts, input type and
 * validation; isChange only picks the title between change and bind.
 */
package com.ai.guard.vicohome.modules.mine.account

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.View
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.util.ToastUtils
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.databinding.ActivityVerificationPasswordBinding
import com.ai.guard.vicohome.viewmodel.AccountViewModel
import com.belvovia.common.utils.KeyboardUtils
import com.belvovia.common.utils.MatchUtils
import com.belvovia.common.utils.ViewModelHelper

/**
 * Binding or changing the account's phone number or e-mail. First the user confirms the current
 * password; then the same fields take the new phone/e-mail, a code is sent to it and the code
 * screen (type 3) finishes the job.
 */
class VerificationPwdActivity : BaseToolBarActivity(), View.OnClickListener {
    private lateinit var binding: ActivityVerificationPasswordBinding
    private lateinit var viewModel: AccountViewModel
    private var isPhone = false
    private var isChange = false
    /**
     * Set only by showAccountStep, so the second step is reached only after the cloud has accepted
     * the password.
     */
    private var passwordChecked = false

    override fun getLayoutId(): Int = R.layout.activity_verification_password

    override fun getToolBarTitle(): String? = null

    override fun initView() {
        super.initView()
        isPhone = intent.getBooleanExtra(EXTRA_IS_PHONE, false)
        isChange = intent.getBooleanExtra(EXTRA_IS_CHANGE, false)
        binding = ActivityVerificationPasswordBinding.bind(findViewById(R.id.verification_password_root))
        viewModel = ViewModelHelper.get(AccountViewModel::class.java, this)
        viewModel.mVerifyPassword.observe(this) { pair ->
            when (pair.first) {
                // Any non-success result shows its text as the field's error, and the user stays
                // on the password step.
                AccountViewModel.State.SUCCESS -> showAccountStep()
                else -> binding.passwordContainer.error = pair.second
            }
        }
        viewModel.mGetVCodeData.observe(this) { pair ->
            when (pair.first) {
                AccountViewModel.State.SUCCESS -> {
                    // finish() drops this screen, so going back from the code screen does not land
                    // on it again.
                    VerificationCodeActivity.toVerificationCodeActivity(this, 3, account(), null)
                    finish()
                }
                AccountViewModel.State.ERROR -> ToastUtils.showShort(R.string.error_no_net)
                // An account already in use is shown as a field error, with phone or e-mail
                // wording chosen by isPhone.
                AccountViewModel.State.WRONG_DIALOG -> binding.passwordContainer.error =
                    getString(if (isPhone) R.string.phone_already_register else R.string.already_register)
                AccountViewModel.State.WRONG_TOAST -> ToastUtils.showShort(pair.second)
                else -> binding.passwordContainer.error = pair.second
            }
        }
    }

    override fun addListeners() {
        super.addListeners()
        binding.tvContinue.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        KeyboardUtils.hideSoftInput(this)
        // Errors are cleared on every tap, so only the result of this attempt is shown.
        binding.passwordContainer.error = null
        if (!passwordChecked) {
            val password = binding.password.text?.toString() ?: ""
            if (password.isEmpty()) {
                binding.passwordContainer.error = getString(R.string.enter_password)
                return
            }
            viewModel.verifyPassword(password)
            return
        }
        // By now the field holds the new phone number or e-mail, not the password.
        val account = account()
        val valid = if (isPhone) MatchUtils.checkPhoneNumber(account) else MatchUtils.checkEmail(account)
        if (!valid) {
            binding.passwordContainer.error =
                getString(if (isPhone) R.string.phone_number_invalid_tips else R.string.email_invalid_tips)
            return
        }
        viewModel.getVCodeForPhoneEmail(account, this)
    }

    /**
     * Reads the shared field, trimmed; a null text gives an empty string, which fails both format
     * checks.
     */
    private fun account(): String = binding.password.text?.toString()?.trim() ?: ""

    private fun showAccountStep() {
        passwordChecked = true
        binding.title.setText(
            if (isPhone) (if (isChange) R.string.change_phone else R.string.bind_phone)
            else (if (isChange) R.string.change_email else R.string.bind_email)
        )
        binding.content.setText(if (isPhone) R.string.enter_new_phone else R.string.enter_new_email)
        binding.passwordContainer.hint = getString(if (isPhone) R.string.phone_number else R.string.email)
        // The password step's end icon is removed, since the field now holds a phone number or
        // address.
        binding.passwordContainer.endIconMode = com.google.android.material.textfield.TextInputLayout.END_ICON_NONE
        binding.password.inputType =
            if (isPhone) InputType.TYPE_CLASS_PHONE
            else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // Clearing the text keeps the typed password from being taken as the new account.
        binding.password.setText("")
    }

    companion object {
        private const val EXTRA_IS_PHONE = "EXTRA_IS_PHONE"
        private const val EXTRA_IS_CHANGE = "EXTRA_IS_CHANGE"

        /**
         * Both flags travel as extras and are read back in initView; a missing extra means false,
         * i.e. e-mail and bind.
         */
        fun start(activity: Activity, isPhone: Boolean, isChange: Boolean) {
            val intent = Intent(activity, VerificationPwdActivity::class.java)
            intent.putExtra(EXTRA_IS_PHONE, isPhone)
            intent.putExtra(EXTRA_IS_CHANGE, isChange)
            activity.startActivity(intent)
        }
    }
}
