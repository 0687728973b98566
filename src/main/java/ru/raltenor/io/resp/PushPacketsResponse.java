/*
 * Response listing notification packages, each a PushPacket carrying its own state.
 */
package ru.raltenor.io.resp;

import java.util.List;

public class PushPacketsResponse extends ResponseErrorCodeHolder {

    public List<PushPacket> notificationList;
}
