/*
 * Shows a message dialog with an optional title and up to two buttons, configured through a
 * Builder. The Builder writes texts and visibility flags into an arguments Bundle and hands the
 * listeners straight to the fragment's fields. onCreate copies the arguments into fields via
 * readArguments, and onViewCreated applies them to the inflated layout. Either button, or
 * cancelling the dialog, runs the matching listener if one is set and then dismisses with state
 * loss allowed.
 */
package ru.raltenor.discounts.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.raltenor.discounts.R;

public class AlertDialogFragment extends DialogFragment {

	public static final String EXTRA_MESSAGE = "extra_message";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_SUCCESS_BUTTON_TEXT = "extra_success_button_text";
	public static final String EXTRA_SHOW_SUCCESS_BUTTON = "extra_show_success_button";
	public static final String EXTRA_CANCEL_BUTTON_TEXT = "extra_cancel_button_text";
	public static final String EXTRA_SHOW_CANCEL_BUTTON = "extra_show_cancel_button ";
	public static final String EXTRA_CANCEL_ON_TOUCH_OUTSIDE = "extra_cancel_on_touch_outside";
	/**
	 * Filled from the arguments by readArguments; a null title or message hides its text view.
	 */
	public String title;
	public String message;
	public String successButtonText;
	public boolean showSuccessButton;
	/**
	 * Listeners are set only by Builder.build and are not kept in the arguments, so a fragment the
	 * system recreates from its arguments has none and its buttons just dismiss.
	 */
	public OnSuccessListener successListener;
    public String cancelButtonText;
    public boolean showCancelButton;
    public OnCancelListener cancelListener;
	
	public interface OnSuccessListener{
		public void onSuccess();
		static OnSuccessListener EMPTY = new OnSuccessListener() {
			@Override
			public void onSuccess() {
				// empty implementation
			}
		};
	}
	
    /**
     * Defaults when a key is absent: success button shown, cancel button hidden, dialog
     * cancelable. With no arguments at all the fields keep their Java defaults, so both show flags
     * stay false.
     */
    public final void readArguments(){
        final Bundle arguments = getArguments();
        if(arguments == null){return;}
        title = arguments.getString(EXTRA_TITLE);
        message = arguments.getString(EXTRA_MESSAGE);
        successButtonText = arguments.getString(EXTRA_SUCCESS_BUTTON_TEXT);
        showSuccessButton = arguments.getBoolean(EXTRA_SHOW_SUCCESS_BUTTON, true);
        cancelButtonText = arguments.getString(EXTRA_CANCEL_BUTTON_TEXT);
        showCancelButton = arguments.getBoolean(EXTRA_SHOW_CANCEL_BUTTON, false);
        // This sets whether the dialog can be cancelled at all, for example by the back key, not
        // only by touching outside.
        setCancelable(arguments.getBoolean(EXTRA_CANCEL_ON_TOUCH_OUTSIDE, true));
    }
	
    /**
     * Runs when the dialog is cancelled rather than closed by a button. dismissAllowingStateLoss
     * lets the dismissal go through even after the host has saved its state.
     */
    @Override 
    public void onCancel(final DialogInterface dialog) {
        if(cancelListener != null) { 
        	cancelListener.onCancel(); 
        }
        this.dismissAllowingStateLoss();
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        readArguments();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Cancelling on an outside touch is requested here for every instance, whatever the
		// arguments say.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alert_dialog, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
		if(title!=null){
			tvTitle.setText(title);
		}else{
			tvTitle.setVisibility(View.GONE);
		}
		TextView tvMessage = (TextView)view.findViewById(R.id.tv_message);
		if(message!=null){
			tvMessage.setText(message);
		}else{
			tvMessage.setVisibility(View.GONE);
		}
		
		// Visibility is settled by showSuccessButton alone. Custom text replaces the layout's text
		// only when it is non-null, and a click handler is attached only to a shown button.
		Button buttonSucces = (Button)view.findViewById(R.id.bt_succces);
		if(!showSuccessButton){
			buttonSucces.setVisibility(View.GONE);
		}
		if(successButtonText!=null){
			buttonSucces.setText(successButtonText);
		}
		if(showSuccessButton){
			buttonSucces.setVisibility(View.VISIBLE);
			buttonSucces.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(successListener!=null){
						successListener.onSuccess();
					}
					AlertDialogFragment.this.dismissAllowingStateLoss();
				}
			});
		}else{
			buttonSucces.setVisibility(View.GONE);
		}
		
        // Same pattern for the cancel button; its click runs the same listener as onCancel.
        Button buttonCancel = (Button)view.findViewById(R.id.bt_cancel);
        if(!showCancelButton){
            buttonCancel.setVisibility(View.GONE);
        }
        if(cancelButtonText!=null){
            buttonCancel.setText(cancelButtonText);
        }
        if(showCancelButton){
            buttonCancel.setVisibility(View.VISIBLE);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(final View v) {
                    if(cancelListener != null) { 
                    	cancelListener.onCancel(); 
                    }
                    AlertDialogFragment.this.dismissAllowingStateLoss();
                }
            });
          }else{
            buttonCancel.setVisibility(View.GONE);
          }
		
	}
	
	
	/**
	 * Setting a button text or listener also turns that button on, so hiding it takes a later
	 * setShowSuccessButton(false) or setShowCancelButton(false). For example,
	 * setSuccessListener(l) followed by setShowSuccessButton(false) leaves the button hidden, and
	 * l is never called.
	 */
	public static class Builder {
		public Bundle arguments;
		public OnSuccessListener successListener;
        public OnCancelListener cancelListener;
       
		public Builder(){
			arguments = new Bundle();
		}
		
		public Builder setMessage(String message){
		    arguments.putString(EXTRA_MESSAGE, message);
		    return this;
		}
		public Builder setTitle(String title){
		    arguments.putString(EXTRA_TITLE, title);
		    return this;
		}
		public Builder setSuccessButtonText(String text){
		    arguments.putString(EXTRA_SUCCESS_BUTTON_TEXT, text);
		    setShowSuccessButton(true);
		    return this;
		}
		public Builder setShowSuccessButton(boolean showButton){
		    arguments.putBoolean(EXTRA_SHOW_SUCCESS_BUTTON, showButton);
		    return this;
		}


		public Builder setCancelOnTouchOutside(final boolean value) {
            arguments.putBoolean(EXTRA_CANCEL_ON_TOUCH_OUTSIDE, value);
            return this;
        }

        public Builder setCancelButtonText(final String text) {
            arguments.putString(EXTRA_CANCEL_BUTTON_TEXT, text);
            setShowCancelButton(true);
            return this;
        }

        public Builder setShowCancelButton(final boolean showButton) {
            arguments.putBoolean(EXTRA_SHOW_CANCEL_BUTTON, showButton);
            return this;
        }
		
		public Builder setSuccessListener(String text, OnSuccessListener listener){
			setSuccessButtonText(text);
			setSuccessListener(listener);
			return this;
		}
		
		public Builder setSuccessListener(OnSuccessListener listener){
            this.successListener = listener;
            setShowSuccessButton(true);
            return this;
        }
		
		public Builder setCancelListener(final String text, final OnCancelListener listener) {
            setCancelButtonText(text);
            setCancelListener(listener);
            return this;
        }

        public Builder setCancelListener(final OnCancelListener listener) {
            this.cancelListener = listener;
            setShowCancelButton(true);
            return this;
        }
		
		public AlertDialogFragment build(){
		    AlertDialogFragment fragment = new AlertDialogFragment();
		    fragment.setArguments(arguments);
		    fragment.successListener = successListener;
		    fragment.cancelListener = cancelListener;
			// STYLE_NO_TITLE drops the dialog's own title bar; the title is shown by the layout's
			// tv_title instead.
			fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_ib);
			return fragment;
		}
		
		/**
		 * Shows a newly built fragment with no tag, so every call adds another dialog and none of
		 * them can be found by tag.
		 */
		public void show(FragmentActivity activity){
		    FragmentManager manager = activity.getSupportFragmentManager();
		    build().show(manager, null);
		}
	}
	
	/**
	 * Like OnSuccessListener.EMPTY, EMPTY is a no-op listener for callers that need a non-null
	 * one.
	 */
	public interface OnCancelListener { 
        public void onCancel(); 
        public static OnCancelListener EMPTY = new OnCancelListener() { 

            @Override 
            public void onCancel() { 
                // Default, do nothing. 
            } 
        }; 
    } 
}
