/*
 * Shows the details of a payment sent to a phone number. mapViews hands its work to
 * TaskExecutor.execute. Inside, the data is converted through JSON to IbTranDetailsResponse and
 * then to FpSendByPhoneDoc, and the debited account is looked up in the account provider by
 * doc.code. The rows are then built on the UI thread through runOnUiThread. Every row goes into
 * linear1Inner, mostly through addNameValueRow, with amounts formatted by formatAmount.
 */
package ru.raltenor.ux.ib.operdetails;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.core.util.CurrencyUtils;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.FpSendByPhoneDoc;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.PhoneEditText;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;

public class FpSendByPhoneOperAction extends BaseOperAction {

    public FpSendByPhoneOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
        super(fragment, aq, params);
    }

    public final void addNameValueRow(LinearLayout container, LayoutInflater inflater, String row1, String row2, boolean delimiter) {
        // The row is inflated without a parent and added to container at the end, so each call
        // appends one row below the previous ones.
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.list_namevalue, null);

        TextView leftText = row.findViewById(R.id.text1);
        TextView rightText = row.findViewById(R.id.text2);

        leftText.setText(row1);
        rightText.setText(row2);

        View delimiterView = row.findViewById(R.id.delimeter1);
        // The delimiter is removed with GONE rather than made invisible, so a row without one
        // takes no space for it.
        delimiterView.setVisibility(delimiter ? View.VISIBLE : View.GONE);

        container.addView(row);
    }

    public final String formatAmount(String amount) {
        // parseDouble throws NumberFormatException for non-numeric text and NullPointerException
        // for null, so amount must be a number in text form.
        double doubleValue = Double.parseDouble(amount);
        // The parsed value and the ruble currency string are passed to
        // CurrencyUtils.getCurrShortName, and its result is returned as the formatted text.
        return CurrencyUtils.getCurrShortName(getFragment().getContext(), doubleValue, fragment.getString(R.string.curr_rur));
    }

    public final Cursor queryAccountByNumber(String number, Context context) {
        String selection = "number = ?";
        String[] selectionArgs = {number};
        ContentResolver resolver = context.getContentResolver();
        // The caller owns the returned cursor and must close it; mapViews does this with
        // try-with-resources.
        return resolver.query(RaltenorContract.Account.URI_CONTENT, null, selection, selectionArgs, null);
    }

    @Override
    public void mapViews(Serializable data) {

        Context context = getFragment().getContext();

        TaskExecutor.execute(ignored -> {

            IbTranDetailsResponse ibResponse = getGson().fromJson(getGson().toJson(data), IbTranDetailsResponse.class);
            FpSendByPhoneDoc doc = getGson().fromJson(getGson().toJson(ibResponse.doc), FpSendByPhoneDoc.class);

            // Without a context the account lookup is skipped entirely.
            if (context != null) {
                try (Cursor cursor = queryAccountByNumber(doc.code, context)) {
                    // With no matching account, moveToFirst returns false and the reads below
                    // throw. The exception lands in the catch, where it is only logged.
                    cursor.moveToFirst();
                    AccsAccItem account;
                    account = new AccsAccItem();
                    account.code = cursor.getString(cursor.getColumnIndex("number"));
                    account.currency = cursor.getString(cursor.getColumnIndex("currency"));
                    account.otb = cursor.getString(cursor.getColumnIndex("otb"));
                    account.balance = cursor.getString(cursor.getColumnIndex("balance"));
                    account.type = cursor.getString(cursor.getColumnIndex("type"));
                    boolean isCredit = cursor.getInt(cursor.getColumnIndex("is_acc_credit")) == 1;
                    account.credit = isCredit;
                    boolean isCashOnly = cursor.getInt(cursor.getColumnIndex("cashOnly")) == 1;
                    account.cashOnly = isCashOnly;
                    RaltenorContract.Account.getAccountTypeFullName(Integer.parseInt(account.type), isCredit ? 1 : 0, isCashOnly);
                } catch (Exception exception) {
                    Log.e("cursor exception", exception.getLocalizedMessage());
                }
            }

            // If the fragment no longer has an activity at this point, no rows are added.
            if (getFragment().getActivity() != null) {
                getFragment().getActivity().runOnUiThread(() -> {

                    {
                        Context localContext = context;
                        LayoutInflater inflater = LayoutInflater.from(localContext);
                        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.item_phone_choose, null);

                        PhoneEditText phoneEditText = row.findViewById(R.id.phone_edit_text);

                        // Drops the first three characters of doc.phone; a value with fewer than
                        // three characters throws StringIndexOutOfBoundsException here.
                        String phoneWithoutCountryCode = doc.phone.substring(3);
                        phoneEditText.setText(phoneWithoutCountryCode);

                        // Order on screen: debit account, the phone row, recipient, bank, message,
                        // amount and commission, then the optional operation id and loan
                        // commission.
                        addNameValueRow(linear1Inner, inflater, context.getString(R.string.schet_spisaniya), doc.code, true);
                        linear1Inner.addView(row);
                        addNameValueRow(linear1Inner, inflater, context.getString(R.string.poluchatel_plateja), doc.fpIniciali, true);
                        addNameValueRow(linear1Inner, inflater, context.getString(R.string.bank_poluchatelya), doc.bankName, true);
                        addNameValueRow(linear1Inner, inflater, context.getString(R.string.fp_message_to_poluchatel), doc.message, true);
                        addNameValueRow(linear1Inner, inflater, context.getString(R.string.summa_plateja), formatAmount(doc.amount), true);
                        // commissionAmount is turned into text with String.valueOf and parsed back
                        // to a number inside formatAmount.
                        addNameValueRow(linear1Inner, inflater, context.getString(R.string.fpCommissionPerevod), formatAmount(String.valueOf(doc.commissionAmount)), true);
                        // The operation id row appears only when operId is non-empty.
                        if (doc.operId != null && !doc.operId.isEmpty()) {
                            addNameValueRow(linear1Inner, inflater, context.getString(R.string.operId), String.valueOf(doc.operId), true);
                        }
                        // The loan commission row is added only for a positive amount; zero leaves
                        // it out.
                        if (Double.parseDouble(String.valueOf(doc.loanComm)) > 0) {
                            addNameValueRow(linear1Inner, inflater, context.getString(R.string.loanCommission), formatAmount(String.valueOf(doc.loanComm)), true);
                        }
                    }

                });

            }

        }, context);
    }
}
