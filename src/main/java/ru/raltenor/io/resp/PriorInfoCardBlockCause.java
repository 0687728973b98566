/*
 * Serializable block-cause entry: a CardBlockCause, a description and a Float comm value.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class PriorInfoCardBlockCause implements Serializable {
    public CardBlockCause cause;
    public String desc;
    public Float comm;
}
