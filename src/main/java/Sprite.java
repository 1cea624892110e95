import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet with animations: 0 items, 1 the hero and its effects, 2 monsters. The sheet
 * /spriteN.png is a grid of cells; the cell map gives for each cell (row << 8) | col of the region
 * drawn for it. Animation a plays frames of cells first + 0, first + 1, ..., each for some ticks.
 */
public final class Sprite {
    /**
     * Per sheet: cell width, cell height, columns, rows.
     */
    private static final short[][] sheets = { { 16, 16, 8, 4 }, { 24, 32, 8, 8 }, { 24, 32, 4, 4 } };
    /**
     * Per sheet, per animation: first cell, frame count, ticks per frame. Items settle on the
     * frame after their flying one; the hero's animations follow PlayerHero.frameTable (0-2
     * stand, 3-5 walk, 6-8 dash, 9-29 and 48-50 swings, 31-36 hit, 37-39 get up, 40-42 fallen,
     * 47 level up); monsters: 0 stand, 1 walk, 2 swing, 3 hit.
     */
    private static final short[][][] anims = {
            { { 0, 1, 4 }, { 1, 1, 4 }, { 2, 1, 4 }, { 3, 1, 4 }, { 4, 1, 4 }, { 5, 1, 4 }, { 6, 1, 4 }, { 7, 1, 4 },
                    { 8, 1, 4 }, { 9, 1, 4 }, { 10, 1, 4 }, { 11, 1, 4 }, { 12, 1, 4 }, { 13, 1, 4 }, { 14, 1, 4 },
                    { 15, 1, 4 }, { 16, 1, 4 }, { 17, 1, 4 }, { 18, 1, 4 }, { 19, 1, 4 }, { 20, 1, 4 }, { 21, 1, 4 },
                    { 22, 1, 4 } },
            { { 0, 1, 4 }, { 1, 1, 4 }, { 2, 1, 4 }, { 3, 4, 2 }, { 7, 4, 2 }, { 11, 4, 2 }, { 15, 4, 2 }, { 15, 4, 2 },
                    { 15, 4, 2 }, { 19, 4, 2 }, { 19, 4, 2 }, { 19, 4, 2 }, { 23, 4, 2 }, { 23, 4, 2 }, { 23, 4, 2 },
                    { 27, 4, 2 }, { 27, 4, 2 }, { 27, 4, 2 }, { 31, 4, 2 }, { 31, 4, 2 }, { 31, 4, 2 }, { 35, 6, 2 },
                    { 35, 6, 2 }, { 35, 6, 2 }, { 35, 6, 2 }, { 35, 6, 2 }, { 35, 6, 2 }, { 35, 6, 2 }, { 35, 6, 2 },
                    { 35, 6, 2 }, { 0, 1, 4 }, { 41, 3, 2 }, { 41, 3, 2 }, { 41, 3, 2 }, { 44, 3, 2 }, { 44, 3, 2 },
                    { 44, 3, 2 }, { 47, 3, 2 }, { 47, 3, 2 }, { 47, 3, 2 }, { 50, 1, 100 }, { 50, 1, 100 },
                    { 50, 1, 100 }, { 0, 1, 4 }, { 0, 1, 4 }, { 0, 1, 4 }, { 0, 1, 4 }, { 51, 8, 2 }, { 35, 6, 2 },
                    { 35, 6, 2 }, { 35, 6, 2 } },
            { { 0, 1, 4 }, { 1, 4, 3 }, { 5, 5, 3 }, { 10, 3, 2 } } };
    private final Image image;
    private final int cellWidth;
    private final int cellHeight;
    private final short[] cellMap;
    private final short[][] frames;

    public Sprite(final int sheet) {
        this.image = MathUtil.loadImage("sprite" + sheet);
        this.cellWidth = sheets[sheet][0];
        this.cellHeight = sheets[sheet][1];
        this.cellMap = new short[sheets[sheet][2] * sheets[sheet][3]];
        for (int i = 0; i < this.cellMap.length; ++i) {
            this.cellMap[i] = (short) (i / sheets[sheet][2] << 8 | i % sheets[sheet][2]);
        }
        this.frames = anims[sheet];
    }

    /**
     * A fresh copy of the cell map, for an actor that changes its own look.
     */
    public final short[] copyCellMap() {
        final short[] copy = new short[this.cellMap.length];
        System.arraycopy(this.cellMap, 0, copy, 0, copy.length);
        return copy;
    }

    /**
     * Advances state = {frame, tick} one tick. After the last frame it is {0, 0} again, which
     * callers read as "the animation has ended".
     */
    public final void advanceFrame(final int anim, final short[] state) {
        if (++state[1] >= this.frames[anim][2]) {
            state[1] = 0;
            if (++state[0] >= this.frames[anim][1]) {
                state[0] = 0;
            }
        }
    }

    public final void drawSprite(final Graphics g, final int anim, final int frame, final int x, final int y, final boolean flip) {
        this.drawAnimation(g, anim, frame, x, y, flip, null);
    }

    /**
     * Draws the frame anchored at its bottom centre, its cell looked up in frameData, or in the
     * sheet's own map when that is null. flip mirrors it left to right.
     */
    public final void drawAnimation(final Graphics g, final int anim, final int frame, final int x, final int y, final boolean flip,
            final short[] frameData) {
        final short region = (frameData != null ? frameData : this.cellMap)[this.frames[anim][0] + frame];
        g.drawRegion(this.image, (region & 0xFF) * this.cellWidth, (region >> 8) * this.cellHeight, this.cellWidth, this.cellHeight,
                flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
