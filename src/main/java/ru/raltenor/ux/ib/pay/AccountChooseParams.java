/*
 * Holds the options for an account choice: display texts, a caller request code and activity name,
 * optional filter lists, and nullable thresholds and switches. prepare gives each of those boxed
 * fields that is still null a default, so callers set only what they need and must call prepare
 * before reading them.
 */
package ru.raltenor.ux.ib.pay;

import java.util.List;

public class AccountChooseParams
{
	public String currency;
	public boolean canSelectAllAccounts = false;

	public int targetActivityRequestCode = -1234;
	public String targetActivityName;

	public boolean filterPushAccounts = false;
	public boolean cashOnlyAccountSelectable = false;

	public Double minBalance;
	public Integer accountType;
	public Double minOtb;
	public String hint;
	public String titleText;

	public List<AccountChooseAdditionalFilter> filters;
	public List<AccountChooseAndGroupAdditionalFilter> filtersAny;

	public Boolean useMinBalance;
	public Boolean useMinOtb;
	public Boolean useCheckActiveCard;
	public Boolean useCheckExpiredCard;
	public Boolean useDenyDebitCard;

	public static final String EXTRA_ACCOUNTS = "EXTRA_ACCOUNTS";

	/**
	 * Only null fields change, so values set beforehand survive. For example, a null minBalance
	 * becomes 0, a null minOtb becomes 0.01 and a null accountType becomes -1. Of the switches,
	 * only the two card checks default to on.
	 */
	public void prepare()
	{

		if (minBalance == null)
		{
			minBalance = 0d;
		}

		if (useMinBalance == null)
		{
			useMinBalance = false;
		}

		if (useMinOtb == null)
		{
			useMinOtb = false;
		}

		if (accountType == null)
		{
			accountType = -1;
		}

		if (minOtb == null)
		{
			minOtb = 0.01;
		}

		if (useCheckActiveCard == null)
		{
			useCheckActiveCard = true;
		}

		if (useCheckExpiredCard == null)
		{
			useCheckExpiredCard = true;
		}

		// выключаем прочие режимы фильтрации строго по умолчанию
		if (useDenyDebitCard == null)
		{
			useDenyDebitCard = false;
		}
	}


}
