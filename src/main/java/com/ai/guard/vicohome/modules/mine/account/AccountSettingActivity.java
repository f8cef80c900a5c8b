/*
 * Shows the signed-in account's nickname, email and phone, sends taps to the password, nickname,
 * bind/change and delete-account screens, and performs logout. The cached user is read from
 * AccountManager before the layout is set and again in each onResume, so values changed on child
 * screens appear when the user returns. Logout runs in this order: a confirm dialog, then
 * unRegisterPushService, then the private logOut. That private logOut calls the server on an IO
 * thread and, on success, clears local account state and moves to the login screen. The single
 * logOutSub field holds the request in flight so that repeated taps and onDestroy can cancel it.
 */
package com.ai.guard.vicohome.modules.mine.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.ai.addx.model.UserBean;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.DirManager;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxbind.devicebind.viewmodel.ZenDeskViewModel;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxsettings.dialog.CommonBottomDialog;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.notification.RegisterPushService;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.Utils;
import com.ai.guard.vicohome.weiget.dialog.LoadingDialog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountSettingActivity extends BaseToolBarActivity implements View.OnClickListener {
    private CommonSettingItemView userEmail;
    private View bindEmail;
    private CommonSettingItemView phoneNumber;
    private View bindPhoneNumber;
    private TextView tvLogOut;
    private View phoneNumberItem;
    private CommonSettingItemView rlChangePassword;
    private CommonSettingItemView rlNickName;
    private CommonSettingItemView tvDeleteAccount;
    /**
     * Set once in initView from AppUtils.isChinaApp; decides whether the phone row is shown and
     * whether the email row reacts to taps.
     */
    private boolean isChinaLocale;
    /**
     * Cached account from AccountManager; it stays null when not logged in, which hadBindPhone and
     * hadBindEmail treat as not bound.
     */
    private UserBean user;
    /**
     * Subscription of the pending logout request; it is replaced on each attempt and unsubscribed
     * in onDestroy.
     */
    private Subscription logOutSub;

    @Override
    public String getToolBarTitle() {
        return getString(R.string.account_settings);
    }

    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);
        final AccountManager manager = AccountManager.getInstance();
        // Read only when logged in, so user stays null otherwise.
        if (manager.isLogin()) {
            user = manager.getUser();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        isChinaLocale = AppUtils.isChinaApp("");
        tvLogOut = findViewById(R.id.tv_log_out);
        phoneNumberItem = findViewById(R.id.phone_number_item);
        // The phone row exists only for the China build; elsewhere GONE removes it from the layout
        // entirely.
        phoneNumberItem.setVisibility(isChinaLocale ? View.VISIBLE : View.GONE);
        userEmail = findViewById(R.id.rl_email);
        bindEmail = findViewById(R.id.email_bind);
        phoneNumber = findViewById(R.id.rl_phone_number);
        bindPhoneNumber = findViewById(R.id.phone_number_bind);
        rlChangePassword = findViewById(R.id.rl_change_password);
        rlNickName = findViewById(R.id.rl_nick_name);
        tvDeleteAccount = findViewById(R.id.rl_delete_account);
        // Listeners are still attached in addListeners, but disabled views do not react to taps,
        // so outside the China build the email row is display only.
        if (!isChinaLocale) {//国外版本似乎没有email
            bindEmail.setEnabled(false);
            userEmail.setEnabled(false);
            userEmail.setArrowVisible(View.GONE);
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        bindEmail.setOnClickListener(this);
        userEmail.setOnClickListener(this);
        bindPhoneNumber.setOnClickListener(this);
        phoneNumber.setOnClickListener(this);
        tvLogOut.setOnClickListener(this);
        rlNickName.setOnClickListener(this);
        rlChangePassword.setOnClickListener(this);
        tvDeleteAccount.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountManager manager = AccountManager.getInstance();
        // Refreshes from AccountManager each time the screen becomes visible, so a nickname, email
        // or phone changed on a child screen shows on return; when logged out the rows keep their
        // previous text.
        if (manager.isLogin()) {
            user = manager.getUser();
            rlNickName.setDescText(user.getName());
            // A null or empty email shows a blank value and reveals the bind button; otherwise the
            // address is shown and the bind button is hidden.
            if (!TextUtils.isEmpty(user.getEmail())) {
                userEmail.setDescText(user.getEmail());
                bindEmail.setVisibility(View.GONE);
            } else {
                userEmail.setDescText("");
                bindEmail.setVisibility(View.VISIBLE);
            }

            // hadBindPhone reads the user just refreshed above, so the phone row follows the same
            // rule as the email row.
            if (hadBindPhone()) {
                phoneNumber.setDescText(user.phone);
                bindPhoneNumber.setVisibility(View.GONE);
            } else {
                phoneNumber.setDescText("");
                bindPhoneNumber.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a logout still in flight so its callbacks are not delivered to this finished
        // activity.
        if (logOutSub != null) {
            logOutSub.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * True only with a cached user whose phone is non-empty; a null user counts as unbound.
     */
    private boolean hadBindPhone() {
        return user != null && !TextUtils.isEmpty(user.phone);
    }

    private boolean hadBindEmail() {
        return user != null && !TextUtils.isEmpty(user.getEmail());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_setting;
    }

    /**
     * Each row and its bind button share one branch, one pair for phone and one for email.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_log_out) {
            logOut();


        } else if (id == R.id.rl_change_password) {
            jumpToActivity(ChangePasswordActivity.class);


        } else if (id == R.id.rl_nick_name) {
            jumpToActivity(RenameNickNameActivity.class);


        } else if (id == R.id.phone_number_bind || id == R.id.rl_phone_number) {
            // With a bound phone, a one-item bottom sheet offers a change, and picking it opens
            // VerificationPwdActivity with the second flag true; an unbound phone goes straight
            // there with false. The first flag is true here and false in the email branch.
            if (hadBindPhone()) {
                new CommonBottomDialog
                        .Builder(this)
                        .displayedValues(new String[]{getString(R.string.change_phone)})
                        .itemClick((position, content) -> VerificationPwdActivity.Companion.start(this,
                                true, true))
                        .show(view);
            } else {
                VerificationPwdActivity.Companion.start(this, true, false);
            }


        } else if (id == R.id.email_bind || id == R.id.rl_email) {
            if (hadBindEmail()) {
                new CommonBottomDialog
                        .Builder(this)
                        .displayedValues(new String[]{getString(R.string.change_email)})
                        .itemClick((position, content) -> VerificationPwdActivity.Companion.start(this,
                                false, true))
                        .show(view);
            } else {
                VerificationPwdActivity.Companion.start(this, false, false);//执行的是绑定邮箱
            }


        } else if (id == R.id.rl_delete_account) {
            startActivity(new Intent(this, DeleteAccountPwdActivity.class));
        }
    }

    /**
     * Only asks for confirmation; the right button starts push unbinding and the server logout,
     * and this code dismisses the dialog only after logout succeeds.
     */
    protected void logOut() {
        CommonCornerDialog dialog = new CommonCornerDialog(this);
        dialog.setMessage(R.string.logout_des);
        dialog.setLeftText(R.string.cancel);
        dialog.setRightText(R.string.logout);
        dialog.setRightTextColor(0xffe34646);
        dialog.setRightClickListener(v -> {
            unRegisterPushService(dialog);
        });
        dialog.show();
    }


    /**
     * Unbinds the push account only when RegisterPushService reports an earlier bind succeeded,
     * then starts the server logout in every case. The loading dialog is non-cancelable, so back
     * cannot dismiss it while the request runs.
     */
    public void unRegisterPushService(CommonCornerDialog dialog) {
        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setCancelable(false);
        if (RegisterPushService.isBindAccountSuccess()) {
            RegisterPushService.delAccount(getContext());
        }
        logOut(dialog, loadingDialog);
    }

    private void logOut(CommonCornerDialog dialog, LoadingDialog loadingDialog) {
        loadingDialog.show();
        Observable<BaseResponse> observable = ApiClient.getInstance().logOut();
        // Cancels an earlier request so that only the latest logout delivers results.
        if (logOutSub != null) {
            logOutSub.unsubscribe();
        }
        // The request runs on the IO scheduler and results return on the main thread, where the
        // dialogs and navigation are touched.
        logOutSub = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(BaseResponse response) {
                        // A negative result code counts as failure: the loading dialog closes, a
                        // timeout toast shows, and the confirm dialog stays open for another try.
                        if (response.getResult() < 0) {
                            loadingDialog.dismiss();
                            ToastUtils.showShort(R.string.network_timeout);
                        } else {
                            // On success the login screen is opened and the other activities are
                            // finished. Then the notification with that fixed id is cancelled,
                            // cached pictures are removed, account info is cleared and both
                            // dialogs close.
                            ZenDeskViewModel.initSuccess = false;
                            jumpToActivity(LoginAndRegisterActivity.class);
                            Utils.finishActivityExcept(LoginAndRegisterActivity.class);
                            //清除通知
                            NotificationManagerCompat.from(AccountSettingActivity.this.getContext()).cancel(10241024);
                            DirManager.getInstance().removeCachePics();
                            AccountManager.getInstance().clearInfo();
                            loadingDialog.dismiss();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        super.doOnError(e);
                        ToastUtils.showShort(R.string.network_timeout);
                        loadingDialog.dismiss();
                    }
                });
    }
}
