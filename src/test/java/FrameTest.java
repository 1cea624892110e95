import static org.junit.Assert.*;

import org.junit.Test;

public class FrameTest {
    @Test
    public void newGameFromTheMainMenuReachesPlayWithTheHud() {
        Game.toMainMenu();
        assertEquals(-1, MenuScreen.currentMenu);
        final PlayerHero hero = Game.newGame();
        assertNotNull(hero);
        assertEquals(1, hero.stats[0]);
        // The hp bar of the HUD (cell 4 of layout 3) is painted.
        assertEquals(0xC82828, Game.pixel(37, 9));
    }
}
