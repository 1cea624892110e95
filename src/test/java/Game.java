import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet once in MicroEmulator's headless host, pauses it so that its loop
 * stops, and then runs its frames and sends its keys and touches from the tests.
 */
final class Game {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static GameContext canvas;
    static final Image screen = start();

    private Game() {
    }

    private static Image start() {
        Headless.main(new String[] { "--appclassloader", "system", "--device", "org/microemu/device/large/device.xml", "GameMIDlet" });
        final GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        try {
            // The host sets the Canvas current on its event thread.
            while ((canvas = (GameContext) Display.getDisplay(midlet).getCurrent()) == null) {
                Thread.sleep(20);
            }
            midlet.pauseApp();
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return Image.createImage(240, 320);
    }

    /**
     * Runs n frames, each painted to screen.
     */
    static void frames(final int n) {
        for (int i = 0; i < n; ++i) {
            GameContext.update();
            canvas.paint(screen.getGraphics());
        }
    }

    /**
     * A key pressed and released within one frame.
     */
    static void tap(final int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    /**
     * A key held down for n frames, then released.
     */
    static void hold(final int keyCode, final int n) {
        canvas.keyPressed(keyCode);
        frames(n);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    static void touch(final int x, final int y) {
        canvas.pointerPressed(x, y);
        frames(1);
    }

    static void touch(final short[] rect) {
        touch(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
    }

    static int digit(final int n) {
        return Canvas.KEY_NUM0 + n;
    }

    /**
     * Leaves whatever is open and starts a new game from the main menu, with no monster left.
     */
    static PlayerHero newGame() {
        toMainMenu();
        tap(FIRE);
        for (int i = 2; i < GameContext.actors.length; ++i) {
            GameContext.actors[i] = null;
        }
        frames(1);
        return GameContext.hero;
    }

    static void toMainMenu() {
        // A dialog left open is closed with the left soft key, so that its menu takes the result.
        for (int i = 0; i < 10 && MenuScreen.dialogOpen; ++i) {
            tap(SOFT_LEFT);
        }
        while (MenuScreen.currentMenu != -1) {
            MenuScreen.popMenu();
        }
        GameContext.setScene((byte) 2);
        frames(1);
    }

    /**
     * Grows the open dialog to its full size.
     */
    static void openDialog() {
        frames(8);
    }

    /**
     * The text of the dialog shown last.
     */
    static String dialogText() {
        return (String) field(MenuScreen.class, "dialogTitle");
    }

    static Object field(final Class<?> type, final String name) {
        return field(type, null, name);
    }

    /**
     * A private field of the class, of owner or static when owner is null.
     */
    static Object field(final Class<?> type, final Object owner, final String name) {
        try {
            final Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A monster of type 0 in actors[2], at (x, y).
     */
    static Monster monsterAt(final int x, final int y) {
        final Monster monster = new Monster(0, 2, x, y);
        GameContext.actors[2] = monster;
        return monster;
    }

    static int pixel(final int x, final int y) {
        return pixels(x, y, 1, 1)[0] & 0xFFFFFF;
    }

    static int[] pixels(final int x, final int y, final int w, final int h) {
        final int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }
}
