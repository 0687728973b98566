/*
 * Response carrying a list of CardCodeInfo records next to ErrorCodeHolder data.
 */
package ru.raltenor.io.resp;

import java.util.List;

public class CardCodesInfoResponse extends ErrorCodeHolder {
    public List<CardCodeInfo> codes;
}
