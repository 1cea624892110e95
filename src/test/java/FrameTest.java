/*
 * Drives the frame that every screen shares: the main menu, play, the pause menu (14) and its
 * screens, the menu stack, dialogs, and touches that act as keys. Each test reaches its start
 * through Game.toMainMenu or Game.newGame and then taps, holds or touches, with each input
 * followed by frames, before asserting on MenuScreen statics, GameContext, private fields read by
 * reflection, or painted pixels. Several tests grow a dialog with Game.openDialog before sending
 * the input that should close it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The frame every screen runs in: the main menu, play with its HUD, the pause menu and its
 * screens, dialogs, and the touches that stand for keys.
 */
public class FrameTest {
    @Test
    public void newGameFromTheMainMenuReachesPlayWithTheHud() {
        // toMainMenu pops every menu and sets scene 2; currentMenu -1 means no menu is on the
        // stack.
        Game.toMainMenu();
        assertEquals(-1, MenuScreen.currentMenu);
        final PlayerHero hero = Game.newGame();
        assertEquals(1, hero.stats[0]);
        // The hp bar of the HUD (layout 3, cell 4) is painted in the colour of hp.png.
        assertEquals(0xC82828, Game.pixel(37, 9));
    }

    @Test
    public void pauseMenuOpensEachScreenAndItsBackKeyReturns() {
        Game.newGame();
        // The left soft key in play opens menu 14 with its title shown, and the touch dismisses
        // the title.
        Game.tap(Game.SOFT_LEFT);
        assertEquals(14, MenuScreen.currentMenu);
        assertTrue(MenuScreen.showingTitle);
        Game.touch(120, 100);
        assertFalse(MenuScreen.showingTitle);
        // The arrays follow the rows of menu 14 in order, since each pass ends with DOWN to reach
        // the next row; each screen has its own back key.
        final int[] screens = { 3, 23, 24, 9 };
        final int[] backKeys = { Game.SOFT_LEFT, Game.SOFT_LEFT, Game.SOFT_RIGHT, Game.SOFT_RIGHT };
        MenuScreen.topCursor[0] = 0;
        for (int i = 0; i < screens.length; ++i) {
            Game.tap(Game.FIRE);
            assertEquals(screens[i], MenuScreen.currentMenu);
            Game.tap(backKeys[i]);
            assertEquals(14, MenuScreen.currentMenu);
            Game.tap(Game.DOWN);
        }
        // The stats screen took its labels from the hero: level 1, hp 300/300.
        assertEquals("1", MenuScreen.menuLabels[6]);
        assertEquals("300/300", MenuScreen.menuLabels[8]);
    }

    @Test
    public void backOnThePauseMenuShowsTheResumeCellWhoseTapResumesPlay() {
        Game.newGame();
        Game.tap(Game.SOFT_LEFT);
        // Back on the pause menu does not pop it; it shows the resume cell instead.
        Game.tap(Game.SOFT_RIGHT);
        assertTrue(MenuScreen.resumeShown);
        assertEquals(14, MenuScreen.currentMenu);
        Game.touch(120, 100);
        assertEquals(-1, MenuScreen.currentMenu);
        final int x = GameContext.hero.getX();
        // Holding RIGHT for four frames moves the hero, so input reaches play again once the menu
        // is gone.
        Game.hold(Game.RIGHT, 4);
        assertTrue(GameContext.hero.getX() > x);
    }

    @Test
    public void theLoadMenuOpensFromTheMainMenuAndItsBackKeyReturns() {
        Game.toMainMenu();
        // The second row of the main menu opens the load menu, 13, and its back key returns to
        // scene 2 with no menu.
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals(13, MenuScreen.currentMenu);
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(-1, MenuScreen.currentMenu);
        assertEquals((byte) 2, Game.field(GameContext.class, "scene"));
    }

    @Test
    public void aKeyHeldAsAFingerHoldsItActsOnlyWhereItWasHandled() {
        Game.toMainMenu();
        // The held FIRE starts the game from the main menu, but the same press is not passed on to
        // the hero, whose attrs[3] stays 0.
        Game.hold(Game.FIRE, 3);
        assertEquals(0, GameContext.hero.attrs[3]);
        Game.tap(Game.SOFT_LEFT);
        Game.touch(120, 100);
        // Row 2 of menu 14 leads to screen 24, as in the loop above; the held FIRE opens it once
        // and opens no dialog.
        MenuScreen.topCursor[0] = 2;
        Game.hold(Game.FIRE, 3);
        assertEquals(24, MenuScreen.currentMenu);
        assertFalse(MenuScreen.dialogOpen);
        // With no merit, fire on the hp row says so once; the dialog closed stays closed.
        Game.hold(Game.FIRE, 3);
        assertEquals("\u6ca1\u6709\u8db3\u591f\u7684\u6280\u80fd\u70b9", Game.dialogText());
        Game.openDialog();
        // The held left soft key closes the dialog, and holding it does not open it again.
        Game.hold(Game.SOFT_LEFT, 3);
        assertFalse(MenuScreen.dialogOpen);
        // Held with merit, fire spends a step that grows by one each frame: 2, 3, 4.
        GameContext.hero.stats[11] = 100;
        Game.hold(Game.FIRE, 3);
        // Only the three held frames spend, 2 + 3 + 4 = 9 of 100; the release frame spends
        // nothing.
        assertEquals(91, GameContext.hero.stats[11]);
        assertFalse(MenuScreen.dialogOpen);
    }

    @Test
    public void aDialogGrowsThenShowsItsTextAndClosesWithTheSoftKeys() {
        Game.toMainMenu();
        // The arguments are the text, left label, right label and type. Each frame widens the
        // dialog by 50 up to 210, and FIRE does not close it while it grows.
        MenuScreen.showDialog("\u6d4b\u8bd5", "OK", null, 1);
        final int[] widths = { 50, 100, 150, 200, 210 };
        for (int i = 0; i < widths.length; ++i) {
            Game.tap(Game.FIRE);
            assertEquals(widths[i], Game.field(MenuScreen.class, "dialogWidth"));
            assertTrue(MenuScreen.dialogOpen);
        }
        assertEquals(145, Game.field(MenuScreen.class, "dialogHeight"));
        // The left soft key closes it with result 1; the right one gives 2, as the exit dialog
        // test shows.
        Game.tap(Game.SOFT_LEFT);
        assertFalse(MenuScreen.dialogOpen);
        assertEquals(1, MenuScreen.dialogResult);
        // A type 3 dialog does not close on fire, only on a soft key.
        MenuScreen.showDialog("\u6d4b\u8bd5", "OK", null, 3);
        Game.openDialog();
        Game.tap(Game.FIRE);
        assertTrue(MenuScreen.dialogOpen);
        Game.tap(Game.SOFT_LEFT);
        assertFalse(MenuScreen.dialogOpen);
    }

    @Test
    public void aLongDialogTextScrollsDownToItsEndAndBackToTheTop() {
        Game.toMainMenu();
        final StringBuffer text = new StringBuffer();
        // The twelve parts are joined by '&', which the dialog takes as line breaks:
        // dialogTextHeight is 12 * (FontMetrics.height + 2).
        for (int i = 0; i < 12; ++i) {
            text.append(i == 0 ? "" : "&").append("\u7b2c").append(i).append("\u884c");
        }
        MenuScreen.showDialog(text.toString(), "OK", null, 0);
        Game.openDialog();
        final int step = FontMetrics.height + 2;
        Game.tap(Game.DOWN);
        assertEquals(-step, Game.field(MenuScreen.class, "dialogScrollY"));
        for (int i = 0; i < 20; ++i) {
            Game.tap(Game.DOWN);
        }
        // The visible text area is dialogHeight - 22; DOWN stops once the end of the text fits in
        // it, so the last offset shows between 12 and 13 steps.
        final int view = (Integer) Game.field(MenuScreen.class, "dialogHeight") - 22;
        final int bottom = (Integer) Game.field(MenuScreen.class, "dialogScrollY");
        assertEquals(12 * step, Game.field(MenuScreen.class, "dialogTextHeight"));
        assertTrue(-bottom + view >= 12 * step && -bottom + view < 13 * step);
        for (int i = 0; i < 20; ++i) {
            Game.tap(Game.UP);
        }
        assertEquals(0, Game.field(MenuScreen.class, "dialogScrollY"));
        // A type 0 dialog closes on FIRE, unlike type 3.
        Game.tap(Game.FIRE);
        assertFalse(MenuScreen.dialogOpen);
    }

    @Test
    public void touchesOnADialogScrollIt() {
        Game.toMainMenu();
        MenuScreen.pushMenu(9);
        MenuScreen.showDialog("\u7b2c1\u884c&\u7b2c2\u884c&\u7b2c3\u884c&\u7b2c4\u884c&\u7b2c5\u884c&\u7b2c6\u884c", "OK", "NO", 0);
        Game.openDialog();
        // On this dialog a touch at y 170 scrolls down one step and a touch at y 150 scrolls back
        // to the top.
        Game.touch(120, 170);
        assertEquals(-(FontMetrics.height + 2), Game.field(MenuScreen.class, "dialogScrollY"));
        Game.touch(120, 150);
        assertEquals(0, Game.field(MenuScreen.class, "dialogScrollY"));
    }

    @Test
    public void systemMenuExitDialogClosesByTouchesOnItsLabels() {
        Game.newGame();
        MenuScreen.pushMenu(9);
        ((byte[]) Game.field(MenuScreen.class, "systemCursor"))[0] = 2;
        Game.tap(Game.FIRE);
        Game.openDialog();
        // The right label cancels.
        Game.touch(MenuScreen.dialogRightRect[0] + 2, MenuScreen.dialogRightRect[1] + 2);
        assertFalse(MenuScreen.dialogOpen);
        assertEquals(2, MenuScreen.dialogResult);
        // Cancelling leaves menu 9 open.
        assertEquals(9, MenuScreen.currentMenu);
        // The left label confirms: the world is cleared and the main menu shows.
        Game.tap(Game.FIRE);
        Game.openDialog();
        Game.touch(MenuScreen.dialogLeftRect[0] + 2, MenuScreen.dialogLeftRect[1] + 2);
        // Confirming clears the actors, returns to scene 2 with map 13 and no menu.
        assertEquals(-1, MenuScreen.currentMenu);
        assertEquals((byte) 2, Game.field(GameContext.class, "scene"));
        assertEquals(13, GameContext.mapId);
        assertNull(GameContext.actors[0]);
    }

    @Test
    public void cursorsWrapAtBothEnds() {
        Game.newGame();
        MenuScreen.pushMenu(9);
        Game.tap(Game.UP);
        // systemCursor wraps: UP from 0 gives 2, and DOWN from 2 gives 0.
        assertEquals(2, ((byte[]) Game.field(MenuScreen.class, "systemCursor"))[0]);
        Game.tap(Game.DOWN);
        assertEquals(0, ((byte[]) Game.field(MenuScreen.class, "systemCursor"))[0]);
    }

    @Test
    public void pushingAMenuAlreadyOnTheStackUnwindsToIt() {
        Game.newGame();
        MenuScreen.pushMenu(14);
        MenuScreen.pushMenu(9);
        MenuScreen.pushMenu(24);
        // Pushing 9 again unwinds the stack 14, 9, 24 back to 14, 9 instead of adding a fourth
        // entry, so two pops empty it.
        MenuScreen.pushMenu(9);
        assertEquals(9, MenuScreen.currentMenu);
        assertEquals(14, MenuScreen.prevMenu);
        MenuScreen.popMenu();
        assertEquals(14, MenuScreen.currentMenu);
        MenuScreen.popMenu();
        assertEquals(-1, MenuScreen.currentMenu);
    }

    @Test
    public void listTouchesSelectThenConfirmAndATouchOutsideGoesBack() {
        Game.newGame();
        Game.tap(Game.SOFT_LEFT);
        Game.touch(120, 100);
        MenuScreen.topCursor[0] = 0;
        // Layout 5, cell 7 is the row the first touch selects as cursor 2; only the second touch
        // on it confirms and opens screen 24.
        final short[] row = MenuLayout.rectOf(5, 7);
        Game.touch(row);
        assertEquals(2, MenuScreen.topCursor[0]);
        assertEquals(14, MenuScreen.currentMenu);
        Game.touch(row);
        assertEquals(24, MenuScreen.currentMenu);
        Game.tap(Game.SOFT_RIGHT);
        // A touch at (5, 5), outside the list, acts as back and shows the resume cell.
        Game.touch(5, 5);
        assertTrue(MenuScreen.resumeShown);
    }

    @Test
    public void softKeyTouchesActAsTheSoftKeys() {
        Game.newGame();
        MenuScreen.pushMenu(9);
        // A touch inside softRightRect acts as the right soft key: back from menu 9 to 14.
        Game.touch(MenuScreen.softRightRect);
        assertEquals(14, MenuScreen.currentMenu);
    }
}
