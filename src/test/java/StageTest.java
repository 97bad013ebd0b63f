/*
 * Drives the game frame by frame through Play to check loading, continuing a save, moving,
 * shooting, pick-ups, the special, the master's rope lesson, pausing, quitting, clearing stages
 * and game over. The tests read and set static fields of GameScreen, GameScene, Player2, TileMap
 * and Enemy2 directly, so each test builds a new Play. Tests that depend on the "gametop" record
 * first delete it or write a known value. A saved value such as "1#3" continues at stage 1 with 3
 * lives.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class StageTest {

    /** Runs frames until the condition holds, at most the given number. */
    private static void until(Play play, int most, Condition condition) {
        for (int i = 0; i < most && !condition.holds(); i++) {
            play.frames(1);
        }
        assertTrue(condition.holds());
    }

    interface Condition {
        boolean holds();
    }

    @Test
    public void newGameLoadsItsImagesThenStageZeroWithTheIntro() {
        // One frame and then fire on the menu starts a new game, which shows the loading screen
        // first.
        Play play = new Play().frames(1).tap(Play.FIRE);
        assertTrue(play.screen.currentScreen instanceof LoadingScreen);
        play.frames(12);
        // After 12 frames the bar is white at x=60 and still black at x=170, so it is about half
        // drawn.
        assertEquals("progress bar half full", 0xFFFFFF, play.pixel(60, 175));
        assertEquals(0x000000, play.pixel(170, 175));
        // After 25 frames in all, the scene replaces the loading screen.
        play.frames(13);
        assertSame(play.scene(), play.screen.currentScreen);
        assertEquals(0, GameScreen.stage);
        assertEquals(5, GameScreen.lives);
        assertNotNull(GameScene.playerWalk.image);
        assertTrue(GameScene.introPlaying);
        play.frames(51);
        assertFalse(GameScene.introPlaying);
    }

    @Test
    public void continueResumesTheSavedStageOrStartsAfresh() {
        // With no record, continue starts stage 0 with 5 lives.
        RecordStoreHelper.deleteStore("gametop");
        new Play().startGame(1);
        assertEquals(0, GameScreen.stage);
        assertEquals(5, GameScreen.lives);

        RecordStoreHelper.saveString("gametop", "1#3");
        new Play().startGame(1);
        assertEquals(1, GameScreen.stage);
        assertEquals(3, GameScreen.lives);
        // Stage 1's map is 90 tiles wide, which shows that the saved stage was loaded.
        assertEquals(90, TileMap.width);
    }

    @Test
    public void walkCrouchShootAPickUpAndTheSpecial() {
        final Play play = new Play().startGame(0);
        int x = Player2.worldX;
        // Two frames holding left move the player 9 world units.
        play.hold(Play.LEFT, 2);
        assertEquals(x - 9, Player2.worldX);
        play.frames(1).tap(Play.RIGHT).frames(1).tap(Play.DOWN);
        assertEquals("crouching", 2, Player2.state);
        play.tap(Play.UP);
        assertEquals(0, Player2.state);

        GameScreen.lives = 3;
        EnemyGroup enemies = play.scene().enemies;
        // Puts an enemy 60 to the player's right at foot level; it takes the first primary
        // channel.
        enemies.spawn(Player2.screenX + 60, Player2.screenY + 34, 20, 17, 0, 11);
        final Enemy enemy = enemies.primaryChannels[0];
        for (int i = 0; i < 300 && enemy.active; i++) {
            // Fires only when the player stands and the enemy is in phase 0, ready and under 90 px
            // away; otherwise a frame passes. The 300 iterations cap the fight.
            if (Player2.state == 0 && enemy.phase == 0 && enemy.cooldown == 0 && enemy.posX - Player2.screenX < 90) {
                play.tap(Play.FIRE);
            } else {
                play.frames(1);
            }
        }
        assertFalse("two shuriken end it", enemy.active);
        // The beaten enemy leaves a pick-up in slot 0; walking right into it gives one extra life.
        final Pickup pickUp = GameScene.pickups.slots[0];
        assertTrue(pickUp.active);
        int lives = GameScreen.lives;
        for (int i = 0; i < 30 && pickUp.active; i++) {
            play.hold(Play.RIGHT, 1);
        }
        assertEquals(lives + 1, GameScreen.lives);

        play.frames(2);
        enemies.spawn(Player2.screenX + 80, Player2.screenY + 34, 20, 17, 0, 11);
        // `lives` holds the count from before the pick-up, so this shows the special costs the
        // life just gained.
        play.tap(Play.KEY_7);
        assertEquals(17, Player2.state);
        assertEquals(lives, GameScreen.lives);
        // The special must end the new enemy within 20 frames.
        until(play, 20, new Condition() {
            public boolean holds() {
                return !enemy.active;
            }
        });
        assertFalse("no pick-up from the special", GameScene.pickups.slots[1].active);
    }

    @Test
    public void masterTeachesTheRopeAndLeavesForGood() {
        final Play play = new Play().startGame(0);
        // Walks right until the master's dialogue opens, for at most 40 frames.
        for (int i = 0; i < 40 && !GameScene.inDialog; i++) {
            play.hold(Play.RIGHT, 1);
        }
        assertTrue(GameScene.inDialog);
        GameScene scene = play.scene();
        // Three fire taps bring the dialogue to step 3, where only up goes on.
        play.frames(3).tap(Play.FIRE).tap(Play.FIRE).tap(Play.FIRE);
        assertEquals(3, scene.dialogStep);
        play.tap(Play.FIRE);
        assertEquals("fire does not pass the rope steps", 3, scene.dialogStep);

        play.tap(Play.UP);
        assertEquals(4, scene.dialogStep);
        assertEquals("rope thrown up", 5, Player2.state);
        play.frames(3).tap(Play.UP);
        assertEquals("climbing", 16, Player2.state);
        // State 8 follows the climb; up then moves the dialogue to step 6.
        until(play, 10, new Condition() {
            public boolean holds() {
                return Player2.state == 8;
            }
        });
        play.tap(Play.UP);
        assertEquals(6, scene.dialogStep);
        play.frames(2).tap(Play.FIRE);
        assertFalse(GameScene.inDialog);
        // The master's event cell is cleared so he does not appear again.
        assertEquals(0, TileMap.events[17][8]);
        play.frames(4);
        // Rows are 24 units high, so the ledge in row 14 is at 336.
        assertEquals("standing on the ledge in row 14", 14 * 24, Player2.worldY);
    }

    @Test
    public void rightSoftKeyPausesLeftSoftKeyQuitsToTheMenu() {
        Play play = new Play().startGame(0);
        play.tap(Play.SOFT_RIGHT);
        assertTrue(GameScreen.paused);
        int x = Player2.worldX;
        // While paused, holding left leaves the player where he was.
        play.hold(Play.LEFT, 3);
        assertEquals(x, Player2.worldX);
        play.tap(Play.SOFT_RIGHT);
        assertFalse(GameScreen.paused);

        play.screen.hideNotify();
        assertTrue("hidden mid-play, it pauses itself", GameScreen.paused);
        // Right soft key resumes, then left soft key opens the quit dialogue; right soft key
        // closes it and play goes on.
        play.tap(Play.SOFT_RIGHT).tap(Play.SOFT_LEFT);
        assertTrue(GameScreen.quitDialogOpen);
        play.tap(Play.SOFT_RIGHT);
        assertFalse(GameScreen.quitDialogOpen);
        assertSame(play.scene(), play.screen.currentScreen);
        // Left soft key opens the dialogue and left soft key again confirms it; after 5 frames the
        // main menu is showing.
        play.tap(Play.SOFT_LEFT).tap(Play.SOFT_LEFT).frames(5);
        assertSame(play.screen.mainMenu, play.screen.currentScreen);

        RecordStoreHelper.saveString("gametop", "1#5");
        play = new Play().startGame(1);
        // A forced dialogue makes left soft key do nothing; the flag is reset so later tests are
        // not affected.
        GameScene.inDialog = true;
        play.frames(1).tap(Play.SOFT_LEFT).tap(Play.SOFT_LEFT);
        GameScene.inDialog = false;
        assertFalse("no quitting while the master speaks", GameScreen.quitDialogOpen);
        assertSame(play.scene(), play.screen.currentScreen);
    }

    @Test
    public void clearedStagesAreSavedAndTheBossEndsTheGame() {
        RecordStoreHelper.deleteStore("gametop");
        Play play = new Play().startGame(0);
        // From x=232, one frame to the right leaves the screen and clears the stage.
        Player2.placeAt(232, Player2.screenY + 34);
        play.hold(Play.RIGHT, 1);
        assertTrue("off the right edge", GameScreen.stageCleared);
        play.frames(41);
        // 41 frames later the next stage is saved with 5 lives; 27 more frames load it.
        assertEquals("1#5", RecordStoreHelper.loadString("gametop"));
        play.frames(27);
        assertEquals(1, GameScreen.stage);
        assertEquals(90, TileMap.width);
        assertTrue("stage 1 opens with its intro", GameScene.introPlaying);

        // Continuing from stage 2 sets up the boss fight.
        RecordStoreHelper.saveString("gametop", "2#5");
        play = new Play().startGame(1);
        assertEquals(2, GameScreen.stage);
        Enemy2.start(Player2.screenX + 50, Player2.screenY + 34 - 9);
        for (int i = 0; i < 1500 && !GameScreen.stageCleared; i++) {
            GameScreen.lives = 5; // the stage's soldiers strike him too
            // Fires only while the player stands and the boss is in phase 0 or 1 with no cooldown;
            // the 1500 iterations cap the fight.
            if (Player2.state == 0 && Enemy2.phase <= 1 && Enemy2.cooldown <= 0) {
                play.tap(Play.FIRE);
            } else {
                play.frames(1);
            }
        }
        assertTrue("the boss is beaten", GameScreen.stageCleared);
        assertFalse(Enemy2.active);
        // 46 frames after the boss falls, the game is back at stage 0, the save reads "0" and the
        // menu shows.
        play.frames(41 + 5);
        assertEquals(0, GameScreen.stage);
        assertEquals("the save is gone", "0", RecordStoreHelper.loadString("gametop"));
        assertSame(play.screen.mainMenu, play.screen.currentScreen);
    }

    @Test
    public void theLastLifeLostEndsInTheMenu() {
        final Play play = new Play().startGame(0);
        // With one life left, contact with the spawned enemy must bring game over within 100
        // frames.
        GameScreen.lives = 1;
        play.scene().enemies.spawn(Player2.screenX + 60, Player2.screenY + 34, 20, 17, 1, 12);
        until(play, 100, new Condition() {
            public boolean holds() {
                return GameScreen.gameOver;
            }
        });
        assertEquals(0, GameScreen.lives);
        // 46 frames after game over, the main menu is showing.
        play.frames(41 + 5);
        assertSame(play.screen.mainMenu, play.screen.currentScreen);
    }
}
