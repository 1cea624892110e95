/**
 * The game's tables: drugs (Drug), equipment (Equipment), skills and monsters.
 */
public final class DataTables {
    /**
     * Marks a stat that a row does not have.
     */
    public static final short none = -32768;
    public static final String[] drugNames = { "\u5c0f\u8fd8\u4e39", "\u4e2d\u8fd8\u4e39", "\u5927\u8fd8\u4e39", "\u5c0f\u56de\u6c14\u4e39", "\u4e2d\u56de\u6c14\u4e39", "\u5927\u56de\u6c14\u4e39", "\u7ecf\u9a8c\u4e39", "\u5927\u7ecf\u9a8c\u4e39", "\u529f\u52cb\u4ee4", "\u529b\u91cf\u4e39",
            "\u575a\u97e7\u4e39", "\u53cc\u8865\u4e39", "\u8840\u4e4b\u788e\u7247", "\u6c14\u4e4b\u788e\u7247", "\u529f\u52cb\u724c", "\u5175\u4e66", "\u91d1\u521b\u836f", "\u4ed9\u4e39", "\u4fe1\u7269", "\u65e0\u654c\u4e39" };
    /**
     * One row per drug. Columns: 0 type, 1 blood shard, 2 attack, 3 defence, 4 hp, 5 mp, 6 exp, 7
     * skill, 8 duration, 9 price, 10 merit, 11 misc-bag flag, 12 qi shard. Types: 0 potion, 1
     * lasting gain, 7 exp, 8 quest item, 9 shard, 11 merit, 12 book, 101 invincibility.
     */
    public static final short[][] drugTable = {
            { 0, 0, 0, 0, 50, 0, 0, 0, 0, 10, 0, 0, 0 }, { 0, 0, 0, 0, 150, 0, 0, 0, 0, 30, 0, 0, 0 },
            { 0, 0, 0, 0, 300, 0, 0, 0, 0, 60, 0, 0, 0 }, { 0, 0, 0, 0, 0, 30, 0, 0, 0, 10, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 80, 0, 0, 0, 30, 0, 0, 0 }, { 0, 0, 0, 0, 0, 150, 0, 0, 0, 60, 0, 0, 0 },
            { 7, 0, 0, 0, 0, 0, 10, 0, 0, 20, 0, 0, 0 }, { 7, 0, 0, 0, 0, 0, 30, 0, 0, 50, 0, 0, 0 },
            { 11, 0, 0, 0, 0, 0, 0, 0, 0, 40, 5, 0, 0 }, { 1, 0, 2, 0, 0, 0, 0, 0, 0, 80, 0, 0, 0 },
            { 1, 0, 0, 2, 0, 0, 0, 0, 0, 80, 0, 0, 0 }, { 0, 0, 0, 0, 100, 50, 0, 0, 0, 50, 0, 0, 0 },
            { 9, 1, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0 }, { 9, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 1 },
            { 11, 0, 0, 0, 0, 0, 0, 0, 0, 100, 20, 0, 0 }, { 12, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 0 },
            { 0, 0, 0, 0, 80, 0, 0, 0, 0, 20, 0, 0, 0 }, { 0, 0, 0, 0, 500, 300, 0, 0, 0, 200, 0, 0, 0 },
            { 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 }, { 101, 0, 0, 0, 0, 0, 0, 0, 160, 100, 0, 0, 0 } };
    /**
     * The hero stat each drug column adds to, -1 for none: 46 and 47 are the blood and qi shards,
     * 11 merit.
     */
    public static final short[] drugStats = { -1, 46, 8, 9, 4, 6, 10, -1, -1, -1, 11, -1, 47 };
    /**
     * One row per piece of equipment. Columns: 0 type (0 weapon), 1 price, 2 attack, 3 defence, 4
     * max hp, 5 speed, 6 max mp, 22-24 sprite patch (cell, high, low; cell -1 for none); none for
     * a stat the piece does not have.
     */
    public static final short[][] itemEffects = {
            { 0, 100, 10, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, 0, 7, 0 },
            { 1, 80, none, 8, 50, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, -1, 0, 0 },
            { 2, 120, none, none, none, 3, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, -1, 0, 0 },
            { 3, 150, none, none, none, none, 40, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, -1, 0, 0 } };
    /**
     * The hero stat each equipment column adds to, -1 for none.
     */
    public static final short[] statIndex = { -1, -1, 8, 9, 5, 2, 7, -1, -1, -1, -1, -1, -1, 17, 18, 19, -1, 20, 23, 25, -1, 24, -1, -1, -1 };
    /**
     * [skill][level - 1] = {value, id} of the skill's effect.
     */
    public static final short[][][] skillEffects = { { { 10, 1 }, { 20, 1 }, { 30, 1 } }, { { 10, 2 }, { 20, 2 }, { 30, 2 } },
            { { 10, 3 }, { 20, 3 }, { 30, 3 } }, { { 10, 4 }, { 20, 4 }, { 30, 4 } } };
    /**
     * Per skill: {level, learned}. Skills start learned at level 0 and reach level 2. Saved with
     * the hero.
     */
    public static short[][] skillLevels = { { 0, 1 }, { 0, 1 }, { 0, 1 }, { 0, 1 } };
    /**
     * [skill][level] = columns; 11 power, 12 cost (rage for skill 0, mp for the others), 13
     * cooldown in 2.5 s steps, 16 points to the next level (0 at the top level).
     */
    private static final short[][][] skills = {
            { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 30, 1, 0, 0, 10 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 80, 30, 1, 0, 0, 20 },
                    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 30, 1, 0, 0, 0 } },
            { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 20, 1, 0, 0, 10 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 65, 20, 1, 0, 0, 20 },
                    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 80, 20, 1, 0, 0, 0 } },
            { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 70, 30, 2, 0, 0, 10 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 90, 30, 2, 0, 0, 20 },
                    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 110, 30, 2, 0, 0, 0 } },
            { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 90, 40, 3, 0, 0, 10 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 115, 40, 3, 0, 0, 20 },
                    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 140, 40, 3, 0, 0, 0 } } };
    /**
     * The rows of the shard screen (menu 23), which show skills 1, 2, 3 and 0.
     */
    private static final String[] categoryNames = { "\u65cb\u98ce\u65a9\uff1a\u8017\u6c14\u529b\uff0c\u6a2a\u626b\u8eab\u524d\u4e4b\u654c", "\u7834\u519b\uff1a\u8017\u6c14\u529b\uff0c\u5288\u5f00\u4e00\u7ebf\u654c\u9635", "\u5929\u7f61\uff1a\u8017\u6c14\u529b\uff0c\u5a01\u529b\u6700\u5927\u7684\u4e00\u51fb",
            "\u6012\u65a9\uff1a\u8017\u6012\u6c14\uff0c\u53d7\u51fb\u4e0e\u6740\u654c\u53ef\u79ef\u6512\u6012\u6c14" };
    /**
     * Per monster type: hp, attack, defence, exp, how its hits throw (0 recoil, 2 knock down),
     * drop kind (Item.create).
     */
    public static final short[][] monsters = { { 60, 24, 6, 4, 0, 1 }, { 150, 40, 12, 12, 2, 2 } };

    private DataTables() {
    }

    public static final int skillValueAt(final int skill, final int level, final int col) {
        return skills[skill][level][col];
    }

    /**
     * The column's value at the skill's current level.
     */
    public static final int lookupValue(final int skill, final int col) {
        return skillValueAt(skill, skillLevel(skill), col);
    }

    public static final int skillCost(final int skill) {
        return lookupValue(skill, 12);
    }

    public static final int skillLevel(final int skill) {
        return skillLevels[skill][0];
    }

    public static final boolean isLearned(final int skill) {
        return skillLevels[skill][1] != 0;
    }

    public static final boolean isMaxed(final int skill) {
        return skillLevel(skill) >= skills[skill].length - 1;
    }

    public static final void levelUp(final int skill) {
        if (!isMaxed(skill)) {
            ++skillLevels[skill][0];
        }
    }

    public static final String categoryName(final int row) {
        return categoryNames[row];
    }
}
