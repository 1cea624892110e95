import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A piece of equipment: one row of DataTables.itemEffects, the twin of Drug.
 */
public final class Equipment {
    /**
     * Not written by save or read by load, like Drug.index.
     */
    public short index;
    /**
     * The cell it stands in, -1 for none.
     */
    public short slot;
    public boolean equipped;
    /**
     * The sprite patch {cell, high, low} getEffect last gave, or null.
     */
    public short[] effect;

    private Equipment() {
    }

    /**
     * Null when id is out of range.
     */
    public static final Equipment lookup(final int id) {
        if (id < 0 || id >= DataTables.itemEffects.length) {
            return null;
        }
        final Equipment equipment = new Equipment();
        equipment.index = (short) id;
        equipment.slot = -1;
        return equipment;
    }

    /**
     * DataTables.none for a column the row does not have.
     */
    public final int getStat(final int col) {
        if (col >= 0 && col < DataTables.itemEffects[this.index].length) {
            return DataTables.itemEffects[this.index][col];
        }
        return DataTables.none;
    }

    /**
     * The sprite patch worn in slot mode 0 or 2, from columns 22-24 (cell, high, low): mode 2,
     * the second hand, patches the cell two further on, and the bonus shifts low. Null when the
     * row has no patch (cell -1).
     */
    public final short[] getEffect(final int bonus, final int mode) {
        if (this.getStat(22) < 0) {
            return null;
        }
        this.effect = new short[] { (short) (this.getStat(22) + mode), (short) this.getStat(23), (short) (this.getStat(24) + bonus) };
        return this.effect;
    }

    /**
     * Field order here must match load.
     */
    public final void save(final DataOutputStream out) throws Exception {
        out.writeShort(this.slot);
        out.writeBoolean(this.equipped);
    }

    public final void load(final DataInputStream in) throws Exception {
        this.slot = in.readShort();
        this.equipped = in.readBoolean();
    }
}
