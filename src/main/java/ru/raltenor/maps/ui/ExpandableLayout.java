/*
 * Implements a LinearLayout that toggles its own height between a collapsed size and a full size
 * by running a ChangeHeightAnimation. A touch-down on the collapsed layout outside the bound
 * button, or a click on that button, calls expandOrCollapse. expandOrCollapse reads its start and
 * target heights from a lazily created HeightMetrics, which captures the full height on first use.
 * When the animation ends, ChangePanelStateAnimationListener swaps the button's image to match the
 * new state. The button is looked up by the expandableButtonId attribute, first in init and then
 * again on attach if the first lookup found nothing.
 */
package ru.raltenor.maps.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.raltenor.maps.R;
import ru.raltenor.maps.ui.animation.ChangeHeightAnimation;

public class ExpandableLayout extends LinearLayout {
	public static final int DEFAULT_DURATION = 100;
	public HeightMetrics heightMetrics;
	public int collapsedHeight;
	public int duration;
	public int expandableButtonExpandBackground;
	public int expandableButtonCollapseBackground;
	public int expandableButtonId;

	public View expandableButton;
	/**
	 * Reused on every touch so hit testing allocates no new Rect.
	 */
	public Rect hitRect = new Rect();

	public ExpandableLayout(Context context) {
		super(context);
		init(null);
	}

	public ExpandableLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(attributeSet);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExpandableLayout(Context context, AttributeSet attributeSet, int def) {
		super(context, attributeSet, def);
		init(attributeSet);
	}

	/**
	 * если мы используем 2 слоя: слой, который изменяет состояние, и слой, на
	 * котором расположена кнопка обработчик этого события, то необходимо
	 * определить, было ли произведено нажатие на слое, который не является
	 * кнопкой
	 */
	public boolean isTouchEventToExpandable(MotionEvent event) {
		// Only the start of a gesture can trigger a toggle, so moves and ups go to the children as
		// usual.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		// Once expanded, touches on the body never collapse it; only the button's click listener
		// can.
		if (getHeightMetrics().isExpanded()) {
			return false;
		}
		if (expandableButton != null) {
			expandableButton.getHitRect(hitRect);
			// A touch-down inside the button's hit rect is left to the button's own click
			// listener, so one tap does not toggle twice.
			if (hitRect.contains((int) event.getX(), (int) event.getY())) {
				return false;
			}
		}
		return true;
	}

	public Animation.AnimationListener createAnimationListener(
			View animateView) {
		if (animateView == null) {
			return null;
		}
		return new ChangePanelStateAnimationListener(this, animateView,
				expandableButtonExpandBackground,
				expandableButtonCollapseBackground);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// это событие, обрабатываемое всем слоем и дочерним слоем.
		if (isTouchEventToExpandable(event)) {
			// The touch is consumed here, so children never see this down event or the rest of its
			// gesture.
			expandOrCollapse(duration, createAnimationListener(expandableButton));
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	public void expandOrCollapse(int duration, Animation.AnimationListener listener) {
		// Pins the height to the current pixel value and clears the weight, so the animation
		// changes an explicit height instead of competing with weight-based sizing.
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		layoutParams.height = getHeight();
		layoutParams.weight = 0;
		setLayoutParams(layoutParams);
		// HeightMetrics picks the direction: if expanded it animates from maxHeight to minHeight,
		// otherwise the reverse.
		Animation animation = new ChangeHeightAnimation(this, duration,
				getHeightMetrics().getStartHeight(), getHeightMetrics()
				.getTargetHeight());
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		startAnimation(animation);
	}

	public int getCollapsedHeight() {
		return collapsedHeight;
	}

	/**
	 * @return the default collapsedHeight
	 */
	public int getDefaultCollapsedHeight() {
		return getResources().getDimensionPixelSize(R.dimen.min_recommend_size);
	}

	public int getDuration() {
		return duration;
	}

	public int getExpandableButtonCollapseBackground() {
		return expandableButtonCollapseBackground;
	}

	public int getExpandableButtonExpandBackground() {
		return expandableButtonExpandBackground;
	}

	public int getExpandableButtonId() {
		return expandableButtonId;
	}

	public HeightMetrics getHeightMetrics() {
		if (heightMetrics == null) {
			heightMetrics = new HeightMetrics(this);
		}
		return heightMetrics;
	}

	public void init(AttributeSet attributeSet) {
		// The code-only constructor passes null, so no attributes are read and no button is bound
		// until attach.
		if (attributeSet == null) {
			return;
		}
		TypedArray typedArray = null;
		try {
			typedArray = getContext().obtainStyledAttributes(attributeSet,
					R.styleable.MapsExpandableLayout);
			expandableButtonId = typedArray.getResourceId(
					R.styleable.MapsExpandableLayout_expandableButtonId, 0);
			expandableButtonExpandBackground = typedArray
					.getResourceId(
							R.styleable.MapsExpandableLayout_expandableButtonExpandBackground,
							0);
			expandableButtonCollapseBackground = typedArray
					.getResourceId(
							R.styleable.MapsExpandableLayout_expandableButtonCollapseBackground,
							0);
			duration = typedArray.getDimensionPixelSize(
					R.styleable.MapsExpandableLayout_maps_duration,
					DEFAULT_DURATION);
			// Used as HeightMetrics.minHeight, so it must be read before getHeightMetrics is first
			// called.
			collapsedHeight = typedArray.getDimensionPixelSize(
					R.styleable.MapsExpandableLayout_collapsedHeight,
					getDefaultCollapsedHeight());
		} finally {
			// Recycled in finally so the TypedArray is returned even if an attribute read throws.
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
		// During inflation the children may not be added yet, so this lookup can find nothing;
		// onAttachedToWindow retries it.
		initButton();
	}

	public void initButton() {
		View button = findViewById(expandableButtonId);
		if (button != null) {
			setExpandableButton(button);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (expandableButton == null) {
			initButton();
		}
	}

	public void setCollapsedHeight(int collapsedHeight) {
		this.collapsedHeight = collapsedHeight;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setExpandableButton(View expandableButton) {
		this.expandableButton = expandableButton;
		// The click listener captures the duration current at this call, so a later setDuration
		// does not reach it. The argument must not be null.
		expandableButton.setOnClickListener(new OnExpandableClickListener(this,
				createAnimationListener(expandableButton), duration));
	}

	public void setExpandableButtonId(int expandableButtonId) {
		this.expandableButtonId = expandableButtonId;
	}

	/**
	 * Устанавливает максимальную высоту
	 * 
	 * @param maxHeight
	 *            максимальная высота
	 * @param animate
	 *            true - если нужно показать анимацию изменения
	 */
	public void setMaxHeight(int maxHeight, boolean animate) {
		// An unchanged height returns early, so a running animation is not restarted.
		if (getHeightMetrics().getMaxHeight() == maxHeight) {
			return;
		}
		// Read before maxHeight changes, because isExpanded compares against maxHeight and would
		// give a different answer afterwards.
		boolean exp = getHeightMetrics().isExpanded();
		getHeightMetrics().maxHeight = maxHeight;
		if (exp) {
			if (animate) {
				// Cancels an unfinished animation so two height animations do not run on the
				// layout at once.
				if (getAnimation() != null && !getAnimation().hasEnded()) {
					getAnimation().cancel();
				}
				startAnimation(new ChangeHeightAnimation(this, duration,
						getHeight(), maxHeight));
			} else {
				// Without animation the new height is applied at once, and the weight is zeroed as
				// in expandOrCollapse. A collapsed layout only stores the new maxHeight.
				LayoutParams layoutParams = (LayoutParams) getLayoutParams();
				layoutParams.height = maxHeight;
				layoutParams.weight = 0;
				setLayoutParams(layoutParams);
			}
		}
	}

	public static class ChangePanelStateAnimationListener implements
			Animation.AnimationListener {
		public final int expandedBackground;
		// слой, проигрывающий анимацию
		public final ExpandableLayout layout;
		public final int collapsedBackground;

		// View, на котором отображается кнопка для этой анимации
		public final View view;

		public ChangePanelStateAnimationListener(ExpandableLayout layout,
				View view, int expandBackground, int collapseBackground) {
			this.layout = layout;
			this.view = view;
			this.expandedBackground = expandBackground;
			this.collapsedBackground = collapseBackground;
		}

		public final void applyBackground(int backgroundId) {
			// A resource id of 0 means the attribute was unset. ImageViews then get their image
			// cleared, and other views get a white background.
			if (backgroundId > 0) {
				if (view instanceof ImageButton) {
					((ImageButton) view).setImageResource(backgroundId);
				} else if (view instanceof ImageView) {
					((ImageView) view).setImageResource(backgroundId);
				} else {
					view.setBackgroundResource(backgroundId);
				}
			} else {
				if (view instanceof ImageView) {
					((ImageView) view).setImageDrawable(null);
				} else {
					view.setBackgroundColor(Color.WHITE);
				}
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Reads the state after the height change, so the image shows the state the layout has
			// just reached.
			if (layout.getHeightMetrics().isExpanded()) {
				applyBackground(expandedBackground);
			} else {
				applyBackground(collapsedBackground);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	public static class OnExpandableClickListener implements OnClickListener {
		public int duration;
		public Animation.AnimationListener listener;
		public ExpandableLayout layout;

		public OnExpandableClickListener(ExpandableLayout layout,
				Animation.AnimationListener listener, int duration) {
			this.layout = layout;
			this.duration = duration;
			this.listener = listener;
		}

		@Override
		public void onClick(View view) {
			// Runs the same toggle as a touch on the layout body, with the listener and duration
			// fixed when the button was bound.
			layout.expandOrCollapse(duration, listener);
		}
	}

	/**
	 * Holds the two heights the layout toggles between. maxHeight is taken once when this object
	 * is made and changes only through setMaxHeight or updateHeight.
	 */
	public static class HeightMetrics {
		public ExpandableLayout expandableLayout;
		public int maxHeight = 0;
		public int minHeight = 0;

		public HeightMetrics(ExpandableLayout expandableLayout) {
			this.expandableLayout = expandableLayout;
			updateHeight();
			// A second attempt, in case the first found neither a laid-out nor a measured height.
			if (maxHeight == 0) {
				updateHeight();
			}
		}

		public int getMaxHeight() {
			return maxHeight;
		}

		public int getMinHeight() {
			return minHeight;
		}

		public int getStartHeight() {
			return isExpanded() ? maxHeight : minHeight;
		}

		public int getTargetHeight() {
			return isExpanded() ? minHeight : maxHeight;
		}

		public boolean isExpanded() {
			int paramHeight = expandableLayout.getLayoutParams().height;
			// Negative layout heights such as MATCH_PARENT or WRAP_CONTENT are not pixel sizes, so
			// the actual height is used instead, then the measured height.
			paramHeight = (paramHeight < 0) ? expandableLayout.getHeight()
					: paramHeight;
			paramHeight = (paramHeight < 0) ? expandableLayout
					.getMeasuredHeight() : paramHeight;
			// Counts as expanded within 10% of maxHeight. For example, with maxHeight 500 a height
			// of 460 gives 40 < 50, which is expanded, and 400 gives 100 ≥ 50, which is collapsed.
			return maxHeight - paramHeight < maxHeight * 0.1;
		}

		public void updateHeight() {
			maxHeight = expandableLayout.getHeight();
			if (maxHeight == 0) {
				// слой ещё не размещён: измеряем, чтобы получить высоту
				expandableLayout.measure(MeasureSpec.UNSPECIFIED,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// Both measure specs are unbounded, so this is the height the content asks for
				// when nothing limits it.
				maxHeight = expandableLayout.getMeasuredHeight();
			}
			// The collapsed height comes from the layout's attribute or setter, not from
			// measuring.
			minHeight = expandableLayout.getCollapsedHeight();
		}
	}
}
