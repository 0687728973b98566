package ru.raltenor.io.resp.pay.doc;

/**
 * Все, что известно о платежном поручении (транзакции) 
 */
public class IbWesternUnionResponse extends IbTranDetailsResponse {


	
}
