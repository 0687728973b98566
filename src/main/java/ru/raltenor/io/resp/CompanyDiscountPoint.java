/*
 * Abstract company point with discount data, whose subclasses back every getter with their own
 * fields; createCardTypeItems turns the JSON text from getCardTypes into a two-level
 * DiscountCardTypeItem array.
 */
package ru.raltenor.io.resp;

import com.google.gson.Gson;

import ru.raltenor.utils.ParserUtils;

public abstract class CompanyDiscountPoint extends LengthCalculator {

    public abstract Long getCompanyPointId();

    public abstract String getAddress();

    public abstract String getCardTypes();

    public abstract String getCardTypeIds();

    public abstract Double getMinD();

    public abstract Double getMaxD();

    public abstract Long getCompanyId();

    public abstract String getCompanyName();

    private static Class<DiscountCardTypeItem[][]> cardTypeArrayClass = DiscountCardTypeItem[][].class;

    /**
     * A null gson falls back to ParserUtils.newGson(); Gson returns null for null card type text
     * and throws JsonSyntaxException on malformed JSON.
     */
    public DiscountCardTypeItem[][] createCardTypeItems(Gson gson) {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson.fromJson(getCardTypes(), cardTypeArrayClass);
    }
}
