/*
 * Drives the bag (menu 21), menu 7 and menu 22 only through Game's helpers, each tap or touch
 * followed by one frame, and checks MenuScreen's static fields, a reflected private flag and
 * screen pixels. Each test starts from Game.newGame, which pops every menu, so the static state
 * left by the test before does not carry over. openBag and grid give most tests the same start:
 * two items in item bag cells 0 and 1, and the cursor on the grid of the first tab.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The bag (menu 21) opened from play, and menus 7 and 22 as they stand when pushed.
 */
public class BagTest {
    /**
     * A new game with a potion (row 0) and an exp pill (row 6) in the item bag, and the bag open
     * on its grid of items.
     */
    private static PlayerHero openBag() {
        // The two addItems calls fill item bag cells 0 and 1 in that order, which the swap and
        // discard tests below rely on.
        final PlayerHero hero = Game.newGame();
        hero.addItems(0, 1);
        hero.addItems(6, 1);
        // The right soft key opens the bag on its tabs; DOWN moves into the grid, so bagPickMode
        // turns false.
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(21, MenuScreen.currentMenu);
        Game.tap(Game.DOWN);
        assertFalse(MenuScreen.bagPickMode);
        return hero;
    }

    /**
     * One int row per tab, chosen by gridCursor[0]. As these tests read it, index 0 is the cursor
     * cell (-1 on the tabs), 5 the window offset, 6 whether an item is carried, 7 the carried cell
     * (-1 for none) and 8 whether the grid has focus (0 while the action list is open).
     */
    private static int[] grid() {
        return MenuScreen.gridState[MenuScreen.gridCursor[0]];
    }

    @Test
    public void theRightSoftKeyShowsTheBagWithItsTabsAndCells() {
        final PlayerHero hero = Game.newGame();
        hero.addItems(0, 1);
        Game.tap(Game.SOFT_RIGHT);
        // assertSame: the grid shows the hero's own bag arrays, so a swap in the menu is a swap in
        // the bag.
        assertSame(PlayerHero.itemBag, MenuScreen.gridItems[0]);
        assertSame(PlayerHero.miscBag, MenuScreen.gridItems[1]);
        assertTrue(MenuScreen.bagPickMode);
        assertEquals(-1, grid()[0]);
        Game.tap(Game.RIGHT);
        assertEquals(1, MenuScreen.gridCursor[0]);
        Game.tap(Game.LEFT);
        assertEquals(0, MenuScreen.gridCursor[0]);
        // The first cell shows the potion's name; the third is empty.
        assertFalse(java.util.Arrays.equals(Game.pixels(24, 60, 40, 16), Game.pixels(124, 60, 40, 16)));
        // From the tabs the back key leaves the bag for menu 14.
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(14, MenuScreen.currentMenu);
    }

    @Test
    public void theCursorMovesOverTheCellsAndScrollsTheWindow() {
        openBag();
        // Cells run four to a row: RIGHT takes 0 to 1, and three DOWN taps add 12, giving 13.
        Game.tap(Game.RIGHT);
        assertEquals(1, grid()[0]);
        for (int i = 0; i < 3; ++i) {
            Game.tap(Game.DOWN);
        }
        assertEquals(13, grid()[0]);
        // A row below the window moves the window, and the cursor keeps its index.
        Game.tap(Game.DOWN);
        assertEquals(4, grid()[5]);
        assertEquals(13, grid()[0]);
        // Once the window has moved, the next DOWN moves the cursor a row: 13 + 4 = 17.
        Game.tap(Game.DOWN);
        assertEquals(17, grid()[0]);
        // Four UP taps move the cursor three rows, 17 to 5, and spend the remaining one on
        // scrolling the window from 4 back to 0.
        for (int i = 0; i < 4; ++i) {
            Game.tap(Game.UP);
        }
        assertEquals(0, grid()[5]);
        assertEquals(5, grid()[0]);
        // Up from the top row returns to the tabs.
        Game.tap(Game.UP);
        Game.tap(Game.UP);
        assertTrue(MenuScreen.bagPickMode);
        assertEquals(-1, grid()[0]);
    }

    @Test
    public void confirmPicksAnItemUpAndConfirmOnAnotherCellSwapsThem() {
        openBag();
        final Drug potion = PlayerHero.itemBag[0];
        final Drug pill = PlayerHero.itemBag[1];
        // Confirm on cell 0 picks up the potion: carried flag 1, carried cell 0.
        Game.tap(Game.SOFT_LEFT);
        assertEquals(1, grid()[6]);
        assertEquals(0, grid()[7]);
        // The carried cell is lit.
        assertEquals(9442072, Game.pixel(25, 100));
        Game.tap(Game.RIGHT);
        // Confirm on cell 1 swaps the two bag entries and the cell field of each Drug follows its
        // new slot.
        Game.tap(Game.SOFT_LEFT);
        assertSame(pill, PlayerHero.itemBag[0]);
        assertSame(potion, PlayerHero.itemBag[1]);
        assertEquals(1, potion.cell);
        assertEquals(0, pill.cell);
        assertEquals(0, grid()[6]);
        assertEquals(1056528, Game.pixel(25, 100));
    }

    @Test
    public void confirmOnTheSameCellOrBackPutsTheItemDown() {
        openBag();
        final Drug potion = PlayerHero.itemBag[0];
        Game.tap(Game.SOFT_LEFT);
        Game.tap(Game.SOFT_LEFT);
        assertEquals(0, grid()[6]);
        assertEquals(-1, grid()[7]);
        // Picked up again, moved to cell 1, then back: the item stays in cell 0, the cursor
        // returns to it, and the bag stays open.
        Game.tap(Game.SOFT_LEFT);
        Game.tap(Game.RIGHT);
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(0, grid()[6]);
        assertEquals(0, grid()[0]);
        assertSame(potion, PlayerHero.itemBag[0]);
        assertEquals(21, MenuScreen.currentMenu);
    }

    @Test
    public void rightAtTheEndOfARowWhileCarryingOpensTheActionList() {
        openBag();
        // Three RIGHT taps reach cell 3, the end of the row; the fourth keeps the cursor there and
        // opens the list, which takes focus.
        Game.tap(Game.SOFT_LEFT);
        for (int i = 0; i < 3; ++i) {
            Game.tap(Game.RIGHT);
        }
        assertEquals(3, grid()[0]);
        assertFalse((Boolean) Game.field(MenuScreen.class, "listOpen"));
        Game.tap(Game.RIGHT);
        assertEquals(3, grid()[0]);
        assertTrue((Boolean) Game.field(MenuScreen.class, "listOpen"));
        assertEquals(0, grid()[8]);
        // Down twice and confirm: discard the carried potion.
        Game.tap(Game.DOWN);
        Game.tap(Game.DOWN);
        Game.tap(Game.SOFT_LEFT);
        assertEquals("\u786e\u8ba4\u4e22\u5f03\u8fd9\u4e2a\u7269\u54c1\uff1f", Game.dialogText());
        Game.tap(Game.UP);
        Game.openDialog();
        Game.tap(Game.SOFT_RIGHT);
        assertFalse(MenuScreen.discardConfirm);
        // LEFT closes the list and gives focus back to the grid.
        Game.tap(Game.LEFT);
        assertFalse((Boolean) Game.field(MenuScreen.class, "listOpen"));
        assertEquals(1, grid()[8]);
    }

    @Test
    public void starSetsAShortcutOnlyOnAConsumable() {
        openBag();
        // Star on the potion enters shortcut mode; slots wrap, LEFT from 0 gives 3 and RIGHT gives
        // 0 again.
        Game.tap(Canvas.KEY_STAR);
        assertTrue(MenuScreen.shortcutMode);
        Game.tap(Game.LEFT);
        assertEquals(3, MenuScreen.shortcutSlot);
        Game.tap(Game.RIGHT);
        assertEquals(0, MenuScreen.shortcutSlot);
        Game.tap(Game.SOFT_RIGHT);
        assertFalse(MenuScreen.shortcutMode);
        // Cell 1 holds the row-6 pill, which HeroTest shows is not consumable, so star is refused
        // with a message.
        Game.tap(Game.RIGHT);
        Game.tap(Canvas.KEY_STAR);
        assertEquals("\u8fd9\u4e2d\u7269\u54c1\u4e0d\u80fd\u8bbe\u7f6e\u5feb\u6377\u952e\uff01", Game.dialogText());
        Game.openDialog();
        Game.tap(Game.FIRE);
        // Cell 2 is empty and gets its own refusal, with msgEmptyCell set.
        Game.tap(Game.RIGHT);
        Game.tap(Canvas.KEY_STAR);
        assertEquals("\u4f60\u9009\u4e2d\u7684\u8fd9\u4e2a\u683c\u5b50\u662f\u7a7a\u7684\u4e0d\u80fd\u8bbe\u7f6e\u5feb\u6377\u952e\uff01", Game.dialogText());
        assertTrue(MenuScreen.msgEmptyCell);
    }

    @Test
    public void poundDiscardsAfterAskingAndSaysWhenTheCellIsEmpty() {
        openBag();
        // Pound asks first; only after the left soft key confirms is cell 0 cleared, and cell 1 is
        // untouched.
        Game.tap(Canvas.KEY_POUND);
        assertTrue(MenuScreen.discardConfirm);
        Game.openDialog();
        Game.tap(Game.SOFT_LEFT);
        assertNull(PlayerHero.itemBag[0]);
        assertNotNull(PlayerHero.itemBag[1]);
        // Pound again on the now empty cell 0 only shows a message; fire closes it and clears the
        // flag.
        Game.tap(Canvas.KEY_POUND);
        assertEquals("\u8fd9\u4e2a\u683c\u5b50\u6ca1\u6709\u7269\u54c1\u53ef\u4ee5\u4e22\u5f03\uff01", Game.dialogText());
        assertTrue(MenuScreen.msgNothingToDiscard);
        Game.openDialog();
        Game.tap(Game.FIRE);
        assertFalse(MenuScreen.msgNothingToDiscard);
        // Key 0 closes the list and takes the grid back.
        Game.tap(Game.digit(0));
        assertEquals(1, grid()[8]);
    }

    @Test
    public void menu7MovesItsIndexAroundTheThreeByThreeGrid() {
        Game.newGame();
        MenuScreen.pushMenu(7);
        // Indices 0 to 8 wrap over the whole range: UP from 1 gives 1 - 3 + 9 = 7, and LEFT from 0
        // gives 8.
        MenuScreen.gridIndex = 1;
        Game.tap(Game.UP);
        assertEquals(7, MenuScreen.gridIndex);
        Game.tap(Game.DOWN);
        assertEquals(1, MenuScreen.gridIndex);
        MenuScreen.gridIndex = 0;
        Game.tap(Game.LEFT);
        assertEquals(8, MenuScreen.gridIndex);
        Game.tap(Game.RIGHT);
        assertEquals(0, MenuScreen.gridIndex);
        // Back from menu 7 lands on menu 14 here.
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(14, MenuScreen.currentMenu);
    }

    @Test
    public void menu22TouchesSelectAQuickSlotAndASecondTouchConfirms() {
        Game.newGame();
        MenuScreen.pushMenu(22);
        // A first touch only selects a slot: (58, 130) gives slot 0 and (120, 180) slot 4; a
        // second touch on the selected slot sets bit 4096 of KeyInput.keyState.
        Game.touch(58, 130);
        assertEquals(0, MenuScreen.quickSlot);
        Game.touch(120, 180);
        assertEquals(4, MenuScreen.quickSlot);
        assertEquals(0, KeyInput.keyState & 4096);
        Game.touch(120, 180);
        assertEquals(4096, KeyInput.keyState & 4096);
    }
}
