package loader;

import java.io.PrintStream;
import java.util.Properties;

/** The settings that loggers and decoders are made with: whether to echo, and where to. */
public final class LoaderContext {
    private final boolean echoEnabled;
    private final PrintStream output;

    private LoaderContext(boolean echoEnabled, PrintStream output) {
        this.echoEnabled = echoEnabled;
        this.output = output;
    }

    /** Echo is on when an output is given; without one it stays off and would go to System.out. */
    public static LoaderContext create(Properties properties, PrintStream output) {
        // Echo follows output: null turns echo off, and System.out is stored so getOutput never
        // returns null.
        return new LoaderContext(output != null, output == null ? System.out : output);
    }

    public boolean isEchoEnabled() {
        return echoEnabled;
    }

    public PrintStream getOutput() {
        return output;
    }
}
