/*
 * Wraps one trak container and classifies it by walking trak, mdia and hdlr, then reading the
 * four-character handler code.
 */
package com.norvatra.parser;

import java.nio.charset.StandardCharsets;

/** A trak atom; its type comes from the handler of mdia/hdlr. */
public class Track {
    public enum Type { Video, Audio, Other }

    private final ContainerAtom trak;

    Track(ContainerAtom trak) {
        this.trak = trak;
    }

    public ContainerAtom getTrakAtom() {
        return trak;
    }

    public Type getType() {
        Atom mdia = trak.findChild("mdia");
        Atom hdlr = mdia instanceof ContainerAtom ? ((ContainerAtom) mdia).findChild("hdlr") : null;
        // A missing mdia or hdlr, or a payload too short to reach the handler at bytes 8..11,
        // gives Other rather than an error.
        if (hdlr == null || hdlr.getPayload().length < 12) {
            return Type.Other;
        }
        // version and flags, component type, then the handler type
        String handler = new String(hdlr.getPayload(), 8, 4, StandardCharsets.ISO_8859_1);
        if (handler.equals("soun")) {
            return Type.Audio;
        }
        return handler.equals("vide") ? Type.Video : Type.Other;
    }
}
