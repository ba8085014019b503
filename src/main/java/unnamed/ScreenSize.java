package unnamed;

/**
 * The screen's size in pixels, set from the canvas's size.
 */
public final class ScreenSize {

    public static int width;
    public static int height;
}
