/*
 * Message record read from cursor columns through ParserUtils.CursorField tags and shown through
 * FormWidget.FormField tags. Each CursorField name matches its field except text and order, which
 * map to the columns "_text" and "_order". Seven fields carry a FormField tag, and their nameOrder
 * values (dateSend 1, dateSendDone 2, phone 3, category 4, text 5, textRus 6, status 7) differ
 * from declaration order.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.utils.project.ParserUtils;

public class Sms implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * Values compared against messageType; only TYPE_PUSH is checked inside this class.
     */
    public static final int TYPE_SMS = 1;
    public static final int TYPE_PUSH = 2;

    @ParserUtils.CursorField(fieldName = "id")
    public String id;

    @ParserUtils.CursorField(fieldName = "phone")
    @FormWidget.FormField(nameId = R.string.nomer_telefona, nameOrder = 3)
    public String phone;

    @ParserUtils.CursorField(fieldName = "textRus")
    @FormWidget.FormField(nameId = R.string.opisanie_operacii, nameOrder = 6)
    public String textRus;

    /**
     * The column name carries a leading underscore, unlike the field name.
     */
    @ParserUtils.CursorField(fieldName = "_text")
    @FormWidget.FormField(nameId = R.string.tekst_soobscheniya, nameOrder = 5)
    public String text;

    @ParserUtils.CursorField(fieldName = "messageType")
    public Integer messageType;

    @ParserUtils.CursorField(fieldName = "srcType")
    public String srcType;

    @ParserUtils.CursorField(fieldName = "srcId")
    public Long srcId;

    @ParserUtils.CursorField(fieldName = "dateByStatus")
    public String dateByStatus;

    @ParserUtils.CursorField(fieldName = "dateSend")
    @FormWidget.FormField(nameId = R.string.data_vremya_formirovaniya, nameOrder = 1)
    public String dateSend;

    @ParserUtils.CursorField(fieldName = "dateSendDone")
    @FormWidget.FormField(nameId = R.string.data_vremya_otpravki, nameOrder = 2)
    public String dateSendDone;

    @ParserUtils.CursorField(fieldName = "eventId")
    public Long eventId;

    @ParserUtils.CursorField(fieldName = "eventDescription")
    public String eventDescription;

    @ParserUtils.CursorField(fieldName = "category")
    @FormWidget.FormField(nameId = R.string.kategoriya, nameOrder = 4)
    public String category;

    @ParserUtils.CursorField(fieldName = "statusId")
    public Long statusId;

    @ParserUtils.CursorField(fieldName = "status")
    @FormWidget.FormField(nameId = R.string.status, nameOrder = 7)
    public String status;

    @ParserUtils.CursorField(fieldName = "groupId")
    public Long groupId;

    @ParserUtils.CursorField(fieldName = "_order")
    public Long order;

    /**
     * A missing messageType gives false, and the Integer is unboxed only after the null check, so
     * a messageType of 2 gives true and 1 gives false.
     */
    public boolean isTypePush(){
        return messageType != null && messageType == TYPE_PUSH;
    }
}
