/*
 * Hosts a nearly invisible activity: on creation its window is shrunk to a 10 by 10 pixel area at
 * the top-left corner with no dimming behind it, and a later intent carrying a true "close" extra
 * finishes it.
 */
package com.ai.addxbase.savelife;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belvovia.common.utils.Logger;
import com.ai.addxbase.mvvm.BaseActivity;

public class SaveLifeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("SaveLifeActivity","onCreate-------");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.LEFT|Gravity.TOP);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x =0;
        attributes.y =0;
        attributes.height=10;
        attributes.width =10;
        attributes.dimAmount=0;
        // The flags are assigned rather than OR-ed, so these two replace any flags already on the
        // window; FLAG_NOT_TOUCH_MODAL lets touches outside the tiny window reach windows behind
        // it.
        attributes.flags=WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(attributes);


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to false, so an intent without it leaves the activity running.
        if (intent.getBooleanExtra("close", false)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
