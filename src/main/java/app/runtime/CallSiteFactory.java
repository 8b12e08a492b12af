/*
 * Links dynamic call sites to fields and methods whose names are stored only in encoded form.
 * bootstrap passes the member name, class name and descriptor through decrypt, all under the same
 * seed. It loads the class through the caller's loader and then uses kind to choose a field
 * getter, field setter, static method or virtual method handle. The binding is fixed once the site
 * is linked.
 */
package app.runtime;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Bootstrap dinamic: decodeaza numele membrului, numele clasei si descriptorul,
 * apoi leaga un ConstantCallSite la campul sau metoda gasita.
 */
public class CallSiteFactory {

    /**
     * The private constructor keeps the class from being instantiated; all of its work is done
     * through static methods.
     */
    private CallSiteFactory() {}

    // RC4 cu cheia formata din cei patru octeti ai lui s; fiecare caracter se combina cu doi octeti din flux
    private static String decrypt(String e, int s) {
        // The state is rebuilt from the identity permutation on every call. The output stream
        // depends only on that start and the key, so the same e and s always give the same result.
        byte[] state = new byte[256];
        // The key holds the four bytes of s, most significant first; for example, s = 0x01020304
        // gives {1, 2, 3, 4}.
        byte[] k = {(byte) (s >> 24), (byte) (s >> 16), (byte) (s >> 8), (byte) s};
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        int a = 0;
        for (int i = 0; i < 256; i++) {
            // Bytes are read with & 0xFF and the sums are masked the same way, because Java bytes
            // are signed and would otherwise give negative indexes.
            a = (a + (state[i] & 0xFF) + (k[i % k.length] & 0xFF)) & 0xFF;
            byte v = state[i];
            state[i] = state[a];
            state[a] = v;
        }
        char[] r = new char[e.length()];
        int x = 0, y = 0;
        // Each output char uses two keystream bytes. The first becomes the high byte and the
        // second the low byte of a 16-bit mask, so both halves of every UTF-16 unit are covered.
        for (int n = 0; n < r.length; n++) {
            x = (x + 1) & 0xFF;
            y = (y + (state[x] & 0xFF)) & 0xFF;
            byte t = state[x];
            state[x] = state[y];
            state[y] = t;
            int u = state[((state[x] & 0xFF) + (state[y] & 0xFF)) & 0xFF] & 0xFF;
            x = (x + 1) & 0xFF;
            y = (y + (state[x] & 0xFF)) & 0xFF;
            byte t2 = state[x];
            state[x] = state[y];
            state[y] = t2;
            int v = state[((state[x] & 0xFF) + (state[y] & 0xFF)) & 0xFF] & 0xFF;
            // XOR is its own inverse, so the same routine both encodes and decodes a string when
            // given the same seed.
            r[n] = (char) (e.charAt(n) ^ (u << 8 | v));
        }
        return new String(r);
    }

    /**
     * Failures from Class.forName or the lookup, such as ClassNotFoundException or
     * NoSuchFieldException, propagate out of this method, so no call site is returned.
     */
    public static CallSite bootstrap(MethodHandles.Lookup lk, String n, MethodType t, int kind, int reserved, String encMember, String encClass, String encDesc, int seed, int memberIdx, int classIdx, int descIdx) throws Throwable {
        String memberName = decrypt(encMember, seed);
        String className = decrypt(encClass, seed);
        String methodDesc = decrypt(encDesc, seed);

        // Passing true initializes the target class at link time. The caller's class loader
        // decides which class the decoded name resolves to.
        Class<?> targetClass = Class.forName(className, true, lk.lookupClass().getClassLoader());
        MethodHandle target;

        switch (kind) {
            case 1 -> { // getter de instanta
                MethodType fieldType = MethodType.fromMethodDescriptorString("()" + methodDesc, lk.lookupClass().getClassLoader());
                target = lk.findGetter(targetClass, memberName, fieldType.returnType());
                // asType adapts the raw getter to the call-site type t, for example by boxing or
                // widening. It throws WrongMethodTypeException when no such conversion exists.
                target = target.asType(t);
                return new ConstantCallSite(target);
            }
            case 2 -> { // getter static
                MethodType fieldType = MethodType.fromMethodDescriptorString("()" + methodDesc, lk.lookupClass().getClassLoader());
                target = lk.findStaticGetter(targetClass, memberName, fieldType.returnType());
                target = target.asType(t);
                return new ConstantCallSite(target);
            }
            case 3 -> { // setter de instanta
                MethodType fieldType = MethodType.fromMethodDescriptorString("()" + methodDesc, lk.lookupClass().getClassLoader());
                // The setter handle takes the instance and the new value and returns void; the
                // type parsed from the descriptor is the type of that value.
                target = lk.findSetter(targetClass, memberName, fieldType.returnType());
                target = target.asType(t);
                return new ConstantCallSite(target);
            }
            case 4 -> { // setter static
                MethodType fieldType = MethodType.fromMethodDescriptorString("()" + methodDesc, lk.lookupClass().getClassLoader());
                target = lk.findStaticSetter(targetClass, memberName, fieldType.returnType());
                target = target.asType(t);
                return new ConstantCallSite(target);
            }
            case 6 -> { // metoda statica
                // Method descriptors are resolved with the target class's loader, whereas the
                // field cases above use the caller's loader.
                MethodType mt = MethodType.fromMethodDescriptorString(methodDesc, targetClass.getClassLoader());
                target = lk.findStatic(targetClass, memberName, mt);
                return new ConstantCallSite(target);
            }
            // Any kind not matched above, such as 0, 5 or anything above 6, is linked as a virtual
            // method.
            default -> { // metoda virtuala
                MethodType mt = MethodType.fromMethodDescriptorString(methodDesc, targetClass.getClassLoader());
                target = lk.findVirtual(targetClass, memberName, mt);
                return new ConstantCallSite(target);
            }
        }
    }
}
