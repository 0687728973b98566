/*
 * Selector widget for the recipient bank. A click starts a remote request for the bank list. Each
 * selection passed to setData(data) is also sent to the SelectedBankListener on the UI thread. The
 * overload with a flag can store a bank without telling the listener.
 */
package ru.raltenor.ui.selectors.fastpayments;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import org.jetbrains.annotations.Nullable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.fastpayments.SelectedBank;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.selectors.base.SelectWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.ux.ib.pay.opers.fastpayments.sendbyphone.SelectedBankListener;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_selector)
public class FpSelectedBankWidget extends SelectWidget<SelectedBank> {

    /**
     * Read when the posted runnable runs, not when setData is called, so a listener set in between
     * still receives the bank.
     */
    public SelectedBankListener bankListener;

    public FpSelectedBankWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public FpSelectedBankWidget(Context context) {
        super(context);
        init(null);
    }

    public FpSelectedBankWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.bank_poluchatelya);
    }

    @Override
    public void onClicked() {
        RemoteRequest.startGetBanksList(getContext(), getMessageBox(), 723);
    }

    public void setSelectedBankListener(SelectedBankListener bankListener) {
        this.bankListener = bankListener;
    }

    @Override
    public boolean showSelectedSubtitle() {
        // The subtitle is always shown, and its text comes from getSelectedSubtitleName.
        return true;
    }

    @Nullable
    @Override
    public String getSelectedSubtitleName() {
        return getContext().getString(R.string.fp_default_bank);
    }

    @Override
    public void setData(SelectedBank data) {
        super.setData(data);
        // The cast requires the widget to be created with an Activity context, or a
        // ClassCastException is thrown.
        SelectedBank selectedBank = data;
        ((Activity) getContext()).runOnUiThread(() -> {
            if (bankListener != null) {
                bankListener.onSelectedBankListener(selectedBank);
            }
        });
    }

    @Override
    public Class<SelectedBank> getModelClass() {
        return SelectedBank.class;
    }

    /**
     * With showBanks false only the base data is stored and the listener is not called. With true
     * it behaves like setData(data).
     */
    public void setData(SelectedBank data, boolean showBanks) {
        super.setData(data);
        if (showBanks) {
            SelectedBank selectedBank = data;
            ((Activity)getContext()).runOnUiThread(() -> {
                if (bankListener != null) {
                    bankListener.onSelectedBankListener(selectedBank);
                }
            });
        }
    }
}
