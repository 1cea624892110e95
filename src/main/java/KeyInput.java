/**
 * Key state of one frame. Bits: 1 up, 2 down, 4 left, 8 right, 16 key 0, 32 key 1, 64 key 3, 128
 * key 5, 256 key 7, 512 key 9, 1024 key *, 2048 key #, 4096 left soft key, 8192 right soft key,
 * 16384 fire, 32768 clear. The Canvas reports key events and pointer presses at any time;
 * nextFrame takes in those that came since the frame before.
 */
public final class KeyInput {
    /**
     * Bits that went down this frame. Touch handlers OR bits into it.
     */
    public static int keyState;
    private static int released;
    private static int held;
    private static int downSince;
    private static int upSince;
    private static int downNow;
    /**
     * Keys that clear() dropped while down: not held again, nor released, until pressed again.
     */
    private static int blocked;
    private static int touchX;
    private static int touchY;
    private static boolean touched;

    private KeyInput() {
    }

    public static final synchronized void keyDown(final int bits) {
        downSince |= bits;
        downNow |= bits;
    }

    public static final synchronized void keyUp(final int bits) {
        upSince |= bits;
        downNow &= ~bits;
    }

    public static final synchronized void touch(final int x, final int y) {
        touchX = x;
        touchY = y;
        touched = true;
    }

    /**
     * Starts a frame: this frame's bits are the events since the last call, and held is what is
     * down now. A key pressed and released between two frames is pressed and released, not held.
     * A key pressed again counts again after clear(); one that went up is no longer blocked.
     * MathUtil.pressX and pressY get the last pointer press since then, or 0,0; returns whether
     * there was one.
     */
    public static final synchronized boolean nextFrame() {
        blocked &= ~downSince;
        keyState = downSince;
        released = upSince & ~blocked;
        blocked &= downNow;
        held = downNow & ~blocked;
        downSince = 0;
        upSince = 0;
        MathUtil.pressX = touched ? touchX : 0;
        MathUtil.pressY = touched ? touchY : 0;
        final boolean press = touched;
        touched = false;
        return press;
    }

    public static final boolean isPressed(final int mask) {
        return (keyState & mask) != 0;
    }

    public static final boolean isHeld(final int mask) {
        return (held & mask) != 0;
    }

    public static final boolean isReleased(final int mask) {
        return (released & mask) != 0;
    }

    /**
     * Went down and up again within the frame.
     */
    public static final boolean isTapped(final int mask) {
        return (keyState & released & mask) != 0;
    }

    /**
     * Drops this frame's bits, so what handled a key does not hand it on to the next handler: a
     * key still down counts again only when it is pressed again.
     */
    public static final void clear() {
        blocked |= held;
        keyState = 0;
        released = 0;
        held = 0;
    }
}
