/*
 * Shows the app's About screen: the version name, a red dot when a cached newer release exists,
 * the cache size with a clear action, links to the terms and privacy pages, and an update check
 * run through AppConfigViewModel. initView finds the views and starts the first cache measurement.
 * addListeners wires the clicks and the upgrade observer, and onResume refreshes the red dot from
 * the cache. Measuring and clearing the cache run on the io scheduler and report on the main
 * thread through the single calCacheSub, which clearCache and onDestroy unsubscribe. Repeated taps
 * on the icon or on the environment label toggle two SharePreManager flags.
 */
package com.ai.guard.vicohome.modules.mine.about;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvovia.common.rxjava.BaseSubscriber;
import com.belvovia.common.utils.FileUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.SizeUnit;
import com.belvovia.common.utils.TintUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.response.GetLastAppResponse;
import com.ai.addxbase.DirManager;
import com.ai.addxbase.cache.CacheDoubleUtils;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.mvvm.WebViewActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.mine.account.AppConfigViewModel;
import com.ai.guard.vicohome.utils.AppUrlManager;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.weiget.dialog.AppUpdateDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for every row, the icon and the environment label; onClick tells
 * them apart by view id.
 */
public class AboutActivity extends BaseToolBarActivity implements View.OnClickListener {

    private AppConfigViewModel appConfigViewModel;

    private TextView tvVersionName;
    private RelativeLayout rlCheckUpdate;
    private View rlChearCache;
    private View rlPrivacy;
    private View rlTermOfUs;
    private ProgressBar pbLoading;
    private TextView tvCacheSize;
    private ImageView ivRedPointer;
    /**
     * Holds the current measure or clear subscription; clearCache unsubscribes it before replacing
     * it, so a late measurement cannot overwrite the result of a clear.
     */
    private Subscription calCacheSub;
    private ImageView ivIcon;
    /**
     * Counts icon taps since the current two-second window opened; workForSkip resets it to 0.
     */
    private int clickIconCount;
    /**
     * Counts taps on the environment label the same way; workForEnvSkip resets it to 0.
     */
    private int clickEnvCount;
    private TextView tvAppEnv;
    private TextView tv_copyright;

    @Override
    public String getToolBarTitle() {
        return getString(R.string.about, "Example Home");
    }

    @Override
    protected void initView() {
        super.initView();
        appConfigViewModel = ViewModelHelper.get(AppConfigViewModel.class, this);
        tvVersionName = findViewById(R.id.tv_app_version_name);
        tvVersionName.setText(String.format("V %s", AppUtils.getAppVersionName()));
        rlCheckUpdate = findViewById(R.id.rl_check_update);
        rlChearCache = findViewById(R.id.rl_clear_cache);
        rlPrivacy = findViewById(R.id.rl_privacy);
        rlTermOfUs = findViewById(R.id.rl_term_of_us);
        pbLoading = findViewById(R.id.pb_loading);
        // Tints the spinner's indeterminate drawable with theme_color through TintUtils, and puts
        // the tinted result back on the bar, because the bar shows that drawable.
        Drawable indeterminateDrawable = pbLoading.getIndeterminateDrawable();
        indeterminateDrawable = TintUtils.tintDrawable(indeterminateDrawable, getResources().getColor(R.color.theme_color));
        pbLoading.setIndeterminateDrawable(indeterminateDrawable);
        tvCacheSize = findViewById(R.id.tv_cache_size);
        ivRedPointer = findViewById(R.id.iv_red_pointer);
        ivRedPointer.setVisibility(View.INVISIBLE);
        ivIcon = findViewById(com.ai.addxsettings.R.id.iv_icon);
        tvAppEnv = findViewById(R.id.tv_app_env);
        tvAppEnv.setOnClickListener(this);
        tv_copyright = findViewById(R.id.tv_copyright);

        ivIcon.setOnClickListener(this);
        ivIcon.setImageBitmap(AppUtils.getBitmap(this));
        // Starts measuring at once, so the spinner stands in for the size text until the first
        // result arrives.
        calCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CacheDoubleUtils cacheDoubleUtils = CacheDoubleUtils.getInstance(true);
        // Reads the last release info cached under CACHE_APP_LAST_VERSION. When nothing is cached,
        // the red dot keeps its current visibility, which initView set to INVISIBLE.
        Object localAppObj = cacheDoubleUtils.getSerializable("CACHE_APP_LAST_VERSION");
        if (localAppObj == null) {
            return;
        }
        GetLastAppResponse.DataBean localAppInfo = (GetLastAppResponse.DataBean) localAppObj;
        // A release counts as newer only when its apkId is strictly greater than the installed
        // version code. For example, apkId 120 against version code 118 shows the dot, while equal
        // codes hide it.
        boolean needUpdate = localAppInfo.getApkId() > AppUtils.getAppVersionCode();
        if (needUpdate) {
            ivRedPointer.setVisibility(View.VISIBLE);
        } else {
            ivRedPointer.setVisibility(View.INVISIBLE);
        }
    }

    private void calCache() {
        tvCacheSize.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        calCacheSub = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                String internalCachePath = DirManager.getInstance().getInternalCachePath(true);
                // Emits only onNext with the size reported by FileUtils.getDirLength; the
                // subscriber reacts to that single value.
                long dirLength = FileUtils.getDirLength(internalCachePath);
                subscriber.onNext(dirLength);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void doOnError(Throwable e) {
                        e.printStackTrace();
                        pbLoading.setVisibility(View.INVISIBLE);
                        tvCacheSize.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void doOnNext(Long cacheSize) {
                        pbLoading.setVisibility(View.INVISIBLE);
                        tvCacheSize.setVisibility(View.VISIBLE);
                        LogUtils.d("cacheSzie", "" + cacheSize);
                        if (cacheSize == null) {
                            return;
                        }
                        // FileUtils.parseSize converts the value to SizeUnit.MB, and it is shown
                        // with an M suffix.
                        float dirLength = FileUtils.parseSize(cacheSize, SizeUnit.MB, 2);
                        tvCacheSize.setText(String.format("%sM", dirLength));
                    }
                });

        String unicode = getString(R.string.copyright_android);
        String currentYear = new SimpleDateFormat("yyyy").format(new Date());
        String showText = unicode.replaceAll("2021", currentYear);
        tv_copyright.setText(showText);

    }

    /**
     * Runs after the user confirms the dialog. It cancels any pending measurement so its late
     * result cannot overwrite this one. It then empties the internal cache directory on the io
     * scheduler and shows the size measured afterwards.
     */
    private void clearCache() {
        tvCacheSize.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        if (calCacheSub != null) {
            calCacheSub.unsubscribe();
        }
        calCacheSub = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                String internalCachePath = DirManager.getInstance().getInternalCachePath(true);
                try {
                    // Pauses two seconds on the io thread before deleting. An interrupt only cuts
                    // the pause short, and the deletion still goes ahead.
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FileUtils.deleteAllInDir(internalCachePath);
                // Measures again after deleting instead of assuming zero, so anything that was not
                // removed is still counted.
                long dirLength = FileUtils.getDirLength(internalCachePath);
                subscriber.onNext(dirLength);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void doOnError(Throwable e) {
                        e.printStackTrace();
                        pbLoading.setVisibility(View.INVISIBLE);
                        tvCacheSize.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void doOnNext(Long cacheSize) {
                        pbLoading.setVisibility(View.INVISIBLE);
                        tvCacheSize.setVisibility(View.VISIBLE);
                        LogUtils.d("cacheSzie", "" + cacheSize);
                        if (cacheSize == null) {
                            return;
                        }
                        float dirLength = FileUtils.parseSize(cacheSize, SizeUnit.MB, 2);
                        tvCacheSize.setText(String.format("%sM", dirLength));
                    }
                });

    }

    @Override
    protected void addListeners() {
        super.addListeners();
        rlCheckUpdate.setOnClickListener(this);
        rlChearCache.setOnClickListener(this);
        rlPrivacy.setOnClickListener(this);
        rlTermOfUs.setOnClickListener(this);
        // Each emission pairs a request state with the response. The loading dialog is shown only
        // while the state is LOADING and is dismissed for every other state.
        appConfigViewModel.upgradeLiveData.observe(this, new Observer<Pair<RxViewModel.State, GetLastAppResponse>>() {
            @Override
            public void onChanged(Pair<RxViewModel.State, GetLastAppResponse> dataResource) {
                RxViewModel.State state = dataResource.first;
                GetLastAppResponse response = dataResource.second;
                if (state != RxViewModel.State.LOADING) {
                    dismissLoadingDialog();
                } else {
                    showLoadingDialog();
                }
                if (state == RxViewModel.State.ERROR) {
                    ToastUtils.showShort(R.string.other_error_with_code);
                } else if (state == RxViewModel.State.NET_ERROR) {
                    ToastUtils.showShort(R.string.network_activity_no_connectivity);
                } else if (state == RxViewModel.State.SUCCESS) {
                    GetLastAppResponse.DataBean lastAppData = response.getData();
                    // An update is offered only when data is present and its apkId exceeds the
                    // installed version code. Otherwise the up-to-date toast appears, including
                    // when data is null.
                    boolean needUpdated = lastAppData != null && AppUtils.getAppVersionCode() < lastAppData.getApkId();
                    if (needUpdated) {
                        AppUpdateDialog.showAppUpdateDialog(AboutActivity.this, lastAppData, null);
                    } else {
                        ToastUtils.showShort(R.string.app_is_update_to_date);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_check_update) {
            // Only starts the check; the outcome arrives through the upgradeLiveData observer set
            // in addListeners.
            appConfigViewModel.checkAppNewVersion();
        } else if (id == R.id.rl_clear_cache) {
            showClearCacheDialog();
        } else if (id == R.id.rl_term_of_us) {
            WebViewActivity.start(AboutActivity.this, AppUrlManager.getInstance().getTermsOfUse(),
                    getString(R.string.user_agreement));
        } else if (id == R.id.rl_privacy) {
            WebViewActivity.start(AboutActivity.this, AppUrlManager.getInstance().getPrivacyPolicy(),
                    getString(R.string.privacy_policy));
        } else if (id == com.ai.addxsettings.R.id.iv_icon) {
            // The first tap arms a two-second timer, and reaching five taps before it fires
            // toggles the flag at once. For example, five quick taps call workForSkip on the fifth
            // tap. Three taps let the timer call it with a count below five, which only resets the
            // counter.
            clickIconCount++;
            if (clickIconCount == 1) {
                ivIcon.postDelayed(skipRunnable, 2000);
            } else if (clickIconCount >= 5) {
                workForSkip();
            }
        } else if (id == R.id.tv_app_env) {
            // Uses the same five-tap, two-second scheme as the icon, counted separately in
            // clickEnvCount.
            clickEnvCount++;
            if (clickEnvCount == 1) {
                tvAppEnv.postDelayed(skipEnvRunnable, 2000);
            } else if (clickEnvCount >= 5) {
                workForEnvSkip();
            }
        }
    }

    private Runnable skipEnvRunnable = () -> workForEnvSkip();

    private Runnable skipRunnable = () -> workForSkip();

    private void workForEnvSkip() {
        // Cancels the pending timer, so that after a toggle on the fifth tap it cannot fire later
        // and reset a new round of taps.
        tvAppEnv.removeCallbacks(skipEnvRunnable);
        if (clickEnvCount >= 5) {
            boolean value = SharePreManager.getInstance(this).shouldHideDeleteDeviceFuntion();
            SharePreManager.getInstance(this).setHideDeleteDeviceFuntion(!value);
            // The toast names the new state: when hiding was previously true, the delete function
            // is now shown, hence Open.
            if (value) {
                ToastUtils.showShort("Open Delete Device Function");
            } else {
                ToastUtils.showShort("Close Delete Device Function");
            }
        }
        clickEnvCount = 0;
    }

    private void workForSkip() {
        boolean skip;
        ivIcon.removeCallbacks(skipRunnable);
        if (clickIconCount >= 5) {
            // Flips the skip-OTA-page preference. The toast names the new state, so a previous
            // true reports Close.
            skip = SharePreManager.getInstance(this).shouldSkipBindOtaPage();
            SharePreManager.getInstance(this).setSkipBindOtaPage(!skip);
            if (skip) {
                ToastUtils.showShort("Close Skip OTA Page");
            } else {
                ToastUtils.showShort("Open Skip OTA Page");
            }
        }
        clickIconCount = 0;
    }

    /**
     * Asks for confirmation. The right-hand confirm button dismisses the dialog and calls
     * clearCache; the left button only dismisses.
     */
    private void showClearCacheDialog() {
        CommonCornerDialog cornerDialog = new CommonCornerDialog(getContext());
        cornerDialog.setTitleText(R.string.sure_to_clear_cache);
        cornerDialog.setLeftText(R.string.cancel);
        cornerDialog.setRightText(R.string.confirm);
        cornerDialog.setMessage(R.string.clear_cache_des);
        cornerDialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cornerDialog.dismiss();
            }
        });
        cornerDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cornerDialog.dismiss();
                clearCache();
            }
        });
        cornerDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops a pending measure or clear result, so its callbacks do not touch the
        // views of a destroyed activity.
        if (calCacheSub != null) {
            calCacheSub.unsubscribe();
        }
    }
}
