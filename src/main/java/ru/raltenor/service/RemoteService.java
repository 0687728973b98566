/*
 * Runs one remote request per queued intent on a background worker and reports its progress to the
 * caller's receiver. startPrepaired packs a RequestMethod, a tag id and a MessageBox into an
 * intent and enqueues it. onHandleIntent reads them back, sends a running status, builds a network
 * Executor and loads the stored login response. executeRequest then runs the method and sends
 * either a finished bundle or an error bundle. Each RequestMethod constant names an executor
 * class, which is built by reflection on first use and kept in a shared LRU cache of ten, and the
 * tag id is copied into every bundle sent so one receiver can tell requests apart.
 */
package ru.raltenor.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.collection.LruCache;
import androidx.core.app.JobIntentService;

import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import ru.raltenor.R;
import ru.raltenor.io.Executor;
import ru.raltenor.io.ExecutorFactory;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.executors.AccIDepsExecutor;
import ru.raltenor.service.executors.AccountDetailExecutor;
import ru.raltenor.service.executors.AccountExecutor;
import ru.raltenor.service.executors.AccountsDetailsExecutor;
import ru.raltenor.service.executors.ArchivedCardExecutor;
import ru.raltenor.service.executors.AtmStatusExecutor;
import ru.raltenor.service.executors.AuthCheckTouchTicketExecutor;
import ru.raltenor.service.executors.AuthEnrollPublicKeyExecutor;
import ru.raltenor.service.executors.AuthExecutor;
import ru.raltenor.service.executors.AuthTouchExecutor;
import ru.raltenor.service.executors.BanksExecutor;
import ru.raltenor.service.executors.BlockScratchCardExecutor;
import ru.raltenor.service.executors.BlockScratchPassExecutor;
import ru.raltenor.service.executors.CardBlockCausesExecutor;
import ru.raltenor.service.executors.CardCodesInfoExecutor;
import ru.raltenor.service.executors.CardInfoExecutor;
import ru.raltenor.service.executors.CardsLimitsExecutor;
import ru.raltenor.service.executors.CashOnlyExecutor;
import ru.raltenor.service.executors.ChangeDurationOfSessionExecutor;
import ru.raltenor.service.executors.ChangeLoginExecutor;
import ru.raltenor.service.executors.ChangePasswordExecutor;
import ru.raltenor.service.executors.CheckDocumentExecutor;
import ru.raltenor.service.executors.CheckPasswordExecutor;
import ru.raltenor.service.executors.CheckQrExecutor;
import ru.raltenor.service.executors.ChequeExecutor;
import ru.raltenor.service.executors.CurrentDebtExecutor;
import ru.raltenor.service.executors.CurrsExecutor;
import ru.raltenor.service.executors.DcViaHttpShowExecutor;
import ru.raltenor.service.executors.DcViaSmsShowExecutor;
import ru.raltenor.service.executors.DeleteAuthExecutor;
import ru.raltenor.service.executors.DeletePatternExecutor;
import ru.raltenor.service.executors.DepHistoryExecutor;
import ru.raltenor.service.executors.DepTypesExecutor;
import ru.raltenor.service.executors.DepsExecutor;
import ru.raltenor.service.executors.FpBanksListExecutor;
import ru.raltenor.service.executors.FpCheckPaymentExecutor;
import ru.raltenor.service.executors.FpPrepareDocumentExecutor;
import ru.raltenor.service.executors.FpUserInfoExecutor;
import ru.raltenor.service.executors.GetDisplayCardsExecutor;
import ru.raltenor.service.executors.GetScratchCardsExecutor;
import ru.raltenor.service.executors.HistoryExecutor;
import ru.raltenor.service.executors.IDepStatExecutor;
import ru.raltenor.service.executors.IDepsExecutor;
import ru.raltenor.service.executors.IncomeCodesExecutor;
import ru.raltenor.service.executors.MultiCurrIDepsExecutor;
import ru.raltenor.service.executors.OfficeDepsListExecutor;
import ru.raltenor.service.executors.OfficeStatusExecutor;
import ru.raltenor.service.executors.OperDetailsExecutor;
import ru.raltenor.service.executors.OperDetailsPdfExecutor;
import ru.raltenor.service.executors.OperListExecutor;
import ru.raltenor.service.executors.OtpShowExecutor;
import ru.raltenor.service.executors.PatternsExecutor;
import ru.raltenor.service.executors.PingExecutor;
import ru.raltenor.service.executors.PostPatternsExecutor;
import ru.raltenor.service.executors.PostPrivateNewsMarkReadExecutor;
import ru.raltenor.service.executors.PrepareDocumentExecutor;
import ru.raltenor.service.executors.PriorInfoCardBlockCausesExecutor;
import ru.raltenor.service.executors.PriorInfoExecutor;
import ru.raltenor.service.executors.PrivateNewsExecutor;
import ru.raltenor.service.executors.PublicNewsExecutor;
import ru.raltenor.service.executors.PushAccountsExecutor;
import ru.raltenor.service.executors.PushCardsExecutor;
import ru.raltenor.service.executors.PushConfirmExecutor;
import ru.raltenor.service.executors.PushEventsExecutor;
import ru.raltenor.service.executors.PushLanguageExecutor;
import ru.raltenor.service.executors.PushPacketsExecutor;
import ru.raltenor.service.executors.PushStatusExecutor;
import ru.raltenor.service.executors.PushSubscribeExecutor;
import ru.raltenor.service.executors.PushUnsubscribeExecutor;
import ru.raltenor.service.executors.QrShowExecutor;
import ru.raltenor.service.executors.RecsExecutor;
import ru.raltenor.service.executors.RequestExecutor;
import ru.raltenor.service.executors.RequisitesExecutor;
import ru.raltenor.service.executors.SNameExecutor;
import ru.raltenor.service.executors.ScratchShowExecutor;
import ru.raltenor.service.executors.SendDocumentExecutor;
import ru.raltenor.service.executors.ShowPaySystemAuthExecutor;
import ru.raltenor.service.executors.SmsHistoryExecutor;
import ru.raltenor.service.executors.SmsShowExecutor;
import ru.raltenor.service.executors.StatementPdfExecutor;
import ru.raltenor.service.executors.TaxPaymentsExecutor;
import ru.raltenor.service.executors.WesternBirthCountriesExecutor;
import ru.raltenor.service.executors.WesternCitiesExecutor;
import ru.raltenor.service.executors.WesternCountryCurrencyExecutor;
import ru.raltenor.service.executors.WesternCountryTextExecutor;
import ru.raltenor.service.executors.WesternDestinationCountriesExecutor;
import ru.raltenor.service.executors.WesternInfoExecutor;
import ru.raltenor.service.executors.WesternSearchExecutor;
import ru.raltenor.service.executors.WesternStatesExecutor;
import ru.raltenor.service.executors.WesternUnionFeeExecutor;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.CancelMessageBoxesController;

public class RemoteService extends CustomIntentService {

	/**
	 * Intent extra keys shared by callers and receivers; EXTRA_SESSION_EXPIRED is set true in an
	 * error bundle when the server reports an expired session.
	 */
	public static final String	EXTRA_SRC_TYPE				= "src_type";
	public static final String	EXTRA_METHOD				= "extra_method";
	public static final String	EXTRA_STATUS_RECEIVER		= "STATUS_RECEIVER";
	public static final String	EXTRA_RESULTS				= "extra_results";
	public static final String	EXTRA_SESSION_EXPIRED		= "extra_session_expired";
	/**
	 * Used both as the worker name passed to the superclass and as the log tag.
	 */
	public static final String	SERVICE_NAME				= RemoteService.class.getName();

	/**
	 * With this false, delay returns at once, so debugDelay adds no wait; when true, the wait runs
	 * after each successful request, before its result is sent.
	 */
	public static final boolean ENABLE_DEBUG_DELAY			= false;
	public static final long 	DEFAULT_DEBUG_DELAY			= 5000;

	public static void debugDelay() {
		if (ENABLE_DEBUG_DELAY) {
			Logger.d(SERVICE_NAME, "Remote service in debug delay " + DEFAULT_DEBUG_DELAY + "s");
		}
		delay(DEFAULT_DEBUG_DELAY);
	}

	public static void delay(long msec) {
		if (!ENABLE_DEBUG_DELAY) return;
		// Waits on the class monitor for up to msec milliseconds; a notify on RemoteService.class
		// or an interrupt ends it early, and an interrupt is only logged, not rethrown.
		synchronized (RemoteService.class) {
			try {
				RemoteService.class.wait(msec);
			} catch (InterruptedException e) {
				Logger.e(SERVICE_NAME, "Stop debug delay", e);
			}
		}
	}

	public RemoteService() {
		super(SERVICE_NAME);
	}

	/**
	 * Method and receiver travel as intent extras, so the MessageBox must survive parcelling, and
	 * RequestMethod, being an enum, is Serializable. A null intent is replaced by an empty one; a
	 * given intent keeps its own extras, and the same intent is later handed to the executor.
	 */
	public static void startPrepaired(RequestMethod method, Context ctx, Intent intent, MessageBox box, int tagId) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.putExtra(EXTRA_METHOD, method);
		intent.putExtra("extra_tag_id", tagId);
		intent.putExtra(EXTRA_STATUS_RECEIVER, box);
		// Every request uses the same job id, the class hash code, so all requests share one work
		// queue and are handled one at a time.
		JobIntentService.enqueueWork(ctx, RemoteService.class, RemoteService.class.hashCode(), intent);
	}

	/**
	 * Enqueues an intent that carries only the stop flag and a cancel box, with no method extra.
	 * RemoteServiceCursorLoader uses this box's cancel callback to start its real request.
	 */
	@Deprecated
	public static void stopWithCallback(Context ctx, final CancelMessageBoxesController.CancelMessageBox box) {
		final Intent intent = new Intent(ctx, RemoteService.class);
		intent.putExtra("extra_stop_action", true);
		intent.putExtra("extra_stop_action_result_receiver", box);
		JobIntentService.enqueueWork(ctx, RemoteService.class, RemoteService.class.hashCode(), intent);
	}

	// result codes: 1 - started, 2 - finished, 3 - error
	public final void executeRequest(RequestMethod method, LoginResponse loginResponse, Intent intent, Executor executor, int tagId, ResultReceiver resultReceiver) {

		// Runs the executor for method and reports the outcome: a finished status with the
		// executor's bundle, or an error status whose bundle holds a message and the exception,
		// except after a stop command, when only the tag id is sent. The ticket is read before the
		// try, so loginResponse must not be null; getLoginResponse has already replaced a null
		// ticket with guest.
		final String ticket = loginResponse.ticket;
		final String TAG = SERVICE_NAME;
		try {
			final long timer = System.currentTimeMillis();
			// Looks up or creates the cached executor for method and runs it; anything it throws
			// is handled by one of the catches below.
			final Bundle bundle = method.execute(this, executor, ticket, intent);

			Logger.d(TAG, "remote sync took " + (System.currentTimeMillis() - timer) + "ms");

			debugDelay();

			// The executor's own bundle is reused as the result, with the tag id added; without a
			// receiver the result is dropped.
			if (resultReceiver != null) {
				bundle.putInt("extra_tag_id", tagId);
				resultReceiver.send(MessageBox.STATUS_FINISHED, bundle);
			}

		} catch (HandlerException e) {
			// After a stop command the error carries only the tag id, with no message or
			// exception, and nothing is logged.
			if (isStopCommandError() && resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("extra_tag_id", tagId);
				resultReceiver.send(MessageBox.STATUS_ERROR, bundle);
				return;
			}

			Logger.e(TAG, "Problem while syncing id=" + method.name() + "\n" + Logger.getStackTraceString(e));
			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("extra_tag_id", tagId);

				// Causes are checked in order. Gson's MalformedJsonException is itself an
				// IOException, so it must stay above the IOException test to map to the
				// server-down text rather than the internet one. In these branches EXTRA_TEXT
				// holds a string resource id as an int, while the later branches put a String
				// under the same key, so receivers must read both types.
				if (e.getCause() instanceof UnknownHostException)
					bundle.putInt(Intent.EXTRA_TEXT, R.string.error_internet);
				else if (e.getCause() instanceof SocketTimeoutException)
					bundle.putInt(Intent.EXTRA_TEXT, R.string.error_internet);
				else if (e.getCause() instanceof MalformedJsonException)
					bundle.putInt(Intent.EXTRA_TEXT, R.string.error_server_down);
				else if (e.getCause() instanceof IOException)
					bundle.putInt(Intent.EXTRA_TEXT, R.string.error_internet);
				else if (ErrorCodes.isErrorCode(e.getMessage())) {
					// Only an error code that ErrorCodes marks as server session expired sets the
					// flag and marks the stored session; any other code just gets its text from
					// ErrorCodes.
					if(ErrorCodes.isCodeServerSessionExpired(ErrorCodes.getErrorCode(e.getMessage()))) {
						bundle.putBoolean(EXTRA_SESSION_EXPIRED, true);
						handleSessionExpired(loginResponse);
					}

					bundle.putString(Intent.EXTRA_TEXT, ErrorCodes.getErrorMessageByExceptionWithErrorCode(this, e));
				}else
					bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
				// The exception is attached in every non-stop case, including the network branches
				// above.
				bundle.putSerializable("extra_throwable", e);
				resultReceiver.send(MessageBox.STATUS_ERROR, bundle);
			}
		} catch (Exception e) {
			// Same stop handling as above, except that the receiver null check sits inside.
			if (isStopCommandError()) {
				Bundle bundle = new Bundle();
				bundle.putInt("extra_tag_id", tagId);
				if (resultReceiver != null) {
					resultReceiver.send(MessageBox.STATUS_ERROR, bundle);
				}
				return;
			}

			Logger.e(TAG, "Problem while syncing", e);
			if (resultReceiver != null) {
				// A message starting with this prefix gets a bare error bundle with only the tag
				// id, like a stop command, though here the exception has already been logged.
				if(e.getMessage() != null && e.getMessage().startsWith("Adapter is detached")) {
					Bundle bundle = new Bundle();
					bundle.putInt("extra_tag_id", tagId);
					resultReceiver.send(MessageBox.STATUS_ERROR, bundle);
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putInt("extra_tag_id", tagId);
					bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
					bundle.putSerializable("extra_throwable", e);
					resultReceiver.send(MessageBox.STATUS_ERROR, bundle);
				}
			}
		}
	}

	/**
	 * Marks the stored ticket as expired unless the login was demo or guest; null input does
	 * nothing. The last argument tells whether the expiry came from the session timeout.
	 */
	public final void handleSessionExpired(LoginResponse loginResponse) {
		if(loginResponse == null) return;

		if(loginResponse.isDemoTicket() || loginResponse.isGuestTicket()) {
			// pass
		} else {
			RaltenorContract.Ticket.markSessionExpired(this, null, false,
					loginResponse.isSessionExpiredByTimeout());
		}
	}

	/**
	 * The running status is sent before the method is even read, so the receiver sees running even
	 * when the request then fails. The tag id falls back to -1 when none was put.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		final int tagId = intent.getIntExtra("extra_tag_id", -1);
		final ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);

		if (resultReceiver != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("extra_tag_id", tagId);
			resultReceiver.send(MessageBox.STATUS_RUNNING, bundle);
		}

		RequestMethod method = (RequestMethod) intent.getSerializableExtra(EXTRA_METHOD);

		// A new network Executor is built for every intent from the service's HTTP client and
		// content resolver, while the RequestExecutor comes from the shared cache.
		Executor executor = ExecutorFactory.createExecutor(this, getHttpClient(), getContentResolver());

		LoginResponse loginResponse = getLoginResponse();

		executeRequest(method, loginResponse, intent, executor, tagId, resultReceiver);
	}

	/**
	 * Loads the saved login response and fills in guest when no ticket is stored, so executors
	 * never get a null ticket; the returned object is changed in place.
	 */
	private LoginResponse getLoginResponse() {
		LoginResponse loginResponse = RaltenorContract.Ticket.getLoginResponse(this);

		if(loginResponse.ticket == null) loginResponse.ticket = "guest";

		return loginResponse;
	}

	/**
	 * Serializable key for each remote call, passed through the intent and mapped to the
	 * RequestExecutor class that performs it. Constants may share a class, as PUSH_SUBSCRIBE and
	 * PUSH_SUBSCRIBE_FORCE do; each still gets its own instance, since the cache is keyed by
	 * constant and the constructor receives the constant's name.
	 */
	public enum RequestMethod {
		GET_ACCOUNT(AccountExecutor.class),
		GET_ACCOUNT_DETAILS(AccountDetailExecutor.class),
		GET_ACCOUNTS_DETAILS(AccountsDetailsExecutor.class),

		GET_ARCHIVED_CARDS(ArchivedCardExecutor.class),

		GET_OPER_LIST(OperListExecutor.class),
		GET_CHEQUE_LIST(ChequeExecutor.class),
		GET_OPER_DETAILS(OperDetailsExecutor.class),
		GET_CURRS(CurrsExecutor.class),

		SMS_SHOW(SmsShowExecutor.class),
		SCRATCH_SHOW(ScratchShowExecutor.class),
		QR_SHOW(QrShowExecutor.class),
		OTP_SHOW(OtpShowExecutor.class),
		DC_VIA_HTTP_SHOW(DcViaHttpShowExecutor.class),
		DC_VIA_SMS_SHOW(DcViaSmsShowExecutor.class),

		PREPARE_DOCUMENT(PrepareDocumentExecutor.class),
		CHECK_DOCUMENT(CheckDocumentExecutor.class),
		GET_S_NAME(SNameExecutor.class),
		SEND_DOCUMENT(SendDocumentExecutor.class),
		GET_PATTERNS(PatternsExecutor.class),
		GET_CURRENT_DEBT(CurrentDebtExecutor.class),

		// deposits
		GET_DEP_TYPES(DepTypesExecutor.class),
		GET_I_DEPS(IDepsExecutor.class),
		GET_OFFICE_DEPS_LIST(OfficeDepsListExecutor.class),
		GET_ACC_I_DEPS(AccIDepsExecutor.class),
		GET_MULTI_CURR_I_DEPS(MultiCurrIDepsExecutor.class),
		GET_I_DEP_STAT(IDepStatExecutor.class),
		GET_DEPS(DepsExecutor.class),
		GET_DEP_HISTORY(DepHistoryExecutor.class),


		// map
		GET_ATM_STATUS(AtmStatusExecutor.class),
		GET_OFFICE_STATUS(OfficeStatusExecutor.class),


		GET_HISTORY(HistoryExecutor.class),

		GET_PRIOR_INFO(PriorInfoExecutor.class),
		GET_PRIOR_INFO_CARD_BLOCK_CAUSES(PriorInfoCardBlockCausesExecutor.class),

		GET_PRIVATE_NEWS(PrivateNewsExecutor.class),
		GET_PUBLIC_NEWS(PublicNewsExecutor.class),

		POST_PATTERNS(PostPatternsExecutor.class),
		POST_PRIVATE_NEWS_MARK_READ(PostPrivateNewsMarkReadExecutor.class),
		DELETE_PATTERN(DeletePatternExecutor.class),

		GET_SMS_HISTORY(SmsHistoryExecutor.class),
		GET_CARD_INFO(CardInfoExecutor.class),

		GET_AUTH(AuthExecutor.class),
		GET_TOUCH_AUTH(AuthTouchExecutor.class),
		AUTH_PUBKEY(AuthEnrollPublicKeyExecutor.class),
		AUTH_CHECK_TOUCH_TICKET(AuthCheckTouchTicketExecutor.class),
		DELETE_AUTH(DeleteAuthExecutor.class),
		PING(PingExecutor.class),
		CHECK_PASSWORD(CheckPasswordExecutor.class),
		CHECK_QR(CheckQrExecutor.class),

		// payments
		GET_REQUISITES(RequisitesExecutor.class),
		GET_RECS(RecsExecutor.class),
		GET_BANKS(BanksExecutor.class),
		GET_TAX_PAYMENTS(TaxPaymentsExecutor.class),


		// preferences
		GET_CHANGE_LOGIN(ChangeLoginExecutor.class),
		GET_CHANGE_PASSWORD(ChangePasswordExecutor.class),
		GET_CHANGE_DURATION_OF_SESSION(ChangeDurationOfSessionExecutor.class),
		GET_CARDS_LIMITS(CardsLimitsExecutor.class),
		GET_CARD_BLOCK_CAUSES(CardBlockCausesExecutor.class),
		GET_CARD_CODES_INFO(CardCodesInfoExecutor.class),
		GET_CASH_ONLY(CashOnlyExecutor.class),
		GET_SHOW_PAY_SYSTEM_AUTH(ShowPaySystemAuthExecutor.class),
		GET_STATMENT_PDF(StatementPdfExecutor.class),

		GET_DC_INFO(GetDisplayCardsExecutor.class),

		GET_SCRATCH_INFO(GetScratchCardsExecutor.class),
		BLOCK_SCRATCH_PASS(BlockScratchPassExecutor.class),
		BLOCK_SCRATCH_CARD(BlockScratchCardExecutor.class),
		
		//push
		PUSH_SUBSCRIBE(PushSubscribeExecutor.class),
		PUSH_SUBSCRIBE_FORCE(PushSubscribeExecutor.class),
		PUSH_UNSUBSCRIBE(PushUnsubscribeExecutor.class),
		PUSH_CONFIRM(PushConfirmExecutor.class),
		GET_PUSH_PACKETS(PushPacketsExecutor.class),
		GET_PUSH_ACCOUNTS(PushAccountsExecutor.class),
		GET_PUSH_CARDS(PushCardsExecutor.class),
		GET_PUSH_STATUS(PushStatusExecutor.class),
		PUSH_LANGUAGE(PushLanguageExecutor.class),
		PUSH_EVENTS(PushEventsExecutor.class),

		//western UNION

		WESTERN_BIRTH_COUNTRIES(WesternBirthCountriesExecutor.class),
		WESTERN_DESTINATION_COUNTRIES(WesternDestinationCountriesExecutor.class),
		WESTERN_STATES(WesternStatesExecutor.class),
		WESTERN_CITIES(WesternCitiesExecutor.class),
		WESTERN_COUNTRY_CURRENCY(WesternCountryCurrencyExecutor.class),
		WESTERN_COUNTRY_TEXT(WesternCountryTextExecutor.class),
		WESTERN_SEARCH(WesternSearchExecutor.class),
		WESTERN_FEE(WesternUnionFeeExecutor.class),
		WESTERN_INFO(WesternInfoExecutor.class),
		/**
		 * Reuses the operation-details PDF executor under its own constant name.
		 */
		WESTERN_UNION_PDF(OperDetailsPdfExecutor.class),

		// income codes

		INCOME_CODES(IncomeCodesExecutor.class),

		FP_USER_INFO(FpUserInfoExecutor.class),
		FP_BANK_LIST(FpBanksListExecutor.class),
		FP_CHECK_PAYMENTS(FpCheckPaymentExecutor.class),
		FP_PREPARE_DOCUMENT(FpPrepareDocumentExecutor.class),
		;

		/**
		 * Public and not final, so it can be reassigned; a change reaches only executors built
		 * afterwards, since cached ones are kept.
		 */
		public Class<? extends RequestExecutor> executorClass;

		RequestMethod(Class<? extends RequestExecutor> executorClass) {
			this.executorClass = executorClass;
		}

		/**
		 * At most ten executors live at once across all constants; adding an eleventh drops the
		 * least recently used one, which is rebuilt by reflection on its next use. The cache is
		 * static, so it outlives each service instance.
		 */
		public static final int EXECUTORS_CACHE_SIZE = 10;
		public static LruCache<RequestMethod, RequestExecutor> executorCache =
				new LruCache<RequestMethod, RequestExecutor>(EXECUTORS_CACHE_SIZE);

		/**
		 * Returns the cached executor for this constant or builds one. The executor class needs a
		 * public constructor taking a RemoteService and a String, since getConstructor finds only
		 * public ones; any reflection failure is wrapped in a HandlerException with the
		 * wrong-parameter text. A cached executor keeps the service it was created with.
		 */
		public final RequestExecutor getExecutor(RemoteService remoteService) throws HandlerException {
			RequestExecutor requestExecutor = executorCache.get(this);
			if (requestExecutor == null) {
				try {
					requestExecutor = executorClass.getConstructor(RemoteService.class, String.class)
							.newInstance(remoteService, this.name());
				} catch (Exception e) {
					throw new HandlerException(remoteService.getString(R.string.error_wrong_param), e);
				}
				executorCache.put(this, requestExecutor);
			}
			// Logs LruCache's summary string, which holds its size limit and hit and miss counts.
			Logger.d(SERVICE_NAME, "" + executorCache);
			return requestExecutor;
		}

		/**
		 * Runs the request with the network executor, the session ticket and the original intent;
		 * the executor's bundle becomes the finished result.
		 */
		public Bundle execute(RemoteService handler, Executor executor,
							  String ticket, Intent intent) throws HandlerException {
			return getExecutor(handler).execute(executor, ticket, intent);
		}
	}
}
