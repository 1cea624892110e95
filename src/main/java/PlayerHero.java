/*
 * Runs the player character: stats and level progression, bag and equipment bookkeeping, key
 * handling, the state machine that drives movement, attacks, dashes and skills, and the overlays
 * drawn around the body. Each tickUpdate call counts down skill cooldowns, regenerates, lets
 * chooseAction turn key input into pendingAction and pendingTarget, then hands the current state
 * attrs[3] to a handler that moves to a new state through changeState. The bags, quick bindings
 * and summons are static arrays shared by every instance and filled through placeInSlot and
 * removeFromSlots. saveState and loadState must read and write the same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The stats array uses fixed indices throughout: 0 level, 4 and 5 current and maximum HP, 6 and 7
 * current and maximum MP, 8 the power getAttackPower returns for plain swings, 9 the value set
 * against an attacker's stats[8] in hitDamage, 10 experience, 26 experience needed for the next
 * level, 11 gold, and 44 and 45 a gauge and its cap that pays for skill 0.
 */
public final class PlayerHero extends Actor {
    /**
     * Upper bound for comboStage: pressing key 2048 cycles comboStage through 0 to comboLimit - 1.
     */
    public byte comboLimit;
    /**
     * Used as attackVariant for plain attacks and chained swings, and as an offset into the combo
     * icon drawn by drawBindings.
     */
    public byte comboStage;
    /**
     * Counts regenTick calls; every 25th call heals. It is saved with the hero.
     */
    public int tickCount;
    /**
     * Action chosen for this tick by chooseAction or tryCastSkill, with -1 for none: 1 move, 2
     * dash (state 9), 3 attack, 4 chain request, 5, 6, 7 and 10 skills 0 to 3, and 11 combo cycle.
     */
    private short pendingAction;
    /**
     * Facing 0 to 3 that the state handlers turn toward before acting, or -1 to keep the current
     * facing.
     */
    private short pendingTarget;
    /**
     * Distance handed to Actor.findPath when entering state 9; updateDashLength refreshes it from
     * the current sprite.
     */
    public int dashLength;
    /**
     * While set, drawActor plays sprite 47 over the hero until advanceFrame reports the end, then
     * clears it.
     */
    public boolean levelUpPending;
    /**
     * Two-short frame state that advanceFrame updates for the level-up overlay; 0,0 means the
     * animation has finished.
     */
    public short[] effectArgs;
    public boolean strengthBoosted;
    /**
     * Static. While set, updateFrame leaves the frame alone and the state handlers refuse attacks
     * and skills. Saved by saveState.
     */
    public static boolean frozen;
    /**
     * When set, gainExpFrom doubles every reward.
     */
    public static boolean doubleExp;
    /**
     * Six worn items. Slot 2 is special: applyEquips passes mode 2 for it, and its stat bonuses
     * are halved when its stat 0 is 0.
     */
    public Equipment[] equipSlots;
    /**
     * Sprite index per weapon number, copied into attrs[6] by switchWeapon.
     */
    public static short[] weaponSprites;
    /**
     * Frame state advanced by drawActor for the HUD icon in stats[43].
     */
    private short[] drawPos;
    /**
     * While set, changeState remaps states 0, 1 and 9 to 12, 13 and 14.
     */
    private boolean alternateMode;
    /**
     * Set when the attack key is pressed again during a swing; handleChargeState then chains
     * another swing once the current one is ready. changeState clears it.
     */
    public boolean waitingCharge;
    /**
     * Frame variant used by updateFrame in state 15.
     */
    public int spirit;
    public int unusedCounter;
    public boolean needRefresh;
    /**
     * Ring of three five-short records (15 / 5) holding attrs[7], pos[0], attrs[8], attrs[9] and
     * facing for each stored afterimage; -1 in the first field marks an empty record.
     */
    private short[] effectQueue;
    /**
     * Start of the next record to write, always a multiple of 5 and wrapped back to 0 at 15.
     */
    private byte effectHead;
    private byte effectCount;
    /**
     * Remaining ticks for each of the five summon slots; tickSummons reverts and clears a summon
     * when its count reaches 0.
     */
    private static int[] summonTicks;
    private static Drug[] summons;
    /**
     * Sixty shared cells for Equipment. addSkill fills it, and equipItem puts items taken off back
     * into it.
     */
    public static Equipment[] skillBook;
    /**
     * Sixty shared cells for ordinary Drug stacks. Its price field holds the stack's quantity.
     */
    public static final Drug[] itemBag;
    public static int itemBagSize;
    /**
     * Sixty shared cells for drugs whose stat 0 is 8 or whose stat 11 is 1. getMiscByType casts
     * every non-null entry to Drug.
     */
    public static Object[] miscBag;
    public static int miscBagSize;
    /**
     * Key codes checked by findBoundSkill; entry i selects the skill in quickKeys[i].
     */
    public static final int[] bindKeys;
    /**
     * Four shortcut entries. removeFromSlots writes -1 into the one a removed Drug was bound to.
     */
    public static int[] shortcutItems;
    /**
     * Skill id bound to each bind key and HUD cell, with -1 for none.
     */
    public static int[] quickKeys;
    /**
     * Five screen rectangles: 0 to 3 for the quick-key icons, 4 for the combo icon.
     */
    public static short[][] hudRects;
    /**
     * Animation frame state for each of the four timed effects, advanced by drawEffects.
     */
    public short[][] effectTimers;
    /**
     * Draw calls left for each timed effect. When one reaches 0, drawEffects calls endEffect for
     * it.
     */
    public short[] effectLeft;
    public short[] cooldownLeft;
    /**
     * Per effect, the five amounts endEffect takes back off stats: [0] from 8, [1] from 9, [2]
     * from 2, [3] from 37 and [4] from 36.
     */
    public short[][] statBuffs;
    public static final short[] effectIds;
    /**
     * One row per state. Entry (variant << 2) + facing gives the frame, so state 5's 32 entries
     * cover eight variants by four facings.
     */
    public static final short[][] frameTable;
    /**
     * Hit mode of the last attacker, set in attackTarget; 2 makes handleMiscState call stepMotion,
     * and any other value calls recoilMotion.
     */
    public static byte moveMode;
    /**
     * Ticks until each of the four skills can be cast again, set from castTime in tryCastSkill and
     * counted down in tickUpdate.
     */
    private int[] skillCooldown;

    /**
     * Only sizes the per-hero arrays; stats are built later by initStats. comboLimit starts at 2,
     * the same value resetMaxCombo restores.
     */
    public PlayerHero() {
        this.comboLimit = 2;
        this.effectArgs = new short[2];
        this.equipSlots = new Equipment[6];
        this.drawPos = new short[2];
        this.alternateMode = false;
        this.waitingCharge = false;
        this.effectQueue = new short[15];
        this.effectTimers = new short[4][2];
        this.effectLeft = new short[4];
        this.cooldownLeft = new short[4];
        this.statBuffs = new short[4][5];
        this.skillCooldown = new int[4];
    }

    /**
     * stats[48] counts HP upgrades bought and stats[49] caps them (3 after initStats). The cost
     * grows by 1000 per upgrade: 500, 1500, then 2500. The method returns -1 once the cap is
     * reached.
     */
    public final int hpUpgradeCost() {
        if (this.stats[48] >= this.stats[49]) {
            return -1;
        }
        return 500 + 1000 * this.stats[48];
    }

    /**
     * Same scheme as hpUpgradeCost using stats[50] and stats[51]: 800, 1500, then 2200, or -1 at
     * the cap.
     */
    public final int mpUpgradeCost() {
        if (this.stats[50] >= this.stats[51]) {
            return -1;
        }
        return 800 + 700 * this.stats[50];
    }

    /**
     * Pours amount into the progress pool stats[52]. When the pool covers the current cost, the
     * cost is paid before the counter is raised, so both cost calls see the same level. Example:
     * no upgrades yet, pool 300, amount 400 gives 700; 500 is paid, 200 carries over, max HP rises
     * by 100 and HP refills. At most one upgrade happens per call, even when the surplus would
     * cover the next one.
     */
    public final boolean upgradeHp(final int amount) {
        if (this.stats[48] >= this.stats[49]) {
            System.out.println(" \u9519\u8bef\uff01\u4e3b\u89d2hp\u5df2\u7ecf\u6ee1\u7ea7");
            return false;
        }
        this.stats[52] += amount;
        if (this.stats[52] >= this.hpUpgradeCost()) {
            this.stats[52] -= this.hpUpgradeCost();
            ++this.stats[48];
            this.stats[5] += 100;
            this.stats[4] = this.stats[5];
            return true;
        }
        return false;
    }

    /**
     * Mirror of upgradeHp for MP, using pool stats[53], counter stats[50], and max and current MP
     * in stats[7] and stats[6].
     */
    public final boolean upgradeMp(final int amount) {
        if (this.stats[50] >= this.stats[51]) {
            System.out.println(" \u9519\u8bef\uff01\u4e3b\u89d2mp\u5df2\u7ecf\u6ee1\u7ea7");
            return false;
        }
        this.stats[53] += amount;
        if (this.stats[53] >= this.mpUpgradeCost()) {
            this.stats[53] -= this.mpUpgradeCost();
            ++this.stats[50];
            this.stats[7] += 100;
            this.stats[6] = this.stats[7];
            return true;
        }
        return false;
    }

    public final void resetMaxCombo() {
        this.comboLimit = 2;
    }

    /**
     * Returns the number of null cells; gives the same result as countEmptyCells.
     */
    public final int countEmptySlots(final Object[] slots) {
        int count = 0;
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] == null) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Places a fresh Equipment for id in the first free skillBook cell. placeInSlot returns 0 when
     * it is placed, 1 when the book is full, which also shows a message, and -1 when the lookup
     * gave null; only 0 yields true.
     */
    public final boolean addSkill(final int id) {
        final Equipment lookup = Equipment.lookup(id);
        final byte placeInSlot = this.placeInSlot(PlayerHero.skillBook, lookup, -1);
        if (placeInSlot == 0) {
            return true;
        }
        if (placeInSlot == 1) {
            this.showMessage(0, "\u6ca1\u6709\u7a7a\u95f4\u4e86!");
            return false;
        }
        return false;
    }

    /**
     * Adds count single-item stacks with price 1, one placeInSlot call per stack. With the divisor
     * 1 the remainder is always 0, so the last-stack branch never sets another price. Free space
     * is checked in itemBag even for stacks that end up in miscBag. The result reflects the last
     * stack placed, and a count of 0 returns false.
     */
    public final boolean addItems(final int id, final int count) {
        // every stack holds a single item
        int stacks = count / 1;
        final int remainder = count % 1;
        if (remainder != 0) {
            ++stacks;
        }
        boolean added = false;
        if (this.countEmptyCells(PlayerHero.itemBag) < stacks) {
            return false;
        }
        for (int i = 0; i < stacks; ++i) {
            final Drug lookup = Drug.produce(id);
            if (i == stacks - 1 && remainder != 0) {
                lookup.price = (short)remainder;
            }
            else {
                lookup.price = 1;
            }
            byte result;
            // Drugs with stat 0 equal to 8 or stat 11 equal to 1 go into miscBag; all others go
            // into itemBag.
            if (lookup.getStat(0) != 8 && lookup.getStat(11) != 1) {
                result = this.placeInSlot(PlayerHero.itemBag, lookup, -1);
            }
            else {
                result = this.placeInSlot(PlayerHero.miscBag, lookup, -1);
            }
            if (result == 0) {
                added = true;
            }
            else if (result == 1) {
                this.showMessage(0, "\u6ca1\u6709\u7a7a\u95f4\u4e86!");
                added = false;
            }
            else {
                added = false;
            }
        }
        return added;
    }

    /**
     * Clamps the new total to 0 to 999999; for example 999900 + 500 stores 999999 and 30 - 50
     * stores 0. It returns true for every input.
     */
    public final boolean changeGold(final int amount) {
        int gold;
        if ((gold = this.getGold() + amount) > 999999) {
            gold = 999999;
        }
        else if (gold < 0) {
            gold = 0;
        }
        this.stats[11] = gold;
        return true;
    }

    public final int getGold() {
        return this.stats[11];
    }

    public final void refreshEquips() {
        this.applyEquips(this.equipSlots);
    }

    /**
     * Hands each worn item's effect, computed from equipBonus and mode 2 for slot 2, to
     * applySkillEffect, which patches one cell of the hero's frame map.
     */
    public final void applyEquips(final Equipment[] slots) {
        final int equipBonus = this.equipBonus(slots);
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] != null) {
                int mode = 0;
                if (2 == i) {
                    mode = 2;
                }
                final short[] effect;
                if ((effect = slots[i].getEffect(equipBonus, mode)) != null) {
                    this.applySkillEffect(effect);
                }
            }
        }
    }

    /**
     * Changes the weapon sprite and drops frameData so the next setAnimCell copies a fresh cell
     * map from the new sprite. Only after that are the worn items' effects reapplied, so their
     * patches land on the new map.
     */
    private void switchWeapon(final int weapon) {
        this.stats[42] = weapon;
        this.attrs[6] = PlayerHero.weaponSprites[weapon];
        this.updateFrame();
        this.frameData = null;
        for (int i = 0; i < this.equipSlots.length; ++i) {
            if (this.equipSlots[i] != null && this.equipSlots[i].effect != null) {
                this.applySkillEffect(this.equipSlots[i].effect);
            }
        }
    }

    /**
     * Takes an item off: it moves into skillBook (slot -1 means the first free cell), loses its
     * stats and leaves equipSlots. Each remaining worn item is then removed and reapplied, which
     * recomputes the floors and caps those two methods enforce. Returns 2 for null, 1 when
     * skillBook has no room or the requested cell is taken, and 0 on success, after HP and MP are
     * trimmed to their possibly lower maximums.
     */
    public final int equipItem(final Equipment equipment, final int slot) {
        if (equipment == null) {
            return 2;
        }
        // A full book is rejected here, before placeInSlot; an explicit slot that is already
        // occupied is rejected by placeInSlot itself.
        if (this.countEmptyCells(PlayerHero.skillBook) <= 0) {
            return 1;
        }
        if (this.placeInSlot(PlayerHero.skillBook, equipment, slot) == 1) {
            return 1;
        }
        equipment.equipped = false;
        this.removeEquipStats(equipment);
        for (int i = 0; i < this.equipSlots.length; ++i) {
            if (this.equipSlots[i] != null && this.equipSlots[i] == equipment) {
                this.equipSlots[i] = null;
            }
        }
        for (int j = 0; j < this.equipSlots.length; ++j) {
            if (this.equipSlots[j] != null) {
                final Equipment worn = this.equipSlots[j];
                this.removeEquipStats(worn);
                this.applyEquipStats(worn);
            }
        }
        // equipBonus returns 0 for any slots, so this always selects weapon 0.
        this.switchWeapon(this.equipBonus(this.equipSlots));
        this.refreshEquips();
        if (this.stats[4] > this.stats[5]) {
            this.stats[4] = this.stats[5];
        }
        if (this.stats[6] > this.stats[7]) {
            this.stats[6] = this.stats[7];
        }
        return 0;
    }

    /**
     * Walks the item's effect entries, skipping those equal to -32768. An item in slot 2 with stat
     * 0 equal to 0 gives half, using integer division (7 becomes 3). Entry 13 feeds stats 17, 15,
     * 16 and 24. Entry 5 feeds stat 37, capped at 15, and caps its mapped stat at 15. Entries 14,
     * 15 and 17 cap at 4, and 18, 19 and 21 at 100. Other entries go to DataTables.statIndex,
     * where -1 means no stat.
     */
    public final void applyEquipStats(final Equipment equipment) {
        int divisor = 1;
        for (int i = 0; i < DataTables.itemEffects[equipment.index].length; ++i) {
            if (equipment != null && equipment == this.equipSlots[2] && equipment.getStat(0) == 0) {
                divisor = 2;
            }
            if (equipment.getStat(i) != -32768) {
                switch (i) {
                    case 13: {
                        this.stats[17] += equipment.getStat(i) / divisor;
                        this.stats[15] += equipment.getStat(i) / divisor;
                        this.stats[16] += equipment.getStat(i) / divisor;
                        this.stats[24] += equipment.getStat(i) / divisor;
                        break;
                    }
                    case 5: {
                        this.stats[37] += equipment.getStat(i) / divisor;
                        if (this.stats[37] > 15) {
                            this.stats[37] = 15;
                        }
                        if (this.stats[DataTables.statIndex[i]] > 15) {
                            this.stats[DataTables.statIndex[i]] = 15;
                        }
                        break;
                    }
                    case 14:
                    case 15:
                    case 17: {
                        this.stats[DataTables.statIndex[i]] += equipment.getStat(i) / divisor;
                        if (this.stats[DataTables.statIndex[i]] > 4) {
                            this.stats[DataTables.statIndex[i]] = 4;
                        }
                        break;
                    }
                    case 18:
                    case 19:
                    case 21: {
                        this.stats[DataTables.statIndex[i]] += equipment.getStat(i) / divisor;
                        if (this.stats[DataTables.statIndex[i]] > 100) {
                            this.stats[DataTables.statIndex[i]] = 100;
                        }
                        break;
                    }
                    default: {
                        final short index;
                        if ((index = DataTables.statIndex[i]) != -1) {
                            this.stats[index] += (short)equipment.getStat(i) / divisor;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reverses applyEquipStats entry by entry with the same slot-2 halving.
     */
    public final void removeEquipStats(final Equipment equipment) {
        for (int i = 0; i < DataTables.itemEffects[equipment.index].length; ++i) {
            int divisor;
            if (equipment != null && equipment == this.equipSlots[2] && equipment.getStat(0) == 0) {
                divisor = 2;
            }
            else {
                divisor = 1;
            }
            if (equipment.getStat(i) != -32768) {
                switch (i) {
                    default: {
                        final short index;
                        if ((index = DataTables.statIndex[i]) != -1) {
                            this.stats[index] -= (short)equipment.getStat(i) / divisor;
                        }
                        break;
                    }
                    case 5:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                    case 18:
                    case 19:
                    case 21: {
                        // Removal floors these stats at 0, since the caps on the apply side may
                        // have added less than the full value. Stat 13 also comes off the other
                        // three entries apply raised.
                        this.stats[DataTables.statIndex[i]] -= (short)equipment.getStat(i) / divisor;
                        if (i == 13) {
                            this.stats[15] -= (short)equipment.getStat(i) / divisor;
                            this.stats[16] -= (short)equipment.getStat(i) / divisor;
                            this.stats[24] -= (short)equipment.getStat(i) / divisor;
                        }
                        if (this.stats[DataTables.statIndex[i]] < 0) {
                            this.stats[DataTables.statIndex[i]] = 0;
                        }
                        // Stat 5 also comes off stat 37. Stats 2 and 37 are then raised back to
                        // the base values from attrs[16] and attrs[19], the same bases initStats
                        // starts them at.
                        if (i == 5) {
                            this.stats[37] -= (short)equipment.getStat(i) / divisor;
                            if (this.stats[2] < this.attrs[16]) {
                                this.stats[2] = this.attrs[16];
                            }
                            if (this.stats[37] < this.attrs[19]) {
                                this.stats[37] = this.attrs[19];
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Collects, in bag order, every miscBag entry whose index equals id. Returns an empty array
     * when none match.
     */
    public final Drug[] getMiscByType(final int id) {
        final Vector<Drug> vector = new Vector<Drug>();
        for (int i = 0; i < PlayerHero.miscBagSize; ++i) {
            final Drug drug;
            if ((drug = (Drug)PlayerHero.miscBag[i]) != null && drug.index == id) {
                vector.addElement(drug);
            }
        }
        final Drug[] array = new Drug[vector.size()];
        for (int j = 0; j < array.length; ++j) {
            array[j] = vector.elementAt(j);
        }
        return array;
    }

    /**
     * Same search over itemBag.
     */
    public final Drug[] getItemsByType(final int id) {
        final Vector<Drug> vector = new Vector<Drug>();
        for (int i = 0; i < PlayerHero.itemBagSize; ++i) {
            final Drug drug;
            if ((drug = PlayerHero.itemBag[i]) != null && drug.index == id) {
                vector.addElement(drug);
            }
        }
        final Drug[] array = new Drug[vector.size()];
        for (int j = 0; j < array.length; ++j) {
            array[j] = vector.elementAt(j);
        }
        return array;
    }

    /**
     * Sums the price of every matching stack. Because addItems gives each stack price 1, this
     * counts the items it added.
     */
    public final int countItemsOfType(final int id) {
        final Drug[] itemsByType = this.getItemsByType(id);
        int total = 0;
        for (int i = 0; i < itemsByType.length; ++i) {
            total += itemsByType[i].price;
        }
        return total;
    }

    /**
     * Returns 0 for any input, so getEffect receives 0 and switchWeapon receives weapon 0.
     */
    public final int equipBonus(final Equipment[] slots) {
        return 0;
    }

    /**
     * Returns 0, so tryCastSkill only accepts skills 0 to 3 (skill / 4 == 0) and drawBindings dims
     * keys whose skill / 5 is not 0.
     */
    public final int currentStance() {
        return 0;
    }

    /**
     * On first use, copies the cell map of sprite attrs[6] into frameData; -1 in attrs[6] means
     * there is no sprite and no change is made. It packs high into the upper byte and the low 8
     * bits of low below it: high 3 and low 0x1A4 give 0x3A4.
     */
    public final void setAnimCell(final int cell, final int high, final int low) {
        if (this.frameData == null && this.attrs[6] != -1) {
            this.frameData = GameContext.sprites[this.attrs[6]].copyCellMap();
        }
        if (this.frameData == null) {
            return;
        }
        this.frameData[cell] = (short)(high << 8 | (low & 0xFF));
    }

    /**
     * The effect holds cell, high and low in entries 0 to 2. A negative cell means there is
     * nothing to patch.
     */
    public final void applySkillEffect(final short[] effect) {
        if (effect[0] < 0) {
            return;
        }
        this.setAnimCell(effect[0], effect[1], effect[2]);
    }

    /**
     * Drug type stat 0 selects the behaviour. Types 0, 1, 7, 9, 10 and 11 apply up to 13 entries
     * mapped through DataTables.drugStats, skipping entries that equal Integer.MIN_VALUE, are 0 or
     * map to -1. Targets 4 and 6 heal HP or MP and set strengthBoosted, and 8, 9 and 11 add to the
     * stat and show a message. Type 12 only shows a message. Returns 0 when handled and 2 for any
     * other type.
     */
    public final int useItem(final Drug drug) {
        switch (drug.getStat(0)) {
            case 0:
            case 1:
            case 7:
            case 9:
            case 10:
            case 11: {
                for (int i = 0; i < 13; ++i) {
                    final short stat;
                    if (drug.getStat(i) != Integer.MIN_VALUE && (stat = DataTables.drugStats[i]) != -1 && drug.getStat(i) != 0) {
                        switch (stat) {
                            case 4: {
                                this.healHp(drug.getStat(i));
                                this.strengthBoosted = true;
                                this.showMessage(0, "\u4f53\u529b+ " + drug.getStat(i));
                                break;
                            }
                            case 6: {
                                this.healMp(drug.getStat(i));
                                this.showMessage(0, "\u6c14\u529b+ " + drug.getStat(i));
                                this.strengthBoosted = true;
                                break;
                            }
                            case 8: {
                                this.showMessage(0, "\u653b\u51fb+ " + drug.getStat(i));
                                this.stats[stat] += drug.getStat(i);
                                break;
                            }
                            case 9: {
                                this.showMessage(0, "\u9632\u5fa1+ " + drug.getStat(i));
                                this.stats[stat] += drug.getStat(i);
                                break;
                            }
                            case 11: {
                                this.showMessage(0, "\u529f\u52cb+ " + drug.getStat(i));
                                this.stats[stat] += drug.getStat(i);
                                break;
                            }
                            // A fragment counter that goes up by one whatever the entry's value.
                            // On the fourth fragment it resets to 0, max HP rises by 100 and HP
                            // refills.
                            case 46: {
                                ++this.stats[stat];
                                this.showMessage(0, "\u8840\u4e4b\u788e\u7247+ " + this.stats[stat] + "/4");
                                if (this.stats[stat] >= 4) {
                                    this.stats[stat] = 0;
                                    this.stats[5] += 100;
                                    this.stats[4] = this.stats[5];
                                }
                                break;
                            }
                            // Same fragment rule for MP: stats[47] counts to 4, then max MP rises
                            // by 100 and MP refills.
                            case 47: {
                                ++this.stats[stat];
                                this.showMessage(0, "\u6c14\u4e4b\u788e\u7247+ " + this.stats[stat] + "/4");
                                if (this.stats[stat] >= 4) {
                                    this.stats[stat] = 0;
                                    this.stats[7] += 100;
                                    this.stats[6] = this.stats[7];
                                }
                                break;
                            }
                            default: {
                                this.stats[stat] += drug.getStat(i);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 12: {
                this.showMessage(0, "\u7b56\u4e66 ");
                break;
            }
            default: {
                System.out.println("WARN:XHero->useDrug(): drug's type is invalidation!");
                return 2;
            }
        }
        return 0;
    }

    /**
     * Every 25th call heals by the per-level rates setLevel stores. At level 3 that is 8 HP and 6
     * MP every 25 calls.
     */
    public final void regenTick() {
        ++this.tickCount;
        if (this.tickCount % 25 == 0) {
            this.healHp(this.stats[34]);
            this.healMp(this.stats[35]);
        }
    }

    /**
     * The skill's level sits at stats[skill + 12]. Level n reads row n - 1 of the skill's table,
     * column 1 here and column 0 in getSkillEffectValue; an unlearned skill gives 0.
     */
    public final short getSkillEffectId(final int skill) {
        final int level;
        if ((level = this.stats[skill + 12]) > 0) {
            return DataTables.skillEffects[skill][level - 1][1];
        }
        return 0;
    }

    public final short getSkillEffectValue(final int skill) {
        final int level;
        if ((level = this.stats[skill + 12]) > 0) {
            return DataTables.skillEffects[skill][level - 1][0];
        }
        return 0;
    }

    /**
     * Replaces stats with 58 zeroed ints and seeds the bases from attrs[16] to attrs[20]. -1 in
     * stats 28 to 33 marks them empty, the gauge starts at 100 of 100, and both upgrade caps are
     * 3. setLevel(1, true) then sets 300 HP and 150 MP, attack 30, defence 10, an experience need
     * of 10 and regen 4 and 2. It runs before stats[38] to stats[43] are filled, and those entries
     * are not read by setLevel.
     */
    public final void initStats() {
        this.stats = new int[58];
        this.stats[2] = this.attrs[16];
        this.stats[37] = this.attrs[19];
        this.stats[10] = 0;
        this.stats[3] = this.attrs[17];
        this.stats[21] = this.attrs[18];
        this.stats[29] = -1;
        this.stats[30] = -1;
        this.stats[31] = -1;
        this.stats[32] = -1;
        this.stats[28] = -1;
        this.stats[33] = -1;
        this.stats[34] = 0;
        this.stats[35] = 0;
        this.stats[36] = 5;
        this.stats[41] = 100;
        this.stats[12] = 0;
        this.stats[13] = 0;
        this.stats[14] = 0;
        this.stats[18] = 0;
        this.stats[19] = 0;
        this.stats[20] = 0;
        this.stats[15] = 0;
        this.stats[16] = 0;
        this.stats[17] = 0;
        this.stats[25] = 0;
        this.stats[23] = 0;
        this.stats[24] = 0;
        this.stats[44] = 100;
        this.stats[45] = 100;
        this.stats[51] = 3;
        this.stats[49] = 3;
        this.setLevel((short)1, true);
        this.clearEffectQueue();
        this.stats[38] = this.attrs[20];
        this.stats[39] = 0;
        this.stats[40] = 15;
        this.stats[42] = 0;
        this.stats[43] = -1;
    }

    public final void updateDashLength() {
        // dashLength is the distance passed to findPath when entering state 9.
        this.dashLength = Actor.dashDistance(this.attrs[6], 6);
    }

    /**
     * drawActor plays this icon from sprite 1 until its animation ends and then sets stats[43]
     * back to -1.
     */
    public final void setHudIcon(final int icon) {
        this.stats[43] = icon;
    }

    /**
     * Drawing order: HUD icon, afterimage trail, then the timed effects either under the body
     * (flag 4096 set) or over it, then the level-up overlay. drawEffects also counts the effect
     * timers down, so they advance once per draw call.
     */
    public final void drawActor(final Graphics graphics, final int x, final int y) {
        if (this.stats[43] >= 0) {
            final Sprite sprite = GameContext.sprites[1];
            sprite.advanceFrame(this.stats[43], this.drawPos);
            // When advanceFrame gives 0,0, the icon animation has ended, so stats[43] goes back to
            // -1.
            if (this.drawPos[0] == 0 && this.drawPos[1] == 0) {
                this.stats[43] = -1;
            }
            else {
                sprite.drawSprite(graphics, this.stats[43], this.drawPos[0], x, y, false);
            }
        }
        // While stats[39] is 2, each draw stores the current frame and position in the next ring
        // record and draws all three stored records, offset by the camera, which leaves a trail.
        // endEffect sets stats[39] back to 0, and clearEffectQueue empties the ring when an effect
        // expires.
        if (this.stats[39] == 2) {
            ++this.effectCount;
            this.effectQueue[this.effectHead + 0] = this.attrs[7];
            this.effectQueue[this.effectHead + 1] = this.pos[0];
            this.effectQueue[this.effectHead + 2] = this.attrs[8];
            this.effectQueue[this.effectHead + 3] = this.attrs[9];
            this.effectQueue[this.effectHead + 4] = this.attrs[15];
            this.effectHead += 5;
            if (this.effectHead == this.effectQueue.length) {
                this.effectHead = 0;
            }
            for (int i = 0; i < this.effectQueue.length; i += 5) {
                if (this.effectQueue[i] != -1) {
                    GameContext.sprites[this.attrs[6]].drawAnimation(graphics, this.effectQueue[i + 0], this.effectQueue[i + 1], this.effectQueue[i + 2] - Mount.cameraX(), this.effectQueue[i + 3] - Mount.cameraY(), this.effectQueue[i + 4] == 1, this.frameData);
                }
            }
        }
        if (this.hasFlag(4096)) {
            this.drawEffects(graphics, x, y);
        }
        super.drawActor(graphics, x, y);
        if (!this.hasFlag(4096)) {
            this.drawEffects(graphics, x, y);
        }
        if (this.levelUpPending) {
            final Sprite sprite = GameContext.sprites[1];
            sprite.advanceFrame(47, this.effectArgs);
            if (this.effectArgs[0] == 0 && this.effectArgs[1] == 0) {
                this.levelUpPending = false;
                return;
            }
            sprite.drawSprite(graphics, 47, this.effectArgs[0], x, y, false);
        }
    }

    /**
     * Called when monster strikes the hero. In state 5, skill variants 4 to 7 make the hero ignore
     * the hit. In the listed states, bit 0x1000 of attrs[2] blocks damage and reactions. Otherwise
     * damage comes from hitDamage(monster's stats[8], own stats[9]). If flag 128 is then set the
     * hero enters state 8; if not, the hit knocks him back along the attacker's facing into state
     * 6. In every accepted case the gauge in stats[44] rises by 1 up to stats[45] and the method
     * returns true.
     */
    public final boolean attackTarget(final Actor monster) {
        if (this.attrs[3] == 5 && (this.attackVariant == 4 || this.attackVariant == 5 || this.attackVariant == 6 || this.attackVariant == 7)) {
            return false;
        }
        switch (this.attrs[3]) {
            default: {
                return false;
            }
            case 0:
            case 1:
            case 3:
            case 5:
            case 9:
            case 12:
            case 13:
            case 14: {
                if ((this.attrs[2] & 0x1000) != 0x1000) {
                    final int hitDamage;
                    if ((hitDamage = this.hitDamage(monster.stats[8], this.stats[9])) > 0) {
                        this.takeDamage(hitDamage, null);
                    }
                    if (this.hasFlag(128)) {
                        this.changeState((short)8);
                    }
                    else {
                        this.knockDir = monster.attrs[15];
                        PlayerHero.moveMode = (byte)monster.getHitMode();
                        if (PlayerHero.moveMode == 2) {
                            System.out.println("22");
                        }
                        this.applyHit(monster, PlayerHero.moveMode);
                        this.changeState((short)6);
                        this.onHit(monster);
                    }
                }
                ++this.stats[44];
                this.stats[44] = Math.min(this.stats[44], this.stats[45]);
                return true;
            }
        }
    }

    /**
     * Only the listed states can be targeted, and nothing can while GameContext.interactionLocked
     * is set; everything else is left to Actor.canTarget.
     */
    public final boolean canTarget(final Collision collision) {
        if (this.attrs[3] != 0 && this.attrs[3] != 12 && this.attrs[3] != 1 && this.attrs[3] != 13 && this.attrs[3] != 14 && this.attrs[3] != 9 && this.attrs[3] != 3 && this.attrs[3] != 5) {
            return false;
        }
        if (GameContext.interactionLocked) {
            return false;
        }
        return super.canTarget(collision);
    }

    /**
     * The alternate remap runs first. In alternate mode 9 has already become 14 when the state ==
     * 9 test runs, so findPath is only called for state 9 itself, using facing attrs[15], position
     * attrs[8] and attrs[9], and dashLength. Skill attacks (state 5, variant 4 or more) get a
     * frame delay of 100, state 8 keeps its current delay and every other state gets 50. After the
     * base change, the hero is marked ready and any chain request is dropped.
     */
    public final void changeState(short state) {
        if (this.alternateMode) {
            switch (state) {
                case 0: {
                    state = 12;
                    break;
                }
                case 1: {
                    state = 13;
                    break;
                }
                case 9: {
                    state = 14;
                    break;
                }
            }
        }
        if (state == 9) {
            this.updateDashLength();
            final int[] path = Actor.findPath(this.attrs[15], this.attrs[8], this.attrs[9], this.dashLength);
            this.targetX = path[0];
            this.targetY = path[1];
        }
        if (state == 5 && this.attackVariant >= 4) {
            this.setFrameDelay((short)100);
        }
        else if (state != 8) {
            this.setFrameDelay((short)50);
        }
        super.changeState(state);
        this.waitingCharge = false;
        this.ready = true;
    }

    /**
     * Variant comes from attackVariant in state 5, subState in state 6 and spirit in state 15, and
     * is 0 otherwise. Example: state 5, variant 4, facing 2 gives index (4 << 2) + 2 = 18, which
     * is frame 49 in row 5.
     */
    public final void updateFrame() {
        int variant = 0;
        switch (this.attrs[3]) {
            case 5: {
                variant = this.attackVariant;
                break;
            }
            case 6: {
                variant = this.subState;
                break;
            }
            case 15: {
                variant = this.spirit;
                break;
            }
        }
        if (!PlayerHero.frozen) {
            super.setFrame(PlayerHero.frameTable[this.attrs[3]][(variant << 2) + this.attrs[15]]);
        }
    }

    /**
     * Cooldowns tick on every call. Regeneration and input only run while flags 128 and 256 are
     * clear, and chooseAction also needs bit 0x2000 of attrs[2] clear and flags[2] false. When the
     * base tickUpdate returns true it takes over. Otherwise states 9 to 16 go to their handlers: 9
     * to 12 return true, and 13, 14 and 16 return false.
     */
    public final boolean tickUpdate() {
        for (int i = 0; i < this.skillCooldown.length; ++i) {
            if (this.skillCooldown[i] > 0) {
                --this.skillCooldown[i];
            }
        }
        if (!this.hasFlag(128) && !this.hasFlag(256)) {
            this.regenTick();
            // Cleared before input is read, so when chooseAction is skipped no earlier action is
            // carried into the handlers.
            this.pendingAction = -1;
            if ((this.attrs[2] & 0x2000) != 0x2000 && !this.flags[2]) {
                this.chooseAction();
            }
        }
        if (super.tickUpdate()) {
            return true;
        }
        switch (this.attrs[3]) {
            case 9: {
                this.handleSkillState();
                return true;
            }
            case 10: {
                this.enableAlternate();
                return true;
            }
            case 11: {
                this.disableAlternate();
                return true;
            }
            case 12: {
                this.handleAttackState();
                return true;
            }
            case 13: {
                this.handleMoveState();
                break;
            }
            case 14: {
                this.handleSkillState();
                break;
            }
            case 16: {
                this.handleWait();
                break;
            }
        }
        return false;
    }

    /**
     * Waits until the current action is ready. alternateMode is set before changeState, so state 0
     * becomes 12.
     */
    public final void enableAlternate() {
        if (this.isReady()) {
            this.alternateMode = true;
            this.changeState((short)0);
        }
    }

    /**
     * alternateMode is cleared before changeState, so state 0 stays 0 rather than being remapped
     * to 12.
     */
    public final void disableAlternate() {
        if (this.isReady()) {
            this.alternateMode = false;
            this.changeState((short)0);
        }
    }

    /**
     * Handler for state 12, the alternate idle state. The hero turns toward pendingTarget first.
     * While frozen, only actions 1 and 3 survive, and action 3 itself refuses to start while
     * frozen, so only a move gets through. Actions 3, 5, 6, 7 and 10 start state 5 with variants
     * comboStage, 4, 5, 6 and 7 unless flag 16384 blocks attacks. Action 1 moves and action 2
     * dashes; both states are remapped to 13 and 14.
     */
    public final void handleAttackState() {
        if (this.pendingTarget != -1 && this.attrs[15] != this.pendingTarget) {
            this.setFacingTo(this.pendingTarget);
        }
        if (PlayerHero.frozen && this.pendingAction != 1 && this.pendingAction != 3) {
            this.pendingAction = -1;
        }
        switch (this.pendingAction) {
            case 3: {
                if (!this.hasFlag(16384) && !PlayerHero.frozen) {
                    this.attackVariant = this.comboStage;
                    this.changeState((short)5);
                    break;
                }
                break;
            }
            case 5: {
                if (!this.hasFlag(16384) && !PlayerHero.frozen) {
                    this.attackVariant = 4;
                    this.changeState((short)5);
                    break;
                }
                break;
            }
            case 6: {
                if (!this.hasFlag(16384) && !PlayerHero.frozen) {
                    this.attackVariant = 5;
                    this.changeState((short)5);
                    break;
                }
                break;
            }
            case 7: {
                if (!this.hasFlag(16384) && !PlayerHero.frozen) {
                    this.attackVariant = 6;
                    this.changeState((short)5);
                    break;
                }
                break;
            }
            case 10: {
                if (!this.hasFlag(16384) && !PlayerHero.frozen) {
                    this.attackVariant = 7;
                    this.changeState((short)5);
                    break;
                }
                break;
            }
            case 1: {
                this.changeState((short)1);
                break;
            }
            case 2: {
                this.changeState((short)9);
                break;
            }
        }
    }

    /**
     * Handler for the walking states 1 and 13. An attack ends the walk and no input returns to
     * state 0. The step is only taken if the state is still 1 or 13 after those changes, after
     * turning toward pendingTarget.
     */
    public final void handleMoveState() {
        switch (this.pendingAction) {
            case 3: {
                if (!this.hasFlag(16384)) {
                    this.attackVariant = this.comboStage;
                    this.changeState((short)5);
                    break;
                }
                break;
            }
            case -1: {
                this.changeState((short)0);
                break;
            }
        }
        if (this.attrs[3] != 1 && this.attrs[3] != 13) {
            return;
        }
        if (this.pendingTarget != -1 && this.attrs[15] != this.pendingTarget) {
            this.setFacingTo(this.pendingTarget);
        }
        this.moveFacing(this.attrs[15]);
    }

    /**
     * Handler for the dash states 9 and 14. An attack interrupts the dash, and with no input a
     * ready dash returns to state 0. Otherwise the hero moves toward targetX and targetY at
     * getDashSpeed. When the movement finishes, ready becomes true only if hitActorsInReach struck
     * something.
     */
    public final void handleSkillState() {
        ++this.idleTicks;
        switch (this.pendingAction) {
            case 3: {
                if (!this.hasFlag(16384)) {
                    this.attackVariant = this.comboStage;
                    this.changeState((short)5);
                    break;
                }
                break;
            }
        }
        if (this.pendingTarget != -1 && this.attrs[15] != this.pendingTarget) {
            this.setFacingTo(this.pendingTarget);
        }
        if (this.pendingAction == -1 && this.isReady()) {
            this.changeState((short)0);
        }
        if (this.canAct()) {
            this.dashToward(this.attrs[15], this.getDashSpeed(), this.targetX, this.targetY);
            if (this.hasFinished()) {
                this.ready = this.hitActorsInReach();
            }
        }
    }

    public final void handleIdle() {
        this.idle();
    }

    /**
     * Handler for the swing state 5. Action 4 records a chain request. Skill actions 5, 6, 7 and
     * 10 restart state 5 with variants 4 to 7 and return at once. A move switches to state 1 and
     * ends the method after this tick's movement step, once the state test below fails.
     */
    public final void handleChargeState() {
        ++this.idleTicks;
        if (PlayerHero.frozen) {
            this.pendingAction = -1;
        }
        if (this.pendingAction == 4 && !this.hasFlag(16384)) {
            this.waitingCharge = true;
        }
        switch (this.pendingAction) {
            case 5: {
                if (!this.hasFlag(16384) && !PlayerHero.frozen) {
                    this.attackVariant = 4;
                    this.changeState((short)5);
                    return;
                }
                break;
            }
            case 6: {
                if (!this.hasFlag(16384) && !PlayerHero.frozen) {
                    this.attackVariant = 5;
                    this.changeState((short)5);
                    return;
                }
                break;
            }
            case 7: {
                if (!this.hasFlag(16384) && !PlayerHero.frozen) {
                    this.attackVariant = 6;
                    this.changeState((short)5);
                    return;
                }
                break;
            }
            case 10: {
                if (!this.hasFlag(16384) && !PlayerHero.frozen) {
                    this.attackVariant = 7;
                    this.changeState((short)5);
                    return;
                }
                break;
            }
            case 1: {
                this.changeState((short)1);
                break;
            }
        }
        // While the swing is not yet ready, pos[1] advances by speedBonus each call.
        if (!this.ready && this.speedBonus() > 0) {
            this.pos[1] += this.speedBonus();
        }
        if (this.canAct()) {
            this.moveAction();
            if (this.hasFinished()) {
                this.ready = this.hitActorsInReach();
            }
        }
        if (this.attrs[3] != 5) {
            return;
        }
        if (this.waitingCharge) {
            if (this.isReady()) {
                // 70% chance to chain into the selected combo stage if there is enough mana
                final int roll = Math.abs(MathUtil.random.nextInt() % 10);
                // Example: maximum MP 150 gives a cost of 15, and current MP must exceed 15. roll
                // is 0 to 9, so 7 of the 10 values chain. MP is only spent when the chosen stage
                // is not 0, and a failed roll falls back to variant 0.
                final int manaCost = this.stats[7] / 10;
                if (roll < 7 && this.stats[6] > manaCost) {
                    this.attackVariant = this.comboStage;
                    if (this.attackVariant != 0) {
                        this.stats[6] -= manaCost;
                    }
                }
                else {
                    this.attackVariant = 0;
                }
                // Restarting state 5 through changeState clears waitingCharge, so each chain needs
                // a new key press.
                this.changeState((short)5);
            }
        }
        else if (this.isReady()) {
            this.ready = true;
            if (this.needRefresh) {
                this.needRefresh = false;
            }
            this.changeState((short)0);
        }
    }

    /**
     * Hit reaction: moveMode chooses between stepMotion and recoilMotion. When the motion is
     * ready, subState 0 returns to state 0 and any other value goes to wait state 16. Both
     * subState and attackVariant are then reset.
     */
    public final void handleMiscState() {
        switch (PlayerHero.moveMode) {
            case 2: {
                this.stepMotion();
                break;
            }
            default: {
                this.recoilMotion();
                break;
            }
        }
        if (this.isReady()) {
            if (this.subState == 0) {
                this.changeState((short)0);
            }
            else {
                this.changeState((short)16);
            }
            this.subState = 0;
            this.attackVariant = 0;
        }
    }

    /**
     * State 16 only waits for the current animation to finish before returning to state 0.
     */
    public final void handleWait() {
        if (this.isReady()) {
            this.changeState((short)0);
        }
    }

    /**
     * Spends experience in whole levels while the need is positive. Example: level 1 with a need
     * of 10 and 27 experience reaches level 2 (need 15, 17 left), then level 3 (need 20, 2 left),
     * and returns 3. At level 45 the level stays, but each pass still spends the need, refills HP
     * and MP and counts in stats[27]. Returns -1 when no level was gained.
     */
    public final int checkLevelUp() {
        short level = -1;
        while (this.stats[10] >= this.stats[26] && this.stats[26] > 0) {
            this.stats[10] -= this.stats[26];
            if ((level = (short)this.stats[0]) < 45) {
                ++level;
                this.showMessage(0, "\u5347\u81F3" + level + "\u7EA7");
                this.levelUpPending = true;
            }
            else {
                this.showMessage(0, "\u5DF2\u5347\u81F3\u6700\u9AD845\u7B49\u7EA7");
            }
            this.setLevel(level, false);
            this.levelUpPending = true;
            ++this.stats[27];
        }
        return level;
    }

    /**
     * A normal level change first takes away the previous level's attack and defence share, read
     * from stats[0] before it is overwritten, then adds the new share. From level 2 to 3, attack
     * loses 35 and gains 40, and defence loses 14 and gains 18. Regen and the experience need
     * follow the new level, and HP and MP refill to their unchanged maximums. The initial call
     * sets 300 HP and 150 MP instead of subtracting anything.
     */
    public final void setLevel(final short level, final boolean initial) {
        final short base = (short)(level - 1);
        if (!initial) {
            final int previous = this.stats[0] - 1;
            this.stats[8] -= previous * 5 + 30;
            this.stats[9] -= previous * 4 + 10;
        }
        else {
            this.stats[4] = 300;
            this.stats[5] = 300;
            this.stats[6] = 150;
            this.stats[7] = 150;
        }
        this.stats[34] = base * 2 + 4;
        this.stats[35] = base * 2 + 2;
        this.stats[8] += base * 5 + 30;
        this.stats[9] += base * 4 + 10;
        this.stats[26] = base * 5 + 10;
        this.stats[0] = base + 1;
        this.stats[4] = this.stats[5];
        this.stats[6] = this.stats[7];
    }

    /**
     * Visits the actors in GameContext.actorOrder. Each must be non-null, carry flag 8, have bit 1
     * set in the actorFlags entry for its type attrs[0], lack flags 128 and 256, have non-empty
     * bounds that overlap the attack box, and stand inside the map range. attackTarget, which
     * applies the hit, is tested last so it only runs when every check passes. An actor that ends
     * up with flag 128 adds 5 to the gauge, capped at stats[45].
     */
    public final boolean hitActorsInReach() {
        boolean triggered = false;
        final short[] bounds = this.getAttackBox();
        for (int k = 0; k < GameContext.actorCount; ++k) {
            final Actor actor;
            short[] bounds2;
            if ((actor = GameContext.actors[GameContext.actorOrder[k]]) != null && actor.hasFlag(8) && (GameContext.actorFlags[actor.attrs[0]] & 0x1) == 0x1 && !actor.hasFlag(128) && !actor.hasFlag(256)
                    && (bounds2 = actor.getBounds())[0] != bounds2[2] && bounds2[1] != bounds2[3] && MathUtil.rectsOverlap(bounds, bounds2)
                    && MathUtil.inBounds(actor.getX(), actor.getY(), Mount.mapRange) && actor.attackTarget(this)) {
                triggered = true;
                if (actor instanceof Monster) {
                    actor.markHit(MathUtil.intersect(bounds, bounds2));
                }
                if (actor.hasFlag(128)) {
                    this.stats[44] += 5;
                    this.stats[44] = Math.min(this.stats[44], this.stats[45]);
                }
            }
        }
        return triggered;
    }

    /**
     * The bound skill is looked up before the keys are read. Key 2048 cycles comboStage; with
     * comboLimit 2 it goes 0, 1, 0. Its action 11 can be overwritten by the per-state branches
     * below.
     */
    public final void chooseAction() {
        this.pendingAction = -1;
        this.pendingTarget = -1;
        final int boundSkill = this.findBoundSkill();
        if (KeyInput.isPressed(2048)) {
            ++this.comboStage;
            this.comboStage = ((this.comboStage >= this.comboLimit) ? 0 : this.comboStage);
            this.pendingAction = 11;
            this.pendingTarget = this.attrs[15];
        }
        switch (this.attrs[3]) {
            case 0:
            case 12: {
                // Keys 1, 2, 4 and 8 map to facings 2, 3, 0 and 1. A release, as when a key is
                // tapped down and up within one frame, queues action 2 (state 9). A held key
                // queues a move, except in state 12, where it also queues action 2. A key that
                // only went down this frame turns.
                if (KeyInput.isPressed(16384) || KeyInput.isHeld(16384)) {
                    this.pendingAction = 3;
                    this.pendingTarget = this.attrs[15];
                }
                else if (KeyInput.isReleased(1)) {
                    this.pendingAction = 2;
                    this.pendingTarget = 2;
                }
                else if (KeyInput.isReleased(2)) {
                    this.pendingAction = 2;
                    this.pendingTarget = 3;
                }
                else if (KeyInput.isReleased(4)) {
                    this.pendingAction = 2;
                    this.pendingTarget = 0;
                }
                else if (KeyInput.isReleased(8)) {
                    this.pendingAction = 2;
                    this.pendingTarget = 1;
                }
                else if (KeyInput.isHeld(1)) {
                    if (this.attrs[3] == 12) {
                        this.pendingAction = 2;
                        this.pendingTarget = 2;
                    }
                    else {
                        this.pendingAction = 1;
                        this.pendingTarget = 2;
                    }
                }
                else if (KeyInput.isHeld(2)) {
                    if (this.attrs[3] == 12) {
                        this.pendingAction = 2;
                        this.pendingTarget = 3;
                    }
                    else {
                        this.pendingAction = 1;
                        this.pendingTarget = 3;
                    }
                }
                else if (KeyInput.isHeld(4)) {
                    if (this.attrs[3] == 12) {
                        this.pendingAction = 2;
                        this.pendingTarget = 0;
                    }
                    else {
                        this.pendingAction = 1;
                        this.pendingTarget = 0;
                    }
                }
                else if (KeyInput.isHeld(8)) {
                    if (this.attrs[3] == 12) {
                        this.pendingAction = 2;
                        this.pendingTarget = 1;
                    }
                    else {
                        this.pendingAction = 1;
                        this.pendingTarget = 1;
                    }
                }
                else if (KeyInput.isPressed(1)) {
                    this.pendingTarget = 2;
                }
                else if (KeyInput.isPressed(2)) {
                    this.pendingTarget = 3;
                }
                else if (KeyInput.isPressed(4)) {
                    this.pendingTarget = 0;
                }
                else if (KeyInput.isPressed(8)) {
                    this.pendingTarget = 1;
                }
                else if (boundSkill >= 0) {
                    this.tryCastSkill(boundSkill);
                }
                break;
            }
            case 1:
            // While walking, only an attack press or a held direction is recognised; a bound skill
            // is tried when neither is present.
            case 13: {
                if (KeyInput.isPressed(128) || KeyInput.isPressed(16384)) {
                    this.pendingAction = 3;
                    this.pendingTarget = this.attrs[15];
                }
                else if (KeyInput.isHeld(1)) {
                    this.pendingAction = 1;
                    this.pendingTarget = 2;
                }
                else if (KeyInput.isHeld(2)) {
                    this.pendingAction = 1;
                    this.pendingTarget = 3;
                }
                else if (KeyInput.isHeld(4)) {
                    this.pendingAction = 1;
                    this.pendingTarget = 0;
                }
                else if (KeyInput.isHeld(8)) {
                    this.pendingAction = 1;
                    this.pendingTarget = 1;
                }
                else if (boundSkill >= 0) {
                    this.tryCastSkill(boundSkill);
                }
                break;
            }
            case 5: {
                // During combo variants 0 to 3, the attack key queues action 4, which
                // handleChargeState turns into a chained swing. A direction key that went down
                // this frame then overrides it with a move.
                if ((KeyInput.isHeld(16384) || KeyInput.isPressed(16384)) && (this.attackVariant == 0 || this.attackVariant == 1 || this.attackVariant == 2 || this.attackVariant == 3)) {
                    this.pendingAction = 4;
                    this.pendingTarget = this.attrs[15];
                }
                if (this.attackVariant == 0 || this.attackVariant == 1 || this.attackVariant == 2 || this.attackVariant == 3) {
                    if (KeyInput.isPressed(1)) {
                        this.pendingTarget = 2;
                        this.pendingAction = 1;
                    }
                    else if (KeyInput.isPressed(2)) {
                        this.pendingTarget = 3;
                        this.pendingAction = 1;
                    }
                    else if (KeyInput.isPressed(8)) {
                        this.pendingTarget = 1;
                        this.pendingAction = 1;
                    }
                    else if (KeyInput.isPressed(4)) {
                        this.pendingTarget = 0;
                        this.pendingAction = 1;
                    }
                    else if (boundSkill >= 0) {
                        this.tryCastSkill(boundSkill);
                    }
                    if (this.attrs[15] != this.pendingTarget && this.pendingTarget != -1) {
                        // turning must not move the hero
                        final short posY = this.pos[1];
                        final short posX = this.pos[0];
                        this.setFacingTo(this.pendingTarget);
                        this.pos[1] = posY;
                        this.pos[0] = posX;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Key 16 toggles tipToggle between 0 and 1. At 0 the method returns at once.
        if (KeyInput.isPressed(16)) {
            ++GameContext.tipToggle;
            if (GameContext.tipToggle > 1) {
                GameContext.tipToggle = 0;
            }
            switch (GameContext.tipToggle) {
                case 0: {
                    GameContext.tipShown = false;
                    GameContext.tipVisible = false;
                    return;
                }
                case 1: {
                    GameContext.tipShown = false;
                    GameContext.tipVisible = true;
                    break;
                }
            }
        }
    }

    /**
     * Checks run in this order: learned, flag 16384, cooldown, stance, then cost. Skill 0 is paid
     * from the gauge stats[44] and the others from MP. castTime is lookupValue(skill, 13) times
     * 1000 / frameRate in integer steps; a value of 3 at frameRate 20 gives 3 * 50 = 150. Skills 0
     * to 3 queue actions 5, 6, 7 and 10, which the state handlers turn into attack variants 4 to
     * 7.
     */
    private void tryCastSkill(final int skill) {
        if (!DataTables.isLearned(skill)) {
            return;
        }
        // Flag 16384 blocks every attack and skill.
        if (this.hasFlag(16384)) {
            this.showMessage(-1, "\u5F53\u524D\u5730\u56FE\u4E0D\u80FD\u653B\u51FB");
            return;
        }
        if (this.skillCooldown[skill] > 0) {
            this.showMessage(-1, "\u6280\u80FD\u672A\u5C31\u7EEA");
            return;
        }
        if (skill / 4 != this.currentStance()) {
            this.showMessage(-1, "\u5F53\u524D\u4E0D\u80FD\u4F7F\u7528\u8FD9\u4E2A\u6280\u80FD");
            return;
        }
        if (skill == 0 && this.stats[44] < DataTables.skillCost(skill)) {
            this.showMessage(0, "\u6012\u6C14\u4E0D\u8DB3");
            return;
        }
        if (skill != 0 && this.stats[6] < DataTables.skillCost(skill)) {
            this.showMessage(0, "\u9B54\u6CD5\u4E0D\u8DB3");
            return;
        }
        this.castTime = (short)(DataTables.lookupValue(skill, 13) * (1000L / GameContext.frameRate));
        this.pendingTarget = this.attrs[15];
        switch (skill) {
            case 0: {
                this.pendingAction = 5;
                this.stats[44] -= DataTables.skillCost(skill);
                break;
            }
            case 1: {
                this.pendingAction = 6;
                this.stats[6] -= DataTables.skillCost(skill);
                break;
            }
            case 2: {
                this.pendingAction = 7;
                this.stats[6] -= DataTables.skillCost(skill);
                break;
            }
            case 3: {
                this.pendingAction = 10;
                this.stats[6] -= DataTables.skillCost(skill);
                break;
            }
        }
        this.skillCooldown[skill] = this.castTime;
    }

    /**
     * The reward is the actor's stats[10], doubled by a left shift when doubleExp is set, and it
     * can raise several levels at once.
     */
    public final void gainExpFrom(final Actor actor) {
        int exp = actor.stats[10];
        if (PlayerHero.doubleExp) {
            exp <<= 1;
        }
        this.stats[10] += exp;
        this.checkLevelUp();
    }

    /**
     * loadState reads fields in exactly this order. frameData is preceded by a marker, 1 when
     * present and -1 when absent. Summons are written as item indices, with -1 for an empty slot.
     * Each flag is followed by its timer and value.
     */
    public final void saveState(final DataOutputStream dataOutputStream) throws Exception {
        MathUtil.writeShorts(this.attrs, dataOutputStream);
        MathUtil.writeInts(this.stats, dataOutputStream);
        dataOutputStream.writeInt(this.tickCount);
        this.saveSlots(PlayerHero.skillBook, dataOutputStream);
        this.saveSlots(PlayerHero.itemBag, dataOutputStream);
        this.saveSlots(PlayerHero.miscBag, dataOutputStream);
        this.saveSlots(this.equipSlots, dataOutputStream);
        if (this.frameData != null) {
            dataOutputStream.writeByte(1);
            MathUtil.writeShorts(this.frameData, dataOutputStream);
        }
        else {
            dataOutputStream.writeByte(-1);
        }
        dataOutputStream.writeByte(this.comboLimit);
        MathUtil.writeShortGrid(DataTables.skillLevels, dataOutputStream);
        MathUtil.writeInts(PlayerHero.summonTicks, dataOutputStream);
        for (int i = 0; i < PlayerHero.summons.length; ++i) {
            if (PlayerHero.summons[i] != null) {
                dataOutputStream.writeShort(PlayerHero.summons[i].index);
            }
            else {
                dataOutputStream.writeShort(-1);
            }
        }
        for (int j = 0; j < this.flags.length; ++j) {
            dataOutputStream.writeBoolean(this.flags[j]);
            dataOutputStream.writeInt(this.timers[j]);
            dataOutputStream.writeShort(this.values[j]);
        }
        MathUtil.writeShortGrid(this.effectTimers, dataOutputStream);
        MathUtil.writeShorts(this.effectLeft, dataOutputStream);
        MathUtil.writeShorts(this.cooldownLeft, dataOutputStream);
        MathUtil.writeShortGrid(this.statBuffs, dataOutputStream);
        MathUtil.writeInts(this.skillCooldown, dataOutputStream);
        dataOutputStream.writeBoolean(PlayerHero.frozen);
    }

    /**
     * Each cell is a tag byte: 0 empty, 1 Drug, 2 Equipment. The tag is followed by the object's
     * index and whatever its own save method writes.
     */
    public final void saveSlots(final Object[] slots, final DataOutputStream dataOutputStream) throws Exception {
        for (int i = 0; i < slots.length; ++i) {
            final Object o;
            if ((o = slots[i]) != null) {
                if (o instanceof Drug) {
                    dataOutputStream.writeByte(1);
                    dataOutputStream.writeShort(((Drug)o).index);
                    ((Drug)o).save(dataOutputStream);
                }
                else if (o instanceof Equipment) {
                    dataOutputStream.writeByte(2);
                    dataOutputStream.writeShort(((Equipment)o).index);
                    ((Equipment)o).save(dataOutputStream);
                }
            }
            else {
                dataOutputStream.writeByte(0);
            }
        }
    }

    /**
     * resetSummons clears the current summon arrays before the saved tick counts replace
     * summonTicks. Summons are rebuilt through Drug.produce from their saved indices. When the
     * frameData marker is negative, frameData keeps its current value.
     */
    public final void loadState(final DataInputStream dataInputStream) throws Exception {
        this.attrs = MathUtil.readShorts(dataInputStream);
        this.stats = MathUtil.readInts(dataInputStream);
        this.tickCount = dataInputStream.readInt();
        this.loadSlots(PlayerHero.skillBook, dataInputStream);
        this.loadSlots(PlayerHero.itemBag, dataInputStream);
        this.loadSlots(PlayerHero.miscBag, dataInputStream);
        this.loadSlots(this.equipSlots, dataInputStream);
        if (dataInputStream.readByte() >= 0) {
            this.frameData = MathUtil.readShorts(dataInputStream);
        }
        this.comboLimit = dataInputStream.readByte();
        DataTables.skillLevels = MathUtil.readShortGrid(dataInputStream);
        this.resetSummons();
        PlayerHero.summonTicks = MathUtil.readInts(dataInputStream);
        for (int i = 0; i < PlayerHero.summons.length; ++i) {
            final short id;
            if ((id = dataInputStream.readShort()) >= 0) {
                PlayerHero.summons[i] = Drug.produce(id);
            }
            else {
                PlayerHero.summons[i] = null;
            }
        }
        for (int j = 0; j < this.flags.length; ++j) {
            this.flags[j] = dataInputStream.readBoolean();
            this.timers[j] = dataInputStream.readInt();
            this.values[j] = dataInputStream.readShort();
        }
        this.effectTimers = MathUtil.readShortGrid(dataInputStream);
        this.effectLeft = MathUtil.readShorts(dataInputStream);
        this.cooldownLeft = MathUtil.readShorts(dataInputStream);
        this.statBuffs = MathUtil.readShortGrid(dataInputStream);
        this.skillCooldown = MathUtil.readInts(dataInputStream);
        PlayerHero.frozen = dataInputStream.readBoolean();
    }

    /**
     * Rebuilds each cell from its tag through Drug.produce or Equipment.lookup plus the object's
     * own load. For any other tag the cell is left as it was and nothing further is read for it.
     */
    public final void loadSlots(final Object[] slots, final DataInputStream dataInputStream) throws Exception {
        for (int i = 0; i < slots.length; ++i) {
            switch (dataInputStream.readByte()) {
                default: {
                    continue;
                }
                case 0: {
                    slots[i] = null;
                    continue;
                }
                case 1: {
                    final Drug lookup = Drug.produce(dataInputStream.readShort());
                    lookup.load(dataInputStream);
                    slots[i] = lookup;
                    continue;
                }
                case 2: {
                    final Equipment lookup2 = Equipment.lookup(dataInputStream.readShort());
                    lookup2.load(dataInputStream);
                    slots[i] = lookup2;
                    continue;
                }
            }
        }
    }

    /**
     * Fills every ring field with -1 so drawActor treats all three afterimage records as empty.
     */
    private void clearEffectQueue() {
        for (int i = 0; i < this.effectQueue.length; ++i) {
            this.effectQueue[i] = -1;
        }
    }

    /**
     * True only in the idle, walking, dash and alternate states listed (0, 1, 3, 4, 9, 12, 13 and
     * 14).
     */
    public final boolean canMove() {
        switch (this.attrs[3]) {
            default: {
                return false;
            }
            case 0:
            case 1:
            case 3:
            case 4:
            case 9:
            case 12:
            case 13:
            case 14: {
                return true;
            }
        }
    }

    /**
     * Skill swings (variants 4 to 7) take their power from column 11 of the skill's data row
     * (skill = variant - 4); other swings use stats[8].
     */
    public final int getAttackPower() {
        if (this.attackVariant >= 4) {
            return DataTables.lookupValue(this.attackVariant - 4, 11);
        }
        return this.stats[8];
    }

    public final void resetSummons() {
        for (int i = 0; i < PlayerHero.summonTicks.length; ++i) {
            this.clearSummon(i);
        }
    }

    /**
     * An index outside the summon arrays is ignored. Unlike an expiry in tickSummons, this does
     * not revert the summon's effect.
     */
    public final void clearSummon(final int slot) {
        if (slot < 0 || slot >= PlayerHero.summonTicks.length) {
            return;
        }
        PlayerHero.summonTicks[slot] = 0;
        PlayerHero.summons[slot] = null;
    }

    /**
     * Counts each active summon down once per call. At zero its effect is reverted and the slot
     * cleared, so a slot with ticks left must hold a summon.
     */
    public final void tickSummons() {
        for (int i = 0; i < PlayerHero.summonTicks.length; ++i) {
            if (PlayerHero.summonTicks[i] > 0) {
                --PlayerHero.summonTicks[i];
                if (PlayerHero.summonTicks[i] == 0) {
                    PlayerHero.summons[i].revertEffect();
                    PlayerHero.summons[i] = null;
                }
            }
        }
    }

    /**
     * Returns -1 for a null object, 0 once placed, and 1 when the requested cell is taken or no
     * cell is free. The chosen index is stored in the object's cell or slot field, which
     * removeFromSlots later uses to find it. An explicit slot must be a valid index.
     */
    public final byte placeInSlot(final Object[] slots, final Object o, final int slot) {
        if (o == null) {
            return -1;
        }
        if (slot != -1) {
            if (slots[slot] == null) {
                slots[slot] = o;
                if (o instanceof Drug) {
                    ((Drug)o).cell = (short)slot;
                }
                else if (o instanceof Equipment) {
                    ((Equipment)o).slot = (short)slot;
                }
                return 0;
            }
            return 1;
        }
        else {
            for (int i = 0; i < slots.length; ++i) {
                if (slots[i] == null) {
                    slots[i] = o;
                    if (o instanceof Drug) {
                        ((Drug)o).cell = (short)i;
                    }
                    else if (o instanceof Equipment) {
                        ((Equipment)o).slot = (short)i;
                    }
                    return 0;
                }
            }
            return 1;
        }
    }

    /**
     * Finds the object by its recorded index rather than by searching, and clears whatever sits at
     * that index. Only a Drug has its index reset to -1.
     */
    public final void removeFromSlots(final Object[] slots, final Object o) {
        short slot;
        if (o instanceof Drug) {
            slot = ((Drug)o).cell;
        }
        else {
            if (!(o instanceof Equipment)) {
                System.out.println("error >> deleteFromBasket(Object[] goods,Object obj)\u60F3\u5220\u9664\u4E00\u4E2A\u4E0D\u77E5\u9053\u4EC0\u4E48\u7C7B\u578B\u7684\u4E1C\u897F");
                return;
            }
            slot = ((Equipment)o).slot;
        }
        // A removed Drug also loses its quick binding in shortcutItems.
        if (slots[slot] instanceof Drug) {
            ((Drug)slots[slot]).cell = -1;
            if (((Drug)slots[slot]).shortcut != -1) {
                PlayerHero.shortcutItems[((Drug)slots[slot]).shortcut] = -1;
            }
        }
        slots[slot] = null;
    }

    public final int countEmptyCells(final Object[] slots) {
        int count = 0;
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] == null) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Rectangles 0 to 3 come from layout group 3, entries 6 to 9, and rectangle 4 from entry 16.
     */
    public static final void loadHudRects() {
        PlayerHero.hudRects = new short[5][4];
        for (int i = 0; i < PlayerHero.hudRects.length - 1; ++i) {
            PlayerHero.hudRects[i] = MenuLayout.rectOf(3, 6 + i);
        }
        PlayerHero.hudRects[4] = MenuLayout.rectOf(3, 16);
    }

    /**
     * Writes quickKeys, then the four shortcut entries as shorts, with -1 for an unbound entry.
     */
    public final void saveBindings(final DataOutputStream dataOutputStream) throws Exception {
        MathUtil.writeInts(PlayerHero.quickKeys, dataOutputStream);
        for (int i = 0; i < PlayerHero.shortcutItems.length; ++i) {
            if (PlayerHero.shortcutItems[i] != -1) {
                dataOutputStream.writeShort(PlayerHero.shortcutItems[i]);
            }
            else {
                dataOutputStream.writeShort(-1);
            }
        }
    }

    /**
     * A negative saved entry leaves the current shortcut untouched instead of writing -1 into it.
     */
    public final void loadBindings(final DataInputStream dataInputStream) throws Exception {
        PlayerHero.quickKeys = MathUtil.readInts(dataInputStream);
        for (int i = 0; i < PlayerHero.shortcutItems.length; ++i) {
            final short value;
            if ((value = dataInputStream.readShort()) >= 0) {
                PlayerHero.shortcutItems[i] = value;
            }
        }
    }

    /**
     * Checks bind keys 256, 512, 32 and 64 in that order and returns the skill bound to the first
     * one pressed that has a skill. Returns -1 when none does.
     */
    public final int findBoundSkill() {
        for (int i = 0; i < PlayerHero.bindKeys.length; ++i) {
            if (KeyInput.isPressed(PlayerHero.bindKeys[i]) && PlayerHero.quickKeys[i] >= 0) {
                return PlayerHero.quickKeys[i];
            }
        }
        return -1;
    }

    public final void drawBindings(final Graphics graphics) {
        MathUtil.fillColorPanel(graphics, PlayerHero.hudRects[4], 0);
        // Example: quickKeys[0] is 3 and comboStage is 1, giving icon 2500 + 3 + 1 + 1 = 2505.
        MenuLayout.drawIcon(graphics, 2500 + PlayerHero.quickKeys[0] + this.comboStage + 1, PlayerHero.hudRects[4]);
        for (int i = 0; i < PlayerHero.quickKeys.length; ++i) {
            if (PlayerHero.quickKeys[i] != -1 && DataTables.isLearned(i)) {
                MenuLayout.drawIcon(graphics, 2500 + PlayerHero.quickKeys[i], PlayerHero.hudRects[i]);
                if (this.skillCooldown[PlayerHero.quickKeys[i]] > 0) {
                    final int total;
                    // total is the full cooldown length, worked out the same way as castTime; a
                    // total of 0 or less skips the overlay.
                    if ((total = (int)(DataTables.lookupValue(PlayerHero.quickKeys[i], 13) * (1000L / GameContext.frameRate))) <= 0) {
                        continue;
                    }
                    final int remaining = this.skillCooldown[PlayerHero.quickKeys[i]];
                    // shade the part of the icon that is still cooling down
                    MathUtil.fillColorRect(graphics, new short[] { (short)(PlayerHero.hudRects[i][0] + 2), (short)(PlayerHero.hudRects[i][1] + 2 + (PlayerHero.hudRects[i][3] - 4) - (PlayerHero.hudRects[i][3] - 4) * remaining / total), (short)(PlayerHero.hudRects[i][2] - 4), (short)((PlayerHero.hudRects[i][3] - 4) * remaining / total) }, -1879048192);
                }
            }
            // Dims any key whose skill / 5 differs from the current stance.
            if (PlayerHero.quickKeys[i] / 5 != this.currentStance()) {
                MathUtil.fillColorRect(graphics, PlayerHero.hudRects[i], Integer.MIN_VALUE);
            }
        }
    }

    /**
     * Each active effect is drawn only when it has a sprite id (every id in effectIds is -1). Its
     * count then drops by one per call, and on reaching 0 it empties the afterimage ring and calls
     * endEffect. cooldownLeft counts down once per call too.
     */
    public final void drawEffects(final Graphics graphics, final int x, final int y) {
        for (int i = 0; i < this.effectLeft.length; ++i) {
            if (this.effectLeft[i] > 0) {
                if (PlayerHero.effectIds[i] != -1) {
                    final Sprite sprite = GameContext.sprites[1];
                    sprite.advanceFrame(PlayerHero.effectIds[i], this.effectTimers[i]);
                    sprite.drawSprite(graphics, PlayerHero.effectIds[i], this.effectTimers[i][0], x, y, false);
                }
                --this.effectLeft[i];
                if (this.effectLeft[i] == 0) {
                    this.clearEffectQueue();
                    this.endEffect(i);
                }
            }
        }
        for (int j = 0; j < this.cooldownLeft.length; ++j) {
            if (this.cooldownLeft[j] > 0) {
                --this.cooldownLeft[j];
            }
        }
    }

    /**
     * Effect 3 also removes flag 4096 and shows a message. When the effect's count is 0 or more,
     * it is zeroed, the five statBuffs amounts are taken back off their stats and the afterimage
     * trail (stats[39]) is switched off. statBuffs itself is left as it was.
     */
    public final void endEffect(final int effect) {
        if (effect == 3 && this.hasFlag(4096)) {
            this.clearFlag(4096);
            this.showMessage(0, "\u65E0\u654C\u6548\u679C\u7ED3\u675F");
        }
        if (this.effectLeft[effect] >= 0) {
            this.effectLeft[effect] = 0;
            this.stats[36] -= this.statBuffs[effect][4];
            this.stats[37] -= this.statBuffs[effect][3];
            this.stats[2] -= this.statBuffs[effect][2];
            this.stats[8] -= this.statBuffs[effect][0];
            this.stats[9] -= this.statBuffs[effect][1];
            this.stats[39] = 0;
        }
    }

    static {
        PlayerHero.doubleExp = false;
        // Every weapon number maps to sprite 1.
        PlayerHero.weaponSprites = new short[] { 1, 1, 1, 1, 1 };
        PlayerHero.summonTicks = new int[5];
        PlayerHero.summons = new Drug[5];
        PlayerHero.skillBook = new Equipment[60];
        itemBag = new Drug[60];
        PlayerHero.itemBagSize = 60;
        PlayerHero.miscBag = new Object[60];
        PlayerHero.miscBagSize = 60;
        bindKeys = new int[] { 256, 512, 32, 64 };
        PlayerHero.shortcutItems = new int[4];
        // The four HUD cells default to skills 3, 0, 1 and 2.
        PlayerHero.quickKeys = new int[] { 3, 0, 1, 2 };
        effectIds = new short[] { -1, -1, -1, -1 };
        // Rows 10 to 15 are empty, and row 16 serves wait state 16.
        frameTable = new short[][] { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17, 18, 18, 19, 20, 48, 48, 49, 50, 21, 21, 22, 23, 24, 24, 25, 26, 27, 27, 28, 29 }, { 31, 31, 32, 33, 34, 34, 35, 36 }, { 0, 0, 1, 2 }, { 40, 40, 41, 42 }, { 6, 6, 7, 8 }, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], { 37, 37, 38, 39 } };
        PlayerHero.moveMode = 0;
    }
}
