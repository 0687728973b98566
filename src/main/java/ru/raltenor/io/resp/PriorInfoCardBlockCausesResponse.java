/*
 * Response carrying a list of PriorInfoCardBlockCause entries; it extends ErrorCodeHolder.
 */
package ru.raltenor.io.resp;

import java.util.List;

public class PriorInfoCardBlockCausesResponse extends ErrorCodeHolder {
    public List<PriorInfoCardBlockCause> info;
}
