/*
 * Adds no members to ResponseErrorCodeHolder, so a delete result carries only what that base class
 * holds.
 */
package ru.raltenor.io.resp.pay.doc.pattern;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class DeletePayPatternResponse extends ResponseErrorCodeHolder {
}
