/*
 * History info for card-to-card documents. It uses a fixed image address and its own credit-side
 * lookup, and keeps the base class's debit side and amount.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.utils.project.CardUtils;

public class IbCard2CardHistoryInfo extends BaseHistoryInfo {

    public IbCard2CardHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }

    /**
     * Parses the row, then picks accCred, cardCred (masked) or credAccCode in that order, the same
     * rule as the base getToInfo(ExtraDocFields). If none is set, the pair stays empty.
     */
    @Override
    public InfoKeyValue getToInfo(Cursor cursor) {

        InfoKeyValue ikv = new InfoKeyValue();

        ExtraDocFields extraDocFields = getExtraDocFieldsFromCursor(cursor);

        if(extraDocFields.accCred != null) {

            ikv.key = getContext().getString(R.string.schet_zachisleniya);
            ikv.value =  extraDocFields.accCred;



        } else if(extraDocFields.cardCred != null) {

            ikv.key = getContext().getString(R.string.karta_zachisleniya);
            ikv.value =  (CardUtils.maskedFormatNumberOfCard(extraDocFields.cardCred));



        } else if(extraDocFields.credAccCode != null) {

            ikv.key = getContext().getString(R.string.schet_zachisleniya);
            ikv.value =  (extraDocFields.credAccCode);


        }
        return ikv;
    }

    @Override
    public String getImageRec(Cursor cursor) {
        // The same image for every row; the cursor is not read.
        return "https://www.bank.example/ibMobile/images/docs/groups/card_to_card.png";
    }
}
