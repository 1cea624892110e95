import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates its Canvas, sets it current and runs its loop while the MIDlet is
 * active.
 */
public final class GameMIDlet extends MIDlet {
    private GameContext game;

    protected final void startApp() {
        if (this.game == null) {
            this.game = new GameContext();
        }
        Display.getDisplay(this).setCurrent(this.game);
        this.game.start();
    }

    protected final void pauseApp() {
        this.game.stop();
    }

    protected final void destroyApp(final boolean unconditional) {
        this.game.stop();
    }
}
