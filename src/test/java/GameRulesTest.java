/*
 * Checks game rules against the running MIDlet: how fast the loading screen loads, how tile-layer
 * cells are turned and clipped, the rope states, view scrolling, shot range and damage, and how
 * enemies and the boss recover. Most tests start a game from a menu entry through Play, then tap
 * keys or run frames and read the game's static fields. Some tests set fields or call game objects
 * directly to build a case.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The runner loads this class inside the emulator, so the static game state read here is the
 * running MIDlet's own.
 */
@RunWith(MidletRunner.class)
public class GameRulesTest {

    /** A player's shuriken at the given spot, checked against the stage's enemies and boss. */
    private static void shootAt(Play play, int x, int y) {
        EnemyGroup group = play.scene().enemies;
        Projectile shot = play.scene().player.shots[0];
        shot.launch(x, y, 1, 0, 0, 3);
        // The test checks the shot at once, with no frame in between, so the hit is judged at
        // exactly the given spot.
        shot.hitTargets(group.primaryChannels, group.secondaryChannels);
    }

    @Test
    public void loadingScreenLoadsOneEntryAFrameOrAllAtOnce() {
        Play play = new Play().frames(1);
        GameScreen screen = play.screen;
        LoadingScreen loading = screen.loadingScreen;
        MainMenu menu = screen.mainMenu;
        // start returns true when it takes over. The pool is then empty, and the target's images
        // load one per frame.
        assertTrue(loading.start(menu, menu, true));
        assertEquals("the old scene freed the pool", 0, screen.poolNext);
        // Three frames load three entries while the loading screen stays current; the fourth frame
        // switches to the menu.
        play.frames(3);
        assertEquals(3, screen.poolNext);
        assertSame(loading, screen.currentScreen);
        play.frames(1);
        assertSame(menu, screen.currentScreen);

        // With false, the whole list loads in a single frame, and the pool ends at the same three
        // entries.
        loading.start(menu, menu, false);
        play.frames(1);
        assertEquals(3, screen.poolNext);
        assertSame(menu, screen.currentScreen);

        // With the image list empty there is nothing to load, so start switches at once, even with
        // a null first argument.
        menu.imagePaths.removeAllElements();
        screen.currentScreen = loading;
        loading.start(null, menu, true);
        assertSame("nothing to load switches at once", menu, screen.currentScreen);
        // With a null target, start refuses and returns false.
        assertFalse(loading.start(menu, null, true));
    }

    @Test
    public void layerCellsAreTurnedAndClippedToTheWindow() {
        // A 4x1 strip of red, green, blue and white; region 0 covers all of it. Cells are region,
        // x, y and flags.
        Image source = Image.createRGBImage(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF}, 4, 1, false);
        Image[] images = {source};
        int[][] region = {{0, 0, 0, 4, 1}};
        Image out = Image.createImage(8, 8);
        // one pixel left of or above the window: mirrored, and turned a quarter either way
        new TileLayer(region, new int[][] {{0, -1, 0, 1}}).draw(out.getGraphics(), images, 0, 0, 0, 0, 8, 8, null, null);
        // Mirrored, the strip reads white, blue, green, red from x -1, so the white pixel is
        // clipped and blue lands at x 0.
        assertEquals(0x0000FF, Play.rgb(out, 0, 0));
        assertEquals(0x00FF00, Play.rgb(out, 1, 0));
        assertEquals(0xFF0000, Play.rgb(out, 2, 0));
        // Flag 4 turns the strip into a column from y -1: red, green, blue, white, so green is at
        // y 0 and white at y 2.
        new TileLayer(region, new int[][] {{0, 5, -1, 4}}).draw(out.getGraphics(), images, 0, 0, 0, 0, 8, 8, null, null);
        assertEquals(0x00FF00, Play.rgb(out, 5, 0));
        assertEquals(0xFFFFFF, Play.rgb(out, 5, 2));
        // Flag 7 turns it the other way: white, blue, green, red from y -1.
        new TileLayer(region, new int[][] {{0, 3, -1, 7}}).draw(out.getGraphics(), images, 0, 0, 0, 0, 8, 8, null, null);
        assertEquals(0x0000FF, Play.rgb(out, 3, 0));
        assertEquals(0xFF0000, Play.rgb(out, 3, 2));
        // A new mutable image starts white, so a white pixel means nothing was drawn there.
        Image untouched = Image.createImage(8, 8);
        new TileLayer(region, new int[][] {{0, 0, 0, 0}}).draw(untouched.getGraphics(), images, 0, 0, 0, 0, 8, 8, null, new RenderHook() {
        });
        assertEquals("a hook leaves the cells undrawn", 0xFFFFFF, Play.rgb(untouched, 0, 0));
    }

    @Test
    public void ropeGivesUpWithoutATileAndHooksOnOne() {
        Play play = new Play().startGame(0);
        // UP with no tile in reach gives state 5, which drops back to 0 after two frames.
        play.tap(Play.UP);
        assertEquals(5, Player2.state);
        play.frames(2);
        assertEquals("three segments reach no tile", 0, Player2.state);

        // Key 3 gives state 6, which hooks on the ledge within two frames.
        play.tap('3');
        assertEquals(6, Player2.state);
        play.frames(2);
        assertTrue("hooked on the ledge", play.scene().player.jumpReady);
        play.tap(Play.UP);
        assertEquals("swinging", 7, Player2.state);
        play.tap(Play.UP);
        assertEquals("climbing", 15, Player2.state);
        // The limit of 40 frames makes a climb that never ends fail the assertion instead of
        // hanging the test.
        for (int i = 0; i < 40 && Player2.state == 15; i++) {
            play.frames(1);
        }
        assertEquals("hanging", 8, Player2.state);
        play.tap(Play.DOWN);
        assertEquals("let go and falls", 9, Player2.state);
    }

    @Test
    public void walkingScrollsTheViewButKeepsTheWorldPosition() {
        Play play = new Play().startGame(0);
        play.hold(Play.RIGHT, 8);
        // After eight frames to the right, the view has moved by whole 24-pixel columns (viewX) or
        // by the pixel offset viewW.
        assertTrue(GameScene.viewX > 0 || GameScene.viewW < 0);
        assertTrue(Player2.screenX < 69);
        // World x is viewX*24 - viewW + screenX. With viewX 1, viewW -1 and screenX 155 that gives
        // 24 + 1 + 155 = 180.
        assertEquals(Player2.worldX, GameScene.viewX * 24 - GameScene.viewW + Player2.screenX);
        play.frames(1).hold(Play.LEFT, 30);
        assertEquals(0, GameScene.viewX);
        // Thirty frames to the left pin the view at column 0, with the ninja between x 10 and 18.
        assertTrue(Player2.screenX >= 10 && Player2.screenX < 19);
        assertEquals(Player2.worldX, GameScene.viewX * 24 - GameScene.viewW + Player2.screenX);

        // facing left, a few pixels short of the right-hand margin: the view follows to the left
        play.tap(Play.LEFT);
        GameScene.viewX = 1;
        GameScene.viewW = -1;
        // 240 less the 60-pixel margin, the 22-pixel width and 3 more gives 155.
        Player2.screenX = 240 - 60 - 22 - 3;
        Player2.worldX = GameScene.viewX * 24 + 1 + Player2.screenX;
        play.frames(1);
        // The follow stays inside one column: viewW ends between 0 and -23.
        assertTrue(GameScene.viewW <= 0 && GameScene.viewW > -24);
        assertEquals(Player2.worldX, GameScene.viewX * 24 - GameScene.viewW + Player2.screenX);
    }

    @Test
    public void shotsFlyTheirRangeAndHitUnlessTheTimerRuns() {
        RecordStoreHelper.saveString("gametop", "1#5");
        Play play = new Play().startGame(1);
        Projectile shot = play.scene().player.shots[0];
        shot.launch(60, 200, 1, 17, 0, 3);
        int moves = 0;
        // Four moves at 17 cover 68 pixels, short of 84; the fifth reaches 85 and ends the shot.
        for (; shot.active && moves < 20; moves++) {
            shot.move();
        }
        assertEquals("84 pixels at 17 a frame", 5, moves);

        int lives = GameScreen.lives;
        // While stateTimer runs, the hit costs nothing; at 0 the same hit takes a life, sets state
        // 13 and ends the shot.
        Player2.stateTimer = 5;
        shot.launch(Player2.screenX, Player2.screenY, 1, 0, 0, 3);
        shot.hitRect(Player2.screenX, Player2.screenY, 22, 34);
        assertEquals(lives, GameScreen.lives);
        Player2.stateTimer = 0;
        shot.hitRect(Player2.screenX, Player2.screenY, 22, 34);
        assertEquals(lives - 1, GameScreen.lives);
        assertEquals(13, Player2.state);
        assertFalse(shot.active);

        Projectile bomb = play.scene().enemies.secondaryChannels[0].bullets[0];
        bomb.launch(Player2.screenX, Player2.screenY, 1, 0, 0, 1);
        bomb.hitRect(Player2.screenX, Player2.screenY, 22, 34);
        // The hit only arms the burst; the fourth animate call applies the damage and ends it.
        bomb.animate();
        bomb.animate();
        bomb.animate();
        assertEquals("the burst hurts only when it ends", lives - 1, GameScreen.lives);
        bomb.animate();
        assertEquals(lives - 2, GameScreen.lives);
        assertFalse(bomb.active);

        // Eight moves at -14 use up its path, leaving it in burst state 1 with dam at 0.
        bomb.launch(100, 100, 1, -14, 0, 1);
        for (int i = 0; i < 8; i++) {
            bomb.move();
        }
        assertEquals("bursts at the end of its path", 1, bomb.state);
        assertEquals(0, bomb.dam);
    }

    @Test
    public void enemiesRecoverFromAHitAndReturnToTheirCellOffScreen() {
        Play play = new Play().startGame(0);
        Enemy enemy = play.scene().enemies.primaryChannels[0];
        // Spawned 150 pixels across on the player's floor. Column 20 and row 17 name its map cell,
        // and 11 is the value the last assertion expects back there.
        enemy.spawnAt(150, Player2.screenY + 34, 20, 17, 2, 1, 11, true);
        shootAt(play, enemy.posX, enemy.posY + 5);
        assertEquals(1, enemy.health);
        assertEquals(2, enemy.phase);
        play.frames(5);
        assertEquals(0, enemy.phase);
        assertTrue(enemy.cooldown > 0);
        shootAt(play, enemy.posX, enemy.posY + 5);
        assertEquals("no hit while it recovers", 1, enemy.health);

        // With the cell cleared, a spawn at x 300 deactivates after one frame and writes 11 back
        // into the cell.
        TileMap.events[17][20] = 0;
        enemy.spawnAt(300, Player2.screenY + 34, 20, 17, 2, 1, 11, true);
        play.frames(1);
        assertFalse(enemy.active);
        assertEquals(11, TileMap.events[17][20]);
    }

    @Test
    public void aPatrollingEnemyStrikesThePlayerOnItsLeft() {
        Play play = new Play().startGame(0);
        Enemy enemy = play.scene().enemies.primaryChannels[0];
        // 32 pixels to the right of the player and facing 1; one frame is enough to enter phase 1.
        enemy.spawnAt(Player2.screenX + 32, Player2.screenY + 34, 20, 17, 2, 1, 11, true);
        enemy.facing = 1;
        play.frames(1);
        assertEquals(1, enemy.phase);
    }

    @Test
    public void bossRecoversFromAHitAndIgnoresTheSpecialWhenAway() {
        RecordStoreHelper.saveString("gametop", "2#5");
        Play play = new Play().startGame(1);
        // Clearing active lets launch set the boss up again at 20 health.
        Enemy2.active = false;
        Enemy2.launch();
        assertEquals(20, Enemy2.health);

        Enemy2.start(Player2.screenX + 60, Player2.screenY + 25);
        shootAt(play, Enemy2.posX, Enemy2.posY + 5);
        assertEquals(19, Enemy2.health);
        assertEquals(2, Enemy2.phase);
        play.frames(6);
        assertTrue(Enemy2.phase < 2 && Enemy2.cooldown > 0);
        shootAt(play, Enemy2.posX, Enemy2.posY + 5);
        assertEquals("no hit while it recovers", 19, Enemy2.health);
        // Launching again while it is active keeps it active and takes health from 19 to 16.
        Enemy2.launch();
        assertEquals(16, Enemy2.health);
        assertTrue(Enemy2.active);
    }
}
