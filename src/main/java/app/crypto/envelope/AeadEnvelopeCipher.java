/*
 * Encrypts and decrypts byte payloads with a GCM cipher and packs the result into one text
 * envelope of version, key id, nonce, ciphertext and tag, with each binary part in URL-safe
 * Base64. encrypt draws a random nonce and reserves it with the replay guard. It binds scope and
 * session id into the associated data and splits the cipher output into ciphertext and tag.
 * decrypt parses the envelope, picks the key named inside it, rejoins ciphertext and tag, and lets
 * the cipher verify them against the same associated data. The strings these methods use come from
 * textN helpers that build a constant call site through the static method a on first use and cache
 * it, or its linkage error, in a shared slot array.
 */
package app.crypto.envelope;

import error.AuthException;

import crypto2.EncryptedPayload;

import replay.ReplayGuard;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * GCM 信封加密器。
 * 通过 GCM 认证标签同时提供机密性与完整性，并绑定 scope/sessionId 到 AAD。
 */
public final class AeadEnvelopeCipher {
    /**
     * Written as the envelope's leading decimal field; parseEnvelope rejects any other value, so
     * changing it makes every envelope issued earlier unreadable.
     */
    private static final int VERSION = 1;
    /**
     * 12 bytes is the 96-bit nonce size GCM takes directly; decrypt reads the nonce back from the
     * envelope rather than from this constant.
     */
    private static final int NONCE_LENGTH = 12;
    /**
     * TAG_BITS and TAG_LENGTH must agree: 128 / 8 = 16, the number of trailing bytes encrypt cuts
     * off the cipher output as the tag.
     */
    private static final int TAG_BITS = 128;
    private static final int TAG_LENGTH = 16;
    /** secure random，生成 Nonce */
    private final SecureRandom random;
    /** 密钥 ID，用于密钥轮换匹配 */
    private final String keyId;
    /** 密钥映射（keyId → key） */
    private final Map<String, byte[]> keys;
    /** Nonce 重放保护存储 */
    private final ReplayGuard nonceStore;

    /** 构造 AEAD 信封加密器 */
    public AeadEnvelopeCipher(SecureRandom random, String keyId, Map<String, byte[]> keys, ReplayGuard nonceStore) {
        // Each null check uses a message produced by a textN helper, so the first construction
        // also links those helpers' call sites.
        this.random = Objects.requireNonNull(random, text0());
        this.keyId = Objects.requireNonNull(keyId, text1());
        // Map.copyOf takes an unmodifiable snapshot and throws NullPointerException for a null map
        // or any null key or value, so later edits to the caller's map have no effect here; the
        // byte arrays themselves are shared, not copied.
        this.keys = Map.copyOf(keys);
        this.nonceStore = Objects.requireNonNull(nonceStore, text2());
        // Guarantees the active key exists, which is why encrypt can call keys.get(keyId) without
        // a null check.
        if (!this.keys.containsKey(keyId)) {
            throw new AuthException(text3());
        }
    }

    /** 使用 GCM 加密一段数据，返回序列化后的信封字符串 */
    public String encrypt(String scope, String sessionId, byte[] plaintext) {
        // A fresh random nonce on every call; GCM requires a nonce never to repeat under the same
        // key.
        byte[] nonce = new byte[NONCE_LENGTH];
        random.nextBytes(nonce);
        // Reserved under the active key id before any cipher work, so the reservation stands even
        // if encryption later fails; how a repeated nonce is handled is up to ReplayGuard.
        nonceStore.reserve(keyId, nonce);
        byte[] key = keys.get(keyId);
        // scope and sessionId are not stored in the envelope, so decrypt must be given the same
        // pair or tag verification fails.
        byte[] aad = buildAad(scope, sessionId);
        try {
            // A new Cipher per call because a Cipher holds per-operation state and cannot be
            // shared between concurrent callers.
            Cipher cipher = Cipher.getInstance(text4());
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, text5()), new GCMParameterSpec(TAG_BITS, nonce));
            // The associated data must be supplied before doFinal processes any plaintext.
            cipher.updateAAD(aad);
            /** GCM 的 doFinal 把 ciphertext 和 tag 拼在一起返回 */
            byte[] encrypted = cipher.doFinal(plaintext);
            // Example: a 10-byte plaintext gives 26 output bytes; bytes 0–9 become the ciphertext
            // and bytes 10–25 the tag. An empty plaintext gives an empty ciphertext and a 16-byte
            // tag.
            byte[] ciphertext = Arrays.copyOf(encrypted, encrypted.length - TAG_LENGTH);
            byte[] tag = Arrays.copyOfRange(encrypted, encrypted.length - TAG_LENGTH, encrypted.length);
            // Records the active key id so decrypt can choose the same key after the active id
            // changes.
            return encodeEnvelope(new EncryptedPayload(VERSION, keyId, nonce, ciphertext, tag));
        } catch (GeneralSecurityException e) {
            // Provider, key and parameter failures all surface as AuthException, with the original
            // exception as the cause.
            throw new AuthException(text6(), e);
        }
    }

    /** 解密信封，验证 AAD 和认证标签，返回明文字节 */
    public byte[] decrypt(String scope, String sessionId, String encodedEnvelope) {
        // Parsing comes first, so malformed text, a wrong part count or a wrong version fails
        // before any key lookup.
        EncryptedPayload envelope = parseEnvelope(encodedEnvelope);
        // The key is chosen by the envelope's own key id, not the active one, so envelopes sealed
        // under any key still in the map stay readable after rotation.
        byte[] key = keys.get(envelope.keyId());
        if (key == null) {
            throw new AuthException(text7());
        }
        // Rebuilt from the caller's arguments; a mismatched scope or sessionId shows up only as a
        // tag failure in doFinal.
        byte[] aad = buildAad(scope, sessionId);
        try {
            Cipher cipher = Cipher.getInstance(text8());
            // The nonce is used as decoded from the envelope; its length is not compared with
            // NONCE_LENGTH here.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, text9()), new GCMParameterSpec(TAG_BITS, envelope.nonce()));
            cipher.updateAAD(aad);
            /** 把 ciphertext 和 tag 拼回单块后解密 */
            byte[] encrypted = ByteBuffer.allocate(envelope.ciphertext().length + envelope.tag().length)
                    .put(envelope.ciphertext())
                    .put(envelope.tag())
                    .array();
            // doFinal checks the tag over the associated data and ciphertext; on a mismatch it
            // throws AEADBadTagException, a GeneralSecurityException, which the catch turns into
            // AuthException, so no plaintext is returned.
            return cipher.doFinal(encrypted);
        } catch (GeneralSecurityException e) {
            throw new AuthException(text10(), e);
        }
    }

    /** 检查信封的 keyId 是否与当前配置匹配（用于密钥轮换） */
    public boolean matchesKeyId(String encodedEnvelope) {
        // Parses and Base64-decodes the whole envelope, so a malformed value throws instead of
        // returning false; false means the envelope was sealed under a key id other than the
        // active one.
        return parseEnvelope(encodedEnvelope).keyId().equals(keyId);
    }

    /**
     * String concatenation turns a null scope or sessionId into the text "null", so null and
     * "null" produce the same associated data; text11 supplies the separator between the two
     * values.
     */
    private static byte[] buildAad(String scope, String sessionId) {
        return (scope + text11() + sessionId).getBytes(StandardCharsets.UTF_8);
    }

    private static String encodeEnvelope(EncryptedPayload envelope) {
        // The URL-safe alphabet without padding keeps '+', '/' and '=' out of the encoded parts.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // Field order version, keyId, nonce, ciphertext, tag must match the indexes parseEnvelope
        // reads; the version is written as a decimal int.
        return envelope.version()
                + text15()
                + envelope.keyId()
                + text14() + encoder.encodeToString(envelope.nonce())
                + text13() + encoder.encodeToString(envelope.ciphertext())
                + text12() + encoder.encodeToString(envelope.tag());
    }

    private static EncryptedPayload parseEnvelope(String value) {
        // String.split reads the text16 separator as a regular expression; the limit 5 stops
        // splitting after four separators, so any further separator text stays inside parts[4].
        String[] parts = value.split(text16(), 5);
        // Fewer than five parts, such as a missing tag field or an empty string (which splits into
        // one part), is rejected here.
        if (parts.length != 5) {
            throw new AuthException(text17());
        }
        // A non-numeric version field throws NumberFormatException rather than AuthException.
        int version = Integer.parseInt(parts[0]);
        if (version != VERSION) {
            throw new AuthException(text18());
        }
        // The URL decoder accepts the unpadded output of encodeEnvelope; characters outside that
        // alphabet throw IllegalArgumentException. Empty fields decode to empty arrays, and
        // nothing here checks their lengths.
        Base64.Decoder decoder = Base64.getUrlDecoder();
        return new EncryptedPayload(
                version,
                parts[1],
                decoder.decode(parts[2]),
                decoder.decode(parts[3]),
                decoder.decode(parts[4])
        );
    }

    /** 字符串常量的解码引导方法，通过名称 "a" 反射查找 */
    private static java.lang.invoke.CallSite a(
            java.lang.invoke.MethodHandles.Lookup lookup,
            String factoryName,
            java.lang.invoke.MethodType methodType,
            String encoded,
            int position,
            int secondary,
            int key) {
        // Works on the array from toCharArray, so the string argument itself is not modified.
        char[] data = encoded.toCharArray();
        int length = data.length;
        // Depends only on length and key, so it is the same for every character; for a
        // one-character input with key 17 it is 1 * 17 = 17.
        int indexedBaseline = length * key;
        for (int index = 0; index < length; index++) {
            // Multiplication and >> bind tighter than ^, so each char is XORed with mask,
            // index*position, index>>secondary and indexedBaseline. At index 0 both index terms
            // are 0, leaving only mask and indexedBaseline. mask is a static field set during
            // class initialization, before any instance method can reach a textN helper.
            data[index] = (char) (data[index] ^ mask ^ index * position ^ index >> secondary ^ indexedBaseline);
        }
        // The call site's target takes no arguments and returns this string on every invocation,
        // so its type is ()String, which site checks against bootstrapStringMethodType.
        return new java.lang.invoke.ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, new String(data)));
    }
    /**
     * Assigned once, in the static initializer below.
     */
    private static int seedValue;
    /** 0x75fc96e6 为字符串编码时所用类名的 hashCode */
    private static int mask = 26562 + 19412 ^ 0xc7208bf4 ^ 0x75fc96e6;

    static {
        // The cast keeps only the low 32 bits of the nanoTime value.
        seedValue = (int) System.nanoTime();
    }

    /**
     * Supplies the null-check message for random, from slot 0. Every textN follows the same
     * pattern: read its slot, and if it is empty, run bootstrap a through site with the char data
     * and three ints, then store the call site with keep. A LinkageError is stored instead, so
     * each later call rethrows it. Because keep uses compare-and-set, racing threads all end up
     * with whichever cell was stored first.
     */
    private static String text0() {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u8357\u834f\u835d\u8360\u8366\u837f", 11, 3, 30), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type ()String, hence the direct cast to String.
            // linked.get() rethrows a cached LinkageError, and pass rethrows any Throwable
            // unchanged.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Finds the static method a once and caches its handle in slot 1, which every textN shares. A
     * reflective failure is converted by failure into a matching LinkageError and cached, so
     * renaming a or changing its parameters makes each textN fail with NoSuchMethodError on first
     * use.
     */
    private static MethodHandle nameDecoderMethodHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(AeadEnvelopeCipher.class, "a", nameDecoderMethodType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must list a's parameter types in order (Lookup, String, MethodType, String, three ints) with
     * a CallSite result, or findStatic finds no match.
     */
    private static MethodType nameDecoderMethodType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
                int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The ()String type each call site must have; site compares the target's type against it, and
     * invokeExact depends on it.
     */
    private static MethodType bootstrapStringMethodType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 2; message for the keyId null check.
     */
    private static String text1() {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u83fb\u83f0\u83fc\u83e8\u83c8\u83d2\u83e7\u83c0\u83ab\u8382\u83a4", 9, 4, 1), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 3; message for the nonceStore null check.
     */
    private static String text2() {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u837f\u837a\u8377\u837e\u8365\u8356\u836d\u837c\u835f\u8356\u8342\u8378\u8357\u8347\u8358\u834a",
                        4, 2, 8), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 4; AuthException message used when the active key id has no entry in the key map.
     */
    private static String text3() {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u8128\u8102\u810c\u8119\u813d\u8126\u817a\u8137\u8143\u8146\u814e\u814d\u817f\u8173\u8177\u8179\u818f\u81c9\u819b\u819d\u81ba\u81eb\u81bb\u81a9\u8185\u81c3\u81db\u81c8\u81a7\u81ee\u81e0\u81ff\u8010\u801d\u8009\u8002\u8037\u8036",
                        8, 1, 20), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 5; transformation name that encrypt passes to Cipher.getInstance.
     */
    private static String text4() {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u831c\u831c\u8306\u837e\u830a\u830a\u8308\u836e\u8333\u8316\u8325\u8310\u8309\u830d\u830c\u830f\u837a",
                        4, 6, 12), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 6; key algorithm name for the SecretKeySpec in encrypt.
     */
    private static String text5() {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(), "\u838a\u8387\u838a", 9, 4, 30),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 7; message for the AuthException that wraps encryption failures.
     */
    private static String text6() {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u8140\u817a\u8176\u8174\u817c\u8174\u8132\u8167\u8170\u813e\u8178\u8172\u8179\u8169\u8161\u8169\u8175\u8120\u8175\u8163\u8168\u8170\u8163",
                        1, 2, 28), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 8; message used when an envelope names a key id absent from the map.
     */
    private static String text7() {
        LinkageCell linked = LinkageCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(8,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u8230\u820d\u8203\u8218\u8210\u820e\u822c\u826c\u8234\u8239\u823f\u8250\u8252\u825d\u8242\u8251\u8262\u8265\u8220\u8275\u8272\u8268\u82ca\u828d\u829d",
                        6, 1, 20), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 9; decrypt's transformation, which must name the same transformation as text4 for
     * envelopes to round-trip.
     */
    private static String text8() {
        LinkageCell linked = LinkageCell.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(9,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u8358\u8354\u835b\u832f\u837c\u8370\u8367\u830d\u8313\u833a\u831c\u8325\u831b\u8313\u8307\u8308\u83f6",
                        8, 1, 8), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 10; key algorithm name for decrypt, paired with text5.
     */
    private static String text9() {
        LinkageCell linked = LinkageCell.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(10,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(), "\u8384\u8386\u839a", 6, 4, 28),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 11; message for the AuthException that wraps decryption failures, including failed tag
     * checks.
     */
    private static String text10() {
        LinkageCell linked = LinkageCell.cells.get(11);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(11,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u8192\u81a5\u81be\u8181\u819b\u819e\u81af\u81e7\u81c8\u818b\u81db\u8126\u8134\u8129\u8116\u8103\u8172\u812a\u8168\u8143\u815a\u814f\u80ab",
                        12, 4, 26), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 12; separator placed between scope and sessionId in the associated data.
     */
    private static String text11() {
        LinkageCell linked = LinkageCell.cells.get(12);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(12,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(), "\u83ba", 5, 1, 17), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 13; separator written before the tag.
     */
    private static String text12() {
        LinkageCell linked = LinkageCell.cells.get(13);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(13,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(), "\u83a5", 10, 5, 14), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 14; separator written before the ciphertext.
     */
    private static String text13() {
        LinkageCell linked = LinkageCell.cells.get(14);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(14,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(), "\u83ad", 13, 1, 6), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 15; separator written before the nonce.
     */
    private static String text14() {
        LinkageCell linked = LinkageCell.cells.get(15);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(15,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(), "\u83a4", 5, 2, 15), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 16; separator written between version and key id.
     */
    private static String text15() {
        LinkageCell linked = LinkageCell.cells.get(16);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(16,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(), "\u83b0", 13, 3, 27), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 17; split pattern for parseEnvelope. Read as a regex, it must match the separators from
     * text12 to text15, or parsing yields the wrong part count.
     */
    private static String text16() {
        LinkageCell linked = LinkageCell.cells.get(17);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(17,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(), "\u83bd", 12, 2, 22), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 18; message for an envelope that does not split into five parts.
     */
    private static String text17() {
        LinkageCell linked = LinkageCell.cells.get(18);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(18,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u834e\u836b\u8375\u8360\u8363\u8364\u836f\u8329\u8373\u837a\u8371\u8362\u8367\u836c\u836e\u837d\u8341\u8307\u8357\u8342\u8341\u835a\u834c\u830b\u8352\u8359\u8342\u835f\u835d\u834a",
                        2, 3, 5), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 19; message for an unsupported version.
     */
    private static String text18() {
        LinkageCell linked = LinkageCell.cells.get(19);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(19,
                        LinkageCell.site(nameDecoderMethodHandle(), MethodHandles.lookup(), "_", bootstrapStringMethodType(),
                        "\u811b\u8125\u8137\u8134\u812a\u8127\u813f\u811f\u8112\u8106\u8118\u8159\u8117\u8161\u816b\u8177\u8166\u816a\u8161\u8175\u814f\u8106\u8157\u815d\u815b\u8147\u81a8\u81e8\u81b5\u81bb\u81ab\u81a7\u8185\u8186\u8188",
                        5, 4, 21), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /** 缓存已链接的调用点或链接错误，每个槽位只写入一次 */
    private static final class LinkageCell {
        /**
         * Twenty slots: text0 uses 0, text1 to text18 use 2 to 19, and slot 1 holds the handle for
         * a. A new helper needs a fresh index and a larger array, or it shares a slot or gets
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(20);
        /**
         * Holds either a CallSite or a MethodHandle, depending on the slot; callers fill exactly
         * one of value and error.
         */
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store into a slot takes effect; a losing thread's cell is discarded and
         * the winner's is returned, so a failure stored first stays even if a later attempt would
         * have succeeded.
         */
        static LinkageCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same cached error object every time, so the first linkage failure in a slot
         * lasts for the life of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, a name, the requested type, and then extra constants, so
         * arguments[2] is the MethodType. Errors pass straight through; any other Throwable,
         * including the two exceptions raised here, is wrapped in BootstrapMethodError, which
         * textN catches as a LinkageError and caches.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A mismatched target type would make invokeExact in textN fail, so the mismatch
                // is rejected here at link time.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters, the first a Lookup, then passes
         * its result through identity for the class in arguments[2], which casts it to that type;
         * failures are wrapped the same way as in site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * A LinkageError cause is returned as is. Otherwise the error follows the exception type:
         * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError.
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
            // The cause is the exception's own cause when present, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at call sites, so the unchecked cast lets checked
         * throwables escape without a throws clause; the method never returns, and its return type
         * only lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
