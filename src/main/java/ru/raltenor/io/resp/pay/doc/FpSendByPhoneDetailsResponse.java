package ru.raltenor.io.resp.pay.doc;

/**
 * идентичен IbTranDetailsResponse
 *
 */

public class FpSendByPhoneDetailsResponse extends IbTranDetailsResponse {}
