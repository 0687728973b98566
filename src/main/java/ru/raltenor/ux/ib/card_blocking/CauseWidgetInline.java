/*
 * Collects three text inputs describing a card-blocking cause (country, date, free-text cause) and
 * mirrors them into the CauseValues object held in values. setCauseValues pushes an object into
 * the fields through fillValues, while updateValues copies the current field text back into it.
 * hasData, getCauseValues and onSaveInstanceState each run updateValues first, so they see what is
 * on screen. validate marks every empty field with an error and clears the error on filled ones.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.ux.base.BaseFragmentUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_cause_inline)
public class CauseWidgetInline extends BaseWidget {

	// fields
	@ViewAnnotationsUtils.Saved(fieldType=ViewAnnotationsUtils.SavedType.OBJECT)
	public CauseValues values;

	// widgets
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_header)
	public TextView header;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.let_country)
	public LabeledEditText country;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.let_date)
	public LabeledEditText date;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.let_cause)
	public LabeledEditText cause;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.bt_next_WCI)
	public Button nextButton;
	
	/* ================================================ */
	/* ============= Constructors ==================== */
	/* ================================================ */
	public CauseWidgetInline(Context context) {
		super(context);
		init(null);
	}
	public CauseWidgetInline(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public CauseWidgetInline(Context context, AttributeSet attrs, int defStyle) {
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
		if( attrs!=null ){
			TypedArray a = null;;
			try{
				a = getContext().obtainStyledAttributes(attrs, R.styleable.CauseWidgetInline);
				// Index 0 of the styleable array is read with a default of true, so the
				// next-button row stays visible unless the layout sets that attribute to false;
				// with null attrs nothing is hidden.
				if( a.getBoolean(0, true)==false ){
					findViewById(R.id.ll_next_WCI).setVisibility(View.GONE);
				}
			}finally{
				// Recycling in finally returns the TypedArray even if reading it throws; a stays
				// null when obtainStyledAttributes itself fails, hence the null check.
				if( a!=null ){
					a.recycle();
				}
			}
		}
	}

	@Override
	public void fillValues() {
		if( values!=null ){
			// Only non-empty values are written, so a null or empty string leaves the field's
			// current text in place: countryCause "" over a field showing "X" keeps "X".
			if( TextUtils.isEmpty(values.countryCause)==false )
				country.setText(values.countryCause);
			if( TextUtils.isEmpty(values.dateCause)==false )
				date.setText(values.dateCause);
			if( TextUtils.isEmpty(values.conditionsCause)==false )
				cause.setText(values.conditionsCause);
		}
	}

	/**
	 * Creates the values object on first use, then overwrites all three strings with the field
	 * text, empty text included, so earlier contents are lost.
	 */
	public final void updateValues(){
		if( values==null ){
			values = new CauseValues();
		}
		
		values.countryCause 	 = getCountry();
		values.dateCause 		 = getDate();
		values.conditionsCause 	 = getCause();
	}
	
	@Override
	public boolean hasData(){
		updateValues();
		if( values!=null ) {
			return values.hasData();
		}
		return false;
	}

    /**
     * Scroll container to view and start animation.
     */
    public void scrollAndAnimate(View view){
    	BaseFragmentUtils.scrollAndAnimate(view);
    }
    
	@Override
	public Parcelable onSaveInstanceState() {
		// Syncing before the superclass call makes the values field hold the current text when
		// state is saved.
		updateValues();
		return super.onSaveInstanceState();
	}
	
	/* ================================================ */
	/* ================ Getters =========================*/
	/* ================================================ */
	public CauseValues getCauseValues(){
		// Returns the widget's own instance after syncing it, not a copy; the next updateValues
		// overwrites any changes the caller makes to its three strings.
		updateValues();
		return values;
	}
	public String getCountry(){
		return country.getText();
	}
	public String getDate(){
		return date.getText();
	}
	public String getCause() {
		return cause.getText();
	}
	
	/**
	 * Set input fields of a cause. 
	 * @param fields model
	 */
	public void setCauseFields(CauseFields fields){
		header.setText(fields.textHeader);
		country.setLabel(fields.textCountry);
		date.setLabel(fields.textDate);
		cause.setLabel(fields.textComment);
	}
	
	/**
	 * Set values of a widget.
	 * @param values object
	 */
	public void setCauseValues(CauseValues values){
		// Keeps the reference, so later updateValues calls write field text into the caller's
		// object.
		this.values = values;
		fillValues();
	}
	
	/**
	 * Validate fields of a widget. If there is an error, error message is showed.
	 */
	public boolean validate(){
		// All three checks run without stopping at the first failure, so every empty field gets
		// its error at once; with the cause empty and the others filled, cause shows an error,
		// date and country are cleared and the result is false.
		boolean hasErrors = false;
		
		if (TextUtils.isEmpty( getCause() )){
			cause.setError( R.string.vvedite_prichiny_blokirivki );
			hasErrors = true;
		}else{
			cause.setError(null);
		}
		
		if (TextUtils.isEmpty( getDate() )) {
			date.setError( R.string.vvedite_daty_utraty_karty );
			hasErrors = true;
		} else {
			date.setError(null);
		}
		
		if (TextUtils.isEmpty( getCountry() )) {
			country.setError( R.string.vvedite_strany_utraty_karty );
			hasErrors = true;
		}else{
			country.setError(null);
		}
		
		return !hasErrors;
	}
	
	public void setOnButtonNextListener(View.OnClickListener listener) {
		nextButton.setOnClickListener(listener);
	}
	
}
