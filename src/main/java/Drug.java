/*
 * Wraps one row of DataTables.drugTable as a drug. produce checks the row index and copies the
 * name and price. getStat reads the row's columns, and isConsumable and revertEffect branch on
 * column 0. save and load stream only the per-instance fields. The constructor is private, so
 * instances come from produce.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

// 定义物品元素

public final class Drug {
    /**
     * Row in DataTables.drugTable and drugNames that every stat lookup uses; save does not write
     * it.
     */
    public short index;                 // 索引
    private String name;
    public short price;                 // 价格
    public byte shortcut;
    public short cell;
    public static final short[] effectTypes = {0, 1, 2, 3};
    static {
        int[] ids = {2, 3, 4, 5, 6, 7, 8};
        String[] names = {
                "攻+",
                "防+",
                "命+",
                "魔+",
                "经验+",
                "提升技能",
                "效果持续时间"
        };
        String[] colorTags = {
                "[/c=5666]",
                "[/c=1254]",
                "[/c=16711680]",
                "[/c=24828]",
                "[/c=25698]",
                "[/c=25698]",
                "[/c=5437048]"
        };
    }

    private Drug() {
    }

    /**
     * 生成一个药水
     *
     * @param index 索引
     * @return Drug
     */
    public final static Drug produce(int index) {
        // An out-of-range index prints an error and returns null, so callers such as Item.create
        // may hold a null drug.
        if (index < 0 || index >= DataTables.drugTable.length) {
            System.out.println("error:Drug->produceDrug(int id):id is error!");
            return null;
        }
        Drug drug = new Drug();
        drug.index = (short) index;
        drug.name = DataTables.drugNames[index];
        // Price comes from column 9 of the row.
        drug.price = DataTables.drugTable[index][9];
        // -1 in cell and shortcut marks a fresh drug that is not yet assigned.
        drug.cell = -1;
        drug.shortcut = -1;
        return drug;
    }

    /**
     * True when column 0 equals any effectTypes entry, e.g. 2 gives true while 101 gives false.
     */
    public final boolean isConsumable() {
        boolean effect = false;
        for (int j = 0; j < effectTypes.length; j++) {
            if (getStat(0) == effectTypes[j]) {
                effect = true;
            }
        }

        return effect;
    }

    /**
     * Columns 0 to 12 come from this row; any other index returns Integer.MIN_VALUE as an
     * out-of-range marker.
     */
    public final int getStat(int index) {
        if (index >= 0 && index < 13) {
            return DataTables.drugTable[this.index][index];
        } else {
            return Integer.MIN_VALUE;
        }
    }

    // 撤销药水效果
    public final void revertEffect() {
        switch (getStat(0)) {
            case 0:
            case 1:
            case 2: {
                // For types 0 to 2, walks every column; getStat turns columns past 12 into
                // Integer.MIN_VALUE, so they are skipped.
                for (int i = 0; i < DataTables.drugTable[index].length; i++) {
                    if (getStat(i) != Integer.MIN_VALUE) {
                        // A drugStats entry of -1 means the column does not touch a player stat.
                        short attrIndex = DataTables.drugStats[i];
                        if (attrIndex != -1) {
                            // Subtracts the column value from the mapped hero stat.
                            GameContext.hero.stats[attrIndex] -= getStat(i);
                        }
                    }
                }
                return;
            }
            // Type 101 clears hero flag 4096 and shows a message; other types do nothing.
            case 101:
                GameContext.hero.clearFlag(4096);
                GameContext.hero.showMessage(0, "无敌效果结束");
                break;
        }
    }

    /**
     * Writes name, price, shortcut and cell in this order; load must read the same order and
     * types.
     */
    public final void save(DataOutputStream out) throws Exception {
        out.writeUTF(this.name);
        out.writeShort(this.price);
        out.writeByte(this.shortcut);
        out.writeShort(this.cell);
    }

    public final void load(DataInputStream in) throws Exception {
        this.name = in.readUTF();
        this.price = in.readShort();
        this.shortcut = in.readByte();
        this.cell = in.readShort();
    }
}
