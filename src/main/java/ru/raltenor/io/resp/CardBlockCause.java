/*
 * Serializable block cause: a numeric id, one of six fixed name constants, and free-text
 * description.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class CardBlockCause implements Serializable {
    public static final long serialVersionUID = 1L;

    public Long id;
    public CardBlockCauseName name;
    public String desc;

    public enum CardBlockCauseName {
        stolen, broken, illegal_access, temporary, withdrew, other;
    }
}
