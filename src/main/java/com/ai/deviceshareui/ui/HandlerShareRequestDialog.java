/*
 * Shows pending device-share requests one at a time in a non-cancelable full-screen dialog and
 * sends the user's accept or reject decision to DeviceShareCore. Callers obtain the shared
 * instance through getInstance, feed requests with addNewData, then call show, which displays the
 * first entry of the insertion-ordered map. Each successful decision removes that entry and then
 * either shows the next one or dismisses. Dismissal clears the shared instance, so the next
 * getInstance builds a fresh dialog with an empty map.
 */
package com.ai.deviceshareui.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvovia.common.ui.BaseDialog;
import com.belvovia.common.utils.DensityUtils;
import com.belvovia.common.utils.DrawableUtils;
import com.ai.addx.model.response.ShareDeviceBeanList;
import com.ai.addxbase.CallBack;
import com.ai.addxbase.AppConfigHolder;
import com.ai.addxbase.util.ToastUtils;
import com.ai.devicesharecore.DeviceShareCore;
import com.ai.deviceshareui.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public  class HandlerShareRequestDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Pending requests keyed by share id; insertion order decides which one is shown, and a
     * repeated share id overwrites the stored bean while keeping its original position.
     */
    private LinkedHashMap<String, ShareDeviceBeanList.HandlerBean> dataMap = new LinkedHashMap<>();
    /**
     * The request currently on screen, set only by updateViews; it is not cleared when its entry
     * is removed from the map.
     */
    private ShareDeviceBeanList.HandlerBean currHandlerBean;
    private DialogInterface.OnClickListener closeListener;

    private TextView emailView;
    private TextView userNameView;
    private TextView deviceNameView;
    private TextView acceptButton;
    private TextView rejectButton;
    private TextView permissionView;
    private ImageView closeButton;

    /**
     * Lazily created shared dialog, bound to the Context of the first getInstance call and reset
     * to null in onDismiss.
     */
    private static HandlerShareRequestDialog instance;

    public static HandlerShareRequestDialog getInstance(Context context) {
        if (instance == null) {
            synchronized (HandlerShareRequestDialog.class) {
                if (instance == null) {
                    instance = new HandlerShareRequestDialog(context);
                }
            }
        }
        return instance;
    }

    public HandlerShareRequestDialog(@NonNull Context context) {
        super(context);
        // The back key and outside taps cannot close it, so it closes through dismiss calls, such
        // as after the last request is handled.
        setCancelable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_handler_share_request;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        if (getWindow() != null) {
            getWindow().getDecorView().setBackground(DrawableUtils.getRectGraientDrawble(0x00000000, 0x00000000, 0x00000000, DensityUtils.dp2px(8f)));
        }
    }

    @Override
    public boolean isFullDialog() {
        return true;
    }

    public ShareDeviceBeanList.HandlerBean getCurrHandlerBean() {
        return currHandlerBean;
    }

    public LinkedHashMap<String, ShareDeviceBeanList.HandlerBean> getDataMap() {
        return dataMap;
    }

    public DialogInterface.OnClickListener getOnCloseListener() {
        return closeListener;
    }

    @Override
    public void initListener() {
        setOnDismissListener(this);
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        emailView = findViewById(R.id.tv_user_email);
        userNameView = findViewById(R.id.tv_user_name);
        deviceNameView = findViewById(R.id.tv_device_name);
        permissionView = findViewById(R.id.tv_permission);
        acceptButton = findViewById(R.id.btn_accept);
        closeButton = findViewById(R.id.btn_close);
        rejectButton = findViewById(R.id.btn_reject);
        TextView topCamera = findViewById(R.id.top_camera);
        topCamera.setText(AppConfigHolder.INSTANCE.resConfig(R.string.device_name).configDevice());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept) {
            // 0 accepts and -1 rejects; either value is passed unchanged as the handler status.
            handleShareRequest(0);
        } else if (id == R.id.btn_close) {
            // The close button does not dismiss the dialog itself; it passes the button id as the
            // which argument and leaves the response to the listener.
            if (closeListener != null) {
                closeListener.onClick(this, R.id.btn_close);
            }
        } else if (id == R.id.btn_reject) {
            handleShareRequest(-1);
        }
    }

    synchronized void handleShareRequest(int handlerStatus) {
        // Requires updateViews to have set currHandlerBean, which show does; the request id,
        // target id and share id all come from that bean.
        DeviceShareCore.getInstance().handleShareDeviceInfo(currHandlerBean.getId(), currHandlerBean.getTargetId(), handlerStatus, currHandlerBean.getShareId(), new CallBack<Object>() {
            @Override
            public void onError(int errorCode, @Nullable String errorInfo) {
                // Error code -3012 gets the expired-request message, and any other code gets the
                // generic error message.
                if (errorCode == -3012) {
                    ToastUtils.showShort(R.string.request_expired);
                } else {
                    ToastUtils.showShort(R.string.other_error_with_code);
                }
            }

            @Override
            public void onSuccess(int code, @NonNull String msg, @Nullable Object data) {
                ToastUtils.showShort(R.string.handler_success);
                // Removing by share id drops the handled request; if entries remain, updateViews
                // shows the next in insertion order, so handling A from [A, B] leaves B on screen.
                if (!dataMap.isEmpty()) {
                    dataMap.remove(currHandlerBean.getShareId());
                }
                if (dataMap.isEmpty()) {
                    dismiss();
                } else {
                    updateViews();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the static reference lets the next getInstance build a new dialog, so pending
        // requests held in this dialog's map are not carried over.
        instance = null;
    }

    public ShareDeviceBeanList.HandlerBean removeHandlerBean() {
        if (!dataMap.isEmpty()) {
            return dataMap.remove(currHandlerBean.getShareId());
        }
        return null;
    }

    public void setOnCloseListener(DialogInterface.OnClickListener onCloseListener) {
        this.closeListener = onCloseListener;
    }

    @Override
    public void show() {
        // Nothing is shown when there are no pending requests; otherwise the first request is
        // bound to the views before the window appears.
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }
        updateViews();
        super.show();
    }

    private synchronized void updateViews() {
        if (dataMap == null) {
            return;
        }
        Iterator<String> iterator = dataMap.keySet().iterator();
        // Only the first key is read, so the oldest pending request is displayed; on an empty map
        // currHandlerBean keeps its previous value.
        if (iterator.hasNext()) {
            String next = iterator.next();
            ShareDeviceBeanList.HandlerBean handlerBean = dataMap.get(next);
            currHandlerBean = handlerBean;
        }
        if (currHandlerBean == null) {
            return;
        }
        String deviceName = currHandlerBean.getDeviceName();
        deviceNameView.setText(deviceName);
        String targetEmail = currHandlerBean.getTargetEmail();
        emailView.setText(targetEmail);
        String targetName = currHandlerBean.getTargetName();
        userNameView.setText(targetName);
        String liveFeedStr = getContext().getString(R.string.live_feed);
        String playBackStr = getContext().getString(R.string.playback_video);
        // The permission text is the same two localized strings for every request and is not read
        // from the bean.
        permissionView.setText(liveFeedStr + "," + playBackStr);
    }

    public synchronized void addNewData(List<ShareDeviceBeanList.HandlerBean> handlerBeans) {
        if (handlerBeans == null || handlerBeans.isEmpty()) {
            return;
        }
        for (int i = 0; i < handlerBeans.size(); i++) {
            ShareDeviceBeanList.HandlerBean handlerBean = handlerBeans.get(i);
            // Calling put with an existing share id replaces the bean without changing its place
            // in the order.
            dataMap.put(handlerBean.getShareId(), handlerBean);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
