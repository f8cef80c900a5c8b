/*
 * ViewPager adapter over a list of views that are already built, where each page is the view at
 * its index. instantiateItem adds that view to the pager and destroyItem removes it. Because
 * getItemPosition returns POSITION_NONE, each notifyDataSetChanged rebuilds every page, which is
 * how a list swapped in with setList gets shown.
 */
package com.a4x.a4xlibrary.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class LibraryViewPagerAdapter extends PagerAdapter{
    /**
     * 界面列表
     */
    private List<View> views;

    public LibraryViewPagerAdapter (List<View> views){
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view must have no parent at this point, because addView throws for a view that is
        // still attached elsewhere.
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * This only replaces the reference, so notifyDataSetChanged must be called afterwards for the
     * pager to rebuild its pages.
     */
    public void setList(List<View> views){
        this.views=views;
    }
}
