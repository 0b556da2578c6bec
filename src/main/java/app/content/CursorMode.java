package app.content;

/**
 * NEXT is the mode the masked MediaPackCursor constructor substitutes when mask bit 64 is set.
 */
public enum CursorMode {
    ALL,
    NEXT,
    RANDOM
}
