/*
 * Passes every byte written to it through a StreamCodec before forwarding it to the wrapped
 * stream, encrypting or decrypting according to the flag fixed at construction. Each write feeds
 * the codec, then drain asks the codec how many output bytes are pending and copies them to the
 * wrapped stream. One CodecOptions object is created per stream and passed to every codec call.
 * close makes a final codec call with length -1, then flushes the pending output and closes the
 * wrapped stream.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CodecOutputStream extends FilterOutputStream {

    /**
     * Reused buffer for write(int), and the placeholder array for the final codec call in close.
     */
    private final byte[] singleByte;
    private final StreamCodec codec;
    private final StreamCodec.CodecOptions codecOptions;
    private final boolean encrypting;

    public CodecOutputStream(OutputStream out, StreamCodec codec, boolean encrypting) {
        super(out);
        this.singleByte = new byte[1];
        this.codecOptions = new StreamCodec.CodecOptions();
        this.codec = codec;
        this.encrypting = encrypting;
    }

    /**
     * Asks the codec how many bytes are ready, reads that many into a new array, and writes only
     * the count that process reports. The wrapped stream is flushed only when _flush is true, and
     * write passes false.
     */
    private void drain(boolean _flush) throws IOException {
        int length = codec.pendingOutput(this.codecOptions);
        if (length > 0) {
            byte[] data = new byte[length];
            int numBytes = this.codec.process(data, 0, length, this.codecOptions);
            if (numBytes > 0) {
                this.out.write(data, 0, numBytes);
            }
        }

        if (_flush) {
            this.out.flush();
        }

    }

    @Override
    public void close() throws IOException {
        if (this.encrypting) {
            // This call comes before flush, so any output the codec has pending after it is
            // drained and written.
            this.codec.encrypt(this.singleByte, 0, -1, this.codecOptions);
        } else {
            this.codec.decrypt(this.singleByte, 0, -1, this.codecOptions);
        }

        this.flush();
        this.out.close();
    }

    @Override
    public void flush() throws IOException {
        this.drain(true);
    }

    @Override
    public void write(int value) throws IOException {
        this.singleByte[0] = (byte) value;
        this.write(this.singleByte, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (data != null) {
            if (offset >= 0 && length >= 0) {
                // Zero length passes these checks but feeds nothing to the codec. A negative
                // offset, negative length or range past the array end throws
                // IndexOutOfBoundsException.
                if (offset <= data.length && offset + length <= data.length) {
                    if (length > 0) {
                        if (this.encrypting) {
                            this.codec.encrypt(data, offset, length, this.codecOptions);
                        } else {
                            this.codec.decrypt(data, offset, length, this.codecOptions);
                        }

                        this.drain(false);
                    }

                } else {
                    throw new IndexOutOfBoundsException();
                }
            } else {
                throw new IndexOutOfBoundsException();
            }
        } else {
            throw new NullPointerException();
        }
    }
}
