/*
 * Renders the SMS history list for tablets, where consecutive cursor rows that share a groupId are
 * folded into one list row. SmsAdapter.getView maps the current row to Sms. For the first row of a
 * group it builds one sub-row per group member with buildGroupRow, then fills the detail fields
 * through bindDetails from the group's last row. Later rows of the same group become empty
 * placeholder views. The period menu item opens showDateRangeDialog: on phones this starts
 * SmsSelectDateActivity, and on tablets it shows a date dialog whose result replaces this fragment
 * with a new instance for that period.
 */
package ru.raltenor.ux.ib.sms;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.Sms;
import ru.raltenor.ui.DialogDateFromToFragment;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;

public class SmsListTabletFragment extends SmsListFragment {
	public static final String TAG = ru.raltenor.ux.ib.sms.SmsListTabletFragment.class.getSimpleName();
	/**
	 * Set from the arguments in onCreate and read in onPostPrepareOptionsMenu to show or hide the
	 * period menu item.
	 */
	public boolean showZaPeriodMenu = false;
	public static ru.raltenor.ux.ib.sms.SmsListTabletFragment newInstance(final String dateFrom, final String dateTo, final boolean showZaPeriodMenu){
		final ru.raltenor.ux.ib.sms.SmsListTabletFragment smsListFragment = new ru.raltenor.ux.ib.sms.SmsListTabletFragment();
		final Bundle args = new Bundle();
		// Null dates and a false flag are not stored at all, so readers of the arguments must
		// treat a missing key as the default; onCreate does this for the flag.
		if(dateFrom != null) args.putString("extra_date_from", dateFrom);
		if(dateTo != null) args.putString("extra_date_to", dateTo);
		if(showZaPeriodMenu) args.putBoolean("extra_menu_za_period", showZaPeriodMenu);
		smsListFragment.setArguments(args);
		return smsListFragment;
	}
	
	public static ru.raltenor.ux.ib.sms.SmsListTabletFragment newInstance(final String dateFrom, final String dateTo){
		return newInstance(dateFrom, dateTo, false);
	}
	
	public final void showDateRangeDialog(){
		if(isPhone()){
			SmsSelectDateActivity.start(getActivity());
		} else {
			final DialogDateFromToFragment.CommitCallback commit = (dateFrom, dateTo) -> {
				// The removal step runs first and only when isNeedLoadingMore() is false. The new
				// instance always gets the period menu enabled and a title built from the chosen
				// dates.
				if(!isNeedLoadingMore()) removeHimself();
				replaceHimself(newInstance(dateFrom, dateTo, true), getString(R.string.za_period_x_x, dateFrom, dateTo));
			};
			final DialogDateFromToFragment.DialogDateFromToParams params = new DialogDateFromToFragment.DialogDateFromToParams();
			params.title = getString(R.string.ukajite_period_istorii_sms);
			params.textFrom = getString(R.string.nachalo);
			params.textTo = getString(R.string.konec);
			params.textButtonSubmit = getString(R.string.gotovo);
			DialogDateFromToFragment.showDialog(getActivity(), commit, params);
		}
	}
	
	@Override
	public SimpleCursorAdapter createAdapter(){
		return new ru.raltenor.ux.ib.sms.SmsListTabletFragment.SmsAdapter();
	}
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Both newInstance overloads set a Bundle, so getArguments() is non-null for instances
		// made through them. The key exists only when the flag was passed as true.
		if(getArguments().containsKey("extra_menu_za_period")){
			showZaPeriodMenu = getArguments().getBoolean("extra_menu_za_period", false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(R.id.menu_za_period == item.getItemId()){
			showDateRangeDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPostPrepareOptionsMenu(Menu menu){
		super.onPostPrepareOptionsMenu(menu);
		final MenuItem miItem = menu.findItem(R.id.menu_za_period);
		// The item may be absent from the menu, in which case nothing changes.
		if(miItem != null) miItem.setVisible(showZaPeriodMenu);
	}

	public class SmsAdapter extends SimpleCursorAdapter {
		public final static int RESOURCE_LAYOUT = R.layout.list_sms;
		public final static int RESOURCE_LAYOUT_DESCRIPTION = R.layout.list_sms_description;
		public List<ParserUtils.FieldsFromClass> fieldsFromClass;
		public SmsAdapter(){
			// The final argument 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER. The cursor
			// starts as null, and the from/to arrays bind the event description and text columns
			// into the row layout.
			super(getActivity(), RESOURCE_LAYOUT, null, new String[] {"eventDescription", "_text"}, new int[] {R.id.tv_eventDescription, R.id.tv_text}, 2);
		}
		
		/** Builds one event row; for grouped rows also shows the delimiter and routes clicks to the list listener. */
		public final View buildGroupRow(final Long groupId){
			// Reads whichever row the cursor currently points to, so the caller must position the
			// cursor first; getView does this before each call.
			final View v = View.inflate(getActivity(), RESOURCE_LAYOUT_DESCRIPTION, null);
			final TextView eventView = (TextView) v.findViewById(R.id.tv_eventDescription);
			final TextView textView = (TextView) v.findViewById(R.id.tv_text);
			final View delimiter = v.findViewById(R.id.delimiter_descriptionEvent);
			final String description = ParserUtils.getColumnStr(getCursor(), "eventDescription");
			final String text = ParserUtils.getColumnStr(getCursor(), "_text");
			eventView.setText(description);
			textView.setText(text);
			if(groupId != null && groupId >= 0){
				boolean peeked = false;
				// Peeks at the next row: the delimiter shows only when that row is in the same
				// group, so the last member of a group gets none. For a group on rows 3 to 5, rows
				// 3 and 4 show it and row 5 does not.
				if(!getCursor().isLast() && getCursor().moveToNext()){
					peeked = true;
					if(groupId.equals(ParserUtils.getColumnLongOrNull(getCursor(), "groupId"))){
						delimiter.setVisibility(View.VISIBLE);
					}
				}
				// Steps back only if the peek actually moved, so the cursor is on the original row
				// again before its position is captured for the click.
				if(peeked) getCursor().moveToPrevious();
				final int pos = getCursor().getPosition();
				// The click reports the captured cursor position with a null parent, a null view
				// and id 0. Rows with a null or negative groupId get no listener here.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(getOnItemClickListener() != null) getOnItemClickListener().onItemClick(null, null, pos, 0);
					}
				});
			}
			return v;
		}
		
		public final void bindDetails(int position, final View v, Sms item){
			v.findViewById(R.id.ll_bottomDelimiter).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ll_rowOtpravleno).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ll_rowNomer).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ll_rowDostavleno).setVisibility(View.VISIBLE);
			// For a grouped item the details come from the group's last row via getGroupSms, which
			// also moves the cursor. Ungrouped items set their description and text directly here.
			if(item.groupId != null) item = getGroupSms(position, item.groupId);
			else {
				final TextView eventView = (TextView) v.findViewById(R.id.tv_eventDescription);
				final TextView textView = (TextView) v.findViewById(R.id.tv_text);
				eventView.setText(item.eventDescription);
				textView.setText(item.text);
			}
			// The same dateSendDone value is formatted twice, once for the date view and once for
			// the time view.
			final String dateSendDone = DateUtils.convert(item.dateSendDone, DateUtils.DDMMYYYY_FORMAT);
			final TextView dateSendDoneView = (TextView) v.findViewById(R.id.tv_dateSendDone);
			dateSendDoneView.setText(dateSendDone);
			final String timeSendDone = DateUtils.convert(item.dateSendDone, DateUtils.HHMMSS_FORMAT);
			final TextView timeSendDoneView = (TextView) v.findViewById(R.id.tv_timeSendDone);
			timeSendDoneView.setText(timeSendDone);
			final TextView phoneView = (TextView) v.findViewById(R.id.tv_phone);
			final String phone = item.phone;
			// Only the last seven characters are shown, and only when the value is longer than
			// seven. For example, a ten-character value loses its first three characters, while a
			// seven-character one leaves the view's text untouched.
			if(phoneView != null && phone != null && phone.length() > 7){
				phoneView.setText(phone.substring(phone.length() - 7));
			}
			final String status = item.status;
			final TextView statusView = (TextView) v.findViewById(R.id.tv_status);
			statusView.setText(status);
			// Status colour: null, 0 or 1 gives gray, 2 gives green, and any other id gives red.
			if(item.statusId == null || item.statusId == 0 || item.statusId == 1){
				statusView.setTextColor(getResources().getColor(R.color.gray_170));
			} else {
				if(item.statusId == 2){
					statusView.setTextColor(getResources().getColor(R.color.green));
				} else {
					statusView.setTextColor(getResources().getColor(R.color.red));
				}
			}
			final String dateByStatus = DateUtils.convert(item.dateByStatus, DateUtils.DDMMYYYYHHMMSS_FORMAT);
			final TextView dateByStatusView = (TextView) v.findViewById(R.id.tv_dateByStatus);
			dateByStatusView.setText(dateByStatus);
		}
		
		public final List<ParserUtils.FieldsFromClass> getFieldsFromClass(){
			// Computed once from the cursor present on first use, then reused for every later
			// mapping in getView and getGroupSms.
			if(fieldsFromClass == null){
				fieldsFromClass = ParserUtils.getFieldsFromClass(getCursor(), Sms.class);
			}
			return fieldsFromClass;
		}
		
		/** Maps the last row of the group that starts at the given position. */
		public final Sms getGroupSms(int position, Long groupId){
			// Example: rows 3 to 5 share group 7 and row 6 is in group 8. From position 3 the loop
			// moves to rows 4 and 5, then to row 6, where the group differs and it breaks.
			getCursor().moveToPosition(position);
			while(!getCursor().isLast() && getCursor().moveToNext()){
				if(!groupId.equals(ParserUtils.getColumnLongOrNull(getCursor(), "groupId"))) break ;
			}
			// The loop stops either on a row of another group or on the cursor's last row, and
			// only the first case steps back. In the example it returns to row 5 and maps that
			// row.
			if(!groupId.equals(ParserUtils.getColumnLongOrNull(getCursor(), "groupId"))) getCursor().moveToPrevious();
			return ParserUtils.mapCursorByFieldsList(getCursor(), Sms.class, getFieldsFromClass());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass binds the mapped columns into a new or recycled view. The cursor is
			// then repositioned because the steps below move it.
			View v = super.getView(position, convertView, parent);
			getCursor().moveToPosition(position);
			final Sms item = ParserUtils.mapCursorByFieldsList(getCursor(), Sms.class, getFieldsFromClass());
			// A recycled placeholder from the else branch below is a plain View, not a
			// LinearLayout, so a fresh row layout is inflated in its place.
			if(!(v instanceof LinearLayout)) v = View.inflate(getActivity(), RESOURCE_LAYOUT, null);
			boolean needBind = true;
			if(item.groupId != null){
				boolean firstGroup = true;
				// The row is the first of its group unless the previous row has the same groupId.
				// This peek leaves the cursor on the previous row, and the loop below repositions
				// it.
				if(!getCursor().isFirst() && getCursor().moveToPrevious()){
					final Long prevGroupId = ParserUtils.getColumnLongOrNull(getCursor(), "groupId");
					if(item.groupId.equals(prevGroupId)) firstGroup = false;
				}
				if(firstGroup){
					final LinearLayout llEventContent = (LinearLayout) v.findViewById(R.id.ll_eventContent);
					llEventContent.removeAllViews();
					int pos = 0;
					// Adds one sub-row per consecutive row of the group, starting at this position
					// and stopping at the first row of another group or at the cursor's end. For
					// rows 3 to 5 of one group this adds three sub-rows.
					while(position + pos < getCursor().getCount() && getCursor().moveToPosition(position + pos)){
						final Long groupId = ParserUtils.getColumnLongOrNull(getCursor(), "groupId");
						if(!item.groupId.equals(groupId)) break ;
						final View v2 = buildGroupRow(groupId);
						llEventContent.addView(v2);
						pos += 1;
					}
				} else {
					// rows after the first one of a group are shown inside the first row
					v = new View(getActivity());
					needBind = false;
				}
			} else {
				// An ungrouped row gets exactly one sub-row, built from its own cursor row, which
				// is still at position.
				final LinearLayout llEventContent = (LinearLayout) v.findViewById(R.id.ll_eventContent);
				llEventContent.removeAllViews();
				final View v2 = buildGroupRow(null);
				llEventContent.addView(v2);
			}
			// Placeholders skip binding, since they contain none of the detail views.
			if(needBind) bindDetails(position, v, item);
			return v;
		}
	}

}
