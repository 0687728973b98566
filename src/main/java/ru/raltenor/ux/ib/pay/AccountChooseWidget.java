/*
 * An Android view that shows one bank account (number, currency icon, available amount, type
 * label) and lets the user pick another. In postInit, layout attributes fill the shared
 * AccountChooseParams, and the view then applies its empty state, installs the click handler and
 * may start auto-selection. Auto-selection is a chain of TaskExecutor jobs: loadCards reads every
 * card row into cards, and only then, if no account is chosen, AccountAutoSelectTask scans account
 * rows against params and cards. A click opens AccountChooseDialogFragment on tablets or
 * AccountChooseActivity otherwise; a dialog pick comes back through readValues. The setAccount
 * overloads and setAccClf all store the account and call fillValuesInUiThread.
 */
package ru.raltenor.ux.ib.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.utils.project.TypedArrayCompat;
import ru.raltenor.ux.base.BaseFragmentActivity;

/**
 * виджет для показа и выбора счета
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.list_account)
public class AccountChooseWidget extends BaseWidget implements AccountSetter
{
	public static final String TAG = AccountChooseWidget.class.getSimpleName();

	/**
	 * Fallback for minOtb and minBalance in readAttributes when the matching use flag is on but
	 * the value attribute is missing.
	 */
	public static final double DEFAULT_MIN_VALUE = 0.01D;

	/**
	 * что происходит при открытии страницы в автоматически выбирать счет
	 */
	public enum AutoSelect
	{
		/**
		 * неважно какой это счет просто первый
		 */
		FIRST,
		/**
		 * если существует только один подходящий то тот
		 */
		FIRST_IF_FILTERED_ONLY_ONE,

		/**
		 * никакой
		 */
		NONE,

		/**
		 * пытается выбрать первый интернетный счет
		 */
		FIRST_INTERNET,

		/**
		 * пытается выбрать первый интернетный счет, если он есть
		 */
		FIRST_INTERNET_IF_HAS
	}

	/**
	 * onAccountChange fires on every fillValues pass that has an account; onAllAccountsSelected
	 * fires when there is no account and canSelectAllAccounts is set.
	 */
	public interface OnAccountChangeListener
	{
		void onAccountChange();

		void onAllAccountsSelected();
	}

	// Nested Classes
	public class AccountAutoSelectTask implements TaskExecutor.TaskRunnable
	{
		@Override
		public void run(Object... params)
		{
			// params here is the varargs array, which hides the widget field; element 0 is the
			// Context that loadAutoSelectedAccount passes to TaskExecutor.execute. That is why the
			// filters below use AccountChooseWidget.this.params.
			Context context = (Context) params[0];

			Cursor cursor = queryAccounts(context);
			try
			{
				// With no account rows, nothing is selected; the finally block still closes the
				// cursor.
				if (!cursor.moveToFirst()) { return; }

				AccsAccItem acc = null;
				// The label lets a match inside the switch end the whole scan; a plain break only
				// leaves the switch and moves on to the next row.
				search:
				do
				{
					// выбираем первый счет подошедший под условия

					if (AccountChooseWidget.this.params.useMinOtb && !AccountChooseFragment.isOtbCorrect(cursor, AccountChooseWidget.this.params.minOtb)) continue;

					// Each rejected row uses continue, which in a do-while still runs moveToNext,
					// so the scan goes on with the next row and does not restart.
					if (AccountChooseWidget.this.params.useMinBalance && !AccountChooseFragment.isBalanceCorrect(cursor, AccountChooseWidget.this.params.minBalance)) continue;

					if (!AccountChooseFragment.hasActiveCard(cursor, AccountChooseWidget.this.params.useCheckActiveCard, AccountChooseWidget.this.params.useCheckExpiredCard, AccountChooseWidget.this.params.useDenyDebitCard, cards)) continue;

					// A non-null result from either filter helper means this row is skipped.
					if (AccountChooseFragment.filteredAdditionalFilter(AccountChooseWidget.this.params.filters, cursor) != null) continue;

					if (AccountChooseFragment.filteredAnyAdditionalFilter(AccountChooseWidget.this.params.filtersAny, cursor) != null) continue;

					// Only rows that passed every check reach here, and the mode decides whether
					// this row ends the scan.
					switch (autoSelect)
					{
						case FIRST:
							acc = ParserUtils.mapCursor(cursor, AccsAccItem.class);
							break search;

						// The first passing row is kept and the scan goes on; a second passing row
						// returns with nothing selected. Example: rows A and B both pass, A is
						// stored, and at B the method returns. If only A passes, the loop ends and
						// A is selected.
						case FIRST_IF_FILTERED_ONLY_ONE:
							if (acc == null)
							{
								acc = ParserUtils.mapCursor(cursor, AccsAccItem.class);
								break;
							}
							else
							{
								return;
							}

						// Each passing row overwrites acc and the scan stops at the first row
						// whose type is "2". If no row has that type, acc keeps the last passing
						// row, and that row is still selected.
						case FIRST_INTERNET:
							acc = ParserUtils.mapCursor(cursor, AccsAccItem.class);
							if ((acc != null) && String.valueOf(2).equals(acc.type)) break search;
							break;

						// Same scan as FIRST_INTERNET, but acc is cleared after every non-matching
						// row, so without a type "2" row nothing is selected.
						case FIRST_INTERNET_IF_HAS:
							acc = ParserUtils.mapCursor(cursor, AccsAccItem.class);
							if ((acc != null) && String.valueOf(2).equals(acc.type)) break search;
							acc = null;
							break;

						// NONE selects nothing.
						default:
							return;
					}

				}
				while (cursor.moveToNext());

				// Does not override an account that another task or the user set while the scan
				// was running.
				if ((acc != null) && (getAcc() == null))
				{
					setAccount(acc);
				}

			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}

		/**
		 * Builds the where clause and its arguments from params.accountType and params.currency
		 * through the AccountChooseFragment helpers, and reads all columns with no sort order.
		 */
		public final Cursor queryAccounts(Context context)
		{
			int accountType = params.accountType;
			String curr = params.currency;

			String selection = AccountChooseFragment.getSelection(accountType, curr);
			String[] selectionArgs = AccountChooseFragment.getSelectionArgs(accountType, curr);

			return context.getContentResolver().query(RaltenorContract.Account.URI_CONTENT, null, selection, selectionArgs, null);
		}
	}

	public class AccountClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// A disabled widget ignores clicks. Tablets get an animated dialog in place; other
			// devices start a separate activity, passing this view's id and the params.
			if (!isEnabled()) return;
			if (isTablet())
			{
				showAccountDialog(true);
			}
			else
			{
				AccountChooseActivity.start(getContext(), getId(), params);
			}
		}
	}

	// Members
	public List<AccsCardItem> cards;

	/**
	 * The selected account, restored through the Saved annotation; null means no account is
	 * selected.
	 */
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public AccsAccItem account;

	/**
	 * The last number passed to setAccount(String). fillValues shows it when no account row was
	 * found and showAccountNumberForForeignAccount is on.
	 */
	public String accountNumber;

	public boolean showAvailableSum = true;
	public boolean showAccountNumberForForeignAccount = false;

	/**
	 * параметры фильтрации и выбора счета
	 */
	public AccountChooseParams params = new AccountChooseParams();

	/**
	 * открыт ли диалог выбора счета
	 */
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.BOOLEAN)
	public boolean dialogOpen = false;

	/**
	 * что происходит при открытии страницы в автоматически выбирать счет
	 */
	public AutoSelect autoSelect;

	public OnAccountChangeListener accountChangeListener;

	public boolean showTopDelimiter;

	public boolean showBottomDelimiter;

	/**
	 * Boxed so that null can mean "follow the enabled state" in updateArrowVisibility;
	 * readAttributes and setShowArrow always store a non-null value.
	 */
	public Boolean showArrow;

	public AccountChooseWidget(Context context)
	{
		super(context);
		init(null);
	}

	public AccountChooseWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public AccountChooseWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	public void addAdditionalFilter(AccountChooseAdditionalFilter filter)
	{
		// The list is created on first use, and duplicates are kept. clearAdditionalFilter sets it
		// back to null, and the filter checks are given whatever list is here.
		if (params.filters == null)
		{
			params.filters = new ArrayList<AccountChooseAdditionalFilter>();
		}

		params.filters.add(filter);
	}

	public void addAnyAdditionalFilter(AccountChooseAndGroupAdditionalFilter filterAny)
	{
		if (params.filtersAny == null)
		{
			params.filtersAny = new ArrayList<AccountChooseAndGroupAdditionalFilter>();
		}

		params.filtersAny.add(filterAny);
	}

	@Override
	public void setAccount(AccsAccItem acc)
	{
		// A null account is accepted and produces the same empty or all-accounts state as
		// clearAcc.
		account = acc;
		fillValuesInUiThread();
	}

	/**
	 * запускает автоматический выбор счета
	 */
	public final void loadAutoSelectedAccount()
	{
		// The widget's Context becomes params[0] of the task.
		TaskExecutor.execute(new AccountAutoSelectTask(), getContext());
	}

	public void clearAcc()
	{
		account = null;
		fillValuesInUiThread();
	}

	public void clearAdditionalFilter()
	{
		params.filters = null;
	}

	public void clearGroupAdditionalFilter()
	{
		params.filtersAny = null;
	}

	@Override
	public void fillValues()
	{
		// Has an account: shows the number, the currency icon, "available" as the formatted otb
		// plus a space and the currency name, and the type label. No account: shows either the
		// all-accounts caption or the select prompt and reloads cards.
		if (account != null)
		{
			// Called before the views are updated, on every redraw, not only when the account
			// actually changed.
			if (accountChangeListener != null) accountChangeListener.onAccountChange();

			hideView(R.id.tvSelectAccount);
			hideView(R.id.tvAllAccountsSelected);
			showView(R.id.ll_accountInfo);
			showView(R.id.image1);
			((ImageView) findViewById(R.id.image1)).setImageResource(RaltenorContract.Curr.getCurrDrawable(account.currency));
			showView(R.id.ll_accountType);
			showView(R.id.linearLayoutAccountDostupno);
			setTextById(R.id.textAccountNumber, account.code);
			setTextById(R.id.textAccountDostupno, AmountUtils.cleanNumberString(getContext(), account.otb) + " "
					+ RaltenorContract.Curr.getCurrName(getContext(), account.currency));

			if (showAvailableSum)
			{
				showView(R.id.linearLayoutAccountDostupno);
			}
			else
			{
				hideView(R.id.linearLayoutAccountDostupno);
			}

			boolean isAccCredit = account.credit;
			// account.type must be a decimal integer string; otherwise Integer.parseInt throws
			// NumberFormatException.
			int type = Integer.parseInt(account.type);
			int accountTypeStringID = RaltenorContract.Account.getAccountTypeFullName(type, isAccCredit ? 1 : 0, account.cashOnly);

			// For cash-only accounts a fixed label replaces the computed type name.
			if (account.cashOnly)
				setTextResource(R.id.textAccountType, R.string.accountable_card);
			else
				setTextResource(R.id.textAccountType, accountTypeStringID);
			showView(R.id.textAccountType);
		}
		else
		{
			// The callback fires only when the all-accounts option is enabled, so a plain clear
			// does not report it.
			if ((accountChangeListener != null) && (params.canSelectAllAccounts))
			{
				accountChangeListener.onAllAccountsSelected();
			}

			if (params.canSelectAllAccounts)
			{
				showView(R.id.tvAllAccountsSelected);
				hideView(R.id.tvSelectAccount);
				hideView(R.id.ll_accountInfo);
				hideView(R.id.image1);
				hideView(R.id.ll_accountType);
				hideView(R.id.linearLayoutAccountDostupno);
			}
			else
			{
				showView(R.id.tvSelectAccount);
				hideView(R.id.tvAllAccountsSelected);
				hideView(R.id.ll_accountInfo);
				hideView(R.id.image1);
				hideView(R.id.ll_accountType);
				hideView(R.id.linearLayoutAccountDostupno);

				// Reloading cards can start auto-selection again, because at this point getAcc()
				// is null.
				loadCards();
				// Shows only the stored number text, with no type label and no available block.
				if (isShowAccountNumberForForeignAccount() && !TextUtils.isEmpty(accountNumber))
				{
					hideView(R.id.tvSelectAccount);
					showView(R.id.ll_accountInfo);
					showView(R.id.ll_accountType);
					showView(R.id.linearLayoutAccountDostupno);
					hideView(R.id.linearLayoutAccountDostupno);
					setTextById(R.id.textAccountNumber, accountNumber);
					hideView(R.id.textAccountType);
				}
			}
		}
	}

	/**
	 * * возвращает выбранный счет
	 * @return AccsAccItem
	 */
	public AccsAccItem getAcc()
	{
		return account;
	}

	/**
	 * возвращает валюту фильтра счетов.
	 */
	public String getCurr()
	{
		return params.currency;
	}

	@Override
	public boolean hasData()
	{
		// Reports no data when no account is selected; otherwise the account itself decides.
		return (account != null) ? account.hasData() : false;
	}

	/**
	 * возвращает значение параметра
	 * @return boolean
	 */
	public boolean isShowAccountNumberForForeignAccount()
	{
		return showAccountNumberForForeignAccount;
	}

	@Override
	public void onDetachedFromWindow()
	{
		// An open dialog is dismissed by view id, and onDialogDismiss runs either way.
		if (dialogOpen)
		{
			AccountChooseDialogFragment.dismiss((BaseFragmentActivity) getContext(), getId());
		}
		onDialogDismiss(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		super.onRestoreInstanceState(state);
		// dialogOpen is read after the base restore; when it is true the dialog is reopened
		// without animation.
		if (dialogOpen)
		{
			showAccountDialog(false);
		}
	}

	@Override
	public void postInit(AttributeSet attrs)
	{
		TypedArray a = null;
		try
		{
			// Attributes must be read before applyInitialState, because that step uses
			// params.hint, the delimiter flags and showArrow.
			a = getContext().obtainStyledAttributes(attrs, R.styleable.AccountChooseWidget, 0, 0);

			readAttributes(attrs, a);
			// The edit-mode preview keeps the layout as inflated.
			if (!isInEditMode()) applyInitialState();

			setOnClickListener(new AccountClickListener());

			applyBackground();

			// автоматически выбираем счет если есть параметр
			autoSelectAccountIfMay();
		}
		finally
		{
			// Recycles even if reading throws; recycleArray also copes with a null array when
			// obtainStyledAttributes itself failed.
			recycleArray(a);
		}
	}

	public void setAccountType(Integer accountType)
	{
		// Affects only later queries; an already chosen account is not checked again.
		params.accountType = accountType;
	}

	public void setAutoSelectAccount(AutoSelect autoSelect)
	{
		this.autoSelect = autoSelect;
	}

	/**
	 * если "true" то добавляет вариант выбора все счета
	 * @param canSelectAllAccounts boolean
	 */
	public void setCanSelectAllAccounts(boolean canSelectAllAccounts)
	{
		// Takes effect on the next fillValues pass.
		params.canSelectAllAccounts = canSelectAllAccounts;
	}

	/**
	 * создает фильтр для счета по валюте
	 * @param curr String
	 */
	public void setCurr(String curr)
	{
		params.currency = curr;
	}

	/**
	 * Arrow visibility and text colors both depend on the enabled state, so both are refreshed.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		updateArrowVisibility();
		updateTextColors();
	}

	public void setFilterPushAccounts(boolean filterPushAccounts)
	{
		params.filterPushAccounts = filterPushAccounts;
	}

	public void setMinBalance(Double minBalance)
	{
		params.minBalance = minBalance;
	}

	public void setMinOtb(Double minOtb)
	{
		params.minOtb = minOtb;
	}

	public void setOnAccountChangeListener(OnAccountChangeListener accountChangeListener)
	{
		this.accountChangeListener = accountChangeListener;
	}

	/**
	 * устанавливает значение параметра
	 * @param show boolean
	 */
	public void setShowAccountNumberForForeignAccount(boolean show)
	{
		showAccountNumberForForeignAccount = show;
	}

	public void setShowArrow(boolean showArrow)
	{
		this.showArrow = showArrow;
		updateArrowVisibility();
	}

	/**
	 * * отображать ли блок доступно
	 * @param showAvailableSum boolean
	 */
	public void setShowAvailableSum(boolean showAvailableSum)
	{
		// Shows or hides the available block at once if it exists, and recolors, because
		// updateTextColors depends on this flag when the view is disabled.
		this.showAvailableSum = showAvailableSum;
		View view = findViewById(R.id.linearLayoutAccountDostupno);
		if (view != null)
		{
			if (showAvailableSum)
			{
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				view.setVisibility(View.GONE);
			}
		}
		updateTextColors();
	}

	public void setShowBottomDelimiter(boolean showBottomDelimiter)
	{
		this.showBottomDelimiter = showBottomDelimiter;
		updateDelimiters();
	}

	public void setShowTopDelimiter(boolean showTopDelimiter)
	{
		this.showTopDelimiter = showTopDelimiter;
		updateDelimiters();
	}

	/**
	 * устанавливает верхний текст
	 * @param text String
	 */
	public void setTextTop(String text)
	{
		// A null or empty string hides the top text instead of showing a blank line.
		if (!TextUtils.isEmpty(text))
		{
			showView(R.id.textTop);
			setTextById(R.id.textTop, text);
		}
		else
		{
			hideView(R.id.textTop);
		}
	}

	/**
	 * устанавливает верхний текст
	 * @param res Integer
	 */
	public void setTextTop(Integer res)
	{
		if (res != null)
		{
			showView(R.id.textTop);
			setTextResource(R.id.textTop, res);
		}
		else
		{
			hideView(R.id.textTop);
		}
	}

	public final void applyBackground()
	{
		if (isTablet())
		{
			setBackgroundResource(R.drawable.tab_item_background);
		}
		else
		{
			setBackgroundResource(R.drawable.abc_item_background_holo_light);
		}
	}

	/**
	 * Empty state: only the select prompt is visible, plus the hint when there is one.
	 */
	public final void applyInitialState()
	{
		updateDelimiters();
		hideView(R.id.image1);
		hideView(R.id.ll_accountType);
		hideView(R.id.linearLayoutAccountDostupno);
		showView(R.id.tvSelectAccount);
		hideView(R.id.ll_accountInfo);
		if (hasHint())
		{
			showView(R.id.textHint);
			setTextById(R.id.textHint, params.hint);
		}
		updateArrowVisibility();
		updateTextColors();
	}

	/**
	 * автоматически выбираем счет если задан режим автовыбора
	 */
	public void autoSelectAccountIfMay()
	{
		// Auto-selection starts through loadCards, so it runs only after the card table has at
		// least one row. Example: with zero card rows, loadCards never calls
		// loadAutoSelectedAccount, and nothing is auto-selected.
		if ((autoSelect != null) && (autoSelect != AutoSelect.NONE))
		{
			loadCards();
		}
	}

	/**
	 * A missing attribute arrives as -1 and gives "ANY", like any other unknown code.
	 */
	public final String currencyFromCode(int currCode)
	{
		switch (currCode)
		{
			case 0:
				return "RUR";

			case 1:
				return "USD";

			case 2:
				return "EUR";

		}

		return "ANY";
	}

	public final boolean hasHint()
	{
		// Null, empty and whitespace-only hints all count as no hint.
		if (TextUtils.isEmpty(params.hint)) { return false; }
		if (params.hint.trim().length() > 0) { return true; }
		return false;
	}

	/**
	 * Uses GONE, so hidden parts take no space; a view missing from the layout is ignored.
	 */
	public final void hideView(int viewID)
	{
		View view = findViewById(viewID);
		if (view != null)
		{
			view.setVisibility(View.GONE);
		}
	}

	public final boolean isTextView(View view)
	{
		return view instanceof TextView;
	}

	public final void loadCards()
	{
		// The edit-mode preview has no content resolver data to load.
		if (isInEditMode()) return;
		TaskExecutor.execute(new TaskExecutor.TaskRunnable()
		{
			@Override
			public void run(Object... params)
			{
				Context context = (Context) params[0];

				Cursor cursor = context.getContentResolver().query(RaltenorContract.Card.URI_CONTENT, null, null, null, null);
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							AccsCardItem card = ParserUtils.mapCursor(cursor, AccsCardItem.class);

							if (AccountChooseWidget.this.cards == null)
							{
								// Synchronized because the list is filled on a TaskExecutor task
								// and read by the auto-select task.
								setCards(AccountChooseWidget.this, Collections.synchronizedList(new ArrayList<AccsCardItem>()));
							}

							getCards(AccountChooseWidget.this).add(card);
						}
						while (cursor.moveToNext());

						// Starts auto-selection only after the full card list is in place, because
						// the active-card check reads cards.
						if (getAcc() == null)
						{
							loadAutoSelectedAccount();
						}
					}
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}

			}
		}, getContext());
	}

	/**
	 * Scans the raw attributes for one named "text", ignoring case. If its value is not a resource
	 * reference, R.string.viberite_schet is used. With no such attribute the result is null and no
	 * hint is shown.
	 */
	public final String readHintAttribute(AttributeSet attrs)
	{
		if (attrs != null)
		{
			for (int index = 0; index < attrs.getAttributeCount(); index++)
			{
				String attrName = attrs.getAttributeName(index);
				if (attrName.equalsIgnoreCase("text"))
				{
					int hintRes = attrs.getAttributeResourceValue(index, R.string.viberite_schet);
					return getContext().getString(hintRes);
				}
			}
		}
		return null;
	}

	public final AutoSelect parseAutoSelect(TypedArray a)
	{
		// A missing attribute (-1) or an unknown value gives FIRST_IF_FILTERED_ONLY_ONE, the same
		// result as 1.
		int item = a.getInt(1, -1);
		switch (item)
		{
			case 0:
				return AutoSelect.FIRST;

			case 2:
				return AutoSelect.NONE;
			case 1:
				return AutoSelect.FIRST_IF_FILTERED_ONLY_ONE;

			case 3:
				return AutoSelect.FIRST_INTERNET;

			case 4:
				return AutoSelect.FIRST_INTERNET_IF_HAS;

			default:
				return AutoSelect.FIRST_IF_FILTERED_ONLY_ONE;
		}
	}

	/**
	 * читаем параметры
	 * @param attrs
	 * @param a
	 */
	public final void readAttributes(AttributeSet attrs, TypedArray a)
	{
		// The integer indexes are positions in R.styleable.AccountChooseWidget; -1 marks a missing
		// currency or account type.
		int currCode = a.getInteger(4, -1);

		params.currency = currencyFromCode(currCode);
		params.hint = readHintAttribute(attrs);
		params.titleText = a.getString(12);

		params.accountType = a.getInt(0, -1);

		params.useMinOtb = a.getBoolean(17, true);
		params.useMinBalance = a.getBoolean(16, false);
		params.useCheckActiveCard = a.getBoolean(13, true);
		params.useCheckExpiredCard = a.getBoolean(14, true);

		params.canSelectAllAccounts = a.getBoolean(2, false);
		params.filterPushAccounts = a.getBoolean(6, false);
		params.useDenyDebitCard = a.getBoolean(15, false); // использовать запрет для карт Дебетовых

		params.cashOnlyAccountSelectable = a.getBoolean(3, false);

		// minOtb is kept only while the flag is on, so a disabled check also leaves no stale
		// value. Example: useMinOtb true with no value attribute gives 0.01.
		if (params.useMinOtb)
		{
			params.minOtb = TypedArrayCompat.getDouble(a, 8, DEFAULT_MIN_VALUE);
		}
		else
		{
			params.minOtb = null;
		}

		if (params.useMinBalance)
		{
			params.minBalance = TypedArrayCompat.getDouble(a, 7, DEFAULT_MIN_VALUE);
		}
		else
		{
			params.minBalance = null;
		}

		showTopDelimiter = a.getBoolean(11, true);
		showBottomDelimiter = a.getBoolean(10, true);

		autoSelect = parseAutoSelect(a);
		// setEnabled refreshes the arrow before showArrow is read on the next line;
		// applyInitialState later recomputes the arrow with the final value.
		setEnabled(a.getBoolean(5, true));
		showArrow = a.getBoolean(9, true);
	}

	@Override
	public void readValues()
	{
		// Reads the chooser's result, stored as JSON in AdditionData under this view's id, and
		// removes it so that it is used only once.
		TaskExecutor.execute(new TaskExecutor.TaskRunnable()
		{
			@Override
			public void run(Object... params)
			{
				Context context = (Context) params[0];

				String id = String.valueOf(getId());
				String s = RaltenorContract.AdditionData.getString(context, id);

				// No stored result, such as when the chooser closed without writing one, leaves
				// the current account unchanged.
				if (TextUtils.isEmpty(s)) return;

				RaltenorContract.AdditionData.remove(context, id);

				ArrayList<AccsAccItem> list = null;
				AccsAccItem acc = null;
				try
				{
					list = ParserUtils.newGson().fromJson(s, new TypeToken<ArrayList<AccsAccItem>>()
					{

					}.getType());
				}
				catch (JsonSyntaxException e)
				{
					Logger.e(e);
				}

				// Only a list of exactly one account selects it. An empty list, several accounts
				// or malformed JSON all lead to setAccount(null), which shows the empty or
				// all-accounts state. Example: two stored items give size 2, and the account is
				// cleared.
				if (list != null && list.size() == 1)
				{
					acc = list.get(0);
				}

				setAccount(acc);
			}
		}, getContext());
	}

	public final void recycleArray(TypedArray a)
	{
		if (a == null) return;
		a.recycle();
	}

	@Override
	public Bundle saveDataState()
	{
		Bundle dataState = super.saveDataState();

		// The account bundle is stored under "acc" only when an account is selected.
		if (account != null)
		{
			Bundle acc = account.saveDataState();
			dataState.putBundle("acc", acc);
		}
		return dataState;
	}

	public void setAccClf(final String accClf)
	{
		// A null classifier is ignored. When no row matches, the current account stays as it is.
		if (accClf == null) return;

		TaskExecutor.execute(new TaskExecutor.TaskRunnable()
		{

			@Override
			public void run(Object... params)
			{
				Context context = (Context) params[0];

				int columnIndex;
				// Only the first matching row is used. Its fields are copied by column name, and
				// the flags are true only when the column holds 1.
				Cursor cursor = context.getContentResolver().query(RaltenorContract.Account.URI_CONTENT, null, "classified=?", new String[] { accClf }, null);
				try
				{
					if ((cursor != null) && (cursor.moveToFirst()))
					{
						AccsAccItem acc = new AccsAccItem();

						columnIndex = cursor.getColumnIndex("number");
						acc.code = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("currency");
						acc.currency = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("otb");
						acc.otb = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("balance");
						acc.balance = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("type");
						acc.type = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("is_acc_credit");
						acc.credit = cursor.getInt(columnIndex) == 1;

						columnIndex = cursor.getColumnIndex("cashOnly");
						acc.cashOnly = cursor.getInt(columnIndex) == 1;

						setAccount(acc);
						// Called on this background task, after setAccount.
						onDialogDismiss(null);
					}
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}, getContext());
	}

	public void setAccount(final String accountNumber)
	{
		if (accountNumber == null) return;

		// Stored before the query so that fillValues can show the number even if no row matches.
		// The task reads this field when it runs, so a later call also changes what an earlier
		// queued task looks up.
		this.accountNumber = accountNumber;

		TaskExecutor.execute(new TaskExecutor.TaskRunnable()
		{
			@Override
			public void run(Object... params)
			{
				int columnIndex;
				Context context = (Context) params[0];

				Cursor cursor = context.getContentResolver().query(RaltenorContract.Account.URI_CONTENT, null, "number=?",
						new String[] { AccountChooseWidget.this.accountNumber }, null);
				try
				{
					if (cursor.moveToFirst())
					{
						AccsAccItem acc = new AccsAccItem();

						columnIndex = cursor.getColumnIndex("number");
						acc.code = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("currency");
						acc.currency = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("otb");
						acc.otb = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("balance");
						acc.balance = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("type");
						acc.type = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("is_acc_credit");
						acc.credit = cursor.getInt(columnIndex) == 1;

						columnIndex = cursor.getColumnIndex("cashOnly");
						acc.cashOnly = cursor.getInt(columnIndex) == 1;

						setAccount(acc);
						onDialogDismiss(null);
					}
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}, getContext());
	}

	public final void setTextById(int viewId, String text)
	{
		View view = findViewById(viewId);
		// A missing view fails the instanceof check and is skipped, as is any non-TextView.
		if (isTextView(view))
		{
			((TextView) view).setText(text);
		}
	}

	public final void setTextResource(int viewId, Integer resource)
	{
		View view = findViewById(viewId);
		if (isTextView(view))
		{
			((TextView) view).setText(resource);
		}
	}

	public final void showAccountDialog(boolean animate)
	{
		// The dialog fragment needs a BaseFragmentActivity context; any other context does
		// nothing.
		if (!isContextInstanceOfBaseFragmentActivity()) return;

		BaseFragmentActivity activity = (BaseFragmentActivity) getContext();

		AccountChooseFragment.OnAccountSelectedCallback onAccountSelectedCallback = new AccountChooseFragment.OnAccountSelectedCallback()
		{
			@Override
			public void onAccountSelected()
			{
				// A pick clears the flag, then readValues loads the stored result. A cancel only
				// clears the flag and keeps the account.
				dialogOpen = false;

				readValues();

				onDialogDismiss(null);
			}

			@Override
			public void onCancel()
			{
				dialogOpen = false;
			}
		};

		// Set before showing, so a state save taken while the dialog is open reopens it in
		// onRestoreInstanceState.
		dialogOpen = true;
		AccountChooseDialogFragment.showDialog(activity, getId(), params, onAccountSelectedCallback, animate);
	}

	public final void showView(int viewID)
	{
		View view = findViewById(viewID);
		if (view != null)
		{
			view.setVisibility(View.VISIBLE);
		}
	}

	public final void updateArrowVisibility()
	{
		View view = findViewById(R.id.iv_arrow);
		if (view == null) { return; }
		// Cases: enabled with showArrow true or null shows the arrow; showArrow false hides it
		// with GONE; disabled with true or null gives INVISIBLE, which keeps the arrow's space.
		if (((showArrow != null) && showArrow && isEnabled()) || ((showArrow == null) && isEnabled()))
		{
			view.setVisibility(View.VISIBLE);
		}
		else if ((showArrow != null) && !showArrow)
		{
			view.setVisibility(View.GONE);
		}
		else
		{
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each delimiter follows its flag on its own; views missing from the layout are skipped.
	 */
	public final void updateDelimiters()
	{
		View view = findViewById(R.id.view_delimiterTop);
		if (showTopDelimiter)
		{
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (view != null)
			{
				view.setVisibility(View.GONE);
			}
		}

		view = findViewById(R.id.view_delimiterBottom);
		if (showBottomDelimiter)
		{
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (view != null)
			{
				view.setVisibility(View.GONE);
			}
		}
	}

	public final void updateTextColors()
	{
		View view = findViewById(R.id.textTop);
		View hintView = findViewById(R.id.textHint);
		// When enabled, only the top text gets a fixed color. When disabled, the top text and hint
		// are grayed only while the available block is hidden; otherwise colors stay as they were.
		if (isEnabled())
		{
			if (view != null)
			{
				((TextView) view).setTextColor(0xFF333333);
			}
		}
		else
		{
			if (!showAvailableSum)
			{
				int color = getResources().getColor(R.color.gray_100);

				if (view != null)
				{
					((TextView) view).setTextColor(color);
				}

				if (hintView != null)
				{
					((TextView) hintView).setTextColor(color);
				}
			}
		}
	}

	// Getters and Setters
	public static List<AccsCardItem> getCards(AccountChooseWidget widget)
	{
		return widget.cards;
	}

	public static List<AccsCardItem> setCards(AccountChooseWidget widget, List<AccsCardItem> cards)
	{
		return widget.cards = cards;
	}

	public static AutoSelect getAutoSelect(AccountChooseWidget widget)
	{
		return widget.autoSelect;
	}

	public static boolean setDialogOpen(AccountChooseWidget widget, boolean dialogOpen)
	{
		return widget.dialogOpen = dialogOpen;
	}

	public static String getAccountNumber(AccountChooseWidget widget)
	{
		return widget.accountNumber;
	}

	public static AccountChooseParams getParams(AccountChooseWidget widget)
	{
		return widget.params;
	}

	public static void runAutoSelectTask(AccountChooseWidget widget)
	{
		// Starts the account scan directly, without first reloading cards as
		// autoSelectAccountIfMay does.
		widget.loadAutoSelectedAccount();
	}

	public static void showDialogFor(AccountChooseWidget widget, boolean animate)
	{
		widget.showAccountDialog(animate);
	}

}
