/*
 * Page-change listener for a menu pager that logs an analytics event naming the screen each time
 * page index 1 is selected; other pages and the scroll callbacks do nothing.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import ru.raltenor.utils.Logger;

public class OnBaseMenuPageChangeListener implements ViewPager.OnPageChangeListener {

    public static final String TAG = "OnBaseMenuPageChangeListener";


    public String menuName = "";

    public OnBaseMenuPageChangeListener(Activity activity) {
        menuName = activity.getClass().getSimpleName();
    }

    public OnBaseMenuPageChangeListener(String name) {
        menuName = name;
        // Null or empty names become "", so the logged text never reads "null".
        if (TextUtils.isEmpty(menuName)) {
            menuName = "";
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            Logger.logEvent("Open slide menu: " + menuName, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
