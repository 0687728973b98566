/*
 * A screen for choosing a payment source from four widgets: own card, OTHER_RALTENOR_CARD number,
 * other-bank card number and own account. The start parameters arrive as JSON in the arguments.
 * The other side's choice filters and disables widgets here, and this side's earlier choice
 * pre-fills them. A widget click records its source type in memory and in
 * RaltenorContract.AdditionData. Back press, run on a TaskExecutor task, restores that type,
 * copies the matching widget's value into selfWidgetValue and stores it as JSON under
 * startParams.widgetId before closing. WidgetUpdateListener fires that same back press once when
 * the CARD_2_CARD_ACCOUNT_SELECTED entry is present.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class SelectSourceFragment extends BaseFragment {
    // Helpers --------------------------------------------------------------------
    public class WidgetUpdateListener implements WidgetUpdatedListener {

        @Override
        public void updated(BaseWidget widget, Object object) {
            // The flag is removed whenever it is found, even if the back press has already run, so
            // a stale flag cannot close a later screen.
            boolean needClick = RaltenorContract.AdditionData.getString(getActivity(), CARD_2_CARD_ACCOUNT_SELECTED) != null;
            if (needClick) {
                RaltenorContract.AdditionData.remove(getActivity(), CARD_2_CARD_ACCOUNT_SELECTED);
            }

            // backPressHandled makes sure that several widget updates trigger only one automatic
            // back press.
            if (backPressHandled || !needClick) {
                return;
            }

            backPressHandled = true;

            onBackPressed();
        }
    }

    // Static ---------------------------------------------------------------------
    public static final String CARD_2_CARD_ACCOUNT_SELECTED = "card_2_card_account_selected";
    public static final String TAG = SelectSourceFragment.class.getSimpleName();
    public static final String EXTRA_START_PARAMS = "extra_start_params";
    /**
     * AdditionData key holding the last clicked source type as JSON. onBackPressed prefers it over
     * the in-memory value and then deletes it.
     */
    public static final String EXTRA_SAVED_TYPE = "extra_saved_type";

    public interface WidgetUpdatedListener {
        void updated(BaseWidget widget, Object object);
    }

    public static SelectSourceFragment newInstance(SelectSourceWidgetStartParams params) {
        SelectSourceFragment fragment = new SelectSourceFragment();
        Bundle arguments = new Bundle();

        // Parameters travel as a JSON string in the fragment arguments; onCreate parses them back.
        arguments.putString(EXTRA_START_PARAMS, ParserUtils.newGson().toJson(params));

        fragment.setArguments(arguments);

        return fragment;
    }

    // Members --------------------------------------------------------------------
    public SelectSourceWidgetStartParams startParams;
    public AQuery viewQuery;
    public SelectOurCardWidget ourCardWidget;
    public EnterCardNumberWidget otherRaltenorCardWidget;
    public EnterCardNumberWidget otherBankCardWidget;
    public SelectOurAccountWidget ourAccountWidget;
    /**
     * Set once the automatic back press has started; reset in onCreate whenever arguments are
     * present.
     */
    public boolean backPressHandled = false;
    public WidgetUpdateListener widgetListener =  new WidgetUpdateListener();

    // Overrides ------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Runs off the UI thread with the activity as params[0]. A null activity ends the task
        // without saving anything.
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                Activity activity = (Activity) params[0];

                if (activity == null) {
                    return;
                }

                Gson gson = ParserUtils.newGson();

                // A stored type that parses to null is ignored, but the key is still removed.
                if (RaltenorContract.AdditionData.containsKey(activity, EXTRA_SAVED_TYPE)) {
                    SelectSourceValue.SelectSourceType selectSourceType = gson.fromJson(RaltenorContract.AdditionData.getString(activity, EXTRA_SAVED_TYPE), SelectSourceValue.SelectSourceType.class);
                    if (selectSourceType != null) {
                        startParams.selfWidgetValue.selectSourceType = selectSourceType;
                    }

                    RaltenorContract.AdditionData.remove(getActivity(), EXTRA_SAVED_TYPE);
                }

                // Fills only the field for the chosen type from its widget.
                updateValueFromType();

                // Same key form that SelectOurCardWidget.readValues reads: the target widget's id
                // as a decimal string.
                RaltenorContract.AdditionData.putString(activity, String.valueOf(startParams.widgetId), gson.toJson(startParams.selfWidgetValue));

                // Closing the fragment must happen on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishFragmentOrRemoveHimself();
                        superBackPressed();
                    }
                });
            }
        }, getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Gson gson = ParserUtils.newGson();

            if (getArguments().containsKey(EXTRA_START_PARAMS)) {
                // startParams must be set before onCreateView, which reads it without a null
                // check.
                startParams = gson.fromJson(getArguments().getString(EXTRA_START_PARAMS), SelectSourceWidgetStartParams.class);
            }

            backPressHandled = false;
        }

        // Saved state replaces the argument copy. The cast relies on onSaveInstanceState having
        // stored this same type.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_START_PARAMS)) {
            startParams = (SelectSourceWidgetStartParams) savedInstanceState.getSerializable(EXTRA_START_PARAMS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_selectsource, container, false);

        viewQuery = BaseFragmentUtils.aq(mainView);
        viewQuery.id(R.id.textView_blockHeader).text(startParams.blockHeader);

        ourCardWidget = (SelectOurCardWidget) viewQuery.id(R.id.selectOurCardWidget).getView();
        otherRaltenorCardWidget = (EnterCardNumberWidget) viewQuery.id(R.id.enterCardNumberWidget_raltenor).getView();
        otherBankCardWidget = (EnterCardNumberWidget) viewQuery.id(R.id.enterCardNumberWidget_otherBank).getView();
        ourAccountWidget = (SelectOurAccountWidget) viewQuery.id(R.id.selectOurAccountWidget).getView();

        // Check settings for the account widget, taken directly from the start parameters.
        ourAccountWidget.setUseCheckActiveCard(startParams.useCheckActiveCard);
        ourAccountWidget.setUseCheckExpiredCard(startParams.useCheckExpiredCard);
        ourAccountWidget.setUseMinBalance(startParams.useMinBalance);
        ourAccountWidget.setUseMinOtb(startParams.useMinOtb);

        // Whatever source the other side chose is filtered out here. Example: if the other side
        // uses OUR_RALTENOR_CARD X, the own-card picker excludes X's account.
        if (startParams.otherWidgetValue != null) {
            switch (startParams.otherWidgetValue.selectSourceType) {
                default:
                    break;
                case OUR_RALTENOR_CARD:
                    ourCardWidget.setFilterCard(startParams.otherWidgetValue.ourRaltenorCard);
                    break;
                case OTHER_RALTENOR_CARD:
                    otherRaltenorCardWidget.setFilterCardNumber(startParams.otherWidgetValue.otherRaltenorCard);
                    break;
                case OTHER_BANK_CARD:
                    otherBankCardWidget.setFilterCardNumber(startParams.otherWidgetValue.otherBankCard);
                    break;
                case OUR_RALTENOR_ACCOUNT:
                    ourAccountWidget.setFilterAccount(startParams.otherWidgetValue.ourRaltenorAccount);
                    break;
            }
        }

        // Each non-null stored value is restored into its widget, whichever type is currently
        // chosen.
        if (startParams.selfWidgetValue != null) {
            if (startParams.selfWidgetValue.ourRaltenorCard != null) {
                ourCardWidget.setCardItem(startParams.selfWidgetValue.ourRaltenorCard);
            }

            if (startParams.selfWidgetValue.otherRaltenorCard != null) {
                otherRaltenorCardWidget.setEnterCardNumberValue(startParams.selfWidgetValue.otherRaltenorCard);
            }

            if (startParams.selfWidgetValue.otherBankCard != null) {
                otherBankCardWidget.setEnterCardNumberValue(startParams.selfWidgetValue.otherBankCard);
            }

            if (startParams.selfWidgetValue.ourRaltenorAccount != null) {
                ourAccountWidget.setAccItem(startParams.selfWidgetValue.ourRaltenorAccount);
            }
        }

        otherRaltenorCardWidget.setEnterCardNumberTitle(startParams.enterRaltenorCardNumberTitle);
        otherRaltenorCardWidget.setEnterExpireDateTitle(startParams.enterRaltenorCardExpireDateTitle);

        otherBankCardWidget.setEnterCardNumberTitle(startParams.enterOtherCardNumberTitle);
        otherBankCardWidget.setEnterExpireDateTitle(startParams.enterOtherCardExpireDateTitle);

        ourCardWidget.setDisabledClickMessage(startParams.disabledClickMessage);
        otherRaltenorCardWidget.setDisabledClickMessage(startParams.disabledClickMessage);
        otherBankCardWidget.setDisabledClickMessage(startParams.disabledClickMessage);
        ourAccountWidget.setDisabledClickMessage(startParams.disabledClickMessage);

        // One listener per source type. Each one records which widget the user touched.
        SourceTypeClickListener ourRaltenorCardListener = new SourceTypeClickListener(SelectSourceValue.SelectSourceType.OUR_RALTENOR_CARD);
        SourceTypeClickListener raltenorCardListener = new SourceTypeClickListener(SelectSourceValue.SelectSourceType.OTHER_RALTENOR_CARD);
        SourceTypeClickListener otherBankCardListener = new SourceTypeClickListener(SelectSourceValue.SelectSourceType.OTHER_BANK_CARD);
        SourceTypeClickListener ourRaltenorAccountListner = new SourceTypeClickListener(SelectSourceValue.SelectSourceType.OUR_RALTENOR_ACCOUNT);

        // SelectOurCardWidget wraps this listener, so its picker opens before the type is
        // recorded.
        ourCardWidget.setOnClickListener(ourRaltenorCardListener);
        ourCardWidget.setIncludeDenyDebit(startParams.includeDenyDebit);
        ourCardWidget.setIncludeAccountable(startParams.includeAccountable);

        otherRaltenorCardWidget.setOnClickListener(raltenorCardListener);
        otherBankCardWidget.setOnClickListener(otherBankCardListener);
        ourAccountWidget.setOnClickListener(ourRaltenorAccountListner);

        // disable others & self

        if (startParams.otherWidgetValue != null) {
            // If the other side uses an own card, only the own-account widget is disabled. If it
            // uses an own account, both own-card and own-account widgets are disabled. Other types
            // disable nothing.
            switch (startParams.otherWidgetValue.selectSourceType) {
                default:
                    break;
                case OUR_RALTENOR_CARD:
                    ourAccountWidget.setEnabledWidget(false);
                    break;
                case OUR_RALTENOR_ACCOUNT:
                    ourAccountWidget.setEnabledWidget(false);
                    ourCardWidget.setEnabledWidget(false);
                    break;
            }
        }

        otherBankCardWidget.setShowExpireDate(startParams.showExpireDate);

        // On tablets reads stay paused until onResume, which unpauses them and reads any stored
        // results.
        if (isTablet()) {
            ourCardWidget.setReadValuesPause(true);
            otherRaltenorCardWidget.setReadValuesPause(true);
            otherBankCardWidget.setReadValuesPause(true);
            ourAccountWidget.setReadValuesPause(true);
        }

        // Every widget shares one listener, so any update can trigger the automatic back press.
        ourCardWidget.setWidgetUpdatedListener(widgetListener);
        otherRaltenorCardWidget.setWidgetUpdatedListener(widgetListener);
        otherBankCardWidget.setWidgetUpdatedListener(widgetListener);
        ourAccountWidget.setWidgetUpdatedListener(widgetListener);
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing on tablets keeps the stored results in place while the fragment is not in the
        // foreground.
        if (isTablet()) {
            ourCardWidget.setReadValuesPause(true);
            otherRaltenorCardWidget.setReadValuesPause(true);
            otherBankCardWidget.setReadValuesPause(true);
            ourAccountWidget.setReadValuesPause(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isTablet()) {
            ourCardWidget.setReadValuesPause(false);
            otherRaltenorCardWidget.setReadValuesPause(false);
            otherBankCardWidget.setReadValuesPause(false);
            ourAccountWidget.setReadValuesPause(false);

            // Applies any selection that was stored while reads were paused.
            ourCardWidget.readValues();
            otherRaltenorCardWidget.readValues();
            otherBankCardWidget.readValues();
            ourAccountWidget.readValues();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // startParams is stored before the superclass saves, for onCreate to restore.
        outState.putSerializable(EXTRA_START_PARAMS, startParams);
        super.onSaveInstanceState(outState);
    }

    /**
     * Remote operation callbacks are ignored by this screen.
     */
    @Override
    public void onRemoteError(int operCode, Bundle errorBundle) {
    }

    @Override
    public void onRemoteFinished(int operCode, Bundle operBundle) {
    }

    @Override
    public void onRemoteRunning(int operCode, Bundle progressBundle) {
    }

    // Inner Behavior -------------------------------------------------------------
    public class SourceTypeClickListener implements View.OnClickListener {

            public SelectSourceValue.SelectSourceType sourceType;

            public SourceTypeClickListener(SelectSourceValue.SelectSourceType sourceType) {
                this.sourceType = sourceType;
            }

            @Override
            public void onClick(View view) {
                // selfWidgetValue must be non-null. The type is kept in memory and in
                // AdditionData, so onBackPressed can read it from either place.
                startParams.selfWidgetValue.selectSourceType = sourceType;
                RaltenorContract.AdditionData.putString(getActivity(), EXTRA_SAVED_TYPE, ParserUtils.newGson().toJson(sourceType));
            }
        }

    /**
     * Requires selfWidgetValue and its type to be set. Only the field matching the type is
     * overwritten; the other fields keep their pre-filled values.
     */
    public void updateValueFromType() {
        switch (startParams.selfWidgetValue.selectSourceType) {
            default:
                break;
            case OUR_RALTENOR_CARD:
                startParams.selfWidgetValue.ourRaltenorCard = ourCardWidget.getCardItem();
                break;
            case OTHER_RALTENOR_CARD:
                startParams.selfWidgetValue.otherRaltenorCard = otherRaltenorCardWidget.getEnterCardNumberValue();
                break;
            case OTHER_BANK_CARD:
                startParams.selfWidgetValue.otherBankCard = otherBankCardWidget.getEnterCardNumberValue();
                break;
            case OUR_RALTENOR_ACCOUNT:
                startParams.selfWidgetValue.ourRaltenorAccount = ourAccountWidget.getAccItem();
                break;
        }
    }
}
