import javax.microedition.lcdui.Graphics;

/**
 * Base of everything that lives on the stage: the hero, monsters, items and the camera mount.
 * attrs: [0] type, [1] slot in its GameContext array, [2] flag bits, [3] state, [6] sprite sheet
 * (-1 none), [7] animation, [8] x, [9] y (the feet), [15] facing 0 left 1 right 2 up 3 down.
 * stats: [4]/[5] hp and max, [6]/[7] mp and max, [8] attack, [9] defence, [10] exp, [36] move step.
 * Flag bits: 8 active, 16 on the minimap, 128 dead, 256 gone, 4096 invincible, 16384 may not
 * attack.
 */
public class Actor {
    // Step of each facing: left, right, up, down.
    private static final int[] stepX = { -1, 1, 0, 0 };
    private static final int[] stepY = { 0, 0, -1, 1 };
    public short[] attrs;
    public int[] stats;
    /**
     * Parallel status arrays: whether status i is on, its timer and its value.
     */
    public boolean[] flags;
    public int[] timers;
    public short[] values;
    /**
     * {frame, tick} of the current animation.
     */
    public short[] pos;
    public short[] frameData;
    /**
     * The direction this actor is knocked in when hit.
     */
    public short knockDir;
    public int attackVariant;
    public int subState;
    public int targetX;
    public int targetY;
    public boolean ready;
    public int idleTicks;
    public short castTime;
    private int frameDelay;
    private int frameClock;
    private boolean animEnded;
    private boolean endedNow;
    private short[] hitBox;
    private int hitTicks;

    public Actor() {
        this.flags = new boolean[4];
        this.timers = new int[4];
        this.values = new short[4];
        this.pos = new short[2];
        this.frameDelay = 50;
    }

    public final boolean hasFlag(final int bit) {
        return (this.attrs[2] & bit) != 0;
    }

    public final void setFlag(final int bit) {
        this.attrs[2] |= bit;
    }

    public final void clearFlag(final int bit) {
        this.attrs[2] &= ~bit;
    }

    public final void setPosition(final short x, final short y) {
        this.attrs[8] = x;
        this.attrs[9] = y;
    }

    public final int getX() {
        return this.attrs[8];
    }

    public final int getY() {
        return this.attrs[9];
    }

    /**
     * The body, 20 px wide and 24 high, standing on its feet.
     */
    public final short[] getBounds() {
        return new short[] { (short) (this.attrs[8] - 10), (short) (this.attrs[9] - 24), (short) (this.attrs[8] + 10), this.attrs[9] };
    }

    /**
     * What a swing reaches: 30 px in front of the body, by facing.
     */
    public final short[] getAttackBox() {
        final int x = this.attrs[8];
        final int y = this.attrs[9];
        switch (this.attrs[15]) {
            case 0:
                return new short[] { (short) (x - 30), (short) (y - 24), (short) x, (short) y };
            case 1:
                return new short[] { (short) x, (short) (y - 24), (short) (x + 30), (short) y };
            case 2:
                return new short[] { (short) (x - 12), (short) (y - 44), (short) (x + 12), (short) (y - 12) };
            default:
                return new short[] { (short) (x - 12), (short) (y - 12), (short) (x + 12), (short) (y + 18) };
        }
    }

    public void changeState(final short state) {
        this.attrs[3] = state;
        this.idleTicks = 0;
        this.updateFrame();
    }

    /**
     * Restarts the current animation; subclasses pick the animation of their state.
     */
    public void updateFrame() {
        this.setFrame(this.attrs[7]);
    }

    public final void setFrame(final short anim) {
        this.attrs[7] = anim;
        this.pos[0] = 0;
        this.pos[1] = 0;
        this.frameClock = 0;
        this.animEnded = false;
    }

    /**
     * How long one animation tick lasts, in ms.
     */
    public final void setFrameDelay(final short ms) {
        this.frameDelay = ms;
    }

    /**
     * Advances the animation, then hands the state to its handler: 0 handleAttackState, 1
     * handleMoveState, 5 handleChargeState, 6 handleMiscState, 2, 3, 4 and 7 handleIdle. Returns
     * false for any other state, which the subclass handles itself.
     */
    public boolean tickUpdate() {
        this.endedNow = false;
        if (this.hitTicks > 0) {
            --this.hitTicks;
        }
        // At 20 frames a second a frame lasts 50 ms, so a 100 ms delay ticks every second frame.
        this.frameClock += 1000 / GameContext.frameRate;
        while (this.attrs[6] >= 0 && this.frameClock >= this.frameDelay) {
            this.frameClock -= this.frameDelay;
            GameContext.sprites[this.attrs[6]].advanceFrame(this.attrs[7], this.pos);
            if (this.pos[0] == 0 && this.pos[1] == 0) {
                this.endedNow = !this.animEnded;
                this.animEnded = true;
            }
        }
        switch (this.attrs[3]) {
            case 0:
                this.handleAttackState();
                return true;
            case 1:
                this.handleMoveState();
                return true;
            case 5:
                this.handleChargeState();
                return true;
            case 6:
                this.handleMiscState();
                return true;
            case 2:
            case 3:
            case 4:
            case 7:
                this.handleIdle();
                return true;
        }
        return false;
    }

    // The state handlers; subclasses fill those of the states they use.

    public void handleAttackState() {
    }

    public void handleMoveState() {
    }

    public void handleChargeState() {
    }

    public void handleMiscState() {
    }

    public void handleIdle() {
        this.idle();
    }

    /**
     * The animation of this state has played through.
     */
    public final boolean isReady() {
        return this.animEnded;
    }

    /**
     * The action is still playing, or ends this tick.
     */
    public final boolean canAct() {
        return !this.animEnded || this.endedNow;
    }

    /**
     * The action's animation played its last frame this tick; true once per state.
     */
    public final boolean hasFinished() {
        return this.endedNow;
    }

    /**
     * A swing carries the body 1 px forward each tick.
     */
    public final void moveAction() {
        this.push(this.attrs[15], 1);
    }

    /**
     * Dashes toward (tx, ty), at most power px a tick on each axis; like a step, it stops at a
     * blocked tile.
     */
    public final void dashToward(final int dir, final int power, final int tx, final int ty) {
        this.moveTo(this.attrs[8] + Math.max(-power, Math.min(power, tx - this.attrs[8])),
                this.attrs[9] + Math.max(-power, Math.min(power, ty - this.attrs[9])));
    }

    /**
     * Dash speed: twice the move step.
     */
    public final int getDashSpeed() {
        return this.stats[36] * 2;
    }

    /**
     * Extra animation ticks a swing gains from speed, stats[37]: one for every 5 points.
     */
    public final int speedBonus() {
        return this.stats[37] / 5;
    }

    public final void idle() {
        if (this.isReady()) {
            this.changeState((short) 0);
        }
    }

    public final void setFacingTo(final short dir) {
        this.attrs[15] = dir;
        this.updateFrame();
    }

    /**
     * One step of stats[36] px in dir, unless the tile there is blocked.
     */
    public final void moveFacing(final short dir) {
        this.push(dir, this.stats[36]);
    }

    private void push(final int dir, final int px) {
        this.moveTo(this.attrs[8] + stepX[dir] * px, this.attrs[9] + stepY[dir] * px);
    }

    private void moveTo(final int x, final int y) {
        if (CollisionMap.blockAt(x, y) == 0) {
            this.setPosition((short) x, (short) y);
        }
    }

    /**
     * This actor is hit by attacker; true when the hit is taken. A monster takes every hit until
     * it falls.
     */
    public boolean attackTarget(final Actor attacker) {
        if (this.hasFlag(128)) {
            return false;
        }
        this.takeDamage(this.hitDamage(attacker.getAttackPower(), this.stats[9]), attacker);
        if (!this.hasFlag(128)) {
            this.knockDir = attacker.attrs[15];
            this.applyHit(attacker, attacker.getHitMode());
            this.changeState((short) 6);
            this.onHit(attacker);
        }
        return true;
    }

    /**
     * The attack box reaches this actor's body, and it is neither dead nor gone.
     */
    public boolean canTarget(final Collision collision) {
        return !this.hasFlag(128) && !this.hasFlag(256) && MathUtil.rectsOverlap(collision.box, this.getBounds());
    }

    /**
     * The power of this actor's attacks.
     */
    public int getAttackPower() {
        return this.stats[8];
    }

    /**
     * Attack less half the defence, at least 1: attack 30 on defence 6 takes 27.
     */
    public final int hitDamage(final int attack, final int defence) {
        return Math.max(1, attack - defence / 2);
    }

    public final void takeDamage(final int damage, final Actor source) {
        this.stats[4] -= damage;
        if (this.stats[4] <= 0) {
            this.stats[4] = 0;
            this.setFlag(128);
        }
    }

    /**
     * Mode 2 knocks the actor down, which plays hit variant 1; any other mode only pushes it.
     */
    public final void applyHit(final Actor source, final int mode) {
        this.subState = mode == 2 ? 1 : 0;
    }

    /**
     * A hit actor turns to face whoever hit it.
     */
    public final void onHit(final Actor source) {
        this.attrs[15] = (short) (source.attrs[15] ^ 1);
        this.updateFrame();
    }

    /**
     * How this actor's hits throw their target: 0 recoil, 2 a step and a fall.
     */
    public int getHitMode() {
        return 0;
    }

    public final void stepMotion() {
        this.push(this.knockDir, 4);
    }

    public final void recoilMotion() {
        this.push(this.knockDir, 2);
    }

    /**
     * Where this actor was hit; it flashes there for a few frames.
     */
    public final void markHit(final short[] box) {
        this.hitBox = box;
        this.hitTicks = 3;
    }

    public final void healHp(final int amount) {
        this.stats[4] = Math.min(this.stats[4] + amount, this.stats[5]);
    }

    public final void healMp(final int amount) {
        this.stats[6] = Math.min(this.stats[6] + amount, this.stats[7]);
    }

    /**
     * Puts a line on the game screen for two seconds, under the lines already there.
     */
    public final void showMessage(final int type, final String text) {
        final String[] lines = GameContext.messages;
        System.arraycopy(lines, 1, lines, 0, lines.length - 1);
        lines[lines.length - 1] = text;
        GameContext.messageTicks = 2 * GameContext.frameRate;
    }

    public void paint(final Graphics graphics, final int camX, final int camY) {
        this.drawActor(graphics, this.attrs[8] - camX, this.attrs[9] - camY);
    }

    public void drawActor(final Graphics graphics, final int x, final int y) {
        if (this.attrs[6] >= 0) {
            GameContext.sprites[this.attrs[6]].drawAnimation(graphics, this.attrs[7], this.pos[0], x, y, this.attrs[15] == 1, this.frameData);
        }
        if (this.hitTicks > 0) {
            graphics.setColor(16777215);
            graphics.fillRect(this.hitBox[0] - this.attrs[8] + x, this.hitBox[1] - this.attrs[9] + y, this.hitBox[2] - this.hitBox[0], this.hitBox[3] - this.hitBox[1]);
        }
    }

    /**
     * a times b steps of 8 px: the hero's dash, sprite 1 over 6 steps, reaches 48 px.
     */
    public static final int dashDistance(final int a, final int b) {
        return a * b * 8;
    }

    /**
     * The point dist px ahead in dir from (x, y), or short of the first blocked tile on the way.
     */
    public static final int[] findPath(final int dir, final int x, final int y, final int dist) {
        final int[] point = { x, y };
        for (int i = 0; i < dist && CollisionMap.blockAt(point[0] + stepX[dir], point[1] + stepY[dir]) == 0; ++i) {
            point[0] += stepX[dir];
            point[1] += stepY[dir];
        }
        return point;
    }
}
