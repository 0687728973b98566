/*
 * Runs the form for sending a fast payment to a phone number, from account choice through a
 * server-side check to the confirmation screen. onCreateView binds the views and then wires
 * listeners, and typing an amount unlocks the phone and message fields. Once the phone field holds
 * a full-length number, validateAndCheck starts a payment check. Its answer, routed by
 * TAG_CHECK_PAYMENT through the onRemote callbacks, fills the bank widget and the shared
 * commission, loanComm, a02Id and checkPaymentResponse fields. nextStep then validates again,
 * sends buildDocJson as a prepare request, and a successful answer opens confirmation as a
 * fragment on tablets or an activity on phones.
 */
package ru.raltenor.ux.ib.pay.opers.fastpayments.sendbyphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.FpSendByPhoneDoc;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.fastpayments.CheckPaymentResponse;
import ru.raltenor.io.resp.pay.fastpayments.SelectedBank;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.PhoneEditText;
import ru.raltenor.ui.selectors.fastpayments.FpSelectedBankWidget;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.PermissionsUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;
import ru.raltenor.ux.ib.pay.confirmation.FpConfirmationActivity;

import unnamed.AccountChangeListener;

public class SendByPhoneFragment extends BaseFragment
        implements SelectedBankListener {

    /**
     * These tags route remote answers: each onRemote callback switches on the query id given when
     * the request started, so the two requests must keep distinct values.
     */
    public static final int TAG_PREPARE_DOC = 2;
    public static final int TAG_CHECK_PAYMENT = 723;

    /**
     * This is compared with the length of the phone field's full displayed text, not the raw
     * digits. Only text of exactly 16 characters counts as a complete number.
     */
    public static final int MAX_PHONE_LENGTH = 16;
    /**
     * Prepended to the raw digits in both the check request and the built document, so both carry
     * the same phone string; raw "9001234567" becomes "0079001234567".
     */
    public static final String PHONE_PREFIX = "007";

    public ImageView contactsButton;
    public TextView accountError;
    public EditText amountEditText;
    public TextView amountError;
    public EditText messageEditText;
    public PhoneEditText phoneEditText;
    public LinearLayout phoneLayout;
    public LinearLayout messageLayout;
    public LinearLayout amountLayout;
    public TextView commonError;
    public AccountChooseWidget accountChooser;
    public Button nextButton;
    public TextView phoneError;
    public TextView bankError;
    public FpSelectedBankWidget bankWidget;
    public LinearLayout bankLayout;

    /**
     * Set only from a successful check answer, and only when that answer has a non-null value;
     * buildDocJson sends 0 while it is still null.
     */
    public Double commission;

    public Gson gson = ParserUtils.newGson();
    public Double loanComm;
    /**
     * Taken from a check answer in both its error and success branches, copied into the document,
     * and reset to null as soon as nextStep starts the prepare request.
     */
    public Integer a02Id;

    /**
     * Written by all three remote callbacks, even to null; its doc.c01Id is passed back with the
     * next check request.
     */
    public CheckPaymentResponse checkPaymentResponse;

    /**
     * Number read from the contact the user picked; fillPhoneField copies it into the phone field.
     */
    public String contactPhone;



    /**
     * Arguments are an empty bundle; the fragment takes no parameters.
     */
    public static SendByPhoneFragment newInstance() {
        Bundle args = new Bundle();
        SendByPhoneFragment fragment = new SendByPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the current form and starts the check request. It re-enables the bank section before
     * any answer arrives. The bank id is null when no bank is selected, and c1 is null until an
     * earlier check returned a doc. The account must already be chosen, because getAcc() is
     * dereferenced; validateAndCheck guarantees this by running checkAccount first.
     */
    public final void requestCheckPayment() {
        String message = messageEditText.getText().toString();
        String summ = amountEditText.getText().toString();
        String phone= PHONE_PREFIX+phoneEditText.getRawText();


        String summAcc = accountChooser.getAcc().code;
        String summVal = accountChooser.getAcc().currency;
        bankLayout.setAlpha(1f);
        bankWidget.setEnabled(true);
        String bankId = null;
        if (bankWidget.getData() != null) {
            bankId = String.valueOf(bankWidget.getData().getBankId());
        }

        Integer c1 = null;
        if (checkPaymentResponse != null && checkPaymentResponse.doc != null) {
            c1 = checkPaymentResponse.doc.c01Id;
        }

        RemoteRequest.startCheckPayment(getContext(), getMessageBox(),
                TAG_CHECK_PAYMENT, summAcc, summVal,
                summ, phone, message, bankId, c1);

    }

    /**
     * Hides the common error and the four field errors. On tablets it returns without touching any
     * of them, although the individual check methods still clear their own field.
     */
    public final void clearErrors() {
        if (isTablet()) {
            return;
        }

        showFieldError(null, commonError);
        showFieldError(null, accountError);
        showFieldError(null, amountError);
        showFieldError(null, phoneError);
        showFieldError(null, bankError);
    }

    /**
     * Serialises the current form into FpSendByPhoneDoc JSON. The result is both the prepare
     * request body and the check info handed to confirmation. An account and a bank must be
     * selected, because both getters are dereferenced without a null check; nextStep runs
     * checkBank before calling this.
     */
    public final String buildDocJson() {

        FpSendByPhoneDoc doc = new FpSendByPhoneDoc();
        doc.code = accountChooser.getAcc().code;
        doc.currCode = accountChooser.getAcc().currency;
        doc.amount = amountEditText.getText().toString();
        // A null commission or loanComm, meaning no successful check supplied one, is sent as 0.
        doc.commissionAmount = commission == null ? 0d:commission;
        doc.loanComm = loanComm == null ? 0d:loanComm;
        doc.phone = PHONE_PREFIX+ phoneEditText.getRawText();
        doc.bankId = String.valueOf(bankWidget.getData().getBankId());
        doc.bankName = String.valueOf(bankWidget.getData().getName());
        doc.message = messageEditText.getText().toString();
        doc.a02Id = a02Id;

        return gson.toJson(doc);
    }

    /**
     * The contacts button and bank widget start disabled. FormEnableWatcher enables the button
     * once an amount is typed, and requestCheckPayment enables the bank widget.
     */
    public final void setupListeners() {
        contactsButton.setEnabled(false);
        // The picker opens only when the permission helper runs the callback. Its result comes
        // back to onActivityResult under request code 598.
        contactsButton.setOnClickListener((v) -> PermissionsUtils.checkPhoneContactsPermittions(getActivity(), () -> {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.vybor_kontakta)), 598);
        }));
        nextButton.setOnClickListener((v) -> nextStep());


        // Whether the amount is empty decides whether the phone and message sections are usable.
        amountEditText.addTextChangedListener(new FormEnableWatcher());
        bankWidget.setSelectedBankListener(this);
        bankWidget.setEnabled(false);

        accountChooser.setOnAccountChangeListener(new AccountChangeListener(this));

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearErrors();
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged and consumed and reset in afterTextChanged, so each edit is
            // handled once.
            public boolean phoneChanged = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneChanged = true;
                // Any phone edit drops the selected bank, so a bank chosen for an earlier number
                // is never kept. checkBank then fails until a new check supplies a default or the
                // user picks one.
                bankWidget.setData(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearErrors();
                // A complete phone number triggers the payment check, otherwise the bank choice is locked
                if (phoneChanged) {
                    if (s.length() == MAX_PHONE_LENGTH) {
                        validateAndCheck();
                    } else {
                        bankLayout.setAlpha(0.5f);
                        bankWidget.setEnabled(false);
                    }
                    phoneChanged = false;
                }

            }
        });
    }

    /**
     * Must run before setupListeners, which dereferences every field assigned here.
     */
    public final void bindViews(View view) {
        commonError = view.findViewById(R.id.textView_error);
        nextButton = view.findViewById(R.id.btnNext);
        contactsButton = view.findViewById(R.id.ivContacts);
        accountError = view.findViewById(R.id.fpAccounterror);
        amountLayout = view.findViewById(R.id.fpllAmountPlategh);
        messageLayout = view.findViewById(R.id.fpllMessagePoluchatel);
        messageEditText = view.findViewById(R.id.fpMessageToPoluchatel);
        phoneLayout = view.findViewById(R.id.phoneLayout);
        amountEditText = view.findViewById(R.id.etAmount);
        amountError = view.findViewById(R.id.fpSummAmountError);

        phoneError = view.findViewById(R.id.fpPhoneNumberError);
        bankLayout = view.findViewById(R.id.fpllBankPoluchatel);
        bankError = view.findViewById(R.id.fpBankChooseError);
        bankWidget = view.findViewById(R.id.fpChoosenBankPoluchatel);

        accountChooser = view.findViewById(R.id.account_schet_spisaniniya);
        phoneEditText = view.findViewById(R.id.fpPhoneNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fast_payment_send_by_phone, container, false);

        bindViews(v);
        setupListeners();

        return v;
    }

    /**
     * Enables amount entry only for an account with a non-empty code. Nothing here disables it
     * again when the account becomes unusable.
     */
    public void onAccountSelected() {
        clearErrors();
        if (accountChooser.getAcc() != null && !TextUtils.isEmpty(accountChooser.getAcc().code)) {
            amountEditText.setEnabled(true);
            amountLayout.setAlpha(1f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        clearErrors();
    }

    /**
     * Reads the picked contact's phone number off the UI thread, then fills the phone field on it.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // 598 is the request code of the contact picker
        if (598 == requestCode && Activity.RESULT_OK == resultCode) {
            if (intent != null) {
                new AsyncTask<Void, Void, Cursor>() {
                    @Override
                    public Cursor doInBackground(Void... urls) {
                        Uri uri = intent.getData();
                        if (uri == null) {
                            return null;
                        }
                        // The last path segment of the returned URI is used as the phone row's _ID
                        // in the query below.
                        String contactId = uri.getLastPathSegment();
                        if (contactId == null) {
                            return null;
                        }

                        ContentResolver cr = getActivity().getContentResolver();

                        return cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone._ID + " = ? ",
                                new String[]{contactId},
                                null);

                    }

                    @Override
                    public void onPostExecute(Cursor cursor) {
                        if (cursor == null) {
                            return;
                        }

                        try {
                            if (cursor.moveToFirst()) {
                                contactPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Setting the text fires the phone watcher, so a contact whose
                                // text reaches 16 characters starts the payment check
                                // automatically.
                                fillPhoneField();
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        } finally {
                            cursor.close();
                        }
                    }
                }.execute();
            }
        }

    }

    /**
     * A null or empty contact number leaves whatever the user already typed.
     */
    public final void fillPhoneField() {
        if (TextUtils.isEmpty(contactPhone)) {
            return;
        }

        phoneEditText.setText(contactPhone);
    }

    /**
     * The TAG_CHECK_PAYMENT case has no break. After storing the answer it falls into the
     * TAG_PREPARE_DOC case, so both requests start the progress bar.
     */
    @Override
    public void onRemoteRunning(int queryId, Bundle answer) {
        CheckPaymentResponse results;
        switch (queryId) {
            case TAG_CHECK_PAYMENT:
                results = (CheckPaymentResponse) answer.getSerializable("extra_results");
                // This compares references, and whatever the bundle holds is stored, including
                // null.
                if (checkPaymentResponse != results) {
                    checkPaymentResponse = results;
                }
            case TAG_PREPARE_DOC:
                setRefreshing2(true);
                break;
        }

    }


    /**
     * Handles completed requests. A check answer rebuilds the bank selection and fee fields. A
     * prepare answer opens confirmation or shows its error. An expired session in either answer
     * ends the host activity instead.
     */
    @Override
    public void onRemoteFinished(int queryId, Bundle answer) {
        DocPrepareResponse results;
        CheckPaymentResponse paymentResponse;

        switch (queryId) {
            case TAG_CHECK_PAYMENT:
                paymentResponse = (CheckPaymentResponse) answer.getSerializable("extra_results");
                if (checkPaymentResponse != paymentResponse) {
                    checkPaymentResponse = paymentResponse;
                }
                setRefreshing2(false);
                if (hasErrorSessionExpired(answer)) {
                    markSessionExpired();
                } else {
                    // The bank is cleared before the answer is applied, so any failure branch
                    // below leaves no bank selected.
                    bankWidget.setData(null);

                    if (paymentResponse != null) {
                        // A non-empty checkResult means the check failed. Only the first entry's
                        // message is shown, under the bank field, and commission and loanComm are
                        // left unchanged.
                        if (paymentResponse.checkResult != null && paymentResponse.checkResult.length != 0) {

                            if (paymentResponse.doc != null && paymentResponse.doc.a02Id != null) {
                                a02Id = paymentResponse.doc.a02Id;
                            }

                            showFieldError(paymentResponse.checkResult[0].errorMessage, bankError);
                        } else {
                            // Success needs a doc and no error. A doc that comes with an error
                            // falls to the error dialog below.
                            if (paymentResponse.doc != null && paymentResponse.error == null) {

                                if (paymentResponse.doc.defaultBank != null) {
                                    bankWidget.setDefaultSelectedData(paymentResponse.doc.defaultBank);
                                    bankWidget.setData(paymentResponse.doc.defaultBank, false);
                                } else {
                                    bankWidget.setDefaultSelectedData(null);
                                    bankWidget.setData(null);
                                }

                                // A null value keeps the previous one. A commission from an
                                // earlier check therefore survives an answer that omits it.
                                if (paymentResponse.doc.commission != null)
                                    commission = paymentResponse.doc.commission;

                                if (paymentResponse.doc.loanComm != null)
                                    loanComm = paymentResponse.doc.loanComm;

                                if (paymentResponse.doc.a02Id != null) {
                                    a02Id = paymentResponse.doc.a02Id;
                                }
                            } else if (paymentResponse.error != null) {
                                AlertDialogUtils.showError((FragmentActivity) getContext(), paymentResponse.error.text);
                            } else {
                                AlertDialogUtils.showError((FragmentActivity) getContext(), R.string.error_internal_server);
                            }
                        }
                    } else {
                        // A missing answer object gets only a short toast, unlike the dialogs used
                        // elsewhere.
                        Toast.makeText(getActivity(), R.string.error_internal_server, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case TAG_PREPARE_DOC:
                setRefreshing2(false);
                if (hasErrorSessionExpired(answer)) {
                    markSessionExpired();
                } else {
                    results = (DocPrepareResponse) answer.getSerializable("extra_results");

                    if (results != null) {
                        // Confirmation receives three JSON strings: the server's doc, the whole
                        // prepare answer, and the form document rebuilt now from the current
                        // fields.
                        if (results.isResponseCodeSuccess()) {

                            String docInfo = gson.toJson(results.doc);
                            String docResponse = gson.toJson(results);
                            String docCheckInfo = buildDocJson();

                            if (isTablet()) {
                                replaceHimself(ConfirmationFragment.newInstance(docInfo, DocType.IB_C2C_FAST_PAY, docResponse, null, docCheckInfo, null), R.string.podtverjdenie);
                            } else {
                                FpConfirmationActivity.start(getActivity(),
                                        DocType.IB_C2C_FAST_PAY,
                                        docInfo,
                                        docResponse,
                                        null,
                                        docCheckInfo,
                                        null);
                            }
                        } else if (results.isResponseCodeFail()) {
                            // A fail code shows its error in the common error view, while other
                            // non-success codes pass no view to showError.
                            results.showError(this, null, null, commonError);
                        } else {
                            results.showError(this, null, null, null);
                        }
                    } else {
                        AlertDialogUtils.showError((FragmentActivity) getContext(), R.string.error_internal_server);
                    }

                    break;
                }
        }
    }

    /**
     * The check case falls through into the prepare case. Both stop the progress bar and show the
     * EXTRA_TEXT value as an error dialog, but only when the context is a FragmentActivity.
     */
    @Override
    public void onRemoteError(int queryId, Bundle data) {


        switch (queryId) {
            case TAG_CHECK_PAYMENT:
                CheckPaymentResponse paymentResponse = (CheckPaymentResponse) data.getSerializable("extra_results");
                if(checkPaymentResponse != paymentResponse) {
                    checkPaymentResponse = paymentResponse;
                }
            case TAG_PREPARE_DOC:
                setRefreshing2(false);
                Object title = data.get(Intent.EXTRA_TEXT);

                if (getContext() instanceof FragmentActivity) {
                    AlertDialogUtils.showError((FragmentActivity) getContext(), title);
                }

                break;
        }
    }

    /**
     * Starts or stops the host's progress bar only when the host is a BaseFragmentActivity. Any
     * exception is logged and swallowed, so a detached fragment cannot crash here.
     */
    public final void setRefreshing2(boolean refreshing) {

        try {
            if (getContext() instanceof BaseFragmentActivity) {
                if (refreshing) {
                    ((BaseFragmentActivity) getContext()).startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                } else {
                    ((BaseFragmentActivity) getContext()).stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Null or empty text hides the view and clears it, and other text shows it and scrolls to it.
     * When the fragment has no Activity context, including when getContext() is null, it does
     * nothing at all.
     */
    public final void showFieldError(String error, TextView field) {
        if (!(getContext() instanceof Activity)) {
            return;
        }

        if (error != null && !error.equals("")) {
            field.setText(error);
            field.setVisibility(View.VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(field);
        } else {
            field.setText("");
            field.setVisibility(View.GONE);
        }
    }

    /**
     * Passes only when an account with a non-empty code is chosen, and clears the account error
     * when it does.
     */
    public final boolean checkAccount() {
        if (accountChooser.getAcc() == null || TextUtils.isEmpty(accountChooser.getAcc().code)) {
            showFieldError(getString(R.string.ukajite_sender_account), accountError);
            return false;
        }

        showFieldError(null, accountError);
        return true;
    }

    /**
     * Checks run in this order: empty text or text equal to the _0_00 string, then parsing, then
     * the available balance.
     */
    public final boolean checkAmount() {
        if (amountEditText == null || TextUtils.isEmpty(amountEditText.getText().toString()) || amountEditText.getText().toString().equals(getContext().getString(R.string._0_00))) {
            showFieldError(getContext().getString(R.string.ukajite_summ), amountError);
            return false;
        }

        // The available balance (otb) must parse as a double; a typed amount that does not parse,
        // such as a lone separator, counts as missing.
        double amount;
        try {
            amount = Double.parseDouble(amountEditText.getText().toString());
        } catch (NumberFormatException e) {
            showFieldError(getContext().getString(R.string.ukajite_summ), amountError);
            return false;
        }
        // Equality passes. For example, amount "1500.50" with otb "1000" fails because 1000 <
        // 1500.5, while amount "1000" with otb "1000" is allowed.
        if (Double.parseDouble(accountChooser.getAcc().otb) < amount) {
            showFieldError(getContext().getString(R.string.nedostatochno_sobstvennih_sredstv), amountError);
            return false;
        }

        showFieldError(null, amountError);
        return true;
    }

    public final boolean checkBank() {
        if (bankWidget.getData() == null) {
            showFieldError(getString(R.string.ne_ukazan_bank_poluchatelya), bankError);
            return false;
        }

        showFieldError(null, bankError);
        return true;
    }

    /**
     * Called from the phone watcher when the field reaches 16 characters. The check request is
     * sent only when account, amount and phone are all valid.
     */
    public final void validateAndCheck(){
        if (validateForm()) {
            clearErrors();
            requestCheckPayment();
        }
    }

    public final boolean checkPhone() {
        if (phoneEditText.length() != MAX_PHONE_LENGTH) {
            showFieldError(getString(R.string.fp_phone_not_selected), phoneError);
            return false;
        }

        showFieldError(null, phoneError);
        return true;
    }

    /**
     * Checks stop at the first failure, so only that field's error appears. The bank is left out
     * because it comes from the check answer, and nextStep checks it separately.
     */
    public final boolean validateForm() {
        boolean success = checkAccount();

        if (success) {
            success &= checkAmount();
        }

        if (success) {
            success &= checkPhone();
        }

        return success;
    }

    /**
     * Only the presence of the key matters; its value is never read.
     */
    public final boolean hasErrorSessionExpired(Bundle answer) {
        return answer.containsKey("extra_session_expired");
    }

    /**
     * Once the ticket is marked expired, the callback casts the context to an Activity and
     * finishes it on the UI thread.
     */
    public final void markSessionExpired() {
        RaltenorContract.Ticket.markSessionExpired(getContext(),
                (context, cursor) -> {
                    final Activity activity = (Activity) context;
                    activity.runOnUiThread(activity::finish);
                });
    }

    /**
     * Runs form validation, then the bank check, then starts the prepare request. buildDocJson is
     * evaluated before a02Id is cleared, so the check's id goes out once, and a repeated prepare
     * without a new check sends null.
     */
    public final void nextStep() {
        if (!validateForm()) {//is not valid form
            return;
        }
        if (!checkBank()) {
            return;
        }

        RemoteRequest.startPrepareDoc(this, TAG_PREPARE_DOC,
                DocType.IB_C2C_FAST_PAY.name().toLowerCase(Locale.ROOT), buildDocJson());
        a02Id = null;
    }

    @Override
    public void onSelectedBankListener(SelectedBank selectedBank) {
        if (selectedBank != null) {
            clearErrors();
        }
    }



    /**
     * Only emptiness is tested, not validity. Any amount text unlocks the phone field, contacts
     * button and message section at full opacity, and clearing the amount greys them at 0.5 and
     * disables them.
     */
    public class FormEnableWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            if (!charSequence.toString().isEmpty()) {
                phoneLayout.setAlpha(1f);
                phoneEditText.setEnabled(true);
                contactsButton.setEnabled(true);

                messageLayout.setEnabled(true);
                messageLayout.setAlpha(1f);
                messageEditText.setEnabled(true);
            } else {
                phoneLayout.setAlpha(0.5f);
                phoneEditText.setEnabled(false);
                contactsButton.setEnabled(false);

                messageLayout.setEnabled(false);
                messageLayout.setAlpha(0.5f);
                messageEditText.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any amount edit hides all shown errors, including errors that belong to other
            // fields.
            clearErrors();
        }

    }
}
