/*
 * Builds outgoing protocol packets into Netty buffers for one ProtocolVersion, and switches the
 * field layout by protocol number. Every builder starts with createPacket, which looks up the
 * packet name in the version's config or play id table and writes the id as a VarInt; the caller
 * then owns the returned buffer and must release it. Packet names, map keys, strings and error
 * messages come from private no-argument methods, each of which builds its value once through the
 * bootstrap method a and caches it in a LinkageCache cell. Registry data is loaded once per
 * protocol number into a static cache that all instances share. The static VarInt and string
 * codecs handle both writing and reading.
 */
package protocol;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCounted;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.text2.ComponentYaml;

import nbt.NbtCodec;

import app.protocol.ProtocolVersion;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

/**
 * The unchecked warnings come from the casts of loosely typed registry data and from the generic
 * throw in LinkageCache.pass.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProtocolPacketBuilder {
    private static int timeSeed = (int) System.nanoTime();

    // Starts from 3916 + 3084 = 7000, and the static block below changes it further. The method a
    // reads the final value each time it builds a constant, so every string this class produces
    // depends on this field.
    private static int cipherKey = 3916 + 3084; // xor salt

    static {
        // These XOR steps run once during class initialization. Calling any static decryptText
        // method triggers initialization first, so the steps always finish before any constant is
        // built.
        cipherKey ^= 0xdb499302;

        // Folding in the fully qualified class name means that renaming the class, or moving it to
        // another package, changes cipherKey and therefore every value a produces, with no compile
        // error to warn of it.
        cipherKey ^= ProtocolPacketBuilder.class.getName().hashCode();

        Objects.hashCode(null);
    }

    // Selects the packet id tables, the registry resource and every version-dependent field below;
    // it is set once in the constructor and never reassigned.
    private final ProtocolVersion protocolVersion;

    // Static, so instances built for the same protocol number share one loaded registry set. It is
    // keyed by ProtocolVersion.number(), and each value is an unmodifiable map of unmodifiable
    // lists built inside createRegistryDataPackets.
    private static final Map<Integer, Map<String, List<Map<String, Object>>>> packetIdCache =
            new ConcurrentHashMap<>();

    public ProtocolPacketBuilder(ProtocolVersion protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    // configClient picks the configuration-state id table, otherwise the play-state table. An
    // unknown name fails before any buffer is allocated, so that path has nothing to release. The
    // id goes out as a VarInt: 200 becomes 0xC8 0x01, and callers append the body after it.
    public ByteBuf createPacket(boolean configClient, String packetName) {
        var ids = configClient ? protocolVersion.configClient() : protocolVersion.playClient();
        Integer id = ids.get(packetName);

        // The message joins decryptText1, the requested name, decryptText0 and the protocol
        // number, in that order.
        if (id == null) throw new IllegalArgumentException(
                decryptText1() + packetName + decryptText0() + protocolVersion.number()
        );

        // Unpooled.buffer() grows on demand, so no size needs to be known in advance; the
        // reference count starts at one and passes to the caller.
        ByteBuf buf = Unpooled.buffer();

        writeVarInt(buf, id);

        return buf;
    }

    // Builds a configuration-state packet named by decryptText2 whose entire body after the id is
    // the single byte of VarInt 0.
    public ByteBuf createEmptyPacket() {
        ByteBuf buf = createPacket(true, decryptText2());

        writeVarInt(buf, 0);

        return buf;
    }

    // Returns configuration-state packets in send order: a first packet, then registry data, then
    // the packet named by decryptText22, then the one named by decryptText25 with an empty body.
    // Registry data is one packet per registry when isAtLeast766 holds, or a single NBT packet
    // otherwise. If any step throws a RuntimeException, every buffer made so far is released and
    // the exception is rethrown, so callers receive either the full list or nothing to clean up.
    public List<ByteBuf> createRegistryDataPackets() {
        // computeIfAbsent runs the loader for a protocol number only while that key is absent. If
        // the loader throws, nothing is stored and the next call tries again. The loader runs
        // before the try block, so a load failure leaves no buffers to release.
        Map<String, List<Map<String, Object>>> registries = packetIdCache.computeIfAbsent(
                protocolVersion.number(), version -> {
                    // The resource name is decryptText4, then the protocol number as decimal text,
                    // then decryptText3.
                    Map<?, ?> loaded = ProtocolVersion.loadRegistry(
                            decryptText4() + version + decryptText3()
                    );

                    // Each registry name maps to a list of two-key maps. One key holds the entry's
                    // id value and the other its NBT form from NbtCodec.fromMap, which serves both
                    // wire layouts below.
                    LinkedHashMap<String, List<Map<String, Object>>> copy = new LinkedHashMap<>();

                    loaded.forEach((name, values) -> {
                        List<Map<String, Object>> converted = new ArrayList<>();

                        // Each registry value is cast to a list of maps without a check, so a
                        // different shape surfaces as a ClassCastException during loading.
                        for (Map<String, Object> info : (List<Map<String, Object>>) values) {
                            // Map.of rejects null keys and values, so a loaded entry that lacks
                            // the id key throws NullPointerException here and the version is not
                            // cached.
                            converted.add(Map.of(
                                    decryptText5(), info.get(decryptText6()),
                                    decryptText7(), NbtCodec.fromMap(
                                            (Map<String, Object>) info.get(decryptText8())
                                    )
                            ));
                        }

                        // List.copyOf makes each entry list unmodifiable, so callers cannot change
                        // the shared cache.
                        copy.put((String) name, List.copyOf(converted));
                    });

                    // The cached value is an unmodifiable copy, so every later call and every
                    // instance reads the same data.
                    return Map.copyOf(copy);
                }
        );

        // Every buffer joins this list as soon as it is created, so the catch block can release
        // all of them.
        List<ByteBuf> bufs = new java.util.ArrayList<>();

        try {
            ByteBuf nbt = createPacket(true, decryptText9());

            // Adding the buffer right after creation, before any write, means a failing write
            // still leaves it in bufs for cleanup.
            bufs.add(nbt);

            // Body: VarInt 1, then the string from decryptText10.
            writeVarInt(nbt, 1);

            writeString(nbt, decryptText10());

            // When isAtLeast766 holds, each registry gets its own packet: the registry name, the
            // entry count as a VarInt, then for each entry the id string, a true flag and the NBT
            // value. For example, a registry with 3 entries yields its name, VarInt 3, and three
            // id/true/NBT groups.
            if (protocolVersion.isAtLeast766()) for (var entry : registries.entrySet()) {
                ByteBuf packet = createPacket(true, decryptText11());

                bufs.add(packet);

                writeString(packet, entry.getKey());
                writeVarInt(packet, entry.getValue().size());

                for (Map<String, Object> m : entry.getValue()) {
                    // Reads the key named by decryptText12. It must equal the key stored under
                    // decryptText5; otherwise get returns null, toString throws
                    // NullPointerException, and the catch below releases everything.
                    writeString(packet, m.get(decryptText12()).toString());
                    packet.writeBoolean(true);
                    // The key from decryptText13 must match the one stored under decryptText7 for
                    // the NBT built at load time to reach the wire here.
                    NbtCodec.writeNbt(packet, m.get(decryptText13()));
                }
            } else {
                // Without isAtLeast766, all registries travel in one NBT compound. Each registry
                // name maps to a compound that holds the name and a list of entries, and each
                // entry gets its list index i as a numeric id.
                LinkedHashMap<String, Map<String, Object>> registriesOld = new LinkedHashMap<>();

                registries.forEach((name, values) -> {
                    List<Map<String, Object>> entries = new java.util.ArrayList<>();

                    for (int i = 0; i < values.size(); i++) {
                        Map<String, Object> info = values.get(i);

                        // Ids are positions in the loaded list, so entry 0 gets 0, entry 1 gets 1
                        // and so on; reordering the resource changes the ids that are sent.
                        entries.add(Map.of(
                                decryptText14(), info.get(decryptText15()),
                                decryptText16(), i,
                                decryptText17(), info.get(decryptText18())
                        ));
                    }

                    registriesOld.put(
                            name,
                            Map.of(decryptText19(), name, decryptText20(), entries)
                    );
                });

                // On this path, this one packet carries all registry data.
                ByteBuf old = createPacket(true, decryptText21());

                bufs.add(old);

                NbtCodec.writeNbt(old, registriesOld);
            }

            // Body layout: VarInt 1, the decryptText23 string, VarInt 1, the decryptText24 string,
            // then VarInt 0. This packet and the final one are sent on both version paths.
            ByteBuf selectKnownPacks = createPacket(true, decryptText22());

            bufs.add(selectKnownPacks);

            writeVarInt(selectKnownPacks, 1);

            writeString(selectKnownPacks, decryptText23());
            writeVarInt(selectKnownPacks, 1);
            writeString(selectKnownPacks, decryptText24());

            writeVarInt(selectKnownPacks, 0);

            // Created with no body, so the packet id alone makes up the whole message.
            ByteBuf finishConfig = createPacket(true, decryptText25());

            bufs.add(finishConfig);

            return bufs;
        } catch (RuntimeException e) {
            // Releases each buffer once, dropping the single reference this method holds, since
            // the caller never received them.
            bufs.forEach(ReferenceCounted::release);

            throw e;
        }
    }

    // Builds the play-state packet named by decryptText26 from fixed values. The order of the
    // writes is the wire order, so each version check must stay at its position.
    public ByteBuf createJoinGamePacket() {
        ByteBuf buf = createPacket(false, decryptText26());

        // An int 1 comes first, then the hardcore flag, false.
        buf.writeInt(1)
                .writeBoolean(false); // isHardcore

        // VarInt 1 is followed by exactly one string from decryptText27.
        writeVarInt(buf, 1);

        writeString(buf, decryptText27());

        writeVarInt(buf, 1); // maxPlayers

        writeVarInt(buf, 2); // viewDistance
        writeVarInt(buf, 2); // simulationDistance

        buf.writeBoolean(true) // reducedDebugInfo
                .writeBoolean(false) // showDeathScreen
                .writeBoolean(false); // doLimitedCrafting

        // When isAtLeast766 holds, this slot is a VarInt 0; otherwise the decryptText28 string
        // goes here instead.
        if (protocolVersion.isAtLeast766()) {
            writeVarInt(buf, 0); // DimensionType 766+
        } else {
            writeString(buf, decryptText28());
        }

        // Written on every version, after the branch above.
        writeString(buf, decryptText29());

        // Long 0 is followed by gamemode 2 and previousGamemode -1; the latter is written as a
        // signed byte and goes out as 0xFF.
        buf.writeLong(0L)
                .writeByte(2) // gamemode
                .writeByte(-1); // previousGamemode

        buf.writeBoolean(false)
                .writeBoolean(true) // isFlat
                .writeBoolean(false); // hasDeathPosition

        writeVarInt(buf, 0); // portalCooldown

        // The tail after portalCooldown is built in this order: isAtLeast768 adds VarInt 64, a
        // protocol number of 776 or more adds a false, and isAtLeast766 adds a final false. Moving
        // any of these blocks changes the byte order.
        if (protocolVersion.isAtLeast768()) {
            writeVarInt(buf, 64); // seaLevel
        }

        if (protocolVersion.number() >= 776) {
            buf.writeBoolean(false);
        }

        if (protocolVersion.isAtLeast766()) {
            buf.writeBoolean(false);
        }

        return buf;
    }

    // Where teleportId goes depends on isAtLeast768. On that branch it is written first and
    // followed later by velocity and an int flags field; otherwise it is the last field, after a
    // single flags byte. The position is always x 0.5, y 100, z 0.5 with zero yaw and pitch.
    public ByteBuf createPositionPacket(int teleportId) {
        ByteBuf buf = createPacket(false, decryptText30());

        if (protocolVersion.isAtLeast768()) {
            writeVarInt(buf, teleportId);
        }

        // Doubles take 8 bytes each, so the coordinates fill 24 bytes; the velocity block on the
        // newer branch adds another 24.
        buf.writeDouble(0.5) // x
                .writeDouble(100) // y
                .writeDouble(0.5); // z

        if (protocolVersion.isAtLeast768()) {
            buf.writeDouble(0d) // dx
                    .writeDouble(0d) // dy
                    .writeDouble(0d); // dz
        }

        buf.writeFloat(0f). // yaw
                writeFloat(0f); // pitch

        // The flags field differs in width: a 4-byte int on the newer branch and a single byte on
        // the older one.
        if (protocolVersion.isAtLeast768()) {
            buf.writeInt(0); // flags
        } else {
            buf.writeByte(0);

            writeVarInt(buf, teleportId);
        }

        return buf;
    }

    // Builds an empty chunk column at chunkX, chunkZ: heightmaps, 16 sections of empty paletted
    // data, then light data in which every mask bit and every light byte is set. Each section is
    // written with the same bytes, so only the count of 16 and the version fields decide its size.
    public ByteBuf createChunkDataPacket(int chunkX, int chunkZ) {
        ByteBuf buf = createPacket(false, decryptText31());

        buf.writeInt(chunkX)
                .writeInt(chunkZ);

        // When isAtLeast770 holds, heightmaps are written directly: count 2, then for each type id
        // a VarInt length 37 and 37 zero longs. That is 2 × (1 + 1 + 296) = 596 bytes after the
        // count byte.
        if (protocolVersion.isAtLeast770()) {
            writeVarInt(buf, 2); // heightmap count

            int[] types = {1, 4};

            for (int type : types) {
                writeVarInt(buf, type);
                writeVarInt(buf, 37);

                for (int n = 0; n < 37; n++) {
                    buf.writeLong(0L);
                }
            }
        } else {
            // Otherwise the same two arrays of 37 zero longs go out as one NBT compound keyed by
            // decryptText32 and decryptText33.
            NbtCodec.writeNbt(buf, Map.of(
                    decryptText32(), new long[37],
                    decryptText33(), new long[37]
            ));
        }

        // Section data goes into a separate buffer because its byte length must be written as a
        // VarInt before the data itself.
        ByteBuf blockData = Unpooled.buffer();

        try {
            // Each of the 16 sections writes a short block count and two paletted containers, each
            // with zero bits per entry and palette value 0. When isAtLeast770 is false, each
            // container also carries a VarInt 0 data length, giving 2 + 2 × 3 = 8 bytes per
            // section; when it is true, a section takes 2 + 2 × 2 = 6 bytes. From protocol 775,
            // the extra short adds 2 more bytes.
            for (int s = 0; s < 16; s++) {
                blockData.writeShort(0); // block count

                if (protocolVersion.number() >= 775)
                    blockData.writeShort(0);

                for (int i = 0; i < 2; i++) {
                    blockData.writeByte(0); // bits per entry

                    writeVarInt(blockData, 0); // palette

                    if (!protocolVersion.isAtLeast770())
                        writeVarInt(blockData, 0); // data array length
                }
            }

            // The prefix is the readable byte count: 96 bytes encode as the single byte 0x60,
            // while 128 needs two bytes, 0x80 0x01.
            writeVarInt(buf, blockData.readableBytes());
            buf.writeBytes(blockData);
        } finally {
            // writeBytes copies into buf, so the temporary buffer is released here whether or not
            // the copy succeeded.
            blockData.release();
        }

        // A VarInt 0 follows the section data, then VarInt 1 and a single long 0x3FFFF, whose low
        // 18 bits are all set (2^18 − 1 = 262143).
        writeVarInt(buf, 0);
        writeVarInt(buf, 1);
        buf.writeLong(0x3FFFFL);

        // Two VarInt 0 fields come next, then another one-long mask of 0x3FFFF.
        writeVarInt(buf, 0);
        writeVarInt(buf, 0);
        writeVarInt(buf, 1);
        buf.writeLong(0x3FFFFL);

        // 18 arrays follow, matching the 18 set bits of the mask. Each is 2048 bytes of 0xFF
        // prefixed with VarInt 2048, which encodes as 0x80 0x10, so together they take 18 × 2050 =
        // 36900 bytes plus the count byte.
        writeVarInt(buf, 18);
        // One array serves all 18 writes, because writeBytes copies its content each time.
        byte[] array = new byte[2048];
        Arrays.fill(array, (byte) -1);

        for (int i = 0; i < 18; i++) {
            writeVarInt(buf, array.length);

            buf.writeBytes(array);
        }

        // A final VarInt 0 closes the packet.
        writeVarInt(buf, 0);

        return buf;
    }

    // writeLong returns the same buffer, so the result is the packet from createPacket with an
    // 8-byte time appended; config chooses the id table, as it does in createPacket.
    public ByteBuf createTimePacket(boolean config, long time) {
        return createPacket(config, decryptText34()).writeLong(time);
    }

    // Writes a text component in the play state under a packet name supplied by the caller. When
    // isAtLeast765 holds, it is written as NBT built from ComponentYaml.toYamlTree; otherwise it
    // is a VarInt-prefixed JSON string from the Gson serializer. An unknown packetName throws from
    // createPacket before any buffer exists.
    public ByteBuf createMessagePacket(String packetName, Component message) {
        ByteBuf buf = createPacket(false, packetName);

        String json = GsonComponentSerializer.gson().serialize(message);

        try {
            if (protocolVersion.isAtLeast765()) {
                NbtCodec.writeNbt(buf, ComponentYaml.toYamlTree(message));
            } else {
                writeString(buf, json);
            }

            // Only the packet whose name equals decryptText35 gets a trailing false; for other
            // names the body ends after the component.
            if (packetName.equals(decryptText35())) buf.writeBoolean(false);

            return buf;
        } catch (RuntimeException e) {
            // The buffer has not been handed to anyone yet, so this release is the only cleanup
            // before the exception leaves.
            buf.release();

            throw e;
        }
    }

    // Throws IllegalStateException when the version reports no dialog support; the check comes
    // before allocation, so that path has nothing to release. Otherwise it writes VarInt 0
    // followed by the caller's map as NBT, and a failure during encoding releases the buffer and
    // rethrows.
    public ByteBuf createDialogPacket(Map<String, Object> dialogDefinition) {
        if (!protocolVersion.dialogs())
            throw new IllegalStateException(decryptText36());

        ByteBuf buf = createPacket(false, decryptText37());

        try {
            writeVarInt(buf, 0);
            NbtCodec.writeNbt(buf, dialogDefinition);
            return buf;
        } catch (RuntimeException e) {
            buf.release();
            throw e;
        }
    }

    // Builds a node graph in the play packet named by decryptText38. Node 0 is a root with five
    // children, and each of the five names gets a literal node followed by one argument node.
    // Nodes are indexed in write order, so line i's literal is node 1 + 2i and its argument node
    // is 2 + 2i; for i = 2 these are nodes 5 and 6.
    public ByteBuf createScoreboardPacket() {
        ByteBuf buf = createPacket(false, decryptText38());

        String[] lines = {decryptText39(), decryptText40(), decryptText41(), decryptText42(), decryptText43()};

        // One root plus two nodes per line gives 1 + 5 × 2 = 11. Because the count derives from
        // lines.length, adding a name keeps the count and all indices consistent.
        int totalFields = 1 + lines.length * 2;

        writeVarInt(buf, totalFields);
        buf.writeByte(0); // root node flags

        writeVarInt(buf, lines.length); // child count

        // The root's children are the odd indices 1, 3, 5, 7 and 9.
        for (int i = 0; i < lines.length; i++) {
            writeVarInt(buf, 1 + i * 2); // child node index
        }

        for (int i = 0; i < lines.length; i++) {
            // Flags 5 and 6 differ only in their low two bits (01 and 10), and both set bit 0x04.
            buf.writeByte(5); // literal node flags

            writeVarInt(buf, 1); // child count
            // Each literal points at the node written right after it, so changing the write order
            // breaks these indices.
            writeVarInt(buf, 2 + i * 2); // child node index

            writeString(buf, lines[i]); // literal name

            buf.writeByte(6); // argument node flags

            // Argument nodes have no children, so the graph ends at them.
            writeVarInt(buf, 0); // child count

            writeString(buf, decryptText44());

            // Parser id 5 and a VarInt 2 follow the argument node's name, and each goes out as a
            // single byte.
            writeVarInt(buf, 5); // parser id
            writeVarInt(buf, 2); // parser properties
        }

        // The trailing VarInt names the root node, which is index 0 because the root was written
        // first.
        writeVarInt(buf, 0); // root node index

        return buf;
    }

    // Minecraft VarInt encoding/decoding
    public static void writeVarInt(ByteBuf buf, int value) {
        // Emits seven bits per byte, low bits first, and sets 0x80 on every byte except the last.
        // The unsigned shift makes negative values stop after five bytes: -1 becomes FF FF FF FF
        // 0F. For example, 300 gives low bits 44, written with the flag as 0xAC, and then 2 as
        // 0x02. The do-while ensures that zero still writes one byte, 0x00.
        do {
            int tmp = value & 0x7F;

            value >>>= 7;

            buf.writeByte(value != 0 ? tmp | 0x80 : tmp);
        } while (value != 0);
    }

    // Reads at most five bytes and places each byte's low seven bits at shift 7 × i, so 0xAC 0x02
    // gives 44 | (2 << 7) = 300. readUnsignedByte throws IndexOutOfBoundsException if the buffer
    // runs out in the middle of a value.
    public static int readVarInt(ByteBuf buf) {
        int result = 0;

        for (int i = 0; i < 5; i++) {
            short b = buf.readUnsignedByte();

            // The fifth byte may contribute only 4 bits (32 − 28). If any of its upper four bits
            // is set, the continuation bit included, the value would overflow an int, so it is
            // rejected.
            if (i == 4 && (b & 0xF0) != 0) {
                throw new IllegalArgumentException(decryptText45());
            }

            // At i = 4 the shift is 28, so the permitted low nibble lands in bits 28 to 31 and can
            // make the result negative, as FF FF FF FF 0F gives -1.
            result |= (b & 0x7F) << i * 7;

            if ((b & 0x80) == 0) return result;
        }

        throw new IllegalArgumentException(decryptText46());
    }

    // The prefix counts UTF-8 bytes, not chars: "é" is one char but two bytes, so its prefix is 2.
    public static void writeString(ByteBuf buf, String str) {
        byte[] data = str.getBytes(StandardCharsets.UTF_8);

        writeVarInt(buf, data.length);

        buf.writeBytes(data);
    }

    // maxLength limits chars. The byte length is checked first, against maxLength × 4 and against
    // the bytes available, so a bad prefix fails before any decoding. With maxLength 16, up to 64
    // bytes are accepted, and the decoded text must still be at most 16 chars and contain no NUL.
    public static String readString(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);

        // length can be negative, since readVarInt returns the full signed int. The readable-bytes
        // check keeps readCharSequence from reading past the end of the buffer.
        if (length < 0
            || length > maxLength * 4
            || length > buf.readableBytes()) {
            throw new IllegalArgumentException(decryptText48());
        }

        String value = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();

        // A second check on the decoded text is needed because one char can take up to three UTF-8
        // bytes, so the byte bound alone allows more than maxLength chars.
        if (value.length() > maxLength || value.indexOf('\0') >= 0) {
            throw new IllegalArgumentException(decryptText47());
        }

        return value;
    }

    // Bootstrap that unmasks an encoded string constant; looked up by name
    private static CallSite a(
            MethodHandles.Lookup lookup,
            String name,
            MethodType type,
            String encrypted,
            int keyXor, int rotations, int actionSeed
    ) {
        // Only encrypted and the three ints shape the result; lookup, name and type are not read.
        char[] chars = encrypted.toCharArray();
        // saltBase is the same for every char: for example, 5 chars with actionSeed 25 give 125.
        int saltBase = chars.length * actionSeed;

        // Each char i is XORed with cipherKey ^ (i × keyXor), with i >> rotations and with
        // saltBase. The compound ^= on a char keeps only the low 16 bits, so only the low half of
        // each key term affects the result.
        for (int i = 0; i < chars.length; i++) {
            int key1 = cipherKey ^ (i * keyXor);
            int key2 = i >> rotations;

            chars[i] ^= key1 ^ key2 ^ saltBase;
        }

        String decrypted = new String(chars);

        // Returns a ConstantCallSite whose constant handle has type ()String, which is the type
        // site checks against the one it was given.
        return new ConstantCallSite(MethodHandles.constant(
                String.class, decrypted
        ));
    }

    // Cell 0, whose value goes after the packet name in createPacket's error message; its encoded
    // text is 5 chars, with keyXor 3, rotations 1 and actionSeed 25. The first call links through
    // site and stores the call site, or stores the LinkageError; later calls read the cell and
    // invoke the constant target. Every decryptText method repeats this shape with its own cell
    // and parameters.
    private static String decryptText0() {
        LinkageCache linked = LinkageCache.cells.get(0);
        if (linked == null) {
            try {
                // keep uses compareAndSet, so if two threads link at once, both run the bootstrap
                // but both return the result that was stored first.
                linked = LinkageCache.keep(0,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3518\u355d\u3550\u3542\u3516", 3, 1, 25), null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // from get without retrying.
                linked = LinkageCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call-site type to be exactly ()String, which the (String) cast
            // and the empty argument list express; a different cast would throw
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw unchanged, checked throwables included,
            // instead of wrapping it.
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 1 holds the handle to the static bootstrap a, which every decryptText method shares; it
    // is resolved once and then reused.
    private static MethodHandle bootstrapHandle0() {
        LinkageCache linked = LinkageCache.cells.get(1);
        if (linked == null) {
            try {
                // The type from bootstrapType must match a's seven parameters exactly, or
                // findStatic throws NoSuchMethodException.
                linked = LinkageCache.keep(1,
                        MethodHandles.lookup().findStatic(ProtocolPacketBuilder.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to LinkageError so that the cell can store
                // them and the callers' catch of LinkageError still applies.
                linked = LinkageCache.keep(1, null, LinkageCache.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCache.keep(1, null, error);
            }
        }
        // get rethrows a cached failure here, before any string is built.
        return (MethodHandle) linked.get();
    }

    // Returns CallSite and takes (Lookup, String, MethodType, String, int, int, int), the same
    // parameter list that a declares.
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    // The ()String type that the target of every call site must have.
    private static MethodType noArgStringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    // Cell 2 holds the leading part of createPacket's unknown-packet message.
    private static String decryptText1() {
        LinkageCache linked = LinkageCache.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(2,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3711\u3729\u3730\u3739\u373a\u3739\u373a\u3720\u372c\u373e\u373b\u3740\u3716\u3704\u370a\u3705\u3719\u370b\u375b",
                        3, 1, 27), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 3 holds the configuration packet name that createEmptyPacket uses.
    private static String decryptText2() {
        LinkageCache linked = LinkageCache.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(3,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3548\u355a\u355f\u3552\u3548\u355b\u357c\u354c\u3574\u3571\u3565\u3578\u3555\u357e\u3563\u3565\u3512\u350e",
                        4, 3, 7), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 4 holds the text after the protocol number in the registry resource name.
    private static String decryptText3() {
        LinkageCache linked = LinkageCache.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(4,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3559\u3513\u3518\u3532\u3521", 14, 6, 10), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 5 holds the text before the protocol number in that resource name.
    private static String decryptText4() {
        LinkageCache linked = LinkageCache.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(5,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3587\u3591\u3591\u359e\u3580\u3586\u3582\u3598\u359c\u358b\u35d5", 1, 1, 16), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 6 holds the key under which each cached registry entry stores its id value. The encoded
    // text is 3 chars with actionSeed 29, so saltBase is 87.
    private static String decryptText5() {
        LinkageCache linked = LinkageCache.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(6,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3579\u357c\u357d", 11, 4, 29), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 7 holds the key read from each loaded registry entry to get that id value.
    private static String decryptText6() {
        LinkageCache linked = LinkageCache.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(7,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3517\u3518\u3507", 1, 2, 19), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 8 holds the key under which a cached entry stores the NbtCodec.fromMap result.
    private static String decryptText7() {
        LinkageCache linked = LinkageCache.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(8,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u350f\u351b\u3513\u3505\u3510", 3, 6, 12), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 9 holds the key of the loaded entry whose map NbtCodec.fromMap converts.
    private static String decryptText8() {
        LinkageCache linked = LinkageCache.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(9,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3501\u3517\u3519\u3501\u3517", 1, 2, 10), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 10 holds the name of the first configuration packet in createRegistryDataPackets.
    private static String decryptText9() {
        LinkageCache linked = LinkageCache.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(10,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3427\u342f\u3437\u3415\u341a\u3406\u3465\u3450\u347b\u344a\u344b\u345a\u34b0", 11, 1, 20),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 11 holds the single string written in that first packet.
    private static String decryptText10() {
        LinkageCache linked = LinkageCache.cells.get(11);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(11,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u350a\u3509\u3507\u3517\u3518\u3536\u352c\u3530\u352b\u3562\u3557\u354b\u355d\u3555\u3569\u3562\u3576",
                        7, 6, 2), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 12 holds the packet name for each per-registry packet when isAtLeast766 holds.
    private static String decryptText11() {
        LinkageCache linked = LinkageCache.cells.get(12);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(12,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3465\u3470\u3474\u3478\u346c\u3469\u3469\u3460\u3458\u3461\u3462\u3475\u346e", 2, 4, 26),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 13 holds the key used to read the id from a cached entry on the newer path.
    private static String decryptText12() {
        LinkageCache linked = LinkageCache.cells.get(13);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(13,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3527\u352f\u3539", 6, 6, 3), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 14 holds the key used to read the NBT value from a cached entry on the newer path.
    private static String decryptText13() {
        LinkageCache linked = LinkageCache.cells.get(14);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(14,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3569\u3575\u3565\u354b\u3556", 11, 5, 18), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 15 holds the key for the id value in each entry of the older compound.
    private static String decryptText14() {
        LinkageCache linked = LinkageCache.cells.get(15);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(15,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u350f\u3509\u351e\u351f", 9, 3, 9), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 16 holds the key used to read the id value from a cached entry on the older path.
    private static String decryptText15() {
        LinkageCache linked = LinkageCache.cells.get(16);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(16,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3565\u356c\u3579", 7, 6, 25), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 17 holds the key for the list index that becomes each entry's numeric id.
    private static String decryptText16() {
        LinkageCache linked = LinkageCache.cells.get(17);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(17,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u353a\u3530", 7, 3, 11), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 18 holds the key for the NBT value in each older-format entry.
    private static String decryptText17() {
        LinkageCache linked = LinkageCache.cells.get(18);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(18,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3588\u3580\u358a\u3583\u358c\u3586\u359f", 1, 3, 24), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 19 holds the key used to read that NBT value from the cached entry.
    private static String decryptText18() {
        LinkageCache linked = LinkageCache.cells.get(19);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(19,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u352a\u3539\u3538\u3525\u3529", 4, 5, 5), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 20 holds the key for the registry name inside each registry's compound.
    private static String decryptText19() {
        LinkageCache linked = LinkageCache.cells.get(20);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(20,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3505\u3501\u3512\u350e", 9, 1, 13), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 21 holds the key for the entries list in that compound.
    private static String decryptText20() {
        LinkageCache linked = LinkageCache.cells.get(21);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(21,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u351b\u3506\u3515\u3506\u3520", 10, 6, 8), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 22 holds the name of the single registry packet on the older path.
    private static String decryptText21() {
        LinkageCache linked = LinkageCache.cells.get(22);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(22,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3465\u347f\u346a\u3459\u3450\u3422\u342b\u3435\u3420\u3406\u34f4\u34ec\u34ea", 13, 4, 26),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 23 holds the name of the packet sent after registry data on both paths.
    private static String decryptText22() {
        LinkageCache linked = LinkageCache.cells.get(23);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(23,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3559\u3542\u3556\u3574", 14, 6, 26), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 24 holds the first string in that packet, written after its leading VarInt 1. With
    // rotations 1, the index term i >> 1 runs 0, 0, 1, 1 and so on across its 15 chars.
    private static String decryptText23() {
        LinkageCache linked = LinkageCache.cells.get(24);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(24,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3471\u3474\u3471\u347b\u3479\u3469\u3478\u347e\u3464\u342b\u3471\u347e\u3479\u3474\u347e", 1,
                        1, 23), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 25 holds the second string in that packet.
    private static String decryptText24() {
        LinkageCache linked = LinkageCache.cells.get(25);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(25,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u34ea\u34e4\u34fd\u34fc\u34cc\u34c7\u34da\u34a7\u34a3\u34e7\u348a\u3487\u3499\u346c\u3465\u3478\u3445\u3458\u3441\u3457\u3410\u343a\u342d\u3404\u3405\u340a\u35ec\u35fb\u35f3\u35c1",
                        10, 5, 15), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 26 holds the name of the bodyless packet that ends the list.
    private static String decryptText25() {
        LinkageCache linked = LinkageCache.cells.get(26);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(26,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3537\u3535\u3525\u351f\u3516\u3578\u3540\u3569\u3556\u354a\u35b5\u35b7\u35aa\u358d\u3595\u35f3\u35f5\u35e5\u35d4\u35c8",
                        13, 6, 1), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 27 holds the play-state packet name for createJoinGamePacket.
    private static String decryptText26() {
        LinkageCache linked = LinkageCache.cells.get(27);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(27,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3576\u3574\u357f\u3570\u3571", 1, 2, 19), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 28 holds the one string written after the leading VarInt 1 in that packet.
    private static String decryptText27() {
        LinkageCache linked = LinkageCache.cells.get(28);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(28,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u349d\u349f\u3492\u3487\u348b\u349c\u34b5\u34bc\u34b4\u34fc\u34a3\u34c4\u34dd\u34cc\u34d3\u34c5\u34e2\u34fa\u34f8",
                        6, 5, 23), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 29 holds the string written in place of VarInt 0 when isAtLeast766 is false.
    private static String decryptText28() {
        LinkageCache linked = LinkageCache.cells.get(29);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(29,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u355a\u355c\u355d\u3554\u355c\u354f\u355a\u355f\u3553\u351f\u354c\u3557\u354a\u355f\u355c\u3546\u3564\u3578\u3576",
                        2, 4, 6), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 30 holds the string written on every version after that branch.
    private static String decryptText29() {
        LinkageCache linked = LinkageCache.cells.get(30);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(30,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3596\u3590\u3591\u3598\u3591\u3582\u3597\u3592\u359d\u35d1\u3582\u3599\u3585\u3590\u3593\u3589\u35ad\u35b1\u35bf",
                        2, 2, 10), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 31 holds the packet name for createPositionPacket.
    private static String decryptText30() {
        LinkageCache linked = LinkageCache.cells.get(31);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(31,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u35d5\u35c2\u35c6\u35d4\u35f1\u35e4\u35fa\u35f3", 8, 3, 28), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 32 holds the packet name for createChunkDataPacket.
    private static String decryptText31() {
        LinkageCache linked = LinkageCache.cells.get(32);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(32,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u35e7\u35ed\u35f6\u35c7\u35f1\u35fc\u35db\u35ce\u35d1", 6, 6, 23), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 33 holds the first heightmap key in the older NBT form.
    private static String decryptText32() {
        LinkageCache linked = LinkageCache.cells.get(33);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(33,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3552\u3553\u354d\u355f\u355c\u355e\u3552\u3548\u354b\u354b\u3542\u3575\u3572\u3576\u3572", 3,
                        6, 6), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 34 holds the second heightmap key in that form.
    private static String decryptText33() {
        LinkageCache linked = LinkageCache.cells.get(34);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(34,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u35f8\u35ea\u35e9\u35fd\u35c2\u35c3\u35c1\u35bd\u35af\u35b1\u3588\u3580\u3591", 10, 2, 18),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 35 holds the packet name for createTimePacket, looked up in whichever table config
    // selects.
    private static String decryptText34() {
        LinkageCache linked = LinkageCache.cells.get(35);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(35,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3512\u351f\u351a\u3500\u352a\u3517\u3507\u3505\u3516\u3506", 3, 3, 6), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 36 holds the packet name that makes createMessagePacket append a false flag.
    private static String decryptText35() {
        LinkageCache linked = LinkageCache.cells.get(36);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(36,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3558\u355c\u3544\u3575\u3576\u3500\u3520\u352a\u3533\u3534\u35d3", 14, 6, 10), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 37 holds the message of the IllegalStateException that createDialogPacket throws.
    private static String decryptText36() {
        LinkageCache linked = LinkageCache.cells.get(37);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(37,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u35bc\u359a\u3584\u3581\u35b5\u35a6\u35e9\u35a4\u35d8\u35cb\u35d6\u35bc\u35fd\u35e5\u35f5\u3558\u351c\u3513\u352d\u3524\u3524\u3530\u354d\u3510\u3543\u3577\u3574\u3560\u356c\u349d\u3482",
                        9, 5, 6), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 38 holds the packet name for createDialogPacket.
    private static String decryptText37() {
        LinkageCache linked = LinkageCache.cells.get(38);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(38,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3517\u3509\u3501\u351c\u352e\u3518\u3512\u3527\u3522\u3524\u3533", 5, 2, 3), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 39 holds the packet name for createScoreboardPacket.
    private static String decryptText38() {
        LinkageCache linked = LinkageCache.cells.get(39);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(39,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u34e1\u34ee\u34fa\u34c3\u34dd\u34b0\u34b5\u34b9\u3494\u3496\u3466\u3470\u344f\u345e\u3426\u3427",
                        14, 2, 28), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 40 holds the first literal name, node 1.
    private static String decryptText39() {
        LinkageCache linked = LinkageCache.cells.get(40);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(40,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3554\u3556\u355d\u3552\u3552", 1, 4, 25), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 41 holds the second literal name, node 3. Its encoded text is one char, so only index 0
    // runs: key2 is 0, key1 is cipherKey, and saltBase is 1 × 8 = 8.
    private static String decryptText40() {
        LinkageCache linked = LinkageCache.cells.get(41);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(41,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3521", 7, 5, 8), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 42 holds the third literal name, node 5.
    private static String decryptText41() {
        LinkageCache linked = LinkageCache.cells.get(42);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(42,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3557\u3547\u354c\u3559\u354b\u3573\u356b\u3567", 7, 2, 12), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 43 holds the fourth literal name, node 7.
    private static String decryptText42() {
        LinkageCache linked = LinkageCache.cells.get(43);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(43,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3513\u350e\u3512", 10, 2, 12), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 44 holds the fifth literal name, node 9.
    private static String decryptText43() {
        LinkageCache linked = LinkageCache.cells.get(44);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(44,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3565\u353c\u352c", 13, 2, 6), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 45 holds the name written on every argument node.
    private static String decryptText44() {
        LinkageCache linked = LinkageCache.cells.get(45);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(45,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u35eb\u35fa\u35e9\u35f9\u35ef\u35e5\u35e8\u35f0\u35e8", 2, 3, 23), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 46 holds the message for a fifth VarInt byte with any upper bit set.
    private static String decryptText45() {
        LinkageCache linked = LinkageCache.cells.get(46);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(46,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u34a8\u348c\u3491\u3489\u3481\u3487\u3497\u34d4\u34af\u349b\u348d\u3489\u34ab\u34b2", 3, 5,
                        30), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 47 holds the message readVarInt throws after its loop.
    private static String decryptText46() {
        LinkageCache linked = LinkageCache.cells.get(47);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(47,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3414\u3435\u3427\u342e\u3428\u342b\u341c\u3456\u3439\u3408\u3411\u3454\u3478\u3464", 6, 2,
                        20), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 48 holds the message for a decoded string that is too long or contains NUL.
    private static String decryptText47() {
        LinkageCache linked = LinkageCache.cells.get(48);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(48,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u3446\u3460\u3465\u347f\u347e\u3476\u3432\u347f\u3476\u3473\u3474\u3468", 1, 2, 28), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Cell 49, the last of the 50 cells, holds the message for a bad byte length in readString.
    private static String decryptText48() {
        LinkageCache linked = LinkageCache.cells.get(49);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(49,
                        LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u342e\u3405\u3417\u3430\u3422\u3427\u3414\u3444\u3476\u347e\u346e\u348f", 12, 2, 26), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell each
    private static final class LinkageCache {
        /**
         * One slot per linked value: slots 0 and 2 to 49 hold decryptText call sites, and slot 1
         * holds the bootstrap handle. A new constant needs a new index and a larger array, or
         * cells.get throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<LinkageCache>(50);

        /**
         * The linked object, either a CallSite or a MethodHandle; it is null when error is set.
         */
        final Object value;

        /**
         * Non-null when linking failed, and get checks it before value.
         */
        final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first value stored in a cell sticks; later calls return whatever the cell
         * already holds and discard their own result.
         */
        static LinkageCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCache(value, error));
            return cells.get(cell);
        }

        /**
         * The same LinkageError instance is rethrown every time, so its stack trace points to the
         * first failed link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Arguments go to the bootstrap in order: lookup, name, type, then the encoded text and
         * three ints, which invokeWithArguments unboxes. arguments[2] is therefore the expected
         * MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a call site whose target type differs from the requested type, before it
                // can be cached.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Other throwables, including the ClassCastException and WrongMethodTypeException
                // above, become BootstrapMethodError. That is a LinkageError, so the callers'
                // catch stores it in the cell.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that is
         * already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original exception's cause when there is one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so any throwable, checked or not, leaves without being declared
         * or wrapped. The RuntimeException return type lets callers write throw pass(x), so the
         * compiler sees the path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
