/*
 * Serializable card record whose fields are tied to cursor columns through CursorField. FormField
 * gives seven fields a label resource and a nameOrder. Nullable Boolean flags are read through
 * getters that treat null as false. Status codes are mapped to CardStatus and CodeGeneratorStatus
 * for the blocked and valid checks. hasData and getPhotoUrl give the UI a presence test and an
 * image address.
 */
package ru.raltenor.io.resp;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

public class AccsCardItem implements Serializable, HasDataInterface {

	public static final long serialVersionUID = 1L;

    /**
     * Carries neither annotation, unlike most fields here.
     */
    public String securityName;

    @ParserUtils.CursorField(fieldName = "embossed_name")
    @FormWidget.FormField(nameId = R.string.derjatel_karty, nameOrder = 3)
    public String embossedName;

    @ParserUtils.CursorField(fieldName = "card_num")
    @FormWidget.FormField(nameId = R.string.nomer_carty, nameOrder = 1)
    public String number;

	@ParserUtils.CursorField(fieldName = "account_number")
	public String accountCode;

	@ParserUtils.CursorField(fieldName = "card_id")
    public Long id;

	@ParserUtils.CursorField(fieldName = "valid_from")
    public String validFrom;

    @ParserUtils.CursorField(fieldName = "date_expired")
    @FormWidget.FormField(nameId = R.string.deystvitelna_do, nameOrder = 2)
    public String dateOfExpire;

    /**
     * Has a form label and order but no cursor column.
     */
    @FormWidget.FormField(nameId = R.string.cvv, nameOrder = 4)
    public String cvv;

    @ParserUtils.CursorField(fieldName = "card_type")
	public String type;

    @ParserUtils.CursorField(fieldName = "photo")
    public String photo;

    @ParserUtils.CursorField(fieldName = "pinChangePossible")
    public Boolean pinChangePossible;

    @ParserUtils.CursorField(fieldName = "pinChangeNeeded")
    public Boolean pinChangeNeeded;

    @ParserUtils.CursorField(fieldName = "pinChangeInProgress")
    public Boolean pinChangeInProgress;

    @ParserUtils.CursorField(fieldName = "is_active")
    public Boolean active;

    @ParserUtils.CursorField(fieldName = "status_code_gen")
    @FormWidget.FormField(nameId = R.string.display_card_codegen_status, nameOrder = 7)
    public Integer codeGenStatus;

    @ParserUtils.CursorField(fieldName = "pay_system")
	public String paySystem;

    @ParserUtils.CursorField(fieldName = "is_suppl")
    public Boolean supplementary;

    @ParserUtils.CursorField(fieldName = "accAccountable")
    public Boolean accAccountable;

    @ParserUtils.CursorField(fieldName = "virtual")
    public Boolean virtual;

    @ParserUtils.CursorField(fieldName = "status_desc")
    @FormWidget.FormField(nameId = R.string.status, nameOrder = 6)
    public String statusDesc;

    @ParserUtils.CursorField(fieldName = "status_code")
    public Integer statusCode;

    @ParserUtils.CursorField(fieldName = "acc_classified")
	public Long accClassified;

    @ParserUtils.CursorField(fieldName = "is_expired")
    public Boolean expired;

    @ParserUtils.CursorField(fieldName = "is_display_card")
	public Boolean isDisplayCard;

    @ParserUtils.CursorField(fieldName = "dep_name")
    @FormWidget.FormField(nameId = R.string.dep_name, nameOrder = 8)
    public String depName;
    /*
    Helpful methods
     */

    public boolean hasDepName() {
        // Both null and an empty string count as having no department name.
        return depName != null && !depName.isEmpty();
    }

    /**
     * statusCode is passed as is and may be null; isCardBlocked, isCardValid and
     * isCardDebitBlocked each call a method directly on the result.
     */
    public CardStatus getCardStatus() {
        return CardStatus.fromStatusCode(statusCode);
    }

    public CodeGeneratorStatus getCodeGeneratorStatus() {
        return CodeGeneratorStatus.fromStatusCode(codeGenStatus);
    }

    public String getPhotoUrl() {
        return getPhotoUrl(this);
    }

    public boolean isCardDebitBlocked() {
        return getCardStatus().isDebitBlocked();
    }

    public boolean isCodeGeneratorBlocked() {
        // True only for a display card whose generator status maps to a non-null value that
        // reports blocked; with isDisplayCard null or false this is always false.
        return isDisplayCard() && getCodeGeneratorStatus() != null && getCodeGeneratorStatus().isBlocked();
    }

    public boolean isCardBlocked() {
        return getCardStatus().isBlocked();
    }

    public boolean isCardValid() {
        return getCardStatus().isValidCard();
    }

    /**
     * Null reads as false here and in the pin-change getters below, so a missing flag behaves like
     * false.
     */
    public boolean isVirtual() {
        return virtual != null && virtual;
    }

    public boolean getPinChangePossible() {
        return pinChangePossible != null && pinChangePossible;
    }

    public boolean getPinChangeNeeded() {
        return pinChangeNeeded != null && pinChangeNeeded;
    }

    public boolean getPinChangeInProgress() {
        return pinChangeInProgress != null && pinChangeInProgress;
    }

    public boolean isDisplayCard() {
        // Same null-as-false rule; the field and this method share the name isDisplayCard.
        return isDisplayCard == null ? false : isDisplayCard;
    }

    /*
    Helpful methods
     */

    @Override
	public String toString() {
		// Text comes from Logger.dump applied to this card.
		return Logger.dump(this);
	}

	@Override
	public boolean hasData() {
		// Checks six text fields; cvv, photo, depName and all flags are ignored, so a card whose
		// number is empty and whose other checked fields are null reports no data.
		if (accountCode != null && !TextUtils.isEmpty(accountCode)) return true;
		if (number != null && !TextUtils.isEmpty(number)) return true;
		if (type != null && !TextUtils.isEmpty(type)) return true;
		if (dateOfExpire != null && !TextUtils.isEmpty(dateOfExpire)) return true;
		if (embossedName != null && !TextUtils.isEmpty(embossedName)) return true;
		if (validFrom != null && !TextUtils.isEmpty(validFrom)) return true;
		return false;
	}

    public static String getPhotoUrl(AccsCardItem card) {
        // A null or empty photo name gives a fixed default image address; otherwise the name is
        // appended after the big-card image path, so "x.png" becomes the last path segment.
        if (TextUtils.isEmpty(card.photo)) {
            return "http://www.bank.example/ib/images/card/VisaPlatinumCalc.png";
        } else {
            return "https://www.bank.example/ibMobile/images/card/big/" + card.photo;
        }
    }
}
