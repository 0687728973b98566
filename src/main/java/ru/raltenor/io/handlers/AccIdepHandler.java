/*
 * Parses the GET /me/acc/idep response into an Idep array through BaseBundleHandler.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.Idep;

public class AccIdepHandler extends BaseBundleHandler {

    public AccIdepHandler() {
        super(Idep[].class, "GET /me/acc/idep");
    }

}
