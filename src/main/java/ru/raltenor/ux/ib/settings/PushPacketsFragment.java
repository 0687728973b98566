/*
 * Loads push-notification packets from the server, shows them as a toggle list, and sends the
 * user's changes as a prepared document. The mode (whole user, accounts, or cards) is chosen from
 * the passed parameters in onViewCreated. onRefreshStarted sends a TAG_GET_PUSHES request for that
 * mode, and onRemoteFinished feeds the result to populateList and the adapter. Row clicks go to
 * togglePacket, which changes the shared packet objects in place and records them in two change
 * sets that drive the save button and the back-press prompt. save leads to prepareDocument, and a
 * successful TAG_PREPARE reply opens the confirmation screen.
 */
package ru.raltenor.ux.ib.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PushPacket;
import ru.raltenor.io.resp.PushPacketDoc;
import ru.raltenor.io.resp.PushPacketDocItem;
import ru.raltenor.io.resp.PushPacketsResponse;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.AccountDetailsFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Управление пуш-пакетами.
 */

public class PushPacketsFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the parameters and from which onCreate reads them
     * back.
     */
    public static final String EXTRA_PARAMS = "EXTRA_PARAMS";
    /**
     * Load and save modes, assigned once in onViewCreated. onRefreshStarted and prepareDocument
     * switch on them, and prepareDocument throws for any other value.
     */
    public static final int MODE_USER = 0;
    public static final int MODE_ACCOUNT = 1;
    public static final int MODE_CARD = 2;

    /**
     * Set in onCreate from the arguments. onViewCreated checks accounts before cards, so account
     * mode wins when both lists are present.
     */
    public PushPacketsParams params;

    /**
     * {@link ru.raltenor.ux.ib.settings.PushPacketsFragment#MODE_USER}, {@link ru.raltenor.ux.ib.settings.PushPacketsFragment#MODE_ACCOUNT},
     * {@link ru.raltenor.ux.ib.settings.PushPacketsFragment#MODE_CARD}
     */
    public int mode;

    /**
     * Placeholder that populateList shows in place of the list when there are no packets. It is
     * hidden while a load is running.
     */
    public View emptyView;

    /**
     * Made visible only when more than one account or card was passed in.
     */
    public View infoButton;

    /**
     * Счета, выбранные для отображения.
     * Если выбрано больше одного счета, список счетов в запрос не передается.
     */
    public final List<AccsAccItem> selectedAccounts = new ArrayList<>();

    /**
     * Карты, выбранные для отображения.
     * Если выбрано больше одной карты, список карт в запрос не передается.
     */
    public final List<AccsCardItem> selectedCards = new ArrayList<>();

    /**
     * Only one of these two views is visible at a time, chosen in setCards: the card's own details
     * for a single card, the "all cards" view otherwise.
     */
    public View allCardsSelectedView;
    public View cardChooseView;

    /**
     * Packets that are not in STATUS_ENABLED_CHECK and whose state now differs from the loaded
     * one. Each toggle adds or removes the packet, so membership flips with every switch, using
     * PushPacket's equals and hashCode.
     */
    public final Set<PushPacket> changedPackets = new HashSet<>();
    /**
     * Packets toggled while in STATUS_ENABLED_CHECK. They are only added here and are cleared only
     * by populateList.
     */
    public final Set<PushPacket> changedLockedPackets = new HashSet<>();

    public Button saveButton;
    public PushPacketsAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Request tags that route the onRemote* callbacks to the load branch or the prepare branch.
     */
    public static final int TAG_GET_PUSHES = 0;
    public static final int TAG_PREPARE = 1;

    /**
     * Passes the parameters through the arguments Bundle, so they are restored with the fragment.
     */
    public static PushPacketsFragment newInstance(PushPacketsParams params) {
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_PARAMS, params);
        PushPacketsFragment fragment = new PushPacketsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = (PushPacketsParams) getArguments().getSerializable(EXTRA_PARAMS);
        setHasOptionsMenu(true);
        // нажатие «Назад» передается во фрагмент, чтобы проверить
        // наличие несохраненных изменений перед выходом
        setUseProxyOnBackPressedToFragment(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_push_packets, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter forwards row clicks here. The info click opens the packet's event list, and
        // the switch click goes to togglePacket.
        adapter = new PushPacketsAdapter(new PushPacketsAdapter.OnPushPacketActionListener() {
            @Override
            public void onPushPacketInfoClick(PushPacket packet) {
                // On tablets the event list replaces this fragment, titled with the packet
                // description. On phones a separate activity is started.
                if (isTablet()) {
                    replaceHimself(PushEventsFragment.newInstance(packet.id), packet.description);
                } else {
                    PushEventsActivity.start(getActivity(), packet.id);
                }
            }

            @Override
            public void onPushPacketSwitch(PushPacket packet) {
                togglePacket(packet);
            }
        });
        recyclerView.setAdapter(adapter);
        setRefreshTarget(recyclerView);

        emptyView = view.findViewById(R.id.textView_empty);

        saveButton = (Button) view.findViewById(R.id.bt_save);
        saveButton.setOnClickListener(v -> save());
        infoButton = view.findViewById(R.id.ivQuestion);
        infoButton.setOnClickListener(v -> showInfoDialog());

        cardChooseView = view.findViewById(R.id.cardChoose);
        allCardsSelectedView = view.findViewById(R.id.allCardsSelected);

        // mode must be assigned before the setup call, because each setup path ends in
        // onRefreshStarted, which switches on mode to pick the request.
        if (params.accounts != null) {
            mode = MODE_ACCOUNT;
            setupAccountChooser(view);
        } else if (params.cards != null) {
            mode = MODE_CARD;
            setupCardChooser(view);
        } else {
            mode = MODE_USER;
            setupUserMode(view);
        }
    }

    /**
     * Сохранить изменения в настройках push-пакетов.
     */
    public final void save() {
        // Saving is refused with an information dialog while any packet still waits for a choice
        // (STATUS_ENABLED_CHECK).
        if (hasLockedPackets()) {
            String title = getString(R.string.informaciya);
            String message = getString(R.string.push_ne_otmechen_vibor);
            AlertDialogUtils.show(getActivity(), title, message);
        } else {
            prepareDocument();
        }
    }

    /**
     * Нельзя сохранить, если в списке есть пакеты в состоянии 2 (без выбора).
     */
    public final boolean hasLockedPackets() {
        // Scans the adapter's live list, so it sees states already changed by togglePacket. An
        // empty list returns false.
        for (PushPacket packet : adapter.packets) {
            if (packet.state == PushPacket.STATUS_ENABLED_CHECK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the account row and starts a load for all passed accounts.
     */
    public final void setupAccountChooser(View rootView) {
        rootView.findViewById(R.id.llAccChoose).setVisibility(View.VISIBLE);
        if (params.accounts != null) {
            setAccounts(params.accounts);
            if (params.accounts.size() > 1) {
                infoButton.setVisibility(View.VISIBLE);
            }
        }

        AccountChooseWidget chooseAccount = (AccountChooseWidget)rootView.findViewById(R.id.accChoose);
        AccsAccItem defaultSelectedAccount = null;
        // The widget is preselected only when exactly one account was passed. With two or more it
        // gets null.
        if (params.accounts != null && params.accounts.size() == 1) {
            // только 1 счет
            defaultSelectedAccount = params.accounts.get(0);
        }
        chooseAccount.setAccount(defaultSelectedAccount);
    }

    public final void setupCardChooser(View rootView) {
        rootView.findViewById(R.id.llCardChoose).setVisibility(View.VISIBLE);
        // The arrow is hidden in card mode.
        cardChooseView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        if (params.cards != null) {
            setCards(params.cards);
            if (params.cards.size() > 1) {
                infoButton.setVisibility(View.VISIBLE);
            }
        }

        // Tablets and phones use different backgrounds, applied to both card views.
        int bgRes = isTablet()? R.drawable.tab_item_background : R.drawable.abc_item_background_holo_light;
        cardChooseView.setBackgroundResource(bgRes);
        allCardsSelectedView.setBackgroundResource(bgRes);
    }

    /**
     * User mode has no chooser, so setup only starts the load.
     */
    public final void setupUserMode(View rootView) {
        onRefreshStarted();
    }

    /**
     * Replaces the current selection and reloads. It is meant for account mode, since
     * onRefreshStarted reads mode, not the argument.
     */
    public final void setAccounts(Collection<AccsAccItem> accounts) {
        selectedAccounts.clear();
        selectedAccounts.addAll(accounts);
        onRefreshStarted();
    }

    /**
     * The reload starts before the visibility switch below. Both read the freshly replaced
     * selectedCards.
     */
    public final void setCards(Collection<AccsCardItem> cards) {
        selectedCards.clear();
        selectedCards.addAll(cards);
        onRefreshStarted();

        // Exactly one card shows that card's details. Zero or several cards show the "all cards"
        // view.
        if (selectedCards.size() == 1) {
            allCardsSelectedView.setVisibility(View.GONE);
            cardChooseView.setVisibility(View.VISIBLE);
            AccountDetailsFragment.fillCardViewFromAccsCardItem(cardChooseView, selectedCards.get(0));
        } else {
            allCardsSelectedView.setVisibility(View.VISIBLE);
            cardChooseView.setVisibility(View.GONE);
        }
    }

    public final void showInfoDialog() {
        String title = getString(R.string.informaciya);
        AlertDialogUtils.show(getActivity(), title, R.layout.dialog_push_info);
    }

    @Override
    public void onRefreshStarted() {
        // Each branch reports its progress and result to onRemoteRunning and onRemoteFinished
        // under TAG_GET_PUSHES.
        switch (mode) {
            case MODE_USER: {
                RemoteRequest.startGetPushPacketsByUser(getActivity(), this.getMessageBox(), TAG_GET_PUSHES);
                break;
            }
            case MODE_ACCOUNT: {
                ArrayList<String> selectedAccountCodes = null;
                // Codes are sent only for a single selected account, as a one-element list. With
                // two or more accounts, null is passed, so no account list goes into the request.
                if (selectedAccounts.size() == 1) {
                    selectedAccountCodes = new ArrayList<>(Collections.singletonList(selectedAccounts.get(0).code));
                }
                RemoteRequest.startGetPushPacketsByAccount(getActivity(), this.getMessageBox(), TAG_GET_PUSHES, selectedAccountCodes);
                break;
            }
            case MODE_CARD: {
                ArrayList<String> selectedCardIds = null;
                // The same single-item rule applies to cards. The numeric card id is sent as a
                // string.
                if (selectedCards.size() == 1) {
                    selectedCardIds = new ArrayList<>(Collections.singletonList(String.valueOf(selectedCards.get(0).id)));
                }
                RemoteRequest.startGetPushPacketsByCard(getActivity(), this.getMessageBox(), TAG_GET_PUSHES, selectedCardIds);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no pending changes in either set, back proceeds at once. Otherwise a confirmation
        // dialog decides.
        if (changedPackets.size() == 0 && changedLockedPackets.size() == 0) {
            super.onBackPressed();
        } else {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            builder.setTitle(getString(R.string.podtverjdenie));
            builder.setMessage(getString(R.string.push_vihod));
            // Confirming runs the default back handling. Cancel has no listener and just closes
            // the dialog.
            builder.setSuccessListener(getString(R.string.prodoljit), () -> PushPacketsFragment.super.onBackPressed());
            // The dialog can't be dismissed by touching outside it, so the user must pick one of
            // the two buttons.
            builder.setCancelOnTouchOutside(false);
            builder.setCancelListener(getString(R.string.otmena), null);
            AlertDialogFragment alert = builder.build();

            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state. Any exception, such as getActivity() returning null once the fragment is
            // detached, is logged and no dialog appears.
            try {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(alert, null);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Старый статус данного pushPacket изменяется на противоположный.
     * Если пакет еще не менялся, он запоминается как измененный, при повторном переключении - забывается.
     * Если все изменения возвращают статус пакетов к исходному, кнопка "Сохранить" блокируется.
     */
    public final void togglePacket(PushPacket pushPacket) {
        // Trace: a packet loaded as DISABLED is added to changedPackets and becomes ENABLED, which
        // enables save. A second toggle removes it and sets it back to DISABLED, and with both
        // sets empty the button shows "no changes" again. A packet in ENABLED_CHECK goes into
        // changedLockedPackets and becomes ENABLED.
        if (pushPacket.state == PushPacket.STATUS_ENABLED_CHECK) {
            changedLockedPackets.add(pushPacket);
        } else {
            if (changedPackets.contains(pushPacket)) {
                changedPackets.remove(pushPacket);
            } else {
                changedPackets.add(pushPacket);
            }
        }

        // изменить
        if (pushPacket.state != PushPacket.STATUS_ENABLED) {
            pushPacket.state = PushPacket.STATUS_ENABLED;
        } else {
            pushPacket.state = PushPacket.STATUS_DISABLED;
        }

        // Save is enabled whenever either set is non-empty. A packet in changedLockedPackets keeps
        // it enabled even if later toggles restore its value.
        if (changedPackets.size() != 0 || changedLockedPackets.size() != 0) {
            saveButton.setEnabled(true);
            saveButton.setText(R.string.sohranit);
        } else {
            saveButton.setEnabled(false);
            saveButton.setText(R.string.net_izmenenii);
        }

        // Rebinds only this row, so its checkbox shows the new state and becomes enabled once the
        // packet leaves ENABLED_CHECK.
        adapter.notifyItemChanged(adapter.packets.indexOf(pushPacket));
    }

    /**
     * @param responseBody ответ сервера с массивом данных. Если null или список пуст - отображаем плейсхолдер
     */
    public final void populateList(PushPacketsResponse responseBody) {
        // Every load, including a failed one via populateList(null), makes the loaded list the new
        // baseline, so the earlier change records are dropped.
        changedPackets.clear();
        changedLockedPackets.clear();

        // A null response, a null list and an empty list are all treated alike: placeholder shown,
        // list hidden, save hidden.
        if (responseBody == null || responseBody.notificationList == null || responseBody.notificationList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.updatePackets(responseBody.notificationList);
            saveButton.setVisibility(View.VISIBLE);
            // A fresh list starts with save disabled and the "no changes" text until the first
            // toggle.
            saveButton.setText(R.string.net_izmenenii);
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle params) {
        // A list load hides save and the placeholder under the custom refresh animation. A prepare
        // request blocks pull-to-refresh and shows a progress bar.
        switch (tag) {
            case TAG_GET_PUSHES: {
                saveButton.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.GONE);
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;
            }
            case TAG_PREPARE: {
                setEnabledRefresh(false);
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            }
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle params) {
        switch (tag) {
            case TAG_GET_PUSHES: {
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // The request result arrives under "extra_results". It may be null, which
                // populateList shows as an empty list.
                PushPacketsResponse responseBody = (PushPacketsResponse) params.getSerializable("extra_results");
                populateList(responseBody);
                // The list is filled first, even for a non-success code, and the server error is
                // shown afterwards.
                if (responseBody != null && !responseBody.isResponseCodeSuccess()) {
                    responseBody.showError(this, null, null, null);
                }
                break;
            }
            case TAG_PREPARE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                setEnabledRefresh(true);

                // On success, three JSON strings go to the confirmation screen: the prepared
                // document, the whole prepare response, and the current packet list. A null
                // response shows nothing. A failure code shows the server error.
                DocPrepareResponse prepareResponse = (DocPrepareResponse) params.getSerializable("extra_results");
                if (prepareResponse != null && prepareResponse.isResponseCodeSuccess()) {
                    Gson gson = ParserUtils.newGson();
                    String docJson = gson.toJson(prepareResponse.doc);
                    String prepareResponseJson = gson.toJson(prepareResponse);

                    PushPacketsResponse dataResponse = new PushPacketsResponse();
                    // Wraps the adapter's live list, so it holds the toggled states, in a
                    // PushPacketsResponse, giving it the same shape as the load response.
                    dataResponse.notificationList = adapter.packets;
                    String dataResponseJson = gson.toJson(dataResponse);

                    if (isTablet()) {
                        replaceHimself(ConfirmationFragment.newInstance(docJson, DocType.IB_REQ_SMS_PHONE,
                                prepareResponseJson, null, dataResponseJson, null), R.string.podtverjdenie);
                    } else {
                        ConfirmationActivity.start(getActivity(), DocType.IB_REQ_SMS_PHONE, docJson, prepareResponseJson, null, dataResponseJson, null);
                    }
                } else if (prepareResponse != null) {
                    prepareResponse.showError(this, null, null, null);
                }
                break;
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle params) {
        // A failed load shows the empty placeholder and clears the change sets. A failed prepare
        // only stops the progress and re-enables refresh.
        switch (tag) {
            case TAG_GET_PUSHES:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                populateList(null);
                break;
            case TAG_PREPARE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                setEnabledRefresh(true);
                break;
        }
    }

    public final void prepareDocument() {
        // Builds one row per packet in user mode, and one row per packet and selected item in
        // account or card mode. Example: 3 packets and 2 selected accounts give 6 accountRows.
        PushPacketDoc doc = new PushPacketDoc();
        for (PushPacket pushPacket : adapter.packets) {
            // Only STATUS_ENABLED counts as on. save calls this only when no packet is left in
            // STATUS_ENABLED_CHECK.
            boolean isOn = pushPacket.state == PushPacket.STATUS_ENABLED;
            switch (mode) {
                case MODE_USER:
                    doc.clientRows.add(new PushPacketDocItem(pushPacket.id, isOn));
                    break;
                case MODE_ACCOUNT:
                    for (AccsAccItem acc : selectedAccounts) {
                        // Account rows carry the account's classified value. Card rows below carry
                        // the card's accClassified value and the card id, both as strings.
                        doc.accountRows.add(new PushPacketDocItem(pushPacket.id, isOn, String.valueOf(acc.classified)));
                    }
                    break;
                case MODE_CARD:
                    for (AccsCardItem card : selectedCards) {
                        doc.cardRows.add(new PushPacketDocItem(pushPacket.id, isOn, String.valueOf(card.accClassified), String.valueOf(card.id)));
                    }
                    break;
                default:
                    throw new IllegalStateException("Неизвестный mode.");
            }
        }

        Gson gson = ParserUtils.newGson();
        String json = gson.toJson(doc);
        // Locale.ROOT keeps the lowercased document type the same on every device locale.
        RemoteRequest.startPrepareDoc(this, TAG_PREPARE, DocType.IB_REQ_SMS_PHONE.name().toLowerCase(Locale.ROOT), gson.toJson(doc));
    }


    /**
     * Holds the packet list and passes row clicks to the listener, which is the fragment. It does
     * not change packet state itself.
     */
    public static class PushPacketsAdapter extends RecyclerView.Adapter<PushPacketViewHolder> {
        /**
         * This same list is read and its elements changed in place by the fragment (togglePacket,
         * hasLockedPackets, prepareDocument). Row positions follow its order.
         */
        public final List<PushPacket> packets = new ArrayList<>();
        public final OnPushPacketActionListener listener;

        public interface OnPushPacketActionListener {
            void onPushPacketInfoClick(PushPacket packet);
            void onPushPacketSwitch(PushPacket packet);
        }

        /**
         * Replaces the whole content and redraws every row.
         */
        public void updatePackets(Collection<PushPacket> packets) {
            this.packets.clear();
            this.packets.addAll(packets);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return packets.size();
        }

        public PushPacketsAdapter(OnPushPacketActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(PushPacketViewHolder holder, int position) {
            holder.bind(packets.get(position));
        }

        @Override
        public PushPacketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Listeners are attached once per holder. They read holder.packet at click time, so a
            // recycled holder reports the packet currently bound to it.
            PushPacketViewHolder holder = PushPacketViewHolder.createViewHolder(parent);
            // Toggling is wired to the dummy overlay view, not to the checkbox, so a click counts
            // even when the checkbox itself is disabled.
            holder.dummyView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPushPacketSwitch(holder.packet);
                }
            });
            holder.infoView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPushPacketInfoClick(holder.packet);
                }
            });
            return holder;
        }
    }

    public static class PushPacketViewHolder extends RecyclerView.ViewHolder {
        /**
         * The packet last bound to this holder, set in bind and read by the click listeners.
         */
        public PushPacket packet;

        public final TextView nameView;
        public final CheckBox checkBox;
        public final View infoView;
        public final View dummyView;

        public PushPacketViewHolder(View view) {
            super(view);
            infoView = view.findViewById(R.id.ivInfo);
            nameView = (TextView) view.findViewById(R.id.tvName);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            dummyView = view.findViewById(R.id.dummy);
        }

        public static PushPacketViewHolder createViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View row = inflater.inflate(R.layout.list_pushpacket, parent, false);
            return new PushPacketViewHolder(row);
        }

        public void bind(PushPacket packet) {
            this.packet = packet;
            nameView.setText(packet.description);
            // ENABLED and ENABLED_CHECK both show as checked. An ENABLED_CHECK packet gets a
            // disabled checkbox, which marks it as still needing a choice.
            checkBox.setChecked(packet.state != PushPacket.STATUS_DISABLED);
            checkBox.setEnabled(packet.state != PushPacket.STATUS_ENABLED_CHECK);
        }
    }
}
