import javax.microedition.lcdui.Graphics;

/**
 * Menu layouts: each layout has numbered cells, each a rect {x, y, w, h} on the 240x320 screen.
 * Layouts: 0 system, 1 load, 2 soft keys, 3 HUD, 5 pause, 7 save, 8 stats, 9 shards, 10 merit.
 * The art of cells and icons is missing, so they are drawn as plain placeholder boxes and marks.
 */
public final class MenuLayout {
    /**
     * One row per cell: layout, cell, x, y, w, h. A cell that is not listed is empty.
     */
    private static final short[][] cells = {
            { 0, 0, 0, 0, 240, 320 }, { 0, 1, 20, 50, 200, 30 }, { 0, 9, 20, 84, 200, 26 }, { 0, 10, 20, 124, 200, 30 },
            { 0, 12, 20, 158, 200, 26 }, { 0, 2, 20, 204, 200, 30 }, { 0, 15, 11, 293, 35, 26 }, { 0, 16, 193, 293, 35, 26 },

            { 1, 0, 34, 58, 172, 204 }, { 1, 1, 50, 68, 140, 26 }, { 1, 2, 42, 110, 76, 110 }, { 1, 3, 122, 110, 76, 110 },
            { 1, 4, 48, 120, 70, 90 }, { 1, 5, 128, 120, 70, 90 }, { 1, 6, 11, 293, 35, 26 }, { 1, 7, 193, 293, 35, 26 },

            { 2, 0, 11, 293, 35, 26 }, { 2, 4, 11, 293, 35, 26 }, { 2, 8, 11, 293, 35, 26 },
            { 2, 2, 193, 293, 35, 26 }, { 2, 10, 193, 293, 35, 26 }, { 2, 12, 193, 293, 35, 26 },

            { 3, 2, 0, 0, 240, 34 }, { 3, 15, 2, 2, 30, 30 }, { 3, 13, 2, 2, 30, 30 }, { 3, 4, 36, 3, 100, 12 },
            { 3, 5, 36, 18, 100, 10 }, { 3, 11, 142, 4, 60, 6 }, { 3, 1, 142, 14, 60, 16 }, { 3, 10, 144, 14, 56, 16 },
            { 3, 12, 0, 34, 240, 3 }, { 3, 3, 200, 40, 40, 40 }, { 3, 6, 50, 293, 26, 26 }, { 3, 7, 78, 293, 26, 26 },
            { 3, 8, 106, 293, 26, 26 }, { 3, 9, 134, 293, 26, 26 }, { 3, 16, 162, 293, 26, 26 },

            { 5, 3, 50, 90, 140, 150 }, { 5, 4, 50, 90, 140, 150 }, { 5, 5, 60, 126, 120, 24 }, { 5, 6, 60, 154, 120, 24 },
            { 5, 7, 60, 182, 120, 24 }, { 5, 8, 60, 210, 120, 24 },

            { 7, 0, 0, 0, 240, 320 }, { 7, 2, 60, 40, 120, 28 }, { 7, 3, 16, 90, 100, 130 }, { 7, 4, 124, 90, 100, 130 },
            { 7, 5, 22, 100, 88, 110 }, { 7, 6, 130, 100, 88, 110 }, { 7, 7, 11, 293, 35, 26 }, { 7, 8, 193, 293, 35, 26 },

            { 8, 0, 0, 0, 240, 320 }, { 8, 1, 16, 40, 64, 80 }, { 8, 10, 11, 293, 35, 26 }, { 8, 29, 16, 250, 208, 40 },
            { 8, 2, 96, 36, 40, 22 }, { 8, 3, 96, 62, 40, 22 }, { 8, 4, 96, 88, 40, 22 }, { 8, 5, 96, 114, 40, 22 },
            { 8, 6, 96, 140, 40, 22 }, { 8, 7, 96, 166, 40, 22 }, { 8, 8, 96, 192, 40, 22 }, { 8, 9, 96, 218, 40, 22 },
            { 8, 21, 140, 36, 90, 22 }, { 8, 22, 140, 62, 90, 22 }, { 8, 23, 140, 88, 90, 22 }, { 8, 24, 140, 114, 90, 22 },
            { 8, 25, 140, 140, 90, 22 }, { 8, 26, 140, 166, 90, 22 }, { 8, 27, 140, 192, 90, 22 }, { 8, 28, 140, 218, 90, 22 },

            { 9, 0, 0, 0, 240, 320 }, { 9, 5, 30, 36, 40, 40 }, { 9, 8, 130, 36, 40, 40 }, { 9, 6, 11, 293, 35, 26 },
            { 9, 36, 74, 46, 50, 20 }, { 9, 37, 174, 46, 50, 20 }, { 9, 35, 16, 244, 208, 44 },
            { 9, 9, 16, 92, 208, 32 }, { 9, 10, 16, 128, 208, 32 }, { 9, 11, 16, 164, 208, 32 }, { 9, 12, 16, 200, 208, 32 },
            { 9, 13, 22, 96, 24, 24 }, { 9, 14, 22, 132, 24, 24 }, { 9, 15, 22, 168, 24, 24 }, { 9, 16, 22, 204, 24, 24 },
            { 9, 31, 160, 92, 60, 32 }, { 9, 32, 160, 128, 60, 32 }, { 9, 33, 160, 164, 60, 32 }, { 9, 34, 160, 200, 60, 32 },

            { 10, 0, 0, 0, 240, 320 }, { 10, 1, 16, 8, 208, 24 }, { 10, 46, 130, 10, 90, 20 }, { 10, 45, 193, 293, 35, 26 },
            { 10, 2, 8, 40, 224, 38 }, { 10, 3, 8, 80, 224, 38 }, { 10, 4, 8, 120, 224, 38 }, { 10, 5, 8, 160, 224, 38 },
            { 10, 6, 8, 200, 224, 38 }, { 10, 7, 8, 240, 224, 38 },
            { 10, 47, 12, 44, 30, 16 }, { 10, 48, 12, 84, 30, 16 }, { 10, 49, 12, 124, 30, 16 }, { 10, 50, 12, 164, 30, 16 },
            { 10, 51, 12, 204, 30, 16 }, { 10, 52, 12, 244, 30, 16 },
            { 10, 53, 50, 44, 170, 16 }, { 10, 54, 50, 84, 170, 16 }, { 10, 55, 50, 124, 170, 16 }, { 10, 56, 50, 164, 170, 16 },
            { 10, 57, 50, 204, 170, 16 }, { 10, 58, 50, 244, 170, 16 },
            { 10, 59, 50, 64, 170, 6 }, { 10, 60, 50, 104, 170, 6 }, { 10, 61, 50, 144, 170, 6 }, { 10, 62, 50, 184, 170, 6 },
            { 10, 63, 50, 224, 170, 6 }, { 10, 64, 50, 264, 170, 6 } };
    /**
     * Counts the frames a cursor frame has been drawn since the last menu change; it blinks by it.
     */
    private static int tick;

    private MenuLayout() {
    }

    public static final short[] rectOf(final int layout, final int cell) {
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i][0] == layout && cells[i][1] == cell) {
                return new short[] { cells[i][2], cells[i][3], cells[i][4], cells[i][5] };
            }
        }
        return new short[4];
    }

    public static final void drawCell(final Graphics g, final int layout, final int cell) {
        final short[] rect = rectOf(layout, cell);
        if (rect[2] > 0) {
            MenuScreen.fillRectAt(g, rect, 3155992);
            MenuScreen.drawBox(g, rect[0], rect[1], rect[2], rect[3], 9202236);
        }
    }

    /**
     * The cursor frame around a cell. Its inner line blinks every four frames.
     */
    public static final void drawRowFrame(final Graphics g, final int layout, final int cell) {
        final short[] rect = rectOf(layout, cell);
        MenuScreen.drawBox(g, rect[0], rect[1], rect[2], rect[3], 16768390);
        if ((tick++ & 4) == 0) {
            MenuScreen.drawBox(g, rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 16768390);
        }
    }

    /**
     * Align 1 left, 2 centre, 3 right; the text is centred in the rect's height.
     */
    public static final void drawText(final Graphics g, final String s, final short[] rect, final int align) {
        final int y = rect[1] + (rect[3] - FontMetrics.height >> 1);
        if (align == 1) {
            MathUtil.drawLabel(g, s, rect[0] + 2, y, Graphics.TOP | Graphics.LEFT, 16777215, 0);
        } else if (align == 3) {
            MathUtil.drawLabel(g, s, rect[0] + rect[2] - 2, y, Graphics.TOP | Graphics.RIGHT, 16777215, 0);
        } else {
            MathUtil.drawLabel(g, s, rect[0] + (rect[2] >> 1), y, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
        }
    }

    public static final void drawCellText(final Graphics g, final String s, final int layout, final int cell, final int color, final int outline) {
        MathUtil.drawLabelBoxRect(g, s, 0, rectOf(layout, cell), Graphics.TOP | Graphics.LEFT, color, outline);
    }

    /**
     * Icon ids: 0 and 500 up shards, 2500 + skill, 3500 + row the pause menu's list with that row
     * chosen, 4000 the marker. Each is a plain mark with its number; the list shows its entries.
     */
    public static final void drawIcon(final Graphics g, final int id, final short[] rect) {
        if (id >= 3500 && id < 4000) {
            for (int i = 0; i < MenuScreen.topMenuLabels.length; ++i) {
                drawEntry(g, MenuScreen.topMenuLabels[i], rectOf(5, 5 + i), i == id - 3500);
            }
            return;
        }
        if (id == 4000) {
            MenuScreen.fillBox(g, rect[0] + (rect[2] >> 1) - 3, rect[1] + (rect[3] >> 1) - 3, 5, 5, 16776960);
            return;
        }
        MenuScreen.fillRectAt(g, rect, id >= 2500 ? 6107768 : (id >= 500 ? 9442072 : 2120336));
        MenuScreen.drawBox(g, rect[0], rect[1], rect[2], rect[3], 16777215);
        drawText(g, String.valueOf(id % 500), rect, 2);
    }

    /**
     * One entry of a list: a framed row, lit when chosen, with its label in the middle.
     */
    public static final void drawEntry(final Graphics g, final String label, final short[] rect, final boolean chosen) {
        MenuScreen.fillRectAt(g, rect, chosen ? 3821195 : 3155992);
        MenuScreen.drawPanelBorder(g, rect);
        drawText(g, label, rect, 2);
    }

    public static final void drawIconAt(final Graphics g, final int id, final int x, final int y) {
        drawIcon(g, id, new short[] { (short) (x - 8), (short) (y - 8), 16, 16 });
    }

    /**
     * Restarts the layout animation after a menu change.
     */
    public static final void reset() {
        tick = 0;
    }

    /**
     * The last pointer press lies in the cell.
     */
    public static final boolean isCellTapped(final int layout, final int cell) {
        return MathUtil.inRect(MathUtil.pressX, MathUtil.pressY, rectOf(layout, cell));
    }
}
