/*
 * Binds the GET doc/sname request to parsing its body as SnameResponse.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.SnameResponse;

public class GetSnameHandler extends BaseBundleHandler {

    public GetSnameHandler() {
        super(SnameResponse.class, "GET doc/sname");
    }

}
