public class Entity {
	public int originX;
    public int originY;

    /**
     * Edges that exactly touch count as overlap.
     */
    public static boolean withinBounds(int tx, int ty, int tw, int th, int x, int y, int w, int h) {
        if ((x - tx < -w || x - tx > tw) || (y - ty < -h || y - ty > th)) {
            return false;
        }
        return true;
    }

    // a point is walkable when it lies on the map and its event cell holds none of the blocking codes
    public static boolean isWalkable(int x, int y) {
        if (x < 0 || x / 24 >= TileMap.width) {
            return false;
        }

        // y is not range-checked, so callers must keep it on the map; negative x is rejected
        // above.
        for (int i = 0; i < GameScene.blockingCodes.length; i++) {
            if (GameScene.blockingCodes[i] == TileMap.events[y / 24][x / 24]) {
                return false;
            }
        }
        return true;
    }
}
