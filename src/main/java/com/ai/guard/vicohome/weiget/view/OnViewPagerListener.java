package com.ai.guard.vicohome.weiget.view;

/** Pages of a list that shows one item at a time (ViewPagerLayoutManager). */
public interface OnViewPagerListener {
    /** The first page has been laid out. */
    void onInitComplete();

    /** The page at position has left the screen, towards the next page when isNext. */
    void onPageRelease(boolean isNext, int position);

    /** The page at position is the one shown now; isBottom when it is the last page. */
    void onPageSelected(int position, boolean isBottom);
}
