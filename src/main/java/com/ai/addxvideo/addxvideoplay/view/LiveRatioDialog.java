/*
 * Dialog holding a RadioGroup with auto, 720 and 1080 choices, styled as a borderless, undimmed
 * window that can be placed at given coordinates. setCheck selects a button from an integer
 * without firing the stored listener, so programmatic selection is told apart from a user's
 * choice.
 */
package com.ai.addxvideo.addxvideoplay.view;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.belvovia.common.ui.BaseDialog;
import com.belvovia.common.utils.SelectorUtils;
import com.belvovia.common.utils.SizeUtils;
import com.ai.addxvideo.R;

public class LiveRatioDialog extends BaseDialog {
    private RadioGroup rgLiveRgtio;
    private RadioGroup.OnCheckedChangeListener listener;

    public LiveRatioDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // With no window there is nothing to style.
        if (getWindow() == null) {
            return;
        }
        // isFullDialog always returns true here, so the else branch applies only to a subclass
        // that overrides it.
        if (isFullDialog()){
            Window window = getWindow();
            window.getDecorView().setPaddingRelative(0, 0, 0, 0);
            // A dim amount of zero leaves the content behind the dialog undimmed.
            window.setDimAmount(0.0f);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.horizontalMargin = 0f;
            layoutParams.verticalMargin = 0f;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setBackground(SelectorUtils.getRectGraientDrawble(0, 0x00, 0x00, SizeUtils.dp2px(8)));
            getWindow().setAttributes(layoutParams);
        }else {
            getWindow().setBackgroundDrawable(SelectorUtils.getRectGraientDrawble(0,0,0XFFFFFFFF, SizeUtils.dp2px(8)));
        }
    }

    //弹窗显示位置设置
    public void show(int x, int y) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = x;
        layoutParams.y = y;
        // With START|TOP gravity, x and y are offsets from the window's top-start corner.
        layoutParams.gravity =  Gravity.START | Gravity.TOP;
        show();
    }
    public void setListener(RadioGroup.OnCheckedChangeListener listener) {
        this.listener = listener;
        // rgLiveRgtio is assigned in initView, so this must run after the view is set up. The
        // listener is also kept so setCheck can reattach it.
        rgLiveRgtio.setOnCheckedChangeListener(listener);
    }
    public void setCheck(int rate) {
        // Detached so the check calls below do not report as a user change. It is reattached once
        // the button is checked.
        rgLiveRgtio.setOnCheckedChangeListener(null);
        // 0 selects auto, 1 selects 720 and 2 selects 1080. Any other value falls back to auto, so
        // setCheck(5) checks rb_ratio_auto.
        switch (rate) {
            case 0:
                rgLiveRgtio.check(R.id.rb_ratio_auto);
                break;
            case 1:
                rgLiveRgtio.check(R.id.rb_ratio_720);
                break;
            case 2:
                rgLiveRgtio.check(R.id.rb_ratio_1080);
                break;
            default:
                rgLiveRgtio.check(R.id.rb_ratio_auto);
                break;
        }
        rgLiveRgtio.setOnCheckedChangeListener(listener);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.popup_window_live_ratio;
    }

    @Override
    public void initView() {
        rgLiveRgtio = findViewById(R.id.rg_live_ratio);
        // 720 stays selected until setCheck is called.
        rgLiveRgtio.check(R.id.rb_ratio_720);
    }

    @Override
    public void initListener() {

    }

    @Override
    public boolean isFullDialog() {
        return true;
    }
}
