/*
 * Collects a lookup form (mtcn, destination country, currency and amount), validates it and sends
 * a search request tagged TAG_WU_SEARCH through RemoteRequest. The base fragment's remote
 * callbacks drive the progress bar. When the search finishes, the callback ends an expired
 * session, shows the first server check message inline, or opens WesternUnionReceiveViewActivity
 * with the found document as JSON and the full country list. View fields are bound in onCreateView
 * and must exist before nextStep, validateInput or showError run.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receive.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.io.resp.pay.westernunion.SearchResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.selectors.western.CurrencyWidget;
import ru.raltenor.ui.selectors.western.DestinationCountryWidget;
import ru.raltenor.ui.selectors.western.listeners.DestinationCountrySelectedListener;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.opers.westernunion.receive.view.WesternUnionReceiveViewActivity;

@DataChecker.DataCheckerContainer
public class WesternUnionReceiveFragment extends BaseFragment implements DestinationCountrySelectedListener {

    /**
     * Request id passed to startSearchWU. onRemoteFinished ignores results that carry any other
     * id.
     */
    public static final int TAG_WU_SEARCH  = 729;

    public EditText mtcnInput;
    public EditText amountInput;
    public TextView errorView;
    public CurrencyWidget currencyWidget;
    public DestinationCountryWidget destinationCountryWidget;

    public static WesternUnionReceiveFragment newInstance() {
        WesternUnionReceiveFragment fragment = new WesternUnionReceiveFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public final void clearError(){
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }

    /**
     * Null or empty text hides the error line instead of showing a blank one. Otherwise the line
     * is shown and scrolled into view with an animation.
     */
    public final void showError(String error){
        if(TextUtils.isEmpty(error)) {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        }else{
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(errorView);
        }
    }

    /**
     * Toggles the host activity's progress-bar animation. It does nothing when the context is not
     * a BaseFragmentActivity, and exceptions from the animation calls are logged rather than
     * thrown.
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
     * Checks the fields in screen order and stops at the first gap, so only one message shows at a
     * time. For example, with mtcn filled but no country chosen, the country message appears and
     * the view scrolls to the country widget. Only emptiness is checked.
     */
    public final boolean validateInput(){
        if(TextUtils.isEmpty(mtcnInput.getText())){
            errorView.setText(R.string.ukajite_kontr_mtcn);
            errorView.setVisibility(View.VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(mtcnInput);
            return false;
        }
        if(destinationCountryWidget.getData() == null){
            errorView.setText(R.string.ukajite_stranu);
            errorView.setVisibility(View.VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(destinationCountryWidget);
            return false;
        }
        if(currencyWidget.getData() == null){
            errorView.setText(R.string.ukajite_currency);
            errorView.setVisibility(View.VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(currencyWidget);
            return false;
        }
        if(TextUtils.isEmpty(amountInput.getText())){
            errorView.setText(R.string.ukajite_summ);
            errorView.setVisibility(View.VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(amountInput);
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isTablet())
            setHasRecreateViewOnConfigurationChange(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_westernunion_receive, container, false);

        destinationCountryWidget = rootView.findViewById(R.id.destinationCountryWidget);
        // Registers this fragment so that a country pick reaches onSelectedDestinationCountry.
        destinationCountryWidget.setSelectedListener(this);
        currencyWidget = rootView.findViewById(R.id.currencyWidget);
        mtcnInput = rootView.findViewById(R.id.etNumber);
        amountInput = rootView.findViewById(R.id.etAmount);
        errorView = rootView.findViewById(R.id.tv_error);
        Button nextButton = rootView.findViewById(R.id.submit);
        nextButton.setOnClickListener(v -> nextStep());

        return rootView;
    }

    /**
     * Session expiry is signalled by the presence of this key in the result bundle, whatever its
     * value.
     */
    public boolean hasErrorSessionExpired(Bundle data){
        return data.containsKey("extra_session_expired");
    }

    /**
     * Finishing is posted through runOnUiThread. The context handed to the callback is cast
     * directly to Activity.
     */
    public void markSessionExpired() {
        RaltenorContract.Ticket.markSessionExpired(getContext(), (context, which) -> {
            Activity activity = (Activity) context;
            activity.runOnUiThread(activity::finish);
        });
    }

    @Override
    public void onRemoteError(int requestId, Bundle errorBundle) {
        // Any remote error, whatever the request id, shows the same generic server message and
        // stops the progress bar.
        showError(getString(R.string.error_internal_server));
        setProgressVisible(false);
    }

    @Override
    public void onRemoteRunning(int requestId, Bundle progressBundle) {
        setProgressVisible(true);
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle resultBundle) {
        // Progress is stopped before any branch, so every outcome, session expiry included, leaves
        // the bar hidden.
        if(requestId == TAG_WU_SEARCH){
            setProgressVisible(false);

            if(hasErrorSessionExpired(resultBundle)){
                markSessionExpired();
                return;
            }

            // A non-empty checkResult array takes priority. Only its first message is shown, and
            // no navigation happens even if a document is also present.
            Serializable serializableData = resultBundle.getSerializable("extra_results");
            SearchResponse data = (SearchResponse) serializableData;
            if((data != null) && (data.checkResult != null) && (data.checkResult.length > 0)){
                showError(data.checkResult[0].errorMessage);
                return;
            }

            // The country list travels along so the next screen can turn country codes into names.
            // If the response holds neither check messages nor a document, nothing happens beyond
            // hiding progress.
            if((data != null) && (data.getDoc() != null)){
                WesternUnionReceiveViewActivity.start(getContext(),
                        ParserUtils.newGson().toJson(data.getDoc()),
                        destinationCountryWidget.getAllDataList());
            }

        }
    }

    @Override
    public void onSelectedDestinationCountry(DestinationCountry dc) {
        if((dc == null) || (dc.getCountryCode() == null))
            return;
        // the currency list is always loaded for RU, whichever country was picked
        currencyWidget.setCountryCode("RU");
    }

    public void nextStep() {
        // Old errors are cleared first so that a passing validation leaves no stale message.
        // validateInput guarantees both widget values are non-null before their codes are read
        // below.
        clearError();

        if (!validateInput())
            return;

        RemoteRequest.startSearchWU(getContext(), getMessageBox(), TAG_WU_SEARCH,
                mtcnInput.getText().toString(),
                currencyWidget.getData().getCurrencyCode(),
                destinationCountryWidget.getData().getCountryCode(),
                amountInput.getText().toString());
    }
}
