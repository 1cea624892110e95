import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Shared helpers: random numbers, angles, boxes and rects, stream arrays, text and panels. Boxes
 * are {x1, y1, x2, y2} with x2 and y2 outside the box; rects are {x, y, w, h}.
 */
public final class MathUtil {
    public static final Random random = new Random();
    /**
     * Where the last pointer press of this frame was, or 0,0 when there was none or keys took
     * over.
     */
    public static int pressX;
    public static int pressY;

    private MathUtil() {
    }

    /**
     * A number from 0 to n - 1.
     */
    public static final int random(final int n) {
        return Math.abs(random.nextInt() % n);
    }

    /**
     * r times the cosine of angle a, in 256ths of a turn: 0 points right and 64 down the screen.
     */
    public static final int cosScaled(final int r, final int a) {
        return (int) Math.floor(r * Math.cos(a * Math.PI / 128) + 0.5);
    }

    public static final int sinScaled(final int r, final int a) {
        return (int) Math.floor(r * Math.sin(a * Math.PI / 128) + 0.5);
    }

    public static final boolean rectsOverlap(final short[] a, final short[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /**
     * The box both boxes cover.
     */
    public static final short[] intersect(final short[] a, final short[] b) {
        return new short[] { (short) Math.max(a[0], b[0]), (short) Math.max(a[1], b[1]), (short) Math.min(a[2], b[2]), (short) Math.min(a[3], b[3]) };
    }

    public static final boolean inBounds(final int x, final int y, final short[] box) {
        return x >= box[0] && x < box[2] && y >= box[1] && y < box[3];
    }

    public static final boolean inRect(final int x, final int y, final short[] rect) {
        return x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3];
    }

    // Each array is written with its length first, so the read gives back what the write took.

    public static final void writeShorts(final short[] array, final DataOutputStream out) throws IOException {
        out.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            out.writeShort(array[i]);
        }
    }

    public static final short[] readShorts(final DataInputStream in) throws IOException {
        final short[] array = new short[in.readInt()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = in.readShort();
        }
        return array;
    }

    public static final void writeInts(final int[] array, final DataOutputStream out) throws IOException {
        out.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            out.writeInt(array[i]);
        }
    }

    public static final int[] readInts(final DataInputStream in) throws IOException {
        final int[] array = new int[in.readInt()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = in.readInt();
        }
        return array;
    }

    public static final void writeShortGrid(final short[][] grid, final DataOutputStream out) throws IOException {
        out.writeInt(grid.length);
        for (int i = 0; i < grid.length; ++i) {
            writeShorts(grid[i], out);
        }
    }

    public static final short[][] readShortGrid(final DataInputStream in) throws IOException {
        final short[][] grid = new short[in.readInt()][];
        for (int i = 0; i < grid.length; ++i) {
            grid[i] = readShorts(in);
        }
        return grid;
    }

    public static final void fillPanel(final Graphics g, final int x, final int y, final int w, final int h, final int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static final void fillColorPanel(final Graphics g, final short[] rect, final int rgb) {
        fillPanel(g, rect[0], rect[1], rect[2], rect[3], rgb);
    }

    /**
     * Fills the rect with an ARGB colour, so 0x90000000 darkens what lies below.
     */
    public static final void fillColorRect(final Graphics g, final short[] rect, final int argb) {
        if (rect[2] <= 0 || rect[3] <= 0) {
            return;
        }
        final int[] row = new int[rect[2]];
        for (int i = 0; i < row.length; ++i) {
            row[i] = argb;
        }
        for (int j = 0; j < rect[3]; ++j) {
            g.drawRGB(row, 0, rect[2], rect[0], rect[1] + j, rect[2], 1, true);
        }
    }

    /**
     * Text in color with a 1 px outline around it.
     */
    public static final void drawLabel(final Graphics g, final String s, final int x, final int y, final int anchor, final int color, final int outline) {
        g.setFont(FontMetrics.font);
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static final void drawLabelRect(final Graphics g, final String s, final short[] rect, final int anchor, final int color, final int outline) {
        drawLabelBox(g, s, 0, rect[0], rect[1], rect[2], rect[3], anchor, color, outline);
    }

    public static final int drawLabelBox(final Graphics g, final String s, final int scrollY, final int x, final int y, final int w, final int h, final int anchor,
            final int color, final int outline) {
        return drawLines(g, s, scrollY, x, y, w, h, anchor, color, outline, true);
    }

    public static final int drawLabelBoxRect(final Graphics g, final String s, final int scrollY, final short[] rect, final int anchor, final int color,
            final int outline) {
        return drawLabelBox(g, s, scrollY, rect[0], rect[1], rect[2], rect[3], anchor, color, outline);
    }

    /**
     * Like drawLabelBox, in the current colour and with no outline.
     */
    public static final int drawWrappedText(final Graphics g, final String s, final int scrollY, final int x, final int y, final int w, final int h, final int anchor) {
        return drawLines(g, s, scrollY, x, y, w, h, anchor, g.getColor(), 0, false);
    }

    /**
     * Wraps s to width w, where '&' starts a new line, draws the lines from y + scrollY clipped to
     * the box, and returns the height of all lines, one line being the font height + 2.
     */
    private static int drawLines(final Graphics g, final String s, final int scrollY, final int x, final int y, final int w, final int h, final int anchor,
            final int color, final int outline, final boolean outlined) {
        final Font font = FontMetrics.font;
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        final int lineX = (anchor & Graphics.HCENTER) != 0 ? x + (w >> 1) : ((anchor & Graphics.RIGHT) != 0 ? x + w : x);
        final int lineAnchor = (anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT)) | Graphics.TOP;
        int lines = 0;
        int start = 0;
        for (int i = 0; i <= s.length(); ++i) {
            final boolean end = i == s.length() || s.charAt(i) == '&';
            // A line breaks at '&', at the end, or before the character that would overflow w.
            if (end || (i > start && font.substringWidth(s, start, i - start + 1) > w)) {
                final String line = s.substring(start, i);
                final int lineY = y + scrollY + lines * (FontMetrics.height + 2);
                if (outlined) {
                    drawLabel(g, line, lineX, lineY, lineAnchor, color, outline);
                } else {
                    g.setColor(color);
                    g.drawString(line, lineX, lineY, lineAnchor);
                }
                ++lines;
                start = end ? i + 1 : i;
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        return lines * (FontMetrics.height + 2);
    }

    /**
     * The image /name.png from the resources.
     */
    public static final Image loadImage(final String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            throw new IllegalStateException("missing image " + name);
        }
    }

    public static final void playMedia(final Player player) {
        if (player != null) {
            try {
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public static final void pauseMedia(final Player player) {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }
}
