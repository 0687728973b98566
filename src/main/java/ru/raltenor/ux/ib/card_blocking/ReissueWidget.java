/*
 * Shows a read-only summary of ReissueValues and opens an editor on click: ReissueWidgetActivity
 * when getDisplayMode() is 0, otherwise ReissueWidgetDialogFragment, each given the current values
 * and this view's id. The editor's ReissueWidgetBehavior.save writes the values as JSON under that
 * id in RaltenorContract.AdditionData on a background task, then sends a BROADCAST_ACTION_SAVE
 * local broadcast. While attached to a window, this widget receives that broadcast and runs
 * readValues, which loads and removes the JSON stored under its own id, replaces values and
 * refreshes the summary. The view id is the key both sides share, so two widgets with the same id
 * would read each other's entry.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_reissue)
public class ReissueWidget extends BaseWidget {
	
	// fields
	@ViewAnnotationsUtils.Saved(fieldType=ViewAnnotationsUtils.SavedType.OBJECT)
	public ReissueValues values;
	/**
	 * Created on the first registration and kept afterwards, so reattaching reuses the same
	 * receiver object.
	 */
	public BaseBroadcastReceiver saveReceiver;
	
	// widgets
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_reissueNewCard)
	public TextView newCardText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_reissueExpireDate)
	public TextView expireDateText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_reissueReceivingOffice)
	public TextView receivingOfficeText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_info)
	public LinearLayout infoLayout;
	
	/* ================================================ */
	/* ============= Constructors ==================== */
	/* ================================================ */
	public ReissueWidget(Context context) {
		super(context);
		init(null);
	}
	public ReissueWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	@TargetApi(11) public ReissueWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);		
	}

	/* ================================================ */
	/* ============= Methods ========================= */
	/* ================================================ */
	
	@Override
	public void fillValues() {
		// A fresh ReissueValues has needNewCard false, so a null values field ends up shown as the
		// no-reissue state below.
		if( values==null ){
			values = new ReissueValues();
		}

		// The isEmpty test runs first so a null needNewCard is never unboxed, which would throw a
		// NullPointerException.
		if( values.isEmpty()==false && values.needNewCard ){
			infoLayout.setVisibility(View.VISIBLE);
			
			newCardText.setText( R.string.da );
			
			// A null changeExpDate is shown the same as false.
			if (values.changeExpDate != null && values.changeExpDate) {
				expireDateText.setText(R.string.da);
			} else {
				expireDateText.setText(R.string.net);
			}
			
			if( values.geoPoint!=null ){
				receivingOfficeText.setText( values.geoPoint.label + "\n"+ values.geoPoint.address );
			}else{
				receivingOfficeText.setText( R.string.ne_ukazan );
			}
		}else{
			infoLayout.setVisibility(View.GONE);
			newCardText.setText( R.string.net );
		}
	}
	
	public ReissueValues getReissueValues(){
		if( values==null ){
			values = new ReissueValues();
		}
		return values;
	}
	
	public void setReissueValues(ReissueValues values){
		this.values = values;
		// Refreshes through fillValuesInUiThread, the same path the background readValues task
		// uses.
		fillValuesInUiThread();
	}
	
	@Override
	public boolean hasData(){
		// Unlike fillValues and getReissueValues, this does not create values. Any object with a
		// non-null needNewCard counts as data, including the default one where it is false.
		if( values==null )
			return false;
		
		return !values.isEmpty();
	}

	/* ----------------------------------------- */
	/* --------------- Actioners --------------- */
	/* ----------------------------------------- */
	public final void registerSaveReceiver(){
		if( saveReceiver==null )
			saveReceiver = new BaseBroadcastReceiver() {
				@Override
				public void onReceiveHelper(Context context, Intent intent) {
					// sync ui
					ReissueWidget.this.readValues();
				}
			};
			
		// The added action is the one ReissueWidgetBehavior.save broadcasts.
		IntentFilter intentFilter =  BaseBroadcastReceiver.createFilter();
		intentFilter.addAction(ReissueWidgetBehavior.BROADCAST_ACTION_SAVE);
		BaseBroadcastReceiver.registerReceiver(getContext(), saveReceiver, intentFilter);
	}
	public final void unregisterSaveReceiver(){
		if( saveReceiver!=null )
			BaseBroadcastReceiver.unregisterReceiver(getContext(), saveReceiver);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerSaveReceiver();
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterSaveReceiver();
	}
	
	@Override
	public void postInit(AttributeSet attrs) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog branch casts the context to FragmentActivity, so in that mode the
				// widget must be inflated with such an activity as its context.
				if( getDisplayMode()==0 ){
					ReissueWidgetActivity.start( getContext(), getValuesOf(ReissueWidget.this), getId() );				
				}else{
					ReissueWidgetDialogFragment.showDialog( ((FragmentActivity)getContext()).getSupportFragmentManager(), getValuesOf(ReissueWidget.this), getId() );
				}
			}
		});
		// Starts in the no-reissue state until values are filled.
		infoLayout.setVisibility(View.GONE);
		newCardText.setText( R.string.net );
	}
	
	@Override
	public void readValues() {
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
			@Override
			public void run(Object... params) {
				Context context = (Context) params[0];
				// The key is the view id as text, the same string ReissueWidgetBehavior.save
				// builds from widgetId.
				String key = String.valueOf( ReissueWidget.this.getId() );
						
				String json = RaltenorContract.AdditionData.getString(context, key);
				// With nothing stored for this id, the current values stay unchanged.
				if( TextUtils.isEmpty(json) ){
					return;
				}
				// Removing the entry after reading makes each save apply once.
				RaltenorContract.AdditionData.remove(context, key);
				
				// The parsed object replaces values wholesale rather than being merged into it.
				setValuesOf(ReissueWidget.this,  ParserUtils.newGson().fromJson(json, ReissueValues.class) );
				
				refreshValuesOf(ReissueWidget.this);
			}
		}, getContext());
	}
	
	
	// Accessors used by the anonymous listeners
	public static ReissueValues getValuesOf( ReissueWidget data ){ return data.values; }
	public static ReissueValues setValuesOf( ReissueWidget data, ReissueValues values ){ data.values = values;return values;}
	public static void refreshValuesOf( ReissueWidget data ){ data.fillValuesInUiThread(); }
		
	
	/* ================================================ */
	/* ============= Behavior class ================== */
	/* ================================================ */
	public static class ReissueWidgetBehavior{
		
		public static final  String TAG = "ReissueWidgetBehavior";
		/**
		 * Keys derive from TAG; for example BROADCAST_ACTION_SAVE is
		 * "ReissueWidgetBehavior::action_save".
		 */
		public static final  String BROADCAST_ACTION_SAVE = TAG+"::action_save";
		
		public static final String EXTRA_REISSUE_VALUES = TAG + "::extra_reissue_values";
		public static final String EXTRA_WIDGET_ID = TAG + "::extra_widget_id";
		
		public ReissueValues reissueValues;
		public int widgetId;
		
		/**
		 * Missing keys or a null Bundle leave reissueValues null and widgetId 0.
		 */
		public ReissueWidgetBehavior(Bundle args){
			if( args!=null ){
				Gson gson = ParserUtils.newGson();
						
				if( args.containsKey(EXTRA_REISSUE_VALUES) ){
					String json = args.getString(EXTRA_REISSUE_VALUES);
					reissueValues = gson.fromJson(json, ReissueValues.class);
				}
				
				if( args.containsKey(EXTRA_WIDGET_ID) ){
					widgetId = args.getInt(EXTRA_WIDGET_ID);
				}
			}	
		}
		
		public static Bundle buildArgs(ReissueValues values, int widgetId){
			Bundle args = new Bundle();			
			Gson gson = ParserUtils.newGson();
			
			// Values are left out when null, so the constructor leaves reissueValues null; the
			// widget id is always written.
			if( values!=null ){
				String json = gson.toJson(values);
				args.putString(EXTRA_REISSUE_VALUES, json);
			}
			args.putInt(EXTRA_WIDGET_ID, widgetId);
						
			return args;
		}
		
		public void save(Context context, ReissueValues values){
			this.reissueValues = values;		
			final String key = String.valueOf( widgetId );
			// The JSON is built on the calling thread, so the stored snapshot is the object as it
			// was at this call, not as later edits leave it.
			final String json = ParserUtils.newGson().toJson(values);
			
			TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
				@Override
				public void run(Object... params) {
					Context context = (Context) params[0];
					// params arrive in the order passed to execute: context, key, json.
					RaltenorContract.AdditionData.putString(context, (String) params[1], (String) params[2] );
					// The broadcast carries no extras; a receiving widget finds its data by its
					// own id.
					Intent intent = new Intent(BROADCAST_ACTION_SAVE);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}, context, key, json);
		}
	}


}
