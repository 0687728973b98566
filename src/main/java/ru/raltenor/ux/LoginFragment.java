/*
 * Shows the login form, checks that login and password are filled, and sends either a password
 * login or a biometric-signature login through RemoteRequest. Results come back through
 * onRemoteRunning, onRemoteFinished and onRemoteError, keyed by TAG_LOGIN or TAG_TOUCH_LOGIN. On
 * success, processLogin subscribes to push when the response asks for it and hands a LoginCallback
 * to the not-cleaned preference exchanger. That callback stores the login and document counter,
 * then opens the phone menu or tablet session and signals the optional ResultReceiver. The view
 * widgets are shared fields assigned in onViewCreated, so every listener, watcher and runnable
 * here assumes the view already exists.
 */
package ru.raltenor.ux;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.raltenor.RaltenorApplication;
import ru.raltenor.R;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticator;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticatorImpl;
import ru.raltenor.biometric_auth.biometric.CheckAuthenticatorResult;
import ru.raltenor.biometric_auth.biometric.DefaultBiometricAuthListener;
import ru.raltenor.ib.helper.FlutterEngineInitializerKt;
import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.service.CustomIntentService;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.BumBumAnimation;
import ru.raltenor.ui.edittext.ClearableEditText;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.PrefsMain;
import ru.raltenor.utils.project.PrefsNotClean;
import ru.raltenor.utils.project.PrefsSync;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.ib.pay.opers.TypePayCatActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardActivity;
import ru.raltenor.ux.ib.settings.FingerprintHelpActivity;
import ru.raltenor.ux.tablet.TabletMenuFragment;
import ru.raltenor.ux.tablet.TabletSessionActivity;

/**
 * Фрагмент авторизации для работы с удаленным сервером
 * При успешной авторизации переносит пользователя в главное меню
 */
public class LoginFragment extends BaseFragment {

    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState keeps lastLogin, so a recreated fragment can tell
     * that the stored login was already applied and not overwrite what the user typed.
     */
    public static final String EXTRA_LAST_READ_LOGIN = "extra_last_read_login";

    /** Маркер завершения авторизации **/
    public static final int LOGIN_COMPLETE = 0xff0000;

    /**
     * Request tags passed to RemoteRequest and echoed back as loaderId; the fragment's remote
     * callbacks accept only TAG_LOGIN and TAG_TOUCH_LOGIN and throw for any other, while the
     * subscribe tags are answered by PushMessageBox instead.
     */
    public static final int TAG_LOGIN = 1;
    public static final int TAG_TOUCH_LOGIN = 2;
    public static final int TAG_TOUCH_ENROLL = 3;
    public static final int TAG_SUBSCRIBE = 4;
    public static final int TAG_SUBSCRIBE_FORCE = 5;

    public EditText loginEdit;
    public EditText passEdit;
    public CheckBox saveLoginCheckBox;
    public TextView howToGetLink;
    public TextWatcher loginWatcher;
    public TextWatcher passwordWatcher;
    public TextView versionView;
    public TextView hintView;
    public Button demoButton;
    public Button loginButton;
    /**
     * Button that started the current request. SetControlsEnabledRunnable relabels it as loading
     * and hides the other button, so it must be set before controls are disabled;
     * LoginClickListener and startTouchLogin set it.
     */
    public Button activeButton;
    public TextView fingerprintLabel;
    public ImageView fingerprintIcon;
    /**
     * Login last read from preferences or restored from saved state; loadSavedLogin compares the
     * stored login with it to decide whether the field still needs filling.
     */
    public String lastLogin;
    /**
     * Default parameters used when the fragment was created without arguments; onCreate replaces
     * them from the arguments bundle.
     */
    public Params params = new Params();
    public LoginResponse loginResponse;
    /**
     * Time in milliseconds of the last accepted request start; startLogin and startTouchLogin drop
     * calls made within 500 ms of it.
     */
    public Long lastClickTime = 0L;
    public BiometricAuthenticator biometricAuthenticator;
    /**
     * Registered with the authenticator in onCreate; its callbacks touch the fragment's views and
     * login field.
     */
    public final AuthListener authListener = new AuthListener();
    /**
     * Set once the biometric key is reported invalid; outside the first-entry case,
     * updateFingerprintUi then stops showing the fingerprint icon again.
     */
    public boolean keyChanged = false;

    /**
     * Фиксированные параметры входа
     */
    public static class Params extends BaseParams {
        /**
         * Screen action forwarded to the next screen; on the phone path only the phone-pay and
         * card-to-card actions open an extra screen over the menu.
         */
        public Integer menuAction = 0;
        /**
         * Optional receiver sent LOGIN_COMPLETE with an empty bundle once the login flow has
         * opened the next screen.
         */
        public ResultReceiver resultReceiver;
        /**
         * When set, applyCustomLogo shows this logo, greys the link, checkbox and fingerprint
         * label, and hides the internet-bank label.
         */
        public Integer logoResourceId;
        public String hint;
        public Integer checkBoxButtonResourceId;
        /**
         * Only an explicit FALSE hides the demo button; null keeps the default visibility rules in
         * refreshDemoButtonVisibility.
         */
        public Boolean hasDemoButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application-wide counter of login fragment creations; updateFingerprintUi starts the
        // biometric prompt by itself only while the counter reads 1.
        RaltenorApplication.entryCount++;

        // Only a top-level fragment is retained, since the framework does not allow retaining a
        // fragment nested in another fragment.
        if (getParentFragment() == null)
            setRetainInstance(true);

        // Arguments fully replace the default Params, so a fragment made by newInstance() without
        // params keeps every field at its default.
        if (getArguments() != null) {
            params = new Params();
            params.fromBundle(getArguments());
        }

        // Restores the login already applied before recreation, so loadSavedLogin does not replace
        // a login the user has in the field.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_LAST_READ_LOGIN))
            lastLogin = savedInstanceState.getString(EXTRA_LAST_READ_LOGIN);
        // The authenticator is built on the application context and its listener set once here,
        // before any view exists.
        biometricAuthenticator = new BiometricAuthenticatorImpl(requireActivity().getApplicationContext());
        biometricAuthenticator.setAuthenticatorListener(authListener);
    }

    /**
     * Создает фрагмент с набором фиксированных параметров
     */
    public static LoginFragment newInstance(Params params) {
        LoginFragment loginFragment = new LoginFragment();
        // Without params no arguments are set, and onCreate keeps the default Params.
        if (params != null)
            loginFragment.setArguments(params.toBundle());
        return loginFragment;
    }

    public static LoginFragment newInstance() {
        return newInstance(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        versionView = v.findViewById(R.id.version_login);
        // The version label is filled here because its view is only looked up in onCreateView, not
        // kept with the other widgets in onViewCreated.
        versionView.setText(getString(R.string.version, "2.9.239"));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
        loginEdit = (EditText) view.findViewById(R.id.et_login);
        passEdit = (EditText) view.findViewById(R.id.et_pass);
        loginButton = (Button) view.findViewById(R.id.btn_ok);
        saveLoginCheckBox = (CheckBox) view.findViewById(R.id.checkbox_saveLogin);
        howToGetLink = (TextView) view.findViewById(R.id.textView_howToGet);
        demoButton = (Button) view.findViewById(R.id.btn_demo);

        fingerprintLabel = view.findViewById(R.id.tvFingerprint);
        fingerprintIcon = view.findViewById(R.id.ivFingerprint);

        // When the login field has a clear action, clearing it also hides the fingerprint icon,
        // since that icon belongs to the login that was in the field.
        if (loginEdit instanceof ClearableEditText) {
            ((ClearableEditText) loginEdit).setOnClearListener(() ->
                    fingerprintIcon.setVisibility(View.GONE));
        }
        // setupViews reads the widget fields assigned above, so it must run after every
        // findViewById call.
        setupViews(view);

        CustomIntentService.ReleaseType.TEST.name().equals("RELEASE");

        // Click listeners are attached last, after setupViews has attached the text watchers.
        setupClickListeners();
    }

    /**
     * Установка параметров внешнего вида
     */
    public final void setupViews(View rootView) {
        // An empty or null hint keeps the hint text from the layout.
        if(!TextUtils.isEmpty(params.hint))
            hintView.setText(params.hint);

        applyCustomLogo(rootView);

        // A null drawable id leaves the checkbox with its default button.
        if (params.checkBoxButtonResourceId != null)
            saveLoginCheckBox.setButtonDrawable(params.checkBoxButtonResourceId);

        // Runs before the watchers are attached, so it settles the demo button for the current
        // field text once; afterwards each keystroke triggers it.
        refreshDemoButtonVisibility();
        attachTextWatchers();
    }

    public final void applyCustomLogo(View rootView) {
        if (params.logoResourceId != null) {
            ImageView logoView = (ImageView) rootView.findViewById(R.id.iv_loginLogo);
            // The logo view may be absent from the layout, in which case only the colours and
            // label below change.
            if (logoView != null) {
                logoView.setImageResource(params.logoResourceId);
                logoView.setVisibility(View.VISIBLE);
            }

            howToGetLink.setTextColor(getResources().getColor(R.color.black_grey));
            saveLoginCheckBox.setTextColor(getResources().getColor(R.color.black_grey));
            fingerprintLabel.setTextColor(getResources().getColor(R.color.black_grey));
            TextView label = (TextView) rootView.findViewById(R.id.tv_loginInternetBankLabel);
            if (label != null)
                label.setVisibility(View.GONE);
        }
    }

    /*
     * Установяем обработчики нажатий на элементы
     */
    public final void setupClickListeners() {
        loginButton.setOnClickListener(new LoginClickListener());

        // Fills the demo credentials and then runs the same validation and request as the login
        // button, with the demo button becoming activeButton; the text changes also fire the
        // watchers.
        demoButton.setOnClickListener(v -> {
            loginEdit.setText("demo");
            passEdit.setText("demo");
            //имитируем нажатие кнопки входа
            new LoginClickListener().onClick(demoButton);
        });

        // Tablets get a dialog and phones a separate screen explaining how to obtain a login.
        howToGetLink.setOnClickListener(v -> {
            if (isTablet())
                HowToGetLoginDialogFragment.showDialog(getActivity());
            else
                HowToGetLoginActivity.start(getActivity());
        });

        // A triple tap on the login field clears both fields; see DoubleTapClearListener.
        loginEdit.setOnTouchListener(new DoubleTapClearListener());

        // Done on the password keyboard submits exactly like the login button; returning false
        // lets the default editor action handling run as well.
        passEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE)
                new LoginClickListener().onClick(loginButton);
            return false;
        });
    }

    /**
     * Загружает сохраненный логин и состояние чекбокса его сохранения
     */
    public final void loadSavedLogin() {
        // Captured before the asynchronous read, so the callback compares against the field as it
        // was when loading started.
        final String currentLogin = getLoginFieldText();

        PrefsNotClean.getExchanger().getPrefsAsync(getActivity(), new PrefsExchanger.ExchangerCallback<SharedPreferences>() {
            @Override
            public void backgroundResult(SharedPreferences prefs) {
                final boolean saveLogin = isSaveLoginEnabled(prefs);
                final String readLogin = readLogin(prefs);

                // With saving turned off, any stored login is removed so it cannot be shown later.
                if (!saveLogin)
                    clearSavedLogin(prefs);

                // If the field already has text and the stored login equals the one applied
                // before, the field is left alone; for example, after rotation lastLogin is
                // restored from the bundle, so a typed login is not overwritten. Otherwise the
                // stored login is remembered and applied.
                if (!TextUtils.isEmpty(currentLogin) && readLogin.equals(lastLogin))
                    return;
                else
                    lastLogin = readLogin;

                // The callback is not assumed to run on the UI thread or while attached, so views
                // are changed only through runOnUiThread and only while an activity exists.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new ApplySavedLoginRunnable(saveLogin, readLogin));
            }

            /**
             * Получаем значение, включен ли параметр сохранения логина в настройках
             */
            public final boolean isSaveLoginEnabled(SharedPreferences prefs) {
                // Saving the login is on by default when the preference was never written.
                return prefs.getBoolean("save_login", true);
            }

            /**
             * Получаем последний авторизованный логин
             * @return - возвращаем логин, если сохраняется
             */
            public final String readLogin(SharedPreferences prefs) {

                // Returns an empty string when saving is off, so the field is cleared rather than
                // filled.
                return !isSaveLoginEnabled(prefs) ? "" : prefs.getString("login", "");
            }

            public final void clearSavedLogin(SharedPreferences prefs) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("login");
                // Removal goes through PrefsExchanger.commit, the same helper the login callback
                // uses.
                PrefsExchanger.commit(editor);
            }
        });
    }

    /*
     * Запускаем авторизацию для удаленной работы
     */
    public final void startLogin(String nickname) {
        // Debounce: for example, starts at 1000 ms and 1400 ms send one request, while a start at
        // 1600 ms sends another.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            // The password is read from the field at call time; the login comes in as a parameter
            // already trimmed by getLoginFieldText.
            final String password = getPasswordFieldText();
            RemoteRequest.startGetAuth(getActivity(), getMessageBox(), TAG_LOGIN, nickname, password);
        }
    }

    /**
     * Запускаем авторизацию для удаленной работы (версия для отпечатка)
     */
    public final void startTouchLogin(String nickname, String data, String signature) {
        // The signature login reuses the login button for the loading label and hiding of the demo
        // button.
        activeButton = loginButton;
        // Without an activity nothing is sent, because RemoteRequest needs it as its context.
        if (getActivity() == null)
            return;
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            RemoteRequest.startGetTouchAuth(getActivity(), getMessageBox(), TAG_TOUCH_LOGIN, nickname, data, signature);
        }
    }

    /*
     * Обработчик нажатия кнопки авторизации
     */
    public final class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The clicked view must be a Button, because it becomes activeButton; the demo handler
            // passes demoButton here.
            activeButton = (Button) v;
            String login = getLoginFieldText();
            // An empty login shakes the login field, an empty password shakes the password field,
            // and only with both filled is a request started.
            if (TextUtils.isEmpty(login)) {
                loginEdit.startAnimation(new BumBumAnimation());
            } else if (TextUtils.isEmpty(getPasswordFieldText())) {
                passEdit.startAnimation(new BumBumAnimation());
            } else {
                // Disabled before the request; onRemoteFinished and onRemoteError enable it again.
                loginButton.setEnabled(false);
                startLogin(login);
            }
        }
    }

    /**
     * A forced subscription takes priority over a regular one. The forced path skips an empty
     * token, while the regular path sends whatever token arrives. Both listeners are bound to the
     * activity, so Play services drops them if the activity stops before the token arrives.
     */
    public static void subscribePush(Activity activity, Application application, LoginResponse loginResponse) {
        if (loginResponse != null && loginResponse.needForcePushSubscribe()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            if (TextUtils.isEmpty(newToken))
                                return;
                            // The message box holds the application rather than the activity,
                            // because on phones the login activity is finished right after the
                            // login.
                            PushMessageBox pushMessageBox = new PushMessageBox(application, newToken);
                            RemoteRequest.startPushSubscribeForce(application, pushMessageBox, TAG_SUBSCRIBE_FORCE, newToken, "IB");
                        }
                    });
        } else if (loginResponse != null && loginResponse.isPushActive() && loginResponse.isThisPushTarget()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            PushMessageBox pushMessageBox = new PushMessageBox(application, newToken);
                            RemoteRequest.startPushSubscribe(application, pushMessageBox, TAG_SUBSCRIBE, newToken, "IB");
                        }
                    });
        }
    }

    /**
     * {@link MessageBox} для регистрации пуш-токена
     */
    public static final class PushMessageBox extends MessageBox {
        public final Application application;
        public final String token;

        public PushMessageBox(Application application, String token) {
            // A main-looper handler makes results arrive on the UI thread whatever thread started
            // the request.
            super(new Handler(Looper.getMainLooper()));
            this.application = application;
            this.token = token;
        }

        @Override
        public void onReceiveMessage(int tag, int resultCode, Bundle resultData) {
            // Only a finished request whose response code reports success records the token as the
            // last pushed one; other statuses and error codes store nothing.
            if (resultCode == MessageBox.STATUS_FINISHED) {
                ResponseErrorCodeHolder responseErrorCodeHolder = (ResponseErrorCodeHolder) resultData.getSerializable("extra_results");
                if (responseErrorCodeHolder != null && responseErrorCodeHolder.isResponseCodeSuccess())
                    PrefsMain.getExchanger().writeStringAsync(application, "key_last_push_token", token);
            }
        }
    }

    /**
     * Safe to call from any thread: the change is posted to the UI thread, and it is skipped when
     * the fragment has no activity.
     */
    public final void setControlsEnabled(boolean enabled) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new SetControlsEnabledRunnable(enabled));
    }

    /**
     * Обработчик после авторизации
     */
    @Override
    public void onRemoteFinished(int loaderId, Bundle resultData) {

        // A result that carries Intent.EXTRA_TEXT is a server error message; otherwise the bundle
        // holds a LoginResponse under "extra_results".
        if (loaderId == TAG_LOGIN || loaderId == TAG_TOUCH_LOGIN) {
            loginButton.setEnabled(true);
            if (resultData.containsKey(Intent.EXTRA_TEXT)) {
                stopProgress();
                handleRemoteError(resultData);
                setControlsEnabled(true);
            } else {
                loginResponse = (LoginResponse) resultData.getSerializable("extra_results");
                String nickName = getLoginFieldText();
                // The nickname is taken from the login field; LoginCallback still prefers the
                // login returned in the response when it saves one.
                processLogin(getActivity(), nickName, loginResponse, params.menuAction, params.resultReceiver, isTablet());
                // The posted reset clears the password field and a demo login, which is harmless
                // here because the nickname was captured above.
                setControlsEnabled(true);
                //сбрасываем флаг локального обновления реквизитов
                PrefsSync.getExchanger()
                        .writeBooleanAsync(getActivity(), "recs_local_update", false);
            }

        } else {
            // Any other loader id means a request this fragment never starts, and it fails loudly.
            throw new UnsupportedOperationException("no such loader with id=" + loaderId);
        }
    }

    @Override
    public void onRemoteError(int loaderId, Bundle resultData) {
        // Button and progress are reset before the loader id is checked, so even an unknown id
        // leaves the form usable.
        loginButton.setEnabled(true);
        stopProgress();

        if (loaderId == TAG_LOGIN || loaderId == TAG_TOUCH_LOGIN) {
            setControlsEnabled(true);
        } else {
            throw new UnsupportedOperationException("no such loader with id=" + loaderId);
        }
    }

    @Override
    public void handleRemoteError(Bundle resultData) {
        // The description is passed on as an Object, exactly as stored, to AlertDialogUtils.
        Object errorDescription = resultData.get(Intent.EXTRA_TEXT);
        AlertDialogUtils.showError(getActivity(), errorDescription);
        // After an error the fingerprint icon is recomputed for whatever login is in the field.
        updateFingerprintUi(getLoginFieldText());
    }

    @Override
    public void onRemoteRunning(int loaderId, Bundle resultData) {

        if (loaderId == TAG_LOGIN || loaderId == TAG_TOUCH_LOGIN) {
            // Controls are disabled and the progress shown for both password and signature logins.
            setControlsEnabled(false);
            startProgress(R.string.avtorizaciya, null);

        } else {
            throw new UnsupportedOperationException("no such loader with id=" + loaderId);
        }
    }

    /**
     * Включает или отключает кнопки и поля формы
     */
    public class SetControlsEnabledRunnable implements Runnable {
        public final boolean enabled;

        public SetControlsEnabledRunnable(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void run() {
            // Both buttons and both fields are switched together, so the form can never be
            // half-enabled.
            loginButton.setEnabled(enabled);
            demoButton.setEnabled(enabled);
            loginEdit.setEnabled(enabled);
            passEdit.setEnabled(enabled);

            if (enabled) {
                loginButton.setText(R.string.login_system);
                demoButton.setText(R.string.demo_login);

                // When controls come back, a demo login is removed from the field and the password
                // is always cleared, so neither stays filled after an attempt.
                if (LoginResponse.isDemoLogin(loginEdit.getText().toString()))
                    loginEdit.setText("");
                passEdit.setText("");

                // Only an explicit FALSE hides the demo button; otherwise it returns together with
                // the login button.
                if (Boolean.FALSE.equals(params.hasDemoButton)) {
                    demoButton.setVisibility(View.GONE);
                } else {
                    demoButton.setVisibility(View.VISIBLE);
                }

                loginButton.setVisibility(View.VISIBLE);

            } else {
                //повторно устанавливаем введенный пароль
                passEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        String password = getPasswordFieldText();
                        if (!TextUtils.isEmpty(password))
                            passEdit.setText(password);
                    }
                });

                // activeButton must be non-null here, because disabling only follows a request
                // that LoginClickListener or startTouchLogin started.
                activeButton.setText(R.string.loading);

                // Hides the button that was not pressed, so only the pressed one shows the loading
                // label.
                if (loginButton == activeButton)
                    demoButton.setVisibility(View.GONE);
                else if (demoButton == activeButton) {
                    loginButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Watchers are removed before the view goes away. detachTextWatchers nulls them, so
        // attachTextWatchers sets up fresh ones on the next view of this retained fragment.
        detachTextWatchers();
        super.onDestroyView();
    }

    /**
     * Слушатель изменения логина
     */
    public class LoginWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // An empty login does not touch the fingerprint icon; clearing through the clear
            // action or a triple tap hides it instead.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                updateFingerprintUi(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshDemoButtonVisibility();
        }
    }

    /**
     * Слушатель изменения пароля
     */
    public class PasswordWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshDemoButtonVisibility();
        }
    }

    /**
     * Подключает слушатели изменения логина и пароля
     */
    public final void attachTextWatchers() {
        // Only loginWatcher is checked, because both watchers are always attached and detached as
        // a pair.
        if (loginWatcher == null && loginEdit != null && passEdit != null) {
            loginEdit.addTextChangedListener(loginWatcher = new LoginWatcher());
            passEdit.addTextChangedListener(passwordWatcher = new PasswordWatcher());
        }
    }

    /**
     * Отключает слушатели изменения логина и пароля
     */
    public final void detachTextWatchers() {
        if (loginWatcher != null && loginEdit != null)
            loginEdit.removeTextChangedListener(loginWatcher);
        if (passwordWatcher != null && passEdit != null)
            passEdit.removeTextChangedListener(passwordWatcher);

        loginWatcher = null;
        passwordWatcher = null;
    }

    public static final boolean AUTO_LOGIN = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty lastLogin is not saved, so after recreation the stored login is applied again.
        if (!TextUtils.isEmpty(lastLogin))
            outState.putString(EXTRA_LAST_READ_LOGIN, lastLogin);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the stored login and checkbox state are refreshed when returning
        // to this screen.
        loadSavedLogin();
    }

    //скрывает кнопку "demo", если задано вручную или введены не демо-данные
    public final void refreshDemoButtonVisibility() {
        // Example: with both fields holding the demo credentials, no branch runs and the button
        // keeps its current visibility; any non-demo value in a filled pair hides it; an empty
        // field shows it again.
        if (Boolean.FALSE.equals(params.hasDemoButton)) {
            demoButton.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(getLoginFieldText()) && !TextUtils.isEmpty(getPasswordFieldText())) {
            if (!LoginResponse.isDemoLogin(getLoginFieldText()) || !LoginResponse.isDemoPassword(getPasswordFieldText())) {
                demoButton.setVisibility(View.GONE);
            }
        } else {
            demoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Слушатель биометрической авторизации
     */
    public class AuthListener extends DefaultBiometricAuthListener {

        @Override
        public void onAuthenticationInvalidKeyError() {
            // An invalid key discards all biometric users, hides the icon and sets keyChanged, so
            // the icon stays hidden afterwards.
            biometricAuthenticator.removeAllUsers();
            fingerprintIcon.setVisibility(View.GONE);
            keyChanged = true;
            AlertDialogUtils.showError(requireActivity(),
                    getString(R.string.hranilishe_izmeneno));
        }

        @Override
        public void onAuthenticationError(@NotNull String message) {
            AlertDialogUtils.showError(getActivity(), message);
        }

        @Override
        public void onAuthenticationFailed() {
            AlertDialogUtils.showError(getActivity(), getString(R.string.authentication_error));
        }

        @Override
        public void onAuthenticationSucceed(@Nullable String nickName, @NotNull String data,
                                            @NotNull String sign) {
            // The signature login starts only when the signed nickname equals the trimmed login
            // field; otherwise the success is silently ignored.
            if (TextUtils.equals(getLoginFieldText(), nickName)) {
                startTouchLogin(nickName, data, sign);
            }
        }

        @Override
        public void onAuthenticatedKeyRemoveError() {
            AlertDialogUtils.showKeyDeleteError(getActivity());
        }
    }

    /**
     * Проверяет, включен ли биометрический вход для логина.
     * Если включен, показывает иконку отпечатка (при первом входе в приложение сразу
     * запускает биометрическую авторизацию), иначе скрывает иконку
     * @param nickName
     */
    public final void updateFingerprintUi(String nickName) {
        switch (biometricAuthenticator.isAuthenticationEnabled(nickName, false)) {
            case AUTHENTICATOR_ENABLED:
                // Records that this login has biometry enabled; LoginCallback reads the same key
                // as hasBiometry when deciding on the fingerprint help screen.
                PrefsExchanger prefs = PrefsNotClean.getExchanger();

                prefs.getPrefsAsync(getActivity(), prefs1 -> {
                    SharedPreferences.Editor editor = prefs1.edit();
                    editor.putBoolean(PrefsNotClean.getHasBiometryPrefKey(nickName), true);
                    PrefsExchanger.commit(editor);
                });

                // While the counter reads 1, the prompt starts at once as well as on icon tap;
                // later the icon only appears if the key has not been invalidated.
                if (RaltenorApplication.entryCount == 1) {
                    biometricAuthenticator.startAuthentication(requireActivity(), nickName);
                    // Android 10 (Q) and newer get the generic biometric icon; older versions get
                    // the fingerprint icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        fingerprintIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_biometric_border));
                    } else {
                        fingerprintIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_fingerprint_border));
                    }
                    fingerprintIcon.setVisibility(View.VISIBLE);
                    fingerprintIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            biometricAuthenticator.startAuthentication(requireActivity(), nickName);
                        }
                    });
                } else {
                    if (!keyChanged) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            fingerprintIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_biometric_border));
                        } else {
                            fingerprintIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_fingerprint_border));
                        }
                        fingerprintIcon.setVisibility(View.VISIBLE);
                        fingerprintIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                biometricAuthenticator.startAuthentication(requireActivity(), nickName);
                            }
                        });
                    }
                }
                break;
            default:
                // Any result other than AUTHENTICATOR_ENABLED hides the icon.
                fingerprintIcon.setVisibility(View.GONE);
                break;
        }
    }

    public final void processLogin(Activity activity, final String login, LoginResponse loginResponse, int menuAction, ResultReceiver resultReceiver, boolean tablet) {
        // Without an activity no preferences are written and no screen is opened.
        if (activity == null)
            return;
        subscribePush(activity, activity.getApplication(), loginResponse);
        // Both biometric checks are evaluated now, on the calling thread, and handed to the
        // callback as fixed values.
        LoginCallback callback = new LoginCallback(
                login,
                loginResponse,
                activity,
                this,
                menuAction,
                resultReceiver,
                tablet,
                biometricAuthenticator.canAddBiometric(false),
                biometricAuthenticator.isAuthenticationEnabled(login, false)
        );
        PrefsNotClean.getExchanger().getPrefsAsync(
                activity, callback);
    }

    /**
     * Static so it keeps explicit references to the activity and fragment instead of an implicit
     * outer one.
     */
    public static class LoginCallback implements PrefsExchanger.ExchangerCallback<SharedPreferences> {

        public final String login;
        public final Activity activity;
        public final LoginFragment fragment;
        public final LoginResponse loginResponse;
        public final Integer menuAction;
        public final ResultReceiver resultReceiver;
        public final boolean tablet;
        /**
         * Holds the result of canAddBiometric(false) passed in by processLogin.
         */
        public final boolean isFirstLogin;
        public final CheckAuthenticatorResult authenticationEnabled;

        public LoginCallback(String login, LoginResponse loginResponse, Activity activity,
                      LoginFragment fragment, Integer menuAction, ResultReceiver resultReceiver,
                      boolean tablet, boolean isFirstLogin,
                      CheckAuthenticatorResult authenticationEnabled) {
            this.login = login;
            this.loginResponse = loginResponse;
            this.activity = activity;
            this.menuAction = menuAction;
            this.fragment = fragment;
            this.resultReceiver = resultReceiver;
            this.tablet = tablet;
            this.isFirstLogin = isFirstLogin;
            this.authenticationEnabled = authenticationEnabled;
        }

        @Override
        public void backgroundResult(SharedPreferences value) {
            SharedPreferences.Editor editor = value.edit();

            // Saves the login unless it is exactly "demo", preferring the login from the response;
            // for example, typed "user1" with an empty response login stores "user1".
            if (value.getBoolean("save_login", true)) {//сохранение логина
                if (!"demo".equals(login)) {
                    if (!TextUtils.isEmpty(loginResponse.login))
                        editor.putString("login", loginResponse.login);
                    else
                        editor.putString("login",login);
                }
            }
            // loginResponse and its clientInfo must be non-null here, because the next document
            // number is read unconditionally.
            editor.putLong(
                    "next_document_number", loginResponse.clientInfo.nextDocNumber);

            // The help flag defaults to true, so the first login for a given login reads true and
            // writes false, showing the help through this key once.
            String keyFingerprintHelp = getFingerprintHelpKey(login);
            boolean needFingerprintHelp = value.getBoolean(
                    keyFingerprintHelp, true);
            if (needFingerprintHelp)
                editor.putBoolean(keyFingerprintHelp, false);

            String keyHasBiometry = PrefsNotClean.getHasBiometryPrefKey(login);
            boolean hasBiometry = value.getBoolean(keyHasBiometry, false);

            // Preferences are committed before any navigation is posted.
            PrefsExchanger.commit(editor);

            // Flutter engine initialisation must run on the UI thread, so it is posted there
            // first.
            activity.runOnUiThread(() -> FlutterEngineInitializerKt.initializeDefaultFlutterEngine(activity.getApplicationContext()));
            // Blocks this callback's thread for one second before navigation is posted; an
            // interruption just ends the wait early.
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }

            activity.runOnUiThread(() -> {
                String firstLoginTitle = null;
                String firstLoginMessage = null;
                // Login and password in the response are shown as a message to write down; when
                // either is empty no such message is passed.
                if (!TextUtils.isEmpty(loginResponse.login) && !TextUtils.isEmpty(loginResponse.password)) {
                    firstLoginTitle = activity.getString(R.string.zapishite_vashi_dannie_dlya_vhoda);
                    firstLoginMessage = activity.getString(R.string.login_x__parol_x,loginResponse.login,loginResponse.password);
                }
                if (tablet) {
                    TabletSessionActivity.start(activity, firstLoginTitle, firstLoginMessage, menuAction, loginResponse.logonMessages, loginResponse.getCardCountNoPin());
                } else {
                    MenuActivity.start(activity, firstLoginTitle, firstLoginMessage, loginResponse.logonMessages, loginResponse.getCardCountNoPin());
                    // the express tiles' action opens, over the menu, the screen its menu opens for it
                    if (menuAction == TabletMenuFragment.ACTION_SELECT_MENU_PHONEPAY) TypePayCatActivity.start(activity);
                    if (menuAction == TabletMenuFragment.ACTION_SELECT_MENU_CARD2CARD) CardToCardActivity.start(activity);
                }

                // The help screen opens when the help flag was still set or biometry was recorded,
                // canAddBiometric returned true, and biometric login for this login is not already
                // enabled.
                if ((needFingerprintHelp || hasBiometry) && isFirstLogin && authenticationEnabled != CheckAuthenticatorResult.AUTHENTICATOR_ENABLED) {
                    FingerprintHelpActivity.start(activity, true);
                }

                // Phones finish the login activity; tablets keep it and only stop the progress,
                // ignoring any exception from a fragment that may no longer be usable.
                if (!tablet)
                    activity.finish();
                else {
                    try {
                        fragment.stopProgress();
                    } catch (Exception ignored) {}
                }

                // The receiver is told after the next screen has been started.
                if (resultReceiver != null) {
                    resultReceiver.send(
                            LOGIN_COMPLETE, Bundle.EMPTY);
                }
            });
        }

        public final String getFingerprintHelpKey(String login) {
            // Key per login, for example "FIRST_FINGERPRINT_HELP_NEWuser1" for login "user1".
            return "FIRST_FINGERPRINT_HELP_NEW" + login;
        }
    }

    @Override
    public void onPause() {
        // Stops any running biometric prompt when the screen leaves the foreground.
        biometricAuthenticator.stopAuthentication();
        super.onPause();
    }

    public final String getLoginFieldText() {
        // Returns the trimmed text, or an empty string for an empty field, so callers never get
        // null.
        if (!TextUtils.isEmpty(loginEdit.getText()))
            return loginEdit.getText().toString().trim();
        return "";
    }

    public final String getPasswordFieldText() {
        if (!TextUtils.isEmpty(passEdit.getText()))
            return passEdit.getText().toString().trim();
        return "";
    }

    /**
     * При каждом нажатии на поле логина проверяет, не было ли двух предыдущих нажатий менее
     * секунды назад, и в этом случае очищает логин, пароль и скрывает иконку отпечатка
     */
    public class DoubleTapClearListener implements View.OnTouchListener {

        /**
         * время нажатий
         * tapTimes[0] - время 2 нажатия назад
         * tapTimes[1] - последнее время нажатия
         */
        public long[] tapTimes = {0, 0};

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN counts as a tap, so a move or release does not update the times.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long newTapTime = System.currentTimeMillis();
                // Compares with the tap two taps back, so three taps within one second clear the
                // form; for example, taps at 1000, 1300 and 1700 ms give 1700 - 1000 = 700, which
                // is under 1000.
                if (newTapTime - tapTimes[0] < 1000L) {
                    loginEdit.setText("");
                    passEdit.setText("");
                    fingerprintIcon.setVisibility(View.GONE);
                }
                tapTimes[0] = tapTimes[1];
                tapTimes[1] = newTapTime;
            }
            // Returning false lets the field still handle the touch for focus and cursor
            // placement.
            return false;
        }
    }

    /**
     * Применяет сохраненный логин и состояние чекбокса его сохранения
     * Должно быть запущено на главном потоке
     */
    public class ApplySavedLoginRunnable implements Runnable {
        public final boolean checked;
        public final String savedLogin;

        public ApplySavedLoginRunnable(boolean checked, String savedLogin) {
            this.checked = checked;
            this.savedLogin = savedLogin;
        }

        @Override
        public void run() {
            // The checkbox is set before its listener is attached, so applying the stored state
            // writes nothing back.
            saveLoginCheckBox.setChecked(checked);
            loginEdit.setText(savedLogin);
            if (!TextUtils.isEmpty(savedLogin))
                loginEdit.setSelection(savedLogin.length());

            // The listener is replaced on each run, so only one write happens per user toggle.
            saveLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        PrefsNotClean.getExchanger().writeBoolean(getActivity(),
                                "save_login", true);
                    } else {
                        // Unchecking also removes the stored login, matching what loadSavedLogin
                        // does when saving is off.
                        PrefsNotClean.getExchanger().writeBoolean(getActivity(),
                                "save_login", false);
                        PrefsNotClean.getExchanger().removeAsync(getActivity(),
                                "login");
                    }
                }
            });
        }
    }
}
