package ru.raltenor.ux.ib.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.pay.AccountChooseActivity;
import ru.raltenor.ux.ib.pay.AccountChooseDialogFragment;
import ru.raltenor.ux.ib.pay.AccountChooseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseParams;
import ru.raltenor.ux.ib.pay.opers.card2card.SelectCardParams;
import ru.raltenor.ux.ib.pay.opers.card2card.SelectOurCardActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.SelectOurCardDialogFragment;
import ru.raltenor.ux.ib.pay.opers.card2card.SelectOurCardTabletFragment;

/**
 * Push settings menu: turning push on or off for this device, and the push packets of the client
 * as a whole, of chosen accounts or of chosen cards.
 * <p>
 * On phones the account and card choosers are activities that open {@link PushPacketsActivity}
 * with the choice; on tablets they are dialogs whose choice is read back from AdditionData, and
 * every sub-screen replaces this fragment.
 */
public class PushSettingsFragment extends BaseFragment {
    public static final String TAG = PushSettingsFragment.class.getSimpleName();

    /**
     * AdditionData keys under which the tablet choosers store the chosen accounts and cards.
     */
    public static final int TAG_CHOOSE_ACCOUNTS = R.id.bt_pushPacketsAccounts;
    public static final int TAG_CHOOSE_CARDS = R.id.bt_pushPacketsCards;

    public static PushSettingsFragment newInstance() {
        PushSettingsFragment fragment = new PushSettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_push_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.bt_pushActivate).setOnClickListener(v ->
                replaceHimself(PushActivateFragment.newInstance(), R.string.upravlenie_push));

        view.findViewById(R.id.bt_pushPacketsUser).setOnClickListener(v -> {
            if (isTablet()) {
                replaceHimself(PushPacketsFragment.newInstance(new PushPacketsParams()), R.string.obshaya_informaciya);
            } else {
                PushPacketsActivity.start(getActivity());
            }
        });

        view.findViewById(R.id.bt_pushPacketsAccounts).setOnClickListener(v -> chooseAccounts());
        view.findViewById(R.id.bt_pushPacketsCards).setOnClickListener(v -> chooseCards());
    }

    public final void chooseAccounts() {
        AccountChooseParams params = new AccountChooseParams();
        params.filterPushAccounts = true;
        params.canSelectAllAccounts = true;
        params.titleText = getString(R.string.po_schetam);
        if (isTablet()) {
            AccountChooseDialogFragment.showDialog((BaseFragmentActivity) getActivity(), TAG_CHOOSE_ACCOUNTS, params,
                    new AccountChooseFragment.OnAccountSelectedCallback() {
                        @Override
                        public void onAccountSelected() {
                            openChosen(TAG_CHOOSE_ACCOUNTS, AccsAccItem.class, R.string.po_schetam);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, true);
        } else {
            params.targetActivityName = PushPacketsActivity.class.getName();
            params.targetActivityRequestCode = PushPacketsActivity.REQUEST_CODE_PUSH_PACKETS;
            AccountChooseActivity.start(getActivity(), TAG_CHOOSE_ACCOUNTS, params);
        }
    }

    public final void chooseCards() {
        SelectCardParams params = new SelectCardParams();
        params.filterPushCards = true;
        params.canSelectAllCards = true;
        params.widgetId = TAG_CHOOSE_CARDS;
        if (isTablet()) {
            SelectOurCardDialogFragment.showDialog((BaseFragmentActivity) getActivity(), params,
                    new SelectOurCardTabletFragment.OnCardSelectedCallback() {
                        @Override
                        public void onCardSelected() {
                            openChosen(TAG_CHOOSE_CARDS, AccsCardItem.class, R.string.po_kartam);
                        }
                    });
        } else {
            params.targetActivityName = PushPacketsActivity.class.getName();
            params.targetActivityRequestCode = PushPacketsActivity.REQUEST_CODE_PUSH_PACKETS;
            SelectOurCardActivity.start(getActivity(), params);
        }
    }

    /**
     * Reads the JSON list a tablet chooser stored under the tag (off the UI thread) and opens the
     * push packets of those accounts or cards in place of this fragment.
     */
    public final void openChosen(int tag, Class<?> itemClass, int titleId) {
        TaskExecutor.execute(args -> {
            Activity activity = (Activity) args[0];
            String json = RaltenorContract.AdditionData.getString(activity, String.valueOf(tag));
            RaltenorContract.AdditionData.remove(activity, String.valueOf(tag));
            if (TextUtils.isEmpty(json))
                return;
            ArrayList list;
            try {
                list = ParserUtils.newGson().fromJson(json, TypeToken.getParameterized(ArrayList.class, itemClass).getType());
            } catch (Exception e) {
                Logger.e(e);
                return;
            }
            final PushPacketsParams params = new PushPacketsParams();
            if (itemClass == AccsAccItem.class) {
                params.accounts = list;
            } else {
                params.cards = list;
            }
            activity.runOnUiThread(() -> {
                if (!isAdded())
                    return;
                replaceHimself(PushPacketsFragment.newInstance(params), titleId);
            });
        }, getActivity());
    }

    /**
     * This menu starts no remote requests itself.
     */
    @Override
    public void onRemoteRunning(int requestId, Bundle data) {
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle data) {
    }

    @Override
    public void onRemoteError(int requestId, Bundle data) {
    }
}
