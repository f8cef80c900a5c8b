package com.ai.addxbase.mvvm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ai.addx.model.DeviceBean;
import com.base.resmodule.view.LoadingDialog;
import com.belvovia.common.utils.NetStateChangeHelper;

/**
 * Base of the app's fragments: inflates getLayoutId(), calls initView() once the view exists,
 * and reports visibility: onVisible/onInvisible when the fragment is shown or hidden (or the
 * screen resumes or pauses), onVisibleFragmentResume on every resume while shown.
 */
public class BaseFragment extends Fragment {
    public String TAG = getClass().getSimpleName();
    private LoadingDialog loadingDialog;
    private boolean visible;
    private final NetStateChangeHelper.NetStateChangeListener netStateListener = new NetStateChangeHelper.NetStateChangeListener() {
        @Override
        public void onNetConnected(int networkType) {
            onNetworkAvailable();
        }

        @Override
        public void onNetDisconnected() {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        return layoutId == 0 ? null : inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisibleFragmentResume();
            setVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setVisible(!hidden && isResumed());
    }

    private void setVisible(boolean nowVisible) {
        if (nowVisible == visible) {
            return;
        }
        visible = nowVisible;
        if (nowVisible) {
            NetStateChangeHelper.getInstance().addListener(netStateListener);
            onVisible();
        } else {
            NetStateChangeHelper.getInstance().removeListener(netStateListener);
            onInvisible();
        }
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    protected void onVisibleFragmentResume() {
    }

    /** The phone (re)connected to a network while the fragment is shown. */
    public void onNetworkAvailable() {
    }

    /** True when the fragment handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    /** The app came to the foreground (the host screen tells its current fragment). */
    public void onForeground() {
    }

    /** The app went to the background. */
    public void onBackground() {
    }

    public void showLoadDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** showLoadDialog as the a4x screens name it. */
    public void showLoading() {
        showLoadDialog();
    }

    public void hideLoading() {
        dismissLoadDialog();
    }

    public void jumpToActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /** Opens the screen for one camera (extra "DEVICE_BEAN"). */
    public void jumpToActivity(Class<?> cls, DeviceBean deviceBean) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("DEVICE_BEAN", deviceBean);
        startActivity(intent);
    }

    /** Shows the fragment over this fragment's screen; back removes it again. */
    public void jumpToPage(androidx.fragment.app.Fragment fragment) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).jumpToPage(fragment);
        }
    }

    /** The page of this class shown in the same screen, or null. */
    public <T extends androidx.fragment.app.Fragment> T getFragment(Class<T> cls) {
        if (getActivity() == null) {
            return null;
        }
        for (androidx.fragment.app.Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        dismissLoadDialog();
        super.onDestroyView();
    }
}
