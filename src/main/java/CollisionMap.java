/**
 * The stage's tile grid, 16 px tiles: '#' is a wall, anything else floor. On the floor, 'H' marks
 * where a new game starts and a digit n a monster of type n - 1 (DataTables.monsters).
 */
public final class CollisionMap {
    public static final int tileSize = 16;
    public static final String[] rows = {
            "##############################",
            "#............#...............#",
            "#............#...............#",
            "#............#.......2.......#",
            "#.H..........#...............#",
            "#......###...........#####...#",
            "#......###...............#...#",
            "#.........................1..#",
            "#....1.......#...........#...#",
            "#............#...............#",
            "######.#######.......1.......#",
            "#............#...............#",
            "#............######.##########",
            "#...2........#...............#",
            "#............#.......1.......#",
            "#.....####...#...............#",
            "#.....#..........#####.......#",
            "#.....#..1.......#...........#",
            "#.....####.......#.....2.....#",
            "#................#...........#",
            "#....1...........#...........#",
            "###########.######...........#",
            "#...................####.....#",
            "#.......1...........#........#",
            "#...................#...1....#",
            "#......######.......#........#",
            "#......#....#................#",
            "#...2..#....#........2.......#",
            "#............................#",
            "##############################" };

    private CollisionMap() {
    }

    /**
     * 0 where (x, y) is free floor, 1 on a wall or off the map.
     */
    public static final int blockAt(final int x, final int y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return 1;
        }
        return rows[y / tileSize].charAt(x / tileSize) == '#' ? 1 : 0;
    }

    public static final int getWidth() {
        return rows[0].length() * tileSize;
    }

    public static final int getHeight() {
        return rows.length * tileSize;
    }

    /**
     * How near the hero must come to an item, across, to pick it up.
     */
    public static final int hitWidth() {
        return tileSize;
    }

    public static final int hitHeight() {
        return tileSize;
    }
}
