/*
 * Edits ReissueValues: a new-card checkbox shows or hides a parameters block with a
 * validity-period checkbox and an office picker. fillValues pushes values into the controls and
 * syncValues reads the controls back; getReissueValues and onSaveInstanceState sync first, so they
 * reflect the screen. validate demands an office only when a new card is checked, and a styled
 * boolean can hide the next-button row.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import ru.raltenor.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.ux.base.BaseFragmentUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_reissue_inline)
public class ReissueWidgetInline extends BaseWidget {

	// fields
	@ViewAnnotationsUtils.Saved(fieldType=ViewAnnotationsUtils.SavedType.OBJECT)
	public ReissueValues values;
	
	/**
	 * Read from index 0 of the styleable array in postInit; false hides nextLayout.
	 */
	public boolean showNext = true;
	
	// widgets
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.cb_reissueCard)
	public CheckBox reissueCheckBox;
	
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_reissueParams )
	public LinearLayout paramsLayout;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.selectOfficeWidget)
	public SelectOfficeWidget selectOffice;
	
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.cb_changeValidityPeriod)
	public CheckBox changeValidityCheckBox;
	
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.bt_next_WRI)
	public Button nextButton;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_next_WRI)
	public LinearLayout nextLayout;
	
	/* ================================================ */
	/* ============= Constructors ==================== */
	/* ================================================ */
	public ReissueWidgetInline(Context context) {
		super(context);
		init(null);
	}
	public ReissueWidgetInline(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	@SuppressLint("NewApi") public ReissueWidgetInline(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/* ================================================ */
	/* ============= Methods ========================= */
	/* ================================================ */
	@Override
	public void readValues() {}
	
	@Override
	public void postInit(AttributeSet attrs) {
		// Keeps the parameters block in step with the box, both for user taps and for setChecked
		// calls that change its state.
		reissueCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if( isChecked  ){
					 getParamsLayout(ReissueWidgetInline.this).setVisibility(View.VISIBLE);
				 }else{
					 getParamsLayout(ReissueWidgetInline.this).setVisibility(View.GONE);
				 }
			}
		});
		
		if( attrs!=null ){
			TypedArray a = null;;
			try{
				a = getContext().obtainStyledAttributes(attrs, R.styleable.ReissueWidgetInline);
				showNext = a.getBoolean(0, true);
				if( showNext==false ){
					nextLayout.setVisibility(View.GONE);
				}
			}finally{
				if( a!=null ){
					a.recycle();
				}
			}
		}
	}
	
	@Override
	public void fillValues() {
		if( values!=null ){
			// Boolean.TRUE.equals treats null as false without unboxing.
			reissueCheckBox.setChecked( Boolean.TRUE.equals(values.needNewCard) );
			changeValidityCheckBox.setChecked( Boolean.TRUE.equals(values.changeExpDate) );

			GeoPoint geoPoint = values.geoPoint;
			// A null geoPoint leaves the picker's current selection as it is.
			if( geoPoint!=null )
				selectOffice.setGeoPoint( geoPoint );
			
			// Set here as well because setChecked with an unchanged state does not fire the
			// listener.
			if( Boolean.TRUE.equals(values.needNewCard) ){
				paramsLayout.setVisibility( View.VISIBLE );
			}else{
				paramsLayout.setVisibility( View.GONE );
			}
		}else{
			// With no values the checkboxes keep their state; only the block is hidden.
			paramsLayout.setVisibility( View.GONE );
		}
	}
	
	public final void syncValues(){
		if( values==null ){
			values = new ReissueValues();
		}

		// All three fields are taken from the controls even when the box is unchecked, so
		// changeExpDate and geoPoint keep whatever the hidden block holds.
		values.needNewCard 	 = reissueCheckBox.isChecked();
		values.changeExpDate = changeValidityCheckBox.isChecked();
		values.geoPoint   	 = selectOffice.getGeoPoint();
	}
	
	public ReissueValues getReissueValues(){
		syncValues();
		return values;
	}
	
	public void setReissueValues(ReissueValues values) {
		this.values = values;
		fillValues();
	}
	
	@Override
	public boolean hasData(){
		// A checked box counts as data before any sync; otherwise any values object with a
		// non-null needNewCard does, the default one included.
		if( reissueCheckBox.isChecked() )
			return true;
		if( values!=null )
			return !values.isEmpty();
		return false;
	}

	/**
	 * Validate fields of a widget. If the office is not chosen, scrolls to it.
	 */
	public boolean validate(){
		boolean isValid = true;
		
		// For example, checked with no office gives false and scrolls to the picker; unchecked
		// gives true whatever the office.
		if( reissueCheckBox.isChecked() && selectOffice.getGeoPoint()==null ){
			isValid = false;
			scrollAndAnimate(selectOffice);
		}
		
		return isValid;
	}
	
	 /**
     * Scroll container to view and start animation.
     */
    public void scrollAndAnimate(View view){
    	BaseFragmentUtils.scrollAndAnimate(view);    	
    }
	
	@Override
	public Parcelable onSaveInstanceState() {
		// Syncing before the superclass call makes values hold the controls' state when state is
		// saved.
		syncValues();
		return super.onSaveInstanceState();
	}
	
	public void setOnButtonNextListener(View.OnClickListener listener) {
		// Replaces any listener set earlier.
		nextButton.setOnClickListener(listener);
	}
	
	
	/**
	 * @return the paramsLayout
	 */
	public static LinearLayout getParamsLayout(ReissueWidgetInline widget) {
		return widget.paramsLayout;
	}
	
}
