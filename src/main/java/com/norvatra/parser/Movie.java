/*
 * Wraps the parsed moov tree. getTracks builds new Track wrappers on every call from the trak
 * children, in file order, and skips all other children.
 */
package com.norvatra.parser;

import java.util.ArrayList;
import java.util.List;

/** The moov atom of a file, with one Track per trak child. */
public class Movie {
    private final ContainerAtom moov;

    Movie(ContainerAtom moov) {
        this.moov = moov;
    }

    public ContainerAtom getMoovAtom() {
        return moov;
    }

    public Track[] getTracks() {
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < moov.getChildrenCount(); i++) {
            Atom child = moov.getChild(i);
            // The instanceof check guards the cast. create always parses a trak as a container, so
            // every trak child passes it.
            if (child instanceof ContainerAtom && child.getType() == Atom.fourcc("trak")) {
                tracks.add(new Track((ContainerAtom) child));
            }
        }
        return tracks.toArray(new Track[0]);
    }
}
