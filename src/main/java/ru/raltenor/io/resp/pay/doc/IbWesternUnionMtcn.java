/*
 * Serializable class with no fields, so instances carry no data.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

public class IbWesternUnionMtcn implements Serializable {

}
