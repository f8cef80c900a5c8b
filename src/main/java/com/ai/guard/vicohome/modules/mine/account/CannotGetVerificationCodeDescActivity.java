package com.ai.guard.vicohome.modules.mine.account;

import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.guard.vicohome.R;

/** Explains what to do when the verification code does not arrive. */
public class CannotGetVerificationCodeDescActivity extends BaseToolBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cannot_get_code;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.not_receive_code);
    }
}
