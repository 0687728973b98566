/*
 * Provides a LinearLayout that toggles its height between a collapsed height and an expanded
 * height using ChangeHeightAnimation. The toggle is started by a click on a button found by the
 * styled buttonId, bound when attributes are read or on attach, or by any touch-down outside that
 * button while collapsed. HeightMetrics records the expanded height from the layout's height when
 * it is first requested, and treats the layout as expanded when its current height is within 10%
 * of that value. ExpandIconListener updates the button icon when an animation ends, and
 * setMaxHeight replaces the expanded height.
 */
package ru.raltenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.raltenor.R;

public class ExpandableLayout extends LinearLayout {
	/**
	 * Fallback duration passed to getDimensionPixelSize when the attribute is absent.
	 */
	public final static int DEFAULT_DURATION = 100;

	public View expandButton;
	public int collapsedIconRes;
	public int expandedIconRes;
	public int buttonId;
	public int expandDuration;
	/**
	 * From the styled attribute, or the min_height_expandable_panel dimension when the attribute
	 * is absent; stays 0 when there are no attributes.
	 */
	public int collapsedHeight;
	/**
	 * A single Rect reused on every touch instead of allocating one per event.
	 */
	public Rect hitRect = new Rect();
	/**
	 * Created on first request by getHeightMetrics; its expandedHeight is the layout height at
	 * that moment, which is 0 before the first layout pass.
	 */
	public HeightMetrics heightMetrics;

	public static class ExpandIconListener implements Animation.AnimationListener {
		public final View view;
		public final int collapsedIconRes;
		public final int expandedIconRes;
		public final ExpandableLayout layout;

		public ExpandIconListener(
				ExpandableLayout layout,
				View expandButton,
				int collapsedIconRes,
				int expandedIconRes) {
			this.layout = layout;
			this.view = expandButton;
			this.expandedIconRes = collapsedIconRes;
			this.collapsedIconRes = expandedIconRes;
		}

		/**
		 * ImageView-based buttons get the image source; any other view gets the icon as its
		 * background.
		 */
		public final void setIconRes(int iconRes) {
			if (view instanceof ImageButton) {
				((ImageButton) view).setImageResource(iconRes);
			} else if (view instanceof ImageView) {
				((ImageView) view).setImageResource(iconRes);
			} else {
				view.setBackgroundResource(iconRes);
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (HeightMetrics.isExpandedOf(layout.getHeightMetrics())) {
				setIconRes(expandedIconRes);
			} else {
				setIconRes(collapsedIconRes);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	}

	public static class ExpandClickListener implements OnClickListener {

		public ExpandableLayout layout;
		public int duration;
		public Animation.AnimationListener listener;

		public ExpandClickListener(ExpandableLayout layout,
				Animation.AnimationListener listener, int duration) {
			this.layout = layout;
			this.duration = duration;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			layout.expandOrCollapse(duration, listener);
		}

	}
	
	public static class HeightMetrics {
		public int expandedHeight = 0;
		public int collapsedHeight = 0;
		public ExpandableLayout layout;
		
		public HeightMetrics(final ExpandableLayout layout) {
			this.layout = layout;
			this.expandedHeight = layout.getHeight(); 
			this.collapsedHeight = layout.getCollapsedHeight();
		}

		public static boolean isExpandedOf(HeightMetrics metrics) {
			return metrics.isExpandedNow();
		}

		public static int expandedHeightOf(HeightMetrics metrics) {
			return metrics.expandedHeight;
		}

		public static int setExpandedHeight(HeightMetrics metrics, int height) {
			metrics.expandedHeight = height;
			return height;
		}

		public static int startHeightOf(HeightMetrics metrics) {
			return metrics.getStartHeight();
		}

		public static int endHeightOf(HeightMetrics metrics) {
			return metrics.getEndHeight();
		}

		/**
		 * Expanded means the animation runs from expandedHeight down to collapsedHeight; otherwise
		 * it runs the other way.
		 */
		public final int getStartHeight() {
			return isExpandedNow() ? expandedHeight : collapsedHeight;
		}

		public final int getEndHeight() {
			return isExpandedNow() ? collapsedHeight : expandedHeight;
		}

		/**
		 * lp.height is used unless it is negative (MATCH_PARENT or WRAP_CONTENT), in which case
		 * the measured height is used. E.g. with expandedHeight 300 the margin is 30, so 280
		 * counts as expanded and 100 does not. With expandedHeight 0 the check never passes.
		 */
		public final boolean isExpandedNow() {
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			float startHeight = lp.height;
			if (startHeight < 0) {
				startHeight = layout.getHeight();
			}
			return Math.abs(expandedHeight - startHeight) < (expandedHeight * 0.1);
		}
		
	}

	public ExpandableLayout(Context context) {
		super(context);

		readAttributes(null);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(attrs);
	}

	public final int getMinCollapsedHeight() {
		return getResources().getDimensionPixelSize(
				R.dimen.min_height_expandable_panel);
	}

	/**
	 * With null attributes, as in the one-argument constructor, all fields stay 0 and no button is
	 * bound here. The TypedArray is recycled in finally even if a lookup throws.
	 */
	public final void readAttributes(AttributeSet attrs) {
		if (attrs == null)
			return;

		TypedArray ta = null;
		try {
			ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.ExpandableLayout);
			buttonId = ta.getResourceId(5, 0);

			collapsedIconRes =
					ta.getResourceId(4, R.drawable.bt_panel_down);

			expandedIconRes =
					ta.getResourceId(3, R.drawable.bt_panel_up);

			expandDuration =
					ta.getDimensionPixelSize(1, DEFAULT_DURATION);

			collapsedHeight = ta.getDimensionPixelSize(0,
					getMinCollapsedHeight());
		} finally {
			if (ta != null) {
				ta.recycle();
			}
		}

		// During inflation the children may not be added yet, so this can find nothing;
		// onAttachedToWindow tries again.
		bindExpandButton();
	}

	/**
	 * Прикрепляет хендлер к кнопке разворачивания, если она найдена.
	 */
	public final void bindExpandButton() {
		View btn = findViewById(buttonId);
		if (btn != null) {
			setExpandableButton(btn);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The toggling touch is consumed and never reaches the children.
		if (isOutsideButtonTap(event)) {
			expandOrCollapse(
					expandDuration,
					createAnimationListener(expandButton));
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	/**
	 * True only for a touch-down while collapsed that lands outside the button's hit rect, or for
	 * any touch-down when there is no button. getHitRect is in the parent's coordinates, which
	 * match the event coordinates here when the button is a direct child.
	 */
	public final boolean isOutsideButtonTap(MotionEvent event) {
		final int action = event.getAction();

		if (action != MotionEvent.ACTION_DOWN) {
			return false;
		}

		if (HeightMetrics.isExpandedOf(getHeightMetrics())) { // уже развернуто
			return false;
		}

		if (expandButton != null) {
			expandButton.getHitRect(hitRect);

			if (hitRect.contains((int) event.getX(), (int) event.getY())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The cast to LinearLayout.LayoutParams requires the parent to be a LinearLayout. Pinning the
	 * height to the current pixel height with weight 0 lets the animation control the height. The
	 * start and end heights are read after this change, so isExpandedNow sees that pixel height.
	 */
	public void expandOrCollapse(int duration, Animation.AnimationListener listener) {
		// чтобы не растягивался по весу
		LayoutParams lp = (LayoutParams) getLayoutParams();
		lp.height = getHeight();
		lp.weight = 0;
		setLayoutParams(lp);

		Animation animation = new ChangeHeightAnimation(this, duration,
				HeightMetrics.startHeightOf(getHeightMetrics()),
				HeightMetrics.endHeightOf(getHeightMetrics()));

		if (listener != null) {
			animation.setAnimationListener(listener);
		}

		this.startAnimation(animation);
	}

	public final Animation.AnimationListener createAnimationListener(View expandButton) {
		// Without a button there is no listener, so no icon is updated.
		if (expandButton == null) {
			return null;
		}

		return new ExpandIconListener(this,
				expandButton,
				collapsedIconRes,
				expandedIconRes);
	}

	public int getCollapsedHeight() {
		return collapsedHeight;
	}

	public HeightMetrics getHeightMetrics() {
		if (heightMetrics == null) {
			heightMetrics = new HeightMetrics(this);
		}
		return heightMetrics;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (expandButton == null) {
			bindExpandButton();
		}
	}

	public void setExpandableButton(View button) {
		// Replaces any click listener the button already had.
		this.expandButton = button;
		// назначаем обработчик на эту кнопку
		button.setOnClickListener(new ExpandClickListener(
				this,
				createAnimationListener(button),
				expandDuration));
	}

	/**
	 * Задание максимальной высоты.
	 * 
	 * @param pxHeight
	 *            Высота в пикселях
	 * @param animated
	 *            Признак анимации
	 */
	public void setMaxHeight(int pxHeight, boolean animated) {
		// Does nothing when the height is unchanged. When collapsed, only the stored height
		// changes and the next expand uses it. When expanded, the layout moves to the new height,
		// either animated from its current height after cancelling a running animation, or set at
		// once with weight 0.
		if (HeightMetrics.expandedHeightOf(getHeightMetrics()) == pxHeight) {
			return;
		}

		boolean isExpanded = HeightMetrics.isExpandedOf(getHeightMetrics());
		HeightMetrics.setExpandedHeight(getHeightMetrics(), pxHeight);

		if (isExpanded) {
			if (animated) {
				if (getAnimation() != null && !getAnimation().hasEnded()) {
					getAnimation().cancel();
				}

				Animation animation = new ChangeHeightAnimation(
						ExpandableLayout.this, expandDuration, getHeight(),
						pxHeight);
				startAnimation(animation);
			} else {
				LayoutParams lp =
						(LayoutParams) ExpandableLayout.this.getLayoutParams();
				lp.height = pxHeight;
				lp.weight = 0;
				setLayoutParams(lp);
			}
		}
	}

}
