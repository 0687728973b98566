package ru.raltenor.service;

/**
 * Source types of statement operations (the src_type of an operation). The server sends them in
 * lower case, so callers match with valueOf(srcType.toUpperCase()) or equalsIgnoreCase on name().
 */
public enum TransactionType {
    CARD_TRANSACTION,
    CARD_AUTH_TRANSACTION,
    CASH_OPER,
    INCOME_RUB,
    INCOME_VAL,
    MEMO_ORDER,
    WWW_CARD_PAY,

    IB_PAY_RUB,
    IB_INSIDE_PAY_RUB,
    IB_OUR_ACC_TRANSFER,
    IB_CONV_FIX_RATE,
    IB_CONV_MDEP,
    IB_REQ_IDEP,
    IB_REQ_MDEP,
    IB_CANCEL_IDEP,
    IB_CANCEL_MDEP,
    IB_REFUEL_IDEP,
    IB_CARD2CARD,
    IB_C2C_FAST_PAY,
    IB_C2C_FAST_PAY_RECEIVE,
    IB_REQ_CARD_LIM_MODIFY,
    IB_REQ_GROUP_CARD_LIM_MODIFY,
    IB_CARD_BLOCK,
    IB_REQ_LOGIN_BY_CARD_STATUS,
    IB_WESTERN_UNION,
    IB_WESTERN_UNION_PAY,
    CHANGE_PIN
}
