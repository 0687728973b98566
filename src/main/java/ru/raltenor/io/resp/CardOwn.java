package ru.raltenor.io.resp;

/**
 * Tells whether a card is ours and belongs to the user, is ours but someone else's, or is from
 * another bank.
 */
public enum CardOwn {
    RAvnMy,	// карта нашего банка - моя
    RAvnOther,	// карта нашего банка - не моя
    ROther;	// карта другого банка
}
