/*
 * Base for company point rows that carry discount data. Subclasses supply the values through the
 * abstract getters, and createCardTypeItems turns the JSON text from getCardTypes into a two-level
 * array of card type entries.
 */
package ru.raltenor.discounts.io.resp;

import com.google.gson.Gson;

import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.io.resp.LengthCalculator;

abstract public class CompanyDiscountPoint extends LengthCalculator {
	/**
	 * Target type handed to Gson, so the JSON text must be an array of arrays.
	 */
	public static Class<DiscountCardTypeItem[][]> cardTypeItemsClass = DiscountCardTypeItem[][].class;
	
	abstract public Long getCompanyId();
	abstract public Long getCompanyPointId();
	abstract public String getCompanyName();
	abstract public String getCardTypes();
	abstract public String getCardTypeIds();
	abstract public String getAddress();
	abstract public Double getMinD();
	abstract public Double getMaxD();
	
	public DiscountCardTypeItem[][] createCardTypeItems(Gson gson) {
		// A null Gson is replaced with one from ParserUtils.newGson, so callers may pass null.
		if (null == gson) {
			gson = ParserUtils.newGson();
		}
		return gson.fromJson(
				getCardTypes(),
				cardTypeItemsClass);

	}
}
