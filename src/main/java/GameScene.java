/*
 * Runs one stage of play and everything around it: a scrolling intro, scripted dialogs with the
 * master, normal play, the win and lose banners, and moving on to the next stage or back to the
 * main menu. attach() reads the stage and lives from GameScreen or from the "gametop" record,
 * loads the sprite sheets for that stage, and builds the pickups, enemies, player, tile map and,
 * on stage 2, the boss. Each frame, paint() picks exactly one mode from the static flags, in
 * priority order: intro, dialog, quit dialog, pause, stage cleared, game over, then normal play.
 * keyPressed and keyReleased only set and clear KeyState flags, which the player and the dialog
 * steps read during paint().
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Scene that plays one stage: the scrolling intro text, the master dialogs, normal play, the
 * result banners and moving on to the next stage. Stage is GameScreen.stage (0, 1 or 2).
 */
public final class GameScene extends Component {

    /**
     * While set, paint() runs the dialog branch instead of normal play. This class only clears it,
     * each time a dialog script reaches its last step.
     */
    public static boolean inDialog = false;

    public Player2 player;
    public TileMap tileMap;
    public static int viewX;
    public static int viewY;
    public static int viewW;
    public static int viewH;
    public EnemyGroup enemies;
    public static PickupPool pickups;
    public ImageAsset[] mapSprites;
    public ImageAsset[] enemyOneSprites;
    public ImageAsset[] enemyTwoSprites;
    public ImageAsset[] extraSprites;
    public static ImageAsset mapImage = null;
    public static ImageAsset playerStand = null;
    public static ImageAsset playerWalk = null;
    public static ImageAsset playerSpuat = null;
    public static ImageAsset playerStandFire = null;
    public static ImageAsset playerSpuatFire = null;
    public static ImageAsset playerSendUpRope = null;
    public static ImageAsset playerSendTiltedRope = null;
    public static ImageAsset playerSkyTurn = null;
    public static ImageAsset playerUp = null;
    public static ImageAsset playerDown = null;
    public static ImageAsset playerFang = null;
    public static ImageAsset playerFall = null;
    public static ImageAsset playerDead = null;
    public static ImageAsset playerBullet = null;
    public static ImageAsset hookSprite = null;
    public static ImageAsset uiSheet = null;
    public static ImageAsset goodSprite = null;
    public static ImageAsset playerDazhao = null;
    public static ImageAsset dazhaoTool = null;
    public static ImageAsset playerHead = null;
    public static ImageAsset masterHead = null;
    public static ImageAsset masterSprite = null;
    public static ImageAsset winSprite = null;
    public static ImageAsset backgroundSprite = null;
    public static ImageAsset burstSprite = null;
    public static ImageAsset looseSprite = null;
    public static ImageAsset bottomBar = null;
    /**
     * Counts frames after a stage clear or a game over. The banner shows while the count is 40 or
     * less, and the scene is left on the frame it reaches 41.
     */
    public static int exitTimer = 0;
    /** 关卡 boss */
    public Enemy2 boss;
    public static int[] blockingCodes;
    /**
     * Set again by every attach(). The intro lasts until paint() has pushed introTimer past 50.
     */
    public static boolean introPlaying = true;
    public static int introTimer = 0;
    /**
     * The page reached in the current dialog script. The same index also picks whose face
     * drawDialogFace shows. It goes back to 0 when a script ends.
     */
    public int dialogStep = 0;
    /**
     * Set on every dialog frame. That branch returns before the reset at the end of paint(), so
     * the flag stays set until a later frame runs a non-returning branch. While it is set, key 6
     * cannot open the quit dialog.
     */
    public boolean dialogShown = false;
    /**
     * The life icons, indexed by drawLives from 0 up to GameScreen.lives - 1. These arrays
     * hold 5 entries, so lives must stay within 0..5 or drawLives throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] iconX = {8, 0, 0, 23, 39};
    public int[] iconY = {36, 24, 1, 0, 7};
    public int[] iconSrcX = {51, 69, 51, 74, 74};
    public int[] iconSrcY = {0, 0, 17, 17, 29, 69};
    public int[] iconW = {18, 13, 23, 19, 12};
    public int[] iconH = {13, 17, 22, 12, 19};
    /**
     * Index 0 picks the first stage-0 script and index 1 the second. On stage 0, index 0 is tested
     * first. The stage 1 and stage 2 scripts do not read these flags, but they still clear index 1
     * when they end.
     */
    public static boolean[] dialogFlags = new boolean[2];
    /**
     * Three growing frames of the dialog box, indexed by faceIndex. For example, frame 2 spans the
     * full 240-pixel width and is 60 pixels tall.
     */
    public int[] faceX = {71, 44, 0};
    public int[] faceY = {22, 14, 0};
    public int[] faceW = {35, 88, 240};
    public int[] faceH = {11, 27, 60};
    /**
     * Advanced by drawDialogFace and capped at 2. Within this class it only ever increases.
     */
    public int faceIndex = 0;
    /**
     * The page being shown. Null means the next dialog frame loads the opening page of the current
     * script.
     */
    public String[] currentLines = null;
    /**
     * Each dialog page is an array of lines that paint() draws 16 pixels apart, starting at y 5.
     */
    public String[] dialogOpening = {"师父，你怎么来了？"};
    public String[] dialogKnifeTip = {"来教你如何运用手中的", "翻云索飞檐走壁."};
    public String[] dialogMedicine = {"此物刚获不久,没有研", "究还望师傅予以明示."};
    public String[] dialogRopeHint = {"按2,3键抛出绳索。", "（请遵提示按键）"};
    public String[] dialogRopeRetract = {" 按2键上收缩绳索到", "屋顶.(请遵提示)"};
    public String[] dialogFlipRoof = {"按2键上翻上屋檐.", "（请遵提示按键）"};
    public String[] dialogThanks = {"多谢师傅指点。"};
    public String[] dialogReturnAgain = {"怎么你又来了?"};
    public String[] dialogExitWarning = {"小子！前面就是出口，", "过了此处,前面的危险", "你需要更多的小心了。"};
    public String[] dialogHouseIntro = {"这栋房子就是高野", "一郎的住所。"};
    public String[] dialogDeadline = {"他命不长了"};
    public String[] dialogCherry = {"樱花的美丽只有一瞬"};
    public String[] dialogMeaning = {"师父这话什么意思？"};
    public String[] dialogSigh = {"哎。。休提"};
    public String[] dialogExposed = {"你已暴露自己身份,暗杀", "行动更加困难,所以你要", "加倍小心,速战速决。"};
    public String[] dialogOrderDone = {"最终使命,我明白了。"};
    /**
     * The intro pages for stages 0, 1 and 2, drawn 18 pixels apart by drawIntroLines.
     */
    public String[] introLinesA = {"本次暗杀的目标是维新", "党的要员--高野一郎，", "首先需要接近其住处，", "并熟悉地运用忍索与", "手里剑。"};
    public String[] introLinesB = {"已成功接近高新一郎所在", "住所，在重重的防护下", "抵达他的住所。"};
    public String[] introLinesC = {"就是眼前的房子，高新", "一郎已有准备，会有无", "穷无尽的敌人前来增援，", "速战速决。"};
    public String[] loseLines = {"组织上交给我的任务，", "还没有完成，出身未", "捷身先死。"};
    public String[] winLines = {"高新一郎已被成功暗杀，", "为了这次任务的隐蔽性，", "我也必须死亡，这就是", "忍者的命运。"};
    /**
     * Moves up by 4 on each text draw and wraps to 0 once it passes GameScreen.screenHeight. It is
     * zeroed when the intro ends, so the ending text starts from 0.
     */
    public int textScroll = 0;

    /**
     * The 25 paths below fill indexes 0 to 24, and attach() reads them back by those numbers.
     * Inserting a path shifts every later index: UI.png is entry 15 and becomes uiSheet, and
     * biao.png is entry 24 and becomes bottomBar.
     */
    public GameScene() {
        // image paths, indexed as read back through getEntry()
        imagePaths = new Vector<>();
        imagePaths.addElement("/res/player_stand.png");
        imagePaths.addElement("/res/player_walk.png");
        imagePaths.addElement("/res/player_spuat.png");
        imagePaths.addElement("/res/player_stand_fire.png");
        imagePaths.addElement("/res/player_spuat_fire.png");
        imagePaths.addElement("/res/player_send_up_rope.png");
        imagePaths.addElement("/res/player_send_tilted_rope.png");
        imagePaths.addElement("/res/player_sky_turn.png");
        imagePaths.addElement("/res/player_up.png");
        imagePaths.addElement("/res/player_down.png");
        imagePaths.addElement("/res/player_fang.png");
        imagePaths.addElement("/res/player_bullet.png");
        imagePaths.addElement("/res/gou.png");
        imagePaths.addElement("/res/player_fall.png");
        imagePaths.addElement("/res/player_dead.png");
        imagePaths.addElement("/res/UI.png");
        imagePaths.addElement("/res/loose.png");
        imagePaths.addElement("/res/good.png");
        imagePaths.addElement("/res/player_dazhao.png");
        imagePaths.addElement("/res/player_dazhao_tool.png");
        imagePaths.addElement("/res/player_head.png");
        imagePaths.addElement("/res/master_head.png");
        imagePaths.addElement("/res/master.png");
        imagePaths.addElement("/res/winscreen.png");
        imagePaths.addElement("/res/biao.png");
    }

    /**
     * Sets up a stage, both from the main menu and when a cleared stage moves on. Order matters
     * here. loadSprites must run first because the pools, the tile map and the boss read its
     * arrays. EnemyGroup must exist before Player2, which takes it.
     */
    public final void attach(GameScreen gameScreen) {
        parent = gameScreen;
        // Menu item 0 resets to stage 0 with 5 lives only in debug mode. Otherwise it keeps
        // whatever stage and lives GameScreen already holds, which is how moving on to the next
        // stage reuses attach(). Either way the stage's intro plays.
        if (MainMenu.selectedIndex == 0) {
            if (GameScreen.debugMode) {
                GameScreen.stage = 0;
                GameScreen.lives = 5;
                dialogStep = 0;
            }
            introPlaying = true;
            introTimer = 0;
        } else if (MainMenu.selectedIndex == 1) {
            // Continue reads the "gametop" record and splits it on "#". Field 0 must be a decimal
            // stage and field 1 a decimal lives count. A record that splits into one field or
            // fewer gives a fresh start instead.
            if (RecordStoreHelper.splitString(RecordStoreHelper.loadString("gametop"), "#").length > 1) {
                String[] fields = RecordStoreHelper.splitString(RecordStoreHelper.loadString("gametop"), "#");
                GameScreen.stage = Integer.parseInt(fields[0]);
                GameScreen.lives = Integer.parseInt(fields[1]);
                introPlaying = true;
                introTimer = 0;
            } else {
                GameScreen.stage = 0;
                GameScreen.lives = 5;
                dialogStep = 0;
                introPlaying = true;
                introTimer = 0;
            }
            // Resetting to item 0 means later re-attaches, such as the next stage, take the first
            // branch and keep the stage and lives already stored.
            MainMenu.selectedIndex = 0;
        }
        // These flags are static and outlive the previous stage or run, so each one is cleared
        // before the first frame.
        GameScreen.paused = false;
        GameScreen.stageCleared = false;
        GameScreen.gameOver = false;
        GameScreen.quitDialogOpen = false;
        // KeyState is static, so a key that was still held when the last scene was left would
        // otherwise stay pressed.
        clearKeys();
        exitTimer = 0;
        playerStand = gameScreen.getEntry(0);
        playerWalk = gameScreen.getEntry(1);
        playerSpuat = gameScreen.getEntry(2);
        playerStandFire = gameScreen.getEntry(3);
        playerSpuatFire = gameScreen.getEntry(4);
        playerSendUpRope = gameScreen.getEntry(5);
        playerSendTiltedRope = gameScreen.getEntry(6);
        playerSkyTurn = gameScreen.getEntry(7);
        playerUp = gameScreen.getEntry(8);
        playerDown = gameScreen.getEntry(9);
        playerFang = gameScreen.getEntry(10);
        playerBullet = gameScreen.getEntry(11);
        hookSprite = gameScreen.getEntry(12);
        playerFall = gameScreen.getEntry(13);
        playerDead = gameScreen.getEntry(14);
        uiSheet = gameScreen.getEntry(15);
        looseSprite = gameScreen.getEntry(16);
        goodSprite = gameScreen.getEntry(17);
        playerDazhao = gameScreen.getEntry(18);
        dazhaoTool = gameScreen.getEntry(19);
        playerHead = gameScreen.getEntry(20);
        masterHead = gameScreen.getEntry(21);
        masterSprite = gameScreen.getEntry(22);
        winSprite = gameScreen.getEntry(23);
        bottomBar = gameScreen.getEntry(24);
        blockingCodes = new int[1];
        blockingCodes[0] = 1;
        // This fills mapSprites, backgroundSprite and mapImage. The calls below depend on those
        // values.
        loadSprites();
        pickups = new PickupPool(parent, goodSprite);
        enemies = new EnemyGroup(parent, enemyOneSprites, enemyTwoSprites);
        player = new Player2(parent, enemies);
        // Each stage has its own start: a viewport handed to tileMap.draw and a player position.
        // For example, stage 2 starts the player at (25, 137).
        if (GameScreen.stage == 0) {
            setViewport(0, 10, 0, 0);
            Player2.placeAt(50, 150);
        } else if (GameScreen.stage == 1) {
            setViewport(0, 9, 0, 0);
            Player2.placeAt(50, 154);
        } else if (GameScreen.stage == 2) {
            setViewport(0, 4, 0, 0);
            Player2.placeAt(25, 137);
        }
        // load() receives mapImage, which loadSprites has just pointed at the stage's map sheet.
        tileMap = new TileMap(parent, this.enemies);
        tileMap.load(GameScreen.stage, mapImage);
        if (GameScreen.stage == 2) {
            // Only stage 2 has a boss. paint() calls boss.update() only while Enemy2.active is
            // set, and that flag is forced false every frame on stages 0 and 1.
            boss = new Enemy2(parent, mapSprites[1], mapSprites[2], mapSprites[3], mapSprites[4], 20);
        }
    }

    private static void setViewport(int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewW = w;
        viewH = h;
    }

    /**
     * The check covers a scene that was never attached, since attach() is what sets parent.
     */
    public final void unload() {
        if (parent != null) {
            parent.resetPool();
        }
    }

    /**
     * Key handling runs in two layers. Movement and action keys only set KeyState flags, which the
     * player and the dialog steps read during paint(). Codes 6 and 7 drive the quit dialog and the
     * pause.
     */
    public final void keyPressed(int keyCode) {
        // All presses are dropped during the intro. Releases are not.
        if (introPlaying) {
            return;
        }
        switch (keyCode) {
            // Each action accepts both a game-action code and a digit key code. For example,
            // KEY_NUM2 also means up.
            case 1:
            case Canvas.KEY_NUM2:
                KeyState.up = true;
                return;
            case 2:
            case Canvas.KEY_NUM8:
                KeyState.down = true;
                return;
            case 3:
            case Canvas.KEY_NUM4:
                KeyState.left = true;
                return;
            case 4:
            case Canvas.KEY_NUM6:
                KeyState.right = true;
                return;
            case 5:
            case Canvas.KEY_NUM5:
                KeyState.fire = true;
                return;
            case Canvas.KEY_NUM1:
                KeyState.key1 = true;
                return;
            case Canvas.KEY_NUM3:
                KeyState.key3 = true;
                return;
            case Canvas.KEY_NUM7:
                KeyState.key7 = true;
                return;
            // The first press opens the quit dialog, unless the game is paused or a dialog is on
            // screen. A second press while the quit dialog is open confirms it: references are
            // dropped, the stage sprites are released, and the main menu loads.
            case 6:
                if (dialogShown) {
                    return;
                }
                if (GameScreen.quitDialogOpen) {
                    GameScreen.quitDialogOpen = false;
                    pickups = null;
                    enemies = null;
                    player = null;
                    tileMap = null;
                    boss = null;
                    releaseSprites();
                    parent.loadingScreen.start(this, parent.mainMenu, true);
                } else {
                    if (!GameScreen.paused) {
                        GameScreen.quitDialogOpen = true;
                    }
                }
                return;
            // If the quit dialog is open, code 7 cancels it and leaves the pause state unchanged.
            // Otherwise code 7 toggles the pause.
            case 7:
                if (GameScreen.quitDialogOpen) {
                    GameScreen.quitDialogOpen = false;
                    return;
                } else {
                    GameScreen.paused = !GameScreen.paused;
                    return;
                }
            default:
        }
    }

    /**
     * Mirror of keyPressed: releasing a key clears the same flag that the press set.
     */
    public final void keyReleased(int keyCode) {
        // There is no intro guard, so releasing a key during the intro still clears its flag.
        // Codes 6 and 7 act only on press.
        switch (keyCode) {
            case 1:
            case Canvas.KEY_NUM2:
                KeyState.up = false;
                return;
            case 2:
            case Canvas.KEY_NUM8:
                KeyState.down = false;
                return;
            case 3:
            case Canvas.KEY_NUM4:
                KeyState.left = false;
                return;
            case 4:
            case Canvas.KEY_NUM6:
                KeyState.right = false;
                return;
            case 5:
            case Canvas.KEY_NUM5:
                KeyState.fire = false;
                return;
            case Canvas.KEY_NUM1:
                KeyState.key1 = false;
                return;
            case Canvas.KEY_NUM3:
                KeyState.key3 = false;
                return;
            case Canvas.KEY_NUM7:
                KeyState.key7 = false;
            default:
        }
    }

    /**
     * Runs one frame. It clears the screen to black, then runs only the first matching mode from
     * the chain. Intro, stage-cleared, game-over and normal-play frames fall through to the shared
     * tail, which clears dialogShown and redraws the bottom bar. Dialog, quit and pause frames
     * return before that tail.
     */
    public final void paint() {
        parent.graphics.setColor(0, 0, 0);
        parent.graphics.fillRect(0, 0, screenW, screenH);
        if (introPlaying) {
            parent.drawSprite(0, 0, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite, true);
            drawIntroText();
            introTimer = introTimer + 1;
            // introTimer starts at 0 and goes up by 1 before this test, so the intro lasts 51
            // frames.
            if (introTimer > 50) {
                introPlaying = false;
                textScroll = 0;
            }
        } else if (inDialog) {
            updateTileMap();
            drawBottomBar();
            player.render();
            enemies.tickAll();
            dialogShown = true;
            if (GameScreen.stage == 0) {
                if (dialogFlags[0]) {
                    // drawDialogFace returns false while its box is still growing. Lines and input
                    // are handled only once the box is full size.
                    if (drawDialogFace(0)) {
                        parent.graphics.setColor(255, 255, 255);
                        if (currentLines == null) {
                            currentLines = dialogOpening;
                        }
                        // The anchor 20 is Graphics.TOP | LEFT. Line n sits at y 16n + 5, so the
                        // third line is at y 37.
                        for (int lineIndex = 0; lineIndex < currentLines.length; lineIndex = lineIndex + 1) {
                            parent.graphics.drawString(currentLines[lineIndex], 5, lineIndex * 16 + 5, 20);
                        }
                        // Clearing the flag consumes the press. A held key then advances only one
                        // page, because the flag is set again only by a fresh keyPressed.
                        if (KeyState.fire) {
                            KeyState.fire = false;
                            // Fire alone advances pages 0 to 2 and finishes at step 6. Steps 3 to
                            // 5 have no case here, so fire is swallowed and those steps advance
                            // only through the movement checks below.
                            switch (dialogStep) {
                                case 0:
                                    dialogStep++;
                                    currentLines = dialogKnifeTip;
                                    break;
                                case 1:
                                    currentLines = dialogMedicine;
                                    dialogStep++;
                                    break;
                                case 2:
                                    currentLines = dialogRopeHint;
                                    dialogStep++;
                                    break;
                                // The last page zeroes the map event cell, ends the dialog and
                                // resets the step and the lines. The next script then starts at
                                // step 0 with its own opening page.
                                case 6:
                                    TileMap.events[17][8] = 0;
                                    inDialog = false;
                                    dialogStep = 0;
                                    GameScene.dialogFlags[0] = false;
                                    currentLines = null;
                                    break;
                            }
                        }
                        // Step 3 is the rope tutorial. Player2.state is forced to 0 each frame.
                        // Only when key 1, up or key 3 is held does the player update, and a
                        // resulting state of 5 or 6 moves the script to step 4.
                        if (dialogStep == 3) {
                            Player2.state = 0;
                            if (KeyState.key1 || KeyState.up || KeyState.key3) {
                                player.update();
                                switch (Player2.state) {
                                    case 5:
                                    case 6:
                                        dialogStep = dialogStep + 1;
                                        currentLines = dialogRopeRetract;
                                        break;
                                }
                            }
                        } else if ((dialogStep == 4 || dialogStep == 5) && KeyState.up) {
                            player.update();
                            switch (dialogStep) {
                                case 4:
                                    dialogStep = dialogStep + 1;
                                    currentLines = dialogFlipRoof;
                                    break;
                                case 5:
                                    if (Player2.state == 10) {
                                        dialogStep++;
                                        currentLines = dialogThanks;
                                    }
                                    break;
                            }
                        }
                    }
                } else if (dialogFlags[1]) {
                    if (drawDialogFace(0)) {
                        parent.graphics.setColor(255, 255, 255);
                        if (currentLines == null) {
                            currentLines = dialogReturnAgain;
                        }
                        for (int lineIndex = 0; lineIndex < currentLines.length; lineIndex = lineIndex + 1) {
                            parent.graphics.drawString(currentLines[lineIndex], 5, lineIndex * 16 + 5, 20);
                        }
                        if (KeyState.fire) {
                            KeyState.fire = false;
                            if (dialogStep == 0) {
                                currentLines = dialogExitWarning;
                                dialogStep = 1;
                            } else if (dialogStep == 1) {
                                TileMap.events[9][67] = 0;
                                inDialog = false;
                                dialogStep = 0;
                                GameScene.dialogFlags[1] = false;
                                currentLines = null;
                            }
                        }
                    }
                }
            } else if (GameScreen.stage == 1) {
                if (drawDialogFace(0)) {
                    parent.graphics.setColor(255, 255, 255);
                    if (currentLines == null) {
                        currentLines = dialogHouseIntro;
                    }
                    for (int lineIndex = 0; lineIndex < currentLines.length; lineIndex = lineIndex + 1) {
                        parent.graphics.drawString(currentLines[lineIndex], 5, lineIndex * 16 + 5, 20);
                    }
                    if (KeyState.fire) {
                        KeyState.fire = false;
                        if (dialogStep == 0) {
                            currentLines = dialogDeadline;
                            dialogStep = 1;
                        } else if (dialogStep == 1) {
                            currentLines = dialogCherry;
                            dialogStep = 2;
                        } else if (dialogStep == 2) {
                            currentLines = dialogMeaning;
                            dialogStep = 3;
                        } else if (dialogStep == 3) {
                            currentLines = dialogSigh;
                            dialogStep = 4;
                        } else if (dialogStep == 4) {
                            TileMap.events[16][74] = 0;
                            inDialog = false;
                            dialogStep = 0;
                            GameScene.dialogFlags[1] = false;
                            currentLines = null;
                        }
                    }
                }
            } else if (GameScreen.stage == 2 && drawDialogFace(0)) {
                parent.graphics.setColor(255, 255, 255);
                if (currentLines == null) {
                    currentLines = dialogExposed;
                }
                for (int lineIndex = 0; lineIndex < currentLines.length; lineIndex = lineIndex + 1) {
                    parent.graphics.drawString(currentLines[lineIndex], 5, lineIndex * 16 + 5, 20);
                }
                if (KeyState.fire) {
                    KeyState.fire = false;
                    if (dialogStep == 0) {
                        currentLines = dialogOrderDone;
                        dialogStep = 1;
                    } else if (dialogStep == 1) {
                        TileMap.events[10][4] = 0;
                        inDialog = false;
                        dialogStep = 0;
                        GameScene.dialogFlags[1] = false;
                        currentLines = null;
                    }
                }
            }
            return;
        } else if (GameScreen.quitDialogOpen) {
            System.gc();
            parent.drawConfirmDialog();
            return;
        } else if (GameScreen.paused) {
            System.gc();
            parent.drawPauseScreen();
            return;
        } else if (GameScreen.stageCleared) {
            System.gc();
            exitTimer++;
            if (exitTimer > 40) {
                // Once any stage is cleared, debugMode is off. From then on, attach() through menu
                // item 0 keeps the stored stage instead of resetting to 0 with 5 lives.
                GameScreen.debugMode = false;
                pickups = null;
                enemies = null;
                player = null;
                tileMap = null;
                boss = null;
                System.gc();
                releaseSprites();
                // Stage 2 leads to stage 3, which wraps to 0. The save is deleted and the main
                // menu loads. For stages 0 and 1, the new stage and current lives are saved under
                // "gametop", where Continue reads them, and this same scene is loaded again, so
                // attach() builds the next stage.
                GameScreen.stage++;
                if (GameScreen.stage > 2) {
                    GameScreen.stage = 0;
                    RecordStoreHelper.deleteStore("gametop");
                    parent.loadingScreen.start(this, parent.mainMenu, true);
                } else {
                    RecordStoreHelper.saveString("gametop", RecordStoreHelper.joinPair(GameScreen.stage, GameScreen.lives));
                    parent.loadingScreen.start(this, this, true);
                }
            } else if (GameScreen.stage == 2) {
                drawResultBanner(true);
            } else {
                drawWinScreen();
            }
        } else if (GameScreen.gameOver) {
            exitTimer++;
            if (exitTimer > 40) {
                pickups = null;
                enemies = null;
                player = null;
                tileMap = null;
                boss = null;
                System.gc();
                releaseSprites();
                parent.loadingScreen.start(this, parent.mainMenu, true);
            } else {
                drawResultBanner(false);
            }
        } else {
            // Stages 0 and 1 have no boss object, so the flag is forced off each frame. This keeps
            // the boss.update() call below from running on them.
            if (GameScreen.stage == 0 || GameScreen.stage == 1) {
                Enemy2.active = false;
            }
            player.update();
            enemies.updateAll();
            drawBottomBar();
            updateTileMap();
            player.render();
            enemies.tickAll();
            if (Enemy2.active) {
                boss.update();
            }
            pickups.updateAll();
            drawLives();
        }
        // The bottom bar is drawn again last so it sits on top of everything drawn this frame.
        dialogShown = false;
        drawBottomBar();
        System.gc();
    }

    /**
     * Shown after a clear of stage 0 or 1, while exitTimer is 40 or less.
     */
    private void drawWinScreen() {
        // This centres the sprite horizontally and places it 20 pixels above the vertical middle.
        parent.drawSprite((screenW - winSprite.width) / 2, screenH / 2 - 20, winSprite.width, winSprite.height, 0, 0, winSprite, true);
    }

    /**
     * Draws the win or lose text, then places the same looseSprite image at x 27 with its bottom
     * edge on the bottom of the screen.
     */
    private void drawResultBanner(boolean won) {
        drawEndingText(won);
        parent.drawSprite(27, GameScreen.screenHeight - looseSprite.height, looseSprite.width, looseSprite.height, 0, 0, looseSprite, true);
    }

    private static void clearKeys() {
        KeyState.up = false;
        KeyState.right = false;
        KeyState.down = false;
        KeyState.left = false;
        KeyState.key1 = false;
        KeyState.key3 = false;
        KeyState.key7 = false;
        KeyState.fire = false;
    }

    private void updateTileMap() {
        tileMap.draw(viewX, viewY, viewW, viewH);
    }

    /**
     * Draws the 51×48 frame at the top-left corner from uiSheet, then one icon per life using the
     * index tables. For example, 3 lives draw icons 0, 1 and 2.
     */
    private void drawLives() {
        parent.drawSprite(0, 0, 51, 48, 0, 0, uiSheet, true);
        for (int lifeIndex = 0; lifeIndex < GameScreen.lives; lifeIndex = lifeIndex + 1) {
            parent.drawSprite(iconX[lifeIndex], iconY[lifeIndex], iconW[lifeIndex], iconH[lifeIndex], iconSrcX[lifeIndex], iconSrcY[lifeIndex], uiSheet, true);
        }
    }

    /**
     * Every slot gets an ImageAsset, even slots that a stage never loads, such as
     * enemyOneSprites[4] on stages 0 and 2. releaseSprites can therefore call clear() on every
     * entry. A stage outside 0 to 2 keeps two empty map assets.
     */
    private void loadSprites() {
        textScroll = 0;
        mapSprites = new ImageAsset[2];
        for (int index = 0; index < 2; index = index + 1) {
            mapSprites[index] = new ImageAsset();
        }
        enemyOneSprites = new ImageAsset[5];
        for (int index = 0; index < 5; index = index + 1) {
            enemyOneSprites[index] = new ImageAsset();
        }
        enemyTwoSprites = new ImageAsset[6];
        for (int index = 0; index < 6; index = index + 1) {
            enemyTwoSprites[index] = new ImageAsset();
        }
        if (GameScreen.stage == 0) {
            mapSprites = new ImageAsset[2];
            for (int index = 0; index < 2; index = index + 1) {
                mapSprites[index] = new ImageAsset();
            }
            mapSprites[0].load("/res/map0.png");
            mapSprites[1].load("/res/beijing.png");
            backgroundSprite = mapSprites[1];
            enemyOneSprites[0].load("/res/enemy0_walk.png");
            enemyOneSprites[1].load("/res/enemy0_attack.png");
            enemyOneSprites[2].load("/res/enemy0_fall.png");
            enemyOneSprites[3].load("/res/enemy0_dead.png");
            enemyTwoSprites[0].load("/res/enemy1_spuer.png");
            enemyTwoSprites[1].load("/res/enemy1_attack.png");
            enemyTwoSprites[2].load("/res/enemy1_fall.png");
            enemyTwoSprites[3].load("/res/enemy1_dead.png");
            enemyTwoSprites[4].load("/res/jian.png");
        } else if (GameScreen.stage == 1) {
            mapSprites = new ImageAsset[2];
            for (int index = 0; index < 2; index = index + 1) {
                mapSprites[index] = new ImageAsset();
            }
            mapSprites[0].load("/res/map1.png");
            mapSprites[1].load("/res/beijing.png");
            backgroundSprite = mapSprites[1];
            enemyOneSprites[0].load("/res/enemy1_spuer.png");
            enemyOneSprites[1].load("/res/enemy1_attack.png");
            enemyOneSprites[2].load("/res/enemy1_fall.png");
            enemyOneSprites[3].load("/res/enemy1_dead.png");
            enemyOneSprites[4].load("/res/jian.png");
            enemyTwoSprites[0].load("/res/enemy2_spuer.png");
            enemyTwoSprites[1].load("/res/enemy2_attack.png");
            enemyTwoSprites[2].load("/res/enemy2_fall.png");
            enemyTwoSprites[3].load("/res/enemy2_dead.png");
            enemyTwoSprites[4].load("/res/bolm.png");
            enemyTwoSprites[5].load("/res/xiaoguo.png");
            burstSprite = enemyTwoSprites[5];
        } else if (GameScreen.stage == 2) {
            // Stage 2 needs six map slots: the map, four boss sheets passed to Enemy2 in attach(),
            // and the background.
            mapSprites = new ImageAsset[6];
            for (int index = 0; index < 6; index = index + 1) {
                mapSprites[index] = new ImageAsset();
            }
            mapSprites[0].load("/res/map2.png");
            mapSprites[1].load("/res/boss.png");
            mapSprites[2].load("/res/boss_see.png");
            mapSprites[3].load("/res/boss_fall.png");
            mapSprites[4].load("/res/boss_dead.png");
            mapSprites[5].load("/res/beijing.png");
            backgroundSprite = mapSprites[5];
            enemyOneSprites[0].load("/res/enemy0_walk.png");
            enemyOneSprites[1].load("/res/enemy0_attack.png");
            enemyOneSprites[2].load("/res/enemy0_fall.png");
            enemyOneSprites[3].load("/res/enemy0_dead.png");
            enemyTwoSprites[0].load("/res/enemy2_spuer.png");
            enemyTwoSprites[1].load("/res/enemy2_attack.png");
            enemyTwoSprites[2].load("/res/enemy2_fall.png");
            enemyTwoSprites[3].load("/res/enemy2_dead.png");
            enemyTwoSprites[4].load("/res/bolm.png");
            enemyTwoSprites[5].load("/res/xiaoguo.png");
            burstSprite = enemyTwoSprites[5];
        }
        // Slot 0 holds the map sheet on every stage, which is what tileMap.load() expects.
        mapImage = mapSprites[0];
    }

    /**
     * Clears each stage-specific sheet and then nulls its array, so a second call does nothing.
     * The static player and UI entries come from the parent's pool and are not cleared here.
     */
    private void releaseSprites() {
        if (mapSprites != null) {
            for (int index = 0; index < mapSprites.length; index = index + 1) {
                mapSprites[index].clear();
            }
            mapSprites = null;
        }
        if (enemyOneSprites != null) {
            for (int index = 0; index < enemyOneSprites.length; index = index + 1) {
                enemyOneSprites[index].clear();
            }
            enemyOneSprites = null;
        }
        if (enemyTwoSprites != null) {
            for (int index = 0; index < enemyTwoSprites.length; index = index + 1) {
                enemyTwoSprites[index].clear();
            }
            enemyTwoSprites = null;
        }
        if (extraSprites != null) {
            for (int index = 0; index < extraSprites.length; index = index + 1) {
                extraSprites[index].clear();
            }
            extraSprites = null;
        }
    }

    /**
     * The text starts at the bottom of the screen and rises 4 pixels per frame. For a screenHeight
     * of 320, it starts at y 320 and reaches y 120 by the intro's last frame, never going above
     * the 100 clamp.
     */
    private void drawIntroText() {
        parent.graphics.setColor(255, 255, 255);
        if (GameScreen.stage == 0) {
            drawIntroLines(0, GameScreen.screenHeight - textScroll, introLinesA);
        } else if (GameScreen.stage == 1) {
            drawIntroLines(0, GameScreen.screenHeight - textScroll, introLinesB);
        } else if (GameScreen.stage == 2) {
            drawIntroLines(0, GameScreen.screenHeight - textScroll, introLinesC);
        }
    }

    private void drawEndingText(boolean won) {
        parent.graphics.setColor(255, 255, 255);
        if (won) {
            drawTextLines(0, 0, winLines);
        } else {
            drawTextLines(0, 0, loseLines);
        }
    }

    /**
     * The callers always pass y 0, which the clamp raises to 100. The ending text therefore stays
     * still at y 100, 116, 132 and so on, while textScroll still advances.
     */
    private void drawTextLines(int x, int y, String[] lines) {
        int scrollY = y;
        if (scrollY < 100) {
            scrollY = 100;
        }
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex = lineIndex + 1) {
            parent.graphics.drawString(lines[lineIndex], x, scrollY + lineIndex * 16, 20);
        }
        textScroll = textScroll + 4;
        if (textScroll > GameScreen.screenHeight) {
            textScroll = 0;
        }
    }

    private void drawIntroLines(int x, int y, String[] lines) {
        int scrollY = y;
        if (scrollY < 100) {
            scrollY = 100;
        }
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex = lineIndex + 1) {
            parent.graphics.drawString(lines[lineIndex], x, scrollY + lineIndex * 18, 20);
        }
        textScroll = textScroll + 4;
        if (textScroll > GameScreen.screenHeight) {
            textScroll = 0;
        }
    }

    /**
     * The clip is reset to the full 240×320 screen first, so a clip left by earlier drawing cannot
     * cut off the 7-pixel bar at rows 313 to 319.
     */
    private void drawBottomBar() {
        parent.graphics.setClip(0, 0, 240, 320);
        parent.drawSprite(0, 313, 240, 7, 0, 0, bottomBar, true);
    }

    /**
     * Draws the dialog box at the current faceIndex frame, with the speaker's 28×30 head just
     * below it. The source x is 28 times parent.randomInt(0, 1). The first two calls advance the
     * frame and return false, and every later call returns true.
     */
    private boolean drawDialogFace(int y) {
        parent.drawBox(faceX[faceIndex], y + faceY[faceIndex], faceW[faceIndex], faceH[faceIndex]);
        if (GameScreen.stage == 0) {
            // On stage 0, the player speaks on steps 0, 2 and 6 and the master on every other
            // step. On the other stages, even steps show the player and odd steps show the master.
            if (dialogStep == 0 || dialogStep == 2 || dialogStep == 6) {
                parent.drawSprite(0, y + faceY[faceIndex] + faceH[faceIndex], 28, 30, 28 * parent.randomInt(0, 1), 0, playerHead, true);
            } else {
                parent.drawSprite(0, y + faceY[faceIndex] + faceH[faceIndex], 28, 30, 28 * parent.randomInt(0, 1), 0, masterHead, true);
            }
        } else if (dialogStep % 2 == 0) {
            parent.drawSprite(0, y + faceY[faceIndex] + faceH[faceIndex], 28, 30, 28 * parent.randomInt(0, 1), 0, playerHead, true);
        } else {
            parent.drawSprite(0, y + faceY[faceIndex] + faceH[faceIndex], 28, 30, 28 * parent.randomInt(0, 1), 0, masterHead, true);
        }
        if (faceIndex < 2) {
            faceIndex = faceIndex + 1;
            return false;
        }
        return true;
    }
}
