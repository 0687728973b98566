/*
 * Serializable state of one app section, whose sectionId is compared with the SECTION_* numbers
 * and state with the STATE_* levels, plus an optional message.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class SectionsState implements Serializable {

    public static final long serialVersionUID					= 1L;

    public static final int STATE_SUPPORT 						= 1; //  раздел поддерживается,
    public static final int STATE_SUPPORT_LIMITED 	    		= 2; // обслуживание ограничено,
    public static final int STATE_NOT_SUPPORTED 	    		= 3; // не поддерживается

    /**
     * Section ids from 1 (internet bank) to 8 (QR).
     */
    public static final int SECTION_INTERNET_BANK 		= 1;
    public static final int SECTION_OFFICES_AND_ATMS 	= 2;
    public static final int SECTION_NEWS 				= 3;
    public static final int SECTION_DISCOUNTS 			= 4;
    public static final int SECTION_RELATIONSHIP_WITH_BANK = 5;
    public static final int SECTION_TRAVEL 				= 6;
    public static final int SECTION_ALL_APPLICATION 	= 7;
    public static final int SECTION_QR 	                = 8;

    /**
     * These are Long while the constants are int, so compare through longValue(); Long.equals
     * given an Integer returns false.
     */
    public  Long sectionId;
    public  Long state;
    public  String message;//дополнительное текстовое описание


}
