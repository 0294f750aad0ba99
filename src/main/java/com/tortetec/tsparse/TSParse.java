/*
 * Filters an MPEG-TS file one packet at a time into a new file. Packets are read at a fixed
 * 188-byte stride and kept when both the sync byte and the PID match.
 */
package com.tortetec.tsparse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Pulls the GPS stream (PID 0x300) out of an MPEG-TS file. */
public class TSParse {
    private static final int PACKET_SIZE = 188;
    private static final int GPS_PID = 0x300;

    /**
     * Writes the whole 188-byte packets of PID 0x300 of src, in file order, to the file dst. When
     * src has none or cannot be copied, dst is left absent and false is returned.
     */
    public static boolean parse(String src, String dst) {
        File out = new File(dst);
        int copied = 0;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(src)));
             OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            // The packet count is the file length divided by 188, rounded down, so trailing bytes
            // shorter than a packet are never read; e.g. 1000 bytes give 5 packets.
            long packets = new File(src).length() / PACKET_SIZE;
            byte[] packet = new byte[PACKET_SIZE];
            for (long i = 0; i < packets; i++) {
                in.readFully(packet);
                // 0x47 is the sync byte. The PID is the low 5 bits of byte 1 followed by all of
                // byte 2, e.g. 0x43, 0x00 gives 0x300. A packet with a bad sync byte is skipped,
                // and reading stays at the 188-byte stride.
                if (packet[0] == 0x47 && ((packet[1] & 0x1F) << 8 | packet[2] & 0xFF) == GPS_PID) {
                    os.write(packet);
                    copied++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IO error throws away the partial output, as if nothing had matched.
            copied = 0;
        }
        if (copied == 0) {
            // Runs after both streams have closed.
            out.delete();
        }
        return copied > 0;
    }
}
