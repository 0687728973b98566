/*
 * Shows the request screen for unblocking one card, whose item arrives serialized in the fragment
 * arguments. When the view is created it binds the widgets and picks one of three layouts,
 * depending on whether the card, its code generator or both are blocked. It then asks the server
 * for prior information about block causes, which onRemoteFinished stores in priorCauses. Tapping
 * a cause radio unchecks all the others and puts a child fragment for that cause into the details
 * container, built with the stored prior info for that cause or reused by tag. Client name
 * captions load separately from onActivityCreated and are written on the UI thread.
 */
package ru.raltenor.ux.ib.card_unblocking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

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
import ru.raltenor.ux.ib.card_unblocking.card.causes.CardUnblockingOtherTabletFragment;
import ru.raltenor.ux.ib.card_unblocking.card.causes.CardUnblockingStolenTabletFragment;
import ru.raltenor.ux.ib.card_unblocking.card.causes.CardUnblockingUnauthorizedTabletFragment;
import ru.raltenor.ux.ib.card_unblocking.card.causes.CardUnblockingWithdrawalTabletFragment;
import ru.raltenor.ux.ib.card_unblocking.codegenerator.causes.CodeGenCardUnblockingOtherTabletFragment;
import ru.raltenor.ux.ib.card_unblocking.codegenerator.causes.CodeGenCardUnblockingStolenTabletFragment;
import ru.raltenor.ux.ib.card_unblocking.codegenerator.causes.CodeGenCardUnblockingUnauthorizedTabletFragment;
import ru.raltenor.ux.ib.card_unblocking.codegenerator.causes.CodeGenCardUnblockingWithdrawalTabletFragment;

/**
 * The class implements OnClickListener itself so that one onClick can dispatch all eight cause
 * radios by view id. The remote request callbacks arrive through overrides keyed by request tag.
 */
public class CardUnblockingRepresentationFragment extends BaseFragment implements View.OnClickListener
{
        public static final String TAG = CardUnblockingRepresentationFragment.class.getSimpleName();
        /**
         * Argument key under which buildArgs stores the card and onCreate reads it back.
         */
        public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";

        /**
         * Set in onCreate from the arguments. Every view method here reads it, and onCreate runs
         * before onViewCreated in the fragment lifecycle.
         */
        public AccsCardItem cardItem;
        /**
         * Request tags passed to RemoteRequest and handed back to onRemoteRunning,
         * onRemoteFinished and onRemoteError, which switch on them. Any other tag makes those
         * handlers throw.
         */
        public static final int TAG_GET_CARD_UNBLOCK_CAUSES = 1;
        public static final int TAG_GET_CARD_UNBLOCK_PARAMS = 2;
        /**
         * Filled from the causes response with one entry per cause name. It stays empty until the
         * response arrives, so a detail fragment built before then gets null prior info.
         */
        public HashMap<CardBlockCause.CardBlockCauseName, PriorInfoCardBlockCause> priorCauses = new HashMap<>();

        public TextView unblockSingleText;
        public RadioGroup blockRadioGroup;

        /**
         * showCardCauses and showCodeGenCauses make this layout and codeGenCausesLayout visible in
         * turn, one visible and the other gone.
         */
        public LinearLayout cardCausesLayout;
        public RadioButton cardLostRadio;
        public RadioButton cardUnauthorizedRadio;
        public RadioButton cardWithdrawalRadio;
        public RadioButton cardOtherRadio;

        public LinearLayout codeGenCausesLayout;

        public RadioButton cgLostRadio;
        public RadioButton cgUnauthorizedRadio;
        public RadioButton cgWithdrawalRadio;
        public RadioButton cgOtherRadio;

        public FrameLayout detailsContainer;
        public View detailsDelimiter;

        /**
         * Clears every cause radio in both lists. onClick calls it first so that at most one cause
         * stays checked across the two lists, and hideDetails calls it so that hidden details
         * leave no cause selected.
         */
        public final void uncheckAllRadios()
        {
                cardLostRadio.setChecked(false);
                cardUnauthorizedRadio.setChecked(false);
                cardWithdrawalRadio.setChecked(false);
                cardOtherRadio.setChecked(false);
                cgLostRadio.setChecked(false);
                cgUnauthorizedRadio.setChecked(false);
                cgWithdrawalRadio.setChecked(false);
                cgOtherRadio.setChecked(false);
        }

        /**
         * Only changes visibility: the child fragment last placed in the container is not removed
         * here. The next showDetailsFragment call replaces it and shows the container again.
         */
        public final void hideDetails()
        {
                detailsContainer.setVisibility(View.GONE);
                detailsDelimiter.setVisibility(View.GONE);
                uncheckAllRadios();
        }

        /**
         * Chooses the screen mode from the two block flags. When both are blocked, a header radio
         * group lets the user pick what to unblock. When only one is blocked, a fixed text names
         * it and its cause list is shown directly.
         */
        public final void updateBlockModeView()
        {
                // The combined check must come first, because each single-flag branch below would
                // also match when both are blocked.
                if (cardItem.isCardBlocked() && cardItem.isCodeGeneratorBlocked())
                {
                        unblockSingleText.setVisibility(View.GONE);
                        blockRadioGroup.setVisibility(View.VISIBLE);
                        // The listener is attached only in this branch, the only one in which the
                        // group is made visible, and it routes the header choice to
                        // onRadioButtonHeaderSelected.
                        blockRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                        {
                                @Override
                                public void onCheckedChanged(final RadioGroup group, final int checkedId)
                                {
                                        onRadioButtonHeaderSelected(checkedId);
                                }
                        });
                }
                else if (cardItem.isCardBlocked())
                {
                        unblockSingleText.setText(getString(R.string.proshu_razblokirovat_kartu_n_x, cardItem.number));
                        unblockSingleText.setVisibility(View.VISIBLE);
                        blockRadioGroup.setVisibility(View.GONE);
                        showCardCauses();
                }
                else if (cardItem.isCodeGeneratorBlocked())
                {
                        // The code generator text takes two format arguments, the card number and
                        // then the embossed name, while the card text above takes only the number.
                        unblockSingleText.setText(getString(R.string.proshu_razblokirovat_generator_kodov_karti_n_vipushenoi_na_imya, cardItem.number,
                                                            cardItem.embossedName));
                        unblockSingleText.setVisibility(View.VISIBLE);
                        blockRadioGroup.setVisibility(View.GONE);
                        showCodeGenCauses();
                }
                else
                {
                        new RuntimeException("Не возможно разблокировать карту. т.к. карта не является заблокированной");
                }
        }

        /**
         * Switching lists also calls hideDetails, so a cause chosen in the other list is unchecked
         * and its details are hidden.
         */
        public final void showCardCauses()
        {
                cardCausesLayout.setVisibility(View.VISIBLE);
                codeGenCausesLayout.setVisibility(View.GONE);
                hideDetails();
        }

        public final void showCodeGenCauses()
        {
                cardCausesLayout.setVisibility(View.GONE);
                codeGenCausesLayout.setVisibility(View.VISIBLE);
                hideDetails();
        }

        public final void loadClientCaptions()
        {
                // The callback runs in the background. isAdded is checked there and again inside
                // the posted Runnable, because the fragment can be detached between the two
                // points, and getActivity or getString would then fail.
                RaltenorContract.Ticket.getClientInfo(getActivity(), new RaltenorContract.Ticket.Callback<ClientInfo>()
                {
                        @Override
                        public void callbackInBackground(final Context context, final ClientInfo records)
                        {
                                if (!isAdded())
                                {
                                        return;
                                }

                                getActivity().runOnUiThread(new Runnable()
                                {
                                        @Override
                                        public void run()
                                        {
                                                if (!isAdded())
                                                {
                                                        return;
                                                }
                                                // Fills the header caption and the texts of both
                                                // header radios. The texts are set in every mode,
                                                // although those radios are shown only when both the
                                                // card and its code generator are blocked.
                                                String textCaption = getString(R.string.v_oao_akb_raltenor__ot_x, records.fullName);
                                                String textCardUnblockingUnlockCard = getString(R.string.proshu_razblokirovat_kartu_n_x, getCardItem(CardUnblockingRepresentationFragment.this).number);
                                                String textCardUnblockingUnlockCodeGen = getString(R.string.proshu_razblokirovat_generator_kodov_karti_n_vipushenoi_na_imya, getCardItem(CardUnblockingRepresentationFragment.this).number, getCardItem(CardUnblockingRepresentationFragment.this).embossedName);

                                                ((TextView) getView().findViewById(R.id.tv_caption)).setText(textCaption);
                                                ((TextView) getView().findViewById(R.id.rb_unblockPay)).setText(textCardUnblockingUnlockCard);
                                                ((TextView) getView().findViewById(R.id.rb_unblockCodeGenerator)).setText(textCardUnblockingUnlockCodeGen);
                                        }
                                });
                        }
                });
        }

        /**
         * Packs the card as a Serializable under EXTRA_ACCS_CARD_ITEM. onCreate reads it back
         * through getArguments, which is null for an instance created without these arguments, so
         * onCreate would then throw.
         */
        public static Bundle buildArgs(AccsCardItem accsCardItem)
        {
                Bundle args = new Bundle();
                args.putSerializable(EXTRA_ACCS_CARD_ITEM, accsCardItem);
                return args;
        }

        public static CardUnblockingRepresentationFragment newInstance(AccsCardItem accsCardItem)
        {
                CardUnblockingRepresentationFragment instance = new CardUnblockingRepresentationFragment();
                instance.setArguments(buildArgs(accsCardItem));
                return instance;
        }


        @Override
        public void onActivityCreated(final Bundle savedInstanceState)
        {
                super.onActivityCreated(savedInstanceState);
                // Caption loading starts here, once the activity exists, because the callback
                // posts its work through getActivity.
                loadClientCaptions();

                ru.raltenor.io.resp.pay.doc.CardId cardId = new ru.raltenor.io.resp.pay.doc.CardId();
                cardId.cardId = cardItem.id;
        }


        /**
         * Only the eight cause radios register this listener in onViewCreated. Each case clears
         * all radios, checks its own and shows the matching details fragment. Lost maps to the
         * stolen cause, unauthorized to illegal_access and withdrawal to withdrew.
         */
        @Override
        public void onClick(final View v)
        {
                switch (v.getId())
                {
                        case R.id.rb_cardLost:
                                uncheckAllRadios();
                                cardLostRadio.setChecked(true);
                                showCardStolenFragment();
                                break;
                        case R.id.rb_cardUnauthorized:
                                uncheckAllRadios();
                                cardUnauthorizedRadio.setChecked(true);
                                showCardUnauthorizedFragment();
                                break;
                        case R.id.rb_cardWithdrawal:
                                uncheckAllRadios();
                                cardWithdrawalRadio.setChecked(true);
                                showCardWithdrewFragment();
                                break;
                        case R.id.rb_cardOther:
                                uncheckAllRadios();
                                cardOtherRadio.setChecked(true);
                                showCardOtherFragment();
                                break;
                        case R.id.rb_cgLost:
                                uncheckAllRadios();
                                cgLostRadio.setChecked(true);
                                showCgStolenFragment();
                                break;
                        case R.id.rb_cgUnauthorized:
                                uncheckAllRadios();
                                cgUnauthorizedRadio.setChecked(true);
                                showCgUnauthorizedFragment();
                                break;
                        case R.id.rb_cgWithdrawal:
                                uncheckAllRadios();
                                cgWithdrawalRadio.setChecked(true);
                                showCgWithdrewFragment();
                                break;
                        case R.id.rb_cgOther:
                                uncheckAllRadios();
                                cgOtherRadio.setChecked(true);
                                showCgOtherFragment();
                                break;
                }
                // Runs after every case, showing the delimiter together with the container that
                // showDetailsFragment has just made visible.
                detailsDelimiter.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                // The card comes from the arguments bundle, which the framework keeps when the
                // fragment is recreated, so nothing is read from savedInstanceState.
                cardItem = (AccsCardItem) getArguments().getSerializable(EXTRA_ACCS_CARD_ITEM);
                setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
        {
                return inflater.inflate(R.layout.fragment_card_unblock_representation, container, false);
        }


        @Override
        public void onDestroyView()
        {
                super.onDestroyView();
        }


        /**
         * Called by the header group listener set in updateBlockModeView. Any id other than the
         * two header radios falls through the switch and is ignored.
         */
        public void onRadioButtonHeaderSelected(final int checkedId)
        {
                switch (checkedId)
                {
                        case R.id.rb_unblockPay:
                                showCardCauses();
                                break;
                        case R.id.rb_unblockCodeGenerator:
                                showCodeGenCauses();
                                break;
                }
        }

        /**
         * Both request tags stop the shared progress bar and pass resultData on for error display.
         * Every tag used with RemoteRequest must be listed here, because the default branch
         * throws.
         */
        @Override
        public void onRemoteError(final int tag, final Bundle resultData)
        {

                switch (tag)
                {
                        case TAG_GET_CARD_UNBLOCK_CAUSES:
                                stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, resultData);
                                break;
                        case TAG_GET_CARD_UNBLOCK_PARAMS:
                                stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, resultData);
                                break;
                        default:
                                throw new UnsupportedOperationException("no such remote handler with id=" + tag);
                }
        }

        @Override
        public void onRemoteFinished(final int tag, final Bundle resultData)
        {
                switch (tag)
                {
                        case TAG_GET_CARD_UNBLOCK_CAUSES:
                                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                                // The response is read from the extra_results key. A null response
                                // leaves priorCauses unchanged, and a later entry with the same
                                // cause name replaces an earlier one. Detail fragments created
                                // before this point keep the prior info they were built with,
                                // because the show methods reuse a fragment found by tag without
                                // rebuilding it.
                                PriorInfoCardBlockCausesResponse response = (PriorInfoCardBlockCausesResponse) resultData.getSerializable("extra_results");
                                if (response != null)
                                {
                                        for (PriorInfoCardBlockCause cause : response.info)
                                        {
                                                priorCauses.put(cause.cause.name, cause);
                                        }
                                }
                                break;
                        case TAG_GET_CARD_UNBLOCK_PARAMS:
                                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                                break;
                        default:
                                throw new UnsupportedOperationException("no such remote handler with id=" + tag);
                }
        }

        /**
         * Starting either request shows the progress bar, and onRemoteFinished or onRemoteError
         * stops it for the same tag.
         */
        @Override
        public void onRemoteRunning(final int tag, final Bundle resultData)
        {
                switch (tag)
                {
                        case TAG_GET_CARD_UNBLOCK_CAUSES:
                                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                                break;
                        case TAG_GET_CARD_UNBLOCK_PARAMS:
                                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                                break;
                        default:
                                throw new UnsupportedOperationException("no such remote handler with id=" + tag);
                }
        }


        /**
         * The views are bound before updateBlockModeView, which reads them, and the click
         * listeners are attached before the cause request starts.
         */
        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState)
        {
                super.onViewCreated(view, savedInstanceState);
                unblockSingleText = (TextView) view.findViewById(R.id.tv_unblockSingle);
                cardLostRadio = (RadioButton) view.findViewById(R.id.rb_cardLost);
                cardUnauthorizedRadio = (RadioButton) view.findViewById(R.id.rb_cardUnauthorized);
                cardWithdrawalRadio = (RadioButton) view.findViewById(R.id.rb_cardWithdrawal);
                cardOtherRadio = (RadioButton) view.findViewById(R.id.rb_cardOther);
                cgLostRadio = (RadioButton) view.findViewById(R.id.rb_cgLost);
                cgUnauthorizedRadio = (RadioButton) view.findViewById(R.id.rb_cgUnauthorized);
                cgWithdrawalRadio = (RadioButton) view.findViewById(R.id.rb_cgWithdrawal);
                cgOtherRadio = (RadioButton) view.findViewById(R.id.rb_cgOther);
                detailsContainer = (FrameLayout) view.findViewById(R.id.fl_details);
                detailsDelimiter = view.findViewById(R.id.delimiter_details);
                blockRadioGroup = (RadioGroup) view.findViewById(R.id.rg_Block);
                cardCausesLayout = (LinearLayout) view.findViewById(R.id.ll_cardsUnblockingCardCauses);
                codeGenCausesLayout = (LinearLayout) view.findViewById(R.id.ll_cardsUnblockingCodeGeneratorCauses);

                cardLostRadio.setOnClickListener(this);
                cardUnauthorizedRadio.setOnClickListener(this);
                cardWithdrawalRadio.setOnClickListener(this);
                cardOtherRadio.setOnClickListener(this);
                cgLostRadio.setOnClickListener(this);
                cgUnauthorizedRadio.setOnClickListener(this);
                cgWithdrawalRadio.setOnClickListener(this);
                cgOtherRadio.setOnClickListener(this);

                updateBlockModeView();

                ru.raltenor.io.resp.pay.doc.CardId cardId = new ru.raltenor.io.resp.pay.doc.CardId();
                cardId.cardId = cardItem.id;

                // The causes request starts on every view creation, using the card id. Its result
                // comes back in onRemoteFinished under TAG_GET_CARD_UNBLOCK_CAUSES.
                RemoteRequest.startGetPriorInfoCardBlockCauses(this, TAG_GET_CARD_UNBLOCK_CAUSES, cardId, "ib_unblock_dcard_statement");
        }

        /**
         * Reuses a child fragment already registered under its tag; otherwise it builds one with
         * the card and the prior info for the other cause. That prior info is null if the response
         * has not arrived or lacks that cause. The other show methods below follow the same
         * pattern, each with its own tag and cause name.
         */
        public void showCardOtherFragment()
        {
                String otherFragmentTag = "OTHER";
                Fragment otherFragment = findFragment(otherFragmentTag);
                if (otherFragment == null)
                {
                        PriorInfoCardBlockCause priorInfoCardBlockCause = priorCauses.get(CardBlockCause.CardBlockCauseName.other);
                        otherFragment = CardUnblockingOtherTabletFragment.newInstance(cardItem, priorInfoCardBlockCause);
                }
                showDetailsFragment(otherFragment, otherFragmentTag);
        }

        public void showCardStolenFragment()
        {
                String stolenFragmentTag = "STOLEN";
                Fragment stolenFragment = findFragment(stolenFragmentTag);
                if (stolenFragment == null)
                {
                        PriorInfoCardBlockCause priorInfoCardBlockCause = priorCauses.get(CardBlockCause.CardBlockCauseName.stolen);
                        stolenFragment = CardUnblockingStolenTabletFragment.newInstance(cardItem, priorInfoCardBlockCause);
                }
                showDetailsFragment(stolenFragment, stolenFragmentTag);
        }

        public void showCardUnauthorizedFragment()
        {
                String unauthorizedFragmentTag = "UNAUTHORIZED";
                Fragment unauthorizedFragment = findFragment(unauthorizedFragmentTag);
                if (unauthorizedFragment == null)
                {
                        PriorInfoCardBlockCause priorInfoCardBlockCause = priorCauses.get(CardBlockCause.CardBlockCauseName.illegal_access);
                        unauthorizedFragment = CardUnblockingUnauthorizedTabletFragment.newInstance(cardItem, priorInfoCardBlockCause);
                }
                showDetailsFragment(unauthorizedFragment, unauthorizedFragmentTag);
        }

        public void showCardWithdrewFragment()
        {
                String withdrewFragmentTag = "WITHDREW";
                Fragment withdrewFragment = findFragment(withdrewFragmentTag);
                if (withdrewFragment == null)
                {
                        PriorInfoCardBlockCause priorInfoCardBlockCause = priorCauses.get(CardBlockCause.CardBlockCauseName.withdrew);
                        withdrewFragment = CardUnblockingWithdrawalTabletFragment.newInstance(cardItem, priorInfoCardBlockCause);
                }
                showDetailsFragment(withdrewFragment, withdrewFragmentTag);
        }

        /**
         * Same as the card variant, but builds the code-generator fragment under its own tag, so
         * the lookup never finds the card's fragment for the same cause.
         */
        public void showCgOtherFragment()
        {
                String otherFragmentTag = "CG_OTHER";
                Fragment otherFragment = findFragment(otherFragmentTag);
                if (otherFragment == null)
                {
                        PriorInfoCardBlockCause priorInfoCardBlockCause = priorCauses.get(CardBlockCause.CardBlockCauseName.other);
                        otherFragment = CodeGenCardUnblockingOtherTabletFragment.newInstance(cardItem, priorInfoCardBlockCause);
                }
                showDetailsFragment(otherFragment, otherFragmentTag);

        }

        /**
         * Reads the same stolen entry of priorCauses as the card variant. The map is keyed only by
         * cause name, so the card and its code generator share prior info for each cause.
         */
        public void showCgStolenFragment()
        {
                String stolenFragmentTag = "CG_STOLEN";
                Fragment stolenFragment = findFragment(stolenFragmentTag);
                if (stolenFragment == null)
                {
                        PriorInfoCardBlockCause priorInfoCardBlockCause = priorCauses.get(CardBlockCause.CardBlockCauseName.stolen);
                        stolenFragment = CodeGenCardUnblockingStolenTabletFragment.newInstance(cardItem, priorInfoCardBlockCause);
                }
                showDetailsFragment(stolenFragment, stolenFragmentTag);
        }

        public void showCgUnauthorizedFragment()
        {
                String unauthorizedFragmentTag = "CG_UNAUTHORIZED";
                Fragment unauthorizedFragment = findFragment(unauthorizedFragmentTag);
                if (unauthorizedFragment == null)
                {
                        PriorInfoCardBlockCause priorInfoCardBlockCause = priorCauses.get(CardBlockCause.CardBlockCauseName.illegal_access);
                        unauthorizedFragment = CodeGenCardUnblockingUnauthorizedTabletFragment.newInstance(cardItem, priorInfoCardBlockCause);
                }
                showDetailsFragment(unauthorizedFragment, unauthorizedFragmentTag);

        }

        public void showCgWithdrewFragment()
        {
                String withdrewFragmentTag = "CG_WITHDREW";
                Fragment withdrewFragment = findFragment(withdrewFragmentTag);
                if (withdrewFragment == null)
                {
                        PriorInfoCardBlockCause priorInfoCardBlockCause = priorCauses.get(CardBlockCause.CardBlockCauseName.withdrew);
                        withdrewFragment = CodeGenCardUnblockingWithdrawalTabletFragment.newInstance(cardItem, priorInfoCardBlockCause);
                }
                showDetailsFragment(withdrewFragment, withdrewFragmentTag);
        }

        /**
         * Replaces whatever sits in fl_details with the given fragment, under the tag that
         * findFragment later looks up. Every caller passes a non-null tag, so each replace goes
         * onto the back stack and a back press undoes it. commit is asynchronous, so the container
         * becomes visible before the fragment is actually attached.
         */
        public void showDetailsFragment(Fragment fragment, String tag)
        {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_details, fragment, tag);
                if (tag != null)
                {
                        transaction.addToBackStack(null);
                }
                transaction.commit();
                detailsContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Searches the child fragment manager, the same one showDetailsFragment commits to, so the
         * tags used by the show methods must match in both places.
         */
        public Fragment findFragment(String tag)
        {
                return getChildFragmentManager().findFragmentByTag(tag);
        }

        /**
         * Static accessor that loadClientCaptions calls from its anonymous Runnable; it only
         * returns the instance's cardItem field.
         */
        public static AccsCardItem getCardItem(CardUnblockingRepresentationFragment instance)
        {
                return instance.cardItem;
        }
}
