/*
 * The field starts with the cached user's name, and the toolbar's "done" calls save. save trims
 * the text and rejects a blank name. It then shows a loading dialog and sends the name on an io
 * thread. The answer comes back on the main thread, where the name the cloud returned is written
 * into the cached user through AccountManager and the screen closes.
 */
package com.ai.guard.vicohome.modules.mine.account;

import android.text.TextUtils;
import android.widget.EditText;

import com.ai.addx.model.UserBean;
import com.ai.addx.model.request.UpdateNameEntry;
import com.ai.addx.model.response.UserInfoResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.guard.vicohome.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Changes the signed-in user's nickname; "done" saves it on the cloud and closes the screen. */
public class RenameNickNameActivity extends BaseToolBarActivity {
    private EditText etName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rename_nick_name;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.nick_name);
    }

    @Override
    protected void initView() {
        super.initView();
        etName = findViewById(R.id.et_nick_name);
        UserBean user = AccountManager.getInstance().getUser();
        // With no signed-in user the field simply starts empty.
        if (user != null) {
            etName.setText(user.getName());
        }
        getMyToolBar().setRightText(R.string.done).setOnRightClickListener(v -> save());
    }

    private void save() {
        // Trimming makes a name of only spaces count as empty, so it is refused before any
        // request.
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(R.string.sign_error_username_empty);
            return;
        }
        showLoadingDialog();
        ApiClient.getInstance().updateUserName(new UpdateNameEntry(name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<UserInfoResponse>() {
                    @Override
                    public void doOnNext(UserInfoResponse response) {
                        dismissLoadingDialog();
                        // A negative result and a missing user record are both failures: the toast
                        // shows and the screen stays open for another try.
                        if (response.getResult() < 0 || response.getData() == null) {
                            ToastUtils.showShort(R.string.other_error_with_code);
                            return;
                        }
                        UserBean user = AccountManager.getInstance().getUser();
                        if (user != null) {
                            // The name comes from the response, not from the field, so the local
                            // copy matches what the cloud stored.
                            user.setName(response.getData().getName());
                            AccountManager.getInstance().updateUser(user);
                        }
                        finish();
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        // Both callbacks dismiss the loading dialog first, so it never outlives
                        // the request.
                        dismissLoadingDialog();
                        ToastUtils.showShort(R.string.network_error);
                    }
                });
    }
}
