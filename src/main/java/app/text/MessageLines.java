/*
 * Provides a fixed block of six text lines, joined with the platform line separator, as one
 * string. The lines are built once, in the static initializer, by XOR-decoding packed strings
 * through a bootstrap method looked up by name. The key used for decoding mixes in the class's
 * full name. Each decoded value, or the linking error it raised, is cached in a write-once slot
 * array, and a failure while building the lines makes class initialization fail.
 */
package app.text;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class MessageLines {
    /**
     * An immutable list filled once during class initialization, in the order l0 through l5.
     */
    private static final List<String> LINES;
    private static int loadTime;
    // Key used to decode the string constants below
    private static int key = 12118 + 5287 ^ 0xd8d0ed80 ^ MessageLines.class.getName().hashCode();

    static {
        loadTime = (int) System.nanoTime();
        // Runs after the key field's initializer, because static initializers execute in textual
        // order; moving this block above the key declaration would decode with key still 0.
        // List.of also rejects any null line.
        LINES = List.of(
                l0(),
                l1(),
                l2(),
                l3(),
                l4(),
                l5()
        );
        int zero = new int[1].length - 1;
    }

    /**
     * The private constructor prevents instances; the class is used only through joinedText.
     */
    private MessageLines() {
    }

    public static String joinedText() {
        // Six lines give five separators and no trailing one, for example "a\nb\nc\nd\ne\nf" on
        // systems whose separator is "\n".
        return String.join(System.lineSeparator(), LINES);
    }

    // Bootstrap looked up by name; decodes an encoded string into a constant call site
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int mask, int offsetSeed, int tweak) {
        char[] chars = encoded.toCharArray();
        final int length = chars.length;
        // For l0, with 58 encoded characters and tweak 2, the salt is 116.
        int salt = length * tweak;
        for (int i = 0; i < length; i++) {
            // Narrowing back to char keeps only the low 16 bits; for l0 at i = 40, mask 2 gives 80
            // and offsetSeed 5 gives 40 >> 5 = 1.
            chars[i] ^= key ^ (i * mask) ^ (i >> offsetSeed) ^ salt;
        }
        String value = new String(chars);
        // The constant call site returns the same string every time, so each line is decoded once.
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    /**
     * Slot 0; the first call links and caches the line, and later calls reuse the cached call
     * site.
     */
    private static String l0() {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                // If threads race here, keep stores only the first cell, so every caller sees one
                // shared result.
                linked = LinkageCell.keep(0,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u4529\u452b\u452d\u4550\u455e\u455c\u455a\u4558\u4539\u453b\u453d\u453f\u4531\u4533\u4535\u4537\u4509\u450b\u450d\u450f\u4501\u4503\u4505\u4507\u4519\u4515\u4562\u4560\u456e\u456c\u4515\u4517\u4568\u456a\u456c\u456e\u4560\u4562\u4564\u4566\u4578\u457a\u457c\u457e\u4570\u4572\u4574\u4578\u4537\u4535\u454c\u454e\u4540\u4542\u4544\u4546\u4558\u455a",
                        2, 5, 2), null);
            } catch (LinkageError e) {
                // A linking failure is stored in the slot, so later reads rethrow it instead of
                // retrying.
                linked = LinkageCell.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact ()String type, which site has already checked, and the
            // String cast matches that return type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows the original throwable unwrapped; the throw keyword is there only for
            // the compiler.
            throw LinkageCell.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 1 holds the handle to a, found by name and exact signature, so renaming a or changing
     * its parameters breaks every line.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(MessageLines.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflection failures become LinkageErrors so they can be cached and rethrown like
                // other linking errors.
                linked = LinkageCell.keep(1, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                linked = LinkageCell.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must list a's parameters in order; any difference makes findStatic fail with
        // NoSuchMethodException.
        Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, ptypes);
    }

    private static MethodType stringType() {
        // An empty parameter array gives ()String, the type every decoded call site must have.
        Class<?>[] ptypes = {};
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Uses slot 2, after the bootstrap handle in slot 1; each later line uses the next slot.
     */
    private static String l1() {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u4149\u4145\u415e\u416d\u4179\u410a\u4101\u411d\u4155\u4125\u414e\u41b2\u41a6\u41d5\u41e1\u4182\u41f7\u41fb\u41ef\u41d3\u41c7\u41cb\u4040\u405c\u4068\u4038\u4070\u400c\u4018\u4014\u407c\u403c\u40cb\u40c7\u40d3\u4090\u4084\u4088\u40fc\u409f\u40ab\u40a7\u40cc\u4330\u4324\u4328\u4363\u4323\u4375\u4379\u434e\u432e\u4345\u4349\u43bd\u43a1\u43ea\u43e6",
                        12, 4, 18), null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 3, with mask 6, offsetSeed 5 and tweak 2 for its own decoding.
     */
    private static String l2() {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u4529\u4520\u4525\u453b\u453e\u4548\u4571\u4503\u4519\u4563\u4569\u456b\u4561\u451b\u4572\u4573\u4549\u4540\u4545\u455b\u452e\u4557\u45d1\u45a3\u45b9\u45e3\u45b5\u458b\u4581\u4587\u45c1\u4593\u45e8\u45ee\u45eb\u45fa\u45f0\u4589\u45cc\u45be\u45d8\u45d1\u45d4\u4455\u445f\u4459\u4440\u446e\u4408\u440e\u4458\u4415\u4410\u4416\u446c\u4462\u4404\u447e",
                        6, 5, 2), null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 4, with mask 3, offsetSeed 4 and tweak 13 for its own decoding.
     */
    private static String l3() {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u47a0\u47ac\u47a9\u47a6\u47a3\u47fc\u47bd\u47ba\u47b7\u47b4\u47cd\u4790\u478b\u4788\u4785\u4782\u4782\u479d\u4798\u478b\u47ed\u478f\u47ec\u47e2\u47e6\u47b9\u47e0\u47ff\u47fa\u47f9\u47a8\u478c\u47b2\u47c6\u47cb\u47c4\u47dd\u47bd\u47c1\u47d8\u47dc\u47d6\u47dc\u4753\u4726\u472a\u4727\u473e\u473c\u473f\u4766\u4735\u4730\u4733\u4752\u4709\u4704\u477b",
                        3, 4, 13), null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 5, with mask 12, offsetSeed 6 and tweak 9 for its own decoding.
     */
    private static String l4() {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u472b\u4724\u4730\u470c\u4718\u4737\u4760\u477c\u4737\u473b\u4720\u47ac\u47b8\u47c4\u4783\u479c\u4797\u47e7\u47f0\u47cc\u47d8\u47d4\u4650\u4643\u4677\u4627\u4610\u466c\u4678\u4674\u4640\u465c\u46a8\u46db\u46b3\u468c\u4698\u4694\u46e0\u468c\u46cb\u46c4\u46d0\u452c\u4547\u454b\u4570\u453f\u4568\u4564\u4553\u454c\u4558\u4554\u4583\u45c3\u45f7\u45f4",
                        12, 6, 9), null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 6, the last one, which is why the cache array has seven entries.
     */
    private static String l5() {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u4767\u4766\u4765\u4764\u4763\u4762\u4761\u4760\u4713\u4761\u476d\u476c\u476b\u476a\u4769\u4768\u470b\u4779\u4775\u4774\u4773\u4772\u4771\u4770\u477f\u477e\u477d\u477c\u477b\u477a\u4779\u4778\u4746\u473b\u474b\u4745\u4742\u4743\u4740\u474e\u4731\u4730\u4733\u4732\u4735\u4744\u4748\u4749\u4756\u4757\u4754\u4755\u4752\u4753\u4750\u472d\u4751",
                        1, 5, 10), null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.<RuntimeException>pass(t);
        }
    }

     /**
      * Holds one write-once result per slot: either a linked value or the error raised while
      * linking it.
      */
     private static final class LinkageCell {
        /**
         * Seven slots: 0 line l0, 1 bootstrap handle, and 2 through 6 lines l1 through l5.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;
        LinkageCell(Object value, LinkageError error){
            this.value = value;
            this.error = error;
        }
        static LinkageCell keep(int index, Object value, LinkageError error) {
            // compareAndSet against null keeps the first cell stored in a slot, and every caller
            // returns that stored cell.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }
        Object get() {
            // The cached error is rethrown on each read, so a failed line fails the same way every
            // time.
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bsm,Object... args){
            try {
                // args[2] is the expected MethodType; the other arguments pass through to a
                // unchanged.
                Object value = bsm.invokeWithArguments(args);
                if (!(value instanceof CallSite cs)) throw new ClassCastException();
                // The type check guarantees the ()String shape that the invokeExact calls depend
                // on.
                if (!cs.getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return value;
            } catch (Error e){throw e;
            } catch (Throwable t){throw new BootstrapMethodError(t);}
        }

        static Object constant(MethodHandle bsm,Object... args){
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0)!= MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e){throw e;
            } catch (Throwable t){throw new BootstrapMethodError(t);}
        }

         static LinkageError failure(ReflectiveOperationException e){
             // A LinkageError in the cause chain is reused; otherwise the exception type selects
             // the error, defaulting to IncompatibleClassChangeError.
             if (e.getCause() instanceof LinkageError cause) return cause;
             LinkageError err = new IncompatibleClassChangeError(e.getMessage());
             if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
             if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
             if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
             // The original cause, or the exception itself when there is none, is attached so the
             // lookup failure stays visible in stack traces.
             err.initCause(e.getCause() == null ? e : e.getCause());
             return err;
         }
         /**
          * The cast is erased, so the throwable leaves unchanged even when it is a checked
          * exception.
          */
         @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; }
     }
}
