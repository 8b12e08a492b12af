/*
 * Converts between Java values and network NBT bytes in Netty ByteBufs. writeNbt takes the root
 * tag id from typeOf and passes the value to writePayload, which recurses through lists and maps;
 * decode reads the id and recurses through readPayload. fromMap prepares YAML-loaded maps for
 * writeNbt. Booleans come back as Byte and lists as mutable ArrayLists, so a round trip does not
 * return the same types.
 */
package nbt;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Network NBT: one nameless root tag. Compounds are maps, lists are lists, strings are strings,
 * numbers are their boxed types, arrays are byte[], int[] and long[]. A boolean is written as a
 * byte.
 */
public final class NbtCodec {
    /**
     * These are the tag ids written as type bytes; END (0) closes a compound, types an empty list
     * and, as a root type, makes decode return null.
     */
    private static final int END = 0;
    private static final int BYTE = 1;
    private static final int SHORT = 2;
    private static final int INT = 3;
    private static final int LONG = 4;
    private static final int FLOAT = 5;
    private static final int DOUBLE = 6;
    private static final int BYTE_ARRAY = 7;
    private static final int STRING = 8;
    private static final int LIST = 9;
    private static final int COMPOUND = 10;
    private static final int INT_ARRAY = 11;
    private static final int LONG_ARRAY = 12;

    private NbtCodec() {
    }

    /** Reads one value; a compound comes back as a mutable map, an empty tag as null. */
    public static Object decode(ByteBuf in) {
        // The root has no name: its type byte is followed directly by its payload. Bytes 0x80 and
        // up read as negative ids and fall to the unknown-type error.
        int type = in.readByte();
        return type == END ? null : readPayload(in, type);
    }

    public static void writeNbt(ByteBuf out, Object value) {
        // For example, the map {a=true} becomes 0A, then 01 00 01 61 01 for the entry (type, name
        // length, name, value), then the closing 00.
        out.writeByte(typeOf(value));
        writePayload(out, value);
    }

    /** Copies a YAML-loaded map into the tree writeNbt writes: booleans become bytes. */
    public static Object fromMap(Map<String, Object> yamlMap) {
        return convert(yamlMap);
    }

    private static Object convert(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            // Keys become strings through toString, and LinkedHashMap keeps the source order,
            // which is the order the entries are written in.
            map.forEach((key, entry) -> copy.put(key.toString(), convert(entry)));
            return copy;
        }
        if (value instanceof List<?> list) {
            // Stream.toList gives an unmodifiable list; writePayload only reads it.
            return list.stream().map(NbtCodec::convert).toList();
        }
        if (value instanceof Boolean flag) {
            return (byte) (flag ? 1 : 0);
        }
        return value;
    }

    private static int typeOf(Object value) {
        // Boolean shares BYTE with Byte because writePayload writes it as one byte, 0 or 1.
        if (value instanceof Byte || value instanceof Boolean) {
            return BYTE;
        } else if (value instanceof Short) {
            return SHORT;
        } else if (value instanceof Integer) {
            return INT;
        } else if (value instanceof Long) {
            return LONG;
        } else if (value instanceof Float) {
            return FLOAT;
        } else if (value instanceof Double) {
            return DOUBLE;
        } else if (value instanceof byte[]) {
            return BYTE_ARRAY;
        } else if (value instanceof String) {
            return STRING;
        } else if (value instanceof List<?>) {
            return LIST;
        } else if (value instanceof Map<?, ?>) {
            return COMPOUND;
        } else if (value instanceof int[]) {
            return INT_ARRAY;
        } else if (value instanceof long[]) {
            return LONG_ARRAY;
        }
        // This is reached for null and for any class not listed above, such as Character.
        throw new IllegalArgumentException("no NBT type for " + (value == null ? null : value.getClass()));
    }

    private static void writePayload(ByteBuf out, Object value) {
        switch (value) {
            case Boolean flag -> out.writeByte(flag ? 1 : 0);
            case Byte number -> out.writeByte(number);
            case Short number -> out.writeShort(number);
            case Integer number -> out.writeInt(number);
            case Long number -> out.writeLong(number);
            case Float number -> out.writeFloat(number);
            case Double number -> out.writeDouble(number);
            case byte[] bytes -> out.writeInt(bytes.length).writeBytes(bytes);
            case String text -> writeUtf(out, text);
            case List<?> list -> {
                // An empty list is written with element type END and size 0; otherwise the first
                // element sets the type that all the others must share.
                int elementType = list.isEmpty() ? END : typeOf(list.get(0));
                out.writeByte(elementType).writeInt(list.size());
                for (Object element : list) {
                    // A mismatch throws after earlier elements are already in out: [1, 2L] leaves
                    // the INT header and the 1 written before it fails on 2L.
                    if (typeOf(element) != elementType) {
                        throw new IllegalArgumentException("NBT list of mixed types");
                    }
                    writePayload(out, element);
                }
            }
            case Map<?, ?> map -> {
                map.forEach((key, entry) -> {
                    // Each entry is its type byte, its name, then its payload; a null value makes
                    // typeOf throw.
                    out.writeByte(typeOf(entry));
                    writeUtf(out, key.toString());
                    writePayload(out, entry);
                });
                // The END byte closes the compound, and readPayload stops reading entries on it.
                out.writeByte(END);
            }
            case int[] numbers -> {
                out.writeInt(numbers.length);
                for (int number : numbers) {
                    out.writeInt(number);
                }
            }
            case long[] numbers -> {
                out.writeInt(numbers.length);
                for (long number : numbers) {
                    out.writeLong(number);
                }
            }
            default -> throw new IllegalArgumentException("no NBT type for " + value.getClass());
        }
    }

    private static Object readPayload(ByteBuf in, int type) {
        return switch (type) {
            case BYTE -> in.readByte();
            case SHORT -> in.readShort();
            case INT -> in.readInt();
            case LONG -> in.readLong();
            case FLOAT -> in.readFloat();
            case DOUBLE -> in.readDouble();
            case BYTE_ARRAY -> {
                byte[] bytes = new byte[in.readInt()];
                in.readBytes(bytes);
                yield bytes;
            }
            case STRING -> readUtf(in);
            case LIST -> {
                // An empty list has size 0, so its element type, usually END, is never used; a
                // non-empty list of type END fails in readPayload.
                int elementType = in.readByte();
                int size = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(in, elementType));
                }
                yield list;
            }
            case COMPOUND -> {
                Map<String, Object> map = new LinkedHashMap<>();
                // Entries are read until a type byte of END; a duplicate name keeps the last
                // value.
                for (int entryType = in.readByte(); entryType != END; entryType = in.readByte()) {
                    map.put(readUtf(in), readPayload(in, entryType));
                }
                yield map;
            }
            case INT_ARRAY -> {
                int[] numbers = new int[in.readInt()];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = in.readInt();
                }
                yield numbers;
            }
            case LONG_ARRAY -> {
                long[] numbers = new long[in.readInt()];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = in.readLong();
                }
                yield numbers;
            }
            // This is also reached for END inside a non-empty list and for negative ids.
            default -> throw new IllegalArgumentException("unknown NBT type " + type);
        };
    }

    private static void writeUtf(ByteBuf out, String text) {
        // writeUTF puts a two-byte length before modified UTF-8, so text over 65535 encoded bytes
        // throws, and the error is rethrown unchecked.
        try (ByteBufOutputStream stream = new ByteBufOutputStream(out)) {
            stream.writeUTF(text);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    private static String readUtf(ByteBuf in) {
        // readUTF reads the two-byte length, then decodes that many modified UTF-8 bytes from the
        // buffer's reader index.
        try (ByteBufInputStream stream = new ByteBufInputStream(in)) {
            return stream.readUTF();
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
