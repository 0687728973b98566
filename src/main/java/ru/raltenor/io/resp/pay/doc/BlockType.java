package ru.raltenor.io.resp.pay.doc;

/**
 * Which part of a card a block request covers.
 */
public enum BlockType {
	//все блокируется
	BOTH, 
	//только карта блокируется
	CARD, 
	//только генератор ответных кодов блокируется
	CODE_GENERATOR
}
