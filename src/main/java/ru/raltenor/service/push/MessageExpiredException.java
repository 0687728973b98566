/*
 * A checked throwable with no members; it extends Throwable directly, so catch (Exception) does
 * not catch it.
 */
package ru.raltenor.service.push;

class MessageExpiredException extends Throwable {
}
