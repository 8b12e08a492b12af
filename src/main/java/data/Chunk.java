package data;

import java.io.ByteArrayInputStream;

/** A run of bytes read from a reply. */
public final class Chunk {
    private final byte[] bytes;

    /**
     * Keeps the array itself, not a copy, so later changes show through.
     */
    public Chunk(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Each call gives a fresh stream that starts at the first byte.
     */
    public ByteArrayInputStream toInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}
