/*
 * One row of a package document: a package id, an enabled flag and optional phone, account and
 * card references, with identity resting on packId alone.
 */
package ru.raltenor.io.resp;

public class PushPacketDocItem {
    public boolean enabled;
    public String phone;
    public String cardId;
    public String accClf;
    public int packId;

    public PushPacketDocItem() {
    }

    /**
     * The shorter constructors chain to the four-argument one, leaving the omitted accClf and
     * cardId null.
     */
    public PushPacketDocItem(int packId, boolean enabled) {
        this(packId, enabled, null, null);
    }

    public PushPacketDocItem(int packId, boolean enabled, String accClf) {
        this(packId, enabled, accClf, null);
    }

    public PushPacketDocItem(int packId, boolean enabled, String accClf, String cardId) {
        this.packId = packId;
        this.enabled = enabled;
        this.accClf = accClf;
        this.cardId = cardId;
    }

    /**
     * Equality looks only at packId, so List.contains or a Set lookup finds a row by package id;
     * e.g. (5, true) equals (5, false, "x").
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // The exact class check means an instance of a subclass never equals a plain item.
        if (o == null || PushPacketDocItem.class != o.getClass()) return false;

        PushPacketDocItem that = (PushPacketDocItem) o;

        return packId == that.packId;
    }

    @Override
    public int hashCode() {
        // Returns packId itself, which keeps hashing consistent with equals.
        return packId;
    }
}
