/*
 * Base pager adapter that keeps its ViewPager and FragmentManager so it can find the fragment on
 * the visible page. instantiateItem tags each fragment that implements
 * FragmentPagerEntityInterface with its position. getCurrentFragment later matches that stored
 * number, together with the fragment's container id, against the pager's current item. Fragments
 * that do not implement the interface are never returned.
 */
package ru.raltenor.base.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public abstract class FragmentPagerAdapter extends FragmentStatePagerAdapter {

    public ViewPager viewPager = null;
    public FragmentManager fragmentManager;

    public FragmentPagerAdapter(ViewPager viewPager, FragmentManager fm) {
        super(fm);
        this.viewPager = viewPager;
        this.fragmentManager = fm;
    }

    @Override
    public abstract Fragment getItem(int position);

    @Override
    public abstract int getCount();

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Scans every fragment the manager holds and returns the first match, or null when none is
     * found.
     */
    public Fragment getCurrentFragment() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments == null)
            return null;

        for(Fragment fragment : fragments) {
            if(fragment instanceof FragmentPagerEntityInterface) {
                // With current item 2, only the fragment that instantiateItem tagged with 2 and
                // that lives in this pager's container is returned.
                if(fragment.getId() == viewPager.getId() && ((FragmentPagerEntityInterface) fragment).getPageNumber() == viewPager.getCurrentItem()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class creates or reuses the fragment, and the position is recorded on each call
        // so the tag stays correct.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (null != fragment
                && fragment instanceof FragmentPagerEntityInterface) {
            ((FragmentPagerEntityInterface) fragment).setPageNumber(position);
        }
        return fragment;
    }
}
