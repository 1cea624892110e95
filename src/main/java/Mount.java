/**
 * The camera the view is mounted on. It follows the hero; the 240x320 view is centred on it and
 * kept inside the map.
 */
public final class Mount extends Actor {
    /**
     * The box of the active view.
     */
    public static final short[] mapRange = new short[4];

    public Mount() {
        this.attrs = new short[16];
        this.attrs[0] = 2;
        this.attrs[6] = -1;
    }

    public final boolean tickUpdate() {
        this.setPosition(GameContext.hero.attrs[8], GameContext.hero.attrs[9]);
        mapRange[0] = (short) Math.max(0, Math.min(this.attrs[8] - 120, CollisionMap.getWidth() - 240));
        mapRange[1] = (short) Math.max(0, Math.min(this.attrs[9] - 160, CollisionMap.getHeight() - 320));
        mapRange[2] = (short) (mapRange[0] + 240);
        mapRange[3] = (short) (mapRange[1] + 320);
        return true;
    }

    public static final int cameraX() {
        return mapRange[0];
    }

    public static final int cameraY() {
        return mapRange[1];
    }
}
