/*
 * Discount settings panel that shows the selected cards, lets the user check the server for a
 * discount update and then download it. Each button first calls RemoteRequest.stopWithCallback.
 * From its onCancel, the button reads the stored discounts_update_time preference asynchronously
 * and starts a request tagged TAG_CHECK_DISCOUNTS_UPDATE or TAG_DISCOUNTS_UPDATE with that value.
 * Progress arrives in the overrides onRemoteRunning, onRemoteFinished and onRemoteError, which
 * switch on the tag to enable, hide and relabel the two buttons. updateSizeText carries the label
 * built after a check so that an update error can restore it.
 */
package ru.raltenor.ux.ib.discounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.CheckUpdateResponse;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsMain;
import ru.raltenor.utils.PrefsOptions;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

public class DiscountsOptionsFragment extends BaseFragment {

    /**
     * Label of the download button, built from the last successful check. It starts empty, so an
     * update error before any check leaves the button text empty.
     */
    private String updateSizeText = "";

    /**
     * Tags 1 and 2 tell the remote callbacks which of the two requests they belong to; any other
     * tag makes the callbacks throw.
     */
    private static final int TAG_CHECK_DISCOUNTS_UPDATE = 1;
    private static final int TAG_DISCOUNTS_UPDATE = TAG_CHECK_DISCOUNTS_UPDATE + 1;

    public static DiscountsOptionsFragment newInstance() {
        DiscountsOptionsFragment fragment = new DiscountsOptionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout noUpdatesLayout;
    private Button checkUpdateButton;

    private Button updateButton;
    private TextView cardsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discounts_options, container, false);

        LinearLayout llListOfCards = (LinearLayout) view.findViewById(R.id.ll_listOfCards);

        cardsTextView = (TextView) view.findViewById(R.id.textView_listOfCards);
        checkUpdateButton = (Button) view.findViewById(R.id.button_check_update);
        updateButton = (Button) view.findViewById(R.id.button_update);
        Button buttonOk = (Button) view.findViewById(R.id.button_ok);

        noUpdatesLayout = (LinearLayout) view.findViewById(R.id.ll_net_dostupnih_obnovleniy);


        // Tapping the card list opens the card selection screen; onResume reloads the selection,
        // so the text shows changes made there.
        llListOfCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscountsSelectCardsDashboardActivity.start(getActivity());
            }
        });

        loadSelectedCards();

        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check request is started only from onCancel of the callback handed to
                // stopWithCallback, not directly from the click.
                RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

                    @Override
                    public void onCancel() {
                        PrefsExchanger.ExchangerCallback<String> callback = new PrefsExchanger.ExchangerCallback<String>() {

                            // The update time read from preferences is sent as the value passed to
                            // the check request.
                            @Override
                            public void backgroundResult(final String result) {
                                // делаем запрос
                                RemoteRequest.startGetCheckDiscountsUpdate(getActivity(), getMessageBox(),
                                        TAG_CHECK_DISCOUNTS_UPDATE, result);
                            }
                        };
                        PrefsMain.getExchanger().readStringAsync(getActivity(), "discounts_update_time", callback);
                    }
                }));
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

                    @Override
                    public void onCancel() {
                        PrefsExchanger.ExchangerCallback<String> callback = new PrefsExchanger.ExchangerCallback<String>() {

                            // The download sends the same stored update time as the check, read
                            // again at click time.
                            @Override
                            public void backgroundResult(final String result) {
                                RemoteRequest.startGetDiscounts(getActivity(), getMessageBox(), TAG_DISCOUNTS_UPDATE, result);
                            }
                        };
                        PrefsMain.getExchanger().readStringAsync(getActivity(), "discounts_update_time", callback);
                    }
                }));
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK only triggers the hosting activity's Back handling.
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here picks up selections changed while another screen was on top.
        loadSelectedCards();
    }

    private void loadSelectedCards() {
        // читаем выбранные карты
        PrefsOptions.readSelectedCardsAsync(getActivity(), new PrefsExchanger.ExchangerCallback<String[]>() {

            @Override
            public void backgroundResult(String[] selectedCards) {
                // A null result means nothing is selected, so the text view is hidden. Otherwise
                // the names are joined with comma and space: {"A", "B"} gives "A, B", and an empty
                // array gives an empty but visible text.
                if (selectedCards != null) {
                    // собираем строку
                    String selectedCardsStr = "";
                    for (String s : selectedCards) {
                        if (selectedCardsStr.length() > 0) {
                            selectedCardsStr += ", ";
                        }
                        selectedCardsStr += s;
                    }
                    // UI updates are posted with runOnUiThread and skipped when getActivity() is
                    // null, that is when the fragment is no longer attached by the time the read
                    // finishes.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new CardsTextUpdater(selectedCardsStr));
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // иначе ничего не выбрано и текста нет
                                cardsTextView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runnable carrying the joined card names. It makes the text view visible again because an
     * earlier null read may have hidden it.
     */
    class CardsTextUpdater implements Runnable {

        private final String text;

        public CardsTextUpdater(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            cardsTextView.setVisibility(View.VISIBLE);
            cardsTextView.setText(text);
        }
    }

    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {
        // While a request runs, its button is disabled and relabelled and the progress bar
        // animation starts.
        switch (tagId) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
                checkUpdateButton.setEnabled(false);
                checkUpdateButton.setText(R.string.proverka_nalichiya_obnovleniy);
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_DISCOUNTS_UPDATE:
                updateButton.setEnabled(false);
                updateButton.setText(R.string.obnovlenie_skidok);
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (tagId) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
                checkUpdateButton.setEnabled(true);
                // After a check the check button is hidden; it comes back only when a download
                // finishes.
                checkUpdateButton.setVisibility(View.GONE);

                CheckUpdateResponse checkUpdateResponse = (CheckUpdateResponse) resultData.getSerializable("extra_results");

                // A null checkResult counts as no update, and testing for null first keeps the
                // Boolean from being unboxed when it is null.
                if ((checkUpdateResponse.checkResult != null) && checkUpdateResponse.checkResult == true) {
                    // надо обновить!

                    // определяем новый размер в мегабайтах
                    Double size = checkUpdateResponse.updateSize.doubleValue() / (1024 * 1024);

                    // задаем новый текст в кнопку
                    updateSizeText = getString(R.string.skachat_obnovleniya_x_mb, cleanNumberDouble(size));
                    // The size is divided by 1024*1024 to get megabytes, so 3145728 gives 3.0.
                    // cleanNumberDouble formats that number into the download label, which is also
                    // kept in updateSizeText.
                    updateButton.setText(updateSizeText);
                    updateButton.setVisibility(View.VISIBLE);
                } else {
                    noUpdatesLayout.setVisibility(View.VISIBLE);
                }
                break;
            case TAG_DISCOUNTS_UPDATE:
                // A finished download hides the download button and restores the check button with
                // its default label, ready for the next check.
                updateButton.setEnabled(true);
                updateButton.setVisibility(View.GONE);
                checkUpdateButton.setVisibility(View.VISIBLE);
                checkUpdateButton.setText(R.string.proverit_obnovleniya);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    @Override
    public void onRemoteError(int tagId, Bundle resultData) {
        // On error the animation stops and the failed button is re-enabled. The check button gets
        // its default label back, and the download button gets the size label from the last check.
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (tagId) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
                checkUpdateButton.setEnabled(true);
                checkUpdateButton.setText(R.string.proverit_obnovleniya);
                break;
            case TAG_DISCOUNTS_UPDATE:
                updateButton.setEnabled(true);
                updateButton.setText(updateSizeText);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }
}
