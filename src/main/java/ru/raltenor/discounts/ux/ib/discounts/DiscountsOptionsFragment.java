/*
 * Drives the discounts settings screen. It shows which cards are selected and runs a two-step
 * update: check for an update, then download it. Each button first stops any running
 * RemoteRequest, then reads the stored discounts_update_time and starts a request tagged with one
 * of two constants. The onRemoteRunning, onRemoteFinished and onRemoteError callbacks use that tag
 * to switch button states and the progress bar.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CheckUpdateResponse;
import ru.raltenor.discounts.service.RemoteRequest;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsMain;
import ru.raltenor.discounts.utils.PrefsOptions;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;
import ru.raltenor.discounts.ux.base.RefreshAnimation;

public class DiscountsOptionsFragment extends BaseFragment {

    /**
     * Request tags that route remote callbacks to the right button. Any other tag reaching a
     * callback throws UnsupportedOperationException.
     */
    public static final int TAG_CHECK_DISCOUNTS_UPDATE = 1;
    public static final int TAG_DISCOUNTS_UPDATE = 2;

    public TextView cardsTextView;
    public Button checkUpdateButton;
    public Button updateButton;
    public LinearLayout noUpdatesLayout;
    /**
     * Holds the download label built after a successful check, so onRemoteError can restore that
     * label after a failed download.
     */
    public String updateButtonText = "";

    public DiscountsOptionsFragment() {
        super();
    }

    public static DiscountsOptionsFragment newInstance() {
        DiscountsOptionsFragment fragment = new DiscountsOptionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the selected card names asynchronously and joins them with a comma and space. For
     * example, ["Visa", "Mir"] gives "Visa, Mir". The result is shown on the UI thread. A null
     * result hides the text view, while an empty array shows empty text.
     */
    public final void refreshSelectedCards() {
        PrefsOptions.readSelectedCardsAsync(getActivity(), new PrefsExchanger.ExchangerCallback<String[]>() {
            @Override
            public void backgroundResult(String[] cards) {
                if (cards != null) {
                    String text = "";
                    for (String cardName : cards) {
                        if (text.length() > 0) {
                            text += ", ";
                        }
                        text += cardName;
                    }
                    // The read completes later, so the fragment may already be detached. Without
                    // this check getActivity() would be null here.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new SetCardsTextRunnable(text));
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cardsTextView.setVisibility(View.GONE);
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Carries the joined text onto the UI thread, making the view visible again in case an earlier
     * null result hid it.
     */
    public class SetCardsTextRunnable implements Runnable {

        public final String text;

        public SetCardsTextRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            cardsTextView.setVisibility(View.VISIBLE);
            cardsTextView.setText(text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discounts_options, container, false);

        LinearLayout cardsLayout = view.findViewById(R.id.ll_listOfCards);
        cardsTextView = view.findViewById(R.id.textView_listOfCards);
        checkUpdateButton = view.findViewById(R.id.button_check_update);
        updateButton = view.findViewById(R.id.button_update);
        Button okButton = view.findViewById(R.id.button_ok);
        noUpdatesLayout = view.findViewById(R.id.ll_net_dostupnih_obnovleniy);

        cardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscountsSelectCardsDashboardActivity.start(getActivity());
            }
        });
        // Also called from onResume, so the card list refreshes when the user returns from the
        // card selection screen.
        refreshSelectedCards();

        // The check starts only from onCancel, after the previous request has been stopped. Only
        // one remote request runs at a time.
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* stop a running request first */
                RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                    @Override
                    public void onCancel() {

                        /* start the check */
                        PrefsExchanger.ExchangerCallback<String> callback = new PrefsExchanger.ExchangerCallback<String>() {
                            @Override
                            public void backgroundResult(String updateTime) {
                                RemoteRequest.startGetCheckDiscountsUpdate(getActivity(), getMessageBox(), TAG_CHECK_DISCOUNTS_UPDATE, updateTime);
                            }
                        };
                        // The last update time is read asynchronously and sent with the request.
                        // The request is therefore started from inside the read callback.
                        PrefsMain.getExchanger().readStringAsync(getActivity(), "discounts_update_time", callback);
                    }
                }));
            }
        });

        // Same stop-then-read sequence as the check button, but it starts the actual download
        // under TAG_DISCOUNTS_UPDATE.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* stop a running request first */
                RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                    @Override
                    public void onCancel() {

                        /* start the update */
                        PrefsExchanger.ExchangerCallback<String> callback = new PrefsExchanger.ExchangerCallback<String>() {
                            @Override
                            public void backgroundResult(String updateTime) {
                                RemoteRequest.startGetDiscounts(getActivity(), getMessageBox(), TAG_DISCOUNTS_UPDATE, updateTime);
                            }
                        };
                        PrefsMain.getExchanger().readStringAsync(getActivity(), "discounts_update_time", callback);
                    }
                }));
            }
        });

        // OK simply goes back, as if the user pressed the back key.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        return view;
    }

    /**
     * On failure the matching button is re-enabled and its idle label restored. The download
     * button gets the size label saved in updateButtonText.
     */
    @Override
    public void onRemoteError(int tag, Bundle extras) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (tag) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
                checkUpdateButton.setEnabled(true);
                checkUpdateButton.setText(R.string.proverit_obnovleniya);
                break;
            case TAG_DISCOUNTS_UPDATE:
                updateButton.setEnabled(true);
                updateButton.setText(updateButtonText);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tag);
        }
    }

    /**
     * While a request runs, its button is disabled and relabelled, so it cannot be tapped again.
     * The shared progress bar animates.
     */
    @Override
    public void onRemoteRunning(int tag, Bundle extras) {
        switch (tag) {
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
                throw new UnsupportedOperationException("no such loader with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle extras) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (tag) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
                checkUpdateButton.setEnabled(true);
                checkUpdateButton.setVisibility(View.GONE);

                // The check response arrives as a Serializable under extra_results and is expected
                // to be a CheckUpdateResponse.
                CheckUpdateResponse updateResp = (CheckUpdateResponse) extras.getSerializable("extra_results");

                // checkResult is a boxed Boolean, so null counts as no update and shows
                // noUpdatesLayout instead of the download button.
                if (updateResp.checkResult != null && updateResp.checkResult) {
                    // Converts bytes to megabytes. For example, an updateSize of 5242880 divided
                    // by 1048576 gives 5.0, which cleanNumberDouble formats into the label.
                    Double mbSize = updateResp.updateSize.doubleValue() / (1024d * 1024d); // in Mb
                    updateButtonText = getString(R.string.skachat_obnovleniya_x_mb, cleanNumberDouble(mbSize));

                    updateButton.setText(updateButtonText);
                    updateButton.setVisibility(View.VISIBLE);
                } else {
                    noUpdatesLayout.setVisibility(View.VISIBLE);
                }
                break;
            // After a finished download, the download button is hidden and the check button is
            // shown again with its idle label, so the cycle can restart.
            case TAG_DISCOUNTS_UPDATE:
                updateButton.setEnabled(true);
                updateButton.setVisibility(View.GONE);
                checkUpdateButton.setVisibility(View.VISIBLE);
                checkUpdateButton.setText(R.string.proverit_obnovleniya);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tag);
        }
    }


    /**
     * Static accessor that exposes the card text view of a given fragment instance.
     */
    public static TextView getCardsTextView(DiscountsOptionsFragment fragment) {
        return fragment.cardsTextView;
    }

    /**
     * Re-reads the selected cards each time the fragment resumes, covering changes made on other
     * screens.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshSelectedCards();
    }

}
