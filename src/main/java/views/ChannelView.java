package views;

import filestore.RandomAccessStore;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** Appends to the end of a store's file; close() makes the store read its new length. */
public class ChannelView extends OutputStream {
    private final RandomAccessStore store;
    private final RandomAccessFile file;

    public ChannelView(RandomAccessStore store) throws IOException {
        this.store = store;
        this.file = store.getFile();
        // Starts at the current end, so writes append and never overwrite.
        file.seek(file.length());
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        // The file stays open because it is the store's; close only makes the store reread the
        // length.
        store.refreshLength();
    }
}
