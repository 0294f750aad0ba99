/*
 * Holds constants for the byte type: its limits and its size as 1 byte or 8 bits; the mark methods
 * have empty bodies.
 */
package unnamed;

public final class Flags {
    public static final byte BYTE_MAX = Byte.MAX_VALUE;
    public static final byte BYTE_MIN = Byte.MIN_VALUE;
    public static final Flags INSTANCE = new Flags();
    public static final int SIZE_BYTES = 1;
    public static final int SIZE_BITS = 8;

    private Flags() {
    }

    public static void markSizeBytes() {
    }

    public static void markSizeBits() {
    }
}
