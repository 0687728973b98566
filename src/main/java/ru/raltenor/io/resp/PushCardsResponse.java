/*
 * Response holding a list of card items on top of the inherited response and error codes.
 */
package ru.raltenor.io.resp;

import java.util.List;

public class PushCardsResponse extends ResponseErrorCodeHolder {


    public List<AccsCardItem> cardList;

}
