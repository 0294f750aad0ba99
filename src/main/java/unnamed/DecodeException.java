/*
 * A checked exception that HexUtil.toBytes throws for malformed hex text.
 */
package unnamed;

/** Text that is not valid for the decoder it was given to. */
public class DecodeException extends Exception {

    public DecodeException(String message) {
        super(message);
    }
}
