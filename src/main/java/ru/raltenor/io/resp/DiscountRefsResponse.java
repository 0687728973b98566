/*
 * ErrorCodeHolder response that bundles reference arrays for discounts, categories, programs,
 * companies, card types and subway stations, plus an updateTime string.
 */
package ru.raltenor.io.resp;

public class DiscountRefsResponse extends ErrorCodeHolder {
	private static final long serialVersionUID = 1L;

	public DiscountItem[] discounts;

	public DiscountCatItem[] categories;

	public DiscountProgramItem[] programs;

	public CompanyItem[] companies;

	public CardTypeItem[] cardTypes;

	public SubwayStationItem[] subwayStations;

	public String updateTime;
}
