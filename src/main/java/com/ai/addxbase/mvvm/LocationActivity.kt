package com.ai.addxbase.mvvm

import android.app.Activity
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.ai.addx.model.LocationBean
import com.ai.addx.model.request.UpdateLocationEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addxbase.R
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Renames one of the user's locations ("LOCATION_BEAN"); the new name is saved in the cloud and the
 * page ends with RESULT_OK.
 */
class LocationActivity : BaseToolBarActivity() {

    private val location by lazy { intent.getSerializableExtra("LOCATION_BEAN") as? LocationBean }

    override fun getLayoutId() = R.layout.activity_location_edit

    override fun getToolBarTitle(): String = getString(R.string.location)

    override fun initView() {
        super.initView()
        val name = findViewById<EditText>(R.id.et_location_name)
        name.setText(location?.locationName)
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            val bean = location ?: return@setOnClickListener
            val text = name.text.toString().trim()
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showShort(R.string.location_name_required)
                return@setOnClickListener
            }
            ApiClient.getInstance().updateLocation(UpdateLocationEntry().apply {
                id = bean.id
                locationName = text
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpSubscriber<BaseResponse>() {
                    override fun doOnNext(response: BaseResponse) {
                        if (response.result == 0) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            ToastUtils.showShort(if (response.result == -2201) R.string.location_name_exist else R.string.other_error_with_code)
                        }
                    }

                    override fun doOnError(e: Throwable) {
                        ToastUtils.showShort(R.string.network_error)
                    }
                })
        }
    }
}
