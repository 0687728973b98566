/*
 * Fragment helpers layered over the message-box base. Most of them forward to ParserUtils,
 * AmountUtils or the currency contract and pass the host activity as context, so they belong to
 * the time the fragment is attached. Only the scrollAndAnimate pair has logic of its own: it
 * scrolls a view into the comfortable part of its ScrollView and then plays an animation on it.
 */
package ru.raltenor.ux.base;

import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ScrollView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.BumBumAnimation;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.ParserUtils;

public abstract class BaseFragmentUtils extends BaseFragmentMessageBox {
	
	public static AQuery aq(final View view) {
		return BaseFragmentActivity.aq(view);
	}

	public String getColumnStr(final Cursor c, final String column) {
		return ParserUtils.getColumnStr(c, column);
	}

	public int getColumnInt(final Cursor c, final String column) {
		return ParserUtils.getColumnInt(c, column);
	}

	public long getColumnLong(final Cursor c, final String column) {
		return ParserUtils.getColumnLong(c, column);
	}

	public Double getColumnDbl(final Cursor c, final String column) {
		return ParserUtils.getColumnDbl(c, column);
	}

	public String trimAccountNumber(final String accNum, final int groupLength) {
		return AmountUtils.trimAccountNumber(accNum, groupLength);
	}

	public static void scrollAndAnimate(final View view) {
		BaseFragmentUtils.scrollAndAnimate(view, new BumBumAnimation());
	}

	public static void scrollAndAnimate(final View view, final Animation animation){
		view.post(new Runnable() {
			@Override
			public void run() {
				// ждем, пока view станет видимым
				for (int i = 0; i < 10; i++) {
					if (view.getVisibility() == View.VISIBLE) {
						break;
					}
					try {
						Thread.sleep(10);
					} catch (Exception e) { }
				}

				float posY = view.getTop();

				View target = view;
				View ancestor;

				// Walks up the parents and adds the top of each ancestor that is not a ScrollView,
				// so posY becomes the view's offset inside the content of the nearest ScrollView;
				// if there is no ScrollView, the walk stops at the root and nothing scrolls.
				for (;;) {
					if (target.getParent() == null) break;
					if (!(target.getParent() instanceof View)) break;

					ancestor = (View) target.getParent();
					target = ancestor;
					if (!(ancestor instanceof ScrollView)) posY += target.getTop();

					if (ancestor instanceof ScrollView) {
						Resources resources = ancestor.getResources();
						int padding = resources.getDimensionPixelSize(R.dimen.padding_large);
						int scrollVisibleTop = ((ScrollView) ancestor).getScrollY();
						int scrollVisibleBottom = scrollVisibleTop + ancestor.getHeight();
						int viewHeight = view.getHeight() + padding;

						// Skips scrolling when the view starts below the top padding band, starts
						// within the upper three quarters and ends above the bottom. Example:
						// scrollY 200, height 1000, padding 20, view height 100, posY 500 gives
						// 220<500, 500<950 and 620<1200, so there is no scroll; with posY 150 the
						// first test fails and it scrolls to 130.
						if(scrollVisibleTop + padding < posY
								&& posY < scrollVisibleTop + ancestor.getHeight() * 0.75f
								&& viewHeight + posY < scrollVisibleBottom
						){
							break;
						}
						posY -= padding;
						((ScrollView) ancestor).smoothScrollTo(0, (int) posY);
						break;
					}
				}
				// The animation plays even when no scroll happened; with a null animation the
				// method only scrolls.
				if (animation != null) {
					view.startAnimation(animation);
				}
			}
		});
	}

	public String getCurrName(final String alphaCode) {
		return RaltenorContract.Curr.getCurrName(
				getActivity(),
				alphaCode);
	}

	public String cleanNumber4zeros(final Double aNumber) {
		return AmountUtils.cleanNumber4zeros(getActivity(), aNumber);
	}

	public String cleanNumberDouble(final Double aNumber) {
		return AmountUtils.cleanNumberDouble(getActivity(), aNumber);
	}

	public String cleanNumberString(final Double aNumber, final boolean hasCens) {
		return AmountUtils.cleanNumberDouble(getActivity(), aNumber, hasCens);
	}
	
	public String cleanNumberString(final String aNumber, final boolean hasCens) {
		return AmountUtils.cleanNumberString(getActivity(), aNumber, hasCens);
	}

	public String cleanNumberString(final String aNumber) {
		return AmountUtils.cleanNumberString(getActivity(), aNumber);
	}
}
