/**
 * Drives a player on a 24-pixel tile map: walking, firing, throwing a vertical or tilted rope,
 * swinging, climbing and hanging, plus the scrolling that keeps the player near a fixed screen
 * point. Each update reads KeyState flags and changes state through the key handlers, then scrolls
 * the view and applies gravity. render then draws the current state through drawState and moves
 * the shots. Many state changes, and all rope, swing and climb movement, happen in drawState, so
 * update and render must both run every frame for states to progress. Position, facing and state
 * live in static fields shared with placeAt and the scene code, and each constructor call resets
 * state and facing.
 */
public final class Player2 extends Entity {
    /**
     * Scroll deltas for the current frame: update zeroes them, then the scrolling code stores how
     * far screenX and screenY were shifted. They are negative when the view advances right or
     * down.
     */
    public static int dirX;
    public static int dirY;
    /**
     * screenX and screenY are the top-left of the standing sprite on screen, while worldX and
     * worldY are map pixels with worldY on the feet line; placeAt shows this by setting screenY to
     * y - heightTable[0] but deriving worldY from y itself.
     */
    public static int screenX;
    public static int screenY;
    public static int worldX;
    public static int worldY;
    /**
     * Incremented on each update that ends on solid ground; once it passes 5, resetStuck sets it
     * back to 0.
     */
    public static int stuckCount;
    /**
     * Passed as the damage of every shot from spawnShot; nothing here changes it.
     */
    public static int shotDamage = 1;
    /**
     * 0 faces right and 1 faces left: drawState mirrors the sprite for 1, and spawnShot fires
     * toward the facing side.
     */
    public static int facing;
    /**
     * Index into sizeTable, heightTable, frameCounts and frameIndex. The values used are 0 idle, 1
     * walking, 2 the pose Down enters from idle, 3 and 4 firing from 0 and 2, 5 vertical rope, 6
     * tilted rope, 7 swinging, 8 hanging at the hook, 9 dropping, 10 ledge climb, 13 falling, 14
     * dead, 15 and 16 climbing, and 17 the key7 move.
     */
    public static int state;
    /**
     * Set to 20 by the key7 move and lowered by one per update until it reaches 0.
     */
    public static int stateTimer;
    /**
     * While set, update skips gravity and keeps calling moveRight or moveLeft for the facing side.
     */
    public static boolean inAir;
    public GameScreen game;
    public EnemyGroup enemies;
    /**
     * Screen row the vertical scroll pulls screenY toward. marginX (60) is its horizontal
     * counterpart, measured from the screen edge behind the player.
     */
    public int targetY;
    public int marginX;
    /**
     * Pixels already climbed in states 15 and 16. State 15 shortens its swing radius by this
     * amount, and it returns to 0 when the hook is reached.
     */
    public int fallOffset;
    /**
     * Screen point of the caught hook, stored when a throw in state 5 or 6 probes a non-walkable
     * cell. The swing and climb states draw the rope to it and climb toward it.
     */
    public int offsetX;
    public int offsetY;
    private int screenWidth;
    /**
     * Step counter for the walk animation, shared by moveRight and moveLeft.
     */
    public int idleCounter;
    /**
     * Pixels per update for walking and for full scroll steps.
     */
    private static int STEP = 9;
    /**
     * Per-frame swing direction in tenths of the rope length, indexed by the swing frame.
     */
    public int[] stepX;
    public int[] stepY;
    /**
     * Sprite width and height per state. Index 0 is the standing body, which every movement and
     * collision probe uses as the player's box.
     */
    public static final int[] sizeTable;
    public static final int[] heightTable;
    /**
     * Animation length per state; frameIndex holds each state's current frame.
     */
    public int[] frameCounts;
    public int[] frameIndex;
    /**
     * Offset of the hook sprite from offsetX/offsetY for each swing frame.
     */
    public int[] frameOffsetX;
    public int[] frameOffsetY;
    /**
     * Point on the body where the rope attaches in each frame of state 7; it is mirrored as width
     * - x when facing left.
     */
    public int[] shotOffsetX;
    public int[] shotOffsetY;
    /**
     * Position of the dazhaoTool sprite relative to the player for each of the four frames of
     * state 17.
     */
    public int[] kickX;
    public int[] kickY;
    /**
     * Rope length in 20-pixel segments during a throw. It goes negative during a left-facing
     * tilted throw, which is why the swings take its absolute value.
     */
    public int stackHeight;
    /**
     * Counts completed four-frame passes of state 17.
     */
    public static int bounceCount;
    /**
     * Set when an upward throw (state 5) catches; Up in state 5 then starts the climb.
     */
    public boolean actionPressed;
    /**
     * Set when a tilted throw (state 6) catches; Up in state 6 does nothing until it is set.
     */
    public boolean jumpReady;
    /**
     * Projectile pool that spawnShot draws from, reusing the first inactive entry.
     */
    public Projectile[] shots;

    public Player2(final GameScreen game, final EnemyGroup enemies) {
        super();
        stepX = new int[] { 2, 3, 7, 7, 3, 2, 0 };
        stepY = new int[] { 3, 2, 2, -2, -2, -3, 0 };
        frameIndex = new int[21];
        frameCounts = new int[] { 2, 4, 1, 2, 1, 1, 1, 7, 1, 1, 0, 0, 0, 2, 1, 7, 1, 4, 0, 0, 0, 0, 0 };
        marginX = 60;
        idleCounter = 0;
        this.targetY = 262;
        this.frameOffsetX = new int[] { 5, 2, 3, 4, 8, 7, 6, 6 };
        this.frameOffsetY = new int[] { 6, 8, 7, 7, 6, 7, 6, 6 };
        this.fallOffset = 0;
        this.shotOffsetX = new int[] { 23, 19, 22, 22, 10, 10, 1 };
        this.shotOffsetY = new int[] { 9, 1, 7, 7, 7, 7, 12 };
        this.jumpReady = false;
        this.actionPressed = false;
        this.kickX = new int[] { -43, -24, -1, -2 };
        this.kickY = new int[] { -8, 1, -3, -5 };
        this.stackHeight = 1;
        this.game = game;
        this.enemies = enemies;
        // These fields are static, so building a player resets the state, stuck count and facing
        // that every other reader of Player2 sees.
        Player2.state = 0;
        Player2.stuckCount = 0;
        Player2.facing = 0;
        this.screenWidth = GameScreen.screenWidth;
        this.shots = new Projectile[5];
        // Four projectiles are made here, and spawnShot and renderSprites each loop over these
        // same four indices.
        for (int i = 0; i < 4; ++i) {
            this.shots[i] = new Projectile(game, GameScene.playerBullet, 0);
        }
    }

    /**
     * The muzzle point depends on facing: the standing body's right edge (screenX + 22) with a
     * base speed of 14 when facing right, or 10 pixels left of screenX with -14 when facing left.
     */
    private void spawnShot(final int damage) {
        int offsetX = 0;
        int offsetY = 0;
        int speed = 0;
        if (Player2.facing == 0) {
            offsetX = Player2.screenX + Player2.sizeTable[0];
            offsetY = Player2.screenY;
            speed = 14;
        }
        else if (Player2.facing == 1) {
            offsetX = Player2.screenX - 10;
            offsetY = Player2.screenY;
            speed = -14;
        }
        // The first inactive projectile is reused; if all four are in flight, no shot is fired.
        for (int i = 0; i < 4; ++i) {
            if (!this.shots[i].active) {
                // The y offset lowers the shot by the height the current pose has lost against
                // standing: 0 in state 0, and 34 - 27 = 7 in state 2.
                this.shots[i].launch(offsetX, offsetY + (Player2.heightTable[0] - Player2.heightTable[Player2.state]), damage, speed + 3, 0, 3);
                return;
            }

        }
    }

    /**
     * Stands the player facing right with the feet at screen row y and scrolls the view back to
     * column 0. The world feet line is derived from the vertical view row: with viewY 3 and y 300,
     * worldY is 3 * 24 + 300 = 372.
     */
    public static void placeAt(final int x, final int y) {
        Player2.state = 0;
        Player2.facing = 0;
        Player2.screenX = x;
        Player2.screenY = y - Player2.heightTable[0];
        GameScene.viewX = 0;
        Player2.worldX = x;
        Player2.worldY = GameScene.viewY * 24 + y;
    }

    private static void resetStuck() {
        Player2.stuckCount = 0;
    }

    /**
     * Sets GameScene.inDialog when a standing or walking player has, 24 pixels ahead on the right,
     * the event tileId or no map cell at all. This holds only while the player is left of the screen's
     * right edge by more than the body width.
     */
    private void checkMasterAhead(final int tileId) {
        // The probe is 5 pixels above the feet line and lies to the right of the body whatever the
        // facing.
        if ((Player2.state == 0 || Player2.state == 1) && !isOtherEvent(Player2.worldX + Player2.sizeTable[0] + 24, Player2.worldY - 5, tileId) && Player2.screenX < this.screenWidth - Player2.sizeTable[0]) {
            GameScene.inDialog = true;
        }
    }

    /**
     * Scrolls the view horizontally so the player drifts toward targetX: 60 when facing right,
     * screenWidth - 82 when facing left. screenX moves opposite to the view, so the world position
     * is unchanged. viewW accumulates the pixel offset within a tile, and each time it crosses 24
     * pixels, viewX changes by one column.
     */
    private void stepTowardTarget() {
        int targetX = 0; if (Player2.facing == 0) {
            targetX = this.marginX;
        }
        else if (Player2.facing == 1) {
            targetX = GameScreen.screenWidth - this.marginX - Player2.sizeTable[0];
        }
        // More than a STEP right of the target, the view moves right by STEP unless viewX has
        // reached the limit of map width minus visible columns minus 3. Example: viewW -20 becomes
        // -29, which is at most -24, so it wraps to -5 and viewX advances by one.
        if (Player2.screenX >= targetX + Player2.STEP) {
            if (GameScene.viewX >= TileMap.width - TileMap.viewCols - 3) {
                return;
            }
            Player2.screenX -= Player2.STEP;
            Player2.dirX = -Player2.STEP;
            GameScene.viewW -= Player2.STEP;
            if (GameScene.viewW <= -24) {
                GameScene.viewW += 24;
                ++GameScene.viewX;
            }
        }
        else if (Player2.screenX <= targetX - Player2.STEP) {
            // At column 0 the view cannot scroll further left, so screenX stays where it is.
            if (GameScene.viewX <= 0) {
                return;
            }
            Player2.screenX += Player2.STEP;
            Player2.dirX = Player2.STEP;
            GameScene.viewW += Player2.STEP;
            if (GameScene.viewW >= 0) {
                GameScene.viewW -= 24;
                --GameScene.viewX;
            }
        }
        else if (Player2.screenX - Player2.STEP < targetX && Player2.screenX + Player2.STEP > targetX) {
            // Right of the margin the view follows to the right, left of it to the left.
            if (Player2.screenX >= targetX) {
                // Within one STEP the exact remaining gap is used, so screenX lands on targetX:
                // screenX 65 with target 60 gives delta 5 and dirX -5.
                final int delta = Player2.screenX - targetX;
                Player2.screenX = targetX;
                Player2.dirX = -delta;
                GameScene.viewW -= delta;
                if (GameScene.viewW <= -24) {
                    GameScene.viewW += 24;
                    ++GameScene.viewX;
                }
            }
            else {
                if (GameScene.viewX <= 0) {
                    return;
                }
                final int delta = targetX - Player2.screenX;
                Player2.screenX = targetX;
                Player2.dirX = delta;
                GameScene.viewW += delta;
                if (GameScene.viewW >= 0) {
                    GameScene.viewW -= 24;
                    --GameScene.viewX;
                }
            }
        }
        else {
            Player2.dirX = 0;
        }
    }

    /**
     * Runs once per frame. The order is: master checks, one-shot keys, held keys, horizontal scroll,
     * vertical scroll, then gravity. One-shot key flags are cleared here after use.
     */
    public final void update() {
        Player2.dirX = 0;
        Player2.dirY = 0;
        // The check is done for both master codes, 7 and 8. The dialog opens if the cell ahead
        // holds either one.
        this.checkMasterAhead(7);
        this.checkMasterAhead(8);
        // One-shot flags are cleared only when their own branch runs, so an Up pressed in the same
        // frame as fire stays set and is handled on the next update.
        if (KeyState.key1) {
            this.handleLeftKey();
            KeyState.key1 = false;
        }
        else if (KeyState.key3) {
            this.handleRightKey();
            KeyState.key3 = false;
        }
        if (KeyState.fire) {
            handleAttack();
            KeyState.fire = false;
        }
        else if (KeyState.up) {
            this.handleUpKey();
            KeyState.up = false;
        }
        else if (KeyState.down) {
            this.handleDownKey();
            KeyState.down = false;
        }
        // Held keys are never cleared here. key7 is checked only in frames where neither left nor
        // right is held, so its flag stays set until such a frame.
        if (KeyState.left) {
            this.moveLeft();
        }
        else if (KeyState.right) {
            this.moveRight();
        }
        else if (KeyState.key7) {
            KeyState.key7 = false;
            // The key7 move needs state 0 and at least two lives: it spends one life, starts state
            // 17 with stateTimer 20 and calls enemies.killAll.
            if (Player2.state == 0 && GameScreen.lives > 1) {
                Player2.state = 17;
                Player2.stateTimer = 20;
                --GameScreen.lives;
                this.enemies.killAll();
            }
        }
        else if (Player2.state == 1) {
            // With no direction held, walking stops and the player returns to idle.
            Player2.state = 0;
        }
        if (Player2.stateTimer > 0) {
            --Player2.stateTimer;
        }
        this.stepTowardTarget();
        // Hanging (8) and the ledge climb (10) skip vertical scrolling and gravity; in state 10
        // drawState moves the player itself.
        if (Player2.state == 8 || Player2.state == 10) {
            return;
        }
        // The swing and climb states shift offsetX by the horizontal scroll just applied, so the
        // hook stays fixed against the map. They skip vertical scrolling and gravity because
        // drawState moves them.
        if (Player2.state == 7 || Player2.state == 15 || Player2.state == 16) {
            this.offsetX += Player2.dirX;
            this.offsetY += Player2.dirY;
            return;
        }
        // Vertical scrolling mirrors stepTowardTarget around targetY: a full STEP while more than
        // STEP away, otherwise the exact remainder. Scrolling the view down raises screenY; for
        // example, screenY 300 becomes 291 and viewH drops by 9.
        if (Player2.screenY < this.targetY - Player2.STEP) {
            if (GameScene.viewY > 0) {
                Player2.screenY += Player2.STEP;
                Player2.dirY = Player2.STEP;
                GameScene.viewH += Player2.STEP;
                if (GameScene.viewH >= 0) {
                    GameScene.viewH -= 24;
                    --GameScene.viewY;
                }
            }
        }
        else if (Player2.screenY > this.targetY + Player2.STEP) {
            if (GameScene.viewY < TileMap.height - TileMap.viewRows) {
                Player2.screenY -= Player2.STEP;
                GameScene.viewH -= Player2.STEP;
                Player2.dirY = -Player2.STEP;
                if (GameScene.viewH <= -24) {
                    GameScene.viewH += 24;
                    ++GameScene.viewY;
                }
            }
            else if (Player2.screenY + Player2.heightTable[0] > GameScreen.screenHeight) {
                GameScreen.gameOver = true;
            }
        }
        else if (Player2.screenY > this.targetY) {
            if (GameScene.viewY < TileMap.height - TileMap.viewRows) {
                // The gap here is 1 to STEP, so the modulo leaves it unchanged: screenY 268 with
                // targetY 262 moves up by 6.
                final int delta = (Player2.screenY - this.targetY) % 24;
                Player2.screenY -= delta;
                Player2.dirY = -delta;
                GameScene.viewH -= delta;
                if (GameScene.viewH <= -24) {
                    GameScene.viewH += 24;
                    ++GameScene.viewY;
                }
            }
            else if (Player2.screenY + Player2.heightTable[0] > GameScreen.screenHeight) {
                GameScreen.gameOver = true;
            }
        }
        else if (Player2.screenY < this.targetY) {
            if (GameScene.viewY > 0) {
                final int delta = (this.targetY - Player2.screenY) % 24;
                Player2.screenY += delta;
                Player2.dirY = delta;
                GameScene.viewH += delta;
                if (GameScene.viewH >= 0) {
                    GameScene.viewH -= 24;
                    --GameScene.viewY;
                }
            }
        }
        else {
            Player2.dirY = 0;
        }
        if (!Player2.inAir) {
            // Gravity probes one pixel below the feet, 3 pixels from the body centre toward the
            // back: worldX + 8 when facing right and worldX + 14 when facing left.
            int footOffset = 0;
            if (Player2.facing == 0) {
                footOffset = 3;
            }
            else if (Player2.facing == 1) {
                footOffset = -3;
            }
            // A walkable cell below drops the player 10 pixels into state 9; a later update that
            // finds ground turns state 9 back into 0.
            if (isWalkable(Player2.worldX + Player2.sizeTable[0] / 2 - footOffset, Player2.worldY + 1)) {
                Player2.screenY += 10;
                Player2.worldY += 10;
                Player2.state = 9;
            }
            else {
                // Snap the feet onto the tile grid.
                final int snap = 10 - (Player2.worldY + 10) % 24;
                // This rounds worldY to the multiple of 24 at or below worldY + 10: 238 gives snap
                // 2 and lands on 240, while 226 gives snap -10 and lands on 216.
                Player2.worldY += snap;
                Player2.screenY += snap;
                ++Player2.stuckCount;
                if (Player2.state == 9) {
                    Player2.state = 0;
                }
                if (Player2.stuckCount > 5) {
                    resetStuck();
                }
            }
        }
        else if (Player2.facing == 0) {
            this.moveRight();
        }
        else if (Player2.facing == 1) {
            this.moveLeft();
        }
    }

    /**
     * Fire only starts an animation: 0 goes to 3 and 2 goes to 4, and drawState launches the shot
     * when that animation ends. Every other state ignores fire.
     */
    private static void handleAttack() {
        switch (Player2.state) {
            case 0: {
                Player2.state = 3;
                return;
            }
            case 2: {
                Player2.state = 4;
                break;
            }
            default:
                break;
        }
    }

    /**
     * key3 starts a tilted rope throw (state 6) only while idle and already facing right. It
     * resets the rope to one segment and clears both catch flags; handleLeftKey does the same for
     * key1 when facing left.
     */
    private void handleRightKey() {
        switch (Player2.state) {
            case 0: {
                if (Player2.facing == 0) {
                    this.stackHeight = 1;
                    Player2.state = 6;
                    this.jumpReady = false;
                    this.actionPressed = false;
                }
                break;
            }
            default:
                break;
        }
    }

    private void handleLeftKey() {
        switch (Player2.state) {
            case 0: {
                if (Player2.facing == 1) {
                    this.stackHeight = 1;
                    Player2.state = 6;
                    this.jumpReady = false;
                    this.actionPressed = false;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * While not facing right, a call only turns or changes state and never moves: idle starts
     * walking, state 2 turns in place, and hanging (8) lets go into state 13. Facing right, it
     * advances the walk frame, checks the right screen edge, then tries to step.
     */
    private void moveRight() {
        if (Player2.facing != 0) {
            switch (Player2.state) {
                case 0: {
                    Player2.state = 1;
                    this.frameIndex[Player2.state] = 0;
                    Player2.facing = 0;
                    return;
                }
                case 2: {
                    Player2.facing = 0;
                    return;
                }
                case 7: {
                    return;
                }
                case 8: {
                    Player2.state = 13;
                    return;
                }
            }
        }
        else {
            switch (Player2.state) {
                case 0: {
                    Player2.state = 1;
                    this.frameIndex[Player2.state] = 0;
                    break;
                }
                case 1: {
                    // Walk frames follow the counter: starting from 0, the frames shown are 1, 0,
                    // 1, 2 and then 0 with the counter reset, because the counter passes
                    // frameCounts[1] = 4 on the fifth call.
                    ++this.idleCounter;
                    if (this.idleCounter > this.frameCounts[Player2.state]) {
                        this.frameIndex[Player2.state] = 0;
                        this.idleCounter = 0;
                        break;
                    }
                    if (this.idleCounter == 2) {
                        this.frameIndex[Player2.state] = 0;
                        break;
                    }
                    ++this.frameIndex[Player2.state];
                    break;
                }
                case 8: {
                    ++this.frameIndex[Player2.state];
                    if (this.frameIndex[Player2.state] > 3) {
                        this.frameIndex[Player2.state] = 0;
                        break;
                    }
                    break;
                }
            }
            // Reaching the right screen edge clears the stage, unless the stage is 2 or more.
            // The player does not move further.
            if (Player2.screenX > this.screenWidth - 10) {
                if (GameScreen.stage >= 2) {
                    return;
                }
                GameScreen.stageCleared = true;
                return;
            }
            else if (Player2.state == 1) {
                // The step is taken only if the cell just past the new front edge is walkable both
                // just above the feet and at mid body, half the standing height up.
                if (isWalkable(Player2.worldX + Player2.STEP + Player2.sizeTable[0], Player2.worldY - 1)) {
                    if (isWalkable(Player2.worldX + Player2.STEP + Player2.sizeTable[0], Player2.worldY - 1 - Player2.heightTable[0] / 2)) {
                        Player2.worldX += Player2.STEP;
                        Player2.screenX += Player2.STEP;
                        return;
                    }
                }
                // When blocked, the front edge is pushed to the next tile boundary instead.
                // Example: worldX 40 puts the front at 62, 62 % 24 = 14, so snap is 10 and the
                // front lands on 72; a front already on a boundary gives 24 % 24 = 0.
                final int snap = (24 - (Player2.worldX + Player2.sizeTable[0]) % 24) % 24;
                Player2.worldX += snap;
                Player2.screenX += snap;
            }
        }
    }

    /**
     * Mirror of moveRight for Left held. Letting go of a hang also resets frameIndex[8], and the
     * left screen edge stops movement without clearing any stage.
     */
    private void moveLeft() {
        if (Player2.facing != 1) {
            switch (Player2.state) {
                case 0: {
                    Player2.state = 1;
                    Player2.facing = 1;
                    this.frameIndex[Player2.state] = 0;
                    return;
                }
                case 2: {
                    Player2.facing = 1;
                    return;
                }
                case 8: {
                    this.frameIndex[Player2.state] = 0;
                    Player2.state = 13;
                    return;
                }
            }
        }
        else {
            switch (Player2.state) {
                case 0: {
                    Player2.state = 1;
                    this.frameIndex[Player2.state] = 0;
                    break;
                }
                case 1: {
                    ++this.idleCounter;
                    if (this.idleCounter > this.frameCounts[Player2.state]) {
                        this.frameIndex[Player2.state] = 0;
                        this.idleCounter = 0;
                        break;
                    }
                    if (this.idleCounter == 2) {
                        this.frameIndex[Player2.state] = 0;
                        break;
                    }
                    ++this.frameIndex[Player2.state];
                    break;
                }
                case 8: {
                    ++this.frameIndex[Player2.state];
                    if (this.frameIndex[Player2.state] > 3) {
                        this.frameIndex[Player2.state] = 0;
                        break;
                    }
                    break;
                }
            }
            if (Player2.state == 1) {
                // Movement stops while the step would bring screenX under 10 pixels from the left
                // edge.
                if (Player2.screenX - Player2.STEP < 10) {
                    return;
                }
                // The probes sit at the new left edge, just above the feet and at mid body.
                if (isWalkable(Player2.worldX - Player2.STEP, Player2.worldY - 1)) {
                    if (isWalkable(Player2.worldX - Player2.STEP, Player2.worldY - 1 - Player2.heightTable[0] / 2)) {
                        Player2.worldX -= Player2.STEP;
                        Player2.screenX -= Player2.STEP;
                        return;
                    }
                }
                // When blocked, worldX drops back to its tile boundary: 50 % 24 = 2, so it becomes
                // 48.
                final int snap = Player2.worldX % 24;
                Player2.worldX -= snap;
                Player2.screenX -= snap;
            }
        }
    }

    /**
     * Up confirms rope actions: throw up (5), climb a hooked vertical rope (16), jump onto a
     * tilted rope (6 to 7), drop into climbing (15), or mount a ledge (8 to 10).
     */
    private void handleUpKey() {
        switch (Player2.state) {
            case 0: {
                this.stackHeight = 1;
                Player2.state = 5;
                this.actionPressed = false;
                return;
            }
            case 2: {
                Player2.state = 0;
                return;
            }
            case 5: {
                if (this.actionPressed) {
                    Player2.state = 16;
                    return;
                }
                break;
            }
            case 6: {
                if (!this.jumpReady) {
                    return;
                }
                // The jump moves the player 22 pixels up and 22 toward the facing side, and the
                // swing starts at frame 1 of stepX/stepY.
                if (Player2.facing == 0) {
                    Player2.worldX += 22;
                    Player2.screenX += 22;
                    Player2.worldY -= 22;
                    Player2.screenY -= 22;
                    Player2.state = 7;
                    this.frameIndex[Player2.state] = 1;
                    return;
                }
                Player2.worldX -= 22;
                Player2.screenX -= 22;
                Player2.worldY -= 22;
                Player2.screenY -= 22;
                Player2.state = 7;
                this.frameIndex[Player2.state] = 1;
                return;
            }
            case 7: {
                Player2.state = 15;
                return;
            }
            case 8: {
                Player2.state = 10;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Down lowers from idle into state 2, cancels a rope throw in 5 or 6 back to idle, drops out
     * of a swing into state 9 and turns a hang (8) into idle; states 2 and 4 ignore it.
     */
    private void handleDownKey() {
        switch (Player2.state) {
            case 0: {
                Player2.state = 2;
                return;
            }
            case 2: {
                return;
            }
            case 4: {
                return;
            }
            case 5: {
                Player2.state = 0;
                this.stackHeight = 1;
                return;
            }
            case 6: {
                Player2.state = 0;
                this.stackHeight = 1;
                return;
            }
            case 7: {
                Player2.state = 9;
                // If the cell at the body's centre 8 pixels above the feet is not walkable, the
                // player is lifted one 24-pixel tile.
                if (!isWalkable(Player2.worldX + Player2.sizeTable[0] / 2, Player2.worldY - 8)) {
                    Player2.screenY -= 24;
                    Player2.worldY -= 24;
                    return;
                }
                break;
            }
            case 8: {
                Player2.state = 0;
                break;
            }
            default:
                break;
        }
    }

    public final void render() {
        // The player is drawn and advanced before the shots, so a shot spawned at the end of a
        // fire animation already moves in the same render.
        this.drawState();
        this.renderSprites();
    }

    private void renderSprites() {
        // Each of the four projectiles is moved, tested against both enemy channel sets, animated
        // and culled in that order, once per render.
        for (int i = 0; i < 4; ++i) {
            this.shots[i].move();
            this.shots[i].hitTargets(this.enemies.primaryChannels, this.enemies.secondaryChannels);
            this.shots[i].animate();
            this.shots[i].cull();
        }
    }

    private void drawState() {
        // For animated states, drawing also advances frameIndex. Most fire, rope, swing and climb
        // transitions happen here, so they stall if render is not called.
        final int width = Player2.sizeTable[Player2.state];
        final int height = Player2.heightTable[Player2.state];
        // A pose wider than the standing body is shifted left when facing left so its right edge
        // stays put: state 3 is 34 wide, so xShift is 12 and the sprite still ends at screenX +
        // 22.
        int xShift = 0;
        if (Player2.facing == 1) {
            xShift = Player2.sizeTable[Player2.state] - Player2.sizeTable[0];
        }
        // yShift keeps the feet on one row: state 2 is 27 high, so yShift is -7 and the sprite is
        // drawn 7 pixels lower, ending where the 34-high standing sprite ends.
        final int yShift = Player2.heightTable[Player2.state] - Player2.heightTable[0];
        boolean facingRight = true;
        if (Player2.facing == 1) {
            facingRight = false;
        }
        switch (Player2.state) {
            case 0: {
                this.game.drawSprite(Player2.screenX, Player2.screenY, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerUp, facingRight);
                ++this.frameIndex[Player2.state];
                if (this.frameIndex[Player2.state] >= this.frameCounts[Player2.state]) {
                    this.frameIndex[Player2.state] = 0;
                    return;
                }
                return;
            }
            case 1: {
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerWalk, facingRight);
                return;
            }
            case 2: {
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerSpuat, facingRight);
                return;
            }
            case 3: {
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerStandFire, facingRight);
                // State 3 has two frames, so its shot leaves on the second render after fire;
                // state 4 has one and fires on the first.
                ++this.frameIndex[Player2.state];
                if (this.frameIndex[Player2.state] >= this.frameCounts[Player2.state]) {
                    this.frameIndex[Player2.state] = 0;
                    // state is reset before spawnShot, so the shot's height comes from the pose
                    // the player returns to.
                    Player2.state = 0;
                    this.spawnShot(Player2.shotDamage);
                    return;
                }
                return;
            }
            case 4: {
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerSpuatFire, facingRight);
                ++this.frameIndex[Player2.state];
                if (this.frameIndex[Player2.state] >= this.frameCounts[Player2.state]) {
                    this.frameIndex[Player2.state] = 0;
                    Player2.state = 2;
                    this.spawnShot(Player2.shotDamage);
                    return;
                }
                return;
            }
            case 5: {
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerSendUpRope, facingRight);
                if (facingRight) {
                    this.game.drawSprite(Player2.screenX - xShift + 16 - this.stepX[1], Player2.screenY - yShift - this.stackHeight * 20 + this.stepY[1], 10, 8, 30, 0, GameScene.hookSprite, true);
                    this.game.drawRope(Player2.screenX - xShift + 16 + this.stepX[1], Player2.screenY - yShift + 10 + this.stepY[1], Player2.screenX - xShift + 16 + this.stepX[1], Player2.screenY - yShift - this.stackHeight * 20, 2, 15);
                    // The probe is the cell at the hook's height above the body's front edge. If
                    // it is walkable the rope grows by one segment, and stackHeight runs 1, 2, 3;
                    // when 3 is still walkable it becomes 4 and the throw ends at idle. A
                    // non-walkable probe means the hook caught: its screen point is stored and
                    // actionPressed lets Up start the climb.
                    if (isWalkable(Player2.worldX + Player2.sizeTable[0], Player2.worldY - height - this.stackHeight * 20 + 10)) {
                        ++this.stackHeight;
                        if (this.stackHeight > 3) {
                            this.stackHeight = 1;
                            Player2.state = 0;
                            return;
                        }
                        return;
                    }
                    else {
                        this.offsetX = Player2.screenX - xShift + width;
                        this.offsetY = Player2.screenY - yShift - this.stackHeight * 20 + 10;
                        this.actionPressed = true;
                        return;
                    }
                }
                else {
                    this.game.drawSprite(Player2.screenX - xShift - this.stepX[1] + 5, Player2.screenY - yShift - this.stackHeight * 20 + this.stepY[1], 10, 8, 30, 0, GameScene.hookSprite, false);
                    this.game.drawRope(Player2.screenX - xShift + 5, Player2.screenY - yShift + 10, Player2.screenX - xShift + 5, Player2.screenY - yShift - this.stackHeight * 20, 2, 15);
                    // Facing left, the probe sits above worldX, the body's left edge, with the
                    // same growth and catch rules.
                    if (isWalkable(Player2.worldX, Player2.worldY - height - this.stackHeight * 20 + 10)) {
                        ++this.stackHeight;
                        if (this.stackHeight > 3) {
                            this.stackHeight = 1;
                            Player2.state = 0;
                            return;
                        }
                        return;
                    }
                    else {
                        this.offsetX = Player2.screenX - xShift;
                        this.offsetY = Player2.screenY - yShift - this.stackHeight * 20 + 10;
                        this.actionPressed = true;
                        return;
                    }
                }
            }
            case 6: {
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerSendTiltedRope, facingRight);
                if (facingRight) {
                    this.game.drawSprite(Player2.screenX - xShift + width + this.stackHeight * 20 - this.stepX[1], Player2.screenY - yShift - this.stackHeight * 20 + this.stepY[1], 10, 8, 10 * this.frameIndex[Player2.state], 0, GameScene.hookSprite, true);
                    this.game.drawRope(Player2.screenX - xShift + width, Player2.screenY - yShift + 10, Player2.screenX - xShift + width + this.stackHeight * 20, Player2.screenY - yShift - this.stackHeight * 20 + 10, 2, 15);
                    // Each segment moves the hook 20 pixels up and 20 forward. Growth ends at idle
                    // after three segments or when the hook would pass the right screen edge. A
                    // non-walkable probe sets jumpReady and stores the hook point.
                    if (isWalkable(Player2.worldX + this.stackHeight * 20 + Player2.sizeTable[0], Player2.worldY - height - this.stackHeight * 20 + 10)) {
                        ++this.stackHeight;
                        if (this.stackHeight <= 3 && Player2.screenX - xShift + width + this.stackHeight * 20 <= this.screenWidth) {
                            return;
                        }
                        this.stackHeight = 1;
                        Player2.state = 0;
                        return;
                    }
                    else {
                        this.jumpReady = true;
                        this.offsetX = Player2.screenX - xShift + width + this.stackHeight * 20;
                        this.offsetY = Player2.screenY - yShift - this.stackHeight * 20 + 10;
                        return;
                    }
                }
                else {
                    this.game.drawSprite(Player2.screenX - xShift + this.stackHeight * 20, Player2.screenY - yShift + this.stackHeight * 20 + 10, 10, 8, 10 * this.frameIndex[Player2.state], 0, GameScene.hookSprite, false);
                    this.game.drawRope(Player2.screenX - xShift, Player2.screenY - yShift + 10, Player2.screenX - xShift + this.stackHeight * 20, Player2.screenY - yShift + this.stackHeight * 20 + 10, 2, 15);
                    // Facing left, stackHeight counts down, so negative values put the hook left
                    // of and above the body. The throw gives up once stackHeight would drop below
                    // -4 or the hook would leave the left screen edge.
                    if (isWalkable(Player2.worldX + this.stackHeight * 20, Player2.worldY - height + this.stackHeight * 20 + 10)) {
                        --this.stackHeight;
                        if (this.stackHeight >= -4 && Player2.screenX - xShift + this.stackHeight * 20 >= 0) {
                            return;
                        }
                        this.stackHeight = 1;
                        Player2.state = 0;
                        return;
                    }
                    else {
                        this.jumpReady = true;
                        this.offsetX = Player2.screenX - xShift + this.stackHeight * 20;
                        this.offsetY = Player2.screenY - yShift + this.stackHeight * 20 + 10;
                        return;
                    }
                }
            }
            case 7: {
                // Swing along the rope; the step per frame comes from stepX/stepY.
                final int ropeLength = Math.abs(this.stackHeight) * 20;
                // The absolute value is needed because a left-facing tilted throw leaves
                // stackHeight negative. Example: stackHeight -2 gives 40 pixels, and frame 1 moves
                // 40 * 3 / 10 = 12 across and 40 * 2 / 10 = 8 down. stepY sums to zero over its
                // seven entries, and truncation treats each plus and minus pair alike, so a full
                // pass of frames 0 to 6 ends at the starting height.
                final int moveY = ropeLength * this.stepY[this.frameIndex[Player2.state]] / 10;
                final int moveX = ropeLength * this.stepX[this.frameIndex[Player2.state]] / 10;
                if (Player2.facing == 0) {
                    Player2.screenX += moveX;
                    Player2.screenY += moveY;
                    Player2.worldX += moveX;
                    Player2.worldY += moveY;
                    // The hook sprite is placed from offsetX/offsetY by frameOffsetX/Y, and the
                    // rope runs from the per-frame body point in shotOffsetX/Y to the hook.
                    this.game.drawSprite(this.offsetX - this.frameOffsetX[this.frameIndex[Player2.state]], this.offsetY - this.frameOffsetY[this.frameIndex[Player2.state]], 10, 8, 10 * this.frameIndex[Player2.state], 0, GameScene.hookSprite, facingRight);
                    this.game.drawRope(Player2.screenX - xShift + this.shotOffsetX[this.frameIndex[Player2.state]], Player2.screenY - yShift + this.shotOffsetY[this.frameIndex[Player2.state]], this.offsetX, this.offsetY, 2, 15);
                    this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerSkyTurn, facingRight);
                }
                else {
                    Player2.screenX -= moveX;
                    Player2.screenY += moveY;
                    Player2.worldX -= moveX;
                    Player2.worldY += moveY;
                    this.game.drawSprite(this.offsetX - this.frameOffsetX[this.frameIndex[Player2.state]], this.offsetY - this.frameOffsetY[this.frameIndex[Player2.state]], 10, 8, 10 * this.frameIndex[Player2.state], 0, GameScene.hookSprite, facingRight);
                    this.game.drawRope(Player2.screenX - xShift + (width - this.shotOffsetX[this.frameIndex[Player2.state]]), Player2.screenY - yShift + this.shotOffsetY[this.frameIndex[Player2.state]], this.offsetX, this.offsetY, 2, 15);
                    this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerSkyTurn, facingRight);
                }
                // After the seventh frame, facing flips and the next pass swings back the other
                // way.
                ++this.frameIndex[Player2.state];
                if (this.frameIndex[Player2.state] >= this.frameCounts[Player2.state]) {
                    this.frameIndex[Player2.state] = 0;
                    if (Player2.facing == 0) {
                        Player2.facing = 1;
                        return;
                    }
                    Player2.facing = 0;
                    return;
                }
                return;
            }
            case 8: {
                // Hanging draws one still frame; update skips gravity in this state.
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, 0, 0, GameScene.playerStand, facingRight);
                return;
            }
            case 9: {
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerDown, facingRight);
                return;
            }
            case 10: {
                // The ledge climb takes two renders: up one 24-pixel tile, then up the standing
                // height of 34, for 58 pixels in all, ending at idle.
                if (this.frameIndex[Player2.state] == 0) {
                    this.game.drawSprite(Player2.screenX, Player2.screenY, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerFang, facingRight);
                    Player2.screenY -= 24;
                    Player2.worldY -= 24;
                    this.frameIndex[Player2.state] = 1;
                    return;
                }
                if (this.frameIndex[Player2.state] == 1) {
                    Player2.screenY -= Player2.heightTable[0];
                    Player2.worldY -= Player2.heightTable[0];
                    this.game.drawSprite(Player2.screenX, Player2.screenY, Player2.sizeTable[2], Player2.heightTable[2], 0, 0, GameScene.playerSpuat, facingRight);
                    this.frameIndex[Player2.state] = 0;
                    Player2.state = 0;
                    return;
                }
                return;
            }
            case 11: {
                return;
            }
            case 12: {
                return;
            }
            case 13: {
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerFall, facingRight);
                // A fall with no lives left leads to the death pose.
                if (GameScreen.lives <= 0) {
                    Player2.state = 14;
                    return;
                }
                Player2.state = 0;
                return;
            }
            case 14: {
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerDead, facingRight);
                // Death draws a single frame, then ends the game and resets state to 0.
                Player2.state = 0;
                GameScreen.gameOver = true;
                return;
            }
            case 15: {
                // Works like state 7, but the radius is shortened by what has been climbed. It
                // reuses frameIndex[7], so the swing carries on from the frame state 7 had
                // reached.
                final int ropeLength = Math.abs(this.stackHeight) * 20 - this.fallOffset;
                final int moveY = ropeLength * this.stepY[this.frameIndex[7]] / 10;
                final int moveX = ropeLength * this.stepX[this.frameIndex[7]] / 10;
                if (Player2.facing == 0) {
                    Player2.screenX += moveX;
                    Player2.screenY += moveY;
                    Player2.worldX += moveX;
                    Player2.worldY += moveY;
                    this.game.drawSprite(this.offsetX - this.frameOffsetX[this.frameIndex[7]], this.offsetY - this.frameOffsetY[this.frameIndex[7]], 10, 8, 10 * this.frameIndex[7], 0, GameScene.hookSprite, facingRight);
                    this.game.drawRope(Player2.screenX - xShift + width, Player2.screenY - yShift + 10, this.offsetX, this.offsetY, 2, 15);
                    this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[7], 0, GameScene.playerSkyTurn, facingRight);
                }
                else if (Player2.facing == 1) {
                    Player2.screenX -= moveX;
                    Player2.screenY += moveY;
                    Player2.worldX -= moveX;
                    Player2.worldY += moveY;
                    this.game.drawSprite(this.offsetX - this.frameOffsetX[this.frameIndex[7]], this.offsetY - this.frameOffsetY[this.frameIndex[7]], 10, 8, 10 * this.frameIndex[7], 0, GameScene.hookSprite, facingRight);
                    this.game.drawRope(Player2.screenX - xShift, Player2.screenY - yShift + 10, this.offsetX, this.offsetY, 2, 15);
                    this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[7], 0, GameScene.playerSkyTurn, facingRight);
                }
                ++this.frameIndex[7];
                if (this.frameIndex[7] >= this.frameCounts[7]) {
                    this.frameIndex[7] = 0;
                    if (Player2.facing == 0) {
                        Player2.facing = 1;
                    }
                    else {
                        Player2.facing = 0;
                    }
                }
                // The climb runs only on frames 1 and 5, twice per swing pass, 8 pixels each time.
                if (this.frameIndex[7] == 1 || this.frameIndex[7] == 5) {
                    // Climb up the rope until the hook is reached, then hang from it.
                    if (this.offsetY + 8 < Player2.screenY) {
                        Player2.screenY -= 8;
                        Player2.worldY -= 8;
                        this.fallOffset += 8;
                        return;
                    }
                    int snapX = 0;
                    if (Player2.facing == 0) {
                        // Hanging lines up the body's front edge with the hook: facing right with
                        // the hook at 200 and screenX 170, snapX is 200 - 170 - 22 = 8.
                        snapX = this.offsetX - Player2.screenX - Player2.sizeTable[0];
                    }
                    else if (Player2.facing == 1) {
                        snapX = this.offsetX - Player2.screenX;
                    }
                    Player2.screenX += snapX;
                    Player2.worldX += snapX;
                    Player2.state = 8;
                    this.fallOffset = 0;
                    return;
                }
                return;
            }
            case 16: {
                if (Player2.facing == 0) {
                    this.game.drawSprite(this.offsetX - this.stepX[1], this.offsetY - this.stepY[1], 10, 8, 30, 0, GameScene.hookSprite, facingRight);
                    this.game.drawRope(Player2.screenX - xShift + width, Player2.screenY - yShift + 10, this.offsetX, this.offsetY, 2, 15);
                    this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[Player2.state], 0, GameScene.playerStand, facingRight);
                }
                else if (Player2.facing == 1) {
                    this.game.drawSprite(this.offsetX - this.stepX[1], this.offsetY - this.stepY[1], 10, 8, 30, 0, GameScene.hookSprite, facingRight);
                    this.game.drawRope(Player2.screenX - xShift, Player2.screenY - yShift + 10, this.offsetX, this.offsetY, 2, 15);
                    this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * this.frameIndex[5], 0, GameScene.playerStand, facingRight);
                }
                // Climbs 8 pixels per render while the hook is more than 8 pixels above screenY:
                // with the hook at 100 and screenY 140, screenY goes 132, 124, 116, 108, and the
                // fifth render hangs.
                if (this.offsetY + 8 < Player2.screenY) {
                    Player2.screenY -= 8;
                    Player2.worldY -= 8;
                    this.fallOffset += 8;
                    return;
                }
                int snapX = 0;
                if (Player2.facing == 0) {
                    snapX = this.offsetX - Player2.screenX - Player2.sizeTable[0];
                }
                else if (Player2.facing == 1) {
                    snapX = this.offsetX - Player2.screenX;
                }
                Player2.screenX += snapX;
                Player2.worldX += snapX;
                Player2.state = 8;
                this.fallOffset = 0;
                return;
            }
            case 17: {
                // The pose alternates between the sheet's two frames.
                this.game.drawSprite(Player2.screenX - xShift, Player2.screenY - yShift, width, height, width * (this.frameIndex[Player2.state] % 2), 0, GameScene.playerDazhao, facingRight);
                // The tool sprite uses the kick offsets and its own 47-pixel frames and is never
                // mirrored.
                this.game.drawSprite(Player2.screenX - xShift + this.kickX[this.frameIndex[Player2.state]], Player2.screenY - yShift + this.kickY[this.frameIndex[Player2.state]], 47, 16, 47 * this.frameIndex[Player2.state], 0, GameScene.dazhaoTool, true);
                ++this.frameIndex[Player2.state];
                if (this.frameIndex[Player2.state] >= this.frameCounts[Player2.state]) {
                    this.frameIndex[Player2.state] = 0;
                    // bounceCount makes the four-frame pass run five times, 20 renders in all: it
                    // counts 1 to 4 at the end of the first four passes, and the fifth end returns
                    // to idle.
                    if (Player2.bounceCount > 3) {
                        Player2.state = 0;
                        Player2.bounceCount = 0;
                        return;
                    }
                    ++Player2.bounceCount;
                    return;
                }
                return;
            }
            default:
                break;
        }
    }

    // True when (x, y) lies inside the map and its tile differs from tileId.
    private static boolean isOtherEvent(final int x, final int y, final int tileId) {
        // Negative coordinates are rejected first, so dividing by 24 yields a row index from y and
        // a column index from x.
        return y >= 0 && x >= 0 && y / 24 < TileMap.height && x / 24 < TileMap.width && tileId != TileMap.events[y / 24][x / 24];
    }

    static {
        // The zero entries are for states 11, 12 and 18 onward, which drawState does not draw.
        sizeTable = new int[] { 22, 27, 25, 34, 35, 25, 27, 25, 25, 23, 30, 0, 0, 26, 39, 25, 25, 24, 0, 0, 0, 0 };
        heightTable = new int[] { 34, 34, 27, 31, 27, 31, 31, 33, 45, 42, 26, 0, 0, 34, 19, 33, 45, 32, 0, 0, 0, 0 };
    }
}
