package com.ai.guard.vicohome.modules

import android.app.Activity
import android.content.Intent
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.databinding.ActivityGuideRegisterBinding
import com.ai.guard.vicohome.utils.Utils
import com.blankj.rxbus.RxBus

/**
 * Last step of sign-up: the new account is ready. The sign-up screens close ("REGISTER_COMPLETED"),
 * and the user either adds a first camera (the bind flow) or skips to Home.
 */
class GuideRegisterActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_guide_register

    override fun initView() {
        super.initView()
        RxBus.getDefault().post(Any(), "REGISTER_COMPLETED")
        val binding = ActivityGuideRegisterBinding.bind(findViewById(R.id.pager))
        val addCamera = GuideRegisterClickListener(this)
        binding.addDevice.setOnClickListener(addCamera)
        binding.addOther.setOnClickListener(addCamera)
        binding.jump.setOnClickListener { Utils.singleMainActivity(this) }
    }

    override fun onBackPressed() {
        Utils.singleMainActivity(this)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GuideRegisterActivity::class.java))
        }
    }
}
