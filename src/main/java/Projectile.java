/**
 * A shot that launch arms. Each tick, move shifts it with Player2.dirX and dirY and, while flying,
 * by vx; hitTargets or hitRect test collisions, cull drops it once off screen, and animate draws
 * it. State 0 is flight, cycling the sheet's frames. State 1 is a four-frame burst from
 * GameScene.burstSprite, after which any remaining dam is taken from GameScreen.lives and
 * Player2.state is set to 13. The kind sets maxRange; kind 2 follows a wavy path and bursts
 * instead of vanishing.
 */
public final class Projectile extends Entity {
  private ImageAsset sheet;
  public int width = 32, height = 32;
  public int locX, locY;
  public int vx, dam;
  public int state = 0;
  public int maxRange = 60;
  public int kind;
  // Number of frames in the sheet.
  private int frameCount;
  
  public int frameWidth;
  public int frameHeight;
  // Whether the projectile is in flight.
  public boolean active = false;

  public int travelled = 0;
  
  public GameScreen game;
  private int cur_cnt, splode_cnt;
  public int maxY, maxX;

  /**
   * Only the first eight offsets are applied: once wavyStep reaches length - 1 = 8 the shot
   * bursts. That moves it down -6+6+6+7+7+9+9+12 = 50 pixels in all.
   */
  public int[] ARROW_WAVY_Y_OFFSETS = {-6, 6, 6, 7, 7, 9, 9, 12, 12};
  public int wavyStep = 0;

  /**
   * Sets only the screen bounds; sheet, game and kind keep their defaults.
   */
  public Projectile() {
      this.active = false;
      // cull keeps locY below maxY, the screen height, and locX below maxX, the screen width.
      this.maxY = GameScreen.screenHeight;
      this.maxX = GameScreen.screenWidth;
  }
    
  public Projectile(GameScreen game, ImageAsset ia, int kind) {
      this.active = false;
      this.sheet = ia;
      this.game = game;
      this.kind = kind;
      this.maxY = GameScreen.screenHeight;
      this.maxX = GameScreen.screenWidth;
      this.state = 0;
      // Any other kind keeps maxRange 60. Kind 2 never checks range and ends when its wave
      // finishes.
      if(kind == 0){
          maxRange = 84;
      }else if(kind == 1){
          maxRange = 90;
      }else if(kind == 2){
          maxRange = 120;
      }
  }

    public void animate() {
        if (!active) {
            return;
        }

        // The sprite is flipped unless vx is negative.
        boolean flip = true;
        if (vx < 0) {
            flip = false;
        }

        switch (state) {
            case 0:
                game.drawSprite(locX, locY, frameWidth, frameHeight, frameWidth * cur_cnt, 0, sheet, flip);
                cur_cnt++;
                if (cur_cnt >= frameCount) {
                    cur_cnt = 0;
                }
                break;

            case 1:
                game.drawSprite(locX, locY-10, width, height, width * splode_cnt, 0, GameScene.burstSprite, true);
                splode_cnt++;
                if (splode_cnt >= 4) {
                    splode_cnt = 0;
                    // The burst ends after four drawn frames. Bursts started by move have dam set
                    // to 0 and hurt no one, while a kind 2 burst started by hitRect keeps dam and
                    // deals it here.
                    if (dam != 0) {
                        GameScreen.lives -= dam;
                        Player2.state = 13;
                    }
                    state = 0;
                    active = false;
                }
                break;
        }
    }

    public void launch(int locX, int locY, int dmg, int vel, int wid, int frames) {
        this.locX = locX;
        this.locY = locY;
        dam = dmg;
        vx = vel;
        frameCount = frames;
        active = true;
        state = 0;
        splode_cnt = 0;
        wavyStep = 0;
        travelled = 0;
        // frames must be above zero. Example: a sheet 96 wide with 3 frames gives 32-pixel frames.
        frameWidth = sheet.width / frameCount;
        frameHeight = sheet.height;
    }

    public void move() {
        if (!active) {
            return;
        }
        // Applied before the state check, so a bursting shot also shifts with Player2.dirX and
        // dirY.
        locX += Player2.dirX;
        locY += Player2.dirY;

        if (state != 0) {
            return;
        }

        locX += vx;

        // Kind 2 follows a wavy path and bursts at its end.
        if (kind == 2) {
            locY += ARROW_WAVY_Y_OFFSETS[wavyStep];
            wavyStep++;
            if (wavyStep >= ARROW_WAVY_Y_OFFSETS.length - 1) {
                state = 1;
                dam = 0;
            }
        }

        // Tests the bottom-left point (locY + frameHeight). The screen position becomes a map
        // position through GameScene.viewX and viewY times 24, minus viewW and viewH.
        if (!Entity.isWalkable(((GameScene.viewX * 24) - GameScene.viewW) + locX, ((GameScene.viewY * 24) - GameScene.viewH) + locY + frameHeight)) {
            if (kind == 2) {
                state = 1;
                dam = 0;
            } else {

                active = false;
                travelled = 0;
            }
        }
        if (kind != 2) {
            // Example: kind 0 with vx -6 reaches |travelled| 90 > 84 on the fifteenth move and is
            // dropped; after fourteen moves it is exactly 84 and stays active.
            travelled += vx;  //暫時速度=移動距離
            // Range is measured on distance travelled in either direction, against this kind's
            // maxRange.
            if(Math.abs(travelled) > maxRange)
            {
                active = false;
                travelled = 0;
            }
        }
    }

    /**
     * Enemy2 is checked first, then each array in order, and only the first hit counts. Targets
     * qualify in phase 0 or 1 with cooldown <= 0, and a hit sets phase 2. The box top is raised by
     * the growth over frame 0's height: heights 40 and 50 lift it by 10.
     */
    public void hitTargets(Enemy[] firstEnemies, Enemy[] secondEnemies) {
        if (!active) {
            return;
        }

        if (Enemy2.active && (Enemy2.phase == 0 || Enemy2.phase == 1) && Enemy2.cooldown <= 0) {
            if (Entity.withinBounds(Enemy2.posX, Enemy2.posY - (Enemy2.frameHeights[Enemy2.phase] - Enemy2.frameHeights[0]), Enemy2.frameWidths[Enemy2.phase], Enemy2.frameHeights[Enemy2.phase], locX, locY, frameWidth, frameHeight)) {
                active = false;
                state = 0;
                Enemy2.health -= dam;
                Enemy2.phase = 2;
                return;
            }
        }

        for (int index = 0; index < firstEnemies.length; ++index) {
            if (firstEnemies[index].active && (firstEnemies[index].phase == 0 || firstEnemies[index].phase == 1) && firstEnemies[index].cooldown <= 0) {
                if (Entity.withinBounds(firstEnemies[index].posX, firstEnemies[index].posY - (firstEnemies[index].frameHeights[firstEnemies[index].phase] - firstEnemies[index].frameHeights[0]), firstEnemies[index].frameWidths[firstEnemies[index].phase], firstEnemies[index].frameHeights[firstEnemies[index].phase], locX, locY, frameWidth, frameHeight)) {
                    active = false;
                    state = 0;
                    splode_cnt = 0;
                    firstEnemies[index].health -= dam;
                    firstEnemies[index].phase = 2;
                    return;
                }
            }
        }

        for (int index = 0; index < secondEnemies.length; ++index) {
            if (secondEnemies[index].active && (secondEnemies[index].phase == 0 || secondEnemies[index].phase == 1) && secondEnemies[index].cooldown <= 0) {
                if (Entity.withinBounds(secondEnemies[index].posX, secondEnemies[index].posY - (secondEnemies[index].frameHeights[secondEnemies[index].phase] - secondEnemies[index].frameHeights[0]), secondEnemies[index].frameWidths[secondEnemies[index].phase], secondEnemies[index].frameHeights[secondEnemies[index].phase], locX, locY, frameWidth, frameHeight)) {
                    active = false;
                    state = 0;
                    splode_cnt = 0;
                    secondEnemies[index].health -= dam;
                    secondEnemies[index].phase = 2;
                    return;
                }
            }
        }
    }

    public void hitRect(int x,int y,int w,int h) {
        if (!active) {
            return;
        }
        // The player cannot be hit while Player2.stateTimer is positive.
        if (Player2.stateTimer > 0) {
            return;
        }
        if(Entity.withinBounds(x, y, w, h, locX, locY, frameWidth, frameHeight)){

            // Kind 2 only starts its burst here and keeps dam, so the damage lands when animate
            // finishes the burst; other kinds deal damage at once.
            if(kind == 2)
            {
                state = 1;
                return;
            }
            GameScreen.lives -= dam;
            Player2.state = 13;
            active=false;
        }
    }

    public void cull() {
        if (!active) {
            return;
        }
        // Example: with frameWidth 32, a shot at locX 32 or less is dropped, as is any shot on the
        // top, bottom or right edge.
        if (locY <= 0 || locY >= maxY || locX - frameWidth <= 0 || locX >= maxX) {
            active = false;
            travelled = 0;
        }
    }
}
