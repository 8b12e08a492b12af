/*
 * Collects written bytes in an array that starts at 8 KiB and grows until the total would pass the
 * limit, then drops the array for good while still counting. A negative limit disables the bound.
 * Callers read getCount for the total and getBuffer for the bytes, which is null once the limit
 * tripped.
 */
package stream2;

import java.io.IOException;
import java.io.OutputStream;

public class BoundedByteBuffer extends OutputStream {

    private int count = 0;

    private byte[] buffer = new byte[8*1024];

    private int limit;

    private static int startNanos = (int) System.nanoTime();

    public BoundedByteBuffer(int limit) {
        this.limit = limit;
    }

    // Once the limit is exceeded the buffer is dropped, but bytes are still counted.
    @Override
    public void write(int b) {
        int newCount = count + 1;
        if (buffer != null) {
            // With limit 10 and 10 bytes held, the eleventh byte makes newCount 11, so the buffer
            // is dropped and that byte lost, though count becomes 11.
            if (newCount > limit && limit >= 0) {
                buffer = null;
            } else if (newCount > buffer.length) {
                byte[] tmp = new byte[Math.max(buffer.length << 1, newCount)];
                System.arraycopy(buffer, 0, tmp, 0, count);
                buffer = tmp;
                buffer[count] = (byte) b;
            } else {
                buffer[count] = (byte) b;
            }
        }
        count = newCount;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        if ((off < 0) || (off > b.length) || (len < 0) ||
            ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        int newCount = count + len;
        if (buffer != null) {
            if (newCount > limit && limit >= 0) {
                buffer = null;
            } else if (newCount > buffer.length) {
                // At count 8150 a 100-byte write needs 8250 and gets max(16384, 8250) = 16384.
                byte[] tmp = new byte[Math.max(buffer.length << 1, newCount)];
                System.arraycopy(buffer, 0, tmp, 0, count);
                buffer = tmp;
                System.arraycopy(b, off, buffer, count, len);
            } else {
                System.arraycopy(b, off, buffer, count, len);
            }
        }
        count = newCount;
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public int getCount() {
        return count;
    }

    public byte[] getBuffer() {
        return buffer;
    }

}
