package ru.raltenor.discounts.ux.base;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ScrollView;

import com.androidquery.AQuery;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.AmountUtils;

/**
 * Helpers of the discounts fragments: AQuery, scrolling to a view and number formatting.
 */
public abstract class BaseFragmentUtils extends BaseFragmentMessageBox {

	public static AQuery aq(final View view) {
		return BaseFragmentActivity.aq(view);
	}

	/**
	 * Runs after the view is laid out: scrolls the first enclosing ScrollView so the view is in its
	 * upper three quarters (unless it already is), then plays the animation on the view.
	 */
	public static void scrollAndAnimate(final View view, final Animation animation) {
		view.post(new Runnable() {
			@Override
			public void run() {
				float posY = view.getTop();
				View target = view;
				while (target.getParent() instanceof View) {
					target = (View) target.getParent();
					if (!(target instanceof ScrollView)) posY += target.getTop();
					if (target instanceof ScrollView) {
						Resources resources = target.getResources();
						int padding = resources.getDimensionPixelSize(R.dimen.padding_large);
						int visibleTop = target.getScrollY();
						int visibleBottom = visibleTop + target.getHeight();
						boolean visible = visibleTop + padding < posY
								&& posY < visibleTop + target.getHeight() * 0.75f
								&& view.getHeight() + padding + posY < visibleBottom;
						if (!visible) {
							((ScrollView) target).smoothScrollTo(0, (int) (posY - padding));
						}
						break;
					}
				}
				if (animation != null) {
					view.startAnimation(animation);
				}
			}
		});
	}

	public String cleanNumberDouble(final Double aNumber) {
		return AmountUtils.cleanNumberDouble(getActivity(), aNumber);
	}
}
