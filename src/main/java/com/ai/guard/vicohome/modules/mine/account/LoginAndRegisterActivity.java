package com.ai.guard.vicohome.modules.mine.account;

import com.ai.addxbase.mvvm.BaseActivity;
import com.ai.guard.vicohome.R;

/**
 * First screen of a user who is not signed in: sign in (LoginActivity, with the account this
 * screen was given, if any) or sign up (RegisterActivity).
 */
public class LoginAndRegisterActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_and_register;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        findViewById(R.id.tv_sign_in).setOnClickListener(v ->
                LoginActivity.toLoginActivity(this, getIntent().getStringExtra("EXTRA_ACCOUNT")));
        findViewById(R.id.tv_sign_up).setOnClickListener(v -> jumpToActivity(RegisterActivity.class));
    }
}
