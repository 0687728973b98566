/*
 * An empty class that declares no fields or methods.
 */
package ru.raltenor.ui;

public class ScratchCardImageView {

}
