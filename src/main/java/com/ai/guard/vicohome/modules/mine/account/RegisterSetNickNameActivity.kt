/*
 * Collects a nickname as the last sign-up step and submits the registration. initView reads the
 * account, password and verification code from the intent extras written by the companion
 * launcher, and finds the name field and continue button. addListeners uses etName!!, so initView
 * must run before it. It enables the button only while the name has non-blank characters. A click
 * checks the network, builds a RegisterEntry and passes it to ApiClient with a RegisterCallback.
 * The activity finishes when a REGISTER_COMPLETED bus event arrives.
 */
package com.ai.guard.vicohome.modules.mine.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.belvovia.common.utils.KeyboardUtils
import com.belvovia.common.utils.NetworkUtil2
import com.belvovia.common.utils.PhoneUtils
import com.ai.a4xstandarddesign.ButtonStyler
import com.ai.addx.model.request.RegisterEntry
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.ApiClient
import com.ai.addxscancode.manager.CodeTimerManager
import com.base.resmodule.view.CommonEditText
import com.blankj.rxbus.RxBus
import com.uniview.app.smb.phone.uniarchlife.R

open class RegisterSetNickNameActivity : BaseToolBarActivity(), View.OnClickListener {

    private var etName: CommonEditText? = null
    private var continueButton: TextView? = null
    private var account: String? = null
    private var password: String? = null
    private var verificationCode: String? = null

    override fun getToolBarTitle(): String? {
        return null
    }

    override fun setStatusBarToTranslucent(): Boolean {
        return true
    }

    override fun setMyToolBarToTranslucent(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register_set_nick_name
    }

    // true only if every input still has characters after trimming whitespace/control chars
    private fun checkInputVerification(vararg editable: Editable): Boolean {
        // The flag starts true, so calling with no arguments returns true. For each input, st
        // moves forward past leading characters with code at most ' '. Then end moves back past
        // trailing ones. Any input left empty sets the flag to false.
        var flag = true
        editable.forEach {
            val item = it.toString()
            val len = item.length
            var st = 0
            var end = len - 1
            var first = true
            // Examples: "  a " stops at st=2 and end=2, leaving "a". "   " pushes st to 3, past
            // end=2, leaving an empty range. An empty string skips the loop, because end starts at
            // -1.
            while (st <= end) {
                val index = if (first) st else end
                val startWithEmpty = item[index].toInt() <= ' '.toInt()
                if (first) {
                    // go forward
                    if (startWithEmpty) {
                        st += 1
                    } else {
                        first = false
                    }
                } else {
                    if (startWithEmpty) {
                        end -= 1
                    } else {
                        break
                    }
                }

            }
            // end is inclusive, but subSequence excludes its end index, hence end + 1.
            if (item.subSequence(st, end + 1).toString().isEmpty()) {
                flag = false
            }
        }
        return flag
    }

    override fun onClick(v: View) {
        v.let {
            when (it.id) {
                R.id.tv_continue -> {
                    KeyboardUtils.hideSoftInput(this)
                    if (!NetworkUtil2.isNetworkAvailable(this)) {
                        ToastUtils.showIconShort(R.string.phone_no_net)
                        return
                    }
                    // The text is null when the field or its text is missing. TextUtils.isEmpty
                    // treats null as empty, so that case shows the empty-name toast.
                    val text: String? = if (etName == null || (etName?.getText() == null)) null
                    else {
                        etName?.getText()?.trim()
                    }
                    if (!TextUtils.isEmpty(text)) {
                        val entry = RegisterEntry()
                        // Any account that fails the phone check, including null, is sent as an
                        // email.
                        if (PhoneUtils.checkPhoneNumber(account)) {
                            entry.phone = account
                        } else {
                            entry.email = account
                        }
                        entry.name = etName!!.getText().trim()
                        entry.code = verificationCode
                        // An empty or missing password leaves the entry's password field as
                        // RegisterEntry sets it.
                        if (!TextUtils.isEmpty(password)) {
                            entry.password = password
                        }
                        // RegisterCallback handles the response. This activity only closes itself
                        // on the REGISTER_COMPLETED bus event.
                        ApiClient.getInstance().register(entry, RegisterCallback(this, context))
                    } else {
                        ToastUtils.showIconShort(R.string.sign_error_username_empty)
                    }
                }

                else -> {}
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription is keyed on this instance, and the unregister in onDestroy removes it.
        RxBus.getDefault().subscribe(this, "REGISTER_COMPLETED", object : RxBus.Callback<Any>() {
            override fun onEvent(o: Any) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtils.fixSoftInputLeaks(this)
        RxBus.getDefault().unregister(this)
    }

    override fun addListeners() {
        continueButton?.setOnClickListener(this)
        //规定用户输入信息：非空
        etName!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Runs after every edit, so the button's enabled state follows the current text.
                // The styler is called after isEnabled changes.
                continueButton?.isEnabled = checkInputVerification(s)
                ButtonStyler.styler.setContinueBtn(continueButton)
            }
        })
    }

    override fun initView() {
        // The keys must match those the launcher writes. A missing extra leaves the field null.
        account = this.getIntent().getStringExtra("EXTRA_ACCOUNT")
        verificationCode = this.getIntent().getStringExtra("EXTRA_VERIFICATION_CODE")
        password = this.getIntent().getStringExtra("EXTRA_PASSWORD")
        etName = findViewById(R.id.text_input_edit_text_register_name)
        continueButton = findViewById(R.id.tv_continue)
    }

    companion object {
        /**
         * editText is the account, phone or email, and it becomes EXTRA_ACCOUNT.
         */
        fun toRegisterSetNickNameActivity(
            context: Context, verificationType: Int,
            editText: String?, password: String?, verificationCode: String?,
        ) {
            val intent = Intent(context, RegisterSetNickNameActivity::class.java)
            // The remaining timer for this account and type is divided by 1000, so 45000 becomes
            // 45.
            intent.putExtra(
                "EXTRA_VERIFICATION_CODE_RESENT_SEC",
                CodeTimerManager.getInstance()
                    .getTimer(editText, verificationType) / 1000
            )
            intent.putExtra("EXTRA_VERIFY_TYPE", verificationType)
            intent.putExtra("EXTRA_ACCOUNT", editText)
            intent.putExtra("EXTRA_PASSWORD", password)
            intent.putExtra("EXTRA_VERIFICATION_CODE", verificationCode)
            context.startActivity(intent)
        }
    }
}
