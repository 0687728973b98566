/*
 * Contract for objects that write their own content to an EncodeContext.
 */
package unnamed;

public abstract interface ProtoEncodable {
    public abstract void encode(EncodeContext ctx);
}
