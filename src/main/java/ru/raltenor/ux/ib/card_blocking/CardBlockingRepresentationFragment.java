/*
 * Shows a card-blocking request whose choices depend on the card. An ordinary card offers block
 * causes as radio buttons. A display card first offers a choice between blocking payments and
 * blocking the code generator. Cause buttons start hidden, and when the server's list of causes
 * arrives in onRemoteFinished only the causes it names become visible. Picking a cause swaps the
 * matching detail fragment into fl_details and hands it the server's data for that cause.
 * RadioGroupHelper keeps the cause buttons mutually exclusive, and client info fills the statement
 * texts with the client's name and card number.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardBlockCause;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.PriorInfoCardBlockCausesResponse;
import ru.raltenor.io.resp.pay.ClientInfo;
import ru.raltenor.io.resp.pay.doc.CardId;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

public class CardBlockingRepresentationFragment extends BaseFragment
{

    public static final String TAG = CardBlockingRepresentationFragment.class.getSimpleName();
    /**
     * These are the request ids given to RemoteRequest and switched on in the three onRemote
     * callbacks. Any other id reaching those callbacks throws UnsupportedOperationException.
     */
    public static final int TAG_GET_CARD_BLOCK_CAUSES = 1;
    public static final int TAG_GET_CARD_BLOCK_PARAMS = 2;

    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";

    /*
     * NOTE: INSTANCE STATE *
     */

    public AccsCardItem cardItem;


    /**
     * This map is filled from the server response and keyed by cause name. It decides which cause
     * buttons become visible and supplies the cause handed to each detail fragment. A cause
     * missing here leaves its button hidden.
     */
    public HashMap<CardBlockCause.CardBlockCauseName, PriorInfoCardBlockCause> causesByName = new HashMap<CardBlockCause.CardBlockCauseName, PriorInfoCardBlockCause>();
    /**
     * This map is filled in onViewCreated, so every button is registered before any server result
     * is applied.
     */
    public HashMap<CardBlockCause.CardBlockCauseName, RadioButton> causeButtonsByName = new HashMap<CardBlockCause.CardBlockCauseName, RadioButton>();

    /*
     * NOTE: UI STATE *
     */

    public RadioGroupHelper radioGroupHelper;


    public static CardBlockingRepresentationFragment newInstance(AccsCardItem cardItem)
    {
        CardBlockingRepresentationFragment fragment = new CardBlockingRepresentationFragment();
        fragment.setArguments(buildArgs(cardItem));
        return fragment;
    }

    public static Bundle buildArgs(AccsCardItem cardItem)
    {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ACCS_CARD_ITEM, cardItem);
        return args;
    }

    /*
     * NOTE: UI CREATION *
     */

    public ViewGroup headerContainer;
    public RadioGroup headerDisplayRadioGroup;
    public RadioButton payBlockButton;
    public RadioButton codeGeneratorButton;
    public ViewGroup causesContainer;
    public FrameLayout detailsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, as newInstance sets it. cardItem is dereferenced later in
        // bindViews and onActivityCreated.
        cardItem = (AccsCardItem) getArguments().getSerializable(EXTRA_ACCS_CARD_ITEM);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater factory, ViewGroup container, Bundle savedInstanceState)
    {
        return factory.inflate(R.layout.fragment_card_block_representation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadClientInfo();
        // A blocked card skips the cause request, so its cause buttons stay hidden. A blocked
        // display card still gets the code generator option from bindViews.
        if (!cardItem.isCardBlocked())
        {
            CardId cardId = new CardId();
            cardId.cardId = cardItem.id;
            // The outcome comes back through onRemoteRunning, onRemoteFinished or onRemoteError
            // with TAG_GET_CARD_BLOCK_CAUSES as the id.
            RemoteRequest.startGetPriorInfoCardBlockCauses(this, TAG_GET_CARD_BLOCK_CAUSES, cardId, "ib_card_block");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        // The helper must exist before the addCauseRadioButton calls below, which register every
        // button with it. onViewCreated runs before onActivityCreated, so the buttons are
        // registered before the cause request starts.
        radioGroupHelper = new RadioGroupHelper(new RadioGroupHelper.OnRadioChangeListener()
        {

            @Override
            public void onRadioChange(int buttonResId, boolean checked)
            {
                // Clicking a cause that is already checked still reports checked as true, which
                // shows that cause's detail fragment again.
                if (checked)
                    onRadioButtonCardBlockSelected(buttonResId);
            }
        });

        RadioButton cardStolen = (RadioButton) view.findViewById(R.id.rb_cardStolen);
        RadioButton cardDamaged = (RadioButton) view.findViewById(R.id.rb_damaged);
        RadioButton cardUnauthorized = (RadioButton) view.findViewById(R.id.rb_unauthorized);
        RadioButton cardTemporally = (RadioButton) view.findViewById(R.id.rb_temporally);

        addCauseRadioButton(CardBlockCause.CardBlockCauseName.stolen, cardStolen);
        addCauseRadioButton(CardBlockCause.CardBlockCauseName.broken, cardDamaged);
        addCauseRadioButton(CardBlockCause.CardBlockCauseName.illegal_access, cardUnauthorized);
        addCauseRadioButton(CardBlockCause.CardBlockCauseName.temporary, cardTemporally);
    }

    public final void bindViews(View view)
    {
        headerContainer = (ViewGroup) view.findViewById(R.id.ll_headerCardBlock);
        headerDisplayRadioGroup = (RadioGroup) view.findViewById(R.id.rg_headerDisplayCardBlock);
        causesContainer = (ViewGroup) view.findViewById(R.id.ll_cardsBlockingCauses);
        detailsContainer = (FrameLayout) view.findViewById(R.id.fl_details);

        payBlockButton = (RadioButton) view.findViewById(R.id.rb_blockPay);
        codeGeneratorButton = (RadioButton) view.findViewById(R.id.rb_blockCodeGenerator);

        // The listener is attached before the check calls below, so a programmatic check there
        // also opens the matching detail view.
        headerDisplayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
            {
                onRadioButtonHeaderDisplayCardSelected(checkedId);
            }
        });

        // An ordinary card goes straight to the cause list. A display card keeps the list hidden
        // until the payment option is chosen.
        if (!cardItem.isDisplayCard())
        {
            headerContainer.setVisibility(View.VISIBLE);
            headerDisplayRadioGroup.setVisibility(View.GONE);
            causesContainer.setVisibility(View.VISIBLE);
        } else
        {
            headerContainer.setVisibility(View.GONE);
            headerDisplayRadioGroup.setVisibility(View.VISIBLE);
            causesContainer.setVisibility(View.GONE);

            // If both the card and its code generator are blocked, both branches run. The later
            // check leaves rb_blockPay checked, with both header buttons hidden.
            if (cardItem.isCardBlocked())
            {
                payBlockButton.setVisibility(View.GONE);
                headerDisplayRadioGroup.check(R.id.rb_blockCodeGenerator);
            }
            if (cardItem.isCodeGeneratorBlocked())
            {
                codeGeneratorButton.setVisibility(View.GONE);
                headerDisplayRadioGroup.check(R.id.rb_blockPay);
            }
        }
    }

    /*
     * NOTE: UI OPERATION *
     */

    public final void loadClientInfo()
    {
        // The callback runs off the main thread, so text changes are posted to the UI thread.
        RaltenorContract.Ticket.getClientInfo(getActivity(), new RaltenorContract.Ticket.Callback<ClientInfo>()
        {

            @Override
            public void callbackInBackground(final Context context, final ClientInfo clientInfo)
            {
                // Once the fragment is detached there is no activity to post to, so the callback
                // stops here.
                if (!isAdded())
                    return;

                getActivity().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Checked again because the fragment can be removed between posting and
                        // running. getView is only touched while the fragment is added.
                        if (!isAdded())
                            return;

                        TextView caption = (TextView) getView().findViewById(R.id.tv_caption);
                        caption.setText(getString(R.string.v_oao_akb_raltenor__ot_x, clientInfo.fullName));

                        TextView statement = (TextView) getView().findViewById(R.id.tv_statement);
                        statement.setText(getString(R.string.ya_x_proshu_zablokirovat_kartu_n_x, clientInfo.fullName, cardItem.number));

                        // rb_blockPay is a RadioButton, and it is read through its TextView base
                        // to set its label.
                        TextView blockPay = (TextView) getView().findViewById(R.id.rb_blockPay);
                        blockPay.setText(getString(R.string.ya_x_proshu_zablokirovat_kartu_n_x_kak_latejnoe_sredstvo, clientInfo.fullName, cardItem.number));
                    }

                });
            }
        });
    }

    public final void revealCauseButtons()
    {
        // The loop walks the server's causes rather than the buttons, so a button shows only if
        // its cause came from the server and it is registered. For example, a response naming
        // stolen and temporary reveals rb_cardStolen and rb_temporally and leaves the other two
        // hidden.
        for (CardBlockCause.CardBlockCauseName cause : causesByName.keySet())
        {
            if (causeButtonsByName.containsKey(cause))
                causeButtonsByName.get(cause).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives radio behaviour to buttons that no RadioGroup manages. A click on any registered
     * button unchecks the others by id, then reports the clicked button's state to the listener.
     */
    public static class RadioGroupHelper implements View.OnClickListener
    {
        public List<RadioButton> buttons = new ArrayList<RadioButton>();
        public OnRadioChangeListener listener;

        public RadioGroupHelper(OnRadioChangeListener listener)
        {
            this.listener = listener;
        }

        public interface OnRadioChangeListener
        {
            void onRadioChange(int buttonResId, boolean checked);
        }

        public final void uncheckOthers(int buttonResId)
        {
            // Buttons are matched by view id, so two registered buttons sharing an id would not
            // uncheck each other.
            for (RadioButton button : buttons)
                if (button.getId() != buttonResId)
                    button.setChecked(false);
        }

        public void add(RadioButton button)
        {
            buttons.add(button);
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // By the time onClick runs, the clicked RadioButton has already checked itself, so
            // only the others need clearing.
            uncheckOthers(view.getId());
            if (listener != null)
                listener.onRadioChange(view.getId(), ((RadioButton) view).isChecked());
        }

        /**
         * Called from onDestroyView. onViewCreated builds a fresh helper for the next view, and a
         * released helper cannot take add calls because its list is null.
         */
        public void release()
        {
            buttons.clear();
            buttons = null;
            listener = null;
        }
    }

    public void addCauseRadioButton(CardBlockCause.CardBlockCauseName causeName, RadioButton button)
    {
        // The button stays hidden until revealCauseButtons finds its cause in the server response.
        button.setVisibility(View.GONE);
        radioGroupHelper.add(button);
        // When the view is recreated, the new button replaces the old one stored for the same
        // cause.
        causeButtonsByName.put(causeName, button);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        radioGroupHelper.release();
    }

    public void hideDetailsFragment()
    {
        detailsContainer.setVisibility(View.GONE);
    }

    public Fragment findFragment(String tag)
    {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    public void showDetailsFragment(Fragment f, String tag)
    {
        // Whatever sits in fl_details is replaced. A non-null tag also puts the transaction on the
        // back stack, so Back returns to the previous detail. Every caller in this class passes a
        // tag.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fl_details, f, tag);
        if (tag != null)
            ft.addToBackStack(null);
        ft.commit();

        detailsContainer.setVisibility(View.VISIBLE);
    }

    public void showBrokenFragment()
    {
        // A child fragment still registered under the tag is reused rather than rebuilt. A new one
        // gets the broken cause from causesByName.
        Fragment f = findFragment("BROKEN");
        if (f == null)
        {
            PriorInfoCardBlockCause priorCause = causesByName.get(CardBlockCause.CardBlockCauseName.broken);
            f = CardBlockingBrokenTabletFragment.newInstance(cardItem, priorCause);
        }
        showDetailsFragment(f, "BROKEN");
    }

    public void showIllegalAccessFragment()
    {
        Fragment f = findFragment("ILLEGAL_ACCESS");
        if (f == null)
        {
            PriorInfoCardBlockCause priorCause = causesByName.get(CardBlockCause.CardBlockCauseName.illegal_access);
            f = CardBlockingIllegalAccessTabletFragment.newInstance(cardItem, priorCause);
        }
        showDetailsFragment(f, "ILLEGAL_ACCESS");
    }

    public void showStolenFragment()
    {
        Fragment f = findFragment("STOLEN");
        if (f == null)
        {
            PriorInfoCardBlockCause priorCause = causesByName.get(CardBlockCause.CardBlockCauseName.stolen);
            f = CardBlockingStolenTabletFragment.newInstance(cardItem, priorCause);
        }
        showDetailsFragment(f, "STOLEN");
    }

    public void showTemporallyFragment()
    {
        Fragment f = findFragment("TEMPORALLY");
        if (f == null)
        {
            PriorInfoCardBlockCause priorCause = causesByName.get(CardBlockCause.CardBlockCauseName.temporary);
            f = CardBlockingTemporaryTabletFragment.newInstance(cardItem, priorCause);
        }
        showDetailsFragment(f, "TEMPORALLY");
    }

    public void showCodeGeneratorFragment()
    {
        Fragment f = findFragment("CODE_GENERATOR");
        if (f == null)
        {
            // The code generator form takes only the card and no prior cause.
            f = CardBlockingCodeGeneratorTabletFragment.newInstance(cardItem);
        }
        showDetailsFragment(f, "CODE_GENERATOR");
    }

    public void onRadioButtonCardBlockSelected(int buttonResId)
    {
        // Ids other than the four cause buttons are ignored.
        switch (buttonResId)
        {
            case R.id.rb_cardStolen:
                showStolenFragment();
                break;
            case R.id.rb_damaged:
                showBrokenFragment();
                break;
            case R.id.rb_temporally:
                showTemporallyFragment();
                break;
            case R.id.rb_unauthorized:
                showIllegalAccessFragment();
                break;
        }

    }

    public void onRadioButtonHeaderDisplayCardSelected(int buttonResId)
    {
        // Choosing the code generator hides the cause list and opens its form. Choosing payment
        // shows the cause list and hides the details until a cause is picked. Any other id, such
        // as a cleared group, changes nothing.
        switch (buttonResId)
        {
            case R.id.rb_blockCodeGenerator:
                causesContainer.setVisibility(View.GONE);
                showCodeGeneratorFragment();
                break;
            case R.id.rb_blockPay:
                causesContainer.setVisibility(View.VISIBLE);
                hideDetailsFragment();
                break;
        }
    }

    /*
     * NOTE: REMOTE OPERATION *
     */

    @Override
    public void onRemoteError(int requestId, Bundle data)
    {
        switch (requestId)
        {
            // Both ids stop the progress bar and pass the error data on in the same way.
            case TAG_GET_CARD_BLOCK_CAUSES:
                stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, data);
                break;
            case TAG_GET_CARD_BLOCK_PARAMS:
                stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, data);
                break;
            default:
                throw new UnsupportedOperationException("no such remote handler with id=" + requestId);
        }
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle data)
    {
        switch (requestId)
        {
            case TAG_GET_CARD_BLOCK_CAUSES:
            {
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // The response is read from the extra_results entry. A null response adds nothing,
                // but buttons for causes already in the map are still revealed.
                PriorInfoCardBlockCausesResponse resp = (PriorInfoCardBlockCausesResponse) data.getSerializable("extra_results");
                if (resp != null)
                {
                    // A later entry with the same cause name overwrites an earlier one.
                    for (PriorInfoCardBlockCause cause : resp.info)
                        causesByName.put(cause.cause.name, cause);
                }
                revealCauseButtons();
                break;
            }
            case TAG_GET_CARD_BLOCK_PARAMS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such remote handler with id=" + requestId);
        }
    }

    @Override
    public void onRemoteRunning(int requestId, Bundle data)
    {
        switch (requestId)
        {
            case TAG_GET_CARD_BLOCK_CAUSES:
                // Both ids start the same progress bar, which is paired with the stop calls in
                // onRemoteFinished and onRemoteError.
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_GET_CARD_BLOCK_PARAMS:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such remote handler with id=" + requestId);
        }
    }
}
