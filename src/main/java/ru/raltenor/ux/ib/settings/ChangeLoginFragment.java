/*
 * Lets the signed-in client change their login. onActivityCreated starts a DataHelper watch and
 * reads the stored ticket to fill in the name and current login. The save button validates the
 * input, stops any running remote requests and then starts the change-login request. When that
 * request succeeds, the biometric entry for the old login is removed, the new login is stored, and
 * a delete-auth request follows. When delete-auth finishes or fails, the ticket is deleted and a
 * dialog confirms the change and closes the activity. The two request ids route the remote
 * callbacks in onRemoteRunning, onRemoteFinished and onRemoteError.
 */
package ru.raltenor.ux.ib.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.raltenor.R;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticator;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticatorImpl;
import ru.raltenor.io.resp.ChangeLoginResponse;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.utils.BaseBiometricAuthListener;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.PrefsNotClean;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * {@link Fragment wrap}, с помощью которого можно изменить логин у пользователя
 */
public class ChangeLoginFragment extends BaseFragment {

    /**
     * Request id passed to RemoteRequest and matched in the onRemote* switches. It must differ
     * from TAG_DELETE_AUTH so each callback can tell the two requests apart.
     */
    public static final int TAG_CHANGE_LOGIN = 1;

    public static final int TAG_DELETE_AUTH = 2;

    public static final String TAG = ChangeLoginFragment.class.getSimpleName();

    private TextView userNameView;
    private TextView currentLoginView;

    private LabeledEditText newLoginField;
    private LabeledEditText currentPasswordField;

    /**
     * Created in onActivityCreated and unwatched in onDestroyView. Its only job here is to push
     * login changes into setCurrentLogin.
     */
    private DataHelper dataHelper;

    /**
     * Set when save is pressed. saveLoginPreference reads it later, from a background prefs
     * callback, after the request has finished.
     */
    private String newLogin;
    /**
     * Null until loadTicket or DataHelper fills it. If save is pressed before then, validateInput
     * returns ne_zadan_tekushiy_login, because TextUtils.isEmpty treats null as empty, and that
     * error is shown as a dialog.
     */
    private String currentLogin;

    /**
     * Returns the string id of the first problem it finds, checking the current login, then the
     * new login, then the password, or null when all three are present. For example, an empty new
     * login together with an empty password yields only ne_zadan_noviy_login.
     */
    private Integer validateInput(@NonNull String currentLogin, @NonNull String password, @NonNull String newLogin) {
        if (TextUtils.isEmpty(currentLogin)) {
            return R.string.ne_zadan_tekushiy_login;
        }
        if (TextUtils.isEmpty(newLogin)) {
            return R.string.ne_zadan_noviy_login;
        }
        if (TextUtils.isEmpty(password)) {
            return R.string.ne_zadan_parol;
        }
        return null;
    }

    /**
     * Создает новый экземпляр {@link ChangeLoginFragment}
     *
     * @return новый экземпляр фрагмента
     */
    public static ChangeLoginFragment newInstance() {
        ChangeLoginFragment fragment = new ChangeLoginFragment();
        // The arguments are an empty Bundle, so the fragment has no arguments to read.
        fragment.setArguments(Bundle.EMPTY);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_changelogin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userNameView = view.findViewById(R.id.tv_userName);

        currentLoginView = view.findViewById(R.id.tv_currentLogin);

        newLoginField = view.findViewById(R.id.let_newLogin);
        currentPasswordField = view.findViewById(R.id.let_currentPassword);

        Button saveButton = view.findViewById(R.id.bt_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSaveUserLogin();
            }
        });
    }

    void startSaveUserLogin() {
        // Trimmed input, so "  bob " is sent as "bob" and a field of only spaces fails validation
        // as empty.
        newLogin = newLoginField.getText().trim();
        String password = currentPasswordField.getText().trim();
        Integer errorId = validateInput(currentLogin, password, newLogin);
        if (errorId != null) {
            onChangeLoginFailed(errorId);
            return;
        }

        // The password field is cleared only after validation passes. A failed attempt keeps the
        // typed password, and the local variable already holds the value that will be sent.
        currentPasswordField.getEditableText().clear();

        // The progress bar starts before the running requests are stopped, so it covers the gap
        // until onRemoteRunning fires for the new request.
        startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        // The password and new login are captured now, so later edits to the fields do not change
        // what the request sends.
        ChangeLoginCallback callback= new ChangeLoginCallback(password, newLogin);
        // The running requests are stopped first. The callback wrapped by createCancelMessageBox
        // then starts the change-login request from its onCancel.
        RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(callback));

    }

    /**
     * Save new user login
     */
    private void saveLoginPreference() {
        //noinspection ConstantConditions
        PrefsNotClean.getExchanger().getPrefsAsync(getActivity(),
                new PrefsExchanger.ExchangerCallback<SharedPreferences>() {
                    @Override
                    public void backgroundResult(SharedPreferences prefs) {
                        // Unless the save_login flag has been turned off (it defaults to true),
                        // the new login replaces the remembered one. The ticket's login is updated
                        // in either case.
                        if (prefs.getBoolean("save_login", true)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("login", getNewLogin());
                            PrefsExchanger.commit(editor);
                        }
                        // Passes the new login into the stored ticket. DataHelper watches for that
                        // kind of change, so the label on screen can follow it.
                        RaltenorContract.Ticket.updateLogin(getActivity(), getNewLogin(), null);
                    }
                }
        );

    }

    /**
     * Stops running requests and then starts the delete-auth request
     */
    private void requestDeleteAuth() {
        // Same stop-then-start pattern as the change-login request: the delete-auth request is
        // issued only from onCancel, after the running requests have stopped.
        RemoteRequest.stopWithCallback(getActivity(),
                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                    @Override
                    public void onCancel() {
                        // The fragment may have been detached by the time the stop completes, and
                        // without an activity the request cannot be started.
                        if (getActivity() == null)
                            return;
                        //noinspection ConstantConditions
                        RemoteRequest.startDeleteAuth(getActivity(), getMessageBox(), TAG_DELETE_AUTH);
                    }
                }));
    }

    /**
     * Delete ticket and on complete show dialog
     */
    private void deleteTicketAndNotify() {
        if (getActivity() == null)
            return;
        //noinspection ConstantConditions
        RaltenorContract.Ticket.deleteTicket(getActivity(), new RaltenorContract.Ticket.Callback<Void>() {
            @Override
            public void callbackInBackground(Context context, Void data) {
                // This callback runs in the background; showLoginChangedDialog moves its work onto
                // the UI thread itself.
                showLoginChangedDialog();
            }
        });
    }

    /**
     * Keeps the field used for requests and the on-screen label in step. Both loadTicket and the
     * DataHelper listener go through it.
     */
    private void setCurrentLogin(String login) {
        currentLogin = login;
        currentLoginView.setText(login);
    }

    /**
     *
     *  {@link CancelMessageBoxesController.CancelCallback}, запускающий запрос на смену логина
     *  после остановки текущих запросов
     */
    private class ChangeLoginCallback implements CancelMessageBoxesController.CancelCallback {

        /**
         * The values captured when save was pressed, which onCancel sends.
         */
        private final String password;
        private final String newLogin;

        ChangeLoginCallback(String password, String newLogin) {
            this.password = password;
            this.newLogin = newLogin;
        }

        /**
         * The current login is read when the callback fires, not when it was built, so a
         * DataHelper update that arrives in between is used.
         */
        @Override
        public void onCancel() {
            //noinspection ConstantConditions
            RemoteRequest.startGetChangeLogin(getActivity(), getMessageBox(), TAG_CHANGE_LOGIN,
                    getCurrentLogin(), password, newLogin, newLogin);
        }
    }

    /**
     * Show dialog after change user login
     */
    private void showLoginChangedDialog() {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment can detach before this posted runnable runs. getString needs an
                // attached fragment, so it would fail without this check.
                if (!isAdded())
                    return;
                //noinspection ConstantConditions
                String message = getString(R.string.login_uspeshno_izmenen);
                //noinspection ConstantConditions
                String tag = getString(R.string.nastroyki);
                AlertDialogFragment.OnSuccessListener onSuccessListener = new AlertDialogFragment.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        // Confirming the dialog closes the whole activity, ending the login-change
                        // flow.
                        finishFragmentActivity();
                    }
                };
                AlertDialogUtils.show(getActivity(), tag, message, onSuccessListener, null);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener routes every login change reported by DataHelper through setCurrentLogin.
        dataHelper = new DataHelper(getActivity(), new DataHelper.OnDataChangeListener() {
            @Override
            public void onUpdateLogin(String login) {
                setCurrentLogin(login);
            }
        });
        dataHelper.watch();

        // The ticket is read once here, and later changes arrive through the DataHelper watch
        // started just above.
        loadTicket();
    }

    private void loadTicket() {
        //noinspection ConstantConditions
        RaltenorContract.Ticket.getTicket(getActivity(), new RaltenorContract.Ticket.Callback<LoginResponse>() {
            @Override
            public void callbackInBackground(final Context context, final LoginResponse loginResponse) {
                // A ticket without client info closes the screen, since there is no user whose
                // login could be changed.
                if (loginResponse.clientInfo == null) {
                    finishFragmentActivity();
                    return;
                }
                // Login fallback chain: the ticket's login, then the "login" value remembered in
                // NOT_CLEAN_PREFS, then "demo" for a demo ticket. For example, a demo ticket with
                // no login and nothing remembered ends up with "demo".
                if (TextUtils.isEmpty(loginResponse.login)) {
                    loginResponse.login = context.getSharedPreferences("NOT_CLEAN_PREFS",
                            Context.MODE_PRIVATE).getString("login", null);
                }
                if (TextUtils.isEmpty(loginResponse.login) && loginResponse.isDemoTicket()) {
                    loginResponse.login = "demo";
                }
                // The ticket is read in the background, so the activity may already be gone by the
                // time it arrives.
                if (getActivity() == null)
                    return;
                //noinspection ConstantConditions
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;
                        // Runs on the UI thread because it touches views; clientInfo is known to
                        // be non-null from the earlier check.
                        userNameView.setText(loginResponse.clientInfo.fullName);
                        setCurrentLogin(loginResponse.login);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with watch() in onActivityCreated so DataHelper stops calling setCurrentLogin once
        // the views are gone.
        dataHelper.unwatch();
    }

    /**
     * Both field errors are cleared first so only the current problem is shown. Missing password
     * and missing new login go to their fields; every other id, such as ne_zadan_tekushiy_login or
     * login_ismenit_ne_udlos, appears as an error dialog.
     */
    void onChangeLoginFailed(int errorId) {
        currentPasswordField.setError(null);
        newLoginField.setError(null);

        switch (errorId) {
            case R.string.ne_zadan_parol:
                currentPasswordField.setError(errorId);
                break;
            case R.string.ne_zadan_noviy_login:
                newLoginField.setError(errorId);
                break;
            default:
                AlertDialogUtils.showError(getActivity(), errorId);
        }
    }

    /**
     * Any request id other than the two constants throws.
     */
    public void onRemoteError(int requestId, Bundle extras) {
        switch (requestId) {
            case TAG_CHANGE_LOGIN:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_DELETE_AUTH:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // A failed delete-auth ends the same way as a successful one: the ticket is
                // deleted and the success dialog is shown.
                deleteTicketAndNotify();
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + requestId);
        }
    }

    public void onRemoteFinished(int requestId, Bundle extras) {

        switch (requestId) {
            case TAG_CHANGE_LOGIN:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

                // The response is read from the "extra_results" entry of the extras.
                ChangeLoginResponse response = (ChangeLoginResponse) extras.getSerializable("extra_results");

                // Three outcomes: success continues the flow, a reported error code shows the
                // generic failure, and anything else lets the response render its own message into
                // tv_error.
                if(response.isResponseCodeSuccess()){
                    BiometricAuthenticator baseAuthHelper = new BiometricAuthenticatorImpl(
                            requireContext().getApplicationContext());
                    //noinspection ConstantConditions
                    baseAuthHelper.setAuthenticatorListener(new BaseBiometricAuthListener(
                            getActivity()));
                    // This runs before saveLoginPreference, so currentLogin still holds the login
                    // the change was made from.
                    baseAuthHelper.removeAuthenticatedUser(currentLogin);
                    saveLoginPreference();
                    // Issued last. Its completion or error, handled above and below, deletes the
                    // ticket and shows the final dialog.
                    requestDeleteAuth();
                }else if (response.isResponseCodeHasError()) {
                    onChangeLoginFailed(R.string.login_ismenit_ne_udlos);
                } else {
                    TextView errorTextView = getView().findViewById(R.id.tv_error);
                    response.showError(this, getView(), null, errorTextView, null, false);
                }
                break;
            case TAG_DELETE_AUTH:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                deleteTicketAndNotify();
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + requestId);
        }
    }

    /**
     * Both requests share the same progress bar, which is restarted whenever either one reports
     * that it is running.
     */
    public void onRemoteRunning(int requestId, Bundle extras) {
        switch (requestId) {
            case TAG_CHANGE_LOGIN:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_DELETE_AUTH:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + requestId);
        }
    }

    /**
     * Private accessors used from the inner callbacks.
     */
    private String getCurrentLogin() {
        return currentLogin;
    }

    private String getNewLogin() {
        return newLogin;
    }
}
