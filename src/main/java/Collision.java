/**
 * The box {x1, y1, x2, y2} one attack reaches, handed to Actor.canTarget.
 */
public final class Collision {
    public final short[] box;

    public Collision(final short[] box) {
        this.box = box;
    }
}
