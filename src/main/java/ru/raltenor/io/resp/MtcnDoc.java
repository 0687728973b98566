/*
 * Subclass of IbDocStatusHolder that adds no fields or methods of its own.
 */
package ru.raltenor.io.resp;

import ru.raltenor.io.resp.pay.doc.IbDocStatusHolder;

public class MtcnDoc extends IbDocStatusHolder {

}
