/*
 * Dialog that hosts a SelectOurAccountFragment for picking the debit account, with its own title
 * and close button. newInstance stores the AccountChooseParams as JSON and the tag id in the
 * arguments, and wraps an optional callback in a ResultReceiver. onCreate rebuilds the params and
 * a callback from those arguments, and onCreateView hands them to the embedded fragment. The
 * dialog dismisses itself on a configuration change, on pause or from the close button, so it does
 * not outlive a rotation or the screen going to the background.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseDialogFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.pay.AccountChooseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseParams;

/**
 * Фрагмент выбора счета списания
 */
public class SelectOurAccountDialogFragment extends BaseDialogFragment {
	public final static String EXTRA_ACCOUNT_CHOOSE_PARAMS = "extra_account_choose_params";
	public final static String EXTRA_TAG_ID = "extra_tag_id";
	public final static String EXTRA_CALLBACK = "extra_callback";
	
	public AccountChooseParams chooseParams;
	public int tagId;
	public AccsAccItem acc;
	public AccountChooseFragment.OnAccountSelectedCallback callback;

	/**
	 * Отображение диалога выбора счета.
	 * 
	 * @param params Параметры для получения списка счетов(см. {@link AccountChooseParams})
	 * @param tagId Сформированный идентификатор компонента
	 * @param callback Указанный пользователем обработчик события при выборе аккаунта
	 * @return Фрагмент диалогового окна
	 */
	public static DialogFragment newInstance(AccountChooseParams params,
			int tagId, final AccountChooseFragment.OnAccountSelectedCallback callback) {
		DialogFragment response = new SelectOurAccountDialogFragment();

		Bundle extras = new Bundle();
		extras.putString(EXTRA_ACCOUNT_CHOOSE_PARAMS, ParserUtils.newGson()
				.toJson(params));
		extras.putInt(EXTRA_TAG_ID, tagId);
		if (callback != null) {
			/* Обработчик передается в аргументах через ResultReceiver */
			extras.putParcelable(EXTRA_CALLBACK, new ResultReceiver(new Handler()) {
				@Override
				public void onReceiveResult(int resultCode, Bundle resultData) {
					if (callback != null) {
						callback.onAccountSelected();
					}
				}
			});
		}
		response.setArguments(extras);
		// The platform title bar is dropped, because onCreateView inflates its own title row.
		response.setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.tab_dialog_fragment);
		return response;
	}

	/**
	 * Отображение диалога выбора счета .
	 * 
	 * @param activity Родительская активность (для отображения диалога)
	 * @param params Параметры для получения списка счетов(см. {@link AccountChooseParams})
	 * @param tagId Сформированный идентификатор компонента
	 * @param callback Указанный пользователем обработчик события при выборе аккаунта
	 * или при отмене (см. {@link AccountChooseFragment.OnAccountSelectedCallback})
	 * 
	 * @return Отображаемый фрагмента диалогового окна
	 */
	public static DialogFragment showDialog(BaseFragmentActivity activity,
			AccountChooseParams params, int tagId,
			final AccountChooseFragment.OnAccountSelectedCallback callback) {
		FragmentManager fm = activity.getSupportFragmentManager();
		DialogFragment df = newInstance(params, tagId, callback);
		df.show(fm, null);
		return df;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Dismissing here and in onPause means the dialog is closed rather than kept across a
		// rotation or a trip to the background.
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If there are no arguments, chooseParams and callback both stay null.
		if (getArguments() != null) {
			String filtersJson = getArguments().getString(
					EXTRA_ACCOUNT_CHOOSE_PARAMS);
			// Missing or empty JSON falls back to default params, and prepare() runs in both
			// cases.
			if (!TextUtils.isEmpty(filtersJson)) {
				chooseParams = ParserUtils.newGson().fromJson(filtersJson,
						AccountChooseParams.class);
			} else {
				chooseParams = new AccountChooseParams();
			}
			chooseParams.prepare();
			if (getArguments().containsKey(EXTRA_TAG_ID)) {
				tagId = getArguments().getInt(EXTRA_TAG_ID, 0);
			}
			if (getArguments().containsKey(EXTRA_CALLBACK)) {
				// With a receiver in the arguments, a selection is forwarded to the caller's
				// callback and the dialog stays open; without one, a selection just dismisses the
				// dialog. Cancel is ignored either way.
				callback = new AccountChooseFragment.OnAccountSelectedCallback() {
					// Looked up when the anonymous callback is created, that is, during onCreate.
					ResultReceiver resultReceiver = getArguments().getParcelable(EXTRA_CALLBACK);
					@Override
					public void onAccountSelected() {
						resultReceiver.send(0, Bundle.EMPTY);
					}
					@Override
					public void onCancel() {
					}
				};
			} else {
				callback = new AccountChooseFragment.OnAccountSelectedCallback() {
					@Override
					public void onAccountSelected() {
						dismiss();
					}
					@Override
					public void onCancel() {
					}
				};
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dialog_fragmentholder,
				container, false);
		// заголовок
		TextView title = (TextView) v
				.findViewById(R.id.tv_fragmentDialogTitle);
		title.setText(R.string.viberite_schet);
		// кнопка закрытия
		View closeBtn = v.findViewById(R.id.tv_fragmentDialogClose);
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The child fragment gets this dialog's callback, which its newInstance wraps once more in
		// a ResultReceiver of its own.
		ft.replace(R.id.ll_dialogContent, SelectOurAccountFragment.newInstance(
				chooseParams, tagId, callback));
		ft.commit();
		setRightSideDialogPosition(v);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}
}
