/*
 * Money transfer document extending IbDocStatusHolder, holding transfer identifiers, currency
 * codes, amounts, receiver names and location, and sender details as public fields. Every getter
 * returns its field unchanged except getPayWithoutIdIndicatorBoolean, which turns the nullable
 * Boolean into a plain boolean. Because the fields are public, reading them directly or through
 * the getters gives the same value.
 */
package ru.raltenor.io.resp.pay.doc;

public class WesternUnionDoc extends IbDocStatusHolder {
    public static final long serialVersionUID = 1L;
    
	public String mywunumber;
	public String referenceno;
	public String message;
	public String phAccountCode;
	public String destinationCurrencyCode;
	public String originatingCurrencyCode;
	/**
	 * Amounts and rates are boxed Doubles, so each may be null and its getter passes that null on;
	 * unboxing one without a check throws NullPointerException.
	 */
	public Double rate;
	public Double charges;
	public Double commDeb;
	public Double principal;
	public Double gross;
	public Double expectedActualPayout;
	/**
	 * cursAgree stays a nullable Boolean and its getter returns it as is, unlike
	 * payWithoutIdIndicatorBoolean.
	 */
	public Boolean cursAgree;
	public Double currentfx;
	public String moneyTransferType;
	public String trnType;
	public String destinationCountry;
	public String senderPromoCode;
	public String senderBirthCountry;
	public String senderBirthCountryLat;
	public String receiverFirstName;
	public String receiverMiddleName;
	public String receiverMathernalname;
	public String receiverLastName;
	public String receiverCity;
	public String receiverState;
	public Boolean payWithoutIdIndicatorBoolean;

	public Double getCharges() {
		return charges;
	}

	public Double getCommDeb() {
		return commDeb;
	}

	public Double getCurrentfx() {
		return currentfx;
	}

	public Boolean getCursAgree() {
		return cursAgree;
	}

	public String getDestinationCountry() {
		return destinationCountry;
	}

	public String getDestinationCurrencyCode() {
		return destinationCurrencyCode;
	}

	public Double getExpectedActualPayout() {
		return expectedActualPayout;
	}

	public Double getGross() {
		return gross;
	}

	public String getMessage() {
		return message;
	}

	public String getMoneyTransferType() {
		return moneyTransferType;
	}

	public String getMywunumber() {
		return mywunumber;
	}

	public String getOriginatingCurrencyCode() {
		return originatingCurrencyCode;
	}

	/**
	 * Null and Boolean.FALSE both give false; only Boolean.TRUE gives true.
	 */
	public boolean getPayWithoutIdIndicatorBoolean() {
		return payWithoutIdIndicatorBoolean != null && payWithoutIdIndicatorBoolean;
	}

	public String getPhAccountCode() {
		return phAccountCode;
	}

	public Double getPrincipal() {
		return principal;
	}

	public Double getRate() {
		return rate;
	}

	public String getReceiverCity() {
		return receiverCity;
	}

	public String getReceiverFirstName() {
		return receiverFirstName;
	}

	public String getReceiverLastName() {
		return receiverLastName;
	}

	public String getReceiverMathernalname() {
		return receiverMathernalname;
	}

	public String getReceiverMiddleName() {
		return receiverMiddleName;
	}

	public String getReceiverState() {
		return receiverState;
	}

	public String getReferenceno() {
		return referenceno;
	}

	public String getSenderBirthCountry() {
		return senderBirthCountry;
	}

	public String getSenderBirthCountryLat() {
		return senderBirthCountryLat;
	}

	public String getSenderPromoCode() {
		return senderPromoCode;
	}

	public String getTrnType() {
		return trnType;
	}

	/**
	 * Static accessor for the class constant; it needs no instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	
}
