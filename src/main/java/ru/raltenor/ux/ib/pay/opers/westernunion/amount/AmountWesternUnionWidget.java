/*
 * Shows the amount step of a transfer as a clickable summary: send and receive amounts and the
 * promocode, plus rate, commission, discount and total once a fee quote exists. All of these come
 * from one lazily created AmountWesternUnionValues. A tap opens an editor seeded with the current
 * sender, receiver, amount and additional values: a dialog on tablets, an activity otherwise.
 * readValues later takes the edited values as JSON from storage keyed by this view's id, replaces
 * the held object, refreshes the views and notifies the listener. A new sender account or card, or
 * a new destination country, drops the amounts and quote, and the widget is enabled only while
 * both sender and receiver are set.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.amount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.FeeResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternValues;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_amount_westernunion)
public class AmountWesternUnionWidget extends BaseWidget {

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_description)
    public TextView descriptionView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_result)
    public LinearLayout resultLayout;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_send_info)
    public TextView sendInfoView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_send_info)
    public LinearLayout sendInfoLayout;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_receive_info)
    public TextView receiveInfoView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_receive_info)
    public LinearLayout receiveInfoLayout;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ivAmountArrow)
    public ImageView arrowView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_rate)
    public LinearLayout rateLayout;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_rate)
    public TextView rateView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_commision)
    public LinearLayout commissionLayout;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_commission)
    public TextView commissionView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_promocode)
    public LinearLayout promocodeLayout;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_promocode)
    public TextView promocodeView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_discount)
    public LinearLayout discountLayout;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_discount)
    public TextView discountView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_total)
    public LinearLayout totalLayout;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_total)
    public TextView totalView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_confirm)
    public LinearLayout confirmLayout;

    /**
     * Saved with the widget state as an object; read it through getAmountValues, which creates it
     * when null.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public AmountWesternUnionValues amountValues;
    public AmountWesternUnionSelectedListener selectedListener;
    /**
     * Last dialog opened on a tablet, kept so the submit callback can dismiss it.
     */
    public DialogFragment dialogFragment;
    /**
     * Set from the styled attribute in postInit; when true the arrow is hidden, no click listener
     * is installed and setEnabled leaves the alpha alone.
     */
    public boolean readOnly = false;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_error)
    public TextView errorView;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_wrapper)
    public LinearLayout wrapperLayout;

    public AmountWesternUnionWidget(Context context) {
        super(context);
        init(null);
    }

    public AmountWesternUnionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public AmountWesternUnionWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Does nothing outside an Activity context; unlike setError, it changes the views at once
     * instead of posting.
     */
    public void clearError() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        errorView.setText("");
        errorView.setVisibility(GONE);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void fillValues() {
        // Read-only widgets hide the arrow, matching the fact that they get no click listener.
        arrowView.setVisibility(readOnly ? GONE : VISIBLE);

        // Turns true as soon as any summary row is shown; at the end it chooses between the result
        // block and the description placeholder.
        boolean resultVisible = false;

        if (getAmountValues().getResponse() != null && getAmountValues().getResponse().doc != null) {
            FeeResponse.FeeDocResponse doc = getAmountValues().getResponse().doc;

            // The rate row needs a non-null, non-zero rate and two different currency codes;
            // same-currency transfers skip it.
            if (doc.rate != null && doc.rate != 0.0 && !doc.originatingCurrencyCode.equals(doc.destinationCurrencyCode)) {
                rateLayout.setVisibility(VISIBLE);

                // Chooses the direction of the quote. With principal 1000 and expected payout 12,
                // rate is shown with the originating code, then the destination code. With
                // principal 10 and expected payout 700, currentfx is shown with the two codes
                // swapped.
                boolean rateByPayed = doc.principal > doc.expectedActualPayout;
                if (rateByPayed) {
                    String rate = getContext().getString(R.string.x_x_za_x, AmountUtils.cleanNumberDouble(getContext(), (doc.rate)), doc.originatingCurrencyCode, doc.destinationCurrencyCode);
                    rateView.setText(rate);
                } else {
                    String rate = getContext().getString(R.string.x_x_za_x, AmountUtils.cleanNumberDouble(getContext(), (doc.currentfx)), doc.destinationCurrencyCode, doc.originatingCurrencyCode);
                    rateView.setText(rate);
                }

                confirmLayout.setVisibility(VISIBLE);
                resultVisible = true;
            } else {
                rateLayout.setVisibility(GONE);
            }
            // Commission, discount and total appear whenever a quote document exists, each
            // followed by the originating currency code.
            commissionLayout.setVisibility(VISIBLE);
            String charges = AmountUtils.cleanNumberDouble(getContext(), doc.charges) + " " + doc.originatingCurrencyCode;
            commissionView.setText(charges);
            resultVisible = true;

            discountLayout.setVisibility(VISIBLE);
            String discount = AmountUtils.cleanNumberDouble(getContext(), doc.promotionDiscountAmount) + " " + doc.originatingCurrencyCode;
            discountView.setText(discount);
            resultVisible = true;

            totalLayout.setVisibility(VISIBLE);
            String gross = AmountUtils.cleanNumberDouble(getContext(), (doc.gross)) + " " + doc.originatingCurrencyCode;
            totalView.setText(gross);
            resultVisible = true;

            confirmLayout.setVisibility(GONE);
        } else {
            rateLayout.setVisibility(GONE);

            confirmLayout.setVisibility(GONE);

            commissionLayout.setVisibility(GONE);
            discountLayout.setVisibility(GONE);
            totalLayout.setVisibility(GONE);
        }

        // The promocode row depends only on the entered code, so it can appear without any quote.
        if (!TextUtils.isEmpty(getAmountValues().getPromocode())) {
            promocodeLayout.setVisibility(VISIBLE);
            promocodeView.setText(getAmountValues().getPromocode());

            resultVisible = true;
        } else {

            promocodeLayout.setVisibility(GONE);
        }


        // The send amount also needs the sender account, because the account's currency code is
        // its suffix.
        if (getAmountValues().getPayout() != null && getAmountValues().getSenderValues() != null && getAmountValues().getSenderValues().accsAccItem != null) {
            sendInfoLayout.setVisibility(VISIBLE);
            sendInfoView.setText(AmountUtils.cleanNumberDouble(getContext(), getAmountValues().getPayout()) + " " + getAmountValues().getSenderValues().accsAccItem.currency);
            resultVisible = true;
        } else {
            sendInfoLayout.setVisibility(GONE);
        }

        // The receive amount needs a chosen currency, whose code is its suffix.
        if (getAmountValues().getExpectedPayout() != null && getAmountValues().getCurrency() != null) {
            receiveInfoLayout.setVisibility(VISIBLE);
            receiveInfoView.setText(AmountUtils.cleanNumberDouble(getContext(), getAmountValues().getExpectedPayout()) + " " + getAmountValues().getCurrency().getCurrencyCode());
            resultVisible = true;
        } else {
            receiveInfoLayout.setVisibility(GONE);
        }

        // The description shows only when no row at all is visible, as the alternative to the
        // result block.
        resultLayout.setVisibility(resultVisible ? VISIBLE : GONE);


        descriptionView.setVisibility(resultVisible ? GONE : VISIBLE);
    }

    /**
     * Creates an empty values object on first use, so callers can chain getters without null
     * checks; setData or readValues can put null back, and the next call recreates it.
     */
    public AmountWesternUnionValues getAmountValues() {
        if (amountValues == null) {
            amountValues = new AmountWesternUnionValues();
        }
        return amountValues;
    }

    /**
     * Checks the raw field, so it is true once getAmountValues has run or setData supplied a
     * non-null object, even an empty one; this differs from the values' own hasData, which needs a
     * fee quote.
     */
    @Override
    public boolean hasData() {
        return amountValues != null;
    }

    /**
     * Enabled only while both sender and receiver values are set; because the change is posted, in
     * postInit it lands after the direct setEnabled(!readOnly) and decides the final state.
     */
    public final void updateEnabledState() {
        post(() -> setEnabled(getAmountValues().getSenderValues() != null && getAmountValues().getReceiverValues() != null));
    }

    @Override
    public void postInit(AttributeSet attrs) {
        updateEnabledState();

        // In the layout editor preview, the attributes and click listener are skipped.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.AmountWesternUnionWidget, 0, 0);
            // attribute index 0 holds the read-only flag
            if (a.hasValue(0)) {
                readOnly = a.getBoolean(0, false);
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        setEnabled(!readOnly);

        if (!readOnly) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tablets get a dialog whose ResultReceiver calls back through a Handler on
                    // the current thread's looper; other devices start a separate activity with
                    // the same inputs.
                    if (isTablet()) {
                        ResultReceiver onFinish = new ResultReceiver(new Handler()) {
                            @Override
                            public void onReceiveResult(int resultCode, Bundle resultData) {
                                // Only the submit code dismisses the dialog and pulls the edited
                                // values; every other code just goes on to the base receiver.
                                if (resultCode == AmountWesternUnionWidgetFragment.RESULT_RECEIVER_SUBMIT) {
                                    if (dialogFragment != null) {
                                        // onDialogDismiss runs before dismiss; afterwards
                                        // readValues loads what the editor stored.
                                        onDialogDismiss(dialogFragment);
                                        dialogFragment.dismiss();
                                    }
                                    readValues();
                                }

                                super.onReceiveResult(resultCode, resultData);
                            }
                        };
                        // The cast requires the widget to live inside a BaseFragmentActivity.
                        dialogFragment = AmountWesternUnionWidgetDialogFragment.showDialog((BaseFragmentActivity) getContext(), getId(), getAmountValues().getSenderValues(), getAmountValues().getReceiverValues(), getAmountValues(), getAmountValues().getAdditionalValues(), onFinish);
                    } else {
                        AmountWesternUnionWidgetActivity.start(getContext(), getId(), getAmountValues().getSenderValues(), getAmountValues().getReceiverValues(), getAmountValues(), getAmountValues().getAdditionalValues());
                    }
                }
            });
        }
    }

    /**
     * Hands a task and this widget's context to TaskExecutor; the task receives the context as its
     * first argument.
     */
    @Override
    public void readValues() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... p) {
                Context context = (Context) p[0];

                // The view id is the storage key, so each such widget on screen needs its own id,
                // or it could read another widget's result.
                String key = String.valueOf(getId());
                String valuesStr = RaltenorContract.AdditionData.getString(context, key);

                // Nothing stored means there is nothing to apply, so the values, views and
                // listener are all left untouched.
                if (TextUtils.isEmpty(valuesStr)) {
                    return;
                }
                // The entry is removed before parsing, so each stored result is applied at most
                // once.
                RaltenorContract.AdditionData.remove(context, key);

                Gson gson = ParserUtils.newGson();
                AmountWesternUnionValues values = gson.fromJson(valuesStr, AmountWesternUnionValues.class);


                // The parsed object replaces the old one whole, including sender, receiver and
                // additional values. If the JSON yields null, the field becomes null and
                // getAmountValues recreates it, but the listener is not called.
                amountValues = values;
                fillValuesInUiThread();

                if (selectedListener != null && values != null) {
                    selectedListener.onSelected(values);
                }
            }
        }, getContext());
    }

    public void setAdditionalValues(AdditionalInfoWesternValues values) {
        getAmountValues().setAdditionalValues(values);
    }

    /**
     * Replaces the held values without comparing them or clearing anything, then refreshes the
     * views.
     */
    public void setData(AmountWesternUnionValues values) {
        amountValues = values;

        fillValuesInUiThread();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabled editable widgets are drawn at half opacity; read-only ones keep their current
        // alpha.
        if (!readOnly) {
            setAlpha(enabled ? 1f : 0.5f);
        }
    }

    /**
     * Ignored outside an Activity context. The update is posted; an empty or null message hides
     * the error view, while a real one shows it and scrolls it into view.
     */
    public void setError(String error) {
        if (!(getContext() instanceof Activity)) {
            return;
        }

        post(() -> {
            errorView.setText(error);

            if (TextUtils.isEmpty(error)) {
                errorView.setVisibility(GONE);
            } else {
                errorView.setVisibility(VISIBLE);
                BaseFragmentUtils.scrollAndAnimate(errorView);
            }
            wrapperLayout.invalidate();
        });

    }

    public void setReceiverValues(ReceiverWesternValues receiverValues) {
        getAmountValues().setReceiverValues(receiverValues);

        // Counts as a change only when the receiver carries a country that differs from the stored
        // one. A stored null with a receiver country set counts, but a receiver without a country
        // keeps the stored country and amounts.
        boolean destinationCountryChanged = getAmountValues().getReceiverValues() != null
                && getAmountValues().getReceiverValues().destinationCountry != null
                && !getAmountValues().getReceiverValues().destinationCountry.equals(getAmountValues().getDestinationCountry());
        if (destinationCountryChanged) {
            // Amounts, currency and quote depend on the destination, so they are dropped before
            // the new country is stored; the promocode survives.
            getAmountValues().clearInputValues();
            getAmountValues().setDestinationCountry(getAmountValues().getReceiverValues().destinationCountry);
        }

        updateEnabledState();
        fillValuesInUiThread();
    }

    public void setSelectedListener(AmountWesternUnionSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * Clears amounts and quote only when an old sender exists and the new one has an account. A
     * different account always counts as a change, while the same account counts only if the new
     * card number is non-null and differs. A null new sender, or one without an account, replaces
     * the old one without clearing.
     */
    public void setSenderValues(SenderWesternValues senderValues) {
        boolean cardChanged = false;
        if (senderValues != null && senderValues.accsAccItem != null && getAmountValues().getSenderValues() != null) {
            if (senderValues.accsAccItem.equals(getAmountValues().getSenderValues().accsAccItem)) {
                if (senderValues.westernCardNumber != null) {
                    cardChanged = !senderValues.westernCardNumber.equals(getAmountValues().getSenderValues().westernCardNumber);
                } else {

                    cardChanged = false;
                }
            } else {
                cardChanged = true;
            }
        }
        if (cardChanged) {
            getAmountValues().clearInputValues();
        }
        getAmountValues().setSenderValues(senderValues);

        fillValuesInUiThread();
        updateEnabledState();
    }

    /**
     * currencyChanged is true unless the sender account's currency equals the chosen currency
     * code; RUB against USD, or any missing piece, gives true. A null result from validate clears
     * the error and returns true; otherwise the resource id is resolved and shown through
     * setError.
     */
    public boolean validateValues() {
        boolean currencyChanged = !(getAmountValues().getSenderValues() != null && getAmountValues().getSenderValues().accsAccItem != null && getAmountValues().getSenderValues().accsAccItem.currency != null && getAmountValues().getCurrency() != null &&
                getAmountValues().getCurrency().getCurrencyCode() != null
                && getAmountValues().getSenderValues().accsAccItem.currency.equals(getAmountValues().getCurrency().getCurrencyCode()));
        Integer error = getAmountValues().validate(currencyChanged);

        if (error == null) {
            clearError();
            return true;
        } else {
            setError(getContext().getString(error));
            return false;
        }
    }

}
