/*
 * FontSetter subclass that passes the ClearSans-Regular name to all four base constructor
 * arguments; ROBOTO_REGULAR is only declared here.
 */
package ru.raltenor.maps.base;

import ru.raltenor.base.fragment.FontSetter;

/**
 * Sets the typeface used for the specific app.
 */
public class LegalFontSetter extends FontSetter
{
    public static final String ROBOTO_REGULAR = "Roboto-Regular";
    public static final String CLEARSANS_REGULAR = "ClearSans-Regular";

    public LegalFontSetter()
    {
        super(CLEARSANS_REGULAR, CLEARSANS_REGULAR, CLEARSANS_REGULAR, CLEARSANS_REGULAR);
    }
}
