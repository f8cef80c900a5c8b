/*
 * Static helpers that build Intents and open the screens of the device-binding flow: Wi-Fi setup,
 * QR scanning, question selection, feedback, the bind course and the app's system settings page. A
 * caller's origin travels between screens in a "FROM" extra: getFrom copies it from the calling
 * Activity's own Intent, or uses "BIND" when it is absent. setChatInfoIfNeed sets up a toolbar and
 * shows a chat icon only when the ADDXBind builder allows chat. A click on that icon goes to
 * GlobalBindViewModel.
 */
package com.ai.addxbind.devicebind.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.belvovia.common.utils.IntentUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addxbase.ADDXBind;
import com.ai.addxbase.GlobalStaticVariableKt;
import com.ai.addxbase.util.AppFuntionHelper;
import com.ai.feedbackui.ui.FeedbackActivity;
import com.ai.addxbind.R;
import com.ai.addxbind.devicebind.base.GlobalBindViewModel;
import com.ai.addxbind.devicebind.ui.BindDeviceCourseActivity;
import com.ai.addxbind.devicebind.ui.ChooseWifiActivity;
import com.ai.addxbind.devicebind.ui.ScanQrCodeActivity;
import com.ai.addxbind.devicebind.ui.ScanQrCodeOtherActivity;
import com.ai.addxbind.devicebind.ui.SelectionQuestionActivity;
import com.ai.addxbind.devicebind.zendesk.Question;
import com.base.resmodule.view.MyToolBar;

public class BindJumpUtils {

    /**
     * Starts the activity without FLAG_ACTIVITY_NEW_TASK, so on Android the context should be an
     * Activity. The receiving screen must read the same literal extra keys.
     */
    public static void toSetWifiActivity(Context context, int locationId, String deviceSN, boolean isRebind, boolean isFlowRegister) {
        Intent intent = new Intent(context, ChooseWifiActivity.class);
        intent.putExtra("LOCATION_ID", locationId);
        intent.putExtra("IS_REBIND_WIFI", isRebind);
        intent.putExtra("EXTRA_IS_FLOW_REGISTER", isFlowRegister);
        intent.putExtra("DEVICE_SERIAL_NO", deviceSN);
        context.startActivity(intent);
    }

    public static void toSetWifiActivity(Context context, DeviceBean deviceBean, boolean isRebind, boolean isFlowRegister) {
        // Stores the model number through setDeviceBindType before the screen starts. It then
        // passes the bean's location ID and serial number to the overload above.
        GlobalStaticVariableKt.setDeviceBindType(deviceBean.getModelNo());
        toSetWifiActivity(context, deviceBean.getLocationId(), deviceBean.getSerialNumber(), isRebind, isFlowRegister);
    }

    public static void toSystemAppDetailActivity(Context context) {
        // A "package:" URI with the app's own package name opens this app's details page in system
        // settings. FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toFeedbackHistoryActivity(Context context, boolean isClearTop) {
        Intent intent = new Intent();
        // The target is named by its class-name string, not by a class reference, so the compiler
        // does not check that the activity exists. The origin is fixed to "MY".
        ComponentName componentName = new ComponentName(context, "com.ai.guard.vicohome.modules.mine.about.FeedbackHistoryActivity");
        intent.setComponent(componentName);
        intent.putExtra("FROM", "MY");
        if(isClearTop) {
            // setFlags replaces any flags already set. CLEAR_TOP reuses an existing instance in
            // the task and finishes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        IntentUtils.startActivity(context, intent);
    }


    public static void toScanQrCodeActivity(Context context, boolean isFlowRegister) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_IS_FLOW_REGISTER", isFlowRegister);
        // The intent carries only the flow-register flag. startShareQr receives it and opens the
        // scan screen.
        ScanQrCodeOtherActivity.Companion.startShareQr(context, intent);
    }

    public static void toSelectionQuestionActivity(Context context, String pageActionFrom) {
        Intent intent = new Intent(context, SelectionQuestionActivity.class);
        intent.putExtra("FROM", pageActionFrom);
        context.startActivity(intent);
    }

    public static void toFeedbackActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        getFrom(context, intent);
        context.startActivity(intent);
    }

    public static void toQuestionScanQrCodeActivity(Context context, Question question) {
        Intent intent = new Intent(context, ScanQrCodeActivity.class);
        intent.putExtra("SELECTTION_QUESTION", question);
        getFrom(context, intent);
        context.startActivity(intent);
    }

    public static void getFrom(Context context, Intent intent) {
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        Intent fromIntent = ((Activity) context).getIntent();
        String mFrom = fromIntent.getStringExtra("FROM");
        // A null or empty origin becomes "BIND". For example, a screen opened with FROM="MY"
        // passes "MY" on, while one opened with no FROM passes "BIND".
        intent.putExtra("FROM", TextUtils.isEmpty(mFrom) ? "BIND" : mFrom);
    }


    public static void jumpToCourse(Context context, String requestId, String deviceSN, String pageActionFrom) {
        Intent intent = new Intent(context, BindDeviceCourseActivity.class);
        // These keys ("serialNumber", "requestid", "PAGE_ACTION_FROM") differ in case and form
        // from the keys used elsewhere in this class, so they must be matched exactly.
        intent.putExtra("serialNumber", deviceSN);
        intent.putExtra("requestid", requestId);
        intent.putExtra("PAGE_ACTION_FROM", pageActionFrom);
        context.startActivity(intent);
    }

    public static boolean setChatInfoIfNeed(final MyToolBar myToolBar, final String bindChatPage) {
        ADDXBind.Builder builder = ADDXBind.Companion.getBuilder();
        // The background turns transparent before the checks, so the toolbar changes even when
        // false is returned.
        myToolBar.setBgColor(Color.TRANSPARENT);

        // Returns false, with no icon added, when there is no builder, when chat is disabled in
        // it, or when AppFuntionHelper.isUniarLift() is true.
        if (builder == null || !builder.getWithChatEnable() || AppFuntionHelper.isUniarLift()) {
            return false;
        }
        myToolBar.setRightShowDrawable(true)
                .setRightDrawable(R.mipmap.ic_zendesk_chat)
                .setRightDrawableClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context is read from the toolbar at click time. The page name is
                        // captured from the argument.
                        GlobalBindViewModel.Companion.getInstance().clickBindChatIcon(myToolBar.getContext(), bindChatPage);
                    }
                });
        // True tells the caller that the chat icon and its click handler were installed.
        return true;
    }
}
