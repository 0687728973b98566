/*
 * Builds the form for requesting a deposit: the arguments written by newInstance are copied into
 * fields in onCreate, and onCreateView then shows a header, summary rows, a debit account chooser,
 * one credit account chooser for each of RUR, USD and EUR that is listed, and an amount field.
 * Earlier input is read back from RaltenorContract.AdditionData in the background. In onPause the
 * current input is copied into a StateSaveCallback, which writes it back only when
 * RaltenorContract.Ticket returns a non-empty ticket. On submit the form is checked, an
 * IbRequestIdep or an IbRequestMdep is built depending on multiCurrency, and the request is sent
 * through RemoteRequest.startPrepareDoc from the callback passed to
 * RemoteRequest.stopWithCallback. The onRemote callbacks then switch the submit button off and on,
 * and on success they open the confirmation screen.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.Locale;
import java.util.Map;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.io.resp.pay.doc.IbRequestIdep;
import ru.raltenor.io.resp.pay.doc.IbRequestMdep;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;
import ru.raltenor.ux.ib.pay.confirmation.DefaultConfirmationAction;

/**
 * The fragment is its own click listener, and the only view it is registered on is the submit
 * button.
 */
public class IdepReqFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = IdepReqFragment.class.getSimpleName();
	
	/**
	 * These are argument keys: newInstance writes them and onCreate reads them back.
	 */
	public static final String EXTRA_IS_MULTI_CURRENCY = "extra_is_multi_currency";
	public static final String EXTRA_CREDIT_CURRENCIES = "extra_credit_currencies";
	public static final String EXTRA_DEBIT_CURR = "extra_debit_curr";
	public static final String EXTRA_START_SUM = "extra_start_sum";
	public static final String EXTRA_PERCENT_AT_THE_END = "extra_percent_at_the_end";
	public static final String EXTRA_PERIOD = "extra_period";
	public static final String EXTRA_RATE = "extra_rate";
	public static final String EXTRA_I_DEP_TYPE = "extra_idep_type";
	
	/**
	 * This tag is passed to startPrepareDoc, and the onRemote callbacks check it, so results of
	 * other remote calls are ignored.
	 */
	public static final int TAG_PREPARE = 17;
	
	/**
	 * StateSaveCallback stores the form state under these keys and restoreSavedData reads it back;
	 * DEB_CURRENCY and DEB_MULTI_CURR decide whether the saved values still belong to this form.
	 */
	public static final String DEB_CURRENCY = "DEB_CURRENCY";
	public static final String DEB_MULTI_CURR = "DEB_MULTI_CURR";
	public static final String DEB_ACCOUNT_1 = "DEB_ACCOUNT1";
	public static final String DEB_ACCOUNT_RUR = "DEB_ACCOUNT_RUR";
	public static final String DEB_ACCOUNT_USD = "DEB_ACCOUNT_USD";
	public static final String DEB_ACCOUNT_EUR = "DEB_ACCOUNT_EUR";
	public static final String DEB_AMOUNT = "DEB_AMOUNT";
	
	public AQuery query;
	
	public String debitCurrency;
	public boolean multiCurrency;
	public boolean percentAtEnd;
	public String[] creditCurrencies;
	/**
	 * This stays null when no start sum was passed; in that case no minimum amount is checked and
	 * the debit widget gets no minimum.
	 */
	public Double minAmount;
	public int period;
	public String rate;
	public int idepType;

	/**
	 * These rows are built once in onCreateView and passed unchanged to the confirmation screen.
	 */
	public String[] confirmationRows;
	
	public AccountChooseWidget account1Widget;
	/**
	 * Each credit widget stays null unless its currency appears in creditCurrencies; null means
	 * the chooser is hidden, is skipped during validation and is saved as empty.
	 */
	public AccountChooseWidget rurWidget;
	public AccountChooseWidget usdWidget;
	public AccountChooseWidget eurWidget;
	public EditText amountField;
	
	public Button submitButton;
	
	/**
	 * Object arguments are put only when they are non-null, because putDouble takes a primitive
	 * and unboxing a null minAmount would throw; onCreate's containsKey checks then leave the
	 * matching fields at their defaults.
	 */
	public static IdepReqFragment newInstance(int idepType, int period, Double minAmount, String debCurrency, String[] creditCurrencies, boolean multiCurrency, boolean percentAtEnd, String rate) {
		IdepReqFragment fragment = new IdepReqFragment();
		
		Bundle args = new Bundle();

		args.putInt(EXTRA_I_DEP_TYPE, idepType);
		args.putInt(EXTRA_PERIOD, period);
		if (minAmount != null) {
			args.putDouble(EXTRA_START_SUM, minAmount);
		}
		if (debCurrency != null) {
			args.putString(EXTRA_DEBIT_CURR, debCurrency);
		}
		if (creditCurrencies != null) {
			args.putStringArray(EXTRA_CREDIT_CURRENCIES, creditCurrencies);
		}
		args.putBoolean(EXTRA_IS_MULTI_CURRENCY, multiCurrency);
		args.putBoolean(EXTRA_PERCENT_AT_THE_END, percentAtEnd);
		if (rate != null) {
			args.putString(EXTRA_RATE, rate);
		}
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setHasRecreateViewOnConfigurationChange(true);
		
		if (getArguments().containsKey(EXTRA_CREDIT_CURRENCIES)) {
			this.creditCurrencies = getArguments().getStringArray(EXTRA_CREDIT_CURRENCIES);
		}
		
		if (getArguments().containsKey(EXTRA_DEBIT_CURR)) {
			this.debitCurrency = getArguments().getString(EXTRA_DEBIT_CURR);
		}

		this.multiCurrency = getArguments().getBoolean(EXTRA_IS_MULTI_CURRENCY);
		this.percentAtEnd = getArguments().getBoolean(EXTRA_PERCENT_AT_THE_END);
		
		if (getArguments().containsKey(EXTRA_START_SUM)) {
			// The default of 0 is never used, because the key has just been checked.
			this.minAmount = getArguments().getDouble(EXTRA_START_SUM, 0);
		}
		this.period = getArguments().getInt(EXTRA_PERIOD);
		if (getArguments().containsKey(EXTRA_RATE)) {
			// The rate is passed through cleanNumberString before it reaches the summary rows.
			this.rate = cleanNumberString(getArguments().getString(EXTRA_RATE));
		}
		if (getArguments().containsKey(EXTRA_I_DEP_TYPE)) {
			this.idepType = getArguments().getInt(EXTRA_I_DEP_TYPE);
		}
	}

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateActionBarOptionsMenu(menu, inflater);
		
		// The menu is inflated only on tablets.
		if (isTablet()) {
			inflater.inflate(R.menu.menu_idepreq, menu);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_req_idep, container, false);

		query = BaseFragmentUtils.aq(view);
		
		// The header picks one of four strings from the two flags, for example multiCurrency true
		// with percentAtEnd false gives multivalutniy_ezhemesiachno.
		if (this.multiCurrency) {
			if (this.percentAtEnd) {
				query.id(R.id.textView_header).text(R.string.multivalutniy_v_kontse);
			} else {
				query.id(R.id.textView_header).text(R.string.multivalutniy_ezhemesiachno);
			}
		} else {
			if (this.percentAtEnd) {
				query.id(R.id.textView_header).text(R.string.bazoviy_v_kontse);
			} else {
				query.id(R.id.textView_header).text(R.string.bazoviy_ezhemesiachno);
			}
		}
		
		this.confirmationRows = ConfirmationFragment.generateTop(getActivity(), this.percentAtEnd, this.period, this.rate, this.minAmount, this.debitCurrency, true);
		DefaultConfirmationAction.fillTextViewe4Fields((LinearLayout) query.id(R.id.root_text_view_4_fields).getView(), this.confirmationRows);

		this.account1Widget = (AccountChooseWidget) query.id(R.id.account1).visible().getView();
		this.account1Widget.setCurr(this.debitCurrency);
		query.id(R.id.iv_currency).image(RaltenorContract.Curr.getCurrDrawableTextArea(this.debitCurrency));
		
		// The minimum sum is applied as both limits of the debit widget.
		if (this.minAmount != null) {
			this.account1Widget.setMinBalance(this.minAmount);
			this.account1Widget.setMinOtb(this.minAmount);
		}
		
		// A null list is treated as empty, so no credit chooser is shown; codes other than RUR,
		// USD and EUR are ignored, and a repeated code just looks up the same view again.
		for(String creditCurrency : this.creditCurrencies != null ? this.creditCurrencies : new String[0]) {
			if ("RUR".equals(creditCurrency)) {
				this.rurWidget = (AccountChooseWidget) query.id(R.id.account2rur).getView();
				
				query.id(R.id.ll_rur).visible();
			}
			
			if ("USD".equals(creditCurrency)) {
				this.usdWidget = (AccountChooseWidget) query.id(R.id.account2usd).getView();
				
				query.id(R.id.ll_usd).visible();
			}
			
			if ("EUR".equals(creditCurrency)) {
				this.eurWidget = (AccountChooseWidget) query.id(R.id.account2eur).getView();
				
				query.id(R.id.ll_eur).visible();
			}
		}
		
		this.amountField = query.id(R.id.edit1).getEditText();
		
		submitButton = query.id(R.id.btn1).getButton();
		submitButton.setOnClickListener(this);
		
		// restore saved data
		
		this.restoreSavedData();
		
		return view;
	}
	
	/**
	 * Reads the seven saved keys off the main thread and applies them in onPostExecute. An empty
	 * result leaves the form as it is. If the saved debit currency or multi-currency flag differs
	 * from this form, a second task wipes all AdditionData and nothing is restored, so accounts
	 * saved for another deposit kind are not shown here. Otherwise each non-empty value is put
	 * back; credit values are put back only into choosers that are shown.
	 */
	public final void restoreSavedData() {
		new AsyncTask<Context, Void, Map<String, String>>() {
			@Override
			public Map<String, String> doInBackground(Context... params) {
				return RaltenorContract.AdditionData.getString(params[0], new String[] {
						DEB_CURRENCY, DEB_MULTI_CURR, DEB_ACCOUNT_1, DEB_ACCOUNT_RUR, DEB_ACCOUNT_USD, DEB_ACCOUNT_EUR, DEB_AMOUNT });
			}

			@Override
			public void onPostExecute(Map<String, String> result) {
				if (result == null || result.size() == 0) {
					return;
				}
				
				if (!result.get(DEB_CURRENCY).equals(IdepReqFragment.this.debitCurrency)) {
					new AsyncTask<Context, Void, Void>() {
						@Override
						public Void doInBackground(Context... params) {
							RaltenorContract.AdditionData.removeAll(params[0]);
							
							return null;
						}
					}.execute(IdepReqFragment.this.getActivity());
					
					return;
				}
				
				// The saved flag counts as true only when it is the string "true"; for example, a
				// saved "true" while multiCurrency is false is a mismatch and leads to the wipe.
				if (Boolean.TRUE.toString().equals(result.get(DEB_MULTI_CURR)) != IdepReqFragment.this.multiCurrency) {
					new AsyncTask<Context, Void, Void>() {
						@Override
						public Void doInBackground(Context... params) {
							RaltenorContract.AdditionData.removeAll(params[0]);
							
							return null;
						}
					}.execute(IdepReqFragment.this.getActivity());
					
					return;
				}
				
				String account1 = result.get(DEB_ACCOUNT_1);
				if (!TextUtils.isEmpty(account1)) {
					account1Widget.setAccount(account1);
				}
				
				String rurAcc = result.get(DEB_ACCOUNT_RUR);
				if (!TextUtils.isEmpty(rurAcc) && rurWidget != null) {
					rurWidget.setAccount(rurAcc);
				}
				
				String usdAcc = result.get(DEB_ACCOUNT_USD);
				if (!TextUtils.isEmpty(usdAcc) && usdWidget != null) {
					usdWidget.setAccount(usdAcc);
				}
				
				String eurAcc = result.get(DEB_ACCOUNT_EUR);
				if (!TextUtils.isEmpty(eurAcc) && eurWidget != null) {
					eurWidget.setAccount(eurAcc);
				}
				
				String spisSum = result.get(DEB_AMOUNT);
				if (!TextUtils.isEmpty(spisSum)) {
					amountField.setText(spisSum);
				}
			}
		}.execute(getActivity());
	}
	
	/**
	 * Shows the message in the shared error text view and then scrolls to the field that failed.
	 */
	public final void scrollToError(View field, Integer errResId) {
		query.id(R.id.textView_error).text(errResId).visible();
		BaseFragmentUtils.scrollAndAnimate(field);
	}
	
	@Override
	public void onClick(View v) {
		// The old error is cleared first. The checks run in order: debit account, RUR, USD, EUR,
		// then amount. The first failure shows its message and returns, so only one error is
		// visible at a time.
		query.id(R.id.textView_error).text("").gone();
		
		if (account1Widget.getAcc() == null) {
			scrollToError(account1Widget, R.string.ne_vybran_schet_spisaniya);
			return;
		}
		
		if (rurWidget != null && rurWidget.getAcc() == null) {
			scrollToError(rurWidget, R.string.ne_vybran_schet_zachisleniya_procentov);
			return;
		}
		
		if (usdWidget != null && usdWidget.getAcc() == null) {
			scrollToError(usdWidget, R.string.ne_vybran_schet_zachisleniya_procentov);
			return;
		}
		
		if (eurWidget != null && eurWidget.getAcc() == null) {
			scrollToError(eurWidget, R.string.ne_vybran_schet_zachisleniya_procentov);
			return;
		}
		
		if (query.id(R.id.edit1).getText().length() == 0) {
			scrollToError(amountField, R.string.summa_spisaniyau_pusta);
			return;
		}
		
		// In single-currency mode accPrc takes the first credit chooser that is shown, in the
		// order RUR, USD, EUR. The checks above ensure that any shown chooser has an account.
		if (!multiCurrency) {
			// send
			final IbRequestIdep request = new IbRequestIdep();
			
			request.idepType = (long) getArguments().getInt(EXTRA_I_DEP_TYPE);
			request.accDeb = account1Widget.getAcc().code;
			if (rurWidget != null) {
				request.accPrc = rurWidget.getAcc().code;
			} else if (usdWidget != null) {
				request.accPrc = usdWidget.getAcc().code;
			} else if (eurWidget != null) {
				request.accPrc = eurWidget.getAcc().code;
			}
			request.period = (long) getArguments().getInt(EXTRA_PERIOD);
			// Only emptiness was checked above, so text that is not a number is rejected when
			// parseDouble throws here.
			try {
				request.amount = Double.parseDouble(amountField.getText().toString());
			} catch (NumberFormatException e) {
				scrollToError(amountField, R.string.summa_spisaniyau_pusta);
				return;
			}
			
			// A sum equal to the minimum is accepted; with a minimum of 10000, the entry "5000" is
			// rejected with the "too small" message.
			if (this.minAmount != null && request.amount < this.minAmount) {
				scrollToError(amountField, R.string.summa_spisaniyau_pusta_ili_slishkom_mala);
				return;
			}
			
			// show cancel-message box
			RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
				@Override
				public void onCancel() {
					Gson gson = ParserUtils.newGson();
					RemoteRequest.startPrepareDoc(
							IdepReqFragment.this,
							TAG_PREPARE,
							DocType.IB_REQ_IDEP.name().toLowerCase(Locale.ROOT),
							gson.toJson(request));
				}
			}));
		} else {
			// send ibreqmdep
			final IbRequestMdep request = new IbRequestMdep();
			
			request.idepType = (long) idepType;
			request.accDeb = account1Widget.getAcc().code;
			// In multi-currency mode each shown credit chooser fills its own field instead of a
			// single accPrc.
			if (rurWidget != null && rurWidget.getAcc() != null) {
				request.accPrcRur = rurWidget.getAcc().code;
			}
			if (usdWidget != null && usdWidget.getAcc() != null) {
				request.accPrcUsd = usdWidget.getAcc().code;
			}
			if (eurWidget != null && eurWidget.getAcc() != null) {
				request.accPrcEur = eurWidget.getAcc().code;
			}
			request.period = (long) period;
			try {
				request.amount = Double.parseDouble(amountField.getText().toString());
			} catch (NumberFormatException e) {
				scrollToError(amountField, R.string.summa_spisaniyau_pusta);
				return;
			}
			
			if (this.minAmount != null && request.amount < this.minAmount) {
				scrollToError(amountField, R.string.summa_spisaniyau_pusta_ili_slishkom_mala);
				return;
			}
			
			// show cancel-message box
			RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
				@Override
				public void onCancel() {
					Gson gson = ParserUtils.newGson();
					RemoteRequest.startPrepareDoc(
							IdepReqFragment.this,
							TAG_PREPARE,
							DocType.IB_REQ_MDEP.name().toLowerCase(Locale.ROOT),
							gson.toJson(request));
				}
			}));
		}
		
		
	}
	
	@Override
	public void onPause() {
		// StateSaveCallback copies the widget values in its constructor, so the values saved are
		// the ones present at pause, even if the ticket callback runs later.
		RaltenorContract.Ticket.getTicket(getActivity(), new StateSaveCallback(
				debitCurrency, multiCurrency, account1Widget, rurWidget, usdWidget, eurWidget, amountField));
		super.onPause();
	}
	
	@Override
	public void onRemoteRunning(int tag, Bundle extras) {
		if (tag == TAG_PREPARE) {
			// The button is disabled while the prepare request runs so it cannot be submitted
			// again, and its label shows the checking text.
			this.submitButton.setEnabled(false);
			this.submitButton.setText(R.string.proverka);
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
		}
	}
	
	@Override
	public void onRemoteError(int tag, Bundle extras) {
		if (tag == TAG_PREPARE) {
			// On error the progress bar stops and the button is usable again, so the user can
			// resubmit.
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			this.submitButton.setEnabled(true);
			this.submitButton.setText(R.string.prodoljit);
		}
	}
	
	@Override
	public void onRemoteFinished(int tag, Bundle extras) {
		// On success the document and the whole response are serialized to JSON and the
		// confirmation opens, replacing this fragment on tablets or as a ConfirmationActivity on
		// phones, together with the summary rows and percentAtEnd as a string. A fail code shows
		// the error in the inline text view; any other code calls showError without a target view.
		// The two branches differ only in their DocType.
		if (tag == TAG_PREPARE) {
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			this.submitButton.setEnabled(true);
			this.submitButton.setText(R.string.prodoljit);
			
			if (!this.multiCurrency) {
				// idep request
				DocPrepareResponse response = (DocPrepareResponse) extras.getSerializable("extra_results");
				if (response.isResponseCodeSuccess()) {
					Gson gson = ParserUtils.newGson();
					DocType type = DocType.IB_REQ_IDEP;
					String json = gson.toJson(response.doc);
					String responseJson = gson.toJson(response);
					String percentAtEndString = String.valueOf(this.percentAtEnd);
					
		    		if (isTablet()) {
		    			replaceHimself(ConfirmationFragment.newInstance(json, type, responseJson, this.confirmationRows, percentAtEndString, null), R.string.podtverjdenie);
		    		} else {
		    			ConfirmationActivity.start(getActivity(), type, json, responseJson, this.confirmationRows, percentAtEndString, null);
		    		}
				} else if (response.isResponseCodeFail()) {
					response.showError(this, null, null, query.id(R.id.textView_error).getTextView());
				} else {
					response.showError(this, null, null, null);
				}
			} else {
				// mdep request
				DocPrepareResponse response = (DocPrepareResponse) extras.getSerializable("extra_results");
				if (response.isResponseCodeSuccess()) {
					Gson gson = ParserUtils.newGson();
					DocType type = DocType.IB_REQ_MDEP;
					String json = gson.toJson(response.doc);
					String responseJson = gson.toJson(response);
					String percentAtEndString = String.valueOf(this.percentAtEnd);
					
		    		if (isTablet()) {
		    			replaceHimself(ConfirmationFragment.newInstance(json, type, responseJson, this.confirmationRows, percentAtEndString, null), R.string.podtverjdenie);
		    		} else {
		    			ConfirmationActivity.start(getActivity(), type, json, responseJson, this.confirmationRows, percentAtEndString, null);
		    		}
				} else if (response.isResponseCodeFail()) {
					response.showError(this, null, null, query.id(R.id.textView_error).getTextView());
				} else {
					response.showError(this, null, null, null);
				}
			}
		}
	}

	/**
	 * Holds a copy of the form taken at construction; each code or the amount text stays null when
	 * its widget is missing, has no account chosen or is empty.
	 */
	public static class StateSaveCallback implements RaltenorContract.Ticket.Callback<LoginResponse> {
		public String debitCurrency;
		public boolean multiCurrency;
		public String account1Code;
		public String rurAccountCode;
		public String usdAccountCode;
		public String eurAccountCode;
		public String amountText;
		
		public StateSaveCallback(String debCurr, boolean multiCurr, AccountChooseWidget account1Widget, AccountChooseWidget rurAccountWidget, AccountChooseWidget usdAccountWidget, AccountChooseWidget eurAccountWidget, EditText amountEdit) {
			this.debitCurrency = debCurr;
			this.multiCurrency = multiCurr;
			if (account1Widget != null && account1Widget.getAcc() != null) {
				account1Code = account1Widget.getAcc().code;
			}
			if (rurAccountWidget != null && rurAccountWidget.getAcc() != null) {
				rurAccountCode = rurAccountWidget.getAcc().code;
			}
			if (usdAccountWidget != null && usdAccountWidget.getAcc() != null) {
				usdAccountCode = usdAccountWidget.getAcc().code;
			}
			if (eurAccountWidget != null && eurAccountWidget.getAcc() != null) {
				eurAccountCode = eurAccountWidget.getAcc().code;
			}
			if (amountEdit.getText() != null && amountEdit.getText().toString().length() > 0) {
				amountText = amountEdit.getText().toString();
			}
		}
		
		@Override
		public void callbackInBackground(Context ctx, LoginResponse result) {
			if (!TextUtils.isEmpty(result.ticket)) {
				// save
				
				RaltenorContract.AdditionData.putString(ctx, DEB_CURRENCY, this.debitCurrency);
				RaltenorContract.AdditionData.putBoolean(ctx, DEB_MULTI_CURR, this.multiCurrency);
				
				if (!TextUtils.isEmpty(account1Code)) {
					RaltenorContract.AdditionData.putString(ctx, DEB_ACCOUNT_1, this.account1Code);
				} else {
					RaltenorContract.AdditionData.remove(ctx, DEB_ACCOUNT_1);
				}
				
				if (!TextUtils.isEmpty(rurAccountCode)) {
					RaltenorContract.AdditionData.putString(ctx, DEB_ACCOUNT_RUR, this.rurAccountCode);
				} else {
					RaltenorContract.AdditionData.remove(ctx, DEB_ACCOUNT_RUR);
				}
				
				if (!TextUtils.isEmpty(usdAccountCode)) {
					RaltenorContract.AdditionData.putString(ctx, DEB_ACCOUNT_USD, this.usdAccountCode);
				} else {
					RaltenorContract.AdditionData.remove(ctx, DEB_ACCOUNT_USD);
				}
				
				if (!TextUtils.isEmpty(eurAccountCode)) {
					RaltenorContract.AdditionData.putString(ctx, DEB_ACCOUNT_EUR, this.eurAccountCode);
				} else {
					RaltenorContract.AdditionData.remove(ctx, DEB_ACCOUNT_EUR);
				}
				
				if (!TextUtils.isEmpty(amountText)) {
					RaltenorContract.AdditionData.putString(ctx, DEB_AMOUNT, this.amountText);
				} else {
					RaltenorContract.AdditionData.remove(ctx, DEB_AMOUNT);
				}
			}
		}
	}

}
