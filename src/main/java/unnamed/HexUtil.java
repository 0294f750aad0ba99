/*
 * Parses hex text into bytes and throws DecodeException rather than guessing.
 */
package unnamed;

public class HexUtil {

    /** Two hex digits per byte, e.g. "0aff" gives {0x0a, 0xff}. */
    public static byte[] toBytes(char[] hex) throws DecodeException {
        if (hex.length % 2 != 0) {
            throw new DecodeException("odd number of hex digits");
        }
        byte[] bytes = new byte[hex.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts upper or lower case and returns -1 for any other character.
            int high = Character.digit(hex[2 * i], 16);
            int low = Character.digit(hex[2 * i + 1], 16);
            if (high < 0 || low < 0) {
                // The reported index is that of the pair's first digit, even when the second digit
                // is the bad one.
                throw new DecodeException("not a hex digit at " + 2 * i);
            }
            // "ff" gives 15 << 4 | 15 = 255, stored as byte -1; an empty array gives an empty
            // result.
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
