/*
 * Exercises saving and loading through the LW_RMS_GAME record store: the star key opens the save
 * menu, FIRE writes to the chosen slot, and the main menu's load entry reads it back into a new
 * hero. Before each test the store is deleted, so both slots begin empty. Dialogs are checked by
 * their text and dismissed with closeDialog, and menus through MenuScreen.currentMenu. One test
 * writes a damaged record straight into the store, and another round-trips saveState and loadState
 * through a byte array. The system menu's switches and the minimap slide are checked by pixel.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * Saving to and loading from the two record slots, and the system menu's switches.
 */
public class SaveTest {
    /**
     * The dialog text each successful save below shows.
     */
    private static final String SAVED = "\u4fdd\u5b58\u6210\u529f\uff01";

    @Before
    public void emptyTheStore() {
        try {
            RecordStore.deleteRecordStore("LW_RMS_GAME");
        } catch (Exception e) {
        }
    }

    /**
     * Runs Game.openDialog, then FIRE, and asserts the dialog closed, so the next key reaches the
     * menu beneath.
     */
    private static void closeDialog() {
        Game.openDialog();
        Game.tap(Game.FIRE);
        assertFalse(MenuScreen.dialogOpen);
    }

    @Test
    public void starSavesToAnEmptySlotAndAsksBeforeOverwritingAUsedOne() {
        Game.newGame();
        // Star opens menu 111, and slot 0 starts with the empty label.
        Game.tap(Canvas.KEY_STAR);
        assertEquals(111, MenuScreen.currentMenu);
        assertEquals("\u7a7a\u5b58\u6863", GameContext.getSlotLabels()[0]);
        Game.tap(Game.FIRE);
        assertEquals(SAVED, Game.dialogText());
        assertTrue(GameContext.slotUsed[0]);
        // Once saved, the label carries the hero's level, 1 here and 2 after the level-up below.
        assertEquals("1\u7ea7 \u9752\u77f3\u5be8", GameContext.getSlotLabels()[0]);
        closeDialog();
        // A used slot asks before overwriting; SOFT_RIGHT declines and closes the dialog without
        // saving.
        Game.tap(Game.FIRE);
        assertEquals("\u662f\u5426\u8986\u76d6\u5b58\u6863\uff1f", Game.dialogText());
        Game.openDialog();
        Game.tap(Game.SOFT_RIGHT);
        assertFalse(MenuScreen.dialogOpen);
        // Exp 10 with checkLevelUp takes the hero to level 2, so the overwrite shows in the label.
        GameContext.hero.stats[10] = 10;
        GameContext.hero.checkLevelUp();
        Game.tap(Game.FIRE);
        Game.openDialog();
        // SOFT_LEFT confirms the overwrite.
        Game.tap(Game.SOFT_LEFT);
        assertEquals(SAVED, Game.dialogText());
        assertEquals("2\u7ea7 \u9752\u77f3\u5be8", GameContext.getSlotLabels()[0]);
        closeDialog();
        // Right picks slot 2, still empty.
        Game.tap(Game.RIGHT);
        Game.tap(Game.FIRE);
        assertEquals(SAVED, Game.dialogText());
        assertTrue(GameContext.slotUsed[1]);
        closeDialog();
        // SOFT_RIGHT leaves the menu: currentMenu -1 means none is open, and scene 4 is the one a
        // loaded game also resumes in.
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(-1, MenuScreen.currentMenu);
        assertEquals((byte) 4, Game.field(GameContext.class, "scene"));
    }

    @Test
    public void worldFlag60ForbidsSaving() {
        Game.newGame();
        // flags[60] set to 1 makes the save show a refusal dialog, and slot 0 stays unused.
        GameContext.flags[60] = 1;
        Game.tap(Canvas.KEY_STAR);
        Game.tap(Game.FIRE);
        assertEquals("\u5f53\u524d\u65e0\u6cd5\u4fdd\u5b58\u8bb0\u5f55\uff01", Game.dialogText());
        assertFalse(GameContext.slotUsed[0]);
    }

    @Test
    public void loadingAnEmptySlotSaysThereIsNoSave() {
        Game.toMainMenu();
        // DOWN and FIRE open the load menu, and the second FIRE tries slot 0, empty since the
        // store was deleted.
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        assertEquals("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863\uff01", Game.dialogText());
        assertEquals(13, MenuScreen.currentMenu);
    }

    @Test
    public void touchingALoadSlotSelectsItAndASecondTouchLoadsIt() {
        Game.toMainMenu();
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        // The first touch on cell 3 of layout 1 only selects slot 1; a touch on the already
        // selected cell loads it, and an empty slot brings up the no-save dialog.
        Game.touch(MenuLayout.rectOf(1, 3));
        assertEquals(1, Game.field(MenuScreen.class, "saveSlot"));
        assertFalse(MenuScreen.dialogOpen);
        Game.touch(MenuLayout.rectOf(1, 3));
        assertTrue(MenuScreen.noSaveShown);
        Game.openDialog();
        // Lands 2 px inside the dialog's left button to close it.
        Game.touch(MenuScreen.dialogLeftRect[0] + 2, MenuScreen.dialogLeftRect[1] + 2);
        assertFalse(MenuScreen.dialogOpen);
        // Cell 2 selects slot 0.
        Game.touch(MenuLayout.rectOf(1, 2));
        assertEquals(0, Game.field(MenuScreen.class, "saveSlot"));
    }

    @Test
    public void aDamagedRecordFailsToLoad() throws Exception {
        // The label is written as readUTF expects, so the slot counts as used, but only four bytes
        // follow it and reading the game state fails.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF("1\u7ea7");
        bytes.write(new byte[] { 0, 0, 0, 9 });
        // Opening with true creates the store that the setup step deleted.
        final RecordStore records = RecordStore.openRecordStore("LW_RMS_GAME", true);
        records.addRecord(bytes.toByteArray(), 0, bytes.size());
        records.closeRecordStore();
        Game.toMainMenu();
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertTrue(GameContext.slotUsed[0]);
        Game.tap(Game.FIRE);
        assertEquals("\u5b58\u6863\u8bfb\u53d6\u9519\u8bef\uff01", Game.dialogText());
        assertTrue(MenuScreen.loadFailed);
    }

    @Test
    public void aLoadedGameGoesOnWhereItWasSaved() {
        final PlayerHero hero = Game.newGame();
        // Six frames of walking move the hero off its spawn, so the restored position can be told
        // apart.
        Game.hold(Game.RIGHT, 6);
        hero.stats[10] = 12;
        hero.checkLevelUp();
        hero.stats[4] = 123;
        hero.changeGold(77);
        hero.addItems(3, 2);
        hero.addItems(18, 1);
        DataTables.levelUp(2);
        PlayerHero.quickKeys[0] = 2;
        GameContext.flags[5] = 9;
        // Clones taken before saving, compared below with the loaded hero.
        final short[] attrs = hero.attrs.clone();
        final int[] stats = hero.stats.clone();
        Game.tap(Canvas.KEY_STAR);
        Game.tap(Game.FIRE);
        closeDialog();
        // clearWorld and a changed quick key make sure the checked values come back from the
        // record.
        GameContext.clearWorld();
        PlayerHero.quickKeys[0] = 3;
        Game.toMainMenu();
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        assertEquals(-1, MenuScreen.currentMenu);
        assertEquals((byte) 4, Game.field(GameContext.class, "scene"));
        final PlayerHero loaded = GameContext.hero;
        // Loading builds a new hero and places it in both GameContext.hero and actors[0].
        assertNotSame(hero, loaded);
        assertSame(loaded, GameContext.actors[0]);
        assertArrayEquals(attrs, loaded.attrs);
        assertEquals(2, loaded.stats[0]);
        assertEquals(123, loaded.stats[4]);
        assertEquals(77, loaded.getGold());
        // mp is compared with the clone because this test does not set it.
        assertEquals(stats[6], loaded.stats[6]);
        assertEquals(2, loaded.countItemsOfType(3));
        assertEquals(1, loaded.getMiscByType(18).length);
        assertEquals(1, DataTables.skillLevel(2));
        assertEquals(2, PlayerHero.quickKeys[0]);
        assertEquals(9, GameContext.flags[5]);
        // The loaded hero still walks: holding RIGHT moves it past the saved x in attrs[8].
        Game.hold(Game.RIGHT, 3);
        assertTrue(loaded.getX() > attrs[8]);
    }

    @Test
    public void theHeroSavesAndLoadsEveryFieldAndBag() throws Exception {
        final PlayerHero hero = Game.newGame();
        // Each field under test gets a distinct value, so any field that saveState and loadState
        // fail to carry shows up as a mismatch.
        hero.tickCount = 41;
        hero.addSkill(2);
        hero.addItems(5, 1);
        hero.addItems(18, 1);
        hero.equipSlots[4] = Equipment.lookup(3);
        hero.equipSlots[4].equipped = true;
        hero.frameData = GameContext.sprites[1].copyCellMap();
        hero.frameData[3] = 0x102;
        hero.comboLimit = 3;
        hero.flags[2] = true;
        hero.timers[1] = 17;
        hero.values[3] = 5;
        hero.effectTimers[1][1] = 4;
        hero.effectLeft[2] = 6;
        hero.cooldownLeft[0] = 7;
        hero.statBuffs[3][4] = 8;
        hero.setFlag(4096);
        DataTables.skillLevels[1][0] = 2;
        ((int[]) Game.field(PlayerHero.class, hero, "skillCooldown"))[2] = 9;
        ((Drug[]) Game.field(PlayerHero.class, "summons"))[1] = Drug.produce(19);
        ((int[]) Game.field(PlayerHero.class, "summonTicks"))[1] = 30;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes to a byte array, so this round trip involves no record store.
        hero.saveState(new DataOutputStream(bytes));
        final int[] stats = hero.stats.clone();
        // clearWorld runs between save and load, so the static bags, skill levels and summons
        // checked below are read after the reset.
        GameContext.clearWorld();
        final PlayerHero copy = new PlayerHero();
        copy.loadState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertArrayEquals(hero.attrs, copy.attrs);
        assertArrayEquals(stats, copy.stats);
        assertEquals(41, copy.tickCount);
        // skillBook, itemBag, miscBag, summons and summonTicks are static, so they are checked on
        // the class rather than on copy.
        assertEquals(2, PlayerHero.skillBook[0].index);
        assertEquals(5, PlayerHero.itemBag[0].index);
        assertEquals(0, PlayerHero.itemBag[0].cell);
        assertEquals(18, ((Drug) PlayerHero.miscBag[0]).index);
        assertEquals(3, copy.equipSlots[4].index);
        assertTrue(copy.equipSlots[4].equipped);
        assertEquals(0x102, copy.frameData[3]);
        assertEquals(3, copy.comboLimit);
        assertTrue(copy.flags[2]);
        assertEquals(17, copy.timers[1]);
        assertEquals(5, copy.values[3]);
        assertEquals(4, copy.effectTimers[1][1]);
        assertEquals(6, copy.effectLeft[2]);
        assertEquals(7, copy.cooldownLeft[0]);
        assertEquals(8, copy.statBuffs[3][4]);
        assertEquals(2, DataTables.skillLevel(1));
        assertEquals(9, ((int[]) Game.field(PlayerHero.class, copy, "skillCooldown"))[2]);
        assertEquals(19, ((Drug[]) Game.field(PlayerHero.class, "summons"))[1].index);
        assertEquals(30, ((int[]) Game.field(PlayerHero.class, "summonTicks"))[1]);
    }

    @Test
    public void systemMenuSwitchesMoveTheirMarkersAndTheMinimapSlides() {
        Game.newGame();
        // pushMenu(9) opens the system menu directly, and one frame draws it.
        MenuScreen.pushMenu(9);
        Game.frames(1);
        // The marker sits 15 px left of 开 (x 86) or of 关 (x 152) in cell 9 {20, 84, 200, 26}.
        assertEquals(0xFFFF00, Game.pixel(71, 97));
        // RIGHT on the first row moves the marker 66 px, from 71 to 137, and turns music off.
        Game.tap(Game.RIGHT);
        assertFalse(GameContext.musicOn);
        assertEquals(0xFFFF00, Game.pixel(137, 97));
        Game.tap(Game.LEFT);
        assertTrue(GameContext.musicOn);
        // DOWN moves to the minimap row, where RIGHT turns it off.
        Game.tap(Game.DOWN);
        Game.tap(Game.RIGHT);
        assertFalse(GameContext.minimapOn);
        // Two SOFT_RIGHT taps and a touch at (120, 100) leave the menus, so currentMenu is -1.
        Game.tap(Game.SOFT_RIGHT);
        Game.tap(Game.SOFT_RIGHT);
        Game.touch(120, 100);
        assertEquals(-1, MenuScreen.currentMenu);
        // Within 30 frames the minimap slides out by 40 px, its full width.
        Game.frames(30);
        assertEquals(40, GameContext.minimapShiftX);
        // Slid out by its width, no pixel of the minimap's frame stays on the screen.
        for (final int rgb : Game.pixels(200, 0, 40, 90)) {
            assertNotEquals(15975757, rgb & 0xFFFFFF);
        }
        // Turned back on, it slides back to 0 within 30 frames, and the same pixel value reappears
        // at (200, 60).
        GameContext.minimapOn = true;
        Game.frames(30);
        assertEquals(0, GameContext.minimapShiftX);
        assertEquals(15975757, Game.pixel(200, 60));
    }

    @Test
    public void aGameSavedMidDashLoadsWithTheHeroOutsideTheWalls() {
        final PlayerHero hero = Game.newGame();
        // A tap left starts a dash, and the save is made while it runs.
        Game.tap(Game.LEFT);
        assertEquals(9, hero.attrs[3]);
        Game.tap(Canvas.KEY_STAR);
        Game.tap(Game.FIRE);
        closeDialog();
        Game.toMainMenu();
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        final PlayerHero loaded = GameContext.hero;
        // The loaded hero resumes the dash; after 20 frames it must stand on open floor, blockAt
        // 0, not inside the wall left of the spawn.
        assertEquals(9, loaded.attrs[3]);
        Game.frames(20);
        assertEquals(0, CollisionMap.blockAt(loaded.getX(), loaded.getY()));
        final int x = loaded.getX();
        // Holding RIGHT then moves it, so the hero is not stuck.
        Game.hold(Game.RIGHT, 4);
        assertTrue(loaded.getX() > x);
    }
}
