package ru.raltenor.io.resp;

import android.text.TextUtils;

import ru.raltenor.ui.widget.HasDataInterface;

/**
 * Result of a card lookup; the constants are compared against the payment system string of an
 * AccsCardItem.
 */
public class CardInfoResponse extends ErrorCodeHolder implements HasDataInterface {

    public static final String MASTERCARD = "MASTERCARD";
    public static final String VISA = "VISA";
    public static final String MIR = "MIR";

    public String bankName;

    public CardOwn cardOwn;

    public Boolean mastercard;

    public Boolean visa;

    public Boolean mir;

    public Long cardId;

    /**
     * Flags are checked in the order mastercard, visa, mir, and the first true one decides. Each
     * null flag counts as false. If none is true the result
     * is true.
     */
    public boolean differentPaySystemFrom(AccsCardItem card) {
        if(Boolean.TRUE.equals(mastercard)) return ! card.paySystem.equals(CardInfoResponse.MASTERCARD);
        if(Boolean.TRUE.equals(visa)) return ! card.paySystem.equals(CardInfoResponse.VISA);
        if(Boolean.TRUE.equals(mir)) return ! card.paySystem.equals(CardInfoResponse.MIR);
        return true;
    }

    @Override
    public boolean hasData() {
        if (this.bankName != null && !TextUtils.isEmpty(this.bankName)) {
            return true;
        }
        // A null mastercard or visa counts as false; mir is
        // not counted here.
        if (Boolean.TRUE.equals(this.mastercard) || Boolean.TRUE.equals(this.visa)) {
            return true;
        }
        return false;
    }
}
