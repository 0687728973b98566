package ru.raltenor.io.resp.opers;

import java.io.Serializable;

/**
 * One completed or authorized operation; details carries its nested entries and may be null.
 */
public class DoneAndAuthOper implements Serializable {

    public static final long serialVersionUID = 1L;

    /** Дата авторизации */
    public String operDate;

    /** Дата проведения транзакции */
    public String transDate;

    /** Тип транзакции. */
    public String transType;

    /** Описание транзакции */
    public String transName;

    /** Приход/расход. Принимает значения "CR" - зачисление, "DB" - списание.*/
    public String debitOrCredit;

    // * Поля, которые для списка всегда = null *//

    /** Тип операции */
    public String operType;

    /** Сумма операции */
    public Double amount;

    /** Комиссия */
    public Double operComm;

    /** Остаток на счете после операции */
    public Double balOut;

    /** Ссылка на операцию */
    public Long operRef;

    // * Не null, либо вся цепочка, либо ничего *//

    /** Тип категории услуги */
    public String merchantCatId;

    /** Описание категории услуги (тип польз интерфейса) */
    public String merchantCatDesc;

    /** Условные обозначения операции. Сейчас доступно только "4" - определить по операции (то есть все автоматом)*/
    public String classified;

    /** Описание операции. */
    public String transDetails;

    /** Сумма операции в значении валюты карты */
    public Double transAmount;

    /** Код валюты транзакции*/
    public String transCurr;

    /** Тип операции, принимает следующие значения:
     * 0 - оплаты, покупки и прочие авторизации
     * 1 - расчетные операции
     * 2 - переводы 
     */
    public String customOperType;

    /** Номер карты. Может быть null.*/
    public String cardNum;
    
    /**
     * Source id and source type of the operation, held as they arrive.
     */
    public Long srcId;
    
    public String srcType;
    
    /**
     * Nested detail entries of this operation.
     */
    public DoneAndAuthOpersDetail[] details;
}
