/*
 * Shows a screen for topping up a deposit, which is either a plain deposit or a deposit split into
 * RUR, USD and EUR parts, and asks the server to prepare a refuel document. newInstance packs both
 * deposit objects into the arguments, onCreate reads them back, and onCreateView fills the summary
 * and sets up the account chooser and the submit button. The button checks the input, builds an
 * IbRefuelIdep and starts a prepare request under TAG_REFUEL. The onRemoteRunning,
 * onRemoteFinished and onRemoteError callbacks then switch the button state, and a successful
 * response moves on to the confirmation screen.
 */
package ru.raltenor.ux.ib.dep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbRefuelIdep;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.ib.pay.AccountChooseAdditionalFilter;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class IdepRefuelFragment extends BaseFragment {
	/**
	 * The prepare request is started under this tag, and each remote callback throws
	 * UnsupportedOperationException for any other tag.
	 */
	public static final int TAG_REFUEL = 1;
	/**
	 * This must be non-null even when multiDeposit is set, because onCreateView and
	 * onRemoteFinished read its contractNumber, period and percentAtTheEnd in both cases.
	 */
	public Deposit deposit;
	public static final String EXTRA_DEPOSIT = "extra_deposit";
	public AQuery query;
	public AccountChooseWidget accountWidget;
    public static final String EXTRA_MULTI_DEPOSIT = "extra_multi_deposit";
    /**
     * When this is non-null, the screen shows the per-currency blocks, and the request targets the
     * part whose currency matches the chosen account.
     */
    public IdepMultiCurrencyDeposit multiDeposit;


	/**
	 * Each argument is stored only when it is non-null, so onCreate leaves the matching field null
	 * if it was omitted.
	 */
	public static IdepRefuelFragment newInstance(Deposit deposit, IdepMultiCurrencyDeposit multiDeposit) {
		IdepRefuelFragment f = new IdepRefuelFragment();
		Bundle args = new Bundle();
		if(deposit!=null) args.putSerializable(EXTRA_DEPOSIT, deposit);
        if(multiDeposit!=null) args.putSerializable(EXTRA_MULTI_DEPOSIT, multiDeposit);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTablet()) {
			setHasRecreateViewOnConfigurationChange(true);
		}
		// getArguments() is non-null here because newInstance always sets a Bundle, even when it
		// is empty.
		if (getArguments().containsKey(EXTRA_DEPOSIT))
			deposit = (Deposit) getArguments().getSerializable(EXTRA_DEPOSIT);
        if (getArguments().containsKey(EXTRA_MULTI_DEPOSIT))
            multiDeposit = (IdepMultiCurrencyDeposit) getArguments().getSerializable(EXTRA_MULTI_DEPOSIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_refuel_idep, container, false);
        // On tablets the action bar title is left as it is, and only the header below shows the
        // contract number.
        if (!isTablet()) {
            ((BaseFragmentActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.vklad) + " " + deposit.contractNumber);
        }
		query = BaseFragmentUtils.aq(rootView);
		query.id(R.id.header).text(getString(R.string.popolnenie_vklada) + " " + deposit.contractNumber);
		accountWidget = (AccountChooseWidget) query.id(R.id.account1).getView();
		accountWidget.addAdditionalFilter(AccountChooseAdditionalFilter.equal(
				"cashOnly", Boolean.TRUE, getString(R.string.accountable_card), AccountChooseAdditionalFilter.FieldType.Boolean));
        // The multi-currency layout fills the three currency blocks and does not pass a currency
        // to the chooser, because the click handler picks the deposit part from the account's
        // currency.
        if (multiDeposit != null) {
            query.id(R.id.textView_top_srok_value).text(getString(R.string.x_dn, deposit.period.toString()));

            query.id(R.id.textView_top_procenty_value).text(deposit.percentAtTheEnd ? getString(R.string.percent_in_end) : getString(R.string.percent_every_month));

            query.id(R.id.ll_rur_deposit_info).visible();
            query.id(R.id.textView_top_rur_summa_vklada_value).text(cleanNumberDouble(multiDeposit.idepRUR.amount) + " " + getCurrName(multiDeposit.idepRUR.currency));
            query.id(R.id.textView_top_rur_stavka_value).text(cleanNumberDouble(multiDeposit.idepRUR.rate) + "%");

            query.id(R.id.ll_usd_deposit_info).visible();
            query.id(R.id.textView_top_usd_summa_vklada_value).text(cleanNumberDouble(multiDeposit.idepUSD.amount) + " " + getCurrName(multiDeposit.idepUSD.currency));
            query.id(R.id.textView_top_usd_stavka_value).text(cleanNumberDouble(multiDeposit.idepUSD.rate) + "%");

            query.id(R.id.ll_eur_deposit_info).visible();
            query.id(R.id.textView_top_eur_summa_vklada_value).text(cleanNumberDouble(multiDeposit.idepEUR.amount) + " " + getCurrName(multiDeposit.idepEUR.currency));
            query.id(R.id.textView_top_eur_stavka_value).text(cleanNumberDouble(multiDeposit.idepEUR.rate) + "%");
        }
        else {
            query.id(R.id.textView_top_srok_value).text(getString(R.string.x_dn, deposit.period.toString()));

            query.id(R.id.textView_top_procenty_value).text(deposit.percentAtTheEnd ? getString(R.string.percent_in_end) : getString(R.string.percent_every_month));

            query.id(R.id.rlStavka).visible();
            query.id(R.id.textView_top_stavka_value).text(cleanNumberDouble(deposit.rate) + "%");

            query.id(R.id.rlSummaVklada).visible();
            query.id(R.id.textView_top_summa_vklada_value).text(cleanNumberDouble(deposit.amount) + " " + getCurrName(deposit.currency));

            query.id(R.id.ll_rur_deposit_info).gone();
            query.id(R.id.ll_usd_deposit_info).gone();
            query.id(R.id.ll_eur_deposit_info).gone();

            // Only the plain-deposit branch passes the deposit's currency to the account chooser.
            accountWidget.setCurr(deposit.currency);
        }
		query.id(R.id.btn1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is checked first and then the amount; the first missing field is
				// scrolled into view and animated, and no request is sent.
				final AccsAccItem acc = accountWidget.getAcc();
				if (acc == null) {
					BaseFragmentUtils.scrollAndAnimate(accountWidget);
					return;
				}
				if (query.id(R.id.edit1).getText().length() == 0) {
					BaseFragmentUtils.scrollAndAnimate(query.id(R.id.edit1).getView());
					return;
				}
				final ru.raltenor.io.resp.pay.doc.IbRefuelIdep refuel = new IbRefuelIdep();
                refuel.accDeb = acc.code;
                // The amount field is only checked for being non-empty above, so text that does not
                // parse as a double is treated like a missing amount.
                try {
                    refuel.amount = Double.parseDouble(query.id(R.id.edit1).getText().toString());
                } catch (NumberFormatException e) {
                    BaseFragmentUtils.scrollAndAnimate(query.id(R.id.edit1).getView());
                    return;
                }
                // a multi-currency deposit is refuelled in the part matching the debit account's currency
                if(multiDeposit == null) refuel.idepId = deposit.id;
                else {
                    // For example, an account with currency "usd" matches "USD" without regard to
                    // case, so idepId becomes multiDeposit.idepUSD.id. Any other currency falls
                    // back to deposit.id.
                    if ("RUR".equalsIgnoreCase(acc.currency)) refuel.idepId = multiDeposit.idepRUR.id;
                    else if ("USD".equalsIgnoreCase(acc.currency)) refuel.idepId = multiDeposit.idepUSD.id;
                    else if ("EUR".equalsIgnoreCase(acc.currency)) refuel.idepId = multiDeposit.idepEUR.id;
                    else refuel.idepId = deposit.id;
                }

				// The prepare request is not started directly. It runs inside the onCancel
				// callback of the message box passed to stopWithCallback, so it begins only when
				// that callback fires.
				RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback(){
						@Override
						public void onCancel() {
							// Locale.ROOT keeps the lowercased document type name the same under
							// any device locale; for example, a Turkish locale would otherwise map
							// "I" to a dotless i.
							RemoteRequest.startPrepareDoc(IdepRefuelFragment.this, TAG_REFUEL, DocType.IB_REFUEL_IDEP.name().toLowerCase(Locale.ROOT), ParserUtils.newGson().toJson(refuel));
						}
					}));
			}
		});
		return rootView;
	}

	@Override
	public void onRemoteError(int tag, Bundle resultData) {
		switch (tag) {
		// On failure the button is re-enabled with its original label so the user can submit
		// again.
		case TAG_REFUEL:
			query.id(R.id.btn1).enabled(true).text(R.string.proverit);
			break;
		default:
			throw new UnsupportedOperationException("no such tag with id=" + tag);
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle resultData) {
		switch (tag) {
		case TAG_REFUEL:
			// The button is restored before the response is examined, so it is usable again
			// whichever branch follows.
			query.id(R.id.btn1).enabled(true).text(R.string.proverit);
			DocPrepareResponse response = (DocPrepareResponse) resultData
					.getSerializable("extra_results");
			if(response.isResponseCodeSuccess()){
                String[] top = null;
                if (multiDeposit != null) {
                    // A multi-currency deposit has no single rate, amount or currency, so these
                    // are passed as null to the header generator.
                    top = ConfirmationFragment.generateTop(getActivity(), deposit.percentAtTheEnd, deposit.period, null, null, null, false);
                }
                else {
                    top = ConfirmationFragment.generateTop(getActivity(), deposit.percentAtTheEnd, deposit.period, cleanNumberDouble(deposit.rate), deposit.amount, deposit.currency, false);
                }
                Gson gson = ParserUtils.newGson();
				String docJson = gson.toJson(response.doc);
                // The confirmation screen receives the multi-currency deposit when there is one
                // and the plain deposit otherwise, both as JSON built by the same Gson instance.
                String multiDepositJson = gson.toJson(multiDeposit!=null?multiDeposit:deposit);
				// On tablets the confirmation fragment replaces this one in place, while on phones
				// a separate ConfirmationActivity is started with the same data.
				if (isTablet()) {
					replaceHimself(ConfirmationFragment.newInstance(docJson,
							DocType.IB_REFUEL_IDEP, gson.toJson(response), top, multiDepositJson, null),
							R.string.popolnenie_vklada);
				} else {
					ConfirmationActivity.start(getActivity(),
							DocType.IB_REFUEL_IDEP, docJson, gson.toJson(response), top, multiDepositJson, null);
				}
			} else if(response.isResponseCodeFail()){
				response.showError(this, null, null, query.id(R.id.textView_error).getTextView());
			} else {
				response.showError(this, null, null, query.id(R.id.textView_error).getTextView());
			}
			break;
		default:
			throw new UnsupportedOperationException("no such tag with id=" + tag);
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle resultData) {
		switch (tag) {
		case TAG_REFUEL:
			// While the request runs, the button is disabled and relabelled, which blocks a second
			// submission until onRemoteFinished or onRemoteError restores it.
			query.id(R.id.btn1).enabled(false).text(R.string.proverka);
			break;
		default:
			throw new UnsupportedOperationException("no such tag with id=" + tag);
		}
	}
}
