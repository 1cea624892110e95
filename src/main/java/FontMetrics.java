import javax.microedition.lcdui.Font;

/**
 * The font all text is drawn in, and its sizes.
 */
public final class FontMetrics {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int height = font.getHeight();
    /**
     * Width of one CJK character.
     */
    public static final int charWidth = font.charWidth('\u4e2d');

    private FontMetrics() {
    }
}
