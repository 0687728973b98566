/*
 * Two-option toggle built from two RadioButtons inflated from ll_switch into this layout. initView
 * wires a ButtonCheckListener to each button and applies label text, text color and text size from
 * the Switch styleable attributes. When a button becomes checked, its listener reports LEFT or
 * RIGHT to the single OnSwitchListener, and the same side can be read or set through
 * getCheckedButton and setCheckedButton.
 */
package ru.raltenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;

public class Switch extends LinearLayout {

	public enum SwitchButton{
		LEFT,
		RIGHT
	}

	public interface OnSwitchListener{
		void onSwitch(SwitchButton button);
	}

	public RadioButton leftButton;
	public RadioButton rightButton;
	public OnSwitchListener listener;

	public Switch(Context context) {
		super(context);
		initView(context, null);
	}

	@TargetApi(11)
	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public final void initView(Context context, AttributeSet attrs){
		inflate(context, R.layout.ll_switch, this);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_group);
		leftButton = (RadioButton) findViewById(R.id.rb_leftButton);
		rightButton = (RadioButton) findViewById(R.id.rb_rightButton);
		leftButton.setOnCheckedChangeListener(new ButtonCheckListener(SwitchButton.LEFT));
		rightButton.setOnCheckedChangeListener(new ButtonCheckListener(SwitchButton.RIGHT));

		TypedArray a = null;
		try{
    		// Indices 0 to 3 are positions in R.styleable.Switch, read here as left text, right
    		// text, text color and text size resource ids; 0 means unset. Any exception is logged
    		// and leaves the layout's defaults, and the TypedArray is recycled only when it was
    		// obtained.
    		a = getResources().obtainAttributes(attrs, R.styleable.Switch);
        	int textId = a.getResourceId(0, 0);
        	if(textId != 0){
        		leftButton.setText(textId);
        	}
        	textId = a.getResourceId(1, 0);
        	if(textId != 0){
        		rightButton.setText(textId);
        	}
        	int textColor = a.getResourceId(2, 0);
        	if(textColor != 0){
        		ColorStateList list = getResources().getColorStateList(textColor);
        		rightButton.setTextColor(list);
        		leftButton.setTextColor(list);
        	}
    		int textSize = a.getResourceId(3, 0);
        	if(textSize != 0){
        		float size;
        		// In the layout editor a fixed 32 px stands in, since the dimension resource is
        		// not resolved there; otherwise the dimension is applied in pixels.
        		if(isInEditMode())
        			size = 32;
        		else
        			size = getResources().getDimensionPixelSize(textSize);
        		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        	}
    	}catch (Exception e) {
    		Logger.e(e);
    	}finally{
    		if(a != null)
    			a.recycle();
    	}
	}

	/**
	 * Returns null when neither button is checked.
	 */
	public SwitchButton getCheckedButton(){
		if(leftButton.isChecked())
			return SwitchButton.LEFT;
		else if(rightButton.isChecked())
			return SwitchButton.RIGHT;
		return null;
	}

	/**
	 * button must be non-null, since a switch on a null enum throws NullPointerException. Checking
	 * a button that changes state also fires its listener, so setting the side in code notifies
	 * the OnSwitchListener.
	 */
	public void setCheckedButton(SwitchButton button){
		switch (button) {
		case LEFT:
			leftButton.setChecked(true);
			break;
		case RIGHT:
			rightButton.setChecked(true);
			break;
		default:
			break;
		}
	}

	public void setOnSwitchListener(OnSwitchListener listener){
		this.listener = listener;
	}

	/**
	 * As an inner class it reads the enclosing listener field at event time, so a listener set
	 * after initView still receives events.
	 */
	public class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener{

		public SwitchButton button;

		public ButtonCheckListener(SwitchButton button) {
			this.button = button;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking is ignored, so one switch reports only the newly checked side, once.
			if(isChecked && listener != null){
				listener.onSwitch(button);
			}
		}

	}
}
