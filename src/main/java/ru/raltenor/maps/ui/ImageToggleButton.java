package ru.raltenor.maps.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageButton;

import ru.raltenor.maps.R;

/**
 * Image button with a checked state that adds state_checked to its drawable state and can dim the
 * image when unchecked.
 */
public class ImageToggleButton extends AppCompatImageButton implements Checkable {

  /**
   * <p>Interface definition for a callback to be invoked when the checked state
   * of a compound button changed.</p>
   */
  public interface OnCheckedChangeListener {

    /**
     * <p>Called when the checked state of a compound button has changed.</p>
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    void onCheckedChanged(ImageToggleButton buttonView, boolean isChecked);
  }

  /**
   * Full opacity; toggledAlpha left at this value means the image is never dimmed.
   */
  public static final int               NO_ALPHA = 255;
  public static final int[]             CHECKED_STATE_SET = { android.R.attr.state_checked };
  public              boolean           checked;
  public              OnCheckedChangeListener checkedChangeListener;
  /**
   * Notified after checkedChangeListener; it has no setter here and is assigned through the public
   * field.
   */
  public              OnCheckedChangeListener secondCheckedChangeListener;
  public              boolean           notifying;
  public              int               toggledAlpha;

  public ImageToggleButton(Context context) {
    this(context, null);
  }

  public ImageToggleButton(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.imageToggleButton);
  }

  public ImageToggleButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageToggleButton, defStyle, 0);
    toggledAlpha = typedArray.getInt(R.styleable.ImageToggleButton_toggledAlpha, NO_ALPHA);
    // start from the opposite state so that setChecked always applies the attribute value
    checked = ! typedArray.getBoolean(R.styleable.ImageToggleButton_checked, false);
    // The inverted value differs from the requested one, so this call runs the whole update,
    // including listeners and alpha.
    setChecked(! checked);
    typedArray.recycle();
    setClickable(true);
    setFocusable(true);
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved for the state_checked merged below.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      ImageButton.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @TargetApi(14)
  @Override
  public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
    event.setClassName(ImageToggleButton.class.getSimpleName());
    event.setChecked(checked);
  }

  @TargetApi(14)
  @Override
  public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(ImageToggleButton.class.getSimpleName());
    info.setCheckable(true);
    info.setChecked(checked);
  }

  @Override
  public boolean performClick() {
    toggle();
    return super.performClick();
  }

  /**
   * <p>Changes the checked state of this button.</p>
   *
   * @param checked true to check the button, false to uncheck it
   */
  @Override
  public void setChecked(boolean checked) {
    // A repeated value does nothing, so no listener fires and the alpha stays as it is.
    if (this.checked != checked) {
      this.checked = checked;
      refreshDrawableState();

      // Avoid infinite recursions if setChecked() is called from a listener
      if (notifying) {
        // A nested call from a listener still stores the new state and refreshes the drawable, but
        // skips the listeners and the alpha update.
        return;
      }

      notifying = true;
      if (checkedChangeListener != null) {
        checkedChangeListener.onCheckedChanged(this, this.checked);
      }
      if (secondCheckedChangeListener != null) {
        secondCheckedChangeListener.onCheckedChanged(this, this.checked);
      }

      notifying = false;
      if (toggledAlpha != NO_ALPHA && getDrawable() != null)
        getDrawable().setAlpha(checked ? NO_ALPHA : toggledAlpha);
    }
  }

  /**
   * Register a callback to be invoked when the checked state of this button
   * changes.
   *
   * @param listener the callback to call on checked state change
   */
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    this.checkedChangeListener = listener;
  }

  /**
   * <p>Changes the checked state of the button.</p>
   */
  @Override
  public void toggle() {
    setChecked(! checked);
  }
}
