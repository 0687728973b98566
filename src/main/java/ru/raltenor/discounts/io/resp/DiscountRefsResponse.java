/*
 * Response holding reference lists for stations, companies, discounts, card types, programs and
 * categories, plus updateTime, with error fields inherited from ErrorCodeHolder.
 */
package ru.raltenor.discounts.io.resp;

import ru.raltenor.io.resp.SubwayStationItem;

public class DiscountRefsResponse extends ErrorCodeHolder {
	public static final long serialVersionUID = 1L;

	public String updateTime;
	public SubwayStationItem[] subwayStations;
	public CompanyItem[] companies;
	public DiscountItem[] discounts;
	public CardTypeItem[] cardTypes;
	public DiscountProgramItem[] programs;
	public DiscountCatItem[] categories;	
	
}
