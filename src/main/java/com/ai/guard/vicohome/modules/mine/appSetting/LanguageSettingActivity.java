/*
 * Shows the language list with the saved locale checked, and when the user picks another row,
 * sends the new language to the server before applying it. On a successful reply, the locale is
 * saved, the main activity is recreated, global UI and context language are refreshed, and the
 * screen closes. On a negative result code or an error, the check returns to the previous row. The
 * subscription for the pending request is kept so onDestroy can cancel it.
 */
package com.ai.guard.vicohome.modules.mine.appSetting;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.request.LanguageEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.GlobalStaticVariableKt;
import com.ai.addxbase.LanguageUtils;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxsettings.manager.GlobalViewHelper;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.Utils;

import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LanguageSettingActivity extends BaseToolBarActivity {
    private RecyclerView rvLanguages;
    private LanguageAdapter languageAdapter;
    private Subscription subscribe;


    @Override
    public String getToolBarTitle() {
        return getString(R.string.language);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language_setting;
    }

    @Override
    protected void initView() {
        super.initView();
        rvLanguages = (RecyclerView) findViewById(R.id.rv_languages);
        languageAdapter = new LanguageAdapter(R.layout.item_language);
        Locale locale = LanguageUtils.getSupportLocalBySaveLocal();
        languageAdapter.setCheckLocale(locale);
        rvLanguages.setLayoutManager(new LinearLayoutManager(this));
        rvLanguages.setAdapter(languageAdapter);
    }

    /**
     * The request runs on the IO scheduler and its callbacks run on the main thread, so they can
     * touch the adapter and show toasts directly.
     */
    private void updateLanguage(Locale locale, int oldPosition) {
        subscribe = ApiClient.getInstance()
                .updateLanguage(new LanguageEntry(adapterAndroidLanguageToServer(locale)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<BaseResponse>(LanguageSettingActivity.this, false) {
                    @Override
                    public void doOnNext(BaseResponse response) {
                        // A negative result counts as a failure even though the call itself
                        // completed, so the old row is checked again.
                        if (response.getResult() < 0) {
                            ToastUtils.showShort(R.string.network_error);
                            checkPosition(oldPosition);
                            return;
                        }
                        // The locale is stored only after the server accepts the change. The chat
                        // server setting is then reset to null and the other language-dependent
                        // state is refreshed before the screen closes.
                        LanguageUtils.saveSupportLocale(LanguageSettingActivity.this.getContext(), locale);
                        Utils.recreateMainActivity();
                        ToastUtils.showShort(R.string.toast_change_language);
                        GlobalStaticVariableKt.setSupportZendeskChatServer(null);
                        GlobalViewHelper.Companion.getInstance().reloadUiWhenLaunguageChange();
                        A4xContext.getInstance().setLanguage(LanguageSettingActivity.this, locale.getLanguage());
                        LanguageSettingActivity.this.finish();
                    }

                    @Override
                    public void doOnError(Throwable throwable) {
                        checkPosition(oldPosition);
                        ToastUtils.showShort(R.string.network_error);
                    }
                });
    }

    /**
     * Java's Locale reports Hebrew with the legacy code "iw", which is sent as "he"; any other
     * language is sent lowercased, so "fr" stays "fr".
     */
    private String adapterAndroidLanguageToServer(Locale locale) {
        return "iw".equalsIgnoreCase(locale.getLanguage()) ? "he" : locale.getLanguage().toLowerCase();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Fires only for a real change, since the adapter ignores taps on the checked row;
        // oldPositin lets a failed request restore the previous check.
        languageAdapter.setOnCheckChangeListener((country, position, oldPositin) -> {
            updateLanguage(country.locale, oldPositin);
        });
    }

    /**
     * Checks the row at the given adapter index again after a failed change.
     */
    private void checkPosition(int positin) {
        languageAdapter.setCheckPosition(positin);
        languageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops the callbacks of a request still in flight, so they do not run
        // against a destroyed activity.
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
    }
}
