/*
 * Base for turning a history row into display pairs. Each cursor-based method reads the JSON in
 * the row's "doc" column into ExtraDocFields, then the ExtraDocFields overload builds a label and
 * value from resource strings. The Gson instance is created lazily on first parse and reused.
 * getHeader and getImageRec return null here, so subclasses override them to supply a title or
 * image.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.CardUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;

/**
 * Every Cursor overload re-parses the row's JSON, so calling several of them on one row parses it
 * once per call.
 */
public class BaseHistoryInfo {

    public Context context;
    public boolean isTablet;
    public Gson gson;
    public AQuery aq;

    /**
     * isTablet is a Boolean that is unboxed into the field, so a null argument throws
     * NullPointerException.
     */
    public BaseHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        this.context = context;
        this.isTablet = isTablet;
        this.aq = aq;
    }

    public static AQuery aq(View v){
        return BaseFragmentActivity.aq(v);
    }

    public InfoKeyValue getAmount(Cursor cursor) {
        return getAmount(getExtraDocFieldsFromCursor(cursor));
    }


    /**
     * Inner, not static, so an instance can only be created through an enclosing history info.
     * Both fields start empty, which is what callers get when no source field matches.
     */
    public class InfoKeyValue {
        public String key = "",
                value = "";
    }

    public Context getContext() {
        return context;
    }

    public String getCurr(ExtraDocFields extraDocFields) {
        String curr = extraDocFields.curr;
        // curr takes precedence, and amountCurr is only the fallback.
        if(curr == null) curr = extraDocFields.amountCurr;

        // When neither currency field is set, the name is looked up for the code "RUR".
        return curr != null ? RaltenorContract.Curr.getCurrName(getContext(), curr) : RaltenorContract.Curr.getCurrName(getContext(), "RUR");
    }

    // разбираем json строку в extraDocFields обьект

    public ExtraDocFields getExtraDocFieldsFromCursor(Cursor cursor) {
        // Reads the "doc" column as a string and maps its JSON keys onto the ExtraDocFields fields
        // of the same names.
        String doc = ParserUtils.getColumnStr(cursor, "doc");
        return getGson().fromJson(doc, ExtraDocFields.class);
    }


    public InfoKeyValue getFromInfo(Cursor cursor) {
        return getFromInfo(getExtraDocFieldsFromCursor(cursor));
    }

    public  Gson getGson() {
        // Created on first use and then kept, so all parses through this instance share one Gson.
        if(gson == null) gson = ParserUtils.newGson();
        return gson;
    }

    public  InfoKeyValue getToInfo(Cursor cursor) {
        return getToInfo(getExtraDocFieldsFromCursor(cursor));
    }

    public boolean isTablet() {
        return isTablet;
    }

    public String getHeader(Cursor cursor) {
        return null;
    }


    /**
     * Builds the label summa_perevoda and the value "<formatted amount> <currency name>". The
     * amount is amount if present, otherwise amountDeb, formatted by
     * AmountUtils.cleanNumberDouble. For example, a formatted amount of "100" with currency name X
     * yields "100 X".
     */
    public InfoKeyValue getAmount(ExtraDocFields extraDocFields) {

        InfoKeyValue ikv = new InfoKeyValue();

        Double amount = extraDocFields.getAmount();
        String curr = getCurr(extraDocFields);

        String amountString = AmountUtils.cleanNumberDouble(getContext(), amount);

        ikv.key =  getContext().getString(R.string.summa_perevoda);
        ikv.value = String.valueOf(amountString + " " + curr);
        return ikv;
    }

    /**
     * Picks the first debit source present, in priority order accDeb, then cardDeb, then
     * debAccCode. Only card numbers are masked before display.
     */
    public InfoKeyValue getFromInfo(ExtraDocFields extraDocFields) {

        InfoKeyValue ikv = new InfoKeyValue();

        if(extraDocFields.accDeb != null) {

            ikv.key = getContext().getString(R.string.schet_spisaniya);
            ikv.value =  extraDocFields.accDeb;


        } else if(extraDocFields.cardDeb != null) {

            ikv.key = getContext().getString(R.string.karta_spisaniya);
            ikv.value = (CardUtils.maskedFormatNumberOfCard(extraDocFields.cardDeb));


        } else if(extraDocFields.debAccCode != null) {

            ikv.key = getContext().getString(R.string.schet_spisaniya);
            ikv.value = (extraDocFields.debAccCode);
        }


        return ikv;
    }

    /**
     * Mirrors getFromInfo for the credit side, checking accCred, then cardCred (masked), then
     * credAccCode. If all three are null, an empty key and value are returned.
     */
    public InfoKeyValue getToInfo(ExtraDocFields extraDocFields) {

        InfoKeyValue ikv = new InfoKeyValue();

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

    public String getImageRec(Cursor cursor) {
        return null;
    }

}
