package com.ai.guard.vicohome.modules

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.guard.vicohome.modules.library.LibraryFragment

/**
 * Interim version (owned by the home area; the real screen is HomeActivity.kt, left out of the
 * build until that area lands it): only the library page, shown by selectFragmentPage
 * (INDEX_LIBRARY). The tab bar, the other pages and the library's edit panel are the home
 * area's.
 */
class HomeActivity : BaseActivity() {
    private lateinit var container: FrameLayout
    private var current: Fragment? = null

    override fun doBeforeSetContentView(savedInstanceState: Bundle?) {
        container = FrameLayout(this)
        container.id = android.R.id.tabcontent
        setContentView(container)
        selectFragmentPage(intent.getIntExtra(STATE_CHECK_INDEX, -1))
    }

    fun getCurrentFragment(): Fragment? {
        return current
    }

    fun selectFragmentPage(supportType: Int) {
        if (supportType != INDEX_LIBRARY || current is LibraryFragment) {
            return
        }
        val fragment = LibraryFragment()
        supportFragmentManager.beginTransaction().replace(container.id, fragment).commitNow()
        current = fragment
    }

    /** The library's download/delete panel is drawn by the home area's tab bar. */
    fun setEditPanel(show: Boolean, listener: Animator.AnimatorListener? = null) {
    }

    fun pirClicked() {
    }

    companion object {
        const val INDEX_DEVICE = 1001
        const val INDEX_LIBRARY = 1002
        val STATE_CHECK_INDEX: String = "STATE_CHECK_INDEX"

        fun jumpAndSelectIndex(context: Context?, index: Int) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(STATE_CHECK_INDEX, index)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context!!.startActivity(intent)
        }

        fun startAutoLiving(context: Context?, snNo: String, doAlarm: Boolean) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(STATE_CHECK_INDEX, INDEX_DEVICE)
            intent.putExtra("AUTO_LIVING_SN", snNo)
            intent.putExtra("EXTRA_NOTIFICATION_DO_ALARM", doAlarm)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context!!.startActivity(intent)
        }
    }
}
