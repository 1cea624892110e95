/*
 * Spawns a dropped pickup into a free GameContext.items slot and throws it out in six shrinking
 * moves. It then waits for the hero to touch it. create fills attrs (attrs[1] the slot, attrs[7]
 * the sprite frame, attrs[8] and attrs[9] the position) and picks a Drug by kind. update runs the
 * launch phase first and then the pickup phase. On contact it hands the drug to
 * PlayerHero.useItem, and it clears the slot on pickup or timeout.
 */
import javax.microedition.lcdui.Graphics;

public final class Item extends Actor {
    private Drug drug;
    private int phase;
    private int kind;
    private int angle;
    private int dx;
    private int dy;
    private int stepIndex;
    /**
     * Step lengths are used from the last entry down, so a launch moves by 8, 8, 4, 3, 2, 1.
     */
    public static final int[] speeds = {1, 2, 3, 4, 8, 8};
    /**
     * Counts down in pickup-phase updates; starting from 180, the slot is cleared on the 181st.
     */
    private int lifetime = 180;
    private boolean active;

    public Item() {

    }

    public final static Item create(byte kind, int itemIndex) {
        int id;
        if ((id = GameContext.findFreeItemSlot()) == -1) {
            return null;
        }

        Item item = new Item();
        GameContext.items[id] = item;
        item.attrs = new short[16];
        item.attrs[0] = 3;
        // The slot index lets update null its own entry in GameContext.items.
        item.attrs[1] = (short) id;
        item.attrs[4] = 50;
        item.attrs[5] = -1;
        item.attrs[6] = 0;
        item.attrs[7] = 0;
        item.attrs[8] = 0;
        item.attrs[9] = 0;
        item.setFlag(8);
        item.setFlag(16);
        item.active = true;
        item.phase = 0;
        item.angle = MathUtil.random(256);
        // Launch starts from the last speeds entry and walks down to index 0, six moves in all.
        item.stepIndex = speeds.length - 1;
        item.dx = MathUtil.cosScaled(speeds[item.stepIndex], item.angle);
        item.dy = MathUtil.sinScaled(speeds[item.stepIndex], item.angle);
        // 根据类型设置纹理种类
        switch (kind) {
            case -1:
                System.out.println("你看到我说明掉落物品类型出问题了:)");
                break;
            case 1:
                // Each group of three drug indices shares a base frame, e.g. index 4 gives 9,
                // which becomes 10 once the launch ends. Indices above 17 leave the frame at 0.
                if (itemIndex >= 0 && itemIndex <= 2) {
                    item.attrs[7] = 7;
                }
                if (itemIndex >= 3 && itemIndex <= 5) {
                    item.attrs[7] = 9;
                }
                if (itemIndex >= 6 && itemIndex <= 8) {
                    item.attrs[7] = 11;
                }
                if (itemIndex >= 9 && itemIndex <= 11) {
                    item.attrs[7] = 13;
                }
                if (itemIndex >= 12 && itemIndex <= 14) {
                    item.attrs[7] = 15;
                }
                if (itemIndex == 15) {
                    item.attrs[7] = 19;
                }
                if (itemIndex == 16) {
                    item.attrs[7] = 17;
                }
                if (itemIndex == 17) {
                    item.attrs[7] = 21;
                }
                item.drug = Drug.produce(itemIndex);
                item.kind = 1;
                break;
            case 2:
                item.attrs[7] = 11;
                item.kind = 2;
                item.drug = Drug.produce(6);
                break;
        }
        return item;
    }

    /**
     * Positions the item only when a slot was found; otherwise null passes through.
     */
    public final static Item createAt(byte kind, int itemId, short x, short y) {
        final Item item = create(kind, itemId);
        if (item != null) {
            item.setPosition(x, y);
        }
        return item;
    }

    public final boolean update() {
        if (phase == 0) {
            short x = attrs[8];
            short y = attrs[9];
            short curX = (short) (x + this.dx);
            short curY = (short) (y + this.dy);
            // A move lands only where blockAt returns 0. A blocked move keeps the position and
            // only turns the angle.
            if (CollisionMap.blockAt(curX, curY) == 0) {
                attrs[8] = curX;
                attrs[9] = curY;
            } else {
                // A blocked move mirrors angle about 128, e.g. 40 becomes 88 and 200 becomes
                // 72.
                this.angle = 128 > this.angle ? 128 - this.angle : this.angle - 128;
            }
            // After the sixth move stepIndex goes negative, which starts the pickup phase and
            // advances the frame. Otherwise the next, smaller step is computed from the possibly
            // mirrored angle.
            stepIndex--;
            if (stepIndex < 0) {
                phase = 1;
                attrs[7]++;
            } else {
                dx = MathUtil.cosScaled(speeds[stepIndex], angle);
                dy = MathUtil.sinScaled(speeds[stepIndex], angle);
            }
            return true;
        }
        boolean release = false;
        boolean drop = false;

        // Contact is a box test: both axis distances must be under the collision map's hit size.
        if (Math.abs(getPlayer().attrs[8] - attrs[8]) < CollisionMap.hitWidth()
            &&Math.abs(getPlayer().attrs[9] - attrs[9]) < CollisionMap.hitHeight()) {

            switch (kind) {
                case 1:
                    getPlayer().useItem(this.drug);
                    break;
                case 2:
                    getPlayer().useItem(this.drug);
                    break;
            }
            release = true;

        }
        lifetime--;
        if (lifetime < 0) {
            release = true;
        }

        if (release) {
            // Clearing the slot is what removes the item; update still returns true.
            GameContext.items[this.attrs[1]] = null;
        }

        return true;
    }

    public final PlayerHero getPlayer() {
        return GameContext.hero;
    }

    public final void init() {

    }

    public final void release() {

    }

    public final void paint(Graphics graphics, int absx, int absy) {
        super.paint(graphics, absx, absy);
    }
}
