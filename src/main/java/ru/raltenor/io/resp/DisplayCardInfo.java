/*
 * Serializable card summary for display: id, holder name, expiry month and year, number, photo
 * name, and a status code matching the STATUS_ constants.
 */
package ru.raltenor.io.resp;

public class DisplayCardInfo implements java.io.Serializable {
    
    public static final int STATUS_ACTIVE = 0;
    
    public static final int STATUS_BLOCKED = 1;
    
    public static final int STATUS_NO_PIN = 2;

    public long cardId;

    public String photo;

    public String cardHolderName;

    public String cardMonthExpired;

    public String cardYearExpired;

    public String cardNum;

    public int statusCode;

    public String statusDescription;
    
    /**
     * Appends photo to a fixed image base address; a null photo ends the result with the text
     * "null".
     */
    public String getPhotoUri() {
        return "https://www.bank.example/ibMobile/images/card/big/"+photo;
    }

}
