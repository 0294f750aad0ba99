/*
 * Parses an atom payload into child atoms and builds the tree recursively. The constructor walks
 * the size/type headers and hands each child's bytes to create, which picks a container, an stsd
 * or a plain atom by type. Nesting ends at non-container types, whose bytes are stored without
 * further parsing.
 */
package com.norvatra.parser;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An atom whose payload is a list of atoms. moov, trak, mdia, minf and stbl are read as
 * containers, stsd as StsdAtom and every other type as UnknownAtom.
 */
public class ContainerAtom extends Atom {
    private static final List<Integer> CONTAINERS = Arrays.asList(fourcc("moov"), fourcc("trak"),
            fourcc("mdia"), fourcc("minf"), fourcc("stbl"));
    private final List<Atom> children = new ArrayList<>();

    ContainerAtom(int type, byte[] payload) throws InvalidFormatException {
        super(type, payload);
        int pos = 0;
        while (pos < payload.length) {
            // Fewer than 8 bytes left cannot hold a size and a type, e.g. 5 stray bytes after the
            // last child.
            if (payload.length - pos < 8) {
                throw new InvalidFormatException("truncated atom header in " + type);
            }
            ByteBuffer header = ByteBuffer.wrap(payload, pos, 8);
            int size = header.getInt();
            int childType = header.getInt();
            // The size counts its own 8-byte header, so anything below 8 is rejected, including
            // the 0 and 1 that File treats specially. A size larger than the remaining bytes would
            // run past the payload.
            if (size < 8 || size > payload.length - pos) {
                throw new InvalidFormatException("bad atom size " + size + " at " + pos);
            }
            // Each child gets its own copy of its bytes, without the header; e.g. size 20 at pos 0
            // copies bytes 8..19 and moves pos to 20.
            children.add(create(childType, Arrays.copyOfRange(payload, pos + 8, pos + size)));
            pos += size;
        }
    }

    static Atom create(int type, byte[] payload) throws InvalidFormatException {
        if (CONTAINERS.contains(type)) {
            return new ContainerAtom(type, payload);
        }
        if (type == fourcc("stsd")) {
            return new StsdAtom(type, payload);
        }
        return new UnknownAtom(type, payload);
    }

    public Atom getChild(int index) {
        return children.get(index);
    }

    public int getChildrenCount() {
        return children.size();
    }

    /** The first child of this type, or null. */
    Atom findChild(String type) {
        for (Atom child : children) {
            // When several children share a type, the first one in file order is returned.
            if (child.getType() == fourcc(type)) {
                return child;
            }
        }
        return null;
    }
}
