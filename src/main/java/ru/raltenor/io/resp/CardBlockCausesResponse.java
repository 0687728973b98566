/*
 * Response wrapping a list of CardBlockCause entries alongside ErrorCodeHolder data.
 */
package ru.raltenor.io.resp;

import java.util.List;

public class CardBlockCausesResponse extends ErrorCodeHolder {
    public List<CardBlockCause> causes;
}
