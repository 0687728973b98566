package ru.raltenor.ux.ib.pay.opers.card2card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;

/**
 * Entry of a card number and, when asked, its expiry date. The value is stored as JSON under the
 * widget id in AdditionData, where EnterCardNumberWidget (or the screen that opened the dialog)
 * reads it back.
 */
public class EnterCardNumberFragment extends BaseFragment {

    public static final String TAG = EnterCardNumberFragment.class.getSimpleName();

    public static final String EXTRA_START_PARAMS = "extra_start_params";

    public static final int CARD_NUMBER_MIN_LENGTH = 16;
    public static final int CARD_NUMBER_MAX_LENGTH = 19;

    /**
     * Told after the number has been stored.
     */
    public interface OnCardNumberSelectedCallback {
        void onNumberSelected();
    }

    public EnterCardNumberStartParams startParams;
    public OnCardNumberSelectedCallback callback;
    public AQuery aq;
    public EditText numberEdit;
    public EditText monthEdit;
    public EditText yearEdit;

    public static EnterCardNumberFragment newInstance(EnterCardNumberStartParams startParams) {
        return newInstance(startParams, null);
    }

    public static EnterCardNumberFragment newInstance(EnterCardNumberStartParams startParams,
                                                      OnCardNumberSelectedCallback callback) {
        EnterCardNumberFragment fragment = new EnterCardNumberFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_START_PARAMS, ParserUtils.newGson().toJson(startParams));
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startParams = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_START_PARAMS),
                EnterCardNumberStartParams.class);
        if (startParams == null) startParams = new EnterCardNumberStartParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entercardnumber, container, false);
        aq = BaseFragmentUtils.aq(view);

        numberEdit = aq.id(R.id.et_enterCardNumber).getEditText();
        monthEdit = aq.id(R.id.et_enterCardExpireMonth).getEditText();
        yearEdit = aq.id(R.id.et_enterCardExpireYear).getEditText();

        setTextOrGone(R.id.tv_enterCardNumberTitle, startParams.enterCardNumberTitle);
        setTextOrGone(R.id.tv_enterCardExpireTitle, startParams.enterExpireDateTitle);
        aq.id(R.id.ll_enterCardExpire).getView().setVisibility(startParams.showExpireDate ? View.VISIBLE : View.GONE);

        EnterCardNumberValue value = startParams.enterCardNumberValue;
        if (value != null && savedInstanceState == null) {
            numberEdit.setText(value.cardNumber);
            monthEdit.setText(value.expireMonth);
            yearEdit.setText(value.expireYear);
        }

        aq.id(R.id.btn_enterCardNumberOk).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterCardNumberValue result = readValue();
                if (result == null) return;
                saveResult(result);
                if (callback != null) {
                    callback.onNumberSelected();
                } else {
                    finishFragmentOrRemoveHimself();
                }
            }
        });
        return view;
    }

    public final void setTextOrGone(int viewId, String text) {
        if (TextUtils.isEmpty(text)) {
            aq.id(viewId).gone();
        } else {
            aq.id(viewId).visible().text(text);
        }
    }

    /**
     * Checks the entered number (16 to 19 digits) and, when asked, the expiry date (month 01-12,
     * four-digit year, not in the past); returns null after showing the problem.
     */
    public final EnterCardNumberValue readValue() {
        TextView error = aq.id(R.id.textView_error).getTextView();
        String number = numberEdit.getText().toString().replaceAll("\\D", "");
        if (number.length() < CARD_NUMBER_MIN_LENGTH || number.length() > CARD_NUMBER_MAX_LENGTH) {
            error.setText(R.string.pay_nevernyi_nomer_karty);
            BaseFragmentUtils.scrollAndAnimate(numberEdit);
            return null;
        }
        EnterCardNumberValue value = new EnterCardNumberValue();
        value.cardNumber = number;
        if (startParams.showExpireDate) {
            String month = monthEdit.getText().toString().trim();
            String year = yearEdit.getText().toString().trim();
            if (month.length() == 1) month = "0" + month;
            boolean valid = month.matches("0[1-9]|1[0-2]") && year.matches("\\d{4}");
            value.expireMonth = month;
            value.expireYear = year;
            if (!valid || value.isExpired()) {
                error.setText(R.string.pay_nevernyi_srok_karty);
                BaseFragmentUtils.scrollAndAnimate(aq.id(R.id.ll_enterCardExpire).getView());
                return null;
            }
        }
        error.setText(null);
        return value;
    }

    public final void saveResult(EnterCardNumberValue value) {
        RaltenorContract.AdditionData.putString(getActivity(), String.valueOf(startParams.widgetId),
                ParserUtils.newGson().toJson(value));
        RaltenorContract.AdditionData.putString(getActivity(), SelectSourceFragment.CARD_2_CARD_ACCOUNT_SELECTED, Boolean.TRUE.toString());
    }

    @Override
    public void onRemoteRunning(int requestId, Bundle bundle) {
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle bundle) {
    }

    @Override
    public void onRemoteError(int requestId, Bundle bundle) {
    }
}
