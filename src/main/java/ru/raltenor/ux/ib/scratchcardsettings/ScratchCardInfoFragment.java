/*
 * Shows one scratch card's details and lets the user block either its current scratch code or the
 * whole card. The card comes in through the fragment arguments. onCreateView builds the card
 * header, a form of name/value rows filled by CardInfoBinder, and the two block actions, which are
 * hidden unless the card is active. Each block button asks for confirmation and then starts a
 * remote request tagged with its request code. Progress, results and errors come back through the
 * onRemote callbacks, which drive the progress bar and the result dialogs.
 */
package ru.raltenor.ux.ib.scratchcardsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.ScratchBlockResponse;
import ru.raltenor.io.resp.ScratchCardInfo;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.CardImageView;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;

public class ScratchCardInfoFragment extends BaseFragment {

    /**
     * Request codes sent with the two block requests. onRemoteFinished matches on them to tell the
     * two results apart.
     */
    public static final int TAG_BLOCK_CODE = 101;
    public static final int TAG_BLOCK_CARD = 102;

    public CardImageView cardImageView;
    public TextView cardNumberView;

    public TextView blockCardDescription;
    public TextView blockCodeDescription;
    public Button blockCardButton;
    public Button blockCodeButton;

    /**
     * The card being shown. It is set in onCreate from the arguments and read by the views, the
     * dialogs and CardInfoBinder, which uses this field rather than its data argument.
     */
    public ScratchCardInfo info;

    /**
     * Текущий код скретч-карты
     */
    public int scratchCode = 0;

    public static final String EXTRA_PARAMS = "extra_params";


    public static ScratchCardInfoFragment newInstance(ScratchCardInfo scratchCardInfo) {
        ScratchCardInfoFragment fragment = new ScratchCardInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_PARAMS, scratchCardInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having stored the card under EXTRA_PARAMS. This runs before
        // onCreateView, which reads info.
        info = (ScratchCardInfo) getArguments().getSerializable(EXTRA_PARAMS);
        // Starts from the card's current code. onRemoteFinished overwrites it with the server's
        // next code after each code block, so the confirmation text names the code that would be
        // blocked next.
        scratchCode = info.currentPas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scratch_card_info, container, false);
        BaseFragmentUtils.aq(rootView);

        blockCardDescription = (TextView) rootView.findViewById(R.id.tv_description_block);
        // The card number is formatted into the description string resource.
        blockCardDescription.setText(getString(R.string.scratch_card_info_block_card_description, info.card));

        blockCodeDescription = (TextView) rootView.findViewById(R.id.tv_description_block_code);

        blockCodeButton = (Button) rootView.findViewById(R.id.block_scratch_code);
        blockCodeButton.setOnClickListener(v -> blockCode());

        blockCardButton = (Button) rootView.findViewById(R.id.block_scratch_card);
        blockCardButton.setOnClickListener(v -> blockCard());

        cardImageView = (CardImageView) rootView.findViewById(R.id.image_view_card_photo);
        cardImageView.setImageResource(R.drawable.scratch_card);

        cardNumberView = (TextView) rootView.findViewById(R.id.card_number);
        cardNumberView.setText(info.card);

        // This must come after the four block views are looked up above, because addInfoWidget
        // hides them for inactive cards.
        addInfoWidget(rootView, info);
        return rootView;
    }

    /**
     * Блокировка карты
     */
    public final void blockCard() {
        // Confirmation dialog. The first callback starts the block request and the second, empty
        // one is the cancel action.
        AlertDialogUtils.show(requireActivity(),
                getString(R.string.scratch_card_block_card),
                getString(R.string.scratch_card_block_card_attention, info.card),
                () -> {
                    // The result arrives later in onRemoteFinished under TAG_BLOCK_CARD.
                    RemoteRequest.startBlockScratchCard(requireContext(), getMessageBox(), TAG_BLOCK_CARD);
                },
                () -> {

                });
    }

    /**
     * Блокировка скретча
     */
    public final void blockCode() {

        // Uses scratchCode rather than info.currentPas, so after a block the dialog shows the code
        // the server returned as next.
        String text = getString(R.string.scratch_card_block_scratch_attention, scratchCode);
        AlertDialogUtils.show(requireActivity(),
                getString(R.string.scratch_card_block_code), text,
                () -> {
                    RemoteRequest.startBlockScratchPass(requireContext(), getMessageBox(), TAG_BLOCK_CODE);
                },
                () -> {

                });
    }

    @Override
    public void onRemoteRunning(int RequestCode, Bundle Data) {
        // Runs for any request code, since both block requests share the activity's progress bar.
        toggleRefreshAnimation(true);
    }

    @Override
    public void onRemoteFinished(int RequestCode, Bundle Data) {
        toggleRefreshAnimation(false);
        switch (RequestCode) {
            case TAG_BLOCK_CODE:
                // The response is read under the extra_results key. nextCode becomes the current
                // code in both branches, and activeCardChanged chooses between a dialog that
                // closes the screen and a plain notice.
                ScratchBlockResponse result = (ScratchBlockResponse) Data.getSerializable("extra_results");
                scratchCode = result.nextCode;
                if (result.activeCardChanged) {
                    AlertDialogUtils.show(requireActivity(), "",
                            getString(R.string.scratch_card_last_code_blocked),
                            () -> {
                                // The dialog can be confirmed after the fragment is detached, so
                                // the host is checked first. With back stack entries the fragment
                                // removes itself; otherwise the hosting activity is finished.
                                if (getActivity() != null) {
                                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                        removeHimself();
                                    } else {
                                        getActivity().finish();
                                    }
                                }
                            },
                            null);
                } else {
                    AlertDialogUtils.show(requireActivity(), "", getString(R.string.scratch_card_code_blocked));
                }
                break;
            case TAG_BLOCK_CARD:
                // Once the dialog is confirmed, a blocked card closes the screen the same way as a
                // blocked last code.
                AlertDialogUtils.show(requireActivity(), "", getString(R.string.scratch_card_blocked),
                        () -> {
                            if (getActivity() != null) {
                                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                    removeHimself();
                                } else {
                                    getActivity().finish();
                                }
                            }
                        },
                        null);

                break;
        }
    }

    @Override
    public void onRemoteError(int RequestCode, Bundle Data) {
        // This method only stops the progress bar and leaves scratchCode unchanged.
        toggleRefreshAnimation(false);
    }

    /**
     * Configures the name/value row layout. The text1, text2 and delimeter1 ids set here are the
     * same ids CardInfoBinder looks up in each row.
     */
    public final ParamsDocumentWidget createParamsWidget() {
        ParamsDocumentWidget docWidget = new ParamsDocumentWidget();
        docWidget.setNameValueLayoutId(R.layout.list_namevalue);
        docWidget.setNameId(R.id.text1);
        docWidget.setValueId(R.id.text2);
        docWidget.setDelimiterId(R.id.delimeter1);
        docWidget.setNeedDelimiter(true);
        docWidget.setAnnotationClass(FormWidget.FormField.class);

        return docWidget;
    }

    public final View createInfoWidget(ScratchCardInfo info) {
        ParamsDocumentWidget docWidget = createParamsWidget();
        // The form widget is built over the card object, using the row settings above, with
        // CardInfoBinder supplying the value of each field.
        FormDocumentWidget jDocWidget = new FormDocumentWidget(getActivity(), info, docWidget);

        FormDocumentWidget.FormAnnotationBinder formBinder = new CardInfoBinder();
        jDocWidget.setFormBinder(formBinder);

        return jDocWidget;
    }

    public final void addInfoWidget(View rootView, ScratchCardInfo info) {
        LinearLayout linear = (LinearLayout) rootView.findViewById(R.id.linear1);
        linear.addView(createInfoWidget(info));

        // Блокировка доступна только для активной карты
        if (info.stateId != 1) {
            // GONE rather than INVISIBLE, so the hidden descriptions and buttons take no space in
            // the layout.
            blockCardDescription.setVisibility(View.GONE);
            blockCodeDescription.setVisibility(View.GONE);
            blockCardButton.setVisibility(View.GONE);
            blockCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a row's value based on the field's string resource id. It returns true for the five
     * ids it handles and false for any other id.
     */
    public class CardInfoBinder extends FormDocumentWidget.FormAnnotationBinder {
        public CardInfoBinder() {
        }

        @Override
        public boolean bindValue(View item, Object data, int id) {
            TextView tv = (TextView) item.findViewById(R.id.text2);
            TextView name = (TextView) item.findViewById(R.id.text1);
            View delimiter = item.findViewById(R.id.delimeter1);

            switch (id) {
                case R.string.scratch_card_info_number:
                    tv.setText(info.card);
                    break;
                case R.string.scratch_card_info_state:
                    tv.setText(info.stateLabel);
                    break;
                // The category depends only on hasClbId: corporate when it is true, personal when
                // it is false.
                case R.string.scratch_card_info_category:
                    if (info.hasClbId)
                        tv.setText(R.string.scratch_card_info_corporate);
                    else
                        tv.setText(R.string.scratch_card_info_personal);
                    break;
                case R.string.scratch_card_info_issue_date:
                    tv.setText(DateUtils.convert(info.givenDate, DateUtils.DDMMYYYY_FORMAT));
                    // Without a block date, the issue date row's delimiter is made INVISIBLE,
                    // which keeps its space, while the block date row's name and value are hidden
                    // with GONE.
                    if (info.blockDate == null || info.blockDate.isEmpty()) {
                        delimiter.setVisibility(View.INVISIBLE);
                    }

                    break;
                case R.string.scratch_card_info_block_date:
                    // Null and empty strings both count as no block date, the same test the issue
                    // date case uses.
                    if (info.blockDate == null || info.blockDate.isEmpty()) {
                        name.setVisibility(View.GONE);
                        tv.setVisibility(View.GONE);
                    } else
                        tv.setText(DateUtils.convert(info.blockDate, DateUtils.DDMMYYYY_FORMAT));
                    break;
                default:
                    return false;
            }

            return true;
        }
    }

    /**
     * Starts or stops the host's progress bar only when the fragment's context is a
     * BaseFragmentActivity. When the fragment is detached, getContext is null, the instanceof
     * check fails and nothing happens. Any exception is logged and not rethrown.
     */
    public final void toggleRefreshAnimation(boolean show) {
        try {
            if (getContext() instanceof BaseFragmentActivity) {
                BaseFragmentActivity context = (BaseFragmentActivity) getContext();
                if (show) {
                    context.startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                } else {
                    context.stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
