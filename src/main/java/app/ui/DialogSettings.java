package app.ui;

/** Login dialog settings. Widths are in pixels, between 1 and 1024. */
public record DialogSettings(boolean enabled,
                             boolean canCloseWithEscape,
                             boolean solidBackground,
                             int inputWidth,
                             int buttonWidth) {

    /** Defaults: dialogs on, not closable with Escape, a 200-pixel input and 150-pixel buttons. */
    public static DialogSettings defaults() {
        // Arguments follow component order; the third, true, turns the solid background on.
        return new DialogSettings(true, false, true, 200, 150);
    }
}
