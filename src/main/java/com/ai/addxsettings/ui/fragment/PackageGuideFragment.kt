/*
 * Builds a three-page, swipeable user guide: a fixed list of PageInfo records is made in
 * onViewCreated, a pager adapter turns each record into a GuideFragment, and a TabLayout linked to
 * the pager gets one tab per page. Each GuideFragment receives its page index and record through
 * its arguments Bundle and fills its own layout from them. mPageIfs must be filled before the
 * adapter is attached, because the adapter reads it for both the page count and each page.
 */
package com.ai.addxsettings.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belvovia.common.utils.SizeUtils
import com.ai.addxbase.mvvm.BaseFragment
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxsettings.R
import com.base.resmodule.view.MyToolBar
import com.google.android.material.tabs.TabLayout
import java.io.Serializable

class PackageGuideFragment : SwipeDismissFragment() {
    /**
     * Page records in display order; the adapter reads this list directly, so it must be assigned
     * before the pager gets its adapter.
     */
    lateinit var mPageIfs: ArrayList<PageInfo>
    val mSmallDot = SizeUtils.dp2px(8f)

    override fun getLayoutId(): Int {
        return R.layout.fragment_package_detection_guide_root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyToolBar>(R.id.my_tool_bar).setTitle(R.string.user_guide_package)
            .setOnLeftClickListener { onDismiss() }
            .setLeftDrawable(R.mipmap.ic_arrow_black)
        setSwipeEnable(false)

        // Three pages, so getCount returns 3. Resource ids are stored as ints and texts are
        // resolved to Strings here, so the record can travel in a Bundle.
        mPageIfs =
            arrayListOf(
                PageInfo(
                    R.mipmap.package_detection_guide_1,
                    R.string.package_guide_one,
                    getString(R.string.package_guide_two),
                    getString(R.string.package_guide_two_4),
                    getString(R.string.package_guide_two_3)
                ),
                PageInfo(
                    R.mipmap.package_detection_guide_1,
                    R.string.package_guide_three,
                    getString(R.string.package_guide_four_tips),
                    getString(R.string.package_guide_four_tips_2),
                    getString(R.string.package_guide_four_tips_3)
                ),
                PageInfo(
                    R.mipmap.package_detection_guide_2,
                    R.string.package_guide_four,
                    getString(R.string.package_guide_five),
                    getString(R.string.package_guide_six_2),
                    getString(R.string.package_guide_six_3)
                )
            )

        with(requireView()) {
            with(findViewById(R.id.pager) as ViewPager) {
                adapter = GuidePageAdapter(childFragmentManager)
            }
            with(findViewById(R.id.tab_layout) as TabLayout) {
                // With autoRefresh false, tabs are built once from the adapter. The adapter
                // defines no page titles, so the tabs start empty and the loop below fills them.
                setupWithViewPager(requireView().findViewById(R.id.pager), false)
            }
            // Tab i gets the title of page i; getTabAt returns null for a missing index, hence the
            // safe calls.
            mPageIfs.forEachIndexed { index, pageInfo ->
                with(requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)) {
                    this?.text = getString(pageInfo.indexTitle)
                }

                with(requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)) {
                    this?.customView?.findViewById<TextView>(R.id.text)
                }
            }
        }
    }

    /**
     * Serializable so one instance can be put into a fragment's arguments Bundle by the adapter
     * and read back by GuideFragment.
     */
    class PageInfo(
        var image: Int,
        var indexTitle: Int,
        var content: String,
        var tips_one: String,
        var tips_two: String
    ) :
        Serializable

    /**
     * Inner class so it can read mPageIfs from the enclosing fragment.
     */
    inner class GuidePageAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * Each call builds a new fragment whose arguments carry the index under "position" and the
         * record under "info". GuideFragment reads these same keys.
         */
        override fun getItem(position: Int): GuideFragment {
            val f = GuideFragment()
            val args = Bundle()
            args.putInt("position", position)
            args.putSerializable("info", mPageIfs[position])
            f.arguments = args
            return f
        }

        override fun getCount(): Int {
            return mPageIfs.size
        }
    }

    class GuideFragment : BaseFragment() {
        override fun getLayoutId(): Int {
            return R.layout.fragment_package_detection_guide
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val args = arguments
            // Fields are only filled when arguments exist; a GuideFragment made without them keeps
            // its plain layout.
            if (args != null) {
                val position = requireArguments().getInt("position")
                val pageInfo = requireArguments().getSerializable("info") as PageInfo
                with(requireView()) {
                    findViewById<ImageView>(R.id.image).setImageResource(pageInfo.image)
                    findViewById<TextView>(R.id.index_content).setText(pageInfo.indexTitle)
                    // Shows the page number counting from one: position 0 is shown as "1".
                    findViewById<TextView>(R.id.index_title).text = (1 + position).toString()
                    findViewById<TextView>(R.id.content).text = pageInfo.content
                    findViewById<TextView>(R.id.tv_tips_one).text = addPoint(pageInfo.tips_one)
                    findViewById<TextView>(R.id.tv_tips_two).text = addPoint(pageInfo.tips_two)
                }
            }
        }

        /**
         * Puts a bullet and a space before the text and colours those first two characters. For
         * example, "Tap save" becomes "• Tap save", and span 0..2 covers "• " only.
         */
        fun addPoint(tips: String): SpannableStringBuilder {
            var builder = SpannableStringBuilder("• $tips")
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#5BDFBB")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return builder
        }
    }

    companion object {
        const val POSITION = "position"
        const val INFO = "info"
    }
}
