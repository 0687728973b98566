/*
 * Loads transaction rows whose custom_oper_type is "CANCEL" or "FAIL" and lists them with one
 * section label per type. When loading finishes, findPositions finds the first row of each type
 * and stores it in positions before the base handler runs. getHeaders, getFooters and
 * CancelItemViewBinder.bindBalance then read positions. The header and footer add an empty-state
 * view for a missing CANCEL or FAIL group, and each row gets a label only if it opens its group.
 * Each row also shows its date, amounts, place, MCC and card or account.
 */
package ru.raltenor.ux.ib;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.CardUtils;
import ru.raltenor.utils.project.DateUtils;

public class OperListCancelFragment extends OperListBaseFragment {

    /**
     * Stays null until the first load finishes, and is also null after a load that returned no
     * rows; it is replaced on every load.
     */
    public CancelFailPositions positions;

    /**
     * Fragments must keep a public no-argument constructor so the system can recreate them; the
     * parameters travel in the arguments bundle instead.
     */
    public OperListCancelFragment() {
    }

    /**
     * Lets the inner binder read the enclosing fragment's positions through
     * OperListCancelFragment.this.
     */
    public static CancelFailPositions getPositions(OperListCancelFragment fragment) {
        return fragment.positions;
    }

    /**
     * The parameters are written into the arguments bundle, so they outlive recreation of the
     * fragment.
     */
    public static OperListCancelFragment newInstance(
            OperListResultParams operationsResultParams) {
        OperListCancelFragment fragment = new OperListCancelFragment();
        Bundle bundle = new Bundle();
        writeParamsToBundle(bundle, operationsResultParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemListLayoutId() {
        return R.layout.list_transactions_cancel;
    }

    @Override
    public Loader<Cursor> createLoaderGetOperations() {
        Uri uri = RaltenorContract.Transaction.URI_CONTENT;

        // Both placeholders are bound in order from selectionArgs, so the query matches rows of
        // either type.
        final String selection = "custom_oper_type"
                + " = ? "
                + "OR "
                + "custom_oper_type"
                + " = ? ";

        String[] selectionArgs = {"CANCEL", "FAIL"};

        // Sorting by custom_oper_type groups rows by type, and findPositions depends on that
        // grouping: it treats the rows as at most two unbroken blocks.
        return new CursorLoader(getActivity(), uri, null, selection,
                selectionArgs, "custom_oper_type");
    }

    /**
     * Returns null for an empty cursor. Otherwise it records the first row's position under its
     * type, then stops at the first row whose type differs and records that row too. For example,
     * rows CANCEL, CANCEL, FAIL, FAIL give cancelPosition 0 and failPosition 2. Rows FAIL, FAIL
     * give failPosition 0 and a null cancelPosition.
     */
    public final CancelFailPositions findPositions(Cursor cursor) {
        Integer failPosition = null;
        Integer cancelPosition = null;

        // The scan moves the cursor, so the caller's position is saved here first.
        int startPosition = cursor.getPosition();

        if (cursor.moveToFirst()) {
            int iOperType = cursor.getColumnIndex("custom_oper_type");
            String operType = null;

            do {
                // If the first row's type is null, operType stays null and the next row is treated
                // as the first one.
                if (operType == null) {
                    operType = cursor.getString(iOperType);

                    if ("CANCEL".equals(operType)) {
                        cancelPosition = cursor.getPosition();
                    } else if ("FAIL".equals(operType)) {
                        failPosition = cursor.getPosition();
                    }
                } else {
                    // текущая операция отличается от предыдущей
                    if (!operType.equals(cursor.getString(iOperType))) {
                        String curType = cursor.getString(iOperType);

                        if ("CANCEL".equals(curType)) {
                            cancelPosition = cursor.getPosition();
                        } else if ("FAIL".equals(curType)) {
                            failPosition = cursor.getPosition();
                        }

                        // Later rows are not scanned: with grouped rows, a second type change
                        // cannot happen.
                        break;
                    }
                }
            } while (cursor.moveToNext());

            // A start position of 0 or -1 is not restored. In that case the cursor stays where the
            // scan stopped: on the differing row, or past the last row.
            if (startPosition > 0) {
                cursor.moveToPosition(startPosition);
            }

            return new CancelFailPositions(failPosition, cancelPosition);
        }

        return null;
    }

    @Override
    public List<View> getHeaders(Cursor cursor) {
        List<View> views = new ArrayList<>();

        // The moveToFirst check runs first, so an empty cursor never reaches positions, which is
        // null in that case.
        if (!cursor.moveToFirst() || positions.isNullCancelPosition()) {
            views.add(createCursorEmptyStatusView(getString(R.string.otmenenniy_s_po, getParams().getStartDate(), getParams().getEndDate()), getString(R.string.operacii_otsutstvuyut)));
        }

        return views;
    }

    @Override
    public List<View> getFooters(Cursor cursor) {
        List<View> views = new ArrayList<>();

        // Same rule as the header, but for the FAIL group: the not-authorised message is added
        // when there are no rows or no FAIL row was found.
        if (!cursor.moveToFirst() || positions.isNullFailPosition()) {
            views.add(createCursorEmptyStatusView(getString(R.string.ne_avtorizovannie_s_po, getParams().getStartDate(), getParams().getEndDate()), getString(R.string.operacii_otsutstvuyut)));
        }

        return views;
    }

    @Override
    public OperListItemViewBinder getOperListItemViewBinder() {
        return new CancelItemViewBinder();
    }

    @Override
    public void handleFinishLoaderGetOperations(Cursor cursor) {
        // Set before the base handler, so that header, footer and binder code called during that
        // handling reads this cursor's positions and not the previous load's.
        positions = findPositions(cursor);

        super.handleFinishLoaderGetOperations(cursor);
    }

    /**
     * A null field means that no row of that type was found; the int getters map null to -1.
     */
    public static class CancelFailPositions {
        public Integer failPosition;
        public Integer cancelPosition;

        /**
         * -1 never equals a bound row's position, so comparing it with a row position cannot
         * select a row.
         */
        public int getCancelPosition() {
            return isNullCancelPosition() ? -1 : cancelPosition;
        }

        public int getFailPosition() {
            return isNullFailPosition() ? -1 : failPosition;
        }

        public boolean isNullCancelPosition() {
            return isNull(cancelPosition);
        }

        public boolean isNullFailPosition() {
            return isNull(failPosition);
        }

        public final boolean isNull(Integer position) {
            return position == null;
        }

        public CancelFailPositions(Integer failPosition, Integer cancelPosition) {
            this.failPosition = failPosition;
            this.cancelPosition = cancelPosition;
        }
    }

    /**
     * Fills one row: first the fields, then the group label, then a date header. The date header
     * is shown only when showDateHeaderIfNeed decides so from this row's date and the previous
     * row's date.
     */
    public class CancelItemViewBinder extends OperListItemViewBinder {
        @Override
        public void bind(Cursor cursor, View view) {
            Operation operation = parseOperation(cursor);

            bindOperDate(view, operation);
            bindAmount(view, operation);
            bindTransDetails(view, operation);
            bindMcc(view, operation);
            bindBalance(view, operation, cursor.getPosition());

            LinearLayout ll_dateLayout = (LinearLayout) view
                    .findViewById(R.id.ex_ll_dateLayout);
            TextView tv_dateHeader = (TextView) view
                    .findViewById(R.id.ex_tv_dateHeader);
            String prevTransDate = getPreviousOperTransDate(cursor);
            String curTransDate = operation.getOperTransDate();

            showDateHeaderIfNeed(ll_dateLayout, tv_dateHeader, prevTransDate,
                    curTransDate);
        }

        /**
         * Shows the group label only on the first row of each type. For example, with CANCEL rows
         * 0 and 1 and a FAIL row 2: row 0 gets the cancelled label, row 1 hides it and row 2 gets
         * the not-authorised label. If no position is recorded for a type, every row of that type
         * shows the label.
         */
        public final void bindBalance(View view, Operation operation, int curPosition) {
            LinearLayout ll_vhod_ostatok = (LinearLayout) view.findViewById(R.id.ll_vhod_ostatok);
            TextView tv_vhod_ostatok_name = (TextView) view.findViewById(R.id.tv_vhod_ostatok_name);

            // Rows of any other type leave the label's visibility as it was.
            if ("CANCEL".equalsIgnoreCase(operation.customOperType)) {
                boolean showCurrent = getPositions(OperListCancelFragment.this).getCancelPosition() == curPosition;

                if (getPositions(OperListCancelFragment.this).isNullCancelPosition() || showCurrent) {
                    visible(ll_vhod_ostatok);
                    tv_vhod_ostatok_name.setText(getString(R.string.otmenenniy_s_po, getParams().getStartDate(), getParams().getEndDate()));
                } else {
                    gone(ll_vhod_ostatok);
                }

            } else if ("FAIL".equalsIgnoreCase(operation.customOperType)) {
                boolean showCurrent = getPositions(OperListCancelFragment.this).getFailPosition() == curPosition;

                if (getPositions(OperListCancelFragment.this).isNullFailPosition() || showCurrent) {
                    visible(ll_vhod_ostatok);
                    tv_vhod_ostatok_name.setText(getString(R.string.ne_avtorizovannie_s_po, getParams().getStartDate(), getParams().getEndDate()));
                } else {
                    gone(ll_vhod_ostatok);
                }
            }
        }

        /**
         * An empty date uses invisible here, while the other optional fields use gone.
         */
        public final void bindOperDate(View view, Operation operation) {
            TextView tv_operDate = (TextView) view.findViewById(R.id.tv_operDate);

            String operTransDate = operation.getOperTransDate();

            if (!TextUtils.isEmpty(operTransDate)) {
                visible(tv_operDate);

                tv_operDate.setText(operTransDate);
            } else {
                invisible(tv_operDate);
            }
        }

        /**
         * The main amount is always shown, formatted by the operation with the fragment
         * parameters. The transaction-currency line is optional in the layout.
         */
        public final void bindAmount(View view, Operation operation) {
            TextView tv_sum_oper = (TextView) view.findViewById(R.id.tv_amount);

            visible(tv_sum_oper);
            tv_sum_oper.setText(operation.formatAmount(getActivity(), getParams()));

            LinearLayout ll_transAmount = (LinearLayout) view.findViewById(R.id.ex_ll_transAmount);
            TextView tv_transAmount = (TextView) view.findViewById(R.id.ex_tv_transAmount);

            // The layout may lack the transaction-amount views; in that case only the main amount
            // is bound.
            if (ll_transAmount == null || tv_transAmount == null) {
                return;
            }

            // The transaction amount is shown next to the name of its own currency, which comes
            // from transCurr.
            if (operation.transAmount != null) {
                visible(ll_transAmount);

                tv_transAmount.setText(cleanNumberDouble(operation.transAmount) + " " + getCurrName(operation.transCurr));
            } else {
                gone(ll_transAmount);
            }
        }


        /**
         * Binds four optional blocks independently: title, card or account, place or details, and
         * response name. A view missing from the layout is skipped.
         */
        public final void bindTransDetails(View view, Operation operation) {

            TextView tv_transName = (TextView) view.findViewById(R.id.tv_transName);
            if (tv_transName != null) {

                visible(tv_transName);

                // Without transDetails the title is just transName. Otherwise it is built from an
                // HTML template.
                if (TextUtils.isEmpty(operation.transDetails)) {
                    tv_transName.setText(operation.transName);
                } else {
                    String transName;

                    // Chooses the template by which MCC parts exist. One part alone uses the
                    // single-MCC template with that part. Both parts use the template that takes
                    // description and code. Neither uses the template without MCC.
                    if (!TextUtils.isEmpty(operation.mcc) || !TextUtils.isEmpty(operation.mccDesc)) {
                        if (TextUtils.isEmpty(operation.mcc)) {
                            transName = getString(R.string.x_x__karta_x__summa_x_x__mesto_x__mcc_x__x,
                                    operation.getTransTypeName(getActivity()),
                                    DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"),
                                    operation.cardNum,
                                    cleanNumberDouble(operation.transAmount),
                                    getCurrName(operation.transCurr),
                                    operation.transDetails,
                                    operation.mccDesc,
                                    operation.respName);
                        } else if (TextUtils.isEmpty(operation.mccDesc)) {
                            // Same template as the branch above, but filled with the MCC code
                            // because the description is empty.
                            transName = getString(R.string.x_x__karta_x__summa_x_x__mesto_x__mcc_x__x,
                                    operation.getTransTypeName(getActivity()),
                                    DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"),
                                    operation.cardNum,
                                    cleanNumberDouble(operation.transAmount),
                                    getCurrName(operation.transCurr),
                                    operation.transDetails,
                                    operation.mcc,
                                    operation.respName);
                        } else {
                            // Both MCC parts are present, so the wider template gets the
                            // description and then the code.
                            transName = getString(R.string.x_x__karta_x__summa_x_x__mesto_x__mcc_x_x__x,
                                    operation.getTransTypeName(getActivity()),
                                    DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"),
                                    operation.cardNum,
                                    cleanNumberDouble(operation.transAmount),
                                    getCurrName(operation.transCurr),
                                    operation.transDetails,
                                    operation.mccDesc,
                                    operation.mcc,
                                    operation.respName);
                        }
                    } else {
                        // Neither MCC part is present, so the template without an MCC slot is
                        // used. The other arguments keep the same order as in the branches above.
                        transName = getString(R.string.x_x__karta_x__summa_x_x__mesto_x__x,
                                operation.getTransTypeName(getActivity()),
                                DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"),
                                operation.cardNum,
                                cleanNumberDouble(operation.transAmount),
                                getCurrName(operation.transCurr),
                                operation.transDetails,
                                operation.respName);
                    }

                    // The templates contain markup, so the text is parsed as HTML instead of being
                    // set as plain text.
                    tv_transName.setText(Html.fromHtml(transName));
                }
            }

            TextView tv_debtMethodName = (TextView) view.findViewById(R.id.tv_debtMethodName);
            TextView tv_debtMethodValue = (TextView) view.findViewById(R.id.tv_debtMethodValue);
            if (tv_debtMethodName != null && tv_debtMethodValue != null) {
                String name;
                String value;

                // A non-empty card number wins and is shown masked by CardUtils; otherwise the
                // account number is shown under the account label.
                if (!TextUtils.isEmpty(operation.cardNum)) {
                    name = getString(R.string.karta);
                    value = CardUtils.maskedFormatNumberOfCard(operation.cardNum);
                } else {
                    name = getString(R.string.schet);
                    value = operation.accountNumber;
                }

                tv_debtMethodName.setText(name);
                tv_debtMethodValue.setText(value);
            }


            TextView tv_detailsName = (TextView) view.findViewById(R.id.tv_detailsName);
            TextView tv_detailsValue = (TextView) view.findViewById(R.id.tv_detailsValue);
            if (tv_detailsName != null && tv_detailsValue != null) {
                // Both start empty, so when neither transDetails nor transName exists, both views
                // are set to empty text.
                String name = "";
                String value = "";
                if (!TextUtils.isEmpty(operation.transDetails)) {
                    name = getString(R.string.mesto);
                    value = operation.transDetails;
                } else if (!TextUtils.isEmpty(operation.transName)) {
                    name = getString(R.string.detalizaciya);
                    value = operation.transName;
                }

                tv_detailsName.setText(name);
                tv_detailsValue.setText(value);
            }

            TextView tv_respName = (TextView) view.findViewById(R.id.tv_respName);
            if (tv_respName != null) {
                // An empty response name hides the view, and a non-empty one is shown as is.
                if (TextUtils.isEmpty(operation.respName)) {
                    gone(tv_respName);
                } else {
                    visible(tv_respName);

                    tv_respName.setText(operation.respName);
                }
            }
        }

        /**
         * Shows description and code together when both exist, otherwise whichever one exists.
         * When neither exists the view is hidden.
         */
        public final void bindMcc(View view, Operation operation) {
            TextView tv_mcc = (TextView) view.findViewById(R.id.tv_mcc);
            if (tv_mcc == null) {
                return;
            }

            if (!TextUtils.isEmpty(operation.mccDesc)) {
                visible(tv_mcc);

                if (!TextUtils.isEmpty(operation.mcc)) {
                    tv_mcc.setText(getString(R.string.mcc_with_code, operation.mccDesc, operation.mcc));
                } else {
                    tv_mcc.setText(getString(R.string.mcc_one_param, operation.mccDesc));
                }
            } else if (!TextUtils.isEmpty(operation.mcc)) {
                visible(tv_mcc);

                tv_mcc.setText(getString(R.string.mcc_one_param, operation.mcc));
            } else {
                gone(tv_mcc);
            }
        }

    }

}
