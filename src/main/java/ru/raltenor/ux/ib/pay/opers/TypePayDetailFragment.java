/*
 * Builds and submits a payment form for one receiver. Two cursor loaders fetch the receiver record
 * and its property list, each property becomes a PropView in the content layout, and the views can
 * be prefilled from a saved document. A pending-load counter is raised for each loader and for the
 * account widget's initialization, so the form's first data state is recorded only after all three
 * have reported in. The continue button validates properties, account and amount into an
 * IbTypePayResponse and sends a prepare request; a successful result opens confirmation as a
 * fragment on tablets or as an activity otherwise. The options menu routes to template and history
 * screens and saves or deletes templates through remote requests told apart by three tags, and a
 * contact picker can fill phone-type properties.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.pay.doc.IbTypePayProp;
import ru.raltenor.io.resp.pay.doc.IbTypePayResponse;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.io.resp.rec.IbPayProp;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.PromptDialogFragment;
import ru.raltenor.ui.PropChangeListener;
import ru.raltenor.ui.PropView;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.PermissionsUtils;
import ru.raltenor.utils.project.ViewStateManager;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.PayRouter;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

@DataChecker.DataCheckerContainer
public class TypePayDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = TypePayDetailFragment.class.getSimpleName();

    /**
     * Tags 17 to 19 tell which remote request a running, finished or error callback belongs to;
     * each of those callbacks switches on them and throws for any other value.
     */
    public static final int TAG_PREPARE_DOC = 17;

    public static final int TAG_DELETE_PATTERN = 18;

    public static final int TAG_SAVE_PATTERN = 19;

    /**
     * Argument keys: newInstance writes them as JSON strings, except the category id, which is a
     * long; onCreate and onOptionsItemSelected read them back.
     */
    public static final String EXTRA_DOCUMENT = "extra_document";

    public static final String EXTRA_PATTERN = "extra_pattern";

    public static final String EXTRA_IB_PAY_RECEIVER = "extra_ib_pay_receiver";

    public static final String EXTRA_TOP_LABEL = "extra_top_label";

    public static final String EXTRA_CAT_ID = "extra_cat_id";

    public static final String EXTRA_IB_PAY_REC = "extra_ib_pay_rec";

    /**
     * Loader ids passed to restartLoader in onCreateView and switched on in onCreateLoader and
     * onLoadFinished.
     */
    public static final int LOADER_PROPS = 1;

    public static final int LOADER_REC = 2;

    /**
     * Request code for the contact picker; onActivityResult acts only on this code together with
     * RESULT_OK and non-null data.
     */
    public static final int ACTIVITY_PHONE = 598;

    public Gson gson = ParserUtils.newGson();

    @DataChecker.DataCheckerField
    public AccountChooseWidget accountWidget;

    @DataChecker.DataCheckerField
    public EditText amountEdit;

    /**
     * Set from the arguments in onCreate and replaced by the loaded row in bindReceiver; when
     * non-null it wins over document as the source of the receiver id.
     */
    public IbPayReceiver receiver;

    public String topLabel;

    /**
     * Non-null means the screen edits a saved template: the template menu items show, and its id
     * goes into prepare and save requests.
     */
    public IbDocPattern pattern;

    /**
     * A saved payment whose amount, account and property values fillFromDocument copies into the
     * form; it is also the fallback source of the receiver id.
     */
    public IbTypePay document;

    public AQuery aq;

    /**
     * Rebuilt on every props load, in cursor order; clearErrorMessages, buildPayResponse and
     * fillFromDocument iterate it, so they need the props loader to have delivered at least once.
     */
    public List<PropView> propViews;

    /**
     * Filled by buildPayResponse; getPayPropsArray and onPrepareResult read whatever the last call
     * left here.
     */
    public List<IbTypePayProp> payProps;

    public LinearLayout rootLayout;

    public LinearLayout contentLayout;

    /**
     * Raised three times in onCreateView and lowered once by each finished step in onLoadStepDone.
     */
    public int pendingLoads = 0;

    /**
     * Called after a template deletion succeeds; the default Behavior finishes the host activity.
     */
    public Delegate delegate = new Behavior(this);

    /**
     * Latest phone digits, set by a contact pick or by typing into a phone property; bindPropViews
     * reapplies them, so they survive view recreation while this instance lives.
     */
    public String pendingPhone;

    /**
     * Carries custom view state of rootLayout from onDestroyView to the next props bind.
     */
    public ViewStateManager viewStateManager = new ViewStateManager();

    public static TypePayDetailFragment newInstance(final IbPayReceiver recicver, final String topLabel,
            final IbDocPattern pattern, final IbTypePay document, final Long catId) {
        final TypePayDetailFragment f = new TypePayDetailFragment();
        final Bundle b = new Bundle();
        final Gson json = ParserUtils.newGson();
        // The receiver is always written under this key, even when null, and under
        // EXTRA_IB_PAY_REC only when non-null; onCreate reads this key and the menu handler reads
        // the other.
        b.putString(EXTRA_IB_PAY_RECEIVER, json.toJson(recicver));
        // Optional values are written only when non-null, so the containsKey checks in onCreate
        // tell present from absent.
        if (topLabel != null) b.putString(EXTRA_TOP_LABEL, topLabel);
        if (pattern != null) b.putString(EXTRA_PATTERN, json.toJson(pattern));
        if (document != null) {
            Logger.e(TAG, "newInstance(document=" + json.toJson(document) + ")");
            b.putString(EXTRA_DOCUMENT, json.toJson(document));
        }
        if (recicver != null) b.putString(EXTRA_IB_PAY_REC, ParserUtils.newGson().toJson(recicver));
        if (catId != null) b.putLong(EXTRA_CAT_ID, catId);
        f.setArguments(b);

        return f;
    }

    /**
     * Hides the amount and account error views and clears the error on each property;
     * submitPayment calls this before validating, so messages from an earlier attempt do not
     * linger.
     */
    public final void clearErrorMessages() {
        getActivity().findViewById(R.id.textView_error_amount).setVisibility(View.GONE);
        getActivity().findViewById(R.id.textView_error_account).setVisibility(View.GONE);

        for (int i = 0; i < propViews.size(); i++) {
            final PropView propView = propViews.get(i);
            propView.setErrorMessage(null);
        }
    }

    /**
     * Validates properties, then the account, then the amount, and returns null at the first
     * failure after scrolling to and animating the offending view, so every caller treats null as
     * stop. payProps is replaced before validation starts.
     */
    public final IbTypePayResponse buildPayResponse() {
        final IbTypePayResponse resp = new IbTypePayResponse();
        payProps = new ArrayList<IbTypePayProp>();
        for (int i = 0; i < propViews.size(); i++) {
            final PropView propView = propViews.get(i);
            final IbPayProp prop = propView.getIbPayProp();
            // One invalid property ends the whole check before the account and the amount are
            // looked at.
            if (!prop.valueIsValid()) {
                BaseFragmentUtils.scrollAndAnimate(propView);
                return null;
            }

            // Required properties are sent even when empty, optional ones only when they have a
            // value; an optional property with value "" is dropped, while a required one with ""
            // is kept.
            if (Boolean.TRUE.equals(prop.required) || !TextUtils.isEmpty(prop.value)) {
                payProps.add(prop.getTypePayProp());
            }
        }

        resp.payProps = getPayPropsArray();

        if (accountWidget.getAcc() == null) {
            BaseFragmentUtils.scrollAndAnimate(accountWidget);
            return null;
        }

        final String amount = amountEdit.getText().toString();
        try {
            // The empty check runs before parsing, so an empty field only animates the amount row
            // and shows no message.
            if (amount == null || amount.length() == 0) {
                BaseFragmentUtils.scrollAndAnimate(aq.id(R.id.ll_edit1).getView());
                return null;
            }

            // Any exception in this block, for example from turning an unparsable amount into a
            // primitive double, lands in the catch, which treats the amount as invalid.
            final double amountDouble = ParserUtils.parseDoubleOrNull(amountEdit.getText().toString());
            // The balance check applies only to accounts whose currency matches "RUR", ignoring
            // case; for example otb "500.00" with amount 600 fails and shows the amount error
            // text.
            if ("RUR".equalsIgnoreCase(accountWidget.getAcc().currency)
                    && ParserUtils.parseDoubleOrNull(accountWidget.getAcc().otb) < amountDouble) {
                BaseFragmentUtils.scrollAndAnimate(accountWidget);
                BaseFragmentUtils.scrollAndAnimate(aq.id(R.id.ll_edit1).getView());
                aq.id(R.id.textView_error_amount).visible()
                        .text(R.string.nedostatochno_sobstvennih_sredstv);
                BaseFragmentUtils.scrollAndAnimate(aq.id(R.id.textView_error_amount).getView());
                return null;
            }

            // A null bound is not checked: with minSum 10 and maxSum null, an amount of 5 fails
            // and 100000 passes.
            if ((receiver.minSum != null && amountDouble < receiver.minSum)
                    || (receiver.maxSum != null && amountDouble > receiver.maxSum)) {
                BaseFragmentUtils.scrollAndAnimate(aq.id(R.id.ll_edit1).getView());
                aq.id(R.id.textView_error_amount)
                        .visible()
                        .text(R.string.summa_doljna_byt_ne_menee_x_i_ne_bolee_x,
                                cleanNumberDouble(receiver.minSum), cleanNumberDouble(receiver.maxSum));
                return null;
            }

        } catch (final Exception e) {
            BaseFragmentUtils.scrollAndAnimate(aq.id(R.id.ll_edit1).getView());
            return null;
        }

        // These fields are set only after every check has passed; the amount is parsed again from
        // the same text.
        resp.patternId = pattern != null ? pattern.patternId : null;
        resp.accDeb = accountWidget.getAcc().code;
        resp.amount = ParserUtils.parseDoubleOrNull(amount);
        resp.recId = getRecId();
        resp.recName = getRecName();

        return resp;
    }

    /**
     * The receiver id wins over the document's recId, and the result is null when both are absent;
     * string concatenation and String.valueOf then turn that null into the text "null" in the
     * loaders and the image URL.
     */
    public final Long getRecId() {
        if (receiver != null) return receiver.id;
        if (document != null) return document.recId;
        return null;
    }

    /**
     * Only the receiver supplies a name, so with a document alone onCreateView leaves the name
     * view unset until bindReceiver fills it.
     */
    public final String getRecName() {
        if (receiver != null) return receiver.label;
        return null;
    }

    @NonNull
    public final IbTypePayProp[] getPayPropsArray() {
        return payProps.toArray(new IbTypePayProp[payProps.size()]);
    }

    /**
     * Gives each prop view the value of the first document property with the same id; views with
     * no match keep their current value, and a null value becomes empty text. It is called from
     * bindPropViews, once the views exist to receive the values.
     */
    public final void fillFromDocument() {
        if (document == null) return;
        final IbTypePayProp[] props = document.payProps;

        Logger.e(TAG, "loadDoc props=" + gson.toJson(props));

        amountEdit.setText(document.amount == null ? "" : cleanNumberDouble(document.amount));
        ((AccountChooseWidget) aq.id(R.id.account1).getView()).setAccount(document.accDeb);

        for (int i = 0; i < propViews.size(); i++) {
            final PropView propView = propViews.get(i);
            Logger.e(TAG, "propView.getIbPayProp()=" + propView.getIbPayProp().id);
            for (int j = 0; j < props.length; j++) {
                final IbTypePayProp typePayProp = props[j];
                if (propView.getIbPayProp().id.equals(typePayProp.id)) {
                    propView.setValue(typePayProp.value == null ? "" : typePayProp.value);
                    break;
                }
            }
        }
    }

    public final void bindPropViews(final Cursor c) {
        // An empty cursor still yields an empty view list, and the load step is still counted, so
        // the pending-load count can reach zero.
        propViews = new ArrayList<PropView>();
        contentLayout.removeAllViews();

        // The moveToFirst guard means the do-while body runs only for a non-empty cursor and then
        // covers every row.
        if (c.moveToFirst()) do {
            final IbPayProp prop = ParserUtils.mapCursor(c, IbPayProp.class);
            final PropView propView = new PropView(getActivity(), prop, getDataChecker());
            // Only properties of type "phone" get the contact-picker action and the tag that
            // applyPendingPhoneToFirstView searches for.
            if ("phone".equals(prop.type)) {
                propView.setTag("action_phone_number");
                propView.setCustomAction("action_phone_number", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The picker opens only when the permission helper runs this Runnable;
                        // request code ACTIVITY_PHONE routes its result to onActivityResult.
                        PermissionsUtils.checkPhoneContactsPermittions(getActivity(), new Runnable() {

                            @Override
                            public void run() {
                                final Intent chooseIntent = Intent.createChooser(new Intent(
                                        Intent.ACTION_PICK,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI), getString(R.string.vybor_kontakta));
                                startActivityForResult(chooseIntent, ACTIVITY_PHONE);
                            }
                        });

                    }
                });

                // Keeps pendingPhone in step with typed text, so a rebuild of the views shows what
                // the user typed.
                propView.setListener(new PropChangeListener() {

                    @Override
                    public void onPropChange(String value) {
                        pendingPhone = value;
                    }
                });

                // Puts any phone from an earlier pick or edit into the newly built view.
                applyPendingPhoneTo(propView);
            }

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(propView, params);
            propViews.add(propView);
        } while (c.moveToNext());

        // Order matters: document values go in only after all views exist, the load step is
        // counted next so that, if this is the last step, the saved first state already holds
        // those values, and saved view state is restored last so it overrides the document
        // prefill.
        fillFromDocument();
        onLoadStepDone();
        restoreCustomViewStateIfNeed();
    }

    /**
     * Maps the first row of the receiver cursor over the receiver field and shows its name and
     * commission text; an empty cursor leaves receiver unchanged but still counts the load step.
     */
    public final void bindReceiver(final Cursor c) {
        Logger.e(TAG, "recId " + getRecId());
        ParserUtils.logAllRows(c);
        if (c.moveToFirst()) {
            receiver = ParserUtils.mapCursor(c, IbPayReceiver.class);
            aq.id(R.id.textView_recName).text(receiver.label);

            // The reduced flag is checked first and shows green text. Otherwise commType is
            // compared with the enum names, ignoring case: fix shows the value plus the currency
            // name, pct shows the value followed by "%" (commValue 1.5 gives "1.5%"), and any
            // other value gets the generic text.
            if (receiver.reduced) {
                final int color = getResources().getColor(R.color.green);
                aq.id(R.id.textView_commisionValue).text(R.string.lgotniy_platej).textColor(color);
            } else if (IbPayReceiver.CommType.fix.name().equalsIgnoreCase(receiver.commType)) {
                final String msg = getString(R.string.nelgotniy_platej,
                        receiver.commValue + " " + getCurrName(receiver.commCurr));
                aq.id(R.id.textView_commisionValue).text(msg).textColor(Color.RED);
            } else if (IbPayReceiver.CommType.pct.name().equalsIgnoreCase(receiver.commType)) {
                final String msg = getString(R.string.nelgotniy_platej, receiver.commValue + "%");
                aq.id(R.id.textView_commisionValue).text(msg).textColor(Color.RED);

            } else {
                final String msg = getString(R.string.dannaya_operaciya_ne_yavlyaetsya_lgotnoy);
                aq.id(R.id.textView_commisionValue).text(msg).textColor(Color.RED);
            }
        }

        onLoadStepDone();
    }

    /**
     * The button and progress bar are reset first, so every outcome leaves the form usable. On
     * success a fresh response is built from the current form state, reusing payProps from the
     * last buildPayResponse, and passed to confirmation as JSON together with the server response.
     */
    public final void onPrepareResult(final Bundle bundle) {
        aq.id(R.id.btn2).enabled(true).text(R.string.prodoljit);
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

        // The prepare result arrives in the bundle under "extra_results" as a DocPrepareResponse.
        final DocPrepareResponse resp = (DocPrepareResponse) bundle.getSerializable("extra_results");
        if (resp.isResponseCodeSuccess()) {
            final IbTypePayResponse payResp = new IbTypePayResponse();
            final Long patternId = pattern != null ? pattern.patternId : null;
            payResp.patternId = patternId;
            payResp.accDeb = accountWidget.getAcc().code;
            payResp.recName = getRecName();
            payResp.recId = getRecId();
            payResp.payProps = getPayPropsArray();
            payResp.amount = ParserUtils.parseDoubleOrNull(amountEdit.getText().toString());

            final DocType docType = DocType.IB_CARD_PAY;
            final String extra1 = gson.toJson(payResp);
            final String extra2 = gson.toJson(resp);
            // Tablets replace this fragment in place and phones start ConfirmationActivity; both
            // receive the same extras and pattern id.
            if (isTablet() == true) {
                final ConfirmationFragment f = ConfirmationFragment.newInstance(extra1, docType, extra2, null,
                        null, patternId);
                replaceHimself(f, R.string.podtverjdenie);
            } else {
                ConfirmationActivity.start(getActivity(), docType, extra1, extra2, null, null, patternId);
            }
        } else if (resp.isResponseCodeFail()) {
            resp.showError(this, null, null, aq.id(R.id.textView_error).getTextView());
        } else {
            resp.showError(this, null, null, null);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle bundle) {
        switch (tag) {
            case TAG_PREPARE_DOC:
                aq.id(R.id.btn2).enabled(true).text(R.string.prodoljit);
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_DELETE_PATTERN:
                aq.id(R.id.btn_shabloni_udalit).enabled(true).text(R.string.udalit);
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_SAVE_PATTERN:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle bundle) {
        Logger.e(TAG, "onRemoteFinished");
        switch (tag) {
            case TAG_PREPARE_DOC:
                onPrepareResult(bundle);
                break;
            case TAG_DELETE_PATTERN:
                aq.id(R.id.btn_shabloni_udalit).enabled(true).text(R.string.udalit);
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                delegate.onDelete();
                break;
            case TAG_SAVE_PATTERN: {
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

                final String title = getString(R.string.shabloni);
                final String text = getString(R.string.shablon_uspeshno_sohranen);
                AlertDialogUtils.show(getActivity(), title, text);
            }
                break;
            default:
                throw new UnsupportedOperationException("no such tag=" + tag);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle bundle) {
        Logger.e(TAG, "onRemoteRunning");
        switch (tag) {
            case TAG_PREPARE_DOC:
                aq.id(R.id.btn2).text(R.string.proverka).enabled(false);
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_DELETE_PATTERN:
                aq.id(R.id.btn_shabloni_udalit).enabled(false).text(R.string.obrabotka);
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_SAVE_PATTERN:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag=" + tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (isTablet() == true) {
            setHasRecreateViewOnConfigurationChange(true);
        }
        if (getArguments().containsKey(EXTRA_IB_PAY_RECEIVER)) {
            receiver = gson.fromJson(getArguments().getString(EXTRA_IB_PAY_RECEIVER),
                    IbPayReceiver.class);
        }
        if (getArguments().containsKey(EXTRA_TOP_LABEL)) {
            topLabel = getArguments().getString(EXTRA_TOP_LABEL);
        }
        if (getArguments().containsKey(EXTRA_PATTERN)) {
            pattern = gson.fromJson(getArguments().getString(EXTRA_PATTERN), IbDocPattern.class);
            // Template mode installs its own DataChecker here, before the views exist, because
            // PropView construction and onLoadStepDone both use getDataChecker.
            setDataChecker(new DataChecker(1));
        }
        if (getArguments().containsKey(EXTRA_DOCUMENT)) {
            document = gson.fromJson(getArguments().getString(EXTRA_DOCUMENT), IbTypePay.class);
            Logger.e(TAG, "onCreate(document=" + gson.toJson(document) + ")");
        }

    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_typepay, menu);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (ACTIVITY_PHONE == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            new AsyncTask<Void, Void, Cursor>() {

                @Override
                public Cursor doInBackground(Void... params) {

                    final Uri uri = data.getData();
                    // A missing URI or path segment yields a null cursor, and onPostExecute then
                    // does nothing.
                    if (uri == null) return null;
                    final String id = uri.getLastPathSegment();
                    if (id == null) return null;

                    return getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone._ID + " = ? ", new String[] { id }, null);
                }

                @Override
                public void onPostExecute(Cursor result) {
                    if (result == null) return;

                    try {
                        if (result.moveToFirst()) {
                            pendingPhone = readPhoneDigits(result);
                            applyPendingPhoneToFirstView();
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    } finally {

                        result.close();
                    }

                };
            }.execute();
        }
    }

    /**
     * Strips every non-digit from the NUMBER column, so "+1 (234) 56-7" becomes "1234567".
     */
    public final String readPhoneDigits(Cursor result) {
        return result.getString(
                result.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                .replaceAll("\\D", "");
    }

    // Saves the initial data state once every pending load step has finished
    public final void onLoadStepDone() {
        // onCreateView raises the count to 3; the receiver load, the widget initialization and the
        // props load each lower it, and whichever arrives third brings it to 0 and triggers the
        // save.
        pendingLoads--;
        if (pendingLoads == 0) {
            getDataChecker().saveFirstState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View result = inflater.inflate(R.layout.fragment_typepaydetail, container, false);
        aq = BaseFragmentUtils.aq(result);

        aq.id(R.id.text1).text(topLabel);

        if (getRecName() != null) {
            aq.id(R.id.textView_recName).text(getRecName());
        }

        pendingLoads++;
        getLoaderManager().restartLoader(LOADER_REC, Bundle.EMPTY, this);

        // The image URL is the receiver id followed by the dot_png string resource.
        final String url = "https://www.bank.example/ibMobile/images/pays/receivers/" + getRecId()
                + getString(R.string.dot_png);
        aq.id(R.id.imageView_recImage).visible().image(url);

        accountWidget = (AccountChooseWidget) aq.id(R.id.account1).getView();
        accountWidget.setCurr(null);
        pendingLoads++;
        accountWidget.setInitializationListener(new BaseWidget.OnInitializedListener() {

            @Override
            public void onInitialized(BaseWidget w) {
                onLoadStepDone();
            }
        });

        rootLayout = (LinearLayout) result.findViewById(R.id.ll_root);
        contentLayout = (LinearLayout) result.findViewById(R.id.ll_content);

        amountEdit = aq.id(R.id.et_typePayAmount).getEditText();

        aq.id(R.id.btn2).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the full validate-and-send path.
                submitPayment();
            }
        });

        pendingLoads++;
        getLoaderManager().restartLoader(LOADER_PROPS, Bundle.EMPTY, this);

        return result;
    }

    /**
     * Clears old errors and validates; a null response means the failing view was already flagged.
     * The prepare request starts inside the callback passed to stopWithCallback, so it goes out
     * only when that callback runs, carrying the response built at click time.
     */
    public final void submitPayment() {
        clearErrorMessages();
        final IbTypePayResponse response = buildPayResponse();
        if (response == null) {
            return;
        }

        RemoteRequest.stopWithCallback(getActivity(),
                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

                    @Override
                    public void onCancel() {
                        // The document type is sent as the lower-case enum name; Locale.ROOT keeps
                        // the device locale from changing the letters.
                        final String type = DocType.IB_CARD_PAY.name().toLowerCase(Locale.ROOT);
                        final String json = gson.toJson(response);
                        RemoteRequest.startPrepareDoc(TypePayDetailFragment.this, TAG_PREPARE_DOC, type,
                                json);
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // State is saved before super so that rootLayout still holds its views.
        saveCustomViewState();

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // catId is null when the argument is absent; the getLong default of -1 applies only when
        // the key exists without a long value.
        final Long catId = getArguments().containsKey(EXTRA_CAT_ID) ? getArguments().getLong(
                EXTRA_CAT_ID, -1) : null;
        // Routing uses the receiver stored under EXTRA_IB_PAY_REC, while the last-10 case below
        // uses the receiver field, which may hold the loaded row.
        final IbPayReceiver recicver = getArguments().containsKey(EXTRA_IB_PAY_REC) ? ParserUtils.newGson()
                .fromJson(getArguments().getString(EXTRA_IB_PAY_REC), IbPayReceiver.class) : null;

        switch (item.getItemId()) {
            case R.id.menu_pay_shabloni:
                PayRouter.showPayPatterns(this, R.string.shabloni, null, recicver, catId,
                        new DocType[] { DocType.IB_CARD_PAY });
                break;
            case R.id.menu_pay_za_period:
                PayRouter.showPayHistory(this, R.string.istoriya, recicver, catId, null,
                        new DocType[] { DocType.IB_CARD_PAY });
                break;
            case R.id.menu_pay_poslednie10:
                PayRouter.showPayHistoryResult(this, R.string.istoriya, receiver, null, null, null,
                        new DocType[] { DocType.IB_CARD_PAY });
                // This case returns true directly, while the others break out and return through
                // super.
                return true;
            case R.id.menu_pay_oper_shablon_sohranit_kak:
                showSavePatternDialog(null);
                break;
            case R.id.menu_pay_oper_shablon_sohranit:
                // onPostPrepareOptionsMenu shows this item only when pattern is non-null.
                showSavePatternDialog(pattern.patternId);
                break;
            case R.id.menu_pay_oper_shablon_udalit:
                // Deletion runs only after the user confirms the dialog; cancelling does nothing.
                final AlertDialogFragment.OnSuccessListener onSuccess = new AlertDialogFragment.OnSuccessListener() {

                    @Override
                    public void onSuccess() {
                        RemoteRequest.stopWithCallback(getActivity(),
                                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

                                    @Override
                                    public void onCancel() {
                                        RemoteRequest.startDeletePattern(TypePayDetailFragment.this,
                                                TAG_DELETE_PATTERN, pattern.patternId);
                                    }
                                }));
                    }
                };
                final String title = getString(R.string.shabloni);
                final String text = getString(R.string.vi_deystvitelno_hotite_udalit_shablon);
                AlertDialogUtils.show(getActivity(), title, text, onSuccess, new AlertDialogFragment.OnCancelListener() {

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        final boolean isPattern = pattern != null;
        MenuItem item = menu.findItem(R.id.menu_pay_oper_shablon);
        if (item != null) item.setVisible(isPattern);
        item = menu.findItem(R.id.menu_pay_shabloni);
        if (item != null) item.setVisible(!isPattern);
        item = menu.findItem(R.id.menu_pay_oper_shablon_sohranit);
        if (item != null) item.setVisible(isPattern);
        item = menu.findItem(R.id.menu_pay_oper_shablon_udalit);
        if (item != null) item.setVisible(isPattern);
    }

    /**
     * With the current pattern id the save targets that template. The dialog prefills the template
     * label and does not allow an empty name.
     */
    public final void showSavePatternDialog(final Long patternId) {
        Logger.i(TAG, "showSavePatternDialog " + patternId);
        final PromptDialogFragment.OnPromptListener onSuccess = new PromptDialogFragment.OnPromptListener() {

            @Override
            public void onPromptSuccess(String text) {
                // Saving goes ahead only with non-null text; without a patternId it saves a new
                // template. The request reuses the same validation as submitPayment.
                if (text == null) return;

                final IbTypePayResponse response = TypePayDetailFragment.this.buildPayResponse();
                if (response == null) return;
                // This id overrides the one buildPayResponse copied from pattern, so save-as sends
                // null even in template mode.
                response.patternId = patternId;

                final String json = gson.toJson(response);
                final String type = DocType.IB_CARD_PAY.name().toLowerCase(Locale.ROOT);

                RemoteRequest
                        .startPostPattern(TypePayDetailFragment.this, TAG_SAVE_PATTERN, text, patternId,
                                type, json);
            }

            @Override
            public void onPromptCancel() {

            }
        };

        final PromptDialogFragment.Options options = new PromptDialogFragment.Options();
        options.titleResId = R.string.vvedite_nazvanie_shablona;
        options.buttonSuccessText = R.string.sohranit;
        options.buttonCancelText = R.string.cancel;
        options.allowEmpty = false;
        options.text = pattern != null ? pattern.label : null;

        PromptDialogFragment.showDialog(getActivity(), onSuccess, options);
    }

    /**
     * Hook called after a template deletion succeeds.
     */
    public static interface Delegate {
        public void onDelete();
    }

    public void restoreCustomViewStateIfNeed() {
        viewStateManager.restoreViewState(rootLayout);
    }

    public void saveCustomViewState() {
        viewStateManager.saveViewState(rootLayout);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Default delegate, holding the fragment it finishes for.
     */
    public static class Behavior implements Delegate {
        public Fragment fragment;

        public Behavior(Fragment f) {
            fragment = f;
        }

        @Override
        public void onDelete() {
            // Skipped once the fragment is detached, so getActivity is not used then.
            if (fragment.isAdded() == false) return;

            fragment.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    fragment.getActivity().finish();
                }
            });
        }
    }

    /**
     * A null argument restores the default Behavior, so delegate is never left null.
     */
    public void setDelegate(Delegate delegate) {
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new Behavior(this);
        }

    }

    /**
     * findViewWithTag returns only the first tagged view, so with several phone properties only
     * the first one receives a picked number.
     */
    public final void applyPendingPhoneToFirstView() {
        if (TextUtils.isEmpty(pendingPhone)) return;
        View view = getView().findViewWithTag("action_phone_number");
        if (view == null) return;
        applyPendingPhoneTo((PropView) view);
    }

    /**
     * Keeps the last psize digits: "12345678901" with psize 10 becomes "2345678901", and
     * pendingPhone itself is shortened. The text goes straight into et_prop, with the cursor
     * placed at the end.
     */
    public final void applyPendingPhoneTo(PropView propView) {
        if (TextUtils.isEmpty(pendingPhone)) return;

        final int size = propView.getIbPayProp().psize.intValue();
        if (pendingPhone.length() > size) {
            pendingPhone = pendingPhone.substring(pendingPhone.length() - size, pendingPhone.length());
        }
        ((EditText) propView.findViewById(R.id.et_prop)).setText(pendingPhone);
        ((EditText) propView.findViewById(R.id.et_prop)).setSelection(pendingPhone.length());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_PROPS:
                return RecProvider.Prop.buildPropLoaderWithRec(getActivity(),
                        String.valueOf(getRecId()), null, null, null, null, this);
            case LOADER_REC:
                return RecProvider.Rec.buildRecLoader(getActivity(), null, "rec_id=?",
                        new String[] { String.valueOf(getRecId()) }, null, this);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
            case LOADER_PROPS:
                bindPropViews(c);
                break;
            case LOADER_REC:
                bindReceiver(c);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
