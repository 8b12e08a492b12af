package source;

import errors.StreamException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import model.Element;

/** An item that the search filters, caches and codecs read: its dates, elements, texts and bytes. */
public interface DateSource {

    Date getDate() throws StreamException;

    Date currentDate() throws StreamException;

    Element[] getElements() throws StreamException;

    String[] getTexts(String name) throws StreamException;

    /** The item's number, 1-based. */
    int getIndex();

    /**
     * Writes the item's bytes to out; callers must handle both I/O failures and StreamException.
     */
    void writeTo(OutputStream out) throws IOException, StreamException;
}
