/*
 * Push status response: language code, active flag and which phone is the push target.
 */
package ru.raltenor.io.resp;

public class PushStatusResponse extends ResponseErrorCodeHolder {

    /* 0 - eng, 1 - rus */
    public int lang;
    public boolean active;
    public String pushTargetPhoneName;
    public String thisPushTarget;

    /**
     * True only when lang is 1; 0 or any other value gives false.
     */
    public boolean isLanguageRu() {
        final int rus = 1;
        return rus == lang;
    }

    /**
     * Only the exact text "true" matches, since equals is case-sensitive; "TRUE" or null give
     * false.
     */
    public boolean isThisPushTarget() {
        return Boolean.TRUE.toString().equals(thisPushTarget);
    }
}
