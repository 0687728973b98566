/*
 * Shows one limit of one card and sends a request to change it. onCreate reads the card, the
 * limit, the card ids and the account type from the arguments, and onCreateView fills in the card
 * header and the current values. It also sets up a switch whose LEFT side keeps the maximum and
 * whose RIGHT side takes a typed value. Each onResume restarts loader FIRST, which queries the
 * card-limits provider by cardId and limitId. If that query returns no row and cardIds is set, a
 * remote fetch runs, and when it finishes loader SECOND re-reads the provider. The next button
 * validates the input, builds a JSON modify request and prepares the document, and a successful
 * response opens the confirmation screen.
 */
package ru.raltenor.ux.ib.limits;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardLimit;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.CardId;
import ru.raltenor.io.resp.pay.doc.IbReqGroupCardLimModify;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.CardImageView;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.Switch;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.AccountDetailsFragment;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Фрагмент настройки лимитов по конкретной карточке.
 */
@DataChecker.DataCheckerContainer
public class ChangeOneCardLimitFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = ChangeOneCardLimitFragment.class.getSimpleName();
	/**
	 * Both loaders run the same query. FIRST may start a remote fetch when its cursor is empty.
	 * SECOND only re-reads after that fetch, so an empty result there does not start another
	 * request.
	 */
	public static final int LOADER_CARD_LIMITS_SECOND = 3;
	public static final int LOADER_CARD_LIMITS_FIRST = 2;
	/**
	 * Argument keys, written by newInstance and read by readArguments.
	 */
	public static final String EXTRA_CARD_LIMIT = "extra_card_limit";
	public static final String EXTRA_CARD_ITEM = "extra_card_item";
	public static final String EXTRA_CARDS_IDS = "extra_cards_ids";
	public static final String EXTRA_ACCOUNT_TYPE = "extra_account_type";
	public View rootView;
	/**
	 * Must be present in the arguments, because the menu and the view setup read its fields
	 * without a null check.
	 */
	public AccsCardItem cardItem;
	/**
	 * Starts as the argument value and is replaced by the first cursor row on each load. Its
	 * cardId and limitId key both the loader query and the modify request.
	 */
	public CardLimit cardLimit;

	/**
	 * Remote request tags. They are numbered apart from the loader ids and are dispatched in the
	 * onRemote callbacks.
	 */
	public static final int TAG_PREPARE_DOC = 1;
	public static final int TAG_GET_CARD_LIMITS = 4;
	public Switch limitSwitch;
	@DataChecker.DataCheckerField
	public EditText requestEdit;
	public LinearLayout requestLayout;
	@DataChecker.DataCheckerField
	public EditText commentEdit;
	/**
	 * Only used to request limits from the server when the local query is empty; null means no
	 * request is made.
	 */
	public long[] cardIds;
	public Gson gson;
	public LinearLayout editLimitBlock;
	public View delimiterView;
	public View limitLabelView;
	/**
	 * A value of 1, combined with a supplementary card, hides the ll_newValues block in
	 * onCreateView.
	 */
	public int accountType;
	public ImageView currencyImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before onCreateView, which reads cardItem and cardLimit.
		readArguments();
	}

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateActionBarOptionsMenu(menu, inflater);
		// Boolean.TRUE.equals treats a null flag as not supplementary, so the menu is inflated for
		// null or false.
		if (!Boolean.TRUE.equals(cardItem.supplementary)) {
			inflater.inflate(R.menu.menu_changecardlimit, menu);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case LOADER_CARD_LIMITS_FIRST:
		case LOADER_CARD_LIMITS_SECOND:
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			// toString requires both ids to be non-null; they are passed as string selection args
			// for the two placeholders.
			String idStr = cardLimit.cardId.toString();
			String limitIdStr = cardLimit.limitId.toString();
			String[] selectionArgs = new String[] { idStr, limitIdStr };
			return new CursorLoader(getActivity(),
					RaltenorContract.CardLimits.URI_CONTENT,
					null,
					"cardId = ? AND limitId = ? ",
							selectionArgs, null);
		}
		throw new UnsupportedOperationException("no such handler loader by tag "
				+ id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.fragment_changecardlimit,
				container, false);

		// The layout may hold either a row-account view or an ex_ll_card block, and only the one
		// found is filled.
		View accountCardView = rootView.findViewById(R.id.layout_rowaccount);
		if (accountCardView != null) {
			AccountDetailsFragment.fillCardViewFromAccsCardItem(
					accountCardView, cardItem);
			accountCardView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
		} else {
			View exListLL = rootView.findViewById(R.id.ex_ll_card);
			if (exListLL != null) {
				CardImageView cardView = (CardImageView) exListLL
						.findViewById(R.id.iv_card);
				BaseFragmentUtils.aq(cardView).image(cardItem.getPhotoUrl());

				cardView.setCard(cardItem);
				((TextView) exListLL.findViewById(R.id.tv_cardStatus))
				.setText(cardItem.statusDesc);
			}
		}

		//заполнение старых значений
		fillFields();

		if (accountType == 1) {
			if (cardItem.supplementary != null
					&& cardItem.supplementary.equals(true)) {
				//если карта дополнительная
				View oldValues = rootView.findViewById(R.id.ll_newValues);
				if (oldValues != null) {
					oldValues.setVisibility(View.GONE);
				}
			}
		}

		limitSwitch = (Switch) rootView.findViewById(R.id.sw_limitValue);
		requestEdit = (EditText) rootView.findViewById(R.id.ed_request);
		requestLayout = (LinearLayout) rootView.findViewById(R.id.ll_request);
		editLimitBlock = (LinearLayout) rootView
				.findViewById(R.id.tab_ll_editLimitBlock);
		delimiterView = rootView.findViewById(R.id.delimiter_request);
		limitLabelView = rootView.findViewById(R.id.tab_tv_limitLabel);
		currencyImage = (ImageView) rootView.findViewById(R.id.iv_currency);

		/*вручную скрываем контейнер с вожможностью задать лимит*/
		requestLayout.setVisibility(View.GONE);
		
		// Monetary limits get a decimal hint and a currency icon taken from limitUnit. Other limit
		// types get the integer hint "0" and no icon.
		if (CardLimit.LimitType.MONETARY.equals(cardLimit.limitType)) {
			requestEdit.setHint(getString(R.string._0_00));
			currencyImage.setImageResource(RaltenorContract.Curr
					.getCurrDrawableTextArea(cardLimit.limitUnit));
				if (CardLimit.LimitType.MONETARY.equals(cardLimit.limitType)) {
					currencyImage.setImageResource(RaltenorContract.Curr
							.getCurrDrawableTextArea(cardLimit.limitUnit));
				} else {
					currencyImage.setVisibility(View.GONE);
				}
		} else {
			requestEdit.setHint("0");
			currencyImage.setVisibility(View.GONE);
		}

		commentEdit = (EditText) rootView.findViewById(R.id.ed_comment);

		// LEFT means keep the maximum and hide the input; RIGHT means enter a new value.
		limitSwitch.setOnSwitchListener(new Switch.OnSwitchListener() {

			@Override
			public void onSwitch(Switch.SwitchButton switchButton) {
				switch (switchButton) {
				case LEFT:
					hideEditBlockOf(ChangeOneCardLimitFragment.this);
					break;
				case RIGHT:
					showEditBlockOf(ChangeOneCardLimitFragment.this);
					break;
				}
			}
		});

		((Button) rootView.findViewById(R.id.bt_next))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendRequestOf(ChangeOneCardLimitFragment.this);
					}
				});

		// The switch position is set first and then the block is shown or hidden explicitly, so
		// the visibility does not depend on whether setCheckedButton notifies the listener.
		if (cardLimit.isLimitMax()) {
			/*если указано, что сумма максимальная*/
			limitSwitch.setCheckedButton(Switch.SwitchButton.LEFT);
			hideEditBlock();
		} else {
			limitSwitch.setCheckedButton(Switch.SwitchButton.RIGHT);
			if (CardLimit.LimitType.MONETARY.equals(cardLimit.limitType)) {
				// Non-monetary limits are truncated by intValue, so 5.7 shows as "5". Both
				// branches need limit to be non-null.
				requestEdit.setText(cleanNumberDouble(cardLimit.limit));
			} else {
				requestEdit.setText(String.valueOf(cardLimit.limit.intValue()));
			}
			showEditBlock();
		}

		return rootView;
	}

	/**
	 * Reads the value from the same source as buildModifyRequest: the typed text when RIGHT is
	 * checked, otherwise CardLimit.getMaxLimitString. If parseDoubleOrNull yields null, it scrolls
	 * to and animates requestEdit and returns false.
	 */
	public final boolean validateValue() {
		//валидируем правильно введена сумма
		String value;
		//если новое значение не максимальное
		if (Switch.SwitchButton.RIGHT.equals(limitSwitch.getCheckedButton())) {
			value = requestEdit.getText().toString();
		} else {
			value = CardLimit.getMaxLimitString(cardLimit);
		}
		Double parseDouble = ParserUtils.parseDoubleOrNull(value);
		if (parseDouble == null) {
			BaseFragmentUtils.scrollAndAnimate(requestEdit);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Static forwarders called from the anonymous listeners in onCreateView.
	 */
	public static void hideEditBlockOf(ChangeOneCardLimitFragment fragment) {
		fragment.hideEditBlock();
	}

	public static void showEditBlockOf(ChangeOneCardLimitFragment fragment) {
		fragment.showEditBlock();
	}

	public static void sendRequestOf(ChangeOneCardLimitFragment fragment) {
		fragment.sendRequest();
	}

	/**
	 * Stops the CUSTOM_VIEW animation that onCreateLoader started; an unknown loader id throws.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LOADER_CARD_LIMITS_FIRST:
		case LOADER_CARD_LIMITS_SECOND:
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			break;
		default:
			throw new UnsupportedOperationException(
					"no such handler loader by tag " + loader.getId());
		}
	}

	/**
	 * Only stops the progress bar started in onRemoteRunning; no message is shown for these tags.
	 */
	@Override
	public void onRemoteError(int tag, Bundle errorBundle) {
		switch (tag) {
		case TAG_PREPARE_DOC:
		case TAG_GET_CARD_LIMITS:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;
		default:
			throw new UnsupportedOperationException("not found tag by id " + tag);
		}
	}

	/**
	 * An empty comment becomes null. The value is parsed in the same way validateValue checks it,
	 * so call this only after validation passes. The cards list holds exactly one CardId, built
	 * from cardLimit.cardId, and the cardIds array is not used here.
	 */
	public final String buildModifyRequest() {
		IbReqGroupCardLimModify modifyLimit = new IbReqGroupCardLimModify();
		modifyLimit.comment = commentEdit.getText().toString();
		if (TextUtils.isEmpty(modifyLimit.comment)) {
			modifyLimit.comment = null;
		}
		modifyLimit.limitId = cardLimit.limitId;
		//если новое значение не максимальное
		String value;
		if (Switch.SwitchButton.RIGHT.equals(limitSwitch.getCheckedButton())) {
			value = requestEdit.getText().toString();
		} else {
			value = CardLimit.getMaxLimitString(cardLimit);
		}
		modifyLimit.value = ParserUtils.parseDoubleOrNull(value);
		modifyLimit.cards = new ArrayList<CardId>();
		CardId cardId = new CardId();
		cardId.cardId = cardLimit.cardId;
		modifyLimit.cards.add(cardId);

		return getGson().toJson(modifyLimit);
	}

	/**
	 * Created on first use and then reused for the request JSON and the confirmation JSON.
	 */
	public final Gson getGson() {
		if (gson == null) {
			gson = ParserUtils.newGson();
		}
		return gson;
	}

	@Override
	public void onRemoteFinished(int tag, Bundle resultBundle) {
		switch (tag) {
		case TAG_PREPARE_DOC:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			// The response is read from the "extra_results" key. On success, the doc, the whole
			// response and cardLimit are each serialized to JSON for the confirmation step.
			DocPrepareResponse prepareDocResponse = (DocPrepareResponse) resultBundle
					.getSerializable("extra_results");
			if (prepareDocResponse.isResponseCodeSuccess()) {
				String jsonDoc = getGson().toJson(prepareDocResponse.doc);
				String jsonParams = getGson().toJson(prepareDocResponse);
				DocType docType = DocType.IB_REQ_GROUP_CARD_LIM_MODIFY;

				String jsonCards = getGson().toJson(cardLimit);

				// On a tablet, a ConfirmationFragment replaces this fragment in place; otherwise
				// ConfirmationActivity is started.
				if (isTablet()) {
					ConfirmationFragment frag = ConfirmationFragment
							.newInstance(jsonDoc, docType, jsonParams, null,
									jsonCards, null);
					replaceHimself(frag, R.string.izmenenie_limita);
				} else {
					ConfirmationActivity.start(getActivity(), docType, jsonDoc,
							jsonParams, null, jsonCards, null);
				}
			} else if (prepareDocResponse.isResponseCodeFail()) {
				prepareDocResponse.showError(this, null, null,
						(TextView) rootView.findViewById(R.id.tv_error));
			} else {
				prepareDocResponse.showError(this, null, null, null);
			}
			break;
		case TAG_GET_CARD_LIMITS:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			// Re-reads the provider through SECOND, which does not fetch again if the cursor is
			// still empty.
			getLoaderManager().restartLoader(LOADER_CARD_LIMITS_SECOND,
					Bundle.EMPTY, this);
			break;
		default:
			throw new UnsupportedOperationException("not found tag by id " + tag);
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle running) {
		switch (tag) {
		case TAG_PREPARE_DOC:
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;
		case TAG_GET_CARD_LIMITS:
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;
		default:
			throw new UnsupportedOperationException("not found tag by id " + tag);
		}
	}

	/**
	 * Each view is null-checked, so a layout missing any of them still works.
	 */
	public final void hideEditBlock() {
		if (requestLayout != null) {
			requestLayout.setVisibility(View.GONE);
		}
		if (limitLabelView != null) {
			limitLabelView.setVisibility(View.GONE);
		}
		if (delimiterView != null) {
			delimiterView.setVisibility(View.GONE);
		}
		if (editLimitBlock != null) {
			editLimitBlock.setVisibility(View.GONE);
		}
	}

	public final void sendRequest() {
		// Locale.ROOT keeps the lowercasing of the enum name the same under every device locale.
		String docType = DocType.IB_REQ_GROUP_CARD_LIM_MODIFY.name()
				.toLowerCase(Locale.ROOT);

		// The request starts only after validation passes, and its progress and result come back
		// under TAG_PREPARE_DOC.
		if (validateValue()) {
			RemoteRequest.startPrepareDoc(this, TAG_PREPARE_DOC, docType,
					buildModifyRequest());
		}
	}

	public final void showEditBlock() {
		if (requestLayout != null) {
			requestLayout.setVisibility(View.VISIBLE);
		}
		if (requestEdit != null) {
			// Showing the block also moves focus to the input.
			requestEdit.requestFocus();
		}
		if (limitLabelView != null) {
			limitLabelView.setVisibility(View.VISIBLE);
		}
		if (delimiterView != null) {
			delimiterView.setVisibility(View.VISIBLE);
		}
		if (editLimitBlock != null) {
			editLimitBlock.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when cardLimit is null. It is called from onCreateView and again whenever a
	 * loader delivers a row.
	 */
	public void fillFields() {
		if (cardLimit == null) {
			return;
		}
		((TextView) rootView.findViewById(R.id.tv_typeOfLimit)).setText(cardLimit.limitTitle);
		((TextView) rootView.findViewById(R.id.tv_period)).setText(cardLimit.cycleType);
		((TextView) rootView.findViewById(R.id.tv_limit)).setText(cardLimit.getLimit(getActivity()));
		((TextView) rootView.findViewById(R.id.tv_used)).setText(cardLimit.getUsedLimit(getActivity()));
		((TextView) rootView.findViewById(R.id.tv_remain)).setText(cardLimit.getRemain(getActivity()));
		
	}

	/**
	 * Every key is optional; an absent key leaves its field at the default, null or 0 for
	 * accountType.
	 */
	public final void readArguments() {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}

		if (args.containsKey(EXTRA_CARDS_IDS)) {
			cardIds = args.getLongArray(EXTRA_CARDS_IDS);
		}
		if (args.containsKey(EXTRA_CARD_ITEM)) {
			cardItem = (AccsCardItem) args.getSerializable(EXTRA_CARD_ITEM);
		}
		if (args.containsKey(EXTRA_CARD_LIMIT)) {
			cardLimit = (CardLimit) (args.getSerializable(EXTRA_CARD_LIMIT));
		}
		if (args.containsKey(EXTRA_ACCOUNT_TYPE)) {
			accountType = args.getInt(EXTRA_ACCOUNT_TYPE);
		}
	}

	public static ChangeOneCardLimitFragment newInstance(AccsCardItem cardItem,
			long[] cardIds, CardLimit cardLimit, int accountType) {
		ChangeOneCardLimitFragment fragment = new ChangeOneCardLimitFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_CARD_ITEM, cardItem);
		bundle.putLongArray(EXTRA_CARDS_IDS, cardIds);
		bundle.putSerializable(EXTRA_CARD_LIMIT, cardLimit);
		bundle.putInt(EXTRA_ACCOUNT_TYPE, accountType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		/*отправляем запрос на новые данные по лимитам*/
		getLoaderManager().restartLoader(LOADER_CARD_LIMITS_FIRST, Bundle.EMPTY,
				this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_CARD_LIMITS_FIRST:
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			// The first row replaces the limit passed in the arguments, so the screen shows the
			// provider's newer values.
			ParserUtils.logAllRows(data);
			if (data.moveToFirst()) {
				cardLimit = ParserUtils.mapCursor(data, CardLimit.class);
				fillFields();
			} else {
				if (cardIds != null) {
					/*если ни одной записи, то запрашиваем*/
					Long[] cardIdsLong = new Long[cardIds.length];
					for (int i = 0; i < cardIds.length; i++) {
						cardIdsLong[i] = cardIds[i];
					}

					RemoteRequest.startGetCardLimits(getActivity(), getMessageBox(),
							TAG_GET_CARD_LIMITS, cardIdsLong);
				}
			}
			break;
		case LOADER_CARD_LIMITS_SECOND:
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			// An empty cursor here leaves the current values on screen.
			if (data.moveToFirst()) {
				cardLimit = ParserUtils.mapCursor(data, CardLimit.class);
				fillFields();
			}
			break;
		default:
			throw new UnsupportedOperationException(
					"no such handler loader by tag " + loader.getId());
		}
	}
}
