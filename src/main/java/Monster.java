/**
 * A plain enemy (type 1). It stands until the hero comes within sight, walks to it, swings when
 * the hero is in reach, and when it falls gives its exp, drops an item and is removed.
 */
public final class Monster extends Actor {
    /**
     * Animation of states 0 stand, 1 walk, 5 swing and 6 hit on sheet 2.
     */
    private static final short[] stateAnims = { 0, 1, 0, 0, 0, 2, 3 };
    private final short[] figures;

    /**
     * A monster of the given DataTables.monsters row, standing at (x, y) in actors[slot].
     */
    public Monster(final int type, final int slot, final int x, final int y) {
        this.figures = DataTables.monsters[type];
        this.attrs = new short[16];
        this.attrs[0] = 1;
        this.attrs[1] = (short) slot;
        this.attrs[2] = 8 | 16;
        this.attrs[6] = 2;
        this.attrs[15] = 3;
        this.stats = new int[38];
        this.stats[4] = this.figures[0];
        this.stats[5] = this.figures[0];
        this.stats[8] = this.figures[1];
        this.stats[9] = this.figures[2];
        this.stats[10] = this.figures[3];
        this.stats[36] = 2;
        this.setPosition((short) x, (short) y);
        this.changeState((short) 0);
    }

    public final void updateFrame() {
        this.setFrame(stateAnims[this.attrs[3]]);
    }

    public final boolean tickUpdate() {
        if (this.hasFlag(128)) {
            GameContext.hero.gainExpFrom(this);
            // Drop kind 1 is any of the item rows 0-17, kind 2 always row 6.
            Item.createAt((byte) this.figures[5], MathUtil.random(18), this.attrs[8], this.attrs[9]);
            this.setFlag(256);
            GameContext.actors[this.attrs[1]] = null;
            return true;
        }
        return super.tickUpdate();
    }

    /**
     * Standing: turns to the hero, swings once it is in reach and this has stood 10 ticks, else
     * walks to a hero within 120 px.
     */
    public final void handleAttackState() {
        ++this.idleTicks;
        final PlayerHero hero = GameContext.hero;
        if (hero.hasFlag(128)) {
            return;
        }
        this.faceHero(hero);
        if (this.inReach(hero)) {
            if (this.idleTicks >= 10) {
                this.changeState((short) 5);
            }
        } else if (Math.abs(hero.getX() - this.getX()) < 120 && Math.abs(hero.getY() - this.getY()) < 120) {
            this.changeState((short) 1);
        }
    }

    public final void handleMoveState() {
        final PlayerHero hero = GameContext.hero;
        this.faceHero(hero);
        if (this.inReach(hero) || hero.hasFlag(128)) {
            this.changeState((short) 0);
            return;
        }
        this.moveFacing(this.attrs[15]);
    }

    /**
     * The swing hits the hero once, at its last frame, if the hero is still in reach.
     */
    public final void handleChargeState() {
        if (this.hasFinished() && GameContext.hero.canTarget(new Collision(this.getAttackBox()))) {
            GameContext.hero.attackTarget(this);
        }
        this.idle();
    }

    public final void handleMiscState() {
        this.recoilMotion();
        this.idle();
    }

    public final int getHitMode() {
        return this.figures[4];
    }

    private boolean inReach(final Actor hero) {
        return MathUtil.rectsOverlap(this.getAttackBox(), hero.getBounds());
    }

    private void faceHero(final Actor hero) {
        final short dir = this.towards(hero);
        if (dir != this.attrs[15]) {
            this.setFacingTo(dir);
        }
    }

    /**
     * The facing that points most straight at the hero.
     */
    private short towards(final Actor hero) {
        final int dx = hero.getX() - this.getX();
        final int dy = hero.getY() - this.getY();
        if (Math.abs(dx) >= Math.abs(dy)) {
            return (short) (dx < 0 ? 0 : 1);
        }
        return (short) (dy < 0 ? 2 : 3);
    }
}
