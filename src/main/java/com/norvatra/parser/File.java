/*
 * Scans a file's top-level atoms by seeking from header to header without reading their bodies. It
 * stops at the first moov, reads that atom's payload and parses it into a Movie. Files without a
 * moov leave movie null.
 */
package com.norvatra.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads the top-level atoms of a QuickTime/MP4 file and keeps its moov atom. */
public class File {
    private Movie movie;

    public File(String path) throws IOException, InvalidFormatException {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            long end = in.length();
            long pos = 0;
            while (movie == null && end - pos >= 8) {
                in.seek(pos);
                // Masked so that the 32-bit size is read as unsigned.
                long size = in.readInt() & 0xFFFFFFFFL;
                int type = in.readInt();
                int header = 8;
                // Size 1 means a 64-bit size follows, which makes the header 16 bytes. Size 0
                // means the atom runs to the end of the file.
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header || size > end - pos) {
                    throw new InvalidFormatException("bad atom size " + size + " at " + pos);
                }
                if (type == Atom.fourcc("moov")) {
                    // readFully starts just after the header, where the header reads left the file
                    // position.
                    byte[] payload = new byte[(int) (size - header)];
                    in.readFully(payload);
                    movie = new Movie(new ContainerAtom(type, payload));
                }
                pos += size;
            }
        }
    }

    /** The moov atom, or null when the file has none. */
    public Movie getMovie() {
        return movie;
    }
}
