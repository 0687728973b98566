/*
 * Holds the source picked for a card-to-card transfer. Each kind of source has its own field, and
 * selectSourceType says which one is active. getCardNumber and the is* checks look only at
 * selectSourceType. hasData looks at the stored fields whatever the type is, so a value can report
 * data while its type is still NOTHING. The class is Serializable so it can travel inside
 * SelectSourceWidgetStartParams.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardInfoResponse;
import ru.raltenor.ui.widget.HasDataInterface;

public class SelectSourceValue implements Serializable, HasDataInterface {
    public EnterCardNumberValue otherRaltenorCard;
    public EnterCardNumberValue otherBankCard;
    public AccsAccItem ourRaltenorAccount;
    public AccsCardItem ourRaltenorCard;
    public CardInfoResponse cardInfoResponse;
    public String lastCardNumberInfoResponse;
    /**
     * Starts as NOTHING, so until a type is set getCardNumber returns null and every is* check
     * returns false.
     */
    public volatile SelectSourceType selectSourceType = SelectSourceType.NOTHING;


    public enum SelectSourceType {
        OUR_RALTENOR_CARD,
        OTHER_RALTENOR_CARD,
        OTHER_BANK_CARD,
        OUR_RALTENOR_ACCOUNT,
        NOTHING;
    }

    /**
     * В зависимости от {@link #selectSourceType} выбранной, возвращаем
     * соответствующий номер карты.
     *
     * @return null, если {@link #selectSourceType} не является типом карты
     */
    public String getCardNumber() {
        // The field for the chosen type must be set: for OTHER_BANK_CARD, otherBankCard.cardNumber
        // is read, and a null otherBankCard would throw. An account source has no card number,
        // hence null.
        switch (selectSourceType) {
            case OUR_RALTENOR_CARD:
                return ourRaltenorCard.number;
            case OTHER_RALTENOR_CARD:
                return otherRaltenorCard.cardNumber;
            case OTHER_BANK_CARD:
                return otherBankCard.cardNumber;
            case OUR_RALTENOR_ACCOUNT:
            case NOTHING:
                return null;
        }
        // Needed because Java does not treat a switch over an enum as covering every case.
        return null;
    }

    @Override
    public boolean hasData() {
        // Returns true at the first field that holds something. The other-bank and other-Raltenor
        // cards count only once their expire date is filled in; a card number alone is not enough.
        if (ourRaltenorCard != null && ourRaltenorCard.hasData()) {
            return true;
        }
        if (otherRaltenorCard != null && !otherRaltenorCard.isEmptyExpireDate()) {
            return true;
        }
        if (otherBankCard != null && !otherBankCard.isEmptyExpireDate()) {
            return true;
        }
        if (ourRaltenorAccount != null && ourRaltenorAccount.hasData()) {
            return true;
        }
        if (cardInfoResponse != null && cardInfoResponse.hasData()) {
            return true;
        }
        if (lastCardNumberInfoResponse != null && !TextUtils.isEmpty(lastCardNumberInfoResponse)) {
            return true;
        }
        return false;
    }

    /**
     * Авангардовская и наша
     */
    public boolean isRaltenorMyCard() {
        return selectSourceType == SelectSourceType.OUR_RALTENOR_CARD;
    }

    /**
     * @return true, если стоит одно из значений<br>
     * {@link SelectSourceType#OUR_RALTENOR_CARD},<br>
     * {@link SelectSourceType#OTHER_RALTENOR_CARD},<br>
     * {@link SelectSourceType#OTHER_BANK_CARD}
     */
    public boolean isCardSource() {
        return selectSourceType == SelectSourceType.OUR_RALTENOR_CARD ||
                selectSourceType == SelectSourceType.OTHER_RALTENOR_CARD ||
                selectSourceType == SelectSourceType.OTHER_BANK_CARD;
    }

    /**
     * Не наша карта: чужая авангардовская или другого банка
     */
    public boolean isNotMyRaltenorCard() {
        // Excludes OUR_RALTENOR_CARD, so together with isRaltenorMyCard it covers exactly the
        // isCardSource types.
        return selectSourceType == SelectSourceType.OTHER_BANK_CARD ||
                selectSourceType == SelectSourceType.OTHER_RALTENOR_CARD;
    }

    public boolean isOtherBankCard() {
        return selectSourceType == SelectSourceType.OTHER_BANK_CARD;
    }
}
