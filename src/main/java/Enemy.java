/**
 * Enemy whose position follows the scroll through Player2.dirX/dirY. Phase 0 idle/patrol, 1 attack,
 * 2 hit, 3 dead; type picks the attack.
 */
public final class Enemy extends Entity {
    /** 阶段0（巡逻/站立）动画资源 */
    public ImageAsset standAnim;
    /** 阶段1（出手）动画资源 */
    public ImageAsset attackAnim;
    /** 阶段2（受击）动画资源 */
    public ImageAsset hurtAnim;
    /** 阶段3（死亡）动画资源 */
    public ImageAsset deadAnim;
    /** 子弹动画资源 */
    public ImageAsset fireAnim;

    public GameScreen game;
    /** 子弹数组 */
    public Projectile[] bullets;
    /**
     * Number of bullet slots: 0 from the first constructor and 3 from the second. It bounds the
     * loops in fire and updateBullets.
     */
    public int bulletCount;
    /**位置x，位置y*/
    public int posX = 0;
    /**
     * Top-left of the idle frame in screen space; update shifts both by the player's scroll on
     * every tick while active.
     */
    public int posY = 0;
    /** 阶段0、阶段1、阶段2的帧索引 */
    public int frameIndex;
    /**
     * Frame counters for the attack and hit phases, each set back to 0 when its animation
     * finishes; the idle counter wraps at frameCounts[0].
     */
    public int attackFrame;
    public int hurtFrame;
    /** 各阶段的帧宽度数组、帧高度数组、帧数 */
    public int[] frameWidths;
    public int[] frameHeights;
    /**
     * Indexed by phase 0 to 3. Index 0 also gives the body size used for movement, sight checks
     * and bounds.
     */
    public int[] frameCounts;
    /** 
     * 0 巡逻型，接近玩家时近身攻击
     * 1 等待后发射一次子弹
     * 2 等待后在动画结束时发射子弹
     * */
    public int type = 0;
    /** 移动速度 */
    public static int moveSpeed = 5;
    /** 攻击伤害 */
    public int damage;
    /** 受击后不大于0时进入死亡 */
    public int health;
    /** 对象激活状态 */
    public boolean active;
    /**当前阶段，所在格X，所在格Y，面朝方向，消失时写回地图的值*/
    public int phase;
    /**
     * Cell in TileMap.events that receives mapValue when the enemy leaves the screen, and on stage
     * 2 also when it dies.
     */
    public int tileX;
    public int tileY;
    /**
     * 0 moves and fires toward larger x, 1 toward smaller x; animate flips the sprite when this is
     * 0.
     */
    public int facing;
    public int mapValue = 0;
    /** 计时器；未被击杀而消失时是否生成效果 */
    public int timer = 0;
    public boolean dropsPickup = true;
    /** 被击杀标志、发射计数、近身攻击时的位移、冷却、阶段2/3的帧计数 */
    public boolean dying = false;
    /**
     * For type 1, counts completed passes of the attack animation: fire is called after the first
     * pass, and the enemy returns to idle after the eighth.
     */
    public int hitCount = 0;
    public int pushOffset = 0;
    public int cooldown = 0;
    public int stepCounter = 0;

    public Enemy(GameScreen g, ImageAsset stand, ImageAsset attack, ImageAsset hurt, ImageAsset dead, int[] frameCount, int[] width, int[] height, int enemyType) {
        this.game = g;
        this.standAnim = stand;
        this.attackAnim = attack;
        this.hurtAnim = hurt;
        this.deadAnim = dead;
        // fireAnim stays null; this constructor builds no bullets, so bulletCount stays 0 and the
        // bullet loop in tick is skipped.
        this.frameCounts = frameCount;
        this.frameWidths = width;
        this.frameHeights = height;
        this.type = enemyType;
        this.active = false;
        // The screen size becomes the right and bottom limits used by patrol and checkBounds.
        this.originX = GameScreen.screenWidth;
        this.originY = GameScreen.screenHeight;
    }

    public Enemy(GameScreen g, ImageAsset stand, ImageAsset attack, ImageAsset hurt, ImageAsset dead, ImageAsset fire, int[] frameCount, int[] width, int[] height, int enemyType, int bulletType) {
        this.game = g;
        this.standAnim = stand;
        this.attackAnim = attack;
        this.hurtAnim = hurt;
        this.deadAnim = dead;
        this.fireAnim = fire;
        this.frameCounts = frameCount;
        this.frameWidths = width;
        this.frameHeights = height;
        this.type = enemyType;
        this.active = false;
        this.originX = GameScreen.screenWidth;
        this.originY = GameScreen.screenHeight;
        this.bulletCount = 3;
        // Three slots share the fire asset and bulletType, and fire reuses whichever is free.
        this.bullets = new Projectile[this.bulletCount];
        for (int idx = 0; idx < this.bulletCount; ++idx) {
            this.bullets[idx] = new Projectile(g, fire, bulletType);
        }
    }

    /**
     * Launches from the first inactive slot, 10 pixels above the top and at the front edge, with x
     * velocity 14 or -14. If every slot is busy the shot is dropped. A facing other than 0 or 1
     * keeps the defaults and launches at (0, -9) with no x velocity.
     */
    private void fire(int dmg) {
        int offX = 0, offY = 1, velX = 0;
        if (this.facing == 0) {
            offX = this.posX + this.frameWidths[0];
            offY = this.posY;
            velX = 14;
        } else if (this.facing == 1) {
            offX = this.posX;
            offY = this.posY;
            velX = -14;
        }
        for (int idx = 0; idx < this.bulletCount; ++idx) {
            if (this.bullets[idx].active) continue;
            this.bullets[idx].launch(offX, offY - 10, dmg, velX, 0, 1);
            return;
        }
    }

    /**
     * Runs for every slot on each tick, whether or not this enemy is active. The player box passed
     * to hitRect is raised by how much taller the current state is than state 0, so its bottom
     * stays level: 40 in state 0 and 60 now raises the top by 20.
     */
    private void updateBullets() {
        for (int i = 0; i < this.bulletCount; ++i) {
            this.bullets[i].move();
            this.bullets[i].hitRect(Player2.screenX, Player2.screenY - (Player2.heightTable[Player2.state] - Player2.heightTable[0]), Player2.sizeTable[Player2.state], Player2.heightTable[Player2.state]);
            this.bullets[i].cull();
            this.bullets[i].animate();
        }
    }

    /**
     * Reactivates a pooled enemy at a map cell and resets phase, timer, hit count and push offset.
     * frameIndex, attackFrame, hurtFrame, facing and cooldown carry over from the previous use.
     */
    public final void spawnAt(int spawnX, int spawnY, int cellX, int cellY, int healthValue, int damageValue, int value, boolean dropsPickup) {
        this.tileX = cellX;
        this.tileY = cellY;
        this.health = healthValue;
        this.damage = damageValue;
        this.mapValue = value;
        this.posX = spawnX;
        // spawnY marks the feet line, so the top is raised by the idle height: spawnY 200 with
        // height 40 gives posY 160.
        this.posY = spawnY - this.frameHeights[0];
        this.phase = 0;
        this.timer = 0;
        this.hitCount = 0;
        this.pushOffset = 0;
        // Cleared for this spawn when dropsPickup is false, so an unkilled exit then drops no
        // pickup.
        this.dropsPickup = dropsPickup;
        this.active = true;
    }

    /**
     * Scrolling is applied first; AI runs only in phase 0. Type 0 patrols, types 1 and 2 turn
     * toward the player and count toward an attack with a 25-tick delay, and other types only
     * scroll.
     */
    public final void update() {
        if (!this.active) return;
        this.posX += Player2.dirX;
        this.posY += Player2.dirY;
        if (this.cooldown > 0) --this.cooldown;
        if (this.phase != 0) return;
        switch (this.type) {
            case 0: {
                this.patrol();
                return;
            }
            case 1: {
                this.checkAggro(25);
                break;
            }
            case 2: {
                this.checkAggro(25);
            }
        }
    }

    /**
     * Starts an attack when the feet lines differ by at most 3 pixels (±4 fails the strict tests)
     * and the player is within reach in front. Facing 0, the player's left edge must lie between
     * the enemy's middle and 16 pixels past its right edge; facing 1, the player's right edge must
     * lie between 16 pixels before the enemy's left edge and its middle.
     */
    private void checkPlayerHit() {
        if (this.phase == 0 && Player2.screenY + Player2.heightTable[0] > this.posY + this.frameHeights[0] - 4 && Player2.screenY + Player2.heightTable[0] < this.posY + this.frameHeights[0] + 4) {
            if (this.facing == 0) {
                if (this.posX + this.frameWidths[0] / 2 < Player2.screenX && this.posX + this.frameWidths[0] + 16 > Player2.screenX) {
                    this.phase = 1;
                    return;
                }
            } else if (this.facing == 1 && this.posX + this.frameWidths[0] / 2 > Player2.screenX + Player2.sizeTable[0] && this.posX - 16 < Player2.screenX + Player2.sizeTable[0]) {
                this.phase = 1;
            }
        }
    }

    /**
     * Screen positions become map positions as viewX*24 - viewW + x and viewY*24 - viewH + y. The
     * enemy steps moveSpeed pixels only when the probe just below its leading foot is not walkable
     * and the probe just above it is walkable. Otherwise, or at the screen limit, it turns around
     * without moving. Example: facing 1 at posX 100 probes x 95.
     */
    private void patrol() {
        if (this.facing == 1) {
            if (!this.isWalkable(GameScene.viewX * 24 - GameScene.viewW + this.posX - moveSpeed, GameScene.viewY * 24 - GameScene.viewH + this.posY + this.frameHeights[0] + 3) && this.isWalkable(GameScene.viewX * 24 - GameScene.viewW + this.posX - moveSpeed, GameScene.viewY * 24 - GameScene.viewH + this.posY + this.frameHeights[0] - 3)) {
                if (this.posX - moveSpeed > - this.frameWidths[0]) {
                    this.posX -= moveSpeed;
                    this.checkPlayerHit();
                    return;
                }
                this.facing = 0;
                return;
            }
            this.facing = 0;
            return;
        }
        if (this.facing != 0) return;
        if (!this.isWalkable(GameScene.viewX * 24 - GameScene.viewW + this.posX + moveSpeed + this.frameWidths[0], GameScene.viewY * 24 - GameScene.viewH + this.posY + this.frameHeights[0] + 3) && this.isWalkable(GameScene.viewX * 24 - GameScene.viewW + this.posX + moveSpeed + this.frameWidths[0], GameScene.viewY * 24 - GameScene.viewH + this.posY + this.frameHeights[0] - 5)) {
            if (this.posX + moveSpeed < this.originX) {
                this.posX += moveSpeed;
                this.checkPlayerHit();
                return;
            }
            this.facing = 1;
            return;
        }
        this.facing = 1;
    }

    /**
     * On stage 2 the attack fires every 41 ticks whatever the height; otherwise
     * only while the feet are level, after delay ticks.
     */
    private void checkAggro(int delay) {
        // While the player overlaps the body horizontally, facing is left unchanged.
        if (Player2.screenX < this.posX) {
            this.facing = 1;
        } else if (Player2.screenX > this.posX + this.frameWidths[0]) {
            this.facing = 0;
        }
        if (GameScreen.stage == 2) {
            if (this.phase == 0) {
                ++this.timer;
                if (this.timer > 40) {
                    this.phase = 1;
                    this.timer = 0;
                }
            }
            return;
        }
        // timer advances only while the feet lines are level and is not cleared when the player
        // moves off, so level moments add up: with delay 25 the attack starts on the 26th level
        // tick.
        if (this.phase == 0 && Player2.screenY + Player2.heightTable[0] > this.posY + this.frameHeights[0] - 4 && Player2.screenY + Player2.heightTable[0] < this.posY + this.frameHeights[0] + 4) {
            ++this.timer;
            if (this.timer > delay) {
                this.phase = 1;
                this.timer = 0;
            }
        }
    }

    /**
     * Only marks the enemy; the hit phase in animate then moves it to death, and dying suppresses
     * the pickup. It has no effect while inactive.
     */
    public final void kill() {
        if (!this.active) return;
        this.dying = true;
        this.phase = 2;
    }

    /**
     * Despawns once more than one idle frame width past any screen edge, with 24 extra pixels
     * allowed on the right, and writes mapValue back into the event map at its cell.
     */
    private void checkBounds() {
        if (!this.active) return;
        if (this.posX < - this.frameWidths[0] || this.posX > this.originX + this.frameWidths[0] + 24 || this.posY < - this.frameWidths[0] || this.posY > this.originY + this.frameWidths[0]) {
            TileMap.events[this.tileY][this.tileX] = (byte)this.mapValue;
            this.active = false;
        }
    }

    /**
     * Larger attack, hit and death frames are aligned to the idle frame's bottom and, when facing
     * 0, to its right edge. Example: idle 30×40 and attack 50×60 facing 0 draws at posX - 20, posY
     * - 20.
     */
    private void animate() {
        if (!this.active) return;
        boolean hflip = true;
        if (this.facing == 1) {
            hflip = false;
        }
        int w = this.frameWidths[this.phase];
        int h = this.frameHeights[this.phase];
        int srcX = 0;
        if (this.facing == 0) {
            srcX = this.frameWidths[this.phase] - this.frameWidths[0];
        }
        int srcY = this.frameHeights[this.phase] - this.frameHeights[0];
        switch (this.phase) {
            case 0: {
                // Idle frames sit side by side at multiples of the idle width and loop.
                this.game.drawSprite(this.posX, this.posY, w, h, this.frameWidths[0] * this.frameIndex, 0, this.standAnim, hflip);
                ++this.frameIndex;
                if (this.frameIndex < this.frameCounts[this.phase]) return;
                this.frameIndex = 0;
                return;
            }
            case 1: {
                this.game.drawSprite(this.posX - srcX, this.posY - srcY, w, h, w * this.attackFrame, 0, this.attackAnim, hflip);
                ++this.attackFrame;
                if (this.attackFrame < this.frameCounts[this.phase]) {
                    // Types 1 and 2 stay where they are. Type 0 undoes the previous tick's offset
                    // and recomputes it on every frame, so it keeps tracking the player.
                    if (this.type != 0) return;
                    this.posX -= this.pushOffset;
                    if (hflip) {
                        // During a melee attack the enemy is moved next to the player, measured from
                        // where it stood; the same offset is taken back when the attack ends.
                        this.pushOffset = Player2.screenX - this.posX - w + 8;
                    } else {
                        this.pushOffset = Player2.screenX + Player2.sizeTable[0] - this.posX - 8;
                    }
                    this.posX += this.pushOffset;
                    return;
                }
                this.attackFrame = 0;
                // The melee attack ends with one contact check, then the enemy turns around,
                // returns to idle and drops the push offset.
                if (this.type == 0) {
                    this.checkHitPlayer();
                    this.attackFrame = 0;
                    this.facing = this.facing == 1 ? 0 : 1;
                    this.phase = 0;
                    this.posX -= this.pushOffset;
                    this.pushOffset = 0;
                    return;
                }
                if (this.type == 1) {
                    // attackFrame is already 0, so the animation replays while hitCount is counted
                    // up.
                    if (this.hitCount++ <= 6) {
                        if (this.hitCount == 1) {
                            this.fire(this.damage);
                        }
                        return;
                    }
                    this.hitCount = 0;
                    this.attackFrame = 0;
                    this.phase = 0;
                    return;
                }
                // Type 2 fires at the end of every single pass and goes idle at once.
                if (this.type == 2) {
                    this.hitCount = 0;
                    this.attackFrame = 0;
                    this.phase = 0;
                    this.fire(this.damage);
                    return;
                }
                return;
            }
            case 2: {
                this.game.drawSprite(this.posX - srcX, this.posY - srcY, w, h, 0, 0, this.hurtAnim, hflip);
                ++this.hurtFrame;
                if (this.hurtFrame < this.frameCounts[this.phase]) return;
                // The hit frames finish, then 4 more ticks pass before the enemy goes back to idle
                // with an 8-tick cooldown, or dies once health is 0 or below.
                if (++this.stepCounter <= 3) return;
                this.hurtFrame = 0;
                // A kill skips the health test and always leads to death; health is not changed
                // here.
                if (this.dying) {
                    this.phase = 3;
                    this.stepCounter = 0;
                    return;
                }
                if (this.health <= 0) {
                    this.phase = 3;
                } else {
                    this.cooldown = 8;
                    this.phase = 0;
                }
                this.stepCounter = 0;
                return;
            }
            case 3: {
                // After 4 death ticks the enemy deactivates.
                this.game.drawSprite(this.posX - srcX, this.posY - srcY, w, h, 0, 0, this.deadAnim, hflip);
                ++this.stepCounter;
                if (this.stepCounter <= 3) return;
                this.phase = 0;
                this.active = false;
                // A pickup is dropped only by an enemy that was not killed and keeps
                // dropsPickup.
                if (this.dropsPickup && !this.dying) {
                    GameScene.pickups.spawn(this.posX + 10, this.posY + h);
                }
                // dying is cleared here because spawnAt does not reset it.
                this.dying = false;
                this.dropsPickup = true;
                // On stage 2 the cell gets its value back even after a death.
                if (GameScreen.stage == 2) {
                    TileMap.events[this.tileY][this.tileX] = (byte)this.mapValue;
                }
                this.stepCounter = 0;
                return;
            }
        }
    }

    /**
     * The bounds check runs first, so an enemy that leaves the screen is not drawn on that tick.
     * Bullets update even while the enemy is inactive.
     */
    public final void tick() {
        if (this.active) {
            this.checkBounds();
            this.animate();
        }
        this.updateBullets();
    }

    /**
     * Skipped while Player2.stateTimer is positive; it is called when an attack ends, so phase is
     * 1 and the attack frame sizes apply. Facing 0 passes withinBounds an enemy box trimmed 20
     * pixels on the left and 10 at the bottom, and a player box 10 pixels shorter. Facing 1 uses
     * the idle height and a width trimmed by 20.
     */
    private void checkHitPlayer() {
        if (!this.active) return;
        if (Player2.stateTimer > 0) return;
        if (this.facing == 0) {
            if (!Enemy.withinBounds(this.posX + 20, this.posY, this.frameWidths[this.phase] - 20, this.frameHeights[this.phase] - 10, Player2.screenX, Player2.screenY, Player2.sizeTable[0], Player2.heightTable[0] - 10)) return;
            // Contact damage is taken from the shared GameScreen.lives value, and
            // Player2.state is set to 13.
            GameScreen.lives -= this.damage;
            Player2.state = 13;
            return;
        }
        if (this.facing != 1) return;
        if (!Enemy.withinBounds(this.posX, this.posY, this.frameWidths[this.phase] - 20, this.frameHeights[0], Player2.screenX, Player2.screenY, Player2.sizeTable[0], Player2.heightTable[0])) return;
        GameScreen.lives -= this.damage;
        Player2.state = 13;
    }
}
