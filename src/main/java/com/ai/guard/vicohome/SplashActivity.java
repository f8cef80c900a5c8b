package com.ai.guard.vicohome;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.ai.guard.vicohome.utils.JumpUtils;

/**
 * The launcher. A signed-in user goes on to Home, with what a notification put in the intent
 * (the camera to play live, whether to sound its alarm, the tab to show); anyone else to the
 * sign-in/sign-up screen.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AccountManager.getInstance().isLogin()) {
            Intent home = new Intent(this, HomeActivity.class);
            Intent from = getIntent();
            if (from.hasExtra("AUTO_LIVING_SN")) {
                home.putExtra("AUTO_LIVING_SN", from.getStringExtra("AUTO_LIVING_SN"));
            }
            if (from.hasExtra("EXTRA_NOTIFICATION_DO_ALARM")) {
                home.putExtra("EXTRA_NOTIFICATION_DO_ALARM", from.getBooleanExtra("EXTRA_NOTIFICATION_DO_ALARM", false));
            }
            if (from.hasExtra("STATE_CHECK_INDEX")) {
                home.putExtra("STATE_CHECK_INDEX", from.getIntExtra("STATE_CHECK_INDEX", -1));
            }
            startActivity(home);
        } else {
            JumpUtils.toLoginAndRegisterActivity(this);
        }
        finish();
    }
}
