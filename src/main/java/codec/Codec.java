package codec;

import input.InputSource;
import java.io.IOException;
import java.io.OutputStream;
import model.Descriptor;

/** Turns InputSources into objects and objects into bytes, for the Descriptors it lists. */
public interface Codec {

  Descriptor[] getTypes();

  /**
   * decode is told the target Descriptor, while read works from the source alone.
   */
  Object decode(Descriptor descriptor, InputSource source) throws IOException;

  Object read(InputSource source) throws IOException;

  void write(Object value, String contentType, OutputStream out) throws IOException;
}
