/*
 * Reads the mode and the location from the intent before the layout is set. initView then fills
 * the name field and wires Save and Delete. Every cloud change goes through run, which shows the
 * loading dialog, runs the call on the io scheduler and reports back on the main thread. Each
 * success handler ends in done, which hands the result to the caller. flag and location are set
 * once at start, and together they pick both the title and the call that save makes.
 */
package com.ai.addxbase.mvvm;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ai.addx.model.LocationBean;
import com.ai.addx.model.request.DeleteLocationEntry;
import com.ai.addx.model.request.LocationEntry;
import com.ai.addx.model.request.UpdateLocationEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.R;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.belvovia.common.Const;

import java.io.Serializable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Creates a location (LOCATION_ACTIVITY_FLAG 1 or 3) or renames or deletes one (2, the
 * location in "LOCATION_BEAN"). A name must not be empty; the cloud refuses a name in use. On
 * success the screen closes with RESULT_OK and the location (null once deleted) under
 * "LOCATION_BEAN". The last location ("IS_LAST_POSITION") cannot be deleted.
 */
public class LocationActivity extends BaseToolBarActivity {
    public static final int FLAG_CREATE = 1;
    public static final int FLAG_EDIT = 2;
    /**
     * Any flag other than FLAG_EDIT, this one included, takes the create path, because isEdit
     * tests only for FLAG_EDIT.
     */
    public static final int FLAG_CREATE_FROM_MANAGER = 3;

    private int flag;
    private LocationBean location;
    private EditText etName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public String getToolBarTitle() {
        return getString(isEdit() ? R.string.location_edit : R.string.create_location);
    }

    /**
     * FLAG_EDIT without a usable LocationBean falls back to creating, so the edit branches never
     * touch a null location.
     */
    private boolean isEdit() {
        return flag == FLAG_EDIT && location != null;
    }

    @Override
    protected void doBeforeSetContentView(android.os.Bundle savedInstanceState) {
        // With no flag extra, the screen creates.
        flag = getIntent().getIntExtra(Const.Extra.LOCATION_ACTIVITY_FLAG, FLAG_CREATE);
        Serializable bean = getIntent().getSerializableExtra(Const.Extra.LOCATION_BEAN);
        // A missing extra or one of another type leaves location null, which turns edit mode off.
        location = bean instanceof LocationBean ? (LocationBean) bean : null;
    }

    @Override
    protected void initView() {
        super.initView();
        etName = findViewById(R.id.et_location_name);
        if (isEdit()) {
            etName.setText(location.getLocationName());
        }
        View delete = findViewById(R.id.tv_delete_location);
        // Delete shows only when editing and the caller has not flagged this as the last location;
        // a missing flag counts as not last.
        delete.setVisibility(isEdit() && !getIntent().getBooleanExtra("IS_LAST_POSITION", false) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> delete());
        getMyToolBar().setRightText(R.string.save).setOnRightClickListener(v -> save());
    }

    private void save() {
        // Trimming makes a name of only spaces count as empty: "  " becomes "" and the toast
        // shows.
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(R.string.location_name_empty);
            return;
        }
        if (isEdit()) {
            // An unchanged name closes without a call and without setResult, so the caller gets
            // the default canceled result.
            if (name.equals(location.getLocationName())) {
                finish();
                return;
            }
            UpdateLocationEntry entry = new UpdateLocationEntry();
            entry.id = location.getId();
            entry.locationName = name;
            run(ApiClient.getInstance().updateLocation(entry), response -> {
                // The local bean is renamed only after the cloud accepted the change, and that
                // same bean is returned.
                location.setLocationName(name);
                done(location);
            });
        } else {
            LocationEntry entry = new LocationEntry();
            entry.locationName = name;
            // The new location comes from the response data, with the id the cloud gave it.
            run(ApiClient.getInstance().addLocation(entry), response -> done(response.getData()));
        }
    }

    private void delete() {
        // Delete is reachable only when its button is visible, which needs isEdit, so location is
        // non-null here.
        run(ApiClient.getInstance().deleteLocation(new DeleteLocationEntry(location.getId())), response -> done(null));
    }

    private void done(LocationBean result) {
        setResult(RESULT_OK, new Intent().putExtra(Const.Extra.LOCATION_BEAN, result));
        finish();
    }

    /**
     * Every branch of the subscriber dismisses the loading dialog shown here, whether the call
     * succeeds, is refused or fails.
     */
    private <T extends BaseResponse> void run(Observable<T> call, Success<T> success) {
        showLoadingDialog();
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<T>() {
                    @Override
                    public void doOnNext(T response) {
                        dismissLoadingDialog();
                        // The name-in-use code is tested before the generic negative test, so it
                        // gets its own message.
                        if (response.getResult() == Const.ResponseCode.LOCATION_NAME_USED) {
                            ToastUtils.showShort(R.string.location_name_used);
                        } else if (response.getResult() < 0) {
                            ToastUtils.showShort(R.string.other_error_with_code);
                        } else {
                            // This runs on the main thread because of observeOn, so the handlers
                            // may change views and finish the screen.
                            success.on(response);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        dismissLoadingDialog();
                        ToastUtils.showShort(R.string.other_error_with_code);
                    }
                });
    }

    private interface Success<T> {
        void on(T response);
    }
}
