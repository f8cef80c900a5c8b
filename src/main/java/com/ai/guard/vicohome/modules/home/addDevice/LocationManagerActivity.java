/*
 * Lists the user's locations in an editable list, reloading them from the server on every resume
 * so changes made in the editor show on return. Tapping a row opens the location editor with that
 * bean (request code 2), and the create button opens it empty (request code 3). The list instance
 * is shared: the adapter holds it and the server callback clears and refills it.
 */
package com.ai.guard.vicohome.modules.home.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.LocationBean;
import com.ai.addx.model.response.AllLocationResponse;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.JumpUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerActivity extends BaseToolBarActivity implements View
        .OnClickListener, BaseQuickAdapter.OnItemClickListener {


    private RecyclerView rvLocation;
    private TextView tvCreateNewLocation;
    private List<LocationBean> locationBeans;
    private LocationManagerAdapter adapter;

    /**
     * The list is created ahead of the base call so it exists before initView hands it to the
     * adapter.
     */
    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        locationBeans = new ArrayList<>();
        super.doBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLocationList();
    }

    /**
     * On success the shared list is replaced by the server data; on error only the stack trace is
     * printed and the current rows stay.
     */
    private void getLocationList() {
        ApiClient.getInstance().listLocation(new HttpSubscriber<AllLocationResponse>() {
            @Override
            public void doOnError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void doOnNext(AllLocationResponse response) {
                locationBeans.clear();
                locationBeans.addAll(response.getData());
                // The response can arrive before initView has made the adapter; the refilled list
                // is still the one the adapter gets later.
                if (adapter != null) {
                    adapter.replaceData(locationBeans);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        getMyToolBar().setLeftDrawable(R.mipmap.ic_arrow_black).setTitle(R.string.location_management);
        rvLocation = (RecyclerView) findViewById(R.id.rv_location);
        tvCreateNewLocation = (TextView) findViewById(R.id.tv_create_new_location);
        rvLocation.setLayoutManager(new LinearLayoutManager(this));
        // Edit mode is switched on here and not changed anywhere in this class, so every row shows
        // its edit icon and every tap opens the editor.
        adapter = new LocationManagerAdapter(R.layout.item_location_simple, locationBeans);
        adapter.setEditMode(true);
        adapter.setOnItemClickListener(this);
        rvLocation.setAdapter(adapter);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        tvCreateNewLocation.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_manager;
    }

    /**
     * Returns null; the title is set on the toolbar directly in initView.
     */
    @Override
    public String getToolBarTitle() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_new_location:
                // A null bean makes the editor start with no existing location.
                JumpUtils.toLocationActivityForResult(getContext(), 3, null, false, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LocationBean bean = (LocationBean) adapter.getData().get(position);
        if (((LocationManagerAdapter) adapter).isEditMode()) {
            JumpUtils.toLocationActivityForResult(this, 2, bean, false, false);
        }
    }

    /**
     * Results are not read here; the list refresh comes from onResume, which runs again when the
     * editor closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
