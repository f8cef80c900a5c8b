/*
 * Shows a two-page screen, with one page for the user's own devices and one for devices shared
 * with the user, each page a DeviceManagerFragment in a ViewPager linked to a TabLayout. Only the
 * first page is created with the admin flag set. The toolbar's right button shows a tinted add
 * icon and starts the ADDXBind binding flow with a default builder.
 */
package com.ai.guard.vicohome.modules.mine.device.list;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvovia.common.utils.TintUtils;
import com.ai.addxbase.ADDXBind;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.guard.vicohome.R;
import com.google.android.material.tabs.TabLayout;

public class DeviceManagerActivity extends BaseToolBarActivity{

    /**
     * Index 0 holds the admin page and index 1 the shared page. initView fills the array, and the
     * pager adapter returns these same instances.
     */
    private DeviceManagerFragment[] fragments = new DeviceManagerFragment[2];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_manager;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.device_manager);
    }

    @Override
    protected void initView() {
        super.initView();
        // The tab layout id is resolved through the R class of another package, not this module's
        // R.
        TabLayout tabLayout = findViewById(com.example.addxavlinkage.R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.vp_device);
        int[] tabStrIds = {R.string.my_device, R.string.shared_devices};
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new DeviceManagerFragment();
            Bundle bundle = new Bundle();
            // The key must match the one DeviceManagerFragment reads in onViewCreated, and it is
            // true only for index 0.
            bundle.putBoolean("IS_FRAGMENT_ADMIN", i == 0);
            fragments[i].setArguments(bundle);
        }
        // Page titles come from tabStrIds by position, so its order must follow the fragments
        // array: "my device" first, then the shared-devices string.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabStrIds[position]);
            }
        });
        // Passing false as autoRefresh means the tabs are not rebuilt when the adapter's data set
        // changes. That is enough here because the page count is fixed at two.
        tabLayout.setupWithViewPager(viewPager, false);
        getMyToolBar().setRightDrawable(TintUtils.tintDrawable(getContext(), R.mipmap.add_device_no_bg, R.color.theme_color))
                .setRightShowDrawable(true)
                .setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ADDXBind.lanchBind(DeviceManagerActivity.this, new ADDXBind.Builder());
                    }
                });
    }
}
