/*
 * Drives a fresh game frame by frame through the Game helper by pressing, tapping and holding
 * keys, then checks the hero's and monsters' attrs and stats arrays, GameContext slots and screen
 * pixels. Each test begins with start, which builds a new game and pins the spawn point, so later
 * coordinates are measured from (40, 79). The hero's state is read from attrs[3]. framesUntilState
 * polls it one frame at a time up to a frame limit, so a slow animation fails an assertion instead
 * of hanging.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Play as a player has it: walking, dashing, swings, combos, skills, monsters, drops, regen and
 * the HUD. A new game starts the hero at (40, 79), with a wall 24 px to its left.
 */
public class PlayTest {
    /**
     * Returns the hero of a new game after checking where it spawned, so a changed spawn point
     * fails here first rather than on a later coordinate.
     */
    private static PlayerHero start() {
        final PlayerHero hero = Game.newGame();
        assertEquals(40, hero.getX());
        assertEquals(79, hero.getY());
        return hero;
    }

    /**
     * Steps single frames until attrs[3] equals state or most frames have run, then asserts it;
     * the limit only bounds the loop and the final assert reports a state never reached, while
     * most 0 just checks the current state.
     */
    private static void framesUntilState(final PlayerHero hero, final int state, final int most) {
        for (int i = 0; i < most && hero.attrs[3] != state; ++i) {
            Game.frames(1);
        }
        assertEquals(state, hero.attrs[3]);
    }

    @Test
    public void aHeldDirectionTurnsAndWalksUntilAWallAndTheViewAndMinimapFollow() {
        final PlayerHero hero = start();
        // Pressed and not released, so the key stays held across the frames that follow.
        Game.canvas.keyPressed(Game.RIGHT);
        Game.frames(2);
        assertEquals(1, hero.attrs[3]);
        assertEquals(1, hero.attrs[15]);
        Game.frames(38);
        // Releasing the key and running one frame returns the hero to state 0, the state the other
        // tests wait for after each action.
        Game.canvas.keyReleased(Game.RIGHT);
        Game.frames(1);
        assertEquals(0, hero.attrs[3]);
        // The wall in column 13 of row 4 (x 208) stops the hero's 5 px steps at x 205.
        assertEquals(205, hero.getX());
        // The camera trails the hero: 205 - 85 leaves it 120 px from the view's left edge.
        assertEquals(85, Mount.cameraX());
        // The minimap (layout 3, cell 3: 40 px for 480 px) marks the hero at 200 + 205 / 12.
        assertEquals(15975757, Game.pixel(200 + 205 * 40 / 480 - 1, 40 + 79 * 40 / 480 - 1));
        // Walking left in 5 px steps from 205 lands on 20 after 37 steps; one more would reach 15,
        // past the wall at 16, so the hero stays at 20.
        Game.hold(Game.LEFT, 40);
        assertEquals(20, hero.getX());
    }

    @Test
    public void aQuickTapDashesThatWayShortOfWalls() {
        final PlayerHero hero = start();
        // A quick tap, unlike the held key above, puts the hero in state 9 rather than walking.
        Game.tap(Game.DOWN);
        assertEquals(9, hero.attrs[3]);
        framesUntilState(hero, 0, 20);
        assertEquals(79 + 48, hero.getY());
        Game.tap(Game.LEFT);
        framesUntilState(hero, 0, 20);
        // The leftward dash ends at 16, exactly on the wall 24 px left of 40, so a dash near a
        // wall is cut short rather than refused.
        assertEquals(16, hero.getX());
    }

    @Test
    public void fireSwingsAndAMonsterInReachLosesHpOncePerSwing() {
        final PlayerHero hero = start();
        // Facing right with a monster 22 px away puts it in reach, and one frame runs with the
        // monster in place before the swing.
        hero.setFacingTo((short) 1);
        final Monster monster = Game.monsterAt(62, 79);
        Game.frames(1);
        Game.tap(Game.FIRE);
        assertEquals(5, hero.attrs[3]);
        framesUntilState(hero, 0, 20);
        // The monster starts at 60 hp and one swing takes 27.
        assertEquals(60 - 27, monster.stats[4]);
        assertEquals(6, monster.attrs[3]);
        // Five more frames leave hp unchanged, so one swing hits a monster at most once.
        Game.frames(5);
        assertEquals(60 - 27, monster.stats[4]);
    }

    @Test
    public void fireHeldDuringASwingChainsTheNext() {
        final PlayerHero hero = start();
        // Held for 12 frames, the hero is still in state 5 because each chained swing follows the
        // last; after release the chain finishes within 20 frames.
        Game.canvas.keyPressed(Game.FIRE);
        Game.frames(12);
        assertEquals(5, hero.attrs[3]);
        Game.canvas.keyReleased(Game.FIRE);
        framesUntilState(hero, 0, 20);
    }

    @Test
    public void poundCyclesTheComboStageTheNextSwingUses() {
        final PlayerHero hero = start();
        // Pound only changes comboStage. The swing that follows reads it as its attackVariant, and
        // the next pound takes the stage from 1 back to 0.
        Game.tap(Canvas.KEY_POUND);
        assertEquals(1, hero.comboStage);
        Game.tap(Game.FIRE);
        assertEquals(1, hero.attackVariant);
        framesUntilState(hero, 0, 20);
        Game.tap(Canvas.KEY_POUND);
        assertEquals(0, hero.comboStage);
    }

    @Test
    public void boundKeysCastSkillsThatPayAndCoolDown() {
        final PlayerHero hero = start();
        // Sampled before the cast so that the shaded icon can be told apart from its plain look.
        final int plain = Game.pixel(80, 314);
        // Key 9 casts skill 0, paid from rage.
        Game.tap(Game.digit(9));
        assertEquals(5, hero.attrs[3]);
        assertEquals(4, hero.attackVariant);
        assertEquals(70, hero.stats[44]);
        // Its icon (hudRects[1]) is shaded while it cools down.
        assertTrue(Game.pixel(80, 314) != plain);
        framesUntilState(hero, 0, 40);
        // This tap comes while skill 0 still cools down, so it only posts messages[2] and leaves
        // the hero in state 0.
        Game.tap(Game.digit(9));
        assertEquals("\u6280\u80FD\u672A\u5C31\u7EEA", GameContext.messages[2]);
        assertEquals(0, hero.attrs[3]);
        // Key 1 casts skill 1, paid from mp.
        Game.tap(Game.digit(1));
        // stats[6] is mp; skill 1 costs 20 of the 150.
        assertEquals(150 - 20, hero.stats[6]);
        assertEquals(5, hero.attackVariant);
        framesUntilState(hero, 0, 40);
        // With mp cut to 10, the skill on key 3 is refused and the failed cast spends nothing.
        hero.stats[6] = 10;
        Game.tap(Game.digit(3));
        assertEquals("\u9B54\u6CD5\u4E0D\u8DB3", GameContext.messages[2]);
        assertEquals(10, hero.stats[6]);
    }

    @Test
    public void aMonsterComesAndHitsTheHeroWhoReactsAndGainsRage() {
        final PlayerHero hero = start();
        // Rage starts at 50 so that the +1 from being hit can be seen.
        hero.stats[44] = 50;
        final Monster monster = Game.monsterAt(100, 79);
        // Runs until hp leaves the full 300 of a new game or 80 frames pass; the monster must
        // first walk in from x 100.
        for (int i = 0; i < 80 && hero.stats[4] == 300; ++i) {
            Game.frames(1);
        }
        assertTrue(monster.getX() < 100);
        // One hit costs 19 hp, puts the hero in state 6, the same state a struck monster shows,
        // and adds 1 rage.
        assertEquals(300 - 19, hero.stats[4]);
        assertEquals(6, hero.attrs[3]);
        assertEquals(51, hero.stats[44]);
        // The hero turned to face the monster, which hit it facing left.
        assertEquals(1, hero.attrs[15]);
    }

    @Test
    public void atZeroHpTheHeroFallsAndTakesNoMoreInput() {
        final PlayerHero hero = start();
        // With 5 hp and a monster 20 px away, one hit takes hp to 0 or below.
        hero.stats[4] = 5;
        Game.monsterAt(60, 79);
        for (int i = 0; i < 80 && hero.stats[4] > 0; ++i) {
            Game.frames(1);
        }
        assertEquals(8, hero.attrs[3]);
        assertTrue(hero.hasFlag(128));
        Game.hold(Game.RIGHT, 2);
        assertEquals(40, hero.getX());
        // Once the fall has played through, play ends on the main menu.
        for (int i = 0; i < 110 && GameContext.actors[0] != null; ++i) {
            Game.frames(1);
        }
        assertNull(GameContext.actors[0]);
        assertEquals((byte) 2, Game.field(GameContext.class, "scene"));
        // DOWN then FIRE on the main menu opens menu 13, the load menu the save tests use.
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals(13, MenuScreen.currentMenu);
    }

    @Test
    public void aKilledMonsterGivesExpAndRageAndDropsAnItem() {
        final PlayerHero hero = start();
        hero.setFacingTo((short) 1);
        // Exp 8 sits 2 below the level 1 threshold, and 20 hp is under one 27-point swing, so a
        // single hit kills.
        hero.stats[10] = 8;
        hero.stats[44] = 50;
        final Monster monster = Game.monsterAt(62, 79);
        monster.stats[4] = 20;
        Game.frames(1);
        Game.tap(Game.FIRE);
        // actors[2] is the slot the monster occupies; the loop ends once it is removed.
        for (int i = 0; i < 20 && GameContext.actors[2] != null; ++i) {
            Game.frames(1);
        }
        assertNull(GameContext.actors[2]);
        // The kill adds 5 rage, taking it from 50 to 55.
        assertEquals(55, hero.stats[44]);
        // 8 + 4 exp passes the level 1 threshold of 10.
        assertEquals(2, hero.stats[0]);
        // Exp left over after levelling: 8 + 4 - 10 = 2.
        assertEquals(2, hero.stats[10]);
        assertEquals(35, hero.stats[8]);
        assertEquals(14, hero.stats[9]);
        assertEquals(6, hero.stats[34]);
        assertTrue(hero.levelUpPending);
        assertEquals("\u5347\u81F32\u7EA7", GameContext.messages[2]);
        // The monster's drop lands in item slot 0.
        assertNotNull(GameContext.items[0]);
    }

    @Test
    public void aDroppedItemFliesSettlesAndIsAppliedWhenWalkedOnto() {
        final PlayerHero hero = start();
        hero.stats[4] = 100;
        // Creates an item of kind 1 in flight from (120, 79); six frames are enough for it to
        // settle.
        final Item item = Item.createAt((byte) 1, 0, (short) 120, (short) 79);
        Game.frames(6);
        // Settled: the flying frame 7 moved on to 8, the item lies on floor within its 26 px throw.
        assertEquals(8, item.attrs[7]);
        assertEquals(0, CollisionMap.blockAt(item.getX(), item.getY()));
        assertTrue(Math.abs(item.getX() - 120) <= 26 && Math.abs(item.getY() - 79) <= 26);
        // attrs[8] and attrs[9] hold the settled spot that the hero is placed on.
        hero.setPosition(item.attrs[8], item.attrs[9]);
        Game.frames(1);
        // Picking it up empties its slot, attrs[1], and this kind adds 50 hp, taking hp from 100
        // to 150.
        assertNull(GameContext.items[item.attrs[1]]);
        assertEquals(150, hero.stats[4]);
        assertEquals("\u4f53\u529b+ 50", GameContext.messages[2]);
    }

    @Test
    public void anItemLeftAloneVanishesAfterItsLifetime() {
        start();
        final Item item = Item.createAt((byte) 2, 0, (short) 300, (short) 200);
        // Six frames of flight plus 180 frames lying still keep the item, and the next frame
        // removes it.
        Game.frames(6 + 180);
        assertSame(item, GameContext.items[item.attrs[1]]);
        Game.frames(1);
        assertNull(GameContext.items[item.attrs[1]]);
    }

    @Test
    public void hpAndMpRegenerateEvery25Ticks() {
        final PlayerHero hero = start();
        hero.stats[4] = 100;
        hero.stats[6] = 100;
        // In 25 frames one regen tick adds 4 hp and 2 mp, starting from 100 each.
        Game.frames(25);
        assertEquals(104, hero.stats[4]);
        assertEquals(102, hero.stats[6]);
    }

    @Test
    public void keyZeroShowsAndHidesTheStageTip() {
        start();
        // Snapshot of the 220 x 40 area at (10, 200) where the tip is drawn.
        final int[] before = Game.pixels(10, 200, 220, 40);
        Game.tap(Game.digit(0));
        assertTrue(GameContext.tipVisible);
        assertFalse(java.util.Arrays.equals(before, Game.pixels(10, 200, 220, 40)));
        Game.tap(Game.digit(0));
        assertFalse(GameContext.tipVisible);
    }

    @Test
    public void theHudBarsFollowTheStats() {
        final PlayerHero hero = start();
        hero.stats[4] = 150;
        hero.stats[10] = 5;
        Game.frames(1);
        // The hp bar is 30 px for 300 max hp; half of it stays lit.
        assertEquals(0xC82828, Game.pixel(36 + 10, 9));
        assertEquals(0, Game.pixel(36 + 20, 9));
        // The exp bar: 5 of 10 lights half of its 240 px.
        assertEquals(0x3CC850, Game.pixel(100, 35));
        assertTrue(Game.pixel(200, 35) != 0x3CC850);
    }
}
