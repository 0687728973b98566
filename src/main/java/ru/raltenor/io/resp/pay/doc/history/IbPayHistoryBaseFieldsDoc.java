/*
 * Base fields of one payment history row, read through ParserUtils.CursorField tags from cursor
 * columns that share the field names. Two helpers read docStatus: isDocStatusCompleted tests for
 * one status, and getDocStatus maps the string onto DOC_STATUS. getDocumentByDocType picks a
 * concrete document class from srcType and parses the JSON in doc into it with Gson, so srcType
 * and doc must both be filled before that call.
 */
package ru.raltenor.io.resp.pay.doc.history;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Locale;

import ru.raltenor.io.resp.pay.doc.CardTran;
import ru.raltenor.io.resp.pay.doc.CashOper;
import ru.raltenor.io.resp.pay.doc.IbCancelIdep;
import ru.raltenor.io.resp.pay.doc.IbCancelMdep;
import ru.raltenor.io.resp.pay.doc.IbConvFixRate;
import ru.raltenor.io.resp.pay.doc.IbConvMdep;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.io.resp.pay.doc.IbOurAccTransfer;
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.io.resp.pay.doc.IbRefuelIdep;
import ru.raltenor.io.resp.pay.doc.IbReqLoginByCardStatus;
import ru.raltenor.io.resp.pay.doc.IbRequestCardLiMModify;
import ru.raltenor.io.resp.pay.doc.IbRequestIdep;
import ru.raltenor.io.resp.pay.doc.IbRequestMdep;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.pay.doc.IncomeRub;
import ru.raltenor.io.resp.pay.doc.MemoOrder;
import ru.raltenor.service.TransactionType;
import ru.raltenor.utils.project.ParserUtils;

public class IbPayHistoryBaseFieldsDoc {
	
    @ParserUtils.CursorField(fieldName = "docId")
	public Long docId;
    
    @ParserUtils.CursorField(fieldName = "datComplete")
	public String datComplete;
        
    @ParserUtils.CursorField(fieldName = "docDatBnk")
	public String docDatBnk;
    
    @ParserUtils.CursorField(fieldName = "docStatus")
	public String docStatus;
    
    @ParserUtils.CursorField(fieldName = "docStatusDesc")
	public String docStatusDesc;
    
    @ParserUtils.CursorField(fieldName = "docType")
	public String docType;
    
    @ParserUtils.CursorField(fieldName = "docTypeDesc")
	public String docTypeDesc;

    /**
     * Holds the document body as a JSON string that getDocumentByDocType parses into the class
     * chosen by srcType.
     */
    @ParserUtils.CursorField(fieldName = "doc")
	public String doc;
    
    @ParserUtils.CursorField(fieldName = "srcId")
	public Long srcId;

    @ParserUtils.CursorField(fieldName = "recId")
	public Long recId;
    
    /**
     * getDocumentByDocType reads this case-insensitively, upper-casing it to find the
     * TransactionType constant.
     */
    @ParserUtils.CursorField(fieldName = "srcType")
	public String srcType;    
	
	/**
	 * NONE is also the result for any docStatus string that matches none of the other constants.
	 */
	public enum DOC_STATUS {
		NONE, 
		PROCESSED_IN_BANK,
		COMPLETED, 		
		REJECTED_IN_BANK,
		ACCEPTED,
		EXECUTE_AUTHORIZATION,
		CHARGED_OFF, 
		PART_COMPLETED,
		ACCEPTED_IN_BANK
	}
	
	/**
	 * The match ignores case, so "completed" and "COMPLETED" both give true; docStatus must be
	 * non-null because equalsIgnoreCase is called on it.
	 */
	public boolean isDocStatusCompleted() {
		return docStatus.equalsIgnoreCase(DOC_STATUS.COMPLETED.name());
	}
		
	/**
	 * Compares docStatus with each constant name in turn, ignoring case, and returns the first
	 * match; for example "Charged_Off" gives CHARGED_OFF, while an empty or unknown string falls
	 * through to NONE. docStatus must be non-null.
	 */
	public DOC_STATUS getDocStatus() {
		
		DOC_STATUS docStatus2 = DOC_STATUS.NONE;
		
		if (docStatus.equalsIgnoreCase(DOC_STATUS.PROCESSED_IN_BANK.name())) {
			docStatus2 = DOC_STATUS.PROCESSED_IN_BANK;
		} else if (docStatus.equalsIgnoreCase(DOC_STATUS.COMPLETED.name())) {		
			docStatus2 = DOC_STATUS.COMPLETED;
		} else if (docStatus.equalsIgnoreCase(DOC_STATUS.REJECTED_IN_BANK.name())) {		
			docStatus2 = DOC_STATUS.REJECTED_IN_BANK;
		} else if (docStatus.equalsIgnoreCase(DOC_STATUS.ACCEPTED.name())) {		
			docStatus2 = DOC_STATUS.ACCEPTED;
		} else if (docStatus.equalsIgnoreCase(DOC_STATUS.EXECUTE_AUTHORIZATION.name())) {		
			docStatus2 = DOC_STATUS.EXECUTE_AUTHORIZATION;
		} else if (docStatus.equalsIgnoreCase(DOC_STATUS.CHARGED_OFF.name())) {		
			docStatus2 = DOC_STATUS.CHARGED_OFF;
		} else if (docStatus.equalsIgnoreCase(DOC_STATUS.PART_COMPLETED.name())) {		
			docStatus2 = DOC_STATUS.PART_COMPLETED;
		} else if (docStatus.equalsIgnoreCase(DOC_STATUS.ACCEPTED_IN_BANK.name())) {		
			docStatus2 = DOC_STATUS.ACCEPTED_IN_BANK;
		}					
		
		return docStatus2;
	}
	
	// получить объект документа исходя из поля srcType
	public java.io.Serializable getDocumentByDocType(){
		
		// Locale.ROOT keeps the upper-casing independent of the default locale; a name with no
		// TransactionType constant makes valueOf throw IllegalArgumentException, and a null
		// srcType fails before that.
		TransactionType accountType = TransactionType.valueOf(srcType.toUpperCase(Locale.ROOT));
		Class<?> clazz = null;
		
	    Gson gson = ParserUtils.newGson();
		switch (accountType) {
			case INCOME_RUB:
				clazz = IncomeRub.class;
				break;
			case MEMO_ORDER:
				clazz = MemoOrder.class;
				break;
			case CASH_OPER:
				clazz = CashOper.class;
				break;
			// Card transactions and card authorisations share the CardTran layout.
			case CARD_TRANSACTION:
			case CARD_AUTH_TRANSACTION:
				clazz = CardTran.class;
				break;
			case WWW_CARD_PAY:
				clazz = IbTypePay.class;
				break;
			case IB_CONV_FIX_RATE:
				clazz = IbConvFixRate.class;
				break;
			case IB_PAY_RUB:
				clazz = IbPayRub.class;
				break;
			case IB_INSIDE_PAY_RUB:				
				clazz = IbInsidePayRub.class;
				break;					
			case IB_OUR_ACC_TRANSFER:
				clazz = IbOurAccTransfer.class;
				break;
			case IB_REQ_IDEP:
				clazz = IbRequestIdep.class;
				break;
			case IB_REFUEL_IDEP:
				clazz = IbRefuelIdep.class;
				break;
			case IB_CANCEL_IDEP:	
				clazz = IbCancelIdep.class;
				break;
			case IB_CANCEL_MDEP:	
				clazz = IbCancelMdep.class;
				break;
			case IB_CONV_MDEP:
				clazz = IbConvMdep.class;
				break;
			case IB_REQ_CARD_LIM_MODIFY:
				clazz = IbRequestCardLiMModify.class;
				break;	
			case IB_REQ_LOGIN_BY_CARD_STATUS:
				clazz = IbReqLoginByCardStatus.class;
				break;
			case IB_REQ_MDEP:
				clazz = IbRequestMdep.class;
				break;	
		}
		
		// TransactionType constants without a case above leave clazz null and end here with an
		// UnsupportedOperationException naming the constant.
		if(null == clazz)
		{
			throw new UnsupportedOperationException("no such accountType=" + accountType);
		}
		
		// The cast expects every mapped class to implement Serializable; the object is built from
		// the doc string by the Gson instance from ParserUtils.newGson.
		return (java.io.Serializable) gson.fromJson(doc, clazz);
		
	}	
	

}
