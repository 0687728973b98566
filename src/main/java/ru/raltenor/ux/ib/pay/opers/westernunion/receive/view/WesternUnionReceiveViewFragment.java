/*
 * Shows the details of a found transfer and lets the user pay it out to a chosen account. The
 * search result and country list arrive as JSON arguments and are decoded in onCreate. Views are
 * bound and listeners wired in onCreateView, and the fields are filled in onActivityCreated, which
 * relies on searchResult having been decoded already. Submitting needs both checkboxes ticked and
 * an account chosen; it then sends a prepare-document request tagged TAG_WU_PREPARE_PAY. A
 * successful answer moves to confirmation, carrying the document, the full response and the
 * country list as JSON.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receive.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.io.resp.pay.westernunion.SearchResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.WesternUnionUtils;

public class WesternUnionReceiveViewFragment extends BaseFragment {

    /**
     * Argument keys for the JSON-encoded search result and country list. They differ from the
     * activity's intent extra keys.
     */
    public static final String EXTRA_VALUES = "EXTRA_DOC";
    public static final String EXTRA_ALL_COUNTRIES = "EXTRA_ALL_COUNTRIES";
    /**
     * Request id given to startPrepareDoc. onRemoteFinished acts only on results that carry this
     * id.
     */
    public static final int TAG_WU_PREPARE_PAY = 141;
    public SearchResponse.SearchResult searchResult;
    public TextView mtcnView;
    public AccountChooseWidget accountWidget;
    public ViewGroup accountContainer;
    public TextView payoutView;
    public TextView principalView;
    public TextView rateView;
    public View rateLayout;
    public TextView receiverFirstNameView;
    public TextView receiverLastNameView;
    public TextView receiverMiddleNameView;
    public TextView receiverCountryView;
    public TextView senderFirstNameView;
    public TextView senderLastNameView;
    public TextView motherNameTitleView;
    public LinearLayout parentalNameLayout;
    public TextView parentalNameView;
    public LinearLayout cityLayout;
    public TextView senderCityView;
    public TextView senderPhoneView;
    public TextView senderAddressView;
    public TextView messageView;
    public TextView senderCountryView;
    public View wuCheckboxLayout;
    public View dataCheckboxLayout;
    public CheckBox wuCheckbox;
    public CheckBox dataCheckbox;
    public Button submitButton;
    public TextView errorView;
    public Gson gson = ParserUtils.newGson();
    /**
     * Decoded in onCreate and used both to turn country codes into names and to pass on to the
     * confirmation step. It stays null when the argument was absent.
     */
    public List<DestinationCountry> allCountries;

    /**
     * A null search result or country list leaves its key out of the arguments, so onCreate leaves
     * the matching field null.
     */
    public static WesternUnionReceiveViewFragment newInstance(SearchResponse.SearchResult searchResult, List<DestinationCountry> allCountries) {
        WesternUnionReceiveViewFragment fragment = new WesternUnionReceiveViewFragment();
        Bundle args = new Bundle();
        Gson gson = ParserUtils.newGson();
        if (searchResult != null)
            args.putString(EXTRA_VALUES, gson.toJson(searchResult));
        if(allCountries != null)
            args.putString(EXTRA_ALL_COUNTRIES, gson.toJson(allCountries));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Submit is enabled only while both checkboxes are ticked. This is called from both checkbox
     * listeners and once after wiring, so the initial state is right.
     */
    public final void updateSubmitState(){
        submitButton.setEnabled(wuCheckbox.isChecked() && dataCheckbox.isChecked());
    }

    public final void clearError(){
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }

    /**
     * Toggles the host activity's progress bar only when attached to a BaseFragmentActivity, and
     * logs any exception instead of throwing it.
     */
    public final void setProgressVisible(boolean run) {
        try {
            if (getContext() instanceof BaseFragmentActivity) {
                BaseFragmentActivity parentActivity = (BaseFragmentActivity) getContext();

                if (run)
                    parentActivity.startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                else
                    parentActivity.stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * The presence of the key alone marks the session as expired.
     */
    public final boolean hasErrorSessionExpired(Bundle data){
        return data.containsKey("extra_session_expired");
    }

    /**
     * Finishing is posted via runOnUiThread on the context handed to the callback, which is cast
     * to Activity.
     */
    public final void markSessionExpired() {
        RaltenorContract.Ticket.markSessionExpired(getContext(), (context, which) -> {
            Activity activity = (Activity) context;
            activity.runOnUiThread(activity::finish);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are decoded once per fragment instance. Because arguments persist across
        // recreation, the data survives without saved-state handling.
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_VALUES)) {
                String jsonDoc = getArguments().getString(EXTRA_VALUES);
                searchResult = gson.fromJson(jsonDoc, SearchResponse.SearchResult.class);
            }
            if(getArguments().containsKey(EXTRA_ALL_COUNTRIES)){
                String countriesJson = getArguments().getString(EXTRA_ALL_COUNTRIES);
                allCountries = gson.fromJson(countriesJson, new TypeToken<ArrayList<DestinationCountry>>(){}.getType());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_westernunion_receive_view, container, false);

        mtcnView = rootView.findViewById(R.id.tvNumber);
        accountWidget = rootView.findViewById(R.id.accountChooseWidget);
        accountContainer = rootView.findViewById(R.id.ll_tvChooseAccount);

        payoutView = rootView.findViewById(R.id.tvPaymentReceive);
        principalView = rootView.findViewById(R.id.tvPaymentSent);

        rateView = rootView.findViewById(R.id.tvKurs);
        rateLayout = rootView.findViewById(R.id.llKurs);

        receiverFirstNameView = rootView.findViewById(R.id.tvReceiverFirstname);
        receiverLastNameView = rootView.findViewById(R.id.tvReeciverLastName);
        receiverMiddleNameView = rootView.findViewById(R.id.tvReceiverMiddlename);
        receiverCountryView = rootView.findViewById(R.id.tvReceiverCountry);

        senderFirstNameView = rootView.findViewById(R.id.tvSenderFirstname);
        senderLastNameView = rootView.findViewById(R.id.tvSenderLastName);
        motherNameTitleView = rootView.findViewById(R.id.tvTitleSenderLastName);
        parentalNameLayout = rootView.findViewById(R.id.llSenderParentalName);
        parentalNameView = rootView.findViewById(R.id.tvSenderParentalName);
        cityLayout = rootView.findViewById(R.id.llSenderCity);
        senderCityView = rootView.findViewById(R.id.tvSenderCity);
        LinearLayout senderPhoneLayout = rootView.findViewById(R.id.llSenderPhone);
        senderPhoneView = rootView.findViewById(R.id.tvSenderPhone);
        LinearLayout senderAddressLayout = rootView.findViewById(R.id.llSenderAddress);
        senderAddressView = rootView.findViewById(R.id.tvSenderAddress);
        messageView = rootView.findViewById(R.id.tvMessage);
        senderCountryView = rootView.findViewById(R.id.tvSenderCountry);

        wuCheckboxLayout = rootView.findViewById(R.id.llWUCheckbox);
        dataCheckboxLayout = rootView.findViewById(R.id.llDataCheckbox);
        wuCheckbox = rootView.findViewById(R.id.wuCheckbox);
        dataCheckbox = rootView.findViewById(R.id.dataCheckbox);

        submitButton = rootView.findViewById(R.id.submit);
        errorView = rootView.findViewById(R.id.tv_error);

        // Tapping the whole row toggles its checkbox, and the change listener then re-evaluates
        // the submit button.
        wuCheckboxLayout.setOnClickListener(v -> wuCheckbox.setChecked(!wuCheckbox.isChecked()));
        dataCheckboxLayout.setOnClickListener(v -> dataCheckbox.setChecked(!dataCheckbox.isChecked()));
        wuCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> updateSubmitState());
        dataCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> updateSubmitState());
        updateSubmitState();

        // The request carries only the document type name and the account code, wrapped in
        // ReceiveRequestValues as JSON. With no account chosen, the container is scrolled to and
        // an error is shown instead.
        submitButton.setOnClickListener(v -> {
            clearError();
            if(accountWidget.getAcc() != null){
                DocType type = DocType.IB_WESTERN_UNION_PAY;
                // Locale.ROOT keeps the lowercased name independent of the device language, for
                // example avoiding the Turkish dotless i.
                String docTypeExtra = type.name().toLowerCase(Locale.ROOT);

                ReceiveRequestValues values = new ReceiveRequestValues();
                values.accCode = accountWidget.getAcc().code;
                String requestValuesExtra = gson.toJson(values);

                RemoteRequest.startPrepareDoc(getContext(), getMessageBox(), TAG_WU_PREPARE_PAY, docTypeExtra, requestValuesExtra);
            }else{
                BaseFragmentUtils.scrollAndAnimate(accountContainer);
                errorView.setText(R.string.ukajite_receiver_account);
                errorView.setVisibility(View.VISIBLE);
            }
        });

        // on phones the account chooser opens right away when no account is set
        if (accountWidget.getAcc() == null && !isTablet())
            accountWidget.performClick();

        return rootView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tapping anywhere in the account container forwards to the widget's own click, opening
        // the same chooser.
        accountContainer.setOnClickListener(v -> accountWidget.performClick());
        mtcnView.setText(searchResult.getMtcn());

        // Phone and address are set only when present. Otherwise each view keeps whatever text it
        // already had.
        if(!TextUtils.isEmpty(searchResult.getSenderPhone()))
            senderPhoneView.setText(searchResult.getSenderPhone());
        if(!TextUtils.isEmpty(searchResult.getSenderStreet()))
            senderAddressView.setText(searchResult.getSenderStreet());

        // Each amount reads as the formatted number, a space, then the currency code. For example,
        // a principal sent in USD ends in " USD".
        principalView.setText(String.format("%s %s",
                cleanNumberDouble(searchResult.getPrincipal()),
                searchResult.getOriginatingCurrencyCode()));
        payoutView.setText(String.format("%s %s",
                cleanNumberDouble(searchResult.getExpectedActualPayout()),
                searchResult.getDestinationCurrencyCode()));

        // The rate row appears only when the two currency codes differ, since equal codes mean
        // there is no conversion to show. The destination code must be non-null because equals is
        // called on it.
        if(!searchResult.getDestinationCurrencyCode().equals(searchResult.getOriginatingCurrencyCode())){
            rateLayout.setVisibility(View.VISIBLE);
            rateView.setText(getString(R.string.x_x_za_x,
                    cleanNumber4zeros(searchResult.getCurrentfx()),
                    searchResult.getOriginatingCurrencyCode(),
                    searchResult.getDestinationCurrencyCode()));
        }else{
            rateLayout.setVisibility(View.GONE);
        }

        receiverFirstNameView.setText(searchResult.getReceiverFirstName());
        receiverLastNameView.setText(searchResult.getReceiverLastName());
        receiverMiddleNameView.setText(searchResult.getReceiverMiddleName());

        // The given name wins over the first name. If both are empty, the view is left untouched.
        if(!TextUtils.isEmpty(searchResult.getSenderGivenName()))
            senderFirstNameView.setText(searchResult.getSenderGivenName());
        else if(!TextUtils.isEmpty(searchResult.getSenderFirstName()))
            senderFirstNameView.setText(searchResult.getSenderFirstName());

        // A maternal name takes the last-name slot and relabels its title to the mother's-name
        // string. Otherwise the plain last name is used and the title is left unchanged.
        if(!TextUtils.isEmpty(searchResult.getSenderMaternalName())){
            senderLastNameView.setText(searchResult.getSenderMaternalName());
            motherNameTitleView.setText(R.string.mothername);
        }else if(!TextUtils.isEmpty(searchResult.getSenderLastName()))
            senderLastNameView.setText(searchResult.getSenderLastName());

        // The paternal-name and city rows are shown only when there is a value. Nothing here hides
        // them, so their initial visibility comes from the layout.
        if(!TextUtils.isEmpty(searchResult.getSenderPaternalName())){
            parentalNameLayout.setVisibility(View.VISIBLE);
            parentalNameView.setText(searchResult.getSenderPaternalName());
        }
        if(!TextUtils.isEmpty(searchResult.getSenderCity())){
            cityLayout.setVisibility(View.VISIBLE);
            senderCityView.setText(searchResult.getSenderCity());
        }

        // Country codes from the result are turned into display names by lookup in allCountries.
        senderCountryView.setText(WesternUnionUtils.findCountryName(allCountries, searchResult.getOriginatingCountry()));
        receiverCountryView.setText(WesternUnionUtils.findCountryName(allCountries, searchResult.getReceiverCountry()));

        // The message field always shows the not-specified string; no message from the result is
        // used.
        messageView.setText(getString(R.string.ne_ukazano));
    }

    @Override
    public void onRemoteError(int requestId, Bundle errorBundle) {
        // Any remote error only stops the progress bar. Unlike the search screen, no message is
        // shown here.
        setProgressVisible(false);
    }

    @Override
    public void onRemoteRunning(int requestId, Bundle progressBundle) {
        setProgressVisible(true);
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle resultBundle) {
        // Progress is hidden first, so every outcome, including session expiry or a null payload,
        // leaves the bar stopped.
        if(requestId == TAG_WU_PREPARE_PAY){
            setProgressVisible(false);

            if(hasErrorSessionExpired(resultBundle)){
                markSessionExpired();
                return;
            }

            Serializable serializableData = resultBundle.getSerializable("extra_results");
            DocPrepareResponse data = (DocPrepareResponse) serializableData;

            if(data == null)
                return;

            // There are three outcomes. Success moves on to confirmation, a failure code puts the
            // message into errorView, and any other code calls showError with no target view.
            if (data.isResponseCodeSuccess()) {
                // The doc, the whole response and the country list are each serialized separately
                // because the confirmation step takes them as JSON strings.
                Gson gson = ParserUtils.newGson();
                String docJson = gson.toJson(data.doc);
                String responseJson = gson.toJson(data);
                String allCountriesJson = gson.toJson(allCountries);

                // On tablets the confirmation fragment replaces this one in place, titled with the
                // confirmation string. On phones a separate ConfirmationActivity is started.
                if (isTablet())
                    replaceHimself(ConfirmationFragment.newInstance(docJson, DocType.IB_WESTERN_UNION_PAY, responseJson, null, allCountriesJson, null), R.string.podtverjdenie);
                else
                    ConfirmationActivity.start(getActivity(), DocType.IB_WESTERN_UNION_PAY, docJson, responseJson, null, allCountriesJson, null);

            } else if (data.isResponseCodeFail()) {
                data.showError(this, null, null, errorView);

            } else {
                data.showError(this, null, null, null);
            }
        }
    }
}
