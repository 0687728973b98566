/*
 * Response pairing a title and description header with a list of push events.
 */
package ru.raltenor.io.resp;

import java.util.ArrayList;
import java.util.List;

public class PushEventsResponse extends ResponseErrorCodeHolder {

    public static class Header {
        public String title;
        public String description;
    }

    public Header header;
    /**
     * Starts as an empty list, so iteration needs no null check unless the field is reassigned to
     * null.
     */
    public List<PushEvent> eventResponses = new ArrayList<PushEvent>();

}
