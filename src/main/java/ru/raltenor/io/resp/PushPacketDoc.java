/*
 * Document holding three separate lists of package rows, for client, account and card rows, each
 * starting as an empty list.
 */
package ru.raltenor.io.resp;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.io.resp.pay.doc.IbDocStatusHolder;

public class PushPacketDoc extends IbDocStatusHolder {

    public List<PushPacketDocItem> clientRows = new ArrayList<PushPacketDocItem>();

    public List<PushPacketDocItem> accountRows = new ArrayList<PushPacketDocItem>();

    public List<PushPacketDocItem> cardRows = new ArrayList<PushPacketDocItem>();
}
