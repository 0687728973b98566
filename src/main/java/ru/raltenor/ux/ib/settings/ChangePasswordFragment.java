/*
 * Lets the signed-in client change their password. The current login comes from the stored ticket,
 * with fallbacks, and from DataHelper updates delivered to onUpdateLogin. On save, all three
 * password fields are read, cleared and validated. Any running requests are then stopped, and
 * PasswordChangeCallback sends the change request. onRemoteFinished sends a successful response to
 * onChangePasswordSuccess, a "0" response code to a failure dialog, and any other response to its
 * own error display. Both onChangePasswordSuccess and onChangePasswordFailed are protected, so
 * subclasses can change how results are shown.
 */
package ru.raltenor.ux.ib.settings;

import android.content.Context;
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
import ru.raltenor.io.resp.ChangePasswordResponse;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * {@link Fragment wrap}, с помощью которого можно выполнить смену пароля у авторизованного клиента
 */
public class ChangePasswordFragment extends BaseFragment implements DataHelper.OnDataChangeListener {
    /**
     * The only request id this fragment issues. Any other id reaching the onRemote* callbacks
     * throws.
     */
    public static final int TAG_CHANGE_PASSWORD = 1;

    public static final String TAG = ChangePasswordFragment.class.getSimpleName();

    private TextView userNameView;
    private TextView currentLoginView;

    private LabeledEditText currentPasswordField;
    private LabeledEditText newPasswordField;
    private LabeledEditText confirmPasswordField;

    /**
     * Registered with this fragment as the listener in onActivityCreated and unwatched in
     * onDestroyView.
     */
    private DataHelper dataHelper;

    /**
     * Null until loadTicket or onUpdateLogin sets it. It is passed as the login in the change
     * request.
     */
    private String currentLogin;

    /**
     * Returns the string id of the first failing check, in this order: current login, current
     * password, new password, confirmation, then a match between new and confirmation. Null means
     * valid. For example, "abc" with confirmation "abd" gives noviy_parol_podtverjden_neverno;
     * values are compared after trimming.
     */
    private Integer validateInput(@NonNull String currentLogin, @NonNull String currentPassword,
                                  @NonNull String newPassword, @NonNull String newPasswordConfirm) {
        if (TextUtils.isEmpty(currentLogin)) {
            return R.string.ne_zadan_tekushiy_login;
        }
        if (TextUtils.isEmpty(currentPassword)) {
            return R.string.ne_zadan_parol;
        }
        if (TextUtils.isEmpty(newPassword)) {
            return R.string.ne_zadan_noviy_parol;
        }
        if (TextUtils.isEmpty(newPasswordConfirm)) {
            return R.string.ne_zadan_podtverjden_noviy_parol;
        }
        if (!newPassword.equals(newPasswordConfirm)) {
            return R.string.noviy_parol_podtverjden_neverno;
        }
        return null;
    }

    /**
     * Starts the password change request after running requests are stopped.
     */
    class PasswordChangeCallback implements CancelMessageBoxesController.CancelCallback {
        /**
         * Values captured when save was pressed, sent as they are when onCancel runs.
         */
        private final String login;
        private final String currentPassword;
        private final String newPassword;
        private final String confirmPassword;

        PasswordChangeCallback(String login, String currentPassword, String newPassword, String confirmPassword){
            this.login = login;
            this.currentPassword = currentPassword;
            this.newPassword = newPassword;
            this.confirmPassword = confirmPassword;
        }

        /**
         * Runs only after the running requests have been stopped, as the class comment describes.
         */
        public void onCancel() {
            RemoteRequest.startGetChangePassword(getActivity(), getMessageBox(), TAG_CHANGE_PASSWORD, login,
                    currentPassword, newPassword, confirmPassword);
        }
    }

    /**
     * Build args bundle for this fragment.
     *
     * @return The generated bundle.
     */
    static Bundle buildArgs() {
        // The arguments bundle is empty; newInstance still sets it as the fragment's arguments.
        return new Bundle();
    }

    /**
     * Creates a new {@link ChangePasswordFragment}.
     * <p><b>Note:</b> You need supply a {@link Bundle} for the arguments with {@link #buildArgs()}</p>
     *
     * @return A new fragment instance of the {@link ChangePasswordFragment}.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = buildArgs();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_changepassword, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userNameView = view.findViewById(R.id.tv_userNameEx);
        currentLoginView = view.findViewById(R.id.tv_currentLoginEx);

        currentPasswordField = view.findViewById(R.id.let_currentPassword);
        newPasswordField = view.findViewById(R.id.let_newPassword);
        confirmPasswordField = view.findViewById(R.id.let_passwordConfirm);

        Button saveButton = view.findViewById(R.id.bt_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePassword();
            }
        });
    }

    /**
     * Reads and trims all three fields before clearing them, so the locals keep the entered
     * values.
     */
    void savePassword() {
        String currentPassword = currentPasswordField.getText().trim();
        String newPassword = newPasswordField.getText().trim();
        String confirmPassword = confirmPasswordField.getText().trim();

        // We want to clear all form data
        currentPasswordField.getEditableText().clear();
        // The fields are cleared before validation, so after any failure the user has to re-enter
        // every password.
        newPasswordField.getEditableText().clear();
        confirmPasswordField.getEditableText().clear();
        // Old errors are removed from all three fields so that only the error from this attempt is
        // shown.
        currentPasswordField.setError(null);
        newPasswordField.setError(null);
        confirmPasswordField.setError(null);

        // A null currentLogin, for example when the ticket had no client info, fails here as
        // ne_zadan_tekushiy_login.
        Integer errorId = validateInput(currentLogin, currentPassword, newPassword, confirmPassword);
        if (errorId != null) {
            onChangePasswordFailed(errorId);
            return;
        }
        // The progress bar runs from now until onRemoteFinished or onRemoteError stops it.
        startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        PasswordChangeCallback callback = new PasswordChangeCallback(currentLogin, currentPassword, newPassword, confirmPassword);
        RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(callback));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ticket is read once, and later login changes arrive through onUpdateLogin once the
        // watch below starts.
        loadTicket();

        dataHelper = new DataHelper(getActivity(), this);
        dataHelper.watch();
    }

    private void loadTicket() {
        //noinspection ConstantConditions
        RaltenorContract.Ticket.getTicket(getActivity(), new RaltenorContract.Ticket.Callback<LoginResponse>() {
            @Override
            public void callbackInBackground(final Context context, final LoginResponse loginResponse) {
                // Unlike the login screen, a missing ticket or missing client info leaves the
                // screen open with currentLogin unset.
                if (!isAdded())
                    return;
                if (loginResponse == null || loginResponse.clientInfo == null)
                    return;

                // Login fallback chain: the ticket's login, then the remembered "login"
                // preference, then "demo" for a demo ticket that has neither.
                if (TextUtils.isEmpty(loginResponse.login)) {
                    loginResponse.login = context.getSharedPreferences("NOT_CLEAN_PREFS",
                            Context.MODE_PRIVATE).getString("login", null);
                }
                if (TextUtils.isEmpty(loginResponse.login) && loginResponse.isDemoTicket()) {
                    loginResponse.login = "demo";
                }
                if (getActivity() == null)
                    return;
                //noinspection ConstantConditions
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;
                        // currentLogin is written on the UI thread, the same thread that reads it
                        // in savePassword. The views are null-checked before use.
                        currentLogin = loginResponse.login;
                        if (userNameView != null) {
                            userNameView.setText(loginResponse.clientInfo.fullName);
                        }
                        if (currentLoginView != null) {
                            currentLoginView.setText(loginResponse.login);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with watch() so onUpdateLogin stops firing after the views are gone.
        dataHelper.unwatch();
    }

    /**
     * Routes each validation id to the field it concerns. A missing current login is ignored
     * silently, so the press only clears the fields. Any other id, such as parol_ismenit_ne_udlos,
     * is shown as an error dialog.
     */
    protected void onChangePasswordFailed(int errorId) {
        switch (errorId) {
            case R.string.ne_zadan_tekushiy_login:
                break;
            case R.string.ne_zadan_parol:
                currentPasswordField.setError(errorId);
                break;
            case R.string.ne_zadan_noviy_parol:
                newPasswordField.setError(errorId);
                break;
            case R.string.ne_zadan_podtverjden_noviy_parol:
                confirmPasswordField.setError(errorId);
                break;
            case R.string.noviy_parol_podtverjden_neverno:
                confirmPasswordField.setError(errorId);
                break;
            default:
                AlertDialogUtils.showError(getActivity(), errorId);
        }
    }

    /**
     * Shows a plain confirmation and leaves the screen open. Subclasses override this to act
     * differently on success.
     */
    protected void onChangePasswordSuccess() {
        //noinspection ConstantConditions
        String tag = getString(R.string.nastroyki);
        String message = getString(R.string.parol_uspeshno_izmenen);
        AlertDialogUtils.show(getActivity(), tag, message);
    }

    /**
     * Stops the progress bar only; no message is shown for a failed request.
     */
    @Override
    public void onRemoteError(int requestId, Bundle extras) {
        switch (requestId) {
            case TAG_CHANGE_PASSWORD:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + requestId);
        }
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle extras) {
        switch (requestId) {
            case TAG_CHANGE_PASSWORD:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // The response is read from the "extra_results" entry, the same key the login
                // screen uses.
                ChangePasswordResponse r = (ChangePasswordResponse) extras.getSerializable("extra_results");
                if (r.isResponseCodeSuccess()) {
                    onChangePasswordSuccess();
                } else if ("0".equals(r.responseCode)) {
                    onChangePasswordFailed(R.string.parol_ismenit_ne_udlos);
                } else {
                    // Any other response renders its own error into the tv_error view of this
                    // layout.
                    TextView errorTextView = getView().findViewById(R.id.tv_error);
                    r.showError(this, getView(), null, errorTextView, null, false);
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + requestId);
        }
    }

    /**
     * Restarts the progress bar whenever the password request reports that it is running.
     */
    @Override
    public void onRemoteRunning(int requestId, Bundle extras) {
        switch (requestId) {
            case TAG_CHANGE_PASSWORD:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + requestId);
        }
    }

    /**
     * Called by DataHelper when the login changes. It updates the value later sent with the
     * request, and the label if the view exists.
     */
    @Override
    public void onUpdateLogin(String login) {
        currentLogin = login;
        if (currentLoginView != null) {
            currentLoginView.setText(login);
        }
    }
}
