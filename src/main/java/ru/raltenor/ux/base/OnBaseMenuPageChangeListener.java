/*
 * Page-change listener that keeps a screen name: either the activity's simple class name or the
 * given string, with null or empty turned into "". Every page callback is empty.
 */
package ru.raltenor.ux.base;

import android.app.Activity;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

public class OnBaseMenuPageChangeListener implements ViewPager.OnPageChangeListener {
	
	public static final String TAG = "OnBaseMenuPageChangeListener";

	public String screenName = "";

	public OnBaseMenuPageChangeListener(Activity activity) {
		screenName = activity.getClass().getSimpleName();
	}

	public OnBaseMenuPageChangeListener(String screenName) {
		this.screenName = screenName;
		// TextUtils.isEmpty also catches null, so screenName is never null.
		if (TextUtils.isEmpty(screenName))
			this.screenName = "";
	}

	@Override
	public void onPageSelected(int pageIndex) {
	}

	@Override
	public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

}
