package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Base for each confirmation method; a subclass shows its own widget and says which confirmation
 * text, if any, applies.
 */
public abstract class BaseCommitType
{
	/**
	 * The Fragment.
	 */
	public ConfirmationFragment fragment;

	/**
	 * The Aq.
	 */
	public AQuery aq;

	/**
	 * The Gson.
	 */
	public Gson gson;

	/**
	 * Instantiates a new Base commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public BaseCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		this.fragment = fragment;
		this.aq = aq;
	}

	/**
	 * Aq aquery.
	 *
	 * @param view the view
	 * @return the aquery
	 */
	public static AQuery aq(View view)
	{
		return BaseFragmentActivity.aq(view);
	}

	/**
	 * Gets fragment.
	 *
	 * @return the fragment
	 */
	public ConfirmationFragment getFragment()
	{
		return fragment;
	}

	/**
	 * Gets gson.
	 *
	 * @return the gson
	 */
	public Gson getGson()
	{
		// Created lazily on first use and then reused by the same instance.
		if (gson == null)
		{
			gson = ParserUtils.newGson();
		}
		return gson;
	}

	/**
	 * Show widget by auth method integer.
	 *
	 * @param authorizationMethod the authorization method
	 * @return the integer
	 */
	public abstract Integer showWidgetByAuthMethod(String authorizationMethod);

}
