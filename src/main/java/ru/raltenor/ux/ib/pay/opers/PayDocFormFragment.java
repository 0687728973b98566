package ru.raltenor.ux.ib.pay.opers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ui.PromptDialogFragment;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.PayRouter;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Common part of the payment forms (outside and inside ruble payments, own-account transfer,
 * card to card, Western Union send), following TypePayDetailFragment: the prepare request, the
 * route to the confirmation screen, and the template menu (save, save as, delete) with the delete
 * delegate used by PatternsContainerFragment.
 */
public abstract class PayDocFormFragment extends BaseFragment {

    public static final int TAG_PREPARE_DOC = 17;
    public static final int TAG_DELETE_PATTERN = 18;
    public static final int TAG_SAVE_PATTERN = 19;

    public static final String EXTRA_PATTERN = "extra_pattern";
    public static final String EXTRA_DOCUMENT = "extra_document";

    public Gson gson = ParserUtils.newGson();

    public IbDocPattern pattern;

    /**
     * JSON of the last document sent to prepare; it goes to the confirmation screen.
     */
    public String preparedDocJson;

    public Delegate delegate = new Behavior(this);

    public interface Delegate {
        void onDelete();
    }

    /**
     * Default delete handling: the hosting activity is closed.
     */
    public static class Behavior implements Delegate {
        public final Fragment fragment;

        public Behavior(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDelete() {
            if (!fragment.isAdded()) return;
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.getActivity().finish();
                }
            });
        }
    }

    public static Bundle buildArgs(IbDocPattern pattern, Object document) {
        Bundle args = new Bundle();
        Gson json = ParserUtils.newGson();
        if (pattern != null) args.putString(EXTRA_PATTERN, json.toJson(pattern));
        if (document != null) args.putString(EXTRA_DOCUMENT, json.toJson(document));
        return args;
    }

    public abstract DocType getDocType();

    /**
     * Validates the form and returns the prepare request as JSON, or null after showing what is
     * missing.
     */
    public abstract String buildDocJson(Long patternId);

    /**
     * The continue button, disabled while the request runs; may be null.
     */
    public abstract Button getSubmitButton();

    /**
     * Where a failed prepare shows its message; may be null.
     */
    public abstract TextView getErrorView();

    public final <T> T readDocument(Class<T> clazz) {
        if (getArguments() == null || !getArguments().containsKey(EXTRA_DOCUMENT)) return null;
        return gson.fromJson(getArguments().getString(EXTRA_DOCUMENT), clazz);
    }

    public final Long getPatternId() {
        return pattern != null ? pattern.patternId : null;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate != null ? delegate : new Behavior(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (isTablet()) {
            setHasRecreateViewOnConfigurationChange(true);
        }
        if (getArguments() != null && getArguments().containsKey(EXTRA_PATTERN)) {
            pattern = gson.fromJson(getArguments().getString(EXTRA_PATTERN), IbDocPattern.class);
        }
    }

    public final void submit() {
        if (getErrorView() != null) getErrorView().setText(null);
        final String json = buildDocJson(getPatternId());
        if (json == null) return;
        preparedDocJson = json;
        RemoteRequest.stopWithCallback(getActivity(),
                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                    @Override
                    public void onCancel() {
                        RemoteRequest.startPrepareDoc(PayDocFormFragment.this, TAG_PREPARE_DOC,
                                getDocType().name().toLowerCase(Locale.ROOT), json);
                    }
                }));
    }

    public void onPrepareResult(Bundle bundle) {
        DocPrepareResponse resp = (DocPrepareResponse) bundle.getSerializable("extra_results");
        if (resp == null) return;
        if (resp.isResponseCodeSuccess()) {
            String responseJson = gson.toJson(resp);
            if (isTablet()) {
                replaceHimself(ConfirmationFragment.newInstance(preparedDocJson, getDocType(), responseJson, null,
                        getConfirmationSources(), getPatternId()), R.string.podtverjdenie);
            } else {
                ConfirmationActivity.start(getActivity(), getDocType(), preparedDocJson, responseJson, null,
                        getConfirmationSources(), getPatternId());
            }
        } else if (resp.isResponseCodeFail()) {
            resp.showError(this, null, null, getErrorView());
        } else {
            resp.showError(this, null, null, null);
        }
    }

    /** What the confirmation screen shows beside the document (JSON), or null: the form's chosen sides. */
    protected String getConfirmationSources() {
        return null;
    }

    public final void setSubmitRunning(boolean running) {
        Button button = getSubmitButton();
        if (button == null) return;
        button.setEnabled(!running);
        button.setText(running ? R.string.proverka : R.string.prodoljit);
    }

    @Override
    public void onRemoteRunning(int tag, Bundle bundle) {
        if (tag == TAG_PREPARE_DOC) setSubmitRunning(true);
        startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
    }

    @Override
    public void onRemoteFinished(int tag, Bundle bundle) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (tag) {
            case TAG_PREPARE_DOC:
                setSubmitRunning(false);
                onPrepareResult(bundle);
                break;
            case TAG_DELETE_PATTERN:
                delegate.onDelete();
                break;
            case TAG_SAVE_PATTERN:
                AlertDialogUtils.show(getActivity(), getString(R.string.shabloni), getString(R.string.shablon_uspeshno_sohranen));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle bundle) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        if (tag == TAG_PREPARE_DOC) setSubmitRunning(false);
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_typepay, menu);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        boolean isPattern = pattern != null;
        setItemVisible(menu, R.id.menu_pay_oper_shablon, false);
        setItemVisible(menu, R.id.menu_pay_oper_shablon_sohranit, isPattern);
        setItemVisible(menu, R.id.menu_pay_oper_shablon_udalit, isPattern);
        setItemVisible(menu, R.id.menu_pay_shabloni, !isPattern);
    }

    public static void setItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) item.setVisible(visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_pay_shabloni:
                PayRouter.showPayPatterns(this, R.string.shabloni, null, null, null, getDocType());
                return true;
            case R.id.menu_pay_za_period:
                PayRouter.showPayHistory(this, R.string.istoriya, null, null, null, getDocType());
                return true;
            case R.id.menu_pay_poslednie10:
                PayRouter.showPayHistoryResult(this, R.string.istoriya, null, null, null, null, getDocType());
                return true;
            case R.id.menu_pay_oper_shablon_sohranit_kak:
                showSavePatternDialog(null);
                return true;
            case R.id.menu_pay_oper_shablon_sohranit:
                showSavePatternDialog(getPatternId());
                return true;
            case R.id.menu_pay_oper_shablon_udalit:
                confirmDeletePattern();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A null patternId saves a new template under the entered name; otherwise the template is
     * overwritten.
     */
    public final void showSavePatternDialog(final Long patternId) {
        PromptDialogFragment.Options options = new PromptDialogFragment.Options();
        options.titleResId = R.string.vvedite_nazvanie_shablona;
        options.buttonSuccessText = R.string.sohranit;
        options.buttonCancelText = R.string.cancel;
        options.allowEmpty = false;
        options.text = pattern != null ? pattern.label : null;
        PromptDialogFragment.showDialog(getActivity(), new PromptDialogFragment.OnPromptListener() {
            @Override
            public void onPromptSuccess(String text) {
                if (text == null) return;
                String json = buildDocJson(patternId);
                if (json == null) return;
                RemoteRequest.startPostPattern(PayDocFormFragment.this, TAG_SAVE_PATTERN, text, patternId,
                        getDocType().name().toLowerCase(Locale.ROOT), json);
            }

            @Override
            public void onPromptCancel() {
            }
        }, options);
    }

    public final void confirmDeletePattern() {
        if (pattern == null || pattern.patternId == null) return;
        AlertDialogUtils.show(getActivity(), getString(R.string.shabloni),
                getString(R.string.vi_deystvitelno_hotite_udalit_shablon), new AlertDialogFragment.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        RemoteRequest.stopWithCallback(getActivity(),
                                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                                    @Override
                                    public void onCancel() {
                                        RemoteRequest.startDeletePattern(PayDocFormFragment.this, TAG_DELETE_PATTERN,
                                                pattern.patternId);
                                    }
                                }));
                    }
                }, new AlertDialogFragment.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }
}
