/*
 * Holds one atom's type code and payload. fourcc turns a four-letter name into the same int that a
 * big-endian header read gives, so the whole parser compares types as plain ints.
 */
package com.norvatra.parser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One atom of a QuickTime/MP4 file: its big-endian four-character type and the bytes after its
 * 8-byte header.
 */
public class Atom {
    private final int type;
    private final byte[] payload;

    Atom(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Only the first four bytes count. A name shorter than four characters makes getInt throw
     * BufferUnderflowException.
     */
    static int fourcc(String name) {
        return ByteBuffer.wrap(name.getBytes(StandardCharsets.ISO_8859_1)).getInt();
    }

    public int getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }
}
