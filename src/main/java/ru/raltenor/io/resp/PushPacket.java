/*
 * One notification package: type, description, id, phone and an int state.
 */
package ru.raltenor.io.resp;

public class PushPacket {

    /**
     * Values for state; a packet whose state was never set keeps -1, which matches none of these.
     */
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_ENABLED = 1;
    public static final int STATUS_ENABLED_CHECK = 2;

    public String type;
    public String description;
    public int id;
    public String phone;
    public int state = -1;// -1 by default, otherwise one of STATUS_*
}
