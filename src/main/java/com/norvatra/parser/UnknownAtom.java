/*
 * Stores any atom type that is not parsed further, with its payload bytes unchanged.
 */
package com.norvatra.parser;

/** An atom this reader does not model; its payload is kept as it is in the file. */
public class UnknownAtom extends Atom {

    UnknownAtom(int type, byte[] payload) {
        super(type, payload);
    }
}
