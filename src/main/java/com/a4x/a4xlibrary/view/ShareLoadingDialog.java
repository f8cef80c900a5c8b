/*
 * A small loading dialog built from a layout with a close button, a text label and an image that
 * is set spinning once the views are bound. The view fields start null and only initView assigns
 * them, so initView must run before initListener. It must also run before setLoadingContent, which
 * dereferences the label.
 */
package com.a4x.a4xlibrary.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.a4x.a4xlibrary.R;
import com.belvovia.common.ui.BaseDialog;

public class ShareLoadingDialog extends BaseDialog {
    private ImageView closeButton;
    private TextView contentText;
    private ImageView loadingImage;

    public ShareLoadingDialog(@NonNull Context paramContext) {
        super(paramContext);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_loading;
    }

    @Override
    public void initListener() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                // cancel, not dismiss, so any cancel listener on the dialog is notified before it
                // closes.
                ShareLoadingDialog.this.cancel();
            }
        });
    }

    @Override
    public void initView() {
        this.closeButton = (ImageView)findViewById(R.id.iv_close);
        this.contentText = (TextView)findViewById(R.id.tv_content);
        this.loadingImage = (ImageView)findViewById(R.id.pb_loading);
        // The animation is loaded and started each time initView runs.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        this.loadingImage.startAnimation(animation);
    }

    public void setLoadingContent(@StringRes int paramInt) {
        this.contentText.setText(paramInt);
    }

    @Override
    public boolean isFullDialog() {
        return false;
    }
}
