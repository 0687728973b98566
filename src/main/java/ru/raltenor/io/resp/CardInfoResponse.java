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
     * flag is unboxed, so a null flag reached before a true one throws. If none is true the result
     * is true.
     */
    public boolean differentPaySystemFrom(AccsCardItem card) {
        if(mastercard) return ! card.paySystem.equals(CardInfoResponse.MASTERCARD);
        if(visa) return ! card.paySystem.equals(CardInfoResponse.VISA);
        if(mir) return ! card.paySystem.equals(CardInfoResponse.MIR);
        return true;
    }

    @Override
    public boolean hasData() {
        if (this.bankName != null && !TextUtils.isEmpty(this.bankName)) {
            return true;
        }
        // Unboxes both flags, so a null mastercard or visa throws when bankName is empty; mir is
        // not counted here.
        if (this.mastercard || this.visa) {
            return true;
        }
        return false;
    }
}
