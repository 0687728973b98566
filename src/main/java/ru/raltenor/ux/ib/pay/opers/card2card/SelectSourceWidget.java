/*
 * Shows the source (or target) picked for a card-to-card transfer as one of five blocks: own card,
 * another card of this bank, a card of another bank, own account, or an empty "nothing" block,
 * chosen by the type held in selectSourceValue. Attributes read in postInit set texts, flags and
 * an optional paired widget. fillValues keeps the two paired widgets from holding the same card or
 * account by resetting the other one. A click opens a selection screen with start parameters. The
 * chosen value comes back as JSON stored under this widget's id and is read in readValues. Remote
 * card-info requests and content-provider loaders fill in details, and each of their callbacks
 * redraws the widget.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardInfoResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.CardUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.AccountDetailsFragment;

/**
 * Holds one SelectSourceValue and redraws from it whenever it is set or one of the async callbacks
 * changes it; the view fields are bound once in postInit.
 */
public class SelectSourceWidget extends BaseWidget
{
	/**
	 * Loader id used by both account callbacks; restartLoader with this id drops any pending
	 * account lookup, so only the latest request reports back.
	 */
	public static final int LOADER_CARD_ACCOUNT = 1;
	/**
	 * Bundle key for the account code; AccountLoaderCallbacks creates no loader when the bundle
	 * lacks it.
	 */
	public static final String EXTRA_LOADER_ACCOUNT = "EXTRA_LOADER_ACCOUNT";
	/**
	 * Request code sent with the remote card-info request started from fillCardView.
	 */
	public static final int TAG_GET_CARD_INFO = 1;
	public static final String TAG = SelectSourceWidget.class.getSimpleName();
	public LinearLayout llOurRaltenorCard;
	public LinearLayout llOtherRaltenorCard;
	public LinearLayout llOtherBankCard;
	public LinearLayout llOurRaltenorAccount;
	public LinearLayout llNothing;
	public TextView textViewNothingHeader;
	public TextView textViewNothingSubHeader;
	public TextView textViewOurRaltenorCardHeader;
	public View llOurRaltenorAccountRow;
	public View llOtherRaltenorCardRowAnyCard;
	public View llOtherBankCardRowAnyCard;
	public View llOurRaltenorCardAccountRow;
	public String otherRaltenorCardHeaderString;
	public String otherBankCardHeaderString;
	public String activityTitle;
	public String disabledClickMessage;
	public String activityBlockHeader;
	/**
	 * View id of the paired widget, taken from attributes with -1 as the default; -1 switches off
	 * every same-card and same-account check.
	 */
	public int associatedWidgetId;
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public volatile SelectSourceValue selectSourceValue;
	/**
	 * When false, postInit registers no click listener and fillValues hides every arrow icon.
	 */
	public boolean clickableWidget = true;
	/**
	 * While true, readValues reads nothing and leaves the stored JSON in place, so a later call
	 * can still pick it up.
	 */
	public boolean readValuesPause = false;
	public boolean showExpireDate = true;
	/**
	 * When false, a click clears the other-bank card number in the current value before the
	 * selection screen opens.
	 */
	public boolean newOperation = true;
	public String enterRaltenorCardNumberTitle;
	public String enterRaltenorCardExpireDateTitle;
	public String enterOtherCardNumberTitle;
	public String enterOtherCardExpireDateTitle;
	public OnSetSelectSourceValueListener setSelectSourceValueListener;
	/**
	 * Forwarded unchanged to the selection screen through the start parameters, as is
	 * includeAccountable.
	 */
	public boolean includeDenyDebit = false;
	public boolean includeAccountable = false;

	/**
	 * The attribute defaults are true for useCheckExpiredCard, useCheckActiveCard and useMinOtb
	 * and false for useMinBalance; widgets created without attributes keep the Java defaults,
	 * which are all false.
	 */
	public boolean useCheckExpiredCard;
	public boolean useCheckActiveCard;
	public boolean useMinOtb;

	public boolean useMinBalance;

	public SelectSourceWidget(Context context)
	{
		super(context);
		// Each constructor passes its attributes to init; code-only creation passes null, so no
		// styled attributes are read.
		init(null);
	}

	public SelectSourceWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public SelectSourceWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Hides all five blocks first and then shows only the one that matches the type. A type whose
	 * data is missing is changed to NOTHING and the method calls itself again, so the second pass
	 * ends in the empty block. Every exception is logged and swallowed, so the blocks stay however
	 * far the pass got.
	 */
	@Override
	public void fillValues()
	{
		try
		{
			llOurRaltenorCard.setVisibility(View.GONE);
			llOtherRaltenorCard.setVisibility(View.GONE);
			llOtherBankCard.setVisibility(View.GONE);
			llOurRaltenorAccount.setVisibility(View.GONE);
			llNothing.setVisibility(View.GONE);
			SelectSourceWidget selectSourceWidget;
			// The paired widget is looked up only when the context is an Activity; it is null when
			// the id is unset or the Activity has no such view.
			if (associatedWidgetId != -1 && getContext() instanceof Activity)
			{
				selectSourceWidget = (SelectSourceWidget) ((Activity) getContext()).findViewById(associatedWidgetId);
			}
			else
			{
				selectSourceWidget = null;
			}
			SelectSourceValue otherSelectSourceValue = null;
			if (selectSourceWidget != null)
			{
				otherSelectSourceValue = selectSourceWidget.getSelectSourceValue();
			}
			// The value must be non-null here; postInit creates an empty one when none was set
			// before.
			switch (selectSourceValue.selectSourceType)
			{
				case OUR_RALTENOR_CARD:
					// Example: a restored value with type own card but no card item falls to
					// NOTHING, and the recursive call shows the "nothing" block.
					if (selectSourceValue.ourRaltenorCard == null)
					{
						selectSourceValue.selectSourceType = SelectSourceValue.SelectSourceType.NOTHING;
						fillValues();
						return;
					}
					if (otherSelectSourceValue != null)
					{
						String cardNumber = selectSourceValue.getCardNumber();
						// Compares full card numbers; if the paired widget already holds the same
						// number (say both sides picked card A), the paired widget is cleared so
						// that one card is never both source and target.
						if (otherSelectSourceValue.isCardSource() && cardNumber.equals(otherSelectSourceValue.getCardNumber()))
						{
							//сброс на значение по умолчанию чтобы не возникала ситуация когда одно слев другое справа
							selectSourceWidget.setSelectSourceValue(new SelectSourceValue());
							// Forcing NOTHING and then setting the value again makes the paired
							// widget redraw and notify its listener with the empty type.
							selectSourceWidget.getSelectSourceValue().selectSourceType = SelectSourceValue.SelectSourceType.NOTHING;
							selectSourceWidget.setSelectSourceValue(selectSourceWidget.getSelectSourceValue());
							// Redraws this widget; on the second pass the paired value is no
							// longer a card, so both paired checks are skipped.
							fillValues();
							return;

						}

						//если платёжная система другой карты отличается, переключаемся на счёт этой карты
						if (otherSelectSourceValue.isCardSource() && otherSelectSourceValue.cardInfoResponse != null && selectSourceValue.ourRaltenorCard != null
						    && otherSelectSourceValue.cardInfoResponse.differentPaySystemFrom(selectSourceValue.ourRaltenorCard))
						{
							// When the other side's card is on a different payment system, this
							// widget switches to the account behind its card.
							// OurAccountLoaderCallbacks sets the type to OUR_RALTENOR_ACCOUNT and
							// calls fillValues once the account row is loaded. Until then this
							// widget stays with every block hidden.
							Bundle bundle = new Bundle();
							bundle.putString(EXTRA_LOADER_ACCOUNT, selectSourceValue.ourRaltenorCard.accountCode);
							LoaderManager loaderManager = ((BaseFragmentActivity) getContext()).getSupportLoaderManager();
							OurAccountLoaderCallbacks l = new OurAccountLoaderCallbacks();
							loaderManager.restartLoader(LOADER_CARD_ACCOUNT, bundle, l);
							return;
						}
					}

					AQuery byId = new AQuery(llOurRaltenorCard);
					// Hides and clears the available-amount line until the account row arrives, so
					// an amount from an earlier card is not shown.
					byId.id(R.id.textAccountDostupno).gone().text("");
					if (getContext() != null && getContext() instanceof BaseFragmentActivity)
					{
						Bundle bundle = new Bundle();
						bundle.putString(EXTRA_LOADER_ACCOUNT, selectSourceValue.ourRaltenorCard.accountCode);
						LoaderManager loaderManager = ((BaseFragmentActivity) getContext()).getSupportLoaderManager();
						// The callback stores the matched account row in ourRaltenorAccount and
						// shows its amount; the type stays own card.
						loaderManager.restartLoader(LOADER_CARD_ACCOUNT, bundle, new AccountLoaderCallbacks());
					}
					llOurRaltenorCard.setVisibility(View.VISIBLE);
					// Colour 0 is fully transparent, which clears any background on the shared
					// card row before it is refilled.
					llOurRaltenorCardAccountRow.setBackgroundColor(0);
					AccountDetailsFragment.fillCardViewFromAccsCardItem(llOurRaltenorCardAccountRow, selectSourceValue.ourRaltenorCard);

					if (selectSourceValue != null)
					{
						if (selectSourceValue.ourRaltenorAccount != null)
						{
							// When an account was attached earlier (from a previous load or a
							// restored value), its amount shows at once instead of waiting for the
							// loader.
							byId.id(R.id.textAccountDostupno).visible().text(AmountUtils.cleanNumberString(getContext(), selectSourceValue.ourRaltenorAccount.otb) + " " + selectSourceValue.ourRaltenorAccount.currency);
						}
					}
					break;

				case OTHER_RALTENOR_CARD:

					// A card of this bank entered by number; its logo and bank details come from
					// fillCardView and the card-info request.
					EnterCardNumberValue otherRaltenorCard = selectSourceValue.otherRaltenorCard;
					if (otherRaltenorCard == null)
					{
						selectSourceValue.selectSourceType = SelectSourceValue.SelectSourceType.NOTHING;
						fillValues();
						return;
					}

					if (otherSelectSourceValue != null)
					{
						String cardNumber = selectSourceValue.getCardNumber();
						if (otherSelectSourceValue.isCardSource() && cardNumber.equals(otherSelectSourceValue.getCardNumber()))
						{
							//сброс на значение по умолчанию чтобы не возникала ситуация когда одно слев другое справа
							selectSourceWidget.setSelectSourceValue(new SelectSourceValue());
							selectSourceWidget.getSelectSourceValue().selectSourceType = SelectSourceValue.SelectSourceType.NOTHING;
							selectSourceWidget.setSelectSourceValue(selectSourceWidget.getSelectSourceValue());
							fillValues();
							return;
						}

						//если платёжные системы карт различаются, обновляем значение связанного виджета
						if (selectSourceValue.cardInfoResponse != null && otherSelectSourceValue.isCardSource() && otherSelectSourceValue.ourRaltenorCard != null && selectSourceValue.cardInfoResponse.differentPaySystemFrom(otherSelectSourceValue.ourRaltenorCard))
						{
							// Setting the paired widget's own value again only makes it redraw, so
							// its own-card branch runs its pay-system check against this card and
							// can switch to that card's account.
							selectSourceWidget.setSelectSourceValue(selectSourceWidget.getSelectSourceValue());
						}
					}
					llOtherRaltenorCard.setVisibility(View.VISIBLE);
					// fillCardView may start a card-info request; its reply triggers another
					// redraw of this block.
					fillCardView(llOtherRaltenorCardRowAnyCard, otherRaltenorCard);
					break;

				case OTHER_BANK_CARD:
					// Card of another bank; the same-number reset and the pay-system redraw of the
					// paired widget work as in the case above.
					EnterCardNumberValue otherBankCard = selectSourceValue.otherBankCard;
					if (otherBankCard == null)
					{
						selectSourceValue.selectSourceType = SelectSourceValue.SelectSourceType.NOTHING;
						fillValues();
						return;
					}
					if (otherSelectSourceValue != null)
					{
						String cardNumber = selectSourceValue.getCardNumber();
						if (otherSelectSourceValue.isCardSource() && cardNumber.equals(otherSelectSourceValue.getCardNumber()))
						{
							//сброс на значение по умолчанию чтобы не возникала ситуация когда одно слев другое справа
							selectSourceWidget.setSelectSourceValue(new SelectSourceValue());
							selectSourceWidget.getSelectSourceValue().selectSourceType = SelectSourceValue.SelectSourceType.NOTHING;
							selectSourceWidget.setSelectSourceValue(selectSourceWidget.getSelectSourceValue());
							fillValues();
							return;
						}
						//если платёжные системы карт различаются, обновляем значение связанного виджета
						if (selectSourceValue.cardInfoResponse != null && otherSelectSourceValue.isCardSource() && otherSelectSourceValue.ourRaltenorCard != null && selectSourceValue.cardInfoResponse.differentPaySystemFrom(otherSelectSourceValue.ourRaltenorCard))
						{
							selectSourceWidget.setSelectSourceValue(selectSourceWidget.getSelectSourceValue());
						}
					}
					llOtherBankCard.setVisibility(View.VISIBLE);
					// Fills the same kind of card row used above, but inside the other-bank block.
					fillCardView(llOtherBankCardRowAnyCard, otherBankCard);

					break;

				case OUR_RALTENOR_ACCOUNT:
					// Own account of the user; a missing account item falls back to NOTHING as in
					// the card cases.
					AccsAccItem ourRaltenorAccount = selectSourceValue.ourRaltenorAccount;
					if (ourRaltenorAccount == null)
					{
						selectSourceValue.selectSourceType = SelectSourceValue.SelectSourceType.NOTHING;
						fillValues();
						return;
					}
					llOurRaltenorAccount.setVisibility(View.VISIBLE);
					byId = new AQuery(llOurRaltenorAccountRow);
					// Chooses the icon from the account's currency code.
					byId.id(R.id.image1).image(RaltenorContract.Curr.getCurrDrawable(ourRaltenorAccount.currency));

					// A raw type of one character or less is hidden; a longer one is shown for now
					// and replaced by the full name further down.
					if (!TextUtils.isEmpty(ourRaltenorAccount.type) && ourRaltenorAccount.type.length() > 1)
					{
						byId.id(R.id.textAccountType).text(ourRaltenorAccount.type);
					}
					else
					{
						byId.id(R.id.textAccountType).gone();
					}
					byId.id(R.id.textAccountNumber).text(ourRaltenorAccount.code);
					// The amount is followed by the currency code, separated by one space.
					byId.id(R.id.textAccountDostupno).text(AmountUtils.cleanNumberString(getContext(), ourRaltenorAccount.otb) + " " + ourRaltenorAccount.currency);

					// The credit flag becomes 1 or 0 for the full-name lookup below.
					int isCredit = ourRaltenorAccount.credit ? 1 : 0;
					if (otherSelectSourceValue != null)
					{
						//если тот же счёт выбран в связанном виджете, очищаем его
						if (otherSelectSourceValue.ourRaltenorAccount != null && ourRaltenorAccount != null && ourRaltenorAccount.code != null && ourRaltenorAccount.code.equals(otherSelectSourceValue.ourRaltenorAccount.code))
						{
							selectSourceWidget.setSelectSourceValue(new SelectSourceValue());
							selectSourceWidget.getSelectSourceValue().selectSourceType = SelectSourceValue.SelectSourceType.NOTHING;
							selectSourceWidget.setSelectSourceValue(selectSourceWidget.getSelectSourceValue());
							// After the paired widget is cleared, this widget redraws; the paired
							// value then has no account, so this pass reaches the type name.
							fillValues();
							return;
						}
					}

					// The type must be numeric: an empty or non-numeric type throws
					// NumberFormatException, which the outer catch logs, and the type text is left
					// as set above.
					int accountType = Integer.parseInt(ourRaltenorAccount.type);
					byId.id(R.id.textAccountType).text(RaltenorContract.Account.getAccountTypeFullName(accountType, isCredit, ourRaltenorAccount.cashOnly));
					break;

				case NOTHING:
					// Header and subheader of this block come from the widget's attributes.
					llNothing.setVisibility(View.VISIBLE);
					break;

				default:
					break;
			}
			if (!clickableWidget)
			{
				// The five arrows are only hidden here and never shown again by this method,
				// because clickableWidget is fixed once postInit has read it.
				findViewById(R.id.iv_arrow).setVisibility(View.GONE);
				findViewById(R.id.imageView_otherRaltenorCardArrow).setVisibility(View.GONE);
				findViewById(R.id.imageView_otherBankCardArrow).setVisibility(View.GONE);
				findViewById(R.id.imageView_ourRaltenorAccountArrow).setVisibility(View.GONE);
				findViewById(R.id.imageView_nothingArrow).setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			// Logged only; callers get no sign that drawing stopped partway.
			Logger.e(e);
		}
	}

	public View getLayout()
	{
		// Passing this widget as the root attaches the inflated layout to it and returns the
		// widget itself, so lookups on the result search the whole widget.
		return LayoutInflater.from(getContext()).inflate(R.layout.widget_selectsource, this);
	}

	public SelectSourceValue getSelectSourceValue()
	{
		return selectSourceValue;
	}

	@Override
	public boolean hasData()
	{
		// A widget with no value counts as empty; otherwise the value decides.
		if (selectSourceValue == null)
		{
			return false;
		}
		return selectSourceValue.hasData();
	}

	public boolean isNewOperation()
	{
		return newOperation;
	}

	/**
	 * Shows the masked number, the expiry date and the logo or bank name for an entered card. If
	 * card info for this same number is already held, it is reused. If not, the number is recorded
	 * and a remote request starts. Example: the row shows number X while the last recorded number
	 * is Y, so X is recorded and the request is sent. On success the reply is stored and a redraw
	 * calls this method again; X now matches, so the cached branch runs and no second request is
	 * made.
	 */
	public final void fillCardView(View llOtherRaltenorCard, final EnterCardNumberValue enterCardNumberValue)
	{
		ImageView imageViewCardLabel = (ImageView) llOtherRaltenorCard.findViewById(R.id.imageView_cardLabel);
		ProgressBar progressBarCardLabel = (ProgressBar) llOtherRaltenorCard.findViewById(R.id.progressBar_cardLabel);
		TextView textViewCard = (TextView) llOtherRaltenorCard.findViewById(R.id.textView_card);
		TextView textViewCardExpoireDate = (TextView) llOtherRaltenorCard.findViewById(R.id.textView_cardExpireDate);
		TextView textViewCardBankName = (TextView) llOtherRaltenorCard.findViewById(R.id.textView_cardBankName);

		String s = CardUtils.maskedFormatNumberOfCard(enterCardNumberValue.cardNumber);
		textViewCard.setText(s);

		// The expiry line is shown only when the entered value has a date; otherwise it is removed
		// from the layout.
		if (!enterCardNumberValue.isEmptyExpireDate())
		{
			textViewCardExpoireDate.setText(enterCardNumberValue.getExpireDate());
			textViewCardExpoireDate.setVisibility(View.VISIBLE);
		}
		else
		{
			textViewCardExpoireDate.setVisibility(View.GONE);
		}
		//если информация по этой карте уже получена, повторно её не запрашиваем
		if (selectSourceValue.cardInfoResponse != null && selectSourceValue.lastCardNumberInfoResponse != null && selectSourceValue.lastCardNumberInfoResponse.equals(enterCardNumberValue.cardNumber))
		{
			// With no ownership field, the cached branch changes nothing more and the logo stays
			// as it was.
			if (selectSourceValue.cardInfoResponse.cardOwn != null)
			{
				switch (selectSourceValue.cardInfoResponse.cardOwn)
				{
					// For the bank's own card, the card row is looked up locally under the widget
					// id. If a row is found, the value turns into OUR_RALTENOR_CARD; if not, only
					// the logo is set.
					case RAvnMy:
						LoaderManager loaderManager = ((BaseFragmentActivity) getContext()).getSupportLoaderManager();
						CardLogoLoaderCallbacks l = new CardLogoLoaderCallbacks(imageViewCardLabel);
						// The loader id is this widget's view id, so two widgets on one screen do
						// not replace each other's card lookup.
						loaderManager.restartLoader(getId(), Bundle.EMPTY, l);
						break;
					case RAvnOther:
					case ROther:
						// For cards not owned by the user, the bank name is shown, and the logo
						// follows the first true flag in the order Visa, Mastercard, Mir; with
						// none set, the logo is hidden.
						textViewCardBankName.setVisibility(View.VISIBLE);
						textViewCardBankName.setText(selectSourceValue.cardInfoResponse.bankName);
						imageViewCardLabel.setVisibility(View.VISIBLE);
						if (Boolean.TRUE.equals(selectSourceValue.cardInfoResponse.visa))
						{
							imageViewCardLabel.setImageResource(R.drawable.ic_visa_logo);
						}
						else if (Boolean.TRUE.equals(selectSourceValue.cardInfoResponse.mastercard))
						{
							imageViewCardLabel.setImageResource(R.drawable.ic_mastercard_logo);
						}
						else if (Boolean.TRUE.equals(selectSourceValue.cardInfoResponse.mir))
						{
							imageViewCardLabel.setImageResource(R.drawable.ic_mir_logo);
						}
						else
						{
							imageViewCardLabel.setVisibility(View.GONE);
						}
						break;
				}
			}
		}
		else
		{

			// While the request is pending, the logo comes from whatever response is held, which
			// may belong to an earlier number.
			if (selectSourceValue.cardInfoResponse != null)
			{
				if (Boolean.TRUE.equals(selectSourceValue.cardInfoResponse.visa))
				{
					imageViewCardLabel.setImageResource(R.drawable.ic_visa_logo);
				}
				else if (Boolean.TRUE.equals(selectSourceValue.cardInfoResponse.mastercard))
				{
					imageViewCardLabel.setImageResource(R.drawable.ic_mastercard_logo);
				}
				else if (Boolean.TRUE.equals(selectSourceValue.cardInfoResponse.mir))
				{
					imageViewCardLabel.setImageResource(R.drawable.ic_mir_logo);
				}
				else
				{
					imageViewCardLabel.setVisibility(View.GONE);
				}
			}
			else
			{
				selectSourceValue.cardInfoResponse = null;
			}

			// Recorded before the request starts, so the redraw that follows the reply finds a
			// match and takes the cached branch.
			selectSourceValue.lastCardNumberInfoResponse = enterCardNumberValue.cardNumber;
			// The message box switches between the progress bar and the logo as the request runs
			// and stores the result.
			SelectResourceMessageBox msgRec = new SelectResourceMessageBox(progressBarCardLabel, imageViewCardLabel);
			RemoteRequest.startGetCardInfo(getContext(), msgRec, TAG_GET_CARD_INFO, enterCardNumberValue.cardNumber);
		}

	}

	/**
	 * Binds every block and row, makes sure a value exists, reads the styled attributes, and
	 * registers the click handler. It runs before any fillValues call can work, since fillValues
	 * uses the fields bound here.
	 */
	@Override
	public void postInit(AttributeSet attrs)
	{
		View view = getLayout();
		llOurRaltenorCard = (LinearLayout) view.findViewById(R.id.ll_ourRaltenorCard);
		llOtherRaltenorCard = (LinearLayout) view.findViewById(R.id.ll_otherRaltenorCard);
		llOtherBankCard = (LinearLayout) view.findViewById(R.id.ll_otherBankCard);
		llOurRaltenorAccount = (LinearLayout) view.findViewById(R.id.ll_ourRaltenorAccount);
		llNothing = (LinearLayout) view.findViewById(R.id.ll_nothing);
		llOurRaltenorCardAccountRow = view.findViewById(R.id.ll_ourRaltenorCardRowAccount);
		llOtherRaltenorCardRowAnyCard = view.findViewById(R.id.ll_otherRaltenorCardRowAnyCard);
		llOtherBankCardRowAnyCard = view.findViewById(R.id.ll_otherBankCardRowAnyCard);
		llOurRaltenorAccountRow = view.findViewById(R.id.ll_ourRaltenorAccountRow);

		textViewOurRaltenorCardHeader = (TextView) view.findViewById(R.id.textView_ourRaltenorCardHeader);
		textViewNothingHeader = (TextView) view.findViewById(R.id.textView_nothingHeader);
		textViewNothingSubHeader = (TextView) view.findViewById(R.id.textView_nothingSubHeader);

		// A value set before this point is kept; otherwise an empty one is created so that
		// fillValues and hasData have an object to read.
		if (selectSourceValue == null)
		{
			selectSourceValue = new SelectSourceValue();
		}

		if (attrs != null)
		{
			TypedArray arr = null;
			try
			{
				arr = getContext().obtainStyledAttributes(attrs, R.styleable.SelectSourceWidget);
				String textViewOurRaltenorCardHeaderString = arr.getString(R.styleable.SelectSourceWidget_textViewOurRaltenorCardHeaderText);
				textViewOurRaltenorCardHeader.setText(textViewOurRaltenorCardHeaderString);

				String hintString = arr.getString(R.styleable.SelectSourceWidget_ourRaltenorAccountHeaderText);
				TextView hintTextView = (TextView) llOurRaltenorAccount.findViewById(R.id.textHint);
				hintTextView.setText(hintString);
				// The hint under the own-account block is shown only when the attribute supplies
				// text.
				if (TextUtils.isEmpty(hintString))
				{
					hintTextView.setVisibility(View.GONE);
				}
				else
				{
					hintTextView.setVisibility(View.VISIBLE);
				}

				String nothingHeaderString = arr.getString(R.styleable.SelectSourceWidget_textViewNothingHeaderText);
				textViewNothingHeader.setText(nothingHeaderString);

				String nothingSubHeaderString = arr.getString(R.styleable.SelectSourceWidget_textViewNothingSubHeaderText);

				includeDenyDebit = arr.getBoolean(R.styleable.SelectSourceWidget_include_deny_debit, false);

				includeAccountable = arr.getBoolean(R.styleable.SelectSourceWidget_include_accountable, false);
				textViewNothingSubHeader.setText(nothingSubHeaderString);
				otherRaltenorCardHeaderString = arr.getString(R.styleable.SelectSourceWidget_otherRaltenorCardHeaderText);
				otherBankCardHeaderString = arr.getString(R.styleable.SelectSourceWidget_otherBankCardHeaderText);
				activityTitle = arr.getString(R.styleable.SelectSourceWidget_activityTitle);
				activityBlockHeader = arr.getString(R.styleable.SelectSourceWidget_activityBlockHeader);
				disabledClickMessage = arr.getString(R.styleable.SelectSourceWidget_disabledClickMessage);
				// Without this attribute the id stays -1 and the widget works unpaired.
				associatedWidgetId = arr.getResourceId(R.styleable.SelectSourceWidget_associatedWidgetId, -1);
				enterRaltenorCardNumberTitle = arr.getString(R.styleable.SelectSourceWidget_enterRaltenorCardNumberTitle);
				enterRaltenorCardExpireDateTitle = arr.getString(R.styleable.SelectSourceWidget_enterRaltenorCardExpireDateTitle);

				enterOtherCardNumberTitle = arr.getString(R.styleable.SelectSourceWidget_enterOtherCardNumberTitle);
				enterOtherCardExpireDateTitle = arr.getString(R.styleable.SelectSourceWidget_enterOtherCardExpireDateTitle);
				clickableWidget = arr.getBoolean(R.styleable.SelectSourceWidget_clickableWidget, true);
				showExpireDate = arr.getBoolean(R.styleable.SelectSourceWidget_showExpireDate, true);
				useCheckActiveCard = arr.getBoolean(R.styleable.SelectSourceWidget_useCheckActiveCard, true);
				useCheckExpiredCard = arr.getBoolean(R.styleable.SelectSourceWidget_useCheckExpiredCard, true);
				useMinBalance = arr.getBoolean(R.styleable.SelectSourceWidget_useMinBalance, false);
				useMinOtb = arr.getBoolean(R.styleable.SelectSourceWidget_useMinOtb, true);

				((TextView) llOtherRaltenorCardRowAnyCard.findViewById(R.id.textView_cardHeader)).setText(otherRaltenorCardHeaderString);
				((TextView) llOtherBankCardRowAnyCard.findViewById(R.id.textView_cardHeader)).setText(otherBankCardHeaderString);
			}
			finally
			{
				// Recycled in finally, so the TypedArray is returned even when reading an
				// attribute throws.
				if (arr != null)
				{
					arr.recycle();
				}
			}

		}

		// In the layout editor only the empty block is shown and no click listener is set.
		if (isInEditMode())
		{
			llOurRaltenorCard.setVisibility(View.GONE);
			llOtherRaltenorCard.setVisibility(View.GONE);
			llOtherBankCard.setVisibility(View.GONE);
			llOurRaltenorAccount.setVisibility(View.GONE);
			llNothing.setVisibility(View.VISIBLE);
		}
		else
		{
			if (clickableWidget)
			{
				setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SelectSourceWidgetStartParams selectSourceWidgetStartParams = new SelectSourceWidgetStartParams();
						// The start parameters hold this widget's own value object, not a copy, so
						// clearing the card number below also changes the value this widget keeps.
						selectSourceWidgetStartParams.selfWidgetValue = selectSourceValue;

						//при редактировании номер сторонней карты очищается
						if (selectSourceValue.otherBankCard != null
						    && !selectSourceValue.isRaltenorMyCard()
								&& !isNewOperation())
						{
							// Runs only when an other-bank card is set, isRaltenorMyCard() is
							// false and the operation is not new.
							selectSourceWidgetStartParams.selfWidgetValue.otherBankCard.cardNumber = "";
						}

						SelectSourceWidget otherSelectSourceWidget = null;
						if (associatedWidgetId != -1 && getContext() instanceof Activity)
						{
							otherSelectSourceWidget = (SelectSourceWidget) ((Activity) getContext()).findViewById(associatedWidgetId);
						}
						if (otherSelectSourceWidget != null)
						{
							// The paired widget's current value is sent along so the selection
							// screen can take the other side's choice into account.
							selectSourceWidgetStartParams.otherWidgetValue = otherSelectSourceWidget.getSelectSourceValue();
						}
						selectSourceWidgetStartParams.blockHeader = activityTitle;
						selectSourceWidgetStartParams.disabledClickMessage = disabledClickMessage;

						// The result is later read back in readValues under a key made from this
						// same id.
						selectSourceWidgetStartParams.widgetId = getId();

						selectSourceWidgetStartParams.enterRaltenorCardNumberTitle = enterRaltenorCardNumberTitle;
						selectSourceWidgetStartParams.enterRaltenorCardExpireDateTitle = enterRaltenorCardExpireDateTitle;
						selectSourceWidgetStartParams.enterOtherCardNumberTitle = enterOtherCardNumberTitle;
						selectSourceWidgetStartParams.enterOtherCardExpireDateTitle = enterOtherCardExpireDateTitle;
						selectSourceWidgetStartParams.showExpireDate = showExpireDate;
						selectSourceWidgetStartParams.useCheckActiveCard = useCheckActiveCard;
						selectSourceWidgetStartParams.useCheckExpiredCard = useCheckExpiredCard;
						selectSourceWidgetStartParams.useMinBalance = useMinBalance;
						selectSourceWidgetStartParams.includeDenyDebit = includeDenyDebit;
						selectSourceWidgetStartParams.includeAccountable = includeAccountable;
						selectSourceWidgetStartParams.useMinOtb = useMinOtb;
						// On tablets a fragment takes this widget's place through replaceHimself;
						// on other devices a separate activity starts.
						if (isTablet())
						{
							SelectSourceFragment sampleFragment = SelectSourceFragment.newInstance(selectSourceWidgetStartParams);
							replaceHimself(sampleFragment, R.string.vyberite_schet_ili_kartu);
						}
						else
						{
							SelectSourceActivity.start(getContext(), selectSourceWidgetStartParams);
						}
					}
				});
			}
		}
	}

	@Override
	public void readValues()
	{
		// Runs as a TaskExecutor task with the context passed as params[0]. It reads the JSON
		// saved under this widget's id, deletes it so it is used once, parses it with Gson and
		// sets it as the new value. With no saved entry, the current value stays.
		TaskExecutor.execute(new TaskExecutor.TaskRunnable()
		{
			@Override
			public void run(Object... params)
			{
				if (!readValuesPause)
				{
					Context context = (Context) params[0];
					String id = String.valueOf(getId());

					String savedValuesJson = RaltenorContract.AdditionData.getString(context, id);
					if (TextUtils.isEmpty(savedValuesJson))
					{
						return;
					}
					// The entry is removed before parsing, so it is gone even if parsing or
					// setting the value then fails.
					RaltenorContract.AdditionData.remove(context, id);
					Gson gson = ParserUtils.newGson();
					final SelectSourceValue catchedSelectSourceValue = gson.fromJson(savedValuesJson, SelectSourceValue.class);
					// Called from the background task; setSelectSourceValue moves the redraw and
					// the listener call onto the UI thread.
					setSelectSourceValue(catchedSelectSourceValue);
				}
			}
		}, getContext());
	}

	public void setNewOperation(boolean newOperation)
	{
		this.newOperation = newOperation;
	}

	public void setOnSetSelectSourceValueListener(OnSetSelectSourceValueListener setReciverValueListener)
	{
		this.setSelectSourceValueListener = setReciverValueListener;
	}

	/**
	 * Pausing only makes readValues skip its work; the saved JSON stays until a call made while
	 * the widget is not paused.
	 */
	public void setReadValuesPause(boolean readValuesPause)
	{
		this.readValuesPause = readValuesPause;
	}

	public void setSelectSourceValue(SelectSourceValue selectSourceValue)
	{
		// A null value is stored as given; hasData then returns false, and the redraw logs the
		// exception it causes.
		this.selectSourceValue = selectSourceValue;
		fillValuesInUiThread();
		if (setSelectSourceValueListener != null)
		{
			// The listener runs on the UI thread and only when the context is an Activity; with
			// any other context it is not called.
			if (getContext() instanceof Activity)
			{
				((Activity) getContext()).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						setSelectSourceValueListener.onSetSelectSourceValue();
					}
				});
			}
		}
	}

	/**
	 * Called after each setSelectSourceValue, so the host can react to a new source.
	 */
	public interface OnSetSelectSourceValueListener
	{
		public abstract void onSetSelectSourceValue();
	}

	/**
	 * Looks up the account row whose number equals the card's account code and attaches it to the
	 * current value, showing its amount in the own-card block. An empty result changes nothing,
	 * and the amount line stays hidden.
	 */
	public class AccountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
	{

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle data)
		{
			// For any other id, or a bundle without the account code, no loader is made.
			if (id == LOADER_CARD_ACCOUNT && data.containsKey(EXTRA_LOADER_ACCOUNT))
			{
				String searchSt = data.getString(EXTRA_LOADER_ACCOUNT);
				String selection = "number = ?";
				String[] selectionArgs = new String[]{searchSt};
				return new CursorLoader(getContext(), RaltenorContract.Account.URI_CONTENT, null, selection, selectionArgs, null);
			}
			return null;
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{
			if (loader.getId() != LOADER_CARD_ACCOUNT)
			{
				// A reset for any id other than the account loader is treated as an error.
				throw new UnsupportedOperationException("no such loader with id=" + loader);
			}
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data)
		{
			// Only the first matching row is used.
			if (loader.getId() == LOADER_CARD_ACCOUNT && data.moveToFirst())
			{
				AccsAccItem item = ParserUtils.mapCursor(data, AccsAccItem.class);
				if (item != null)
				{
					selectSourceValue.ourRaltenorAccount = item;
					AQuery byId = new AQuery(llOurRaltenorCard);
					byId.id(R.id.textAccountDostupno).visible().text(AmountUtils.cleanNumberString(getContext(), selectSourceValue.ourRaltenorAccount.otb) + " " + selectSourceValue.ourRaltenorAccount.currency);
				}
			}
		}
	}

	/**
	 * Runs when card info says the entered card belongs to the user. It looks up the card row by
	 * the card id from that response. If a row is found, the value becomes the own card with that
	 * row; if not, only the logo is set from the response flags.
	 */
	public class CardLogoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
	{
		public final ImageView logoView;

		public CardLogoLoaderCallbacks(ImageView logoView)
		{
			this.logoView = logoView;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle data)
		{
			String cardId = null;

			if (getId() == id)
			{
				// With no response held, String.valueOf turns the null into the text "null", and
				// that text becomes the query argument.
				cardId = String.valueOf(selectSourceValue.cardInfoResponse != null ? String.valueOf(selectSourceValue.cardInfoResponse.cardId) : null);

			}
			else
			{
				// Only the loader id equal to this widget's view id is served.
				throw new UnsupportedOperationException();
			}
			return new CursorLoader(getContext(), RaltenorContract.Card.URI_CONTENT, null, "card_id = ? ", new String[]{cardId}, null);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{
			if (getId() != loader.getId())
			{
				throw new UnsupportedOperationException();
			}
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data)
		{
			if (getId() != loader.getId())
			{
				throw new UnsupportedOperationException();
			}
			// Read once here and used for every flag check below.
			CardInfoResponse cardInfoResponse = selectSourceValue.cardInfoResponse;
			if (data.moveToFirst())
			{
				// The matched row replaces the entered card, and the redraw then shows the
				// own-card block with its account lookup instead of the card-number block.
				selectSourceValue.ourRaltenorCard = ParserUtils.mapCursor(data, AccsCardItem.class);
				selectSourceValue.selectSourceType = SelectSourceValue.SelectSourceType.OUR_RALTENOR_CARD;
				fillValuesInUiThread();
			}
			else
			{
				if (cardInfoResponse != null && Boolean.TRUE.equals(cardInfoResponse.visa))
				{
					logoView.setImageResource(R.drawable.ic_visa_logo);
				}
				else if (cardInfoResponse != null && Boolean.TRUE.equals(cardInfoResponse.mastercard))
				{
					logoView.setImageResource(R.drawable.ic_mastercard_logo);
				}
				else if (cardInfoResponse != null && Boolean.TRUE.equals(cardInfoResponse.mir))
				{
					logoView.setImageResource(R.drawable.ic_mir_logo);
				}
				else
				{
					// No flag set, or no response held: the logo is hidden.
					logoView.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Differs from the base callback only after loading. It switches the value to the own-account
	 * type and redraws at once; with no matching row, the widget keeps every block hidden, as
	 * fillValues left it.
	 */
	public class OurAccountLoaderCallbacks extends AccountLoaderCallbacks
	{
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data)
		{
			if (loader.getId() == LOADER_CARD_ACCOUNT && data.moveToFirst())
			{
				AccsAccItem item = ParserUtils.mapCursor(data, AccsAccItem.class);
				if (item != null)
				{
					selectSourceValue.ourRaltenorAccount = item;
					selectSourceValue.selectSourceType = SelectSourceValue.SelectSourceType.OUR_RALTENOR_ACCOUNT;
					// Calls fillValues directly rather than the UI-thread helper used elsewhere.
					fillValues();
				}
			}
		}
	}

	/**
	 * Receives progress and results of the card-info request for one card row; the Handler binds
	 * to the Looper of the thread that creates the box.
	 */
	public class SelectResourceMessageBox extends MessageBox
	{
		public final ProgressBar progressBar;
		public final ImageView logoView;

		public SelectResourceMessageBox(ProgressBar progressBar, ImageView logoView)
		{
			super(new Handler());
			this.progressBar = progressBar;
			this.logoView = logoView;
		}

		@Override
		public void onReceiveMessage(int requestCode, int resultCode, Bundle resultData)
		{
			switch (resultCode)
			{
				case MessageBox.STATUS_RUNNING:
					// While the request runs, the spinner replaces the logo.
					progressBar.setVisibility(View.VISIBLE);
					logoView.setVisibility(View.GONE);
					break;
				case MessageBox.STATUS_FINISHED:
					progressBar.setVisibility(View.GONE);
					logoView.setVisibility(View.VISIBLE);
					// The reply is stored in the shared value, and the redraw reaches
					// fillCardView, which takes the cached branch because the number was recorded
					// before the request.
					selectSourceValue.cardInfoResponse = (CardInfoResponse) resultData.getSerializable("extra_results");
					fillValuesInUiThread();
					break;
				case MessageBox.STATUS_ERROR:

					// On error no response is stored; the spinner is hidden and the logo shown
					// again as it was.
					progressBar.setVisibility(View.GONE);
					logoView.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
}
