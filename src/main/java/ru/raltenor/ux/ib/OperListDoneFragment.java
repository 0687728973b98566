/*
 * Shows the list of completed ("DONE") operations and the summary headers above it. A CursorLoader
 * queries the transaction content URI for those rows. getHeaders builds the views placed above the
 * list from the fragment's params and whether the cursor has rows. DoneItemBinder fills each row
 * by calling its bind helpers in a fixed order; the first and last rows also carry the opening and
 * closing balances. Several helpers null-check views first, so the row layout may omit them.
 */
package ru.raltenor.ux.ib;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.project.CardUtils;
import ru.raltenor.utils.project.DateUtils;

/**
 * Список выполненных операций
 */
public class OperListDoneFragment extends OperListBaseFragment {

	/**
	 * Params go into the arguments Bundle rather than a field, so the fragment can be re-created
	 * by the framework with the same params.
	 */
	public static OperListDoneFragment newInstance(OperListResultParams params) {
		final OperListDoneFragment fragment = new OperListDoneFragment();

		final Bundle args = new Bundle();
		writeParamsToBundle(args, params);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * moveToFirst also repositions the cursor at row 0 as a side effect; a null cursor counts as
	 * empty.
	 */
	public final boolean isCursorEmpty(Cursor cursor) {
		return cursor == null || !cursor.moveToFirst();
	}

	@Override
	public Loader<Cursor> createLoaderGetOperations() {
		// Null projection returns all columns and a null sort order leaves ordering to the
		// provider; only rows whose custom_oper_type equals "DONE" are loaded.
		return new CursorLoader(getActivity(), RaltenorContract.Transaction.URI_CONTENT, null,
				"custom_oper_type = ? ",
				new String[] { "DONE" }, null);
	}

	@Override
	public List<View> getHeaders(Cursor cursor) {
		// The returned list can be empty, or hold an empty-status view, the summary header, or
		// both in that order.
		List<View> result = new ArrayList<View>();

		// если итогов по списку нет
		if (!getParams().hasTransactionListTotal()) {
			// Without list totals, no summary header is built: a header is added only when there
			// are no operations, and otherwise the list is empty.
			View emptyListHeader = null;
			if (isCursorEmpty(cursor)) {
				// операций нет - делаем заголовок об этом
				emptyListHeader = createCursorEmptyStatusView(
						getString(R.string.provedennie_operacii),
						getString(R.string.operacii_otsutstvuyut));
				result.add(emptyListHeader);
			}
		} else {
			// Counts only the date, credit-limit and available-sum fields; the header is added
			// only if at least one of them is shown.
			int iListHeader = 0;

			// Обычный транзакционный список, все шапки
			View header = LayoutInflater.from(getActivity()).inflate(
					R.layout.list_transactions_header, null);

			// Показываем шапку
			visible((LinearLayout) header.findViewById(R.id.ll_header));

			// Заголовок с датой
			TextView headerTV = (TextView) header.findViewById(R.id.tv_header);

			// Доступно на
			if (!TextUtils.isEmpty(getParams().getAvailableDate())) {
				visible(headerTV);
				headerTV.setText(getString(R.string.po_sostoyaniyu_na_x,
						getParams().getAvailableDate()));
				headerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.text_large));
				// Example: a non-empty available date alone makes iListHeader 1, so the header is
				// added.
				iListHeader++;
			} else {
				gone(headerTV);
			}
			// Кредитлимит
			LinearLayout kreditlimitLL = (LinearLayout) header.findViewById(R.id.ll_kreditniy_limit);
			if (getParams().isCreditCard()) {
				visible(kreditlimitLL);
				TextView kreditLimitTv = (TextView) header
						.findViewById(R.id.tv_kreditniy_limit_value);
				kreditLimitTv.setText(getParams().getCreditLimit(getActivity()) + " "
						+ getParams().getCurrName(getActivity()));
				iListHeader++;
			} else {
				gone(kreditlimitLL);
			}
			// Сумма, доступная к использованию
			LinearLayout trasactionLL = (LinearLayout) header.findViewById(R.id.ll_summa_dostupnaya_k_ispolsovaniyu);
			if (getParams().hasAvailableSum()) {
				visible(trasactionLL);
				visible(header.findViewById(R.id.ex_delimiter_summa_dostupnaya_k_ispolsovaniyu));

				TextView transactionTV = (TextView) header
					.findViewById(R.id.tv_summa_dostupnaya_k_ispolzovaniyu_value);
				transactionTV.setText(getParams().getAvailableSum(getActivity()) + " "
						+ getParams().getCurrName(getActivity()));
				iListHeader++;
			} else {
				gone(header.findViewById(R.id.ex_delimiter_summa_dostupnaya_k_ispolsovaniyu));
				gone(trasactionLL);
			}

			// заблокировано
			gone(header.findViewById(R.id.ll_zablokirovano_sredstv));

			// Если в шапке заполнено хотя бы одно поле то отображаем её (иначе
			// пропускаем заголовок)
			if (iListHeader > 0) {
				// The purchase and cash rows below are set on this same header view after it is
				// added. They don't raise iListHeader, so when none of the three counted fields is
				// shown, those rows are filled but the header is not in the result.
				result.add(header);
			}

			// Если нет транзакий то создаем хедер "нет транзакций"
			if (isCursorEmpty(cursor)) {
				// Пишем входящий остаток
				View emptyListHeader = createCursorEmptyStatusView(
						(getParams().getOperListStartBalance() < 0) ? getString(R.string.vhod_zadoljennost)
								+ " " + getParams().getOperListStartBalanceFormated(getActivity())
								: getString(R.string.vhod_ostatok)
										+ " "
										+ getParams().getOperListStartBalanceFormated(getActivity()),
						getString(R.string.operacii_otsutstvuyut));
				result.add(emptyListHeader);
			}

			// SummaryBy
			LinearLayout summaryByLayout = (LinearLayout) header.findViewById(R.id.ll_summaryBy);
			if (getParams().hasPurchaseAmount()) {
				visible(summaryByLayout);
				visible(header.findViewById(R.id.ex_delimiter_summaryBy));
				TextView summaryByTV = (TextView) header.findViewById(R.id.tv_summaryByAmountValue);
				summaryByTV.setText(getParams().getPurchasedAmountFromated(getActivity()));
			} else {
				gone(header.findViewById(R.id.ex_delimiter_summaryBy));
				gone(summaryByLayout);
			}
			// SummaryCash
			LinearLayout summaryCashLayout = (LinearLayout) header.findViewById(R.id.ll_summaryCash);
			if (getParams().hasCashAmount()) {
				visible(summaryCashLayout);
				visible(header.findViewById(R.id.ex_delimiter_summaryCash));
				TextView summaryCashTV = (TextView) header.findViewById(R.id.tv_summaryCashAmountValue);
				summaryCashTV.setText(getParams().getCashAmountFromated(getActivity()));
			} else {
				gone(header.findViewById(R.id.ex_delimiter_summaryCash));
				gone(summaryCashLayout);
			}
		}
		return result;
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new OperListItemClickListener();
	}

	@Override
	public OperListItemViewBinder getOperListItemViewBinder() {
		return new DoneItemBinder();
	}
	
	@Override
	public int getItemListLayoutId() {
		return R.layout.list_transactions_done;
	}

	public class DoneItemBinder extends OperListItemViewBinder {

		/**
		 * The helpers are independent, but row position comes from the cursor itself. isFirst and
		 * isLast decide the balance rows, so the cursor must sit on the row being bound.
		 */
		@Override
		public void bind(Cursor cursor, View view) {
			// Поля которые заполнены
			Operation operation = parseOperation(cursor);

			bindOperDate(view, operation);
			bindBalanceOut(view, operation);
			bindAmount(view, operation);
			bindTransactionInfo(view, operation);
			bindStartBalance(view, cursor.isFirst());
			bindEndBalance(view, cursor.isLast());
			bindAdditionalDetails(view, operation);
			bindMcc(view, operation);

			LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.ex_ll_dateLayout);
			TextView dateTV = (TextView) view.findViewById(R.id.ex_tv_dateHeader);
			// The previous row's date and this row's date are both passed to showDateHeaderIfNeed,
			// which decides on the date header.
			String prevOperDate = getPreviousOperTransDate(cursor);
			String dateNew = operation.getOperTransDate();
			showDateHeaderIfNeed(dateLayout, dateTV, prevOperDate, dateNew);

		}

		/**
		 * Always shows the amount in the list's formatting; the transaction-currency line is
		 * optional in the layout and is handled only when both of its views exist.
		 */
		public final void bindAmount(View view, Operation operation) {
			TextView amount = (TextView) view.findViewById(R.id.tv_amount);
			visible(amount);
			amount.setText(operation.formatAmount(getActivity(), getParams()));

			LinearLayout amountRealLL = (LinearLayout) view.findViewById(R.id.ex_ll_transAmount);
			TextView amountRealTV = (TextView) view.findViewById(R.id.ex_tv_transAmount);
			// сумма в валюте транзакции, если она есть
			if (amountRealLL != null && amountRealTV != null) {
				// A null transAmount hides the line; otherwise the cleaned number is followed by
				// the currency name looked up from transCurr.
				if (operation.transAmount != null) {
					String amountReal = cleanNumberDouble(operation.transAmount) + " "
							+ getCurrName(operation.transCurr);
					visible(amountRealLL);
					amountRealTV.setText(amountReal);
				} else {
					gone(amountRealLL);
				}
			}
		}

		/**
		 * Example: a balOut of -20.5 gets the zadoljennost label, while 0 or more gets ostatok.
		 * The amount text uses the list's currency name, not the operation's.
		 */
		public final void bindBalanceOut(View view, Operation operation) {
			// Исходящий остаток или задолженность
			TextView balOutTV = (TextView) view.findViewById(R.id.tv_balOut);
			TextView balOutStatusName = (TextView) view.findViewById(R.id.tv_balOutStatus);

			visible(balOutStatusName);
			String balOutValue = cleanNumberString(operation.balOut, true) + " "
					+ getParams().getCurrName(getActivity());
			visible(balOutTV);
			balOutTV.setText(balOutValue);
			if (operation.balOut < 0) {
				balOutStatusName.setText(R.string.zadoljennost);
			} else {
				balOutStatusName.setText(R.string.ostatok);
			}
		}

		public final void bindStartBalance(View view, boolean isFirst) {
			// если это первая операция покажем тут баланс при входе
			LinearLayout vhodOstatok = (LinearLayout) view.findViewById(R.id.ll_vhod_ostatok);
			// The opening-balance block appears only on the first row and only when list totals
			// exist; every other row hides it.
			if (isFirst && getParams().hasTransactionListTotal()) {
				TextView vhodOstatokValue = (TextView) view.findViewById(R.id.tv_vhod_ostatok_value);
				TextView vhodOstatokName = (TextView) view.findViewById(R.id.tv_vhod_ostatok_name);
				visible(vhodOstatok);
				visible(vhodOstatokValue);
				vhodOstatokValue.setText(getParams().getOperListStartBalanceFormated(getActivity()));
				// обозначаем что входящей остаток или задолжность
				if (getParams().getOperListStartBalance() < 0) {
					vhodOstatokName.setText(R.string.vhod_zadoljennost);
				} else {
					vhodOstatokName.setText(R.string.vhod_ostatok);
				}
			} else {
				gone(vhodOstatok);
			}
		}

		public final void bindEndBalance(View view, boolean isLast) {
			// если это последняя транзакция то показываем остаток на конец
			LinearLayout ishodOstatok = (LinearLayout) view.findViewById(R.id.ll_ishod_ostatok);
			// Mirrors bindStartBalance for the last row, using the end balance and its sign to
			// pick ishod_zadoljennost or ishod_ostatok.
			if (isLast && getParams().hasTransactionListTotal()) {
				visible(ishodOstatok);
				TextView ishodOstatokValue = (TextView) view.findViewById(R.id.tv_ishod_ostatok_value);
				visible(ishodOstatokValue);

				ishodOstatokValue.setText(getParams().getOperListEndBalanceFormated(getActivity()));

				TextView ishodOstatokName = (TextView) view.findViewById(R.id.tv_ishod_ostatok_name);
				// обозначаем задолжность передаваемая или остаток
				if (getParams().getOperListEndBalance() < 0) {
					ishodOstatokName.setText(R.string.ishod_zadoljennost);
				} else {
					ishodOstatokName.setText(R.string.ishod_ostatok);
				}
			} else {
				gone(ishodOstatok);
			}
		}
		
		/**
		 * Fills three optional parts of the row: the name line, the payment-method pair and the
		 * details pair. Each part is skipped when its views are absent from the layout.
		 */
		public final void bindTransactionInfo(View view, Operation operation){
			// Подробные даныне о операции
			// поле - [Тип операции] [день.месяц.год.часы.минуты] [номер карты] [сумма] [валюта] [место]
			// поле - Место операции mcc []
			TextView nameTV = (TextView) view.findViewById(R.id.tv_transName);
			if (nameTV != null) {
				visible(nameTV);
				// Empty details: the bare transaction name is shown. Details with a card number
				// and transAmount: a full description is built. Details without either of those:
				// only the details text is shown.
				if (TextUtils.isEmpty(operation.transDetails)) {
					nameTV.setText(operation.transName);
				} else if (!TextUtils.isEmpty(operation.cardNum) && operation.transAmount != null) {
					String nameTVText;
					// The four templates differ by which MCC fields exist. Neither gives the plain
					// template. With only a description, the description fills the one-MCC
					// template; with only a code, the code fills it. With both, the description
					// comes before the code.
					if (TextUtils.isEmpty(operation.mcc) && TextUtils.isEmpty(operation.mccDesc)) {
						nameTVText = getString(
							R.string.x_x__karta_x__summa_x_x__mesto_x,
							operation.getTransTypeName(getActivity()), 
							DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"), 
							operation.cardNum, 
							cleanNumberDouble(operation.transAmount),
							getCurrName(operation.transCurr), 
							operation.transDetails);

					} else if (TextUtils.isEmpty(operation.mcc)) {
						nameTVText = getString(
							R.string.x_x__karta_x__summa_x_x__mesto_x_mcc_x,
							operation.getTransTypeName(getActivity()), 
							DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"),
							operation.cardNum, 
							cleanNumberDouble(operation.transAmount), 
							getCurrName(operation.transCurr),
							operation.transDetails, 
							operation.mccDesc);

					} else if (TextUtils.isEmpty(operation.mccDesc)) {
						nameTVText = getString(
							R.string.x_x__karta_x__summa_x_x__mesto_x_mcc_x, 
							operation.getTransTypeName(getActivity()),
							DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"), 
							operation.cardNum, cleanNumberDouble(operation.transAmount),
							getCurrName(operation.transCurr), 
							operation.transDetails, 
							operation.mcc);
					} else {
						nameTVText = getString(
							R.string.x_x__karta_x__summa_x_x__mesto_x_mcc_x_x,
							operation.getTransTypeName(getActivity()), 
							DateUtils.convert(operation.transDate, "dd.MM.yyyy HH:mm"), 
							operation.cardNum, 
							cleanNumberDouble(operation.transAmount),
							getCurrName(operation.transCurr), 
							operation.transDetails, 
							operation.mccDesc, 
							operation.mcc);
					}
					nameTV.setText(nameTVText);
				} else {
					nameTV.setText(operation.transDetails);
				}
			}

			// получаем имя и значение способа оплаты
			TextView debtMethodNameTV = (TextView) view.findViewById(R.id.tv_debtMethodName);
			TextView debtMethodValueTV = (TextView) view.findViewById(R.id.tv_debtMethodValue);
			
		
			if (debtMethodNameTV != null && debtMethodValueTV != null) {
				String debtMethodName;
				String debtMethodValue;
				// A non-empty card number means card payment, shown masked; otherwise the account
				// number is shown under the account label.
				if (!TextUtils.isEmpty(operation.cardNum)) {
					// оплата картой
					debtMethodName = getString(R.string.karta);
					// если карта то маскируем номер
					debtMethodValue = CardUtils.maskedFormatNumberOfCard(operation.cardNum);
				} else {
					debtMethodName = getString(R.string.schet);
					// иначе номер счета
					debtMethodValue = operation.accountNumber;
				}
				debtMethodNameTV.setText(debtMethodName);
				debtMethodValueTV.setText(debtMethodValue);
			}

			// Получаем имя и значение детально описанной операции
			TextView detailsNameTV = (TextView) view.findViewById(R.id.tv_detailsName);
			TextView detailsValueTV = (TextView) view.findViewById(R.id.tv_detailsValue);
			if (detailsNameTV != null && detailsValueTV != null) {
				// If both details and name are empty, the pair is set to empty strings so no text
				// from an earlier bind remains.
				String detailsName = "";
				String detailsValue = "";
				if (!TextUtils.isEmpty(operation.transDetails)) {
					// место операции
					detailsName = getString(R.string.mesto);
					detailsValue = operation.transDetails;
				} else if (!TextUtils.isEmpty(operation.transName)) {
					// иначе название операции
					detailsName = getString(R.string.detalizaciya);
					detailsValue = operation.transName;
				}
				detailsNameTV.setText(detailsName);
				detailsValueTV.setText(detailsValue);
			}
		}

		public final void bindAdditionalDetails(View view, Operation operation) {
			// если есть дополнительные данные по операции
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ex_ll_dateInfoLayout);
			LinearLayout additionalLayout = (LinearLayout) view.findViewById(R.id.ll_additionalDetails);
			View delimiterV = view.findViewById(R.id.ex_hp_deimiter1);
			// Empty details hide the delimiter and the details block. ex_ll_dateInfoLayout is only
			// ever made visible here, never hidden.
			if (ArrayUtils.isEmpty(operation.getDetails())) {
				gone(delimiterV);
				gone(additionalLayout);
			} else {
				// очищаем старые макеты
				additionalLayout.removeAllViews();
				visible(additionalLayout);
				visible(ll);
				visible(delimiterV);
				// The operation's amountCur is passed along with the details to the shared helper
				// that adds their views.
				addDoneAndAuthOpersDetails(operation.getDetails(), operation.amountCur, additionalLayout);
			}
		}

		public final void bindMcc(View view, Operation operation) {
			// детализация операции с помощью MCC кода
			TextView mcc = (TextView) view.findViewById(R.id.tv_mcc);
			// When there is neither an MCC description nor a code, the view is hidden.
			if (mcc != null) {
				// Description plus code uses the mcc_with_code template. Only the description, or
				// only the code, uses mcc_one_param with that one value.
				if (!TextUtils.isEmpty(operation.mccDesc)) {
					visible(mcc);
					if (!TextUtils.isEmpty(operation.mcc)) {
						mcc.setText(getString(R.string.mcc_with_code, operation.mccDesc, operation.mcc));
					} else {
						mcc.setText(getString(R.string.mcc_one_param, operation.mccDesc));
					}
				} else if (!TextUtils.isEmpty(operation.mcc)) {
					visible(mcc);
					mcc.setText(getString(R.string.mcc_one_param, operation.mcc));
				} else {
					gone(mcc);
				}
			}
		}
		
		public final void bindOperDate(View view, Operation operation){
			// Устанавливаем рассширенную дату
			TextView operDate = (TextView) view.findViewById(R.id.tv_operDate);
			String operDateValue = operation.getOperTransDate();
			// An empty date is hidden with invisible, unlike the gone used by the other helpers.
			if (!TextUtils.isEmpty(operDateValue)) {
				visible(operDate);
				operDate.setText(operDateValue);
			} else {
				invisible(operDate);
			}
		}
	}


}
