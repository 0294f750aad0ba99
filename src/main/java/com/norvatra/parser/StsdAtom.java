/*
 * Parses stsd by dropping its first four bytes, version and flags, before the payload is stored.
 * As a result getPayload starts at the entry count.
 */
package com.norvatra.parser;

import java.util.Arrays;

/** The sample description atom. Its payload starts at the entry count, after version and flags. */
public class StsdAtom extends Atom {

    StsdAtom(int type, byte[] payload) throws InvalidFormatException {
        super(type, stripVersion(payload));
    }

    private static byte[] stripVersion(byte[] payload) throws InvalidFormatException {
        // A payload shorter than 4 bytes cannot hold version and flags.
        if (payload.length < 4) {
            throw new InvalidFormatException("stsd too short");
        }
        return Arrays.copyOfRange(payload, 4, payload.length);
    }
}
