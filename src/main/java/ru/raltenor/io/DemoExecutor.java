/*
 * Serves the app's requests in demo mode. openResponseStream routes each Request by URL prefix to
 * one of three sources: a real network call through the OkHttp client for prefixes in remoteUrls,
 * a small JSON answer built in memory for prefixes in generatedUrls, or a bundled raw resource
 * chosen by getRawResourceId. Some resource choices also read a form parameter from the request
 * body through getFormParam, such as the account number or the operation type. Every Executor
 * method opens the stream the same way, hands it to the given handler together with the shared
 * ContentResolver, closes it in a finally block and reports failures as HandlerException.
 */
package ru.raltenor.io;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

import ru.raltenor.R;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.service.TransactionType;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

public class DemoExecutor implements Executor {

	/**
	 * Like the other ACCOUNT_ constants, this is compared in getRawResourceId with the "account"
	 * form parameter to pick a per-account demo file.
	 */
	public static final String ACCOUNT_DEPOSIT_RUR = "42306810000000000009";

	public static final String ACCOUNT_CREDIT_EUR = "40817978000000000005";

	public final static String POST = "POST";

	/**
	 * Used as the updateTime in generated answers when the request sends no "time" form parameter
	 * or sends it empty.
	 */
	public final static String DEFAULT_TIME_VALUE = "2000-01-01T00:00:00+0300";

	/**
	 * Only used for URLs that match remoteUrls; no other request reaches the network.
	 */
	public OkHttpClient client;
	/**
	 * Handed to the handlers' parseAndApply calls, so parsed data is written through this
	 * resolver.
	 */
	public ContentResolver resolver;

	/**
	 * Prefixes whose requests go to the real server even in demo mode. They are matched with
	 * startsWith in isRemoteUrl, so the card image entry, which ends in a slash, covers any file
	 * name appended to it.
	 */
	public static String[] remoteUrls = new String[] {
			"https://www.bank.example/ibMobile/REST/Refs/atm_list/1.0",
			"https://www.bank.example/ibMobile/REST/Refs/office_list/1.0",
			"https://www.bank.example/ibMobile/images/card/big/",
			"https://www.bank.example/ibMobile/REST/News/list/1.0",
			"https://www.bank.example/ibMobile/REST/Refs/atm_status/1.1",
			"https://www.bank.example/ibMobile/REST/Refs/discounts",
			"https://www.bank.example/ibMobile/REST/Refs/office_status/1.1",
			"https://www.bank.example/ibMobile/REST/Refs/bank_objects/1.0",};

	/**
	 * Prefixes answered with generated JSON by buildUpdateTimeJson. openResponseStream tests them
	 * only after remoteUrls.
	 */
	public static String[] generatedUrls = new String[] {
			"https://www.bank.example/ibMobile/REST/Refs/pay_receivers/1.0",
			"https://www.bank.example/ibMobile/REST/Refs/banks/1.0",};

	/**
	 * An unknown or missing account number in a request leaves the demo error resource selected.
	 */
	public static final String ACCOUNT_CREDIT_RUB = "40817810000000000001";
	public static final String ACCOUNT_DEBIT_RUB = "40817810000000000002";
	public static final String ACCOUNT_DEBIT_USD_1 = "40817840000000000003";
	public static final String ACCOUNT_DEBIT_USD_2 = "40817840000000000004";
	public static final String ACCOUNT_CURRENT_RUR = "40817810000000000006";
	public static final String ACCOUNT_CURRENT_USD = "40817840000000000007";
	public static final String ACCOUNT_CURRENT_EUR = "40817978000000000008";
	public static final String ACCOUNT_DEPOSIT_USD = "42306840000000000010";
	public static final String ACCOUNT_DEPOSIT_EUR = "42306978000000000011";

	/**
	 * Supplies the Resources for openRawResource, which serves every request that is neither
	 * remote nor generated.
	 */
	public Context context;

	public DemoExecutor(OkHttpClient client, ContentResolver resolver, Context context) {
		this.resolver = resolver;
		this.client = client;
		this.context = context;
	}

	/**
	 * Builds an "updateTime" JSON answer for a generated URL, taking the
	 * "time" form parameter or the default time value.
	 */
	public final String buildUpdateTimeJson(String uri, Request request) {
		// Stays null unless one of the two generated prefixes matches; the null check below turns
		// that case into the error answer.
		String result = null;
		String defaultDate = DEFAULT_TIME_VALUE;

		if (uri.startsWith(generatedUrls[0])) {
			// pay_receivers/1.0
			try {
				// Example: a body of login=a&time=abc gives abc, so the result is
				// {"updateTime":"abc"}; a body without time gives the default time value.
				String updateTime = getFormParam(request, "time");

				if (TextUtils.isEmpty(updateTime)) {
					updateTime = defaultDate;
				}

				// The value is placed between the quotes exactly as sent, with no JSON escaping.
				result = "{\"updateTime\":\"" + updateTime + "\"}";
			} catch (Exception e) {
				// Any failure while reading the body yields the same errorCode 6 answer as an
				// unknown URL.
				result = "{\"errorCode\":6,\"errorDesc\":\"invalid_login_parameters\"}";
			}
		}else if (uri.startsWith(generatedUrls[1])){
            // banks/1.0
            try{
            	String updateTime = getFormParam(request, "time");
                
				if (TextUtils.isEmpty(updateTime)) {
					updateTime = defaultDate;
				}

				result = "{\"updateTime\":\"" + updateTime + "\"}";
            } catch(Exception e){
            	result = "{\"errorCode\":6,\"errorDesc\":\"invalid_login_parameters\"}";
            }
        }
        
		// Reached when uri matches neither generated prefix.
		if (result == null) {
			result = "{\"errorCode\":6,\"errorDesc\":\"invalid_login_parameters\"}";
		}

		return result;
	}

	/**
	 * Opens the response for a request: a network call for remote URLs,
	 * generated JSON for generated URLs, a bundled raw resource otherwise.
	 *
	 * @return the response stream, or null if @param request is null
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public final InputStream openResponseStream(Request request)
			throws ClientProtocolException, IOException {

		if (request == null)
			return null;

		InputStream resultStream = null;

		// The full URL string, query included, is what every prefix test below runs against.
		String uri = request.url().toString();

		// Order matters: remote prefixes are tested first and generated ones second, and
		// everything else is served from resources, so a URL in neither list never touches the
		// network.
		if (isRemoteUrl(uri)) {
			Response response = client.newCall(request).execute();
			// Any status outside 200 to 299 becomes a HandlerException with error code 2 that
			// carries both the response text and the request text.
			if (!response.isSuccessful())
				throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(
						2,
						"Unexpected server response " + response.toString()
								+ " for " + request.toString()));
			// The body stream is returned open; the calling execute method closes it in its
			// finally block.
			resultStream = response.body().byteStream();
		} else if (isGeneratedUrl(uri)) {
			String updateTimeJson = buildUpdateTimeJson(uri, request);
			// Wrapping the string in a stream lets callers treat generated answers like any other
			// response.
			resultStream = new ByteArrayInputStream(updateTimeJson.getBytes());

		} else {

			Context context = this.context;

			// Unmatched URLs get the demo error resource, so this branch opens a resource for any
			// URL that reaches it.
			int resId = getRawResourceId(uri, request);

			resultStream = context.getResources().openRawResource(resId);
		}

		return resultStream;
	}

	/**
	 * Получает parameterName из формы запроса request
	 * 
	 * @param request
	 * @param prefix
	 *            - parameterName
	 * @return значение параметра или пустая строка ""
	 * @throws IOException
	 */
	public final String getFormParam(final Request request, String prefix)
			throws IOException {
		// The answer is the empty string, not null, for a null request, a missing or empty body,
		// no matching parameter or a read failure, so callers can test it with TextUtils.isEmpty
		// or equals.
		String result = "";

		if (request == null) {
			return result;
		}

		try {
			Request req = request.newBuilder().build();
			if (req.body() == null) {
				return result;
			}
			// The body is serialized into an okio Buffer to get its bytes as they would be sent.
			Buffer buffer = new Buffer();
			req.body().writeTo(buffer);
			byte[] bytesFromBuffer = buffer.readByteArray();

			if (!ArrayUtils.isEmpty(bytesFromBuffer)) {
				String postBodyString = new String(bytesFromBuffer);
				// The body is treated as form-encoded text: it is split on & and each piece is
				// read as name=value.
				String[] params = postBodyString.split("&");
				if (!ArrayUtils.isEmpty(params)) {
					// Appending = makes the name match exact: with prefix time, a piece timezone=1
					// is skipped, while time=abc yields abc.
					prefix = prefix + "=";
					for (String param : params) {
						if (param.startsWith(prefix)) {
							// The first matching piece wins, and its value is returned as written
							// in the body, with no URL decoding. A piece without = never matches.
							result = param.substring(prefix.length());

							break;
						}
					}
				}
			}

		} catch (IOException ioe) {
		}

		return result;
	}

	/**
	 * Maps a demo request to the raw resource to serve. Branches are tested top to bottom with
	 * startsWith, so the first matching prefix wins, and a URL with anything after a listed prefix
	 * still matches it. Anything unmatched, including a null uri, returns the demo error resource.
	 */
	public final int getRawResourceId(String uri, Request request) {
		int resResourseId = R.raw.demo_error;

		if (uri != null) {
			// ====== Auth ======
			if (uri.startsWith("https://www.bank.example/ibMobile/REST/Auth/ticket/7.0")) {
				// auth/ticket/7.0

				if (request.method().equals(POST) || "DELETE".equalsIgnoreCase(request.method())) {
					// Only POST and DELETE reach this point; any other method on this URL keeps
					// the demo error resource.
					final String method = request.method();

					if (POST.equalsIgnoreCase(method)) {
						resResourseId = R.raw.demo_auth_ticket;
					} else if ("DELETE".equalsIgnoreCase(method)) {
						resResourseId = R.raw.demo_auth_ticket_delete;
					}
				}

			} // ====== END Auth ======

			// ====== Deposits ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Deps/idep_list")) {
				// deps/idep_list
				resResourseId = R.raw.demo_deps_idep_list;

			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Deps/acc_idep_list/1.0")) {
				// deps/acc_idep_list/1.0

				try {
					// The account form parameter selects one of the per-account files. A missing
					// or unknown account, or an exception while reading it, leaves the demo error
					// resource.
					String value = getFormParam(request, "account");

					if (ACCOUNT_DEPOSIT_EUR.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_42306978000000000011;
					} else if (ACCOUNT_DEPOSIT_RUR.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_42306810000000000009;
					} else if (ACCOUNT_DEPOSIT_USD.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_42306840000000000010;
					} else if (ACCOUNT_CREDIT_RUB.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_40817810000000000001;
					} else if (ACCOUNT_CREDIT_EUR.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_40817978000000000005;
					} else if (ACCOUNT_DEBIT_USD_1.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_40817840000000000003;
					} else if (ACCOUNT_DEBIT_RUB.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_40817810000000000002;
					} else if (ACCOUNT_DEBIT_USD_2.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_40817840000000000004;
					} else if (ACCOUNT_CURRENT_RUR.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_40817810000000000006;
					} else if (ACCOUNT_CURRENT_USD.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_40817840000000000007;
					} else if (ACCOUNT_CURRENT_EUR.equals(value)) {
						resResourseId = R.raw.demo_deps_acc_idep_list_40817978000000000008;
					}

				} catch (Exception e) {
					Logger.e(e);
				}

			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Deps/multi_cur_idep_list/1.0")) {
				// deps/multi_cur_idep_list/1.0

				resResourseId = R.raw.demo_deps_multi_cur_idep_list;

			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Deps/dep_list/1.0")) {
				// deps/dep_list/1.0

				resResourseId = R.raw.demo_deps_dep_list;

			} // ====== END Deposits ======

			// ====== Statement ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Statement/acc_list/6.0")) {
				// statement/acc_list/6.0

				resResourseId = R.raw.demo_statement_acc_list;

			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Statement/acc_details/1.0")) {
				// statement/acc_details/1.0

				try {
					// Same account lookup as for acc_idep_list, mapped to the statement detail
					// files.
					String value = getFormParam(request, "account");

					if (ACCOUNT_DEPOSIT_EUR.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_42306978000000000011;
					} else if (ACCOUNT_DEPOSIT_RUR.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_42306810000000000009;
					} else if (ACCOUNT_DEPOSIT_USD.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_42306840000000000010;
					} else if (ACCOUNT_CREDIT_RUB.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_40817810000000000001;
					} else if (ACCOUNT_CREDIT_EUR.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_40817978000000000005;
					} else if (ACCOUNT_DEBIT_USD_1.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_40817840000000000003;
					} else if (ACCOUNT_DEBIT_RUB.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_40817810000000000002;
					} else if (ACCOUNT_DEBIT_USD_2.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_40817840000000000004;
					} else if (ACCOUNT_CURRENT_RUR.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_40817810000000000006;
					} else if (ACCOUNT_CURRENT_USD.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_40817840000000000007;
					} else if (ACCOUNT_CURRENT_EUR.equals(value)) {
						resResourseId = R.raw.demo_statement_acc_details_40817978000000000008;
					}

				} catch (Exception e) {
					Logger.e(e);
				}
			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Statement/current_debt/1.0")) {
				// statement/current_debt/1.0

				resResourseId = R.raw.demo_statement_current_debt;

			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Statement/oper_list/1.0")) {
				// statement/oper_list/1.0

				try {
					// Same account lookup again, mapped to the operation list files.
					String value = getFormParam(request, "account");

					if (ACCOUNT_DEPOSIT_EUR.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_42306978000000000011;
					} else if (ACCOUNT_DEPOSIT_RUR.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_42306810000000000009;
					} else if (ACCOUNT_DEPOSIT_USD.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_42306840000000000010;
					} else if (ACCOUNT_CREDIT_RUB.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_40817810000000000001;
					} else if (ACCOUNT_CREDIT_EUR.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_40817978000000000005;
					} else if (ACCOUNT_DEBIT_USD_1.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_40817840000000000003;
					} else if (ACCOUNT_DEBIT_RUB.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_40817810000000000002;
					} else if (ACCOUNT_DEBIT_USD_2.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_40817840000000000004;
					} else if (ACCOUNT_CURRENT_RUR.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_40817810000000000006;
					} else if (ACCOUNT_CURRENT_USD.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_40817840000000000007;
					} else if (ACCOUNT_CURRENT_EUR.equals(value)) {
						resResourseId = R.raw.demo_statement_oper_list_40817978000000000008;
					}

				} catch (Exception e) {
					Logger.e(e);
				}

			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Statement/oper_details/1.0")) {
				// statement/oper_details/1.0

				try {
					// Type names are compared case-insensitively with the TransactionType constant
					// names, so src_type=memo_order selects the memo order file.
					String value = getFormParam(request, "src_type");

					if (TransactionType.CARD_TRANSACTION.name().equalsIgnoreCase(value)) {
						resResourseId = R.raw.demo_statement_oper_details_card_transaction;
					} else if (TransactionType.MEMO_ORDER.name().equalsIgnoreCase(value)) {
						resResourseId = R.raw.demo_statement_oper_details_memo_order;
					} else if (TransactionType.IB_PAY_RUB.name().equalsIgnoreCase(value)) {
						resResourseId = R.raw.demo_statement_oper_details_ib_pay_rub;
					} else if (TransactionType.IB_OUR_ACC_TRANSFER.name().equalsIgnoreCase(value)) {
						resResourseId = R.raw.demo_statement_oper_details_ib_our_acc_transfer;
					} else if (TransactionType.IB_REQ_IDEP.name().equalsIgnoreCase(value)) {
						resResourseId = R.raw.demo_statement_oper_details_ib_req_idep;
					} else if (TransactionType.WWW_CARD_PAY.name().equalsIgnoreCase(value)) {
						resResourseId = R.raw.demo_statement_oper_details_www_card_pay;
					} else if (TransactionType.IB_CONV_FIX_RATE.name().equalsIgnoreCase(value)) {
						resResourseId = R.raw.demo_statement_oper_details_ib_conv_fix_rate;
					}

				} catch (Exception e) {
					Logger.e(e);
				}

				// A missing or unknown type, or a failed read, falls back to the card transaction
				// file instead of the error resource.
				if (resResourseId == R.raw.demo_error) {
					resResourseId = R.raw.demo_statement_oper_details_card_transaction;
				}

			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Statement/cheque/1.0")) {
				// statement/cheque/1.0

				resResourseId = R.raw.demo_cheque;

			} // ====== END Statement ======

			// ====== Doc ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Doc/patterns/search/2.0")) {
				// doc/patterns/search/2.0

				resResourseId = R.raw.demo_doc_search_doc_patterns;

			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Doc/history/3.0")) {
				// doc/history/3.0

				resResourseId = R.raw.demo_doc_history;

			} // ====== END Doc ======

			// ====== Deposits ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Deps/dep_types/2.0")) {
				// deps/dep_types/2.0

				resResourseId = R.raw.demo_deps_dep_types;

			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Deps/idep_stat/1.0")) {
				// deps/idep_stat/1.0

				resResourseId = R.raw.demo_deps_idep_stat;

			} // ====== END Deposits ======

			// ====== Doc ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Doc/prior_info/1.0")) {
				// doc/prior_info/1.0

				try {
					// params is read as raw text and only searched for the substring cardId; when
					// it is found, the card block causes file is served.
					final String params = getFormParam(request, "params");
					if( !TextUtils.isEmpty(params) && params.contains("cardId") ){
						resResourseId = R.raw.demo_prior_info_card_block_causes;
					}

				} catch (IOException e) {
					Logger.e(e);
				}

				// When cardId is absent or the read fails, the general prior info file is served.
				if (resResourseId == R.raw.demo_error) {
					resResourseId = R.raw.demo_doc_prior_info;
				}

			} // ====== END Doc ======

			// ====== Statement ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Statement/sms_history/1.0")) {
				// statement/sms_history/1.0

				resResourseId = R.raw.demo_statement_sms_history;

			} // ====== END Statement ======

			// ====== Deposits ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Deps/idep_history/1.1")) {
				// deps/idep_history/1.1

				resResourseId = R.raw.demo_deps_idep_history;

			} // ====== END Deposits ======

			// ====== Refs ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Refs/card_info/1.0")) {
				// refs/card_info/1.0

				resResourseId = R.raw.demo_refs_card_info;

			} // ====== END Refs ======

			// ====== Auth ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Auth/ping/1.0")) {
				// auth/ping/1.0

				resResourseId = R.raw.demo_ping;

			} // ====== END Auth ======

			// ====== Statement ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Statement/pay_requisites/1.1")) {
				// statement/pay_requisites/1.1

				resResourseId = R.raw.demo_statement_pay_requisites;
			} else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Refs/conv_rates/1.0")) {
				// refs/conv_rates/1.0

				resResourseId = R.raw.demo_refs_conv_rates;
			} // ====== END Statement ======

			// ====== Deposits ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Deps/dep_types/2.0")) {
				// deps/dep_types/2.0
				
				resResourseId = R.raw.demo_deps_idep_types;

			} // ====== END Deposits ======

			// ====== Statement ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Statement/card_limits/2.0")) {
				// statement/card_limits/2.0

				resResourseId = R.raw.demo_statement_card_limits;

			} // ====== END Statement ======
			
			// ====== Refs ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Refs/card_block_causes/1.1")) {
				// refs/card_block_causes/1.1

				resResourseId = R.raw.demo_refs_card_block_causes;
			}
			// =======END Refs =============
			
			// ====== Refs ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Refs/card_codes_info/1.1")) {
				// refs/card_codes_info/1.1

				resResourseId = R.raw.demo_refs_card_codes_info;
			}
			// =======END Refs =============
			
			// ====== Refs ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/Refs/tax_payments/1.0")) {
				// refs/tax_payments/1.0

				resResourseId = R.raw.demo_tax_payments;
			}
			// =======END Refs =============
			
			// ====== fp ======
			else if (uri.startsWith("https://www.bank.example/ibMobile/REST/fp/user_info")) {
				// fp/user_info

				resResourseId = R.raw.demo_fp_user_info;
			}
			// =======END fp =============
		}

		return resResourseId;
	}

	/**
	 * @param uri
	 * @return Whether @param uri refers to an item on our web site or not
	 */
	public final boolean isRemoteUrl(String uri) {
		boolean result = false;
		if (uri != null) {
			// Linear scan over the prefixes, stopping at the first match; a null uri gives false.
			for (String url : remoteUrls)
				if (uri.startsWith(url)) {
					result = true;
					break;
				}
		}
		return result;
	}

	/**
	 * @param uri
	 * @return Whether @param uri refers to an generated resource or not
	 */
	public final boolean isGeneratedUrl(String uri) {
		boolean result = false;
		if (uri != null) {
			// Same prefix scan as isRemoteUrl, run over generatedUrls.
			for (String url : generatedUrls)
				if (uri.startsWith(url)) {
					result = true;
					break;
				}
		}
		return result;
	}

	/**
	 * Builds a GET request from the URL, which is the OkHttp builder's default method, and
	 * delegates to the Request overload; the ContentProviderResult array it returns is dropped.
	 */
	@Override
	public void execute(String url, JsonHandler handler)
			throws HandlerException {
		execute(new Request.Builder().url(url).build(), handler);
	}

	/**
	 * Reads the whole response into one string because the handler uses it twice. parseAndApply
	 * first writes through the resolver, then parseAndGetBundle builds the returned Bundle from
	 * the same text.
	 */
	@Override
	public Bundle executeComposite(Request request,
			CompositeJsonBundleHandler handler) throws HandlerException {
		Bundle result = null;

		InputStream input = null;

		try {
			input = openResponseStream(request);

			try {
				String inS = ParserUtils.inputStreamToString(input);
				handler.parseAndApply(inS, resolver);
				result = handler.parseAndGetBundle(inS);
				System.gc();
			} finally {
				// The stream is closed here whether parsing succeeds or throws.
				if (input != null) {
					input.close();
				}
			}
		} catch (HandlerException he) {
			// A HandlerException from opening or parsing passes through unchanged; any other
			// IOException is wrapped with the request's text.
			throw he;
		} catch (IOException e) {
			throw new HandlerException("Problem reading demo response for "
					+ request.toString(), e);
		}
		return result;
	}

	/**
	 * Builds a GET request from the URL and returns the Bundle from the Request overload.
	 */
	@Override
	public Bundle execute(String url, JsonBundleStreamHandler handler)
			throws HandlerException {
		return execute(new Request.Builder().url(url).build(), handler);
	}

	/**
	 * Parses the stream through a JsonReader and returns the results of what the handler applied
	 * through the resolver. Unlike the other overloads, this one logs both kinds of error before
	 * throwing.
	 */
	@Override
	public ContentProviderResult[] execute(Request request,
			JsonHandler handler) throws HandlerException {
		final InputStream input;
		try {
			input = openResponseStream(request);

			try {
				ContentProviderResult results[] = handler.parseAndApply(
						ParserUtils.newJsonReader(input), resolver);
				return results;
			} finally {
				if (input != null) {
					input.close();
				}
			}

		} catch (HandlerException he) {
			Logger.e(he);
			throw he;

		} catch (IOException e) {
			Logger.e(e);
			throw new HandlerException("Problem reading demo response for "
					+ request.toString(), e);
		}

	}

	/**
	 * Streams the JSON to a single parseAndApply call, whose Bundle is returned, instead of
	 * buffering it as a string like the other composite overload.
	 */
	@Override
	public Bundle executeComposite(Request request,
			CompositeJsonStreamHandler handler) throws HandlerException {

		Bundle result = null;

		InputStream input;
		try {
			input = openResponseStream(request);

			try {
				result = handler.parseAndApply(
						ParserUtils.newJsonReader(input), resolver);
			} finally {
				if (input != null)
					input.close();
			}

		} catch (HandlerException he) {
			throw he;

		} catch (IOException e) {
			throw new HandlerException("Problem reading demo response for "
					+ request.toString(), e);
		}

		return result;
	}

	/**
	 * Streams the JSON to parseAndGetBundle; the resolver is not used.
	 */
	@Override
	public Bundle execute(Request request, JsonBundleStreamHandler handler)
			throws HandlerException {
		Bundle result = null;

		InputStream input = null;

		try {
			input = openResponseStream(request);

			try {
				result = handler.parseAndGetBundle(ParserUtils
						.newJsonReader(input));
			} finally {
				if (input != null)
					input.close();
			}
		} catch (HandlerException he) {
			throw he;
		} catch (IOException e) {
			throw new HandlerException("Problem reading demo response for "
					+ request.toString(), e);
		}
		return result;
	}

	/**
	 * Buffers the whole response as a string before handing it to the handler, unlike the
	 * stream-based overload above; the resolver is not used.
	 */
	@Override
	public Bundle execute(Request request, JsonBundleHandler handler)
			throws HandlerException {
		Bundle result = null;

		InputStream input = null;

		try {
			input = openResponseStream(request);
			try {
				String inS = ParserUtils.inputStreamToString(input);
				result = handler.parseAndGetBundle(inS);
			} finally {
				if (input != null)
					input.close();
			}
		} catch (HandlerException he) {
			throw he;
		} catch (IOException e) {
			throw new HandlerException("Problem reading demo response for "
					+ request.toString(), e);
		}
		return result;
	}

	/**
	 * Feeds an XML pull parser over the stream to the handler along with the resolver.
	 */
	@Override
	public void execute(Request request, XmlHandler handler)
			throws HandlerException {
		InputStream input = null;
		try {
			input = openResponseStream(request);

			try {
				handler.parseAndApply(
						ParserUtils.newPullParser(input), resolver);
			} catch (XmlPullParserException xppe) {
				// Parser errors are reported as a malformed response; read failures get the same
				// wrapping as in the JSON overloads.
				throw new HandlerException("Malformed response for "
						+ request.toString(), xppe);
			} finally {
				if (input != null)
					input.close();
			}

		} catch (HandlerException he) {
			throw he;
		} catch (IOException e) {
			throw new HandlerException("Problem reading demo response for "
					+ request.toString(), e);
		}
	}
}
