package ru.raltenor.io.resp.opers;

import java.io.Serializable;

/**
 * Detail entry of a DoneAndAuthOper; it repeats the parent's sign convention, "CR" credit and "DB"
 * debit.
 */
public class DoneAndAuthOpersDetail implements Serializable {

    public static final long serialVersionUID = 1L;

    /** Дата операции */
    public String operDate;

    /** Приход/расход. Принимает значения "CR" - зачисление, "DB" - списание.*/
    public String debitOrCredit;

    /** Тип транзакции. */
    public String transType;

    /** Описание транзакции */
    public String transName;

    /** Тип операции*/
    public String operType;

    /** Тип операции. Может быть пустой строкой, когда Условные обозначения операции == null.*/
    public String customOperType;

    /** Сумма */
    public Double amount;

    /** Остаток (руб.) */
    public Double balOut;

    /** Номер ссылки */
    public Long operRef;

    /** Комиссия */
    public Double operComm;

}
