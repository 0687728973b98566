// Stand-in for ViewPagerIndicator (com.viewpagerindicator), which no Maven registry serves: only
// the members this app calls. A view that shows the pages of an androidx ViewPager and which one
// is current.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator {

    /** Binds the indicator to the pager; it follows the pager's page changes from then on. */
    void setViewPager(ViewPager view);

    /** Binds the indicator to the pager and moves the pager to initialPosition. */
    void setViewPager(ViewPager view, int initialPosition);

    /** Moves the bound pager (and so the indicator) to the page. */
    void setCurrentItem(int item);

    /** The listener gets the page changes of the bound pager through the indicator. */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /** Redraws after the pager's adapter changed its pages. */
    void notifyDataSetChanged();
}
