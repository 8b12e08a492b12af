package filestore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A file opened for reading, with its length kept at hand. */
public class FileBackedBase {
    protected RandomAccessFile backingFile;
    protected long cachedLength;

    public FileBackedBase(File file) throws IOException {
        backingFile = new RandomAccessFile(file, "r");
        // The length is read once at open; later growth of the file is not seen.
        cachedLength = backingFile.length();
    }

    public void close() throws IOException {
        backingFile.close();
    }
}
