/*
 * A view that confirms a document in two steps: first the account password, typed or supplied by a
 * biometric check, then a code sent by SMS. A click on the start button opens the password step or
 * the code step. Each server request is started through RemoteRequest with a numeric tag, and
 * onReceiveMessageBox routes the result by that tag to a handler that moves the view to its next
 * step. The fields password, dateToSend and confirmation carry state between steps, and smsInit
 * must be set before either code step runs because both read its phone. The final send posts the
 * SMS code and the password together.
 */
package ru.raltenor.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticator;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticatorImpl;
import ru.raltenor.biometric_auth.biometric.CheckAuthenticatorResult;
import ru.raltenor.biometric_auth.biometric.DefaultBiometricAuthListener;
import ru.raltenor.io.resp.CheckPasswordResponse;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.io.resp.pay.SmsInit;
import ru.raltenor.io.resp.pay.SmsShowResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.receiver.ConfirmationCode;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;

/**
 * The layout is bound through ViewAnnotationsUtils: the ContentView resource is inflated and each
 * ViewMember field below is filled with the view of its id.
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_commitsmspwd)
public class CommitSmsPwdWidget extends CommitBaseWidget {

	/**
	 * Used only in the fast payment flow, where it caps the code field's length and the confirm
	 * button is enabled only when the code has exactly this many characters.
	 */
	public static final int MAX_CODE_LENGTH = 6;
	/**
	 * Each tag marks which request a MessageBox result belongs to, and onReceiveMessageBox
	 * dispatches on it, so the four values must stay distinct.
	 */
	public static final int TAG_SEND_DOCUMENT = 3;
	public static final int TAG_SHOW_SMS = 4;
	public static final int TAG_SEND_PASSWORD = 5;
	public static final int TAG_CHECK_TOUCH_TICKET = 6;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_activateWidget)
	public Button button1;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_ready)
	public Button btnReady;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_commit)
	public Button btnSend;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_head)
	public TextView tvHead;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_commit)
	public LinearLayout llCommit;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.editText_login)
	public EditText loginField;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.editText_code)
	public EditText codeField;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tvFingerprint)
	public TextView tvFingerprint;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ivFingerprint)
	public ImageView ivFingerprint;

	/**
	 * Read as smsInit.phone by showCodeStep and showSmsSent, so setSmsInit has to be called before
	 * the code step is shown.
	 */
	public SmsInit smsInit;
	/**
	 * The last code parsed from the SMS broadcast. It is kept because the SMS can arrive before
	 * the SMS-show response, and showSmsSent then fills it in once dateToSend is known.
	 */
	public ConfirmationCode confirmation;
	/**
	 * Set from the typed password or from the biometric result, and later sent as the PWD
	 * parameter of the document.
	 */
	public String password;
	/**
	 * Taken from the SMS-show response and compared with a received code's date, so that only the
	 * code of the current SMS is put in the field. It stays null until that response arrives, and
	 * until then broadcasts are only stored.
	 */
	public String dateToSend;
	/**
	 * When true, the start button skips the password step. Once it is set, no method here clears
	 * it.
	 */
	public boolean doNotAskPassword = false;
	/**
	 * Kept in a field so that a new height animation can cancel one still running.
	 */
	public ValueAnimator heightAnimator;

	/**
	 * Created lazily in showPasswordStep and reused after that. The window callbacks and
	 * showCodeStep check it for null, but setupAuthentication assumes it exists.
	 */
	public BiometricAuthenticator authenticator;

    /**
     * Флаг быстрого процесса оплаты
     */
    public boolean fastPaymentFlow = false;
    /**
     * Sent with the fast-flow flag to both the SMS-show request and the document post.
     */
    public Long fastPaymentDocId;

	/**
	 * Each constructor hands its attributes, or null when there are none, to init.
	 */
	public CommitSmsPwdWidget(Context context) {
		super(context);
		init(null);
	}

	public CommitSmsPwdWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public CommitSmsPwdWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@Override
	public void readValues() {
	}

	@Override
	public void fillValues() {
	}

	@Override
	public boolean hasData() {
		boolean hasData = false;
		if (smsInit != null) hasData = smsInit.hasData();
		if (!hasData && password != null) hasData = !TextUtils.isEmpty(password);
		if (!hasData && dateToSend != null) hasData = !TextUtils.isEmpty(dateToSend);
		return hasData;
	}

	/**
	 * Receives the broadcast that carries a code as JSON in "extra_code". The parsed code is
	 * always stored, but it goes into the field and the field shakes only when dateToSend is known
	 * and its date matches.
	 */
	public BaseBroadcastReceiver receiver = new BaseBroadcastReceiver() {
		@Override
		public void onReceiveHelper(Context context, Intent intent) {
			if ("action_sms_with_code".equals(intent.getAction())) {
				String code = intent.getStringExtra("extra_code");
				confirmation = ParserUtils.newGson().fromJson(code, ConfirmationCode.class);
				if (dateToSend != null && confirmation
						.equalsDate(dateToSend)) {
					codeField.setText(confirmation.code);
                    codeField.startAnimation(new BumBumAnimation());
				}
			}
		}

		@Override
		public String toString() {
			return getClass().getName();
		}
	};

	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter it = new IntentFilter("action_sms_with_code");
		BaseBroadcastReceiver.registerReceiver(getContext(), receiver, it);

		if (authenticator != null) {
			setupAuthentication(getLoginText());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ivFingerprint.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_biometric_border));
		} else {
			ivFingerprint.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_fingerprint_border));
		}
	}

	@Override
    public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BaseBroadcastReceiver.unregisterReceiver(getContext(), receiver);

		if (authenticator != null) {
			authenticator.stopAuthentication();
		}
	}

	@Override
    public void onReceiveMessageBox(int tag, int result, Bundle data) {
		switch (tag) {
			case TAG_CHECK_TOUCH_TICKET:
				handleTouchTicketResult(result, data);
				break;

			case TAG_SHOW_SMS:
				handleSmsShowResult(result, data);
				break;

			case TAG_SEND_PASSWORD:
				handlePasswordCheckResult(result, data);
				break;

			case TAG_SEND_DOCUMENT:
				handleDocSendResult(result, data);
				break;
		}
	}

	/**
	 * Running shows progress. When the request finishes, an expired session is checked first and
	 * ends the flow; otherwise success hides the fingerprint icon and opens the code step with
	 * auto-click, which requests the SMS at once. Failure or error returns to the password step
	 * and reports to the listener.
	 */
	public final void handleTouchTicketResult(int result, Bundle data) {
		switch (result) {
			case MessageBox.STATUS_RUNNING:
				setProgressIfAvailable(true);
				break;

			case MessageBox.STATUS_FINISHED:
				setProgressIfAvailable(false);
				if (hasErrorSessionExpired(data)) {
					markSessionExpired();
					return;
				}
				// The result is cast to CheckPasswordResponse, so the touch-ticket request must
				// return that type under "extra_results".
				Serializable sr = data.getSerializable("extra_results");
				CheckPasswordResponse cpr = (CheckPasswordResponse) sr;
				if (cpr.isResponseCodeSuccess()) {
					if (ivFingerprint != null) {
						ivFingerprint.setVisibility(GONE);
					}
					showCodeStep(true);
				} else {
					showPasswordStep();
					getCommitFlowListener().onError(data);
				}
				break;

			case MessageBox.STATUS_ERROR:
				setProgressIfAvailable(false);
				showPasswordStep();
				getCommitFlowListener().onError(data);
				break;
		}
	}

	/**
	 * showSendingDone runs before the session check on both finish and error, so the send button
	 * and the code field become usable again whatever the outcome. A finished send without an
	 * expired session hands the DocSendResponse to the listener.
	 */
	public final void handleDocSendResult(int result, Bundle data) {
		switch (result) {
			case MessageBox.STATUS_RUNNING:
				setProgressIfAvailable(true);
				break;

			case MessageBox.STATUS_FINISHED:
				setProgressIfAvailable(false);
				showSendingDone();
				if (hasErrorSessionExpired(data)) {
					markSessionExpired();
					return;
				}
				DocSendResponse dsr = (DocSendResponse) data
						.getSerializable("extra_results");
				getCommitFlowListener().onSuccess(dsr);
				break;

			case MessageBox.STATUS_ERROR:
				setProgressIfAvailable(false);
				showSendingDone();
				setProgressIfAvailable(false);
				getCommitFlowListener().onError(data);
				break;
		}
	}

	/**
	 * Follows the same handling as the touch-ticket result: success moves to the code step and
	 * requests the SMS, while failure returns to the password step.
	 */
	public final void handlePasswordCheckResult(int result, Bundle data) {
		switch (result) {
			case MessageBox.STATUS_RUNNING:
				setProgressIfAvailable(true);
				break;

			case MessageBox.STATUS_FINISHED:
				setProgressIfAvailable(false);
				if (hasErrorSessionExpired(data)) {
					markSessionExpired();
					return;
				}
				Serializable sr = data.getSerializable("extra_results");
				CheckPasswordResponse cpr = (CheckPasswordResponse) sr;
				if (cpr.isResponseCodeSuccess()) {
					if (ivFingerprint != null) {
						ivFingerprint.setVisibility(GONE);
					}
					showCodeStep(true);
				} else {
					showPasswordStep();
					getCommitFlowListener().onError(data);
				}
				break;

			case MessageBox.STATUS_ERROR:
				setProgressIfAvailable(false);
				showPasswordStep();
				getCommitFlowListener().onError(data);
				break;
		}
	}

	/**
	 * A successful response shows the sent SMS and enables code input. An unsuccessful one, or an
	 * error, calls showCodeStep(false), which re-enables the ready button without clicking it so
	 * that the user can ask again.
	 */
	public final void handleSmsShowResult(int result, Bundle data) {
		switch (result) {
			case MessageBox.STATUS_RUNNING:
				setProgressIfAvailable(true);
				break;

			case MessageBox.STATUS_FINISHED:
				setProgressIfAvailable(false);
				if (hasErrorSessionExpired(data)) {
					markSessionExpired();
					return;
				}
				Serializable sr = data
						.getSerializable("extra_results");
				SmsShowResponse ssr = (SmsShowResponse) sr;
				if (ssr.success) {
					showSmsSent(ssr);
				} else {
					showCodeStep(false);
				}
				break;

			case MessageBox.STATUS_ERROR:
				setProgressIfAvailable(false);
				showCodeStep(false);
				getCommitFlowListener().onError(data);
				break;
		}
	}

	public void performForceClick() {
		button1.performClick();
	}

	@Override
	public void postInit(AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		button1.setText(getHint(attrs, R.string.podtverdit_cherez_sms));
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCommitFlowListener().onCommitFlowStart();

				// в быстром потоке оплаты ограничиваем код 6 цифрами и, если пароль не нужен, сразу переходим к коду
                if(fastPaymentFlow && doNotAskPassword){
                    showCodeStep(true);
                }

                // если нужно спрашивать пароль, показываем ввод пароля
                if (!doNotAskPassword){
                    showPasswordStep();
				}

				getCommitFlowListener().onFirstClick();
			}
		});
		// Requests the SMS, adding the fast-flow flag and document id in the fast flow. The button
		// is disabled until a result arrives, and showCodeStep enables it again.
		btnReady.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if(fastPaymentFlow){
                    RemoteRequest.startGetSmsShow(
                            getContext(),
                            getMessageBox(),
                            TAG_SHOW_SMS,
                            fastPaymentFlow,
                            fastPaymentDocId
                    );
                }else{
                    RemoteRequest.startGetSmsShow(
                            getContext(),
                            getMessageBox(),
                            TAG_SHOW_SMS
                    );
                }
				btnReady.setText(R.string.otpravka_sms);
				btnReady.setEnabled(false);
				setProgressIfAvailable(true);
			}
		});
		setSoftInputAdjustResize();
	}

	public void setDoNotAskPassword() {
		doNotAskPassword = true;
	}

	public void setSmsInit(SmsInit smsInit) {
		this.smsInit = smsInit;
	}

	@SuppressLint("SetTextI18n")
    public final void showCodeStep(boolean autoClick) {
		animateFingerprintHeight(false);

		if (authenticator != null) {
			authenticator.stopAuthentication();
		}

		btnReady.setVisibility(VISIBLE);
		btnReady.setEnabled(true);
		btnReady.setText(R.string.gotov_poluchit_kod);
		codeField.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		llCommit.setVisibility(GONE);
		loginField.setVisibility(GONE);
		button1.setVisibility(GONE);
		tvHead.setVisibility(VISIBLE);
		Spanned spannedHead = Html.fromHtml(getContext().getString(
				R.string.neobhodimo_vvesti_kod_s_sms, smsInit.phone));
		tvHead.setText(spannedHead);

		// в быстром потоке оплаты кнопка активна только при полном коде
        if(fastPaymentFlow){
            codeField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CODE_LENGTH) });
            btnSend.setEnabled(false);
            codeField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    btnSend.setEnabled(s.toString().length() == MAX_CODE_LENGTH);
                }
            });
        }else {
            btnSend.setEnabled(true);
        }

		btnSend.setText(R.string.podtverdit);
		btnSend.setOnClickListener(new OnClickListener() {

		    @Override
			public void onClick(View v) {
				// An empty code shakes the input block instead of sending.
				if (codeField.getText().length() > 0) {
					sendDocument();
				} else {
					llCommit.startAnimation(new BumBumAnimation());
				}
			}
		});

		if (autoClick) {
			new AQuery(btnReady).click();
		}
	}

	@SuppressLint("SetTextI18n")
	public final void showPasswordStep() {
		button1.setVisibility(GONE);
		llCommit.setVisibility(VISIBLE);
		loginField.setVisibility(VISIBLE);
		tvHead.setVisibility(VISIBLE);
		tvHead.setText(Html.fromHtml(getContext().getString(
				R.string.etap_1_is_2_neobhodimo_vvesti_parol_vashego_akkaunta)));
		codeField.setEnabled(true);
		// The password is typed in the code field: no cap of the code's length.
		codeField.setFilters(new InputFilter[0]);
		codeField.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		codeField.setText("");
		btnSend.setEnabled(true);
		btnSend.setText(R.string.podtverdit);
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password = codeField.getText().toString();
				if (TextUtils.isEmpty(password)) {
					return;
				}

				codeField.setEnabled(false);
				codeField.setText("");
				RemoteRequest.startCheckPassword(getContext(),
						getMessageBox(), TAG_SEND_PASSWORD, password);
				btnSend.setText(R.string.otpravka_parolya);
				btnSend.setEnabled(false);

				setProgressIfAvailable(true);
				SmsRetriever.getClient(getContext()).startSmsRetriever();
			}
		});

		if (authenticator == null) {
			authenticator = new BiometricAuthenticatorImpl(getContext().getApplicationContext());
			authenticator.setAuthenticatorListener(new BiometricCallback());
		}

		RaltenorContract.Ticket.getTicket(getContext(),
				new RaltenorContract.Ticket.Callback<LoginResponse>() {
					@Override
					public void callbackInBackground(Context context, LoginResponse loginResponse) {
						((Activity) CommitSmsPwdWidget.this.getContext()).runOnUiThread(new LoginUpdater(loginResponse));
					}
				});
	}

	/**
	 * For visible, the wrap-content height is measured (0 as the width spec means unspecified) and
	 * used as the target; otherwise the target is 0. For example, a current height of 0 and a
	 * measured 48 give a short linear animation from 0 to 48 pixels, written into the layout
	 * params on every frame.
	 */
	public final void animateFingerprintHeight(boolean visible) {
		int height = 0;

		if (visible) {
			tvFingerprint.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			tvFingerprint.measure(0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = tvFingerprint.getMeasuredHeight();
		}

		int currentSize = tvFingerprint.getHeight();

		if (heightAnimator != null) heightAnimator.cancel();
		heightAnimator = ValueAnimator.ofInt(currentSize, height);
		heightAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		heightAnimator.setInterpolator(new LinearInterpolator());

		heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Guards against frames that arrive after the view or its params are gone.
				if (tvFingerprint != null && tvFingerprint.getLayoutParams() != null) {
					tvFingerprint.getLayoutParams().height = (int) animation.getAnimatedValue();
					tvFingerprint.requestLayout();
				}
			}
		});

		heightAnimator.start();
	}

	/**
	 * Runs on the UI thread with the login read in the background. It always shows the login and
	 * starts biometric setup only when the login is not empty.
	 */
	public class LoginUpdater implements Runnable {

		public final LoginResponse response;

		public LoginUpdater(LoginResponse response) {
			this.response = response;
		}

		@Override
		public void run() {
			loginField.setText(response.login);
			if (!TextUtils.isEmpty(response.login)) {
				setupAuthentication(response.login);
			}
		}
	}

	/**
	 * Returns null only when the login view is missing; otherwise the trimmed text, which may be
	 * empty.
	 */
	public final String getLoginText() {
		return loginField == null ? null : loginField.getText().toString().trim();
	}

	/**
	 * If biometrics are enabled for this login, shows the icon, lets a tap restart the prompt, and
	 * starts the prompt at once when the context is a FragmentActivity. Otherwise it hides the
	 * icon and stops any prompt. The authenticator must already exist.
	 */
	public final void setupAuthentication(final String login) {
		if (authenticator.isAuthenticationEnabled(login, false) == CheckAuthenticatorResult.AUTHENTICATOR_ENABLED) {
			ivFingerprint.setVisibility(VISIBLE);

			ivFingerprint.setOnClickListener(v -> authenticator.startAuthentication(((FragmentActivity) getContext()), login));

			if (getContext() instanceof FragmentActivity) {
				authenticator.startAuthentication(((FragmentActivity) getContext()), login);
			}
		} else {
			ivFingerprint.setVisibility(GONE);
			authenticator.stopAuthentication();
		}
	}

	/**
	 * The post is started from the cancel callback, so it runs only after the pending requests
	 * have been stopped. The two arrays are parallel: index 0 pairs the SMS type with the typed
	 * code, and index 1 pairs the PWD type with the stored password.
	 */
	public final void sendDocument() {
		RemoteRequest.stopWithCallback(getContext(),
				createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
					@Override
					public void onCancel() {
						String[] methodNames = new String[2];
						String[] methodParams = new String[2];

						methodNames[0] = DocPrepareResponse.CommitType.SMS.name();
						methodParams[0] = codeField.getText().toString();
						methodNames[1] = DocPrepareResponse.CommitType.PWD.name();
						methodParams[1] = password;

						btnSend.setEnabled(false);
						btnSend.setText(R.string.otpravka);
						codeField.setEnabled(false);

                        if(fastPaymentFlow){
                            RemoteRequest.startPostDoc(
                                    getContext(),
                                    getMessageBox(),
                                    TAG_SEND_DOCUMENT,
                                    methodNames,
                                    methodParams,
                                    fastPaymentFlow,
                                    fastPaymentDocId
                            );
                        }else{
                            RemoteRequest.startPostDoc(
                                    getContext(),
                                    getMessageBox(),
                                    TAG_SEND_DOCUMENT,
                                    methodNames,
                                    methodParams
                            );
                        }
					}
				}));
	}

	/**
	 * dateToSend is saved here so that codes can be matched. The displayed date prefers dateSend
	 * and falls back to dateToSend when the conversion returns null. A code received before this
	 * response is filled in when its date matches.
	 */
	public final void showSmsSent(SmsShowResponse ssr) {
		llCommit.setVisibility(VISIBLE);
		btnReady.setVisibility(GONE);

		dateToSend = ssr.dateToSend;
		String date = DateUtils.convert(ssr.dateSend, DateUtils.TRANSACTIONDETAILS_FORMAT);
		if (date == null) {
			date = DateUtils.convert(ssr.dateToSend, DateUtils.TRANSACTIONDETAILS_FORMAT);
		}
		String html = getContext().getString(R.string.sms_s_kodom_otpravleno, smsInit.phone, date);
		Spanned spannedHtml = Html.fromHtml(html);
		tvHead.setText(spannedHtml);
		getCommitFlowListener().onPrepareToType(codeField);
		codeField.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		codeField.setVisibility(VISIBLE);
		codeField.setEnabled(true);
		if (confirmation != null && confirmation
				.equalsDate(dateToSend)) {
			codeField.setText(confirmation.code);
		}
	}

	/**
	 * Puts the send button and the numeric code field back to an editable state after a send
	 * attempt.
	 */
	public final void showSendingDone() {
		btnSend.setEnabled(true);
		btnSend.setText(R.string.otpravit_v_bank);
		codeField.setVisibility(VISIBLE);
		codeField.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		codeField.setEnabled(true);
	}

	/**
	 * Biometric results: a success with an empty first value is ignored. Otherwise the second
	 * value is stored as the password and all three values go to the touch-ticket check, mirroring
	 * a typed password submit.
	 */
	public class BiometricCallback extends DefaultBiometricAuthListener {

		@Override
		public void onAuthenticationSucceed(@Nullable String extra1, @NotNull String extra2, @NotNull String extra3) {
			if (!TextUtils.isEmpty(extra1)) {
				password = extra2;
				codeField.setEnabled(false);
				codeField.setText("");
				RemoteRequest.startCheckTouchTicket(getContext(), getMessageBox(),
						TAG_CHECK_TOUCH_TICKET, extra1, extra2, extra3);
				btnSend.setText(R.string.proverkф_otpechatka);
				btnSend.setEnabled(false);
				setProgressIfAvailable(true);
				SmsRetriever.getClient(getContext()).startSmsRetriever();
			}
		}

		@Override
		public void onAuthenticationError(@NotNull String errorString) {
			Logger.e(CommitSmsPwdWidget.class.getSimpleName(), errorString);
			setProgressIfAvailable(false);
			if (getContext() instanceof FragmentActivity) {
				AlertDialogUtils.showError((FragmentActivity) getContext(), errorString);
			}
			animateFingerprintHeight(false);
			if (getLoginText() != null) {
				authenticator.removeAuthenticatedUser(getLoginText());
			}
		}

		@Override
		public void onAuthenticationInvalidKeyError() {
			if (getContext() instanceof FragmentActivity) {
				AlertDialogUtils.showError((FragmentActivity) getContext(),
						getContext().getString(R.string.hranilishe_izmeneno_sms));
			}
		}

		@Override
		public void onAuthenticationFailed() {
			if (getContext() instanceof FragmentActivity) {
				AlertDialogUtils.showError((FragmentActivity) getContext(),
						getContext().getString(R.string.authentication_error));
			}
		}
	}
}
