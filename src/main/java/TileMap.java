/*
 * Loads a stage map from a resource into three equally sized static byte layers, then draws a
 * window of it each frame. Tiles and decor come from one sprite sheet. Drawing also fires the
 * event codes it passes over: it starts Enemy2, asks the enemy group to spawn, or draws a marker
 * and sets dialog flags. The static size and event layer are read by Entity.isWalkable.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class TileMap {
    public GameScreen renderer;
    public ImageAsset frame;
    public EnemyGroup enemies;

    public int tilesPerRow;
    public int eventTimer;

    /**
     * Map size in cells, shared with Entity.isWalkable; the constructor resets it to 0 until load
     * runs.
     */
    public static int width;
    public static int height;
    public static byte[][] tiles;
    public static byte[][] decor;
    public static byte[][] events;

    public static int tileW = 24;
    public static int tileH = 24;
    public static int viewCols = 9;
    public static int viewRows = 10;

    public TileMap(GameScreen renderer, EnemyGroup enemies) {
        this.eventTimer = 0;

        this.renderer = renderer;
        this.enemies = enemies;

        height = 0;
        width = 0;

        configure(GameScreen.stage);
    }

    /**
     * Stages 0 to 2 all use a sheet 7 tiles wide; any other stage leaves tilesPerRow unchanged.
     */
    private void configure(int stageIndex) {
        switch (stageIndex) {
            case 0:
                tilesPerRow = 7;
                break;
            case 1:
                tilesPerRow = 7;
                break;
            case 2:
                tilesPerRow = 7;
                break;
            default:
                break;
        }
    }

    public final boolean load(int stageIndex, ImageAsset frame) {
        tiles = null;
        this.frame = frame;

        String path = new StringBuffer().append("/res/data/").append(String.valueOf(stageIndex)).append(".bin").toString();
        InputStream stream = getClass().getResourceAsStream(path);
        DataInputStream input = new DataInputStream(stream);
        // An exception while reading ends the load quietly and leaves unread cells at 0; load
        // still returns true.
        try {
            width = input.readByte();
            // Height is read unsigned, so byte -56 gives 200; width keeps its signed byte value.
            height = toUnsigned(input.readByte());

            tiles = new byte[height][width];
            decor = new byte[height][width];
            events = new byte[height][width];

            // three layers follow, row by row: tiles, decor, events
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    tiles[y][x] = input.readByte();
                }
            }
            
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    decor[y][x] = input.readByte();
                }
            }
            
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    events[y][x] = input.readByte();
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                input.close();
            } catch (Exception ex) {
            }
        }
        return true;
    }

    public final void draw(int startX, int startY, int originX, int originY) {
        int ty = 0;
        // Visits at most viewRows+5 rows and viewCols+5 columns from the start cell, clipped to
        // the map; tx and ty count screen cells from the origin.
        for (int y = startY; y < Math.min(tiles.length, startY + viewRows + 5); y++) {
            int tx = 0;
            for (int x = startX; x < Math.min(tiles[y].length, startX + viewCols + 5); x++) {
                // Cell values are 1-based sheet indexes, with 0 meaning empty. With 7 per row,
                // value 10 reads column 2, row 1, so the source is x 48, y 24.
                int srcCol = (tiles[y][x] - 1) % tilesPerRow;
                int srcRow = (tiles[y][x] - 1) / tilesPerRow;
                if (tiles[y][x] != 0) {
                    renderer.drawSprite(originX + tileW * tx, originY + tileH * ty, tileW, tileH, srcCol * tileW, tileH * srcRow, this.frame, true);
                }

                if (decor[y][x] != 0) {
                    int decorCol = (decor[y][x] - 1) % tilesPerRow;
                    int decorRow = (decor[y][x] - 1) / tilesPerRow;
                    renderer.drawSprite(originX + tileW * tx, originY + tileH * ty, tileW, tileH, decorCol * tileW, tileH * decorRow, this.frame, true);
                }

                // event codes placed in the map trigger spawns and markers
                if (events[y][x] == 9) {
                    // 15 pixels below the cell top; Enemy2.start subtracts its 42-pixel height
                    // from this to get its top edge.
                    Enemy2.start(originX + tileW * tx, originY + tileH * ty + 15);
                    events[y][x] = 0;
                } else if (events[y][x] == 14) {
                    // Codes 14 and 15 share one timer, decremented for every such cell visited in
                    // each draw. A spawn sets it to 60 or 40, and the same visit already takes one
                    // off.
                    if (eventTimer <= 0) {
                        enemies.spawn(originX + tileW * tx, originY + tileH * ty + tileH, x, y, 0, 14);
                        eventTimer = 60;
                        events[y][x] = 0;
                    }                    
                    eventTimer--;
                } else if (events[y][x] == 15) {
                    if (eventTimer <= 0) {
                        enemies.spawn(originX + tileW * tx, originY + tileH * ty + tileH, x, y, 1, 15);
                        eventTimer = 40;
                        events[y][x] = 0;
                    }                    
                    eventTimer--;
                } else if (events[y][x] == 11) {
                    // Codes 11 and 12 spawn at once, at the cell's bottom edge, and fire only
                    // once.
                    enemies.spawn(originX + tileW * tx, originY + tileH * ty + tileH, x, y, 0, 11);
                    events[y][x] = 0;
                } else if (events[y][x] == 12) {
                    enemies.spawn(originX + tileW * tx, originY + tileH * ty + tileH, x, y, 1, 12);
                    events[y][x] = 0;
                } else if (events[y][x] == 7) {
                    // Codes 7 and 8 are never cleared, so each pass redraws the 36-high marker
                    // bottom-aligned to its cell, with a column from randomInt(0, 1), and sets the
                    // dialog flags again.
                    renderer.drawSprite(originX + tileW * tx, (originY + tileH * ty + 24) - 36, 24, 36, 24 * renderer.randomInt(0, 1), 0, GameScene.masterSprite, true);
                    GameScene.dialogFlags[0] = true;
                    GameScene.dialogFlags[1] = false;
                } else if (events[y][x] == 8) {
                    GameScene.dialogFlags[0] = false;
                    GameScene.dialogFlags[1] = true;
                    
                    renderer.drawSprite(originX + tileW * tx, (originY + tileH * ty + 24) - 36, 24, 36, 24 * renderer.randomInt(0, 1), 0, GameScene.masterSprite, true);
                }

                tx++;
            }
            ty++;
        }
    }
    
    private static int toUnsigned(byte b) {
        int r = b;
        if (b < 0) {
            r += 256;
        }
        return r;
    }
}
