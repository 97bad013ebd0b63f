/**
 * A single map enemy whose position, phase, health and active flag are static, so every instance
 * shares them and start and launch work without an instance. Each update while active first shifts
 * the position by Player2's scroll and, in the idle phase, walks it along the ground. It then
 * draws one frame of the current phase and advances it. A blocked idle walker passes through the
 * turn phase and comes back facing the other way. launch starts the hurt phase, which returns to
 * idle or, once health is negative, goes to the dead phase, which deactivates the enemy and marks
 * the stage cleared.
 */
public final class Enemy2 extends Entity {
    public static int health;
    public static boolean active = false;

    public GameScreen renderer;
    public ImageAsset idleFrames;
    public ImageAsset turnFrames;
    public ImageAsset hurtFrames;
    public ImageAsset deadFrames;
    /**
     * Pixels moved per idle update, and also how far ahead the wall and ledge probes look.
     */
    public int speed = 8;

    public static int posX;
    public static int posY;
    /**
     * 1 walks left and draws with mirror false, 0 walks right with mirror true, and the turn phase
     * swaps between the two.
     */
    public static int direction;
    public static int phase;
    /**
     * Set to 20 when a hurt phase ends with health left, then counted down once per active update.
     */
    public static int cooldown = 0;
    
    /**
     * Extra updates the hurt and dead phases hold their one frame: the count runs from 4 down to
     * -1, so each of these phases lasts five animate calls before it switches, then the count
     * resets to 4.
     */
    public int pauseTicks = 4;
    public int frameOffset;

    /**
     * These per-phase tables are indexed by phase: 0 idle, 1 turn, 2 hurt, 3 dead.
     */
    public static int[] frameWidths = new int[] {31, 33, 33, 42};
    public static int[] frameHeights = new int[] {42, 44, 44, 21};
    public static int[] frameCounts = new int[] {4, 2, 1, 1};
    /**
     * Static and never reset when a phase is left, so walking resumes from the idle frame it
     * stopped on.
     */
    public static int[] frameCursor = new int[4];

    public Enemy2(GameScreen renderer, ImageAsset standFrames, ImageAsset turnFrames, ImageAsset hurtFrames, ImageAsset deadFrames, int health) {
        this.renderer = renderer;
        this.idleFrames = standFrames;
        this.turnFrames = turnFrames;
        this.hurtFrames = hurtFrames;
        this.deadFrames = deadFrames;
        Enemy2.health = health;
        // Only stage 2 changes anything: it clears the shared active flag, so the enemy stays
        // hidden until start is called.
        onStageChange(GameScreen.stage);
    }

    private void onStageChange(int stage) {
        switch (stage) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                Enemy2.active = false;
                break;
        }
    }

    public static void start(int x, int y) {
        Enemy2.posX = x;
        // Stores the top edge. Subtracting the 42-pixel idle height puts the feet at y, so y=200
        // gives posY 158.
        Enemy2.posY = y - frameHeights[0];
        Enemy2.phase = 0;
        Enemy2.active = true;
    }

    public final void update() {
        if (Enemy2.active) {
            tick();
            animate();
        }
    }

    private void animate() {
        if (!Enemy2.active) {
            return;
        }

        int baseX = 0;
        int flipOffset = 0;
        
        if (Enemy2.direction == 1) {
            // Right-aligns wider frames when facing left: the 42-wide dead frame is drawn 11
            // pixels left of posX.
            flipOffset = frameWidths[phase] - frameWidths[0];
        }
        
        // Keeps the feet on the idle baseline: the turn frame is drawn 2 pixels higher and the
        // 21-high dead frame 21 lower.
        int baseOffsetY = frameHeights[phase] - frameHeights[0];
        boolean mirror = true;

        if (Enemy2.direction == 1) {
            mirror = false;
        }

        switch (Enemy2.phase) {
            case 0:
                renderer.drawSprite(Enemy2.posX, Enemy2.posY, frameWidths[Enemy2.phase],  frameHeights[Enemy2.phase], frameWidths[Enemy2.phase] * frameCursor[Enemy2.phase], 0, this.idleFrames, mirror);
                frameCursor[Enemy2.phase]++;
                if (frameCursor[Enemy2.phase] >= frameCounts[Enemy2.phase]) {
                    frameCursor[Enemy2.phase] = 0;                    
                }
                break;
            case 1:
                renderer.drawSprite(Enemy2.posX - flipOffset, Enemy2.posY - baseOffsetY, frameWidths[Enemy2.phase], frameHeights[Enemy2.phase], frameWidths[Enemy2.phase] * frameCursor[Enemy2.phase], 0, this.turnFrames, mirror);
                frameCursor[Enemy2.phase]++;
                // After both turn frames the facing flips and walking resumes, so each turn takes
                // two updates.
                if (frameCursor[Enemy2.phase] >= frameCounts[Enemy2.phase]) {
                    frameCursor[Enemy2.phase] = 0;
                    // turn around
                    if (Enemy2.direction == 1) {
                        direction = 0;
                    } else {
                        direction = 1;
                    }
                    Enemy2.phase = 0;
                }
                break;
            case 2:
                // Hurt and dead frames take their source column from frameOffset, not
                // frameCursor.
                renderer.drawSprite(Enemy2.posX - flipOffset, Enemy2.posY - baseOffsetY, frameWidths[Enemy2.phase], frameHeights[Enemy2.phase], frameWidths[Enemy2.phase] * frameOffset, 0, this.hurtFrames, mirror);
                frameCursor[Enemy2.phase]++;
                
                if (frameCursor[Enemy2.phase] >= frameCounts[Enemy2.phase]) {
                    this.pauseTicks--;
                    if (this.pauseTicks < 0) {
                        frameCursor[Enemy2.phase] = 0;
                        // health loses 3 per launch; once it is negative, the hurt phase ends in
                        // the dead phase instead of a 20-tick cooldown.
                        if (Enemy2.health < 0) {
                            Enemy2.phase = 3;
                        } else {
                            Enemy2.phase = 0;
                            cooldown = 20;
                        }
                        this.pauseTicks = 4;
                    }
                }
                break;
            case 3:
                renderer.drawSprite(Enemy2.posX - flipOffset, Enemy2.posY - baseOffsetY, frameWidths[Enemy2.phase], frameHeights[Enemy2.phase], frameWidths[Enemy2.phase] * frameOffset, 0, this.deadFrames, mirror);
                frameCursor[Enemy2.phase]++;
                
                if (frameCursor[Enemy2.phase] >= frameCounts[Enemy2.phase]) {
                    this.pauseTicks--;
                    if (this.pauseTicks < 0) {
                        frameCursor[Enemy2.phase] = 0;
                        Enemy2.phase = 0;
                        // Ending the dead phase removes the enemy and sets GameScreen.stageCleared.
                        Enemy2.active = false;
                        GameScreen.stageCleared = true;
                        this.pauseTicks = 4;
                    }
                }
                break;
        }
    }

    private void moveTowardsPlayer() {
        if (Enemy2.direction == 1) {
            // Probes use map pixels, viewX*24 - viewW plus the screen position. Walking goes on
            // only if the point 3 below the feet one step ahead is blocked (ground) and the point
            // 3 above is walkable; otherwise the turn phase starts. For example, viewX 2, viewW
            // 10, posX 30 and speed 8 probe map x 60, which is tile column 2.
            if (!isWalkable((((GameScene.viewX * 24) - GameScene.viewW) + Enemy2.posX) - this.speed, ((GameScene.viewY * 24) - GameScene.viewH) + Enemy2.posY + frameHeights[0] + 3)) {//向左
                if (isWalkable((((GameScene.viewX * 24) - GameScene.viewW) + Enemy2.posX) - this.speed, ((GameScene.viewY * 24) - GameScene.viewH) + Enemy2.posY + frameHeights[0] - 3)) {
                    Enemy2.posX -= this.speed;                    
                } else {
                    Enemy2.phase = 1;
                }
            } else {
                Enemy2.phase = 1;
            }
        } else if (Enemy2.direction == 0) {//向右
            // Facing right, the probes sit at the front edge, posX + speed + 31, and the upper
            // probe is 5 above the feet rather than 3.
            if (!isWalkable((((GameScene.viewX * 24) - GameScene.viewW) + Enemy2.posX + this.speed) + frameWidths[0], ((GameScene.viewY * 24) - GameScene.viewH) + Enemy2.posY + frameHeights[0] + 3)) {
                if (isWalkable((((GameScene.viewX * 24) - GameScene.viewW) + Enemy2.posX + this.speed) + frameWidths[0], ((GameScene.viewY * 24) - GameScene.viewH) + Enemy2.posY + frameHeights[0] - 5)) {
                    Enemy2.posX += this.speed;
                } else {
                    Enemy2.phase = 1;
                }
            } else {
                Enemy2.phase = 1;
            }
        }
    }

    /**
     * Ignored while inactive; otherwise it starts the hurt phase.
     */
    public static void launch() {
        if (!Enemy2.active) {
            return;
        }

        // A launch during the hurt phase takes health again but does not restart the pause
        // countdown.
        Enemy2.health -= 3;
        Enemy2.phase = 2;
    }

    private void tick() {
        // This is the same scroll offset Pickup applies each frame.
        Enemy2.posX += Player2.dirX;
        Enemy2.posY += Player2.dirY;
        
        if (cooldown > 0) {
            cooldown--;
        }

        switch (Enemy2.phase) {
            case 0:
                moveTowardsPlayer();
                break;
        }
    }
}
