package com.ai.addxbase.mvvm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.base.resmodule.view.LoadingDialog;
import com.belvovia.common.utils.KeyboardUtils;

/**
 * Base of the app's screens. onCreate runs, in order: onPreCreate, readIntentExtras,
 * doBeforeSetContentView, the content view of getLayoutId() (none for 0), the status bar set-up,
 * initView, addListeners and loadBgData. Subclasses override the hooks they need.
 */
public class BaseActivity extends AppCompatActivity {
    public String TAG = getClass().getSimpleName();
    /** Runs work on the main thread. */
    protected final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    /** A handler of the main thread whose pending work ends with the screen. */
    public final Handler mBaseMainHandler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        readIntentExtras(getIntent() == null ? null : getIntent().getExtras());
        doBeforeSetContentView(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentLayout(layoutId);
        }
        setupStatusBar();
        initView();
        addListeners();
        loadBgData();
    }

    /** Runs before super.onCreate. */
    protected void onPreCreate(@Nullable Bundle savedInstanceState) {
    }

    /** Reads what the starting intent carries (null extras when there are none). */
    protected void readIntentExtras(@Nullable Bundle bundle) {
    }

    /** Runs before the content view is set (window flags and the like). */
    protected void doBeforeSetContentView(@Nullable Bundle savedInstanceState) {
    }

    /** The screen's layout; 0 for a screen that sets no content view. */
    protected int getLayoutId() {
        return 0;
    }

    /** Sets the layout as content; BaseToolBarActivity puts its title bar above it. */
    protected void setContentLayout(int layoutId) {
        setContentView(layoutId);
    }

    protected void initView() {
    }

    protected void addListeners() {
    }

    /** Loads the screen's data once its views are set up. */
    protected void loadBgData() {
    }

    /** True to draw the screen under a transparent status bar. */
    protected boolean setStatusBarToTranslucent() {
        return false;
    }

    /** True for dark status-bar icons (on a light status bar). */
    protected boolean setStatueBarDark() {
        return true;
    }

    private void setupStatusBar() {
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (setStatusBarToTranslucent()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (setStatueBarDark()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Called by the title bar's back button; true when the screen handled it itself, otherwise
     * the back press goes on as usual.
     */
    protected boolean clickBackButton() {
        return false;
    }

    /** Whether the back key may close the loading dialog. */
    protected boolean canLoadingCancel() {
        return false;
    }

    /**
     * Called on a back press before anything else; true when the screen handled it itself.
     */
    protected boolean handleBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    public Context getContext() {
        return this;
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCancelable(canLoadingCancel());
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    public void hideSoftInput() {
        KeyboardUtils.hideSoftInput(this);
    }

    public void jumpToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Shows the fragment over this screen (found again by its class name); back removes it again. */
    public void jumpToPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        mBaseMainHandler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
        super.onDestroy();
    }
}
