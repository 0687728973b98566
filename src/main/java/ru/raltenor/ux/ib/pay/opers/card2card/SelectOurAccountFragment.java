/*
 * Account picker embedded by SelectOurAccountDialogFragment that, on top of the base account
 * choice, records the picked account in AdditionData under the component's tag id. Both factories
 * store the params as JSON and the tag id under the dialog's argument keys. The second factory
 * also turns a non-null callback into a ResultReceiver under EXTRA_CALLBACK.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.ib.pay.AccountChooseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseParams;

public class SelectOurAccountFragment extends AccountChooseFragment {
	
	/**
	 * Same arguments as the three-argument factory with a null callback, so no EXTRA_CALLBACK
	 * entry is written.
	 */
	public static Fragment newInstance(AccountChooseParams chooseParams, int tagId) {
		Fragment response = new SelectOurAccountFragment();
		Bundle extras = new Bundle();
		extras.putString(SelectOurAccountDialogFragment.EXTRA_ACCOUNT_CHOOSE_PARAMS, ParserUtils.newGson().toJson(chooseParams));
		extras.putInt(SelectOurAccountDialogFragment.EXTRA_TAG_ID, tagId);
		response.setArguments(extras);
		return response;
	}

	@Override
	public void setAccount(final AccsAccItem selectedItem) {
		// The stored value is a one-element JSON list holding the chosen item, keyed by the tag
		// id, plus the string "true" under a fixed flag key, both written from a TaskExecutor
		// task.
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

			@Override
			public void run(Object... params) {
				RaltenorContract.AdditionData.putString(getActivity(),
						String.valueOf(getTagId()), ParserUtils.newGson()
								.toJson(new ArrayList<AccsAccItem>(Collections
										.singletonList(selectedItem))));
				RaltenorContract.AdditionData.putString(getActivity(),
						"card_2_card_account_selected", String.valueOf(true));
			}
		}, getActivity());

		super.setAccount(selectedItem);
	}

	/**
	 * Фабричный метод создания фрагмента
	 * 
	 * @param chooseParams
	 *            Параметры фильтрации списка аккаунтов
	 * @param tagId
	 *            Ключ идентификатор компонента
	 * @param callback
	 *            обработчик события при выборе аккаунта, может быть null
	 */
	public static Fragment newInstance(AccountChooseParams chooseParams,
			int tagId, final OnAccountSelectedCallback callback) {
		Fragment response = new SelectOurAccountFragment();
		Bundle extras = new Bundle();
		extras.putString(SelectOurAccountDialogFragment.EXTRA_ACCOUNT_CHOOSE_PARAMS,
				ParserUtils.newGson().toJson(chooseParams));
		extras.putInt(SelectOurAccountDialogFragment.EXTRA_TAG_ID, tagId);
		if (callback != null) {
			// The receiver's Handler uses the caller's Looper; a send on it calls the callback's
			// onAccountSelected.
			extras.putParcelable(SelectOurAccountDialogFragment.EXTRA_CALLBACK, new ResultReceiver(
					new Handler()) {
				@Override
				public void onReceiveResult(int resultCode, Bundle resultData) {
					if (callback != null) {
						callback.onAccountSelected();
					}
				}
			});
		}
		response.setArguments(extras);
		return response;
	}

}
