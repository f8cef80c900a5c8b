/*
 * Edits a device name from the "DEVICE_BEAN" extra. afterTextChanged keeps the trimmed text in
 * newName and enables Save only when it is non-empty and differs from the current name; the same
 * flag marks the edit as changed. Save, or Yes in the unsaved-changes dialog shown on back, sends
 * the rename. On success it updates the device bean, posts it on the RxBus tag "RENAME_DEVICE" and
 * closes the screen.
 */
package com.ai.addxsettings.ui;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belvovia.common.utils.EditTextUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.request.DeviceNameEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxsettings.R;
import com.ai.addxsettings.view.ClearEditText;
import com.blankj.rxbus.RxBus;

public class RenameDeviceActivity extends BaseToolBarActivity implements TextWatcher {
    private TextView toolbarRightTextView;
    private ClearEditText etRename;
    private DeviceBean device;
    private String newName;
    private boolean changed;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_rename_device;
    }


    @Override
    protected void initView() {
        super.initView();
        toolbarRightTextView = getMyToolBar().getRightTextView();
        toolbarRightTextView.setText(R.string.save);
        // Save starts disabled and is enabled only through afterTextChanged.
        setToolBarRightEnable(false);
        getMyToolBar().setTitle(R.string.device_name);
        device = (DeviceBean) getIntent().getSerializableExtra("DEVICE_BEAN");
        etRename = ((ClearEditText) findViewById(R.id.et_rename));
        etRename.setText(device.getDeviceName());
        etRename.setHint(R.string.device_name);
        etRename.setFocusable(true);
        EditTextUtils.disableEmoji(etRename);
        etRename.setFocusableInTouchMode(true);
        etRename.requestFocus();
    }

    private void setToolBarRightEnable(boolean enable) {
        // The disabled state uses the 30% alpha theme colour so it reads as inactive.
        int color = enable ? getResources().getColor(R.color.theme_color) : getResources().getColor(R.color.theme_color_a30);
        toolbarRightTextView.setTextColor(color);
        toolbarRightTextView.setEnabled(enable);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        etRename.addTextChangedListener(this);
        getMyToolBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dialog is passed because Save is pressed outside the unsaved-changes dialog.
                renameDevice(null);
            }
        }).setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changed mirrors Save's enabled state, so editing back to the original name or to
                // blank leaves without asking.
                if (changed)
                    showSaveDialog();
                else
                    finish();
            }
        });
    }

    private void showSaveDialog() {
        final CommonCornerDialog dialog = new CommonCornerDialog(this);
        dialog.setMessage(R.string.change_not_save);
        // The dialog stays open after Yes while the request runs; renameDevice dismisses it only
        // on success, so a failure leaves it up to retry or answer No.
        dialog.setDismissAfterRightClick(false);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDevice(dialog);
            }
        });
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.setRightText(R.string.yes);
        dialog.setLeftText(R.string.no);
        dialog.show();
    }

    private void renameDevice(final Dialog dialog) {
        DeviceNameEntry renameEntry = new DeviceNameEntry();
        // newName is set only in afterTextChanged, and Save is enabled only when it is non-empty
        // and differs from the current name.
        renameEntry.setDeviceName(newName);
        renameEntry.setSerialNumber(device.getSerialNumber());
        ApiClient.getInstance().setDeviceName(renameEntry, new ProgressSubscriber<BaseResponse>(getContext(), false) {
            @Override
            public void doOnError(Throwable throwable) {
                ToastUtils.showShort("rename failed");
            }

            @Override
            public void doOnNext(BaseResponse baseResponse) {
                if (baseResponse.getResult() < 0) {
                    ToastUtils.showShort("rename failed");
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                device.setDeviceName(newName);
                RxBus.getDefault().post(device, "RENAME_DEVICE");
                finish();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming before the comparison means " Cam " against a current name "Cam" counts as
        // unchanged and keeps Save disabled; whitespace-only text becomes empty and also disables
        // it.
        String st = s.toString().trim();
        boolean isSame = TextUtils.equals(device.getDeviceName(), st);
        boolean enable = !TextUtils.isEmpty(st) && !isSame;
        changed = enable;
        newName = st;
        setToolBarRightEnable(enable);
    }

    @Override
    public String getToolBarTitle() {
        // The title is set in initView through getMyToolBar().setTitle instead.
        return null;
    }
}
