/*
 * Calls the hero's public methods directly on the hero of a new game and checks its stats array,
 * its static bags, skill book and shortcut table, and the message left in GameContext.messages[2].
 * Drug and Equipment rows come from the static DataTables, and a few tests write into those tables
 * or into private hero arrays read by reflection. Stat indices read here include 0 level, 4 hp, 5
 * max hp, 10 exp, 11 merit and 44 rage.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The hero's rules and public calls: bags, skills, equipment, levels, hits, and the drugs it uses.
 */
public class HeroTest {
    /**
     * The message addItems and addSkill leave when there is no room.
     */
    private static final String NO_ROOM = "\u6ca1\u6709\u7a7a\u95f4\u4e86!";

    @Test
    public void addItemsPutsEachStackInTheBagOfItsType() {
        final PlayerHero hero = Game.newGame();
        // A count of 2 makes two separate Drug entries, the second placed in cell 1.
        assertTrue(hero.addItems(0, 2));
        assertEquals(2, hero.countItemsOfType(0));
        assertEquals(2, hero.getItemsByType(0).length);
        assertEquals(1, PlayerHero.itemBag[1].cell);
        // The quest item (type 8) goes to the misc bag.
        assertTrue(hero.addItems(18, 1));
        assertEquals(1, hero.getMiscByType(18).length);
        assertEquals(0, hero.getItemsByType(18).length);
    }

    @Test
    public void aFullBagRefusesItems() {
        final PlayerHero hero = Game.newGame();
        // Every misc cell is filled directly, so addItems finds no room, returns false and sets
        // the message; the item bag is filled the same way.
        for (int i = 0; i < PlayerHero.miscBag.length; ++i) {
            PlayerHero.miscBag[i] = Drug.produce(18);
        }
        assertFalse(hero.addItems(18, 1));
        assertEquals(NO_ROOM, GameContext.messages[2]);
        for (int i = 0; i < PlayerHero.itemBag.length; ++i) {
            PlayerHero.itemBag[i] = Drug.produce(0);
        }
        assertFalse(hero.addItems(0, 1));
    }

    @Test
    public void addSkillFillsTheSkillBookUntilItIsFull() {
        final PlayerHero hero = Game.newGame();
        // Skill 0 lands in slot 0; index 99 is refused.
        assertTrue(hero.addSkill(0));
        assertEquals(0, PlayerHero.skillBook[0].index);
        assertFalse(hero.addSkill(99));
        for (int i = 1; i < PlayerHero.skillBook.length; ++i) {
            PlayerHero.skillBook[i] = Equipment.lookup(1);
        }
        assertFalse(hero.addSkill(1));
        assertEquals(NO_ROOM, GameContext.messages[2]);
    }

    @Test
    public void equipItemTakesOffAPieceAndRecomputesStats() {
        final PlayerHero hero = Game.newGame();
        final Equipment sword = Equipment.lookup(0);
        hero.equipSlots[0] = sword;
        hero.applyEquipStats(sword);
        assertEquals(40, hero.stats[8]);
        // Taking the sword off returns 0, lowers stats[8] from 40 to 30, empties slot 0 and puts
        // the sword in skillBook[0]; null returns 2.
        assertEquals(0, hero.equipItem(sword, -1));
        assertEquals(30, hero.stats[8]);
        assertNull(hero.equipSlots[0]);
        assertSame(sword, PlayerHero.skillBook[0]);
        assertEquals(2, hero.equipItem(null, -1));
    }

    @Test
    public void aWeaponInSlotTwoGivesHalf() {
        final PlayerHero hero = Game.newGame();
        final Equipment sword = Equipment.lookup(0);
        hero.equipSlots[2] = sword;
        hero.applyEquipStats(sword);
        // In slot 2 the same sword adds 5 instead of 10: 30 + 5 = 35.
        assertEquals(35, hero.stats[8]);
        hero.equipItem(sword, -1);
        assertEquals(30, hero.stats[8]);
    }

    @Test
    public void takingOffEquipmentClampsHpToTheLowerMax() {
        final PlayerHero hero = Game.newGame();
        final Equipment armour = Equipment.lookup(1);
        hero.equipSlots[1] = armour;
        hero.applyEquipStats(armour);
        hero.stats[4] = 350;
        // hp is set to 350, above the base max; taking the armour off lowers max hp to 300 and
        // clamps hp to it.
        hero.equipItem(armour, -1);
        assertEquals(300, hero.stats[5]);
        assertEquals(300, hero.stats[4]);
        assertEquals(10, hero.stats[9]);
    }

    @Test
    public void puttingOnAndTakingOffEachPieceLeavesTheStatsAsTheyWere() {
        // Piece 3 gets a column-13 value here: that column raises four stats, and taking the piece
        // off lowers all four.
        DataTables.itemEffects[3][13] = 5;
        // finally writes -32768 back even when an assertion fails, since the table is static and
        // shared by every later test.
        try {
            // For each row a fresh hero puts the piece on in slot 3, where the stats must change,
            // and takes it off, where they must equal the copy taken before.
            for (int id = 0; id < DataTables.itemEffects.length; ++id) {
                final PlayerHero hero = Game.newGame();
                final int[] before = hero.stats.clone();
                final Equipment piece = Equipment.lookup(id);
                hero.equipSlots[3] = piece;
                hero.applyEquipStats(piece);
                assertFalse(Arrays.equals(before, hero.stats));
                if (id == 3) {
                    // Column 13 shows up here in stats[24]: 5 above its value before.
                    assertEquals(before[24] + 5, hero.stats[24]);
                }
                hero.equipItem(piece, -1);
                assertArrayEquals("piece " + id, before, hero.stats);
            }
        } finally {
            DataTables.itemEffects[3][13] = -32768;
        }
    }

    @Test
    public void equipmentPatchesTheHerosLookAndTakingItOffRestoresIt() {
        final PlayerHero hero = Game.newGame();
        hero.equipSlots[0] = Equipment.lookup(0);
        hero.equipSlots[2] = Equipment.lookup(0);
        hero.refreshEquips();
        // Row 0 patches cell 0 (slot mode 0) and cell 2 (mode 2) with region row 7, column 0.
        assertEquals(0x700, hero.frameData[0]);
        assertEquals(0x700, hero.frameData[2]);
        hero.equipItem(hero.equipSlots[0], -1);
        assertEquals(0, hero.frameData[0]);
        assertEquals(0x700, hero.frameData[2]);
    }

    @Test
    public void removeFromSlotsClearsTheCellAndItsQuickBinding() {
        final PlayerHero hero = Game.newGame();
        hero.addItems(0, 1);
        final Drug drug = PlayerHero.itemBag[0];
        drug.shortcut = 2;
        PlayerHero.shortcutItems[2] = 7;
        // removeFromSlots empties the cell, sets the bound shortcut entry back to -1 and marks the
        // drug as in no cell.
        hero.removeFromSlots(PlayerHero.itemBag, drug);
        assertNull(PlayerHero.itemBag[0]);
        assertEquals(-1, PlayerHero.shortcutItems[2]);
        assertEquals(-1, drug.cell);
    }

    @Test
    public void placeInSlotRefusesATakenCellAndNull() {
        final PlayerHero hero = Game.newGame();
        final Object[] cells = new Object[3];
        // A free cell gives 0 and a taken one 1; null gives -1. With -1 as the cell, the drug goes
        // to the first free cell, here 0.
        assertEquals(0, hero.placeInSlot(cells, Drug.produce(0), 1));
        assertEquals(1, hero.placeInSlot(cells, Drug.produce(0), 1));
        assertEquals(-1, hero.placeInSlot(cells, null, -1));
        assertEquals(0, hero.placeInSlot(cells, Drug.produce(1), -1));
        assertEquals(0, ((Drug) cells[0]).cell);
    }

    @Test
    public void goldStaysWithinZeroAnd999999() {
        final PlayerHero hero = Game.newGame();
        // 999000 + 5000 is capped at 999999, and -2000000 stops at 0.
        hero.changeGold(999000);
        hero.changeGold(5000);
        assertEquals(999999, hero.getGold());
        hero.changeGold(-2000000);
        assertEquals(0, hero.getGold());
    }

    @Test
    public void oneLargeExpGainRaisesSeveralLevels() {
        final PlayerHero hero = Game.newGame();
        hero.stats[10] = 25;
        // 25 exp at level 1 reaches level 3, which is also the value returned; all exp is spent,
        // and stats[8] gains 5 for each of the two levels.
        assertEquals(3, hero.checkLevelUp());
        assertEquals(3, hero.stats[0]);
        assertEquals(0, hero.stats[10]);
        assertEquals(20, hero.stats[26]);
        assertEquals(30 + 2 * 5, hero.stats[8]);
    }

    @Test
    public void theHeroTakesHitsOnlyInStatesThatAllowThem() {
        final PlayerHero hero = Game.newGame();
        final Monster monster = Game.monsterAt(60, 79);
        // The first hit costs 19 hp and puts the hero in state 6; in state 6, or in state 5 with
        // attackVariant 4, the hit is refused.
        assertTrue(hero.attackTarget(monster));
        assertEquals(300 - 19, hero.stats[4]);
        assertEquals(6, hero.attrs[3]);
        assertFalse(hero.attackTarget(monster));
        hero.attackVariant = 4;
        hero.changeState((short) 5);
        assertFalse(hero.attackTarget(monster));
        // Invincible (0x1000): the hit is taken, with no damage, and rage still rises.
        hero.attackVariant = 0;
        hero.setFlag(4096);
        hero.stats[44] = 10;
        assertTrue(hero.attackTarget(monster));
        assertEquals(300 - 19, hero.stats[4]);
        assertEquals(11, hero.stats[44]);
    }

    @Test
    public void skillsAreRefusedWhenNotLearnedForbiddenOrUnpaid() {
        final PlayerHero hero = Game.newGame();
        DataTables.skillLevels[0][1] = 0;
        // The message is set to "-" first, so it shows that an unlearned skill leaves no message
        // and no state change.
        hero.showMessage(0, "-");
        Game.tap(Game.digit(9));
        assertEquals(0, hero.attrs[3]);
        assertEquals("-", GameContext.messages[2]);
        DataTables.skillLevels[0][1] = 1;
        // Flag 16384 forbids the skill with its own message; after that, rage 10 is too little,
        // and the rage is left as it was.
        hero.setFlag(16384);
        Game.tap(Game.digit(9));
        assertEquals("\u5F53\u524D\u5730\u56FE\u4E0D\u80FD\u653B\u51FB", GameContext.messages[2]);
        hero.clearFlag(16384);
        hero.stats[44] = 10;
        Game.tap(Game.digit(9));
        assertEquals("\u6012\u6C14\u4E0D\u8DB3", GameContext.messages[2]);
        assertEquals(0, hero.attrs[3]);
        assertEquals(10, hero.stats[44]);
    }

    @Test
    public void drugColumnsMapToHeroStats() {
        final PlayerHero hero = Game.newGame();
        for (int i = 1; i <= 3; ++i) {
            // Each use of row 12 counts up stats[46].
            hero.useItem(Drug.produce(12));
            assertEquals(i, hero.stats[46]);
        }
        // The fourth blood shard resets the count and raises max hp by 100.
        hero.useItem(Drug.produce(12));
        assertEquals(0, hero.stats[46]);
        assertEquals(400, hero.stats[5]);
        assertEquals(400, hero.stats[4]);
        // Row 8 returns 0 and adds 5 merit with a message; row 9 adds 2 to stats[8]; row 18
        // returns 2.
        assertEquals(0, hero.useItem(Drug.produce(8)));
        assertEquals(5, hero.stats[11]);
        assertEquals("\u529f\u52cb+ 5", GameContext.messages[2]);
        assertEquals(0, hero.useItem(Drug.produce(9)));
        assertEquals(32, hero.stats[8]);
        assertEquals(2, hero.useItem(Drug.produce(18)));
    }

    @Test
    public void drugsAreMadeFromTheirRowAndSavedAndLoadedInOneOrder() throws Exception {
        // Rows outside the table give null.
        assertNull(Drug.produce(-1));
        assertNull(Drug.produce(DataTables.drugTable.length));
        final Drug drug = Drug.produce(2);
        assertEquals(60, drug.price);
        assertEquals(-1, drug.cell);
        assertTrue(drug.isConsumable());
        assertFalse(Drug.produce(6).isConsumable());
        // Column 4 of row 2 holds 300, and a column with no value reads as Integer.MIN_VALUE.
        assertEquals(300, drug.getStat(4));
        assertEquals(Integer.MIN_VALUE, drug.getStat(13));
        drug.price = 3;
        drug.shortcut = 1;
        drug.cell = 5;
        // save and load move price, shortcut and cell in the same order, so the copy gets the
        // changed values.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        drug.save(new DataOutputStream(bytes));
        final Drug copy = Drug.produce(2);
        copy.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(3, copy.price);
        assertEquals(1, copy.shortcut);
        assertEquals(5, copy.cell);
    }

    @Test
    public void aTimedSummonRevertsItsDrugWhenItRunsOut() {
        final PlayerHero hero = Game.newGame();
        final Drug[] summons = (Drug[]) Game.field(PlayerHero.class, "summons");
        final int[] ticks = (int[]) Game.field(PlayerHero.class, "summonTicks");
        // Row 9 runs for two ticks and row 19 for one; flag 4096 is set by hand.
        summons[0] = Drug.produce(9);
        ticks[0] = 2;
        summons[1] = Drug.produce(19);
        ticks[1] = 1;
        hero.setFlag(4096);
        // The first tick ends row 19, which clears flag 4096 with its message and leaves row 9
        // running.
        hero.tickSummons();
        assertFalse(hero.hasFlag(4096));
        assertEquals("\u65e0\u654c\u6548\u679c\u7ed3\u675f", GameContext.messages[2]);
        assertNotNull(summons[0]);
        // The second tick ends row 9 and takes its 2 off stats[8]; it was never added here, so 30
        // becomes 28.
        hero.tickSummons();
        assertNull(summons[0]);
        assertEquals(30 - 2, hero.stats[8]);
    }
}
