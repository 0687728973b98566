/*
 * List of authorized operations: the loader selects transaction rows whose custom_oper_type is
 * AUTH. getHeaders adds an empty-state view when there are no rows. It adds a totals header when
 * the params carry totals, the cursor has rows, both dates are set and the account type check
 * passes. AuthItemViewBinder fills each row from an Operation parsed from the cursor: date,
 * amount, name and details, the incoming-balance block, MCC, and a date separator.
 */
package ru.raltenor.ux.ib;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.CardUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;

public class OperListAuthFragment extends OperListBaseFragment {
    @SuppressWarnings("unused")
    public static final String TAG = OperListAuthFragment.class.getSimpleName();
    /**
     * Appended to a date-only end date to make an end-of-day timestamp, turning "dd.MM.yyyy" into
     * "dd.MM.yyyy 23:59:59".
     */
    public static final String LAST_DAY_SECOND = " 23:59:59";

    /**
     * список операций авторизованных
     *
     * @param initialParams параметры запроса
     */
    public static OperListAuthFragment newInstance(OperListResultParams initialParams) {
        OperListAuthFragment fragment = new OperListAuthFragment();
        Bundle args = new Bundle();
        // Params go into the fragment arguments, so they survive recreation of the fragment.
        OperListBaseFragment.writeParamsToBundle(args, initialParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<Cursor> createLoaderGetOperations() {
        // A null projection and a null sort order leave the columns and the row order to the
        // provider; the type is bound as a selection argument.
        return new CursorLoader(
                getActivity(),
                RaltenorContract.Transaction.URI_CONTENT,
                null,
                "custom_oper_type = ? ",
                new String[]{"AUTH"},
                null
        );
    }

    @Override
    public int getItemListLayoutId() {
           return R.layout.list_transactions_auth;
      }

    @Override
    public List<View> getHeaders(Cursor cursor) {
        // The empty-state view, if any, comes before the totals header.
        List<View> headers = new ArrayList<>();
        // в случае, если нет ни одной записи
        if (isCursorEmpty(cursor)) {
            headers.add(createCursorEmptyStatusView(getString(R.string.avtorizovannie_operacii), getString(R.string.operacii_otsutstvuyut)));
        }
        // Without totals, only the empty-state view (if any) is returned.
        if (!getParams().hasTransactionListTotal()) return headers;

        if (!isCursorEmpty(cursor)) {

            boolean fromDateExist = !TextUtils.isEmpty(getParams().getStartDate());
            boolean toDateExist = !TextUtils.isEmpty(getParams().getEndDate());

            if (fromDateExist && toDateExist && isAccountTypeIsSupplementOrCard()) {

                //Header Info
                View vLayout = getActivity().getLayoutInflater().inflate(R.layout.list_transactions_header, null);
                LinearLayout llHeader = (LinearLayout) vLayout.findViewById(R.id.ll_header);
                visible(llHeader);
                TextView tvHeader = (TextView) vLayout.findViewById(R.id.tv_header);
                visible(tvHeader);
                // If the end date equals today in dd.MM.yyyy form, the header shows the current
                // time with seconds. Otherwise it shows the end date at 23:59:59. If parsing
                // fails, the value stays at today's date without a time.
                String endDate = DateUtils.getNow(DateUtils.DDMMYYYY_FORMAT);
                if (endDate.equals(getParams().getEndDate())) {
                    endDate = DateUtils.getNow(DateUtils.DDMMYYYYHHMMSS_FORMAT);
                } else {
                    try {
                        // The end date is parsed with DDMMYY_FORMAT, reformatted as DDMMYYYY,
                        // given LAST_DAY_SECOND and then converted with the full timestamp
                        // pattern.
                        Date convertedParamsFromDate = DateUtils.DDMMYY_FORMAT.parse(getParams().getEndDate());
                        endDate = DateUtils.convert(DateUtils.DDMMYYYY_FORMAT.format(convertedParamsFromDate) + LAST_DAY_SECOND, "dd.MM.yyyy HH:mm:ss");
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
                String transactionListTotalHeader = getString(R.string.avtorizovannie_informacia_is_shapki___na, endDate);
                // The formatted resource string is rendered as HTML.
                tvHeader.setText(Html.fromHtml(transactionListTotalHeader));

                //Заблокировано средств
                View llZablokirovanoSredstv = vLayout.findViewById(R.id.ll_zablokirovano_sredstv);
                visible(llZablokirovanoSredstv);
                TextView tvZablokirovanoSredstvValue = (TextView) vLayout.findViewById(R.id.tv_zablokirovanno_sredstv_value);

                // The reserved sum is cleaned as a double, cleaned again as a string, and followed
                // by the currency name from the params.
                String reservedSum = cleanNumberString(cleanNumberDouble(getParams().transactionListTotal.reservedSum)) + " " + getParams().getCurrName(getActivity());
                tvZablokirovanoSredstvValue.setText(reservedSum);

                //Кредитный лимит
                View llKreditniyLimit = vLayout.findViewById(R.id.ll_kreditniy_limit);
                // Of the three totals rows, only the blocked-funds row is shown; credit limit,
                // available sum and its delimiter are hidden.
                gone(llKreditniyLimit);
                //Сумма доступная к использованию
                View llSummaDostupnayaKIspolsovaniyu = vLayout.findViewById(R.id.ll_summa_dostupnaya_k_ispolsovaniyu);
                gone(llSummaDostupnayaKIspolsovaniyu);
                View exDelimiterSummaDostupnayaKIspolsovaniyu = (View) vLayout.findViewById(R.id.ex_delimiter_summa_dostupnaya_k_ispolsovaniyu);
                gone(exDelimiterSummaDostupnayaKIspolsovaniyu);
                headers.add(vLayout);
            }
        }
        return headers;
    }


    /**
     * Moves the cursor to the first row; it returns true only when there is no row to move to.
     */
    public final boolean isCursorEmpty(Cursor cursor) {
        return !cursor.moveToFirst();
    }


    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new OperListItemClickListener();
    }


    @Override
    public OperListItemViewBinder getOperListItemViewBinder() {
        return new AuthItemViewBinder();
    }

    public class AuthItemViewBinder extends OperListItemViewBinder {

        @Override
        public void bind(Cursor cursor, View itemView) {

            // The row is parsed once, and each bind step below reads the same Operation.
            Operation operation = this.parseOperation(cursor);

            // дата операции
            bindOperDate(itemView, operation);

            // сумма операции
            bindAmount(itemView, operation);

            // название операции и другие значимые данные
            bindTransName(itemView, operation);

            // входящий остаток
            bindIncomingBalance(cursor, itemView);

            // название мсс операции
            bindMcc(itemView, operation);

            // разделитель для даты операции
            showDateHeaderIfNeed((LinearLayout) itemView.findViewById(R.id.ex_ll_dateLayout), (TextView) itemView.findViewById(R.id.ex_tv_dateHeader), getPreviousOperTransDate(cursor), operation.getOperTransDate());
        }

        /**
         * An empty date makes the view invisible rather than gone, so the row keeps its layout.
         */
        public final void bindOperDate(View itemView, Operation operation) {
            // обработка даты транзакции
            TextView tvOperDate = (TextView) itemView.findViewById(R.id.tv_operDate);

            String date = operation.getOperTransDate();
            if (!TextUtils.isEmpty(date)) {
                visible(tvOperDate);
                tvOperDate.setText(date);
            } else {
                invisible(tvOperDate);
            }
        }

        /**
         * The main amount is always shown; the original transaction amount is optional, and the
         * layout may not have views for it.
         */
        public final void bindAmount(View itemView, Operation operation) {
            // обработка суммы
            TextView tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            visible(tvAmount);
            tvAmount.setText(operation.formatAmount(getActivity(), getParams()));

            // исходная сумма в валюте (доп)
            LinearLayout exLlTransAmount = (LinearLayout) itemView.findViewById(R.id.ex_ll_transAmount);
            TextView exTvTransAmount = (TextView) itemView.findViewById(R.id.ex_tv_transAmount);
            if (exLlTransAmount != null && exTvTransAmount != null) {
                // A null transAmount hides the block. Otherwise the block shows the cleaned amount
                // and the currency name, for example 10.5 becomes "10.5 " plus the name for
                // transCurr.
                if (operation.transAmount != null) {
                    String exAmountValue = cleanNumberDouble(operation.transAmount) + " " + getCurrName(operation.transCurr);
                    visible(exLlTransAmount);
                    exTvTransAmount.setText(exAmountValue);
                } else {
                    gone(exLlTransAmount);
                }
            }
        }

        public final void bindTransName(View itemView, Operation operation) {
            // обработка названия операции
            TextView tvTransName = (TextView) itemView.findViewById(R.id.tv_transName);
            if (tvTransName != null) {
                visible(tvTransName);
                // With no details, only transName is shown; with details, a composed description
                // or the details alone is shown.
                if (TextUtils.isEmpty(operation.transDetails)) {
                    // Если поле TRANSDETAILS отсутствует, вывести: {TRANSNAME}
                    tvTransName.setText(operation.transName);
                } else {
                    // если поле TRANSDETAILS доступно вывести тип операции. Пример заполнения: {Description}. {TRANSDATE} {CARDNUM}, сумма {TRANSAMOUNT} {Currency}, {TRANSDETAILS}( {MCC} {MCCDESC}). . Данные доп. полей отполяются только при наличии.
                    String value;
                    // Composition needs both a card number and an amount. The four branches pick a
                    // template by MCC data: neither code nor description, description only, code
                    // only, or both (description before code).
                    if (!TextUtils.isEmpty(operation.cardNum) && operation.transAmount != null) {
                        if (TextUtils.isEmpty(operation.mcc) && TextUtils.isEmpty(operation.mccDesc)) {
                            value = getString(R.string.x_x__karta_x__summa_x_x__mesto_x, operation.getTransTypeName(getActivity()), DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"), operation.cardNum, cleanNumberDouble(operation.transAmount), getCurrName(operation.transCurr), operation.transDetails);
                        } else if (TextUtils.isEmpty(operation.mcc)) {
                            value = getString(R.string.x_x__karta_x__summa_x_x__mesto_x_mcc_x, operation.getTransTypeName(getActivity()), DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"), operation.cardNum, cleanNumberDouble(operation.transAmount), getCurrName(operation.transCurr), operation.transDetails, operation.mccDesc);
                        } else if (TextUtils.isEmpty(operation.mccDesc)) {
                            value = getString(R.string.x_x__karta_x__summa_x_x__mesto_x_mcc_x, operation.getTransTypeName(getActivity()), DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"), operation.cardNum, cleanNumberDouble(operation.transAmount), getCurrName(operation.transCurr), operation.transDetails, operation.mcc);
                        } else {
                            value = getString(R.string.x_x__karta_x__summa_x_x__mesto_x_mcc_x_x, operation.getTransTypeName(getActivity()), DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"), operation.cardNum, cleanNumberDouble(operation.transAmount), getCurrName(operation.transCurr), operation.transDetails, operation.mccDesc, operation.mcc);
                        }
                    } else {
                        // если нет каких-нибудь данных - выводим TRANSDETAILS
                        value = operation.transDetails;
                    }
                    tvTransName.setText(value);
                }
            }

            // обработка деталей или названия операции, если деталей нет
            TextView tvDetailsName = (TextView) itemView.findViewById(R.id.tv_detailsName);
            TextView tvDetailsValue = (TextView) itemView.findViewById(R.id.tv_detailsValue);
            if (tvDetailsName != null && tvDetailsValue != null) {
                // Starting from empty strings clears recycled row content when there are neither
                // details nor a name.
                String nameValue = "";
                String value = "";

                //Место
                if (!TextUtils.isEmpty(operation.transDetails)) {
                    nameValue = getString(R.string.mesto);
                    value = operation.transDetails;
                } else {//Детализация
                    if (!TextUtils.isEmpty(operation.transName)) {
                        nameValue = getString(R.string.detalizaciya);
                        value = operation.transName;
                    }
                }

                tvDetailsName.setText(nameValue);
                tvDetailsValue.setText(value);
            }

            // обработка карты или счета
            TextView tvDebtMethodName = (TextView) itemView.findViewById(R.id.tv_debtMethodName);
            TextView tvDebtMethodValue = (TextView) itemView.findViewById(R.id.tv_debtMethodValue);
            if (tvDebtMethodName != null && tvDebtMethodValue != null) {
                String nameValue;
                String value;
                // A card number is shown masked under the card label; without one, the account
                // number is shown under the account label.
                if (!TextUtils.isEmpty(operation.cardNum)) {
                    nameValue = getString(R.string.karta);
                    value = CardUtils.maskedFormatNumberOfCard(operation.cardNum);
                } else {
                    nameValue = getString(R.string.schet);
                    value = operation.accountNumber;
                }
                tvDebtMethodName.setText(nameValue);
                tvDebtMethodValue.setText(value);
            }
        }

        public final void bindMcc(View itemView, Operation operation) {

            TextView tvMcc = (TextView) itemView.findViewById(R.id.tv_mcc);
            // With neither mcc nor mccDesc the view is hidden, which matters
            // for recycled rows.
            if (tvMcc != null) {
                // A description with a code uses the two-value template; a description or a code
                // alone uses the one-value template.
                if (!TextUtils.isEmpty(operation.mccDesc)) {
                    visible(tvMcc);

                    if (!TextUtils.isEmpty(operation.mcc)) {
                        tvMcc.setText(getString(R.string.mcc_with_code, operation.mccDesc, operation.mcc));
                    } else {
                        tvMcc.setText(getString(R.string.mcc_one_param, operation.mccDesc));
                    }
                } else if (!TextUtils.isEmpty(operation.mcc)) {
                    visible(tvMcc);
                    tvMcc.setText(getString(R.string.mcc_one_param, operation.mcc));
                } else {
                    gone(tvMcc);
                }
            }
        }

        public final void bindIncomingBalance(Cursor cursor, View itemView) {
            // обработка входящего остатка
            LinearLayout llVhodOstatok = (LinearLayout) itemView.findViewById(R.id.ll_vhod_ostatok);
            TextView tvVhodOstatokName = (TextView) itemView.findViewById(R.id.tv_vhod_ostatok_name);
            TextView tvVhodOstatokValue = (TextView) itemView.findViewById(R.id.tv_vhod_ostatok_value);

            // The value view is always hidden; the block only carries its label.
            gone(tvVhodOstatokValue);

            // Only the list's first row shows the incoming-balance block, titled with the
            // authorized-operations string; other rows hide it so recycled views do not keep it.
            if (cursor.isFirst()) {
                visible(llVhodOstatok);
                tvVhodOstatokName.setText(R.string.avtorizovannie_operacii);
            } else {
                gone(llVhodOstatok);
            }
        }
    }

}
