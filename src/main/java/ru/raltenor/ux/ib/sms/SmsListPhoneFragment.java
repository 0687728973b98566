/*
 * Phone variant of the SMS history list: it adds date-range arguments and an adapter that draws
 * adjacent rows sharing a groupId as one block. For each row, getView maps the cursor into an Sms,
 * and bindRow compares its groupId with the neighbouring rows to show the block header only on the
 * first row and the bottom only on the last. The header is filled from the group's final row,
 * found by getGroupLastSms. A refresh-state listener turns animation events into the refresh menu
 * title and invalidates the options menu so that the base class redraws it.
 */
package ru.raltenor.ux.ib.sms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.io.resp.pay.doc.Sms;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;

public class SmsListPhoneFragment extends SmsListFragment {

    public static final String TAG = SmsListPhoneFragment.class.getSimpleName();

    public SmsListPhoneFragment() {

    }

    @Override
    public SimpleCursorAdapter createAdapter() {
        return new SmsCursorAdapter();
    }

    /**
     * Keys are put only for non-null dates, so onCreate leaves a missing bound null and paging
     * stays on unless both are given.
     */
    public static SmsListPhoneFragment newInstance(String dateFrom, String dateTo) {
        SmsListPhoneFragment fragment = new SmsListPhoneFragment();
        Bundle args = new Bundle();
        if (dateFrom != null) {
            args.putString("extra_date_from", dateFrom);
        }
        if (dateTo != null)
            args.putString("extra_date_to", dateTo);
        fragment.setArguments(args);
        return fragment;
    }

    public class SmsCursorAdapter extends SimpleCursorAdapter {

        public List<ParserUtils.FieldsFromClass> fields;

        public SmsCursorAdapter() {
            // Flag 2 is FLAG_REGISTER_CONTENT_OBSERVER; the cursor starts null until the fragment
            // swaps one in.
            super(getActivity(), R.layout.list_sms, null,
                    new String[]{"eventDescription", "_text",},
                    new int[]{R.id.tv_eventDescription, R.id.tv_text}, 2);
        }

        /**
         * Moves the shared cursor to the neighbouring rows and to the group end, so any caller
         * must reposition it before reading again.
         */
        public final void bindRow(int position, View view, Sms sms) {
            boolean firstPartOfGroup = true;
            boolean lastPartOfGroup = true;
            Sms last = sms;
            if (sms.groupId != null) {
                // moveToPosition returns false outside the cursor, leaving the flag true;
                // ungrouped rows keep both flags true and get both header and bottom.
                if (!getCursor().isFirst() && getCursor().moveToPosition(position - 1)) {
                    Long previousGroup = ParserUtils.getColumnLongOrNull(getCursor(), "groupId");
                    firstPartOfGroup = !sms.groupId.equals(previousGroup);
                }
                if (!getCursor().isLast() && getCursor().moveToPosition(position + 1)) {
                    Long nextGroup = ParserUtils.getColumnLongOrNull(getCursor(), "groupId");
                    lastPartOfGroup = !sms.groupId.equals(nextGroup);
                }
                // The header describes the group by its last row, so its phone, dates and status
                // come from that row.
                last = getGroupLastSms(position, sms.groupId);
            }
            view.findViewById(R.id.ll_header).setVisibility(firstPartOfGroup ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.ll_bottom).setVisibility(lastPartOfGroup ? View.VISIBLE : View.GONE);
            // Only the first row of a block fills the header; every row still shows its own
            // dateSend below.
            if (firstPartOfGroup) {
                if (sms.groupId == null) {
                    view.findViewById(R.id.ll_selectable_background).setBackgroundResource(R.drawable.abc_item_background_holo_light);
                } else {
                    view.findViewById(R.id.ll_selectable_background).setBackgroundColor(Color.TRANSPARENT);
                }
                // Picks one of four texts: push or SMS, each with or without the last row's
                // dateSendDone.
                final String summary = last.dateSendDone == null
                        ? sms.isTypePush()
                        ? getString(R.string.push_na_x, last.phone)
                        : getString(R.string.sms_na_x, last.phone)
                        : sms.isTypePush()
                        ? getString(R.string.push_na_x_ot_x, last.phone, DateUtils.convert(last.dateSendDone, "dd.MM.yyyy HH:mm:ss"))
                        : getString(R.string.sms_na_x_ot_x, last.phone, DateUtils.convert(last.dateSendDone, "dd.MM.yyyy HH:mm:ss"));
                ((TextView) view.findViewById(R.id.tv_blockHead)).setText(summary);

                final String dateByStatusString = DateUtils.convert(last.dateByStatus, "dd.MM.yyyy HH:mm:ss");
                ((TextView) view.findViewById(R.id.tv_dateByStatus)).setText(dateByStatusString);
                final String dateSendDoneString = DateUtils.convert(last.dateSendDone, "dd.MM.yyyy HH:mm:ss");
                ((TextView) view.findViewById(R.id.tv_dateSendDone)).setText(dateSendDoneString);
                ((TextView) view.findViewById(R.id.tv_status)).setText(last.status);
            }
            final String dateSendString = DateUtils.convert(sms.dateSend, "dd.MM.yyyy HH:mm:ss");
            ((TextView) view.findViewById(R.id.tv_dateSend)).setText(dateSendString);

        }

        /**
         * Column positions are looked up once, from the cursor present at the first call, and
         * reused for every later row.
         */
        public final List<ParserUtils.FieldsFromClass> getCachedFields() {
            if (fields == null) {
                fields = ParserUtils.getFieldsFromClass(getCursor(), Sms.class);
            }
            return fields;
        }

        /**
         * Steps forward while the groupId matches and steps back from the first foreign row. For
         * groups A,A,A,B and position 0, it stops on row 2 and maps that row.
         */
        public final Sms getGroupLastSms(int position, Long groupId) {
            getCursor().moveToPosition(position);
            while (!getCursor().isLast() && getCursor().moveToNext()) {
                if (groupId.equals(ParserUtils.getColumnLongOrNull(getCursor(), "groupId"))) {
                    continue;
                } else {
                    getCursor().moveToPrevious();
                    break;
                }
            }
            return ParserUtils.mapCursorByFieldsList(getCursor(), Sms.class, getCachedFields());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            // Puts the cursor on this row before mapping it.
            getCursor().moveToPosition(position);
            final Sms sms = ParserUtils.mapCursorByFieldsList(getCursor(), Sms.class, getCachedFields());
            bindRow(position, view, sms);
            return view;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshStateChangeListener(new RefreshAnimation.OnRefreshStateChangeListener() {
            @Override
            public void animationStarted(RefreshAnimation.AnimationType animationType) {
                setTitleOfSmsRefreshStatus(getString(R.string.poluchenie_istorii_sms));
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void animationStopped(RefreshAnimation.AnimationType animationType) {
                setTitleOfSmsRefreshStatus(getString(R.string.obnovleno_x, DateUtils.getNow(DateUtils.HHMMSS_FORMAT)));
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void animationStoppedWithError(RefreshAnimation.AnimationType animationType, Object errorDescription) {
                // Without an error description the title falls back to the "updated at" time.
                if (errorDescription == null) {
                    animationStopped(animationType);
                } else {
                    if (errorDescription instanceof String) {
                        setTitleOfSmsRefreshStatus((String) errorDescription);
                    } else if (errorDescription instanceof Integer) {
                        // An Integer is read as a string resource id, as onRemoteError passes one;
                        // any other type leaves the title unchanged.
                        setTitleOfSmsRefreshStatus(getString((Integer)errorDescription));
                    }
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        });
    }

}
