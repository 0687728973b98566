/*
 * A LinearLayout panel that toggles between a full height and a collapsed height with an
 * animation. Styled attributes give the toggle button id, its two icons, the duration and the
 * collapsed height. The button calls expandOrCollapse, and so does any touch-down outside the
 * button while the panel is not fully expanded. A lazily created HeightMetrics holds the full and
 * collapsed heights and uses the current height to decide which way to animate. ExpandIconListener
 * swaps the button icon when an animation ends.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.raltenor.discounts.R;

/**
 * Разметка, которая содержит параметры максимальной и минимальной высоты.
 *
 */
public class ExpandableLayout extends LinearLayout {

	public static final int DEFAULT_DURATION = 100;

	public int expandBackgroundResId;
	public int collapseBackgroundResId;
	public HeightMetrics heightMetrics;
	public int collapsedHeight;
	public View expandableButton;
	public int expandableButtonId;
	public int duration;

	public Rect hitRect = new Rect(); // переиспользуем, чтобы каждый раз не создавать пустой прямоугольник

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

	public final int getMinHeight() {
		// Default collapsed height, used when the collapsedHeight attribute is absent.
		return getResources().getDimensionPixelSize(R.dimen.min_height_expandable_panel);
	}

	public final void readAttributes(AttributeSet attrs) {
		// Without attributes, as in the one-argument constructor, every field keeps its zero
		// default, including the duration and the button id.
		if (attrs == null)
			return;
		TypedArray a = null;
		try {
			a = getContext().obtainStyledAttributes(attrs, R.styleable.DiscountsExpandableLayout);
			expandableButtonId = a.getResourceId(R.styleable.DiscountsExpandableLayout_expandableButtonId, 0);
			expandBackgroundResId = a.getResourceId(R.styleable.DiscountsExpandableLayout_expandableButtonExpandBackground, R.drawable.bt_panel_down);
			collapseBackgroundResId = a.getResourceId(R.styleable.DiscountsExpandableLayout_expandableButtonCollapseBackground, R.drawable.bt_panel_up);
			duration = a.getDimensionPixelSize(R.styleable.DiscountsExpandableLayout_discounts_duration, DEFAULT_DURATION);
			collapsedHeight = a.getDimensionPixelSize(R.styleable.DiscountsExpandableLayout_collapsedHeight, getMinHeight());
		}
		finally {
			if (a != null)
				a.recycle();
		}
		// During inflation the children are usually added after the constructor runs, so this
		// lookup can find nothing; onAttachedToWindow retries it.
		findExpandableButton();
	}

	public final void findExpandableButton() {
		View button = findViewById(expandableButtonId);
		if (button != null)
			setExpandableButton(button);
	}

	public int getCollapsedHeight() {
		return collapsedHeight;
	}

	public HeightMetrics getHeightMetrics() {
		// Created on first use, so expandedHeight is whatever getHeight() returns at that moment;
		// a call before the first layout records 0.
		if (heightMetrics == null)
			heightMetrics = new HeightMetrics(this);
		return heightMetrics;
	}

	/**
	 * Задаём максимальную высоту.
	 * Если элемент свёрнут, то высота не изменится.
	 */
	public void setMaxHeight(int maxHeight, boolean animated) {
		if (HeightMetrics.getExpandedHeight(getHeightMetrics()) == maxHeight)
			return;
		// The expanded state is read before the new height is stored, because isFullyExpanded
		// compares against expandedHeight and would otherwise be judged against the new value.
		boolean expanded = HeightMetrics.isExpanded(getHeightMetrics());
		HeightMetrics.setExpandedHeight(getHeightMetrics(), maxHeight);
		// A collapsed panel keeps its height; the stored value only becomes the target of the next
		// expand.
		if (expanded) {
			if (animated) {
				// A running animation is cancelled first so that two height animations do not run
				// at once; the new one starts from the current getHeight().
				if (getAnimation() != null && !getAnimation().hasEnded())
					getAnimation().cancel();
				startAnimation(new ChangeHeightAnimation(this, duration, getHeight(), maxHeight));
			}
			else {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
				params.height = maxHeight;
				// Weight is zeroed so that the LinearLayout parent uses the fixed height instead
				// of sharing leftover space.
				params.weight = 0;
				setLayoutParams(params);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (expandableButton == null)
			findExpandableButton();
	}

	public void setExpandableButton(View expandableButton) {
		this.expandableButton = expandableButton;
		expandableButton.setOnClickListener(new ExpandClickListener(this, createAnimationListener(expandableButton), duration));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch-down outside the button on a panel that is not fully expanded is consumed and
		// toggles the panel instead of reaching the children.
		if (isTouchOutsideButton(ev)) {
			expandOrCollapse(duration, createAnimationListener(expandableButton));
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public final boolean isTouchOutsideButton(MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		if (HeightMetrics.isExpanded(getHeightMetrics()))
			return false;
		if (expandableButton != null) {
			// getHitRect gives the button's bounds in this layout's coordinates, which matches the
			// event's x and y as received by dispatchTouchEvent.
			expandableButton.getHitRect(hitRect);
			if (hitRect.contains((int) ev.getX(), (int) ev.getY()))
				return false;
		}
		// With no button set, every touch-down on a non-expanded panel counts as outside.
		return true;
	}

	/**
	 * Раскрываем или сворачиваем пользовательскую панель.
	 *
	 * @param duration длительность анимации
	 * @param animationListener обработчик событий анимации
	 */
	public void expandOrCollapse(int duration, Animation.AnimationListener animationListener) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
		// The current height is pinned into the layout params with weight 0, so the animation
		// starts from a fixed pixel height rather than from a weighted or wrap size.
		params.height = getHeight();
		params.weight = 0;
		setLayoutParams(params);
		// When the panel is fully expanded this passes expandedHeight and then collapsedHeight;
		// otherwise it passes collapsedHeight and then expandedHeight, so each call reverses the
		// state.
		Animation anim = new ChangeHeightAnimation(this, duration, HeightMetrics.getExpandTarget(getHeightMetrics()), HeightMetrics.getCollapseTarget(getHeightMetrics()));
		if (animationListener != null)
			anim.setAnimationListener(animationListener);
		startAnimation(anim);
	}


	public final Animation.AnimationListener createAnimationListener(View panelButton) {
		if (panelButton == null)
			return null;
		return new ExpandIconListener(this, panelButton, expandBackgroundResId, collapseBackgroundResId);
	}


	/**
	 * Класс, содержащий в себе параметры высоты элемента.
	 */
	public static class HeightMetrics {

		public ExpandableLayout layout;
		public int expandedHeight = 0;
		public int collapsedHeight = 0;

		public HeightMetrics(ExpandableLayout panel) {
			layout = panel;
			expandedHeight = layout.getHeight();
			collapsedHeight = layout.getCollapsedHeight();
		}

		/**
		 * Развёрнут ли элемент.
		 *
		 * @return True, если панель развёрнута на всю высоту.
		 */
		public static boolean isExpanded(HeightMetrics heightable) {
			return heightable.isFullyExpanded();
		}

		public static int getExpandedHeight(HeightMetrics heightable) {
			return heightable.expandedHeight;
		}

		public static int setExpandedHeight(HeightMetrics heightable, int expandedHeight) {
			heightable.expandedHeight = expandedHeight;
			return expandedHeight;
		}

		public static int getExpandTarget(HeightMetrics heightable) {
			return heightable.currentExpandTarget();
		}

		public static int getCollapseTarget(HeightMetrics heightable) {
			return heightable.currentCollapseTarget();
		}

		public final int currentExpandTarget() {
			if (isFullyExpanded())
				return expandedHeight;
			return collapsedHeight;
		}

		public final int currentCollapseTarget() {
			if (isFullyExpanded())
				return collapsedHeight;
			return expandedHeight;
		}

		public final boolean isFullyExpanded() {
			// A negative params height, such as MATCH_PARENT or WRAP_CONTENT, is replaced by the
			// actual laid-out height.
			float h = layout.getLayoutParams().height;
			if (h < 0)
				h = layout.getHeight();
			// The panel counts as expanded when its height is within 10% of expandedHeight. With
			// expandedHeight 400, a height of 370 gives 30 < 40, which is true, while 350 gives
			// 50, which is false.
			return Math.abs(expandedHeight - h) < expandedHeight * .1;
		}

	}


	public static class ExpandClickListener implements OnClickListener {

		public int duration;
		public ExpandableLayout layout;
		public Animation.AnimationListener listener;

		public ExpandClickListener(ExpandableLayout layout, Animation.AnimationListener listener, int duration) {
			this.layout = layout;
			this.duration = duration;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			layout.expandOrCollapse(duration, listener);
		}

	}


	public static class ExpandIconListener implements Animation.AnimationListener {

		public final ExpandableLayout layout;
		public final View button;
		public final int expandedIconResId;
		public final int collapsedIconResId;

		public ExpandIconListener(ExpandableLayout layout, View button, int expandedIconResId, int collapsedIconResId) {
			this.layout = layout;
			this.button = button;
			this.expandedIconResId = expandedIconResId;
			this.collapsedIconResId = collapsedIconResId;
		}

		public final void setButtonResource(int resId) {
			// Image views get the icon as their image; any other view gets it as its background.
			if (button instanceof ImageButton)
				((ImageButton) button).setImageResource(resId);
			else if (button instanceof ImageView)
				((ImageView) button).setImageResource(resId);
			else
				button.setBackgroundResource(resId);
		}

		@Override
		public void onAnimationStart(Animation animation) { }

		@Override
		public void onAnimationRepeat(Animation animation) { }

		@Override
		public void onAnimationEnd(Animation animation) {
			// The icon is chosen from the height reached when the animation ends, not from the
			// direction that was started.
			if (HeightMetrics.isExpanded(layout.getHeightMetrics()))
				setButtonResource(expandedIconResId);
			else
				setButtonResource(collapsedIconResId);
		}

	}

}
