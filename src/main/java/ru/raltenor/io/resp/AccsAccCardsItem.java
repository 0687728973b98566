package ru.raltenor.io.resp;

import java.io.Serializable;

/**
 * Pairs one account with its cards in the accounts reply.
 */
public class AccsAccCardsItem implements Serializable {

	public static final long serialVersionUID = 1L;

	public AccsCardItem[] cards;
	public AccsAccItem account;
}
