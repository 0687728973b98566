/*
 * Error-carrying response that carries a list of DisplayCardInfo cards.
 */
package ru.raltenor.io.resp;

import java.util.ArrayList;

public class DisplayCardResponse extends ErrorCodeHolder {

    public ArrayList<DisplayCardInfo> cards;

}
