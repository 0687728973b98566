/*
 * Adds one IbDocPattern to ResponseErrorCodeHolder, returned after posting a pattern.
 */
package ru.raltenor.io.resp.pay.doc.pattern;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class PostPayPatternsResponse extends ResponseErrorCodeHolder {

     public IbDocPattern pattern;

}
