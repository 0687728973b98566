/*
 * Lets a value object report whether it is still empty.
 */
package ru.raltenor.ux.ib.card_blocking;

public interface EmptyChecker {
	boolean isEmpty();
}
