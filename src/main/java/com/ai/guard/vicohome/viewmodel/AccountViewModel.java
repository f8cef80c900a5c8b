/*
 * Runs the account flows (login, verification codes, password checks, account deletion, push
 * unbinding and the choice of country and server node) and reports each outcome to the UI through
 * its own LiveData pair of State and message. Most calls go through ApiClient on an io thread and
 * come back on the main thread, so results can be stored with setValue. Failed server results
 * (negative codes) pass through adjustAllErrorInfo, which maps each known code to a State and a
 * localized string. Country selection runs onSelectLocale, which records the locale in A4xContext,
 * caches it on disk and then fetches the matching country bean into mCountryInfo.
 */
package com.ai.guard.vicohome.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.MutableLiveData;

import com.belvovia.common.rxjava.BaseSubscriber;
import com.belvovia.common.utils.LocaleUtil;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.MatchUtils;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.NodeInfoResponse;
import com.ai.addx.model.UserBean;
import com.ai.addx.model.request.AccountEntry;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.request.CheckVCodeEntry;
import com.ai.addx.model.request.CountryEntry;
import com.ai.addx.model.request.NodeUrlEntry;
import com.ai.addx.model.request.VerificationCodeEntry;
import com.ai.addx.model.request.VerifyEntry;
import com.ai.addx.model.response.AppTransferResponse;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.addx.model.response.LoginResponse;
import com.ai.addx.model.response.NodeUrlResponse;
import com.ai.addx.model.response.ZendeskChatResponse;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.DirManager;
import com.ai.addxbase.GlobalStaticVariableKt;
import com.ai.addxbase.cache.CacheDiskUtils;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbind.devicebind.viewmodel.ZenDeskViewModel;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxnet.NetSharePreManager;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.mine.account.LoginAndRegisterActivity;
import com.ai.guard.vicohome.notification.RegisterPushService;
import com.ai.guard.vicohome.utils.JumpUtils;
import com.ai.guard.vicohome.utils.Utils;

import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Backs the login, register and account screens; subscriptions are added through addSubscription
 * when the API returns an Observable, and passed straight to ApiClient when it takes a subscriber.
 */
public class AccountViewModel extends RxViewModel {
    private static final String TAG = "AccountViewModel";

    /**
     * SUCCESS marks a non-negative result and ERROR a thrown failure. The WRONG_* values come from
     * mapped server codes and tell the screen how to show the message: as a dialog, a toast, text
     * under the account field, text under the password or code field, or a prompt that a code is
     * needed.
     */
    public enum State {ERROR, SUCCESS, WRONG_DIALOG, WRONG_TOAST, WRONG_TEXT_ACCOUNT, WRONG_TEXT_WORD, WRONG_CODE_NEEDED}

    /**
     * Posted with postValue; the list is null when the State is ERROR.
     */
    public MutableLiveData<Pair<State, List<CountryListResponse.Country>>> mCountryList = new MutableLiveData<>();
    /**
     * Holds the chosen country and the locale it came from; the country is null when the country
     * lookup failed, and getCountry falls back to US in that case.
     */
    public MutableLiveData<Pair<CountryListResponse.Country, Locale>> mCountryInfo = new MutableLiveData<>();
    /**
     * Each of these holds a State and a message string; the message is empty for plain SUCCESS or
     * ERROR and is a resolved string resource for the mapped error cases.
     */
    public MutableLiveData<Pair<State, String>> mLoginState = new MutableLiveData<>();
    public MutableLiveData<Pair<State, String>> mGetVCodeData = new MutableLiveData<>();
    /**
     * Fed only by getCodeWhenPasswordWrong, which keeps codes requested after a wrong password
     * apart from those in mGetVCodeData.
     */
    public MutableLiveData<Pair<State, String>> mGetErrorVCodeData = new MutableLiveData<>();
    public MutableLiveData<Pair<State, String>> mCheckVCodeData = new MutableLiveData<>();
    public MutableLiveData<Pair<State, String>> mForgetPassword = new MutableLiveData<>();
    public MutableLiveData<Pair<State, String>> mVerifyPassword = new MutableLiveData<>();
    public MutableLiveData<Pair<State, String>> mDeleteAccount = new MutableLiveData<>();
    public MutableLiveData<Pair<State, String>> mUnregisterPush = new MutableLiveData<>();
    /**
     * Set only when queryNodeHost gets a node URL that starts with "http"; the second value is
     * that URL.
     */
    public MutableLiveData<Pair<State, String>> mNodeUrlData = new MutableLiveData<>();

    /**
     * Static, so it belongs to the class rather than any one view model and lives past the view
     * model that set it.
     */
    public static AppTransferResponse.DataBean sGlobalTransInfo;

    public AccountViewModel(Application application) {
        super(application);
    }

    /**
     * Restores the locale saved under "CACHE_NODE_LOCALE" by onSelectLocale, or uses the system
     * locale when nothing is cached, and runs the full selection again, which also refreshes
     * mCountryInfo.
     */
    public void updateLocale() {
        Locale countryObj = (Locale) CacheDiskUtils.getInstance(false).getSerializable("CACHE_NODE_LOCALE");
        onSelectLocale(countryObj == null ? LocaleUtil.getSystemLocale(getApplication()) : countryObj);
    }

    /**
     * Asks the server only while the global flag is still null; errors are ignored and leave it
     * null, so a later call tries again.
     */
    public void checkIsSupportZendeskChat() {
        if (GlobalStaticVariableKt.isSupportZendeskChatServer() == null) {
            addSubscription(
                    ApiClient.getInstance().isSupportZendeskChat(new BaseEntry())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<ZendeskChatResponse>() {
                                @Override
                                public void doOnNext(ZendeskChatResponse zendeskChatResponse) {
                                    // Stores the server's answer in the global flag, so the next
                                    // call skips the request.
                                    GlobalStaticVariableKt.setSupportZendeskChatServer(zendeskChatResponse.getData().getZendeskChatSupport());
                                }

                                @Override
                                public void doOnError(Throwable e) {

                                }
                            }));
        }
    }

    /**
     * Gives the code of the country in mCountryInfo, or Locale.US's country "US" when none has
     * been selected or the lookup failed.
     */
    public String getCountry() {
        if (mCountryInfo.getValue() != null && mCountryInfo.getValue().first != null) {
            return mCountryInfo.getValue().first.getCode();
        }
        return Locale.US.getCountry();
    }

    /**
     * Fetches the country list for the locale's country and posts the entry whose code equals that
     * country into mCountryInfo.
     */
    private void getCountryBeans(Locale locale) {
        CountryEntry countryEntry = new CountryEntry();
        countryEntry.setCountry(locale.getCountry());
        addSubscription(ApiClient.getInstance()
                .getCountry(countryEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CountryListResponse>() {
                    @Override
                    public void doOnError(Throwable e) {
                        // On failure the locale is still posted, with a null country, so observers
                        // learn which locale was tried.
                        mCountryInfo.postValue(new Pair<>(null, locale));
                    }

                    @Override
                    public void doOnNext(CountryListResponse response) {
                        // Posts each entry whose code matches exactly, case included; if none
                        // matches, nothing is posted and mCountryInfo keeps its old value.
                        for (int i = 0; i < response.getData().size(); i++) {
                            if (response.getData().get(i).getCode().equals(locale.getCountry())) {
                                mCountryInfo.postValue(new Pair<>(response.getData().get(i), locale));
                            }
                        }
                    }
                }));
    }

    /**
     * Asks the server for the node the client reaches and selects a locale from its country code.
     * A negative result, missing data or a null code leaves the current locale as it is.
     */
    private void getLocaleByIp() {
        addSubscription(ApiClient.getInstance()
                .getNode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<NodeInfoResponse>() {
                    @Override
                    public void doOnNext(NodeInfoResponse nodeInfoResponse) {
                        if (nodeInfoResponse.getResult() >= 0 && nodeInfoResponse.getData() != null) {
                            String countryNo = nodeInfoResponse.getData().getCountryCode();
                            if (countryNo == null) {
                                return;
                            }
                            onSelectLocale(countryNo);
                        }
                    }
                }));
    }

    /**
     * Order matters: the country number is set in A4xContext and the locale is cached before the
     * async country lookup starts, so getCountry may still return the old country until that
     * lookup posts.
     */
    public void onSelectLocale(Locale locale) {
        A4xContext.getInstance().setCountryNo(locale.getCountry());
        CacheDiskUtils.getInstance(false).put("CACHE_NODE_LOCALE", locale);
        getCountryBeans(locale);
    }

    /**
     * Picks the first available JVM locale whose country matches the given code in any case; for
     * example "us" finds a locale with country "US", and which language it carries depends on
     * getAvailableLocales order. With no match nothing changes, and a null code throws at
     * toUpperCase.
     */
    public void onSelectLocale(String locale) {
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale item : locales) {
            if (item.getCountry().equalsIgnoreCase(locale.toUpperCase())) {
                onSelectLocale(item);
                break;
            }
        }
    }

    /**
     * 解绑推送
     */
    public void unregisterPush(Context context) {
        // Failures while removing the push account are only printed, so the notification is still
        // cleared and SUCCESS still reported.
        try {
            RegisterPushService.delAccount(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels the notification with that fixed id, then reports SUCCESS with setValue, so this
        // must run on the main thread.
        NotificationManagerCompat.from(context).cancel(10241024);
        mUnregisterPush.setValue(new Pair<>(State.SUCCESS, ""));
    }

    /**
     * Opens the login screen first and then finishes every other activity but
     * LoginAndRegisterActivity, so the task is never left with no activity. Only after that are
     * cached pictures removed and the stored account info cleared.
     */
    private void onLogOut(Context context) {
        JumpUtils.toLoginAndRegisterActivity(context);
        Utils.finishActivityExcept(LoginAndRegisterActivity.class);
        DirManager.getInstance().removeCachePics();
        AccountManager.getInstance().clearInfo();
    }

    /**
     * Deletes the account on the server. A negative result gives a toast-style failure message;
     * otherwise SUCCESS is set before onLogOut runs, so observers see the result while the old
     * activities are still alive.
     */
    public void deleteAccount(final Context context) {
        addSubscription(ApiClient.getInstance()
                .deleteAccount(new BaseEntry())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(BaseResponse deleteAccountResponse) {
                        if (deleteAccountResponse.getResult() < 0) {
                            mDeleteAccount.setValue(new Pair<>(State.WRONG_TOAST, context.getString(R.string.delete_account_failed)));
                        } else {
                            mDeleteAccount.setValue(new Pair<>(State.SUCCESS, ""));
                            onLogOut(context);
                        }
                    }
                }));
    }

    /**
     * Sends the account as phone or email according to isPhoneAccount. loginType is set only when
     * a code is given: 2 for phone, 1 for email. Otherwise it keeps AccountEntry's default and the
     * password is used, and code and password are both sent either way.
     */
    public void startLogin(final Activity context, final String account, String password, String code) {
        AccountEntry accountEntry = new AccountEntry();
        if (isPhoneAccount(account)) {
            accountEntry.phone = account;
            if (!TextUtils.isEmpty(code)) {
                accountEntry.loginType = 2;
            }
        } else {
            accountEntry.setEmail(account);
            if (!TextUtils.isEmpty(code)) {
                accountEntry.loginType = 1;
            }
        }
        accountEntry.code = code;
        accountEntry.setPassword(password);
        LogUtils.d(TAG, "login account %s", account);
        ApiClient.getInstance().login(accountEntry, new ProgressSubscriber<LoginResponse>(context, false) {
            @Override
            public void doOnError(Throwable e) {
                ToastUtils.showShort(R.string.other_error_with_code);
            }

            @Override
            public void doOnNext(final LoginResponse loginResponse) {
                // Negative results are mapped to a State and message in mLoginState; for example
                // -1027 becomes WRONG_CODE_NEEDED, which asks for a verification code.
                if (loginResponse.getResult() < 0) {
                    adjustAllErrorInfo(mLoginState, account, loginResponse.getResult());
                    return;
                }
                onLoginSuccessSetInfo(context, account, loginResponse.getData());
            }
        });
    }

    /**
     * Phone login with a code only: no password and no loginType are set, and errors are handled
     * the same way as in startLogin.
     */
    public void startLoginQuick(final Activity context, final String account, String code) {
        AccountEntry accountEntry = new AccountEntry();
        accountEntry.phone = account;
        accountEntry.code = code;
        ApiClient.getInstance().login(accountEntry, new ProgressSubscriber<LoginResponse>(context, false) {
            @Override
            public void doOnError(Throwable e) {
                ToastUtils.showShort(R.string.other_error_with_code);
            }

            @Override
            public void doOnNext(final LoginResponse loginResponse) {
                if (loginResponse.getResult() < 0) {
                    adjustAllErrorInfo(mLoginState, account, loginResponse.getResult());
                    return;
                }
                onLoginSuccessSetInfo(context, account, loginResponse.getData());
            }
        });
    }

    /**
     * Saves the user as logged in (state 1) and stores the account name. It then resets
     * ZenDeskViewModel.initSuccess so Zendesk setup runs again for the new user, signals SUCCESS
     * and last copies the user id into A4xContext.
     */
    private void onLoginSuccessSetInfo(final Context context, final String account, final UserBean userBean) {
        LoginInfoBean loginInfo = new LoginInfoBean();
        loginInfo.setState(1);
        loginInfo.setUser(userBean);
        AccountManager.getInstance().updateInfo(loginInfo);
        NetSharePreManager.getInstance(getApplication())
                .setAccount(account);
        ZenDeskViewModel.initSuccess = false;
        setCommonState(mLoginState, State.SUCCESS);
        // setValue above runs active observers at once, so they run before this line; the id comes
        // from AccountManager, which updateInfo has just set.
        A4xContext.getInstance().setmUserid(AccountManager.getInstance().getUserId());
    }

    /**
     * Requests a registration code for the account. Network failures set ERROR and non-negative
     * results set SUCCESS.
     */
    public void getVCodeForRegister(final Activity activity, final String account) {
        ApiClient.getInstance().sendRegisterVerificationCode(account,
                new ProgressSubscriber<BaseResponse>(activity, false) {
                    @Override
                    public void doOnError(Throwable e) {
                        e.printStackTrace();
                        setCommonState(mGetVCodeData, State.ERROR);
                    }

                    @Override
                    public void doOnNext(final BaseResponse baseResponse) {
                        int result = baseResponse.getResult();
                        if (result < 0) {
                            // A result of -1051 is dropped here, so mGetVCodeData gets no update
                            // for it; every other negative code goes through the shared mapping.
                            if (result != -1051) {
                                adjustAllErrorInfo(mGetVCodeData, account, result);
                            }
                        } else {
                            setCommonState(mGetVCodeData, State.SUCCESS);
                        }
                    }
                });
    }

    /**
     * Requests a login code for a phone number. The outcome goes to mGetVCodeData, the same
     * LiveData as the register and bind-code flows, so one screen should not run two of these at
     * once.
     */
    public void getLoginCode(String phone, final Activity context) {
        AccountEntry entry = new AccountEntry();
        entry.phone = phone;
        addSubscription(ApiClient.getInstance().getLoginCode(entry).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<BaseResponse>(context, true) {
                    @Override
                    public void doOnNext(BaseResponse baseResponse) {
                        int result = baseResponse.getResult();
                        if (result < 0) {
                            adjustAllErrorInfo(mGetVCodeData, phone, result);
                        } else {
                            setCommonState(mGetVCodeData, State.SUCCESS);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        // The base subscriber's error handling runs first, then ERROR is set.
                        super.doOnError(e);
                        setCommonState(mGetVCodeData, State.ERROR);
                    }
                }));
    }

    /**
     * Checks a code sent to a phone or email and saves the account name only when the check
     * passes.
     */
    public void checkVCode(final Activity context, final String code, final String account) {
        CheckVCodeEntry checkVCodeEntry = new CheckVCodeEntry();
        checkVCodeEntry.setCode(code);
        if (isPhoneAccount(account)) {
            checkVCodeEntry.phone = account;
        } else {
            checkVCodeEntry.setEmail(account);
        }
        addSubscription(ApiClient.getInstance()
                .checkVCode(checkVCodeEntry,
                        new ProgressSubscriber<BaseResponse>(context, false) {
                            @Override
                            public void doOnError(Throwable e) {
                                e.printStackTrace();
                                ToastUtils.showShort(R.string.error_no_net);
                            }

                            @Override
                            public void doOnNext(final BaseResponse baseResponse) {
                                int result = baseResponse.getResult();
                                if (result < 0) {
                                    // -1021 is handled here as a wrong code; in the shared mapping
                                    // it shows the password error text instead.
                                    if (result == -1021) {
                                        setCommonState(mCheckVCodeData, State.WRONG_TEXT_WORD, R.string.verification_code_not_right);
                                    } else
                                        adjustAllErrorInfo(mCheckVCodeData, account, result);
                                } else {
                                    NetSharePreManager
                                            .getInstance(context)
                                            .setAccount(account);
                                    setCommonState(mCheckVCodeData, State.SUCCESS);
                                }
                            }
                        }));
    }

    /**
     * Checks the code for binding a phone or email. Unlike checkVCode, only the code is sent, and
     * the account is used afterwards to decide which field to update.
     */
    public void checkVCodeForPhoneEmail(final Activity context, final String code, final String account) {
        CheckVCodeEntry checkVCodeEntry = new CheckVCodeEntry();
        checkVCodeEntry.setCode(code);
        addSubscription(
                ApiClient.getInstance()
                .checkVCodeForBindPhoneEmail(checkVCodeEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(final BaseResponse baseResponse) {
                        int result = baseResponse.getResult();
                        if (result < 0) {
                            adjustAllErrorInfo(mCheckVCodeData, account, result);
                        } else {
                            // 绑定手机或邮箱成功之后需要更新用户信息
                            UserBean userBean = AccountManager.getInstance().getUser();
                            if (userBean != null) {
                                if (isPhoneAccount(account)) {
                                    // The toast says "bind" when the user had no phone before and
                                    // "change" when one was replaced; the email branch works the
                                    // same way.
                                    ToastUtils.showShort(TextUtils.isEmpty(userBean.phone) ? R.string.phone_number_bind_success : R.string.phone_number_change_success);
                                    userBean.phone = account;
                                } else {
                                    ToastUtils.showShort(TextUtils.isEmpty(userBean.getEmail()) ? R.string.email_bind_success : R.string.email_change_success);
                                    userBean.setEmail(account);
                                }
                                AccountManager.getInstance().updateUser(userBean);
                            }
                            NetSharePreManager
                                    .getInstance(context)
                                    .setAccount(account);
                            setCommonState(mCheckVCodeData, State.SUCCESS);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        super.doOnError(e);
                        setCommonState(mCheckVCodeData, State.ERROR);
                    }
                }));
    }

    /**
     * Requests a password-reset code and reports to mForgetPassword, with the same phone or email
     * choice as the other code requests.
     */
    public void getVCodeForForgotPassword(final String account, final Activity activity) {
        VerificationCodeEntry codeEntry = new VerificationCodeEntry();
        if (isPhoneAccount(account)) {
            codeEntry.phone = account;
        } else {
            codeEntry.setEmail(account);
        }
        addSubscription(ApiClient.getInstance()
                .sendForgotVerificationCode(codeEntry, new ProgressSubscriber<BaseResponse>(activity, true) {
                            @Override
                            public void doOnError(Throwable e) {
                                e.printStackTrace();
                                setCommonState(mForgetPassword, State.ERROR);
                            }

                            @Override
                            public void doOnNext(final BaseResponse baseResponse) {
                                int result = baseResponse.getResult();
                                if (result < 0) {
                                    adjustAllErrorInfo(mForgetPassword, account, result);
                                } else {
                                    setCommonState(mForgetPassword, State.SUCCESS);
                                }
                            }
                        }));
    }

    /**
     * Requests a code for binding a phone or email; results share mGetVCodeData with the register
     * and login code requests.
     */
    public void getVCodeForPhoneEmail(final String account, final Activity activity) {
        VerificationCodeEntry codeEntry = new VerificationCodeEntry();
        if (isPhoneAccount(account)) {
            codeEntry.phone = account;
        } else {
            codeEntry.setEmail(account);
        }
        addSubscription(
                ApiClient.getInstance()
                .getVCodeForBindPhoneEmail(codeEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<BaseResponse>(activity, true) {
                    @Override
                    public void doOnNext(final BaseResponse baseResponse) {
                        int result = baseResponse.getResult();
                        if (result < 0) {
                            adjustAllErrorInfo(mGetVCodeData, account, result);
                        } else {
                            setCommonState(mGetVCodeData, State.SUCCESS);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        super.doOnError(e);
                        setCommonState(mGetVCodeData, State.ERROR);
                    }
                }));
    }

    /**
     * Requests a code after a wrong password, with the same loginType values as startLogin (2 for
     * phone, 1 for email), so the code can be sent back through startLogin.
     */
    public void getCodeWhenPasswordWrong(final String account, final Activity activity) {
        VerificationCodeEntry codeEntry = new VerificationCodeEntry();
        if (isPhoneAccount(account)) {
            codeEntry.loginType = 2;
            codeEntry.phone = account;
        } else {
            codeEntry.loginType = 1;
            codeEntry.setEmail(account);
        }
        addSubscription(ApiClient.getInstance()
                .getCodeWhenPasswordWrong(codeEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<BaseResponse>(activity, true) {
                    @Override
                    public void doOnNext(final BaseResponse baseResponse) {
                        int result = baseResponse.getResult();
                        if (result < 0) {
                            adjustAllErrorInfo(mGetErrorVCodeData, account, result);
                        } else {
                            setCommonState(mGetErrorVCodeData, State.SUCCESS);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        super.doOnError(e);
                        setCommonState(mGetErrorVCodeData, State.ERROR);
                    }
                }));
    }

    /**
     * Checks the current password. Every negative result is shown as a wrong password, without the
     * shared mapping, and a network failure sets ERROR with the no-network text.
     */
    public void verifyPassword(String password) {
        VerifyEntry verifyEntry = new VerifyEntry();
        verifyEntry.oldPassword = password;
        addSubscription(ApiClient.getInstance().verifyPassword(verifyEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(final BaseResponse baseResponse) {
                        if (baseResponse.getResult() < 0) {
                            setCommonState(mVerifyPassword, State.WRONG_TEXT_WORD, R.string.pwd_error);
                        } else {
                            setCommonState(mVerifyPassword, State.SUCCESS);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        super.doOnError(e);
                        setCommonState(mVerifyPassword, State.ERROR, R.string.error_no_net);
                        e.printStackTrace();
                    }
                }));
    }

    /**
     * Loads the full country list; results are posted, and the list is null on error.
     */
    public void getCountryList() {
        addSubscription(
                ApiClient.getInstance()
                .getCountryList(new BaseEntry())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CountryListResponse>() {
                    @Override
                    public void doOnError(Throwable e) {
                        mCountryList.postValue(Pair.create(State.ERROR, null));
                    }

                    @Override
                    public void doOnNext(CountryListResponse countryListResponse) {
                        mCountryList.postValue(Pair.create(State.SUCCESS, countryListResponse.getData()));
                    }
                }));
    }

    /**
     * Looks up the server node for the email and saves the Zendesk host, app id and client id,
     * turning missing values into "". The API host is switched and SUCCESS posted only when the
     * node URL starts with "http"; otherwise mNodeUrlData is not set.
     */
    public void queryNodeHost(Activity context, String email) {
        addSubscription(ApiClient.getInstance().queryNodeHost(new NodeUrlEntry(email))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<NodeUrlResponse>(context, false) {

                    @Override
                    public void doOnNext(NodeUrlResponse countryListResponse) {
                        if (countryListResponse.getResult() < 0) {
                            ToastUtils.showShort(R.string.network_error);
                        } else if (countryListResponse.data != null) {
                            String zenDeskHost = TextUtils.isEmpty(countryListResponse.data.getZendeskHost()) ? "" : countryListResponse.data.getZendeskHost();
                            String zendeskAppId = TextUtils.isEmpty(countryListResponse.data.getAppId()) ? "" : countryListResponse.data.getAppId();
                            String zendeskClientId = TextUtils.isEmpty(countryListResponse.data.getClientId()) ? "" : countryListResponse.data.getClientId();
                            LogUtils.d(TAG, "save url %s  ,  appId  %s  ,  clientId  %s", zenDeskHost, zendeskAppId, zendeskClientId);
                            SharePreManager.getInstance(MyApp.getInstance())
                                    .setZendeskInfo(zenDeskHost, zendeskAppId, zendeskClientId);
                            // The URL is saved to preferences and given to ApiClient before
                            // observers hear of it, so requests they start afterwards already go
                            // to the new host.
                            if (!TextUtils.isEmpty(countryListResponse.data.getNodeUrl()) && countryListResponse.data.getNodeUrl().startsWith("http")) {
                                NetSharePreManager.getInstance(MyApp.getInstance())
                                        .setBaseUrl(countryListResponse.data.getNodeUrl());
                                ApiClient
                                        .getInstance()
                                        .updateAPiHost(countryListResponse.data.getNodeUrl());
                                mNodeUrlData.postValue(Pair.create(State.SUCCESS, countryListResponse.data.getNodeUrl()));
                            }
                        } else {
                            ToastUtils.showShort("host error");
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        super.doOnError(e);
                        ToastUtils.showShort(R.string.network_error);
                        e.printStackTrace();
                    }
                }));
    }

    /**
     * Turns a negative server code into a State and localized message on the target. For example
     * -1031, -1032 and -1034 all become WRONG_TEXT_WORD with the error_vaild_code text, and any
     * unlisted code becomes WRONG_TOAST with other_error_with_code. All paths use setValue, so
     * this must run on the main thread.
     */
    private void adjustAllErrorInfo(MutableLiveData<Pair<State, String>> target, String account, int result) {
        boolean phoneNumber = MatchUtils.checkPhoneNumber(account);
        switch (result) {
            case -1011:
                // The phone or email wording is picked by the same check as isPhoneAccount.
                setCommonState(target, State.WRONG_TEXT_ACCOUNT, phoneNumber ? R.string.phone_number_invalid_tips : R.string.email_invalid_tips);
                break;

            case -1001:
                setCommonState(target, State.WRONG_TEXT_ACCOUNT, R.string.email_unregister_tips);
                break;

            case -1002:
                setCommonState(target, State.WRONG_DIALOG);
                break;

            case -1027:
                setCommonState(target, State.WRONG_CODE_NEEDED, R.string.verificatio_code_require);
                break;

            case -1012:
                setCommonState(target, State.WRONG_TEXT_WORD, R.string.password_or_code_invalid);
                break;

            case -1031:
            case -1032:
            case -1034:
                setCommonState(target, State.WRONG_TEXT_WORD, R.string.error_vaild_code);
                break;

            // These two codes become a toast, while -1035 below uses the same text under the input
            // field.
            case -1028:
            case -1033:
                setCommonState(target, State.WRONG_TOAST, R.string.request_frequent);
                break;

            case -1036:
                setCommonState(target, State.WRONG_TEXT_WORD, R.string.verification_code_expired);
                break;

            case -1021:
                setCommonState(target, State.WRONG_TEXT_WORD, R.string.pwd_error);
                break;

            case -1035:
                setCommonState(target, State.WRONG_TEXT_WORD, R.string.request_frequent);
                break;

            case -1026:
                setCommonState(target, State.WRONG_TOAST, R.string.password_code_error);
                break;
            default:
                setCommonState(target, State.WRONG_TOAST, R.string.other_error_with_code);
                break;
        }
    }

    /**
     * Every overload ends here; setValue gives a synchronous dispatch, but it throws if called off
     * the main thread.
     */
    private void setCommonState(MutableLiveData<Pair<State, String>> target, State state, String msg) {
        target.setValue(new Pair<>(state, msg));
    }

    /**
     * The resource is resolved against the application, so the message text follows the app's
     * current locale, not the activity's.
     */
    private void setCommonState(MutableLiveData<Pair<State, String>> target, State state, int msgId) {
        setCommonState(target, state, MyApp.getInstance().getString(msgId));
    }

    private void setCommonState(MutableLiveData<Pair<State, String>> target, State state) {
        setCommonState(target, state, "");
    }

    /**
     * Decides phone or email across all the flows: anything the phone check rejects is treated as
     * an email.
     */
    private boolean isPhoneAccount(String account) {
        return MatchUtils.checkPhoneNumber(account);
    }
}
