/*
 * Runs the title screen. keyPressed changes a static selection and help scroll position, starts
 * the game through the parent's loading screen, or raises prompts that lock input. paint draws
 * whichever of these the same fields select. attach must run before paint because it sets parent
 * and takes the three sprites, in order, from the parent's pool. The selection and scroll are
 * static, so they outlive one instance.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Title-screen component: a six-entry menu whose selection, help-text scroll position and three
 * confirmation prompts are all driven from keyPressed and drawn in paint.
 */
public final class MainMenu extends Component {
    private ImageAsset bgSprite = null;
    private ImageAsset btnSprite = null;
    private ImageAsset panelSprite = null;
    /**
     * 0 and 1 start the game, 2 opens help, 3 about, 4 the quit prompt and 5 the visit prompt; it
     * also picks the row of the button strip.
     */
    public static int selectedIndex;
    private static int menuY = 286;
    /**
     * First help line shown. It stays within 0 and helpLines.length - 1, wraps to 0 past the end,
     * and is not reset when the page is left.
     */
    private static int scrollIndex;
    /**
     * true shows the menu and lets keys move the selection; false shows the page or prompt chosen
     * by selectedIndex.
     */
    public boolean inMenu = true;
    private static String[] helpLines = {"游戏介绍", "在最动荡的幕府时", "期，各种势力纷涌", "而起，党派之间明", "争暗斗。为了平息", "这种混乱的局面，", "还平民一个平静的", "生活。忍者服部半", "藏接受了新的任务", "：在不惊动任何人", "的情况下暗杀叛党", "的头目！", "", "游戏概述", "熟练的运用手里剑", "击杀敌人，运用忍", "索飞檐走壁，潜入", "敌人的内部，进行", "绝密的暗杀。", "", "操作说明", "左右/46键：", "控制人物左右移动", "上/2键：", "控制人物站起", "向上方抛出/收缩绳索", "下/8键：", "控制蹲下/放开绳索", "中间/5键：", "放出忍者镖", "1键：", "向左上方抛出绳索", "3键：", "向右上方抛出绳索", "7键：全屏幕必杀", "（此招会去血）", "左软键：菜单/确定", "右软键：暂停/返回"};
    public String[] aboutLines = {"关于游戏", "示例互动娱乐", "工作室", "客服电话：", "000-00000000", "客服邮箱：", "support@gam", "es.example"};
    public Image background;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public boolean showVisitPrompt;
    public boolean showQuitPrompt;
    public boolean showMoreGamesPrompt;
    /**
     * While set, keys reach only the prompt handling; it is set together with one of the three
     * prompt flags.
     */
    public boolean inputLocked;

    /**
     * Only lists the images to load; the loaded sprites arrive later through attach. A failing
     * background load is ignored and leaves background null.
     */
    public MainMenu() {
        this.imagePaths = new Vector<String>();
        this.imagePaths.addElement("/res/menu.png");
        this.imagePaths.addElement("/res/start.png");
        this.imagePaths.addElement("/res/show.png");
        try {
            this.background = Image.createImage("/xjoy.png");
        } catch (IOException ev) {
        }
    }

    @Override
    public final void attach(GameScreen screen) {
        this.parent = screen;
        // The selection goes back to the first entry, but scrollIndex keeps its value.
        MainMenu.selectedIndex = 0;
        this.inMenu = true;
        this.bgSprite = screen.nextEntry();
        this.btnSprite = screen.nextEntry();
        this.panelSprite = screen.nextEntry();
    }

    @Override
    public final void unload() {
        // Does nothing before the first attach.
        if (this.parent == null) return;
        this.parent.resetPool();
    }

    @Override
    public final void keyPressed(int type) {
        // Event 1 falls out of the labelled block and runs the step-back code below it; every
        // other case returns.
        if (!this.inputLocked) {
            // leaving this block moves the selection (or the help text) one step back
            moveUp: {
                // Types 2 and 4 step forward, 1 and 3 step back, 5 and 6 confirm, and 7 returns
                // from a page. Stepping forward from entry 5 gives 6, which wraps to 0.
                switch (type) {
                    case 1: {
                        break moveUp;
                    }
                    case 2: {
                        if (this.inMenu) {
                            MainMenu.selectedIndex = MainMenu.selectedIndex + 1;
                            if (MainMenu.selectedIndex <= 5) break;
                            MainMenu.selectedIndex = 0;
                            break;
                        }
                        if (MainMenu.selectedIndex != 2) break;
                        MainMenu.scrollIndex = MainMenu.scrollIndex + 1;
                        if (MainMenu.scrollIndex <= MainMenu.helpLines.length - 1) break;
                        MainMenu.scrollIndex = 0;
                        break;
                    }
                    case 3: {
                        if (this.inMenu) {
                            MainMenu.selectedIndex = MainMenu.selectedIndex - 1;
                            if (MainMenu.selectedIndex >= 0) break;
                            MainMenu.selectedIndex = 5;
                            break;
                        }
                        if (MainMenu.selectedIndex != 2) break;
                        MainMenu.scrollIndex = MainMenu.scrollIndex - 1;
                        // Backward scrolling stops at 0, while forward scrolling wraps to the
                        // first line.
                        if (MainMenu.scrollIndex > 0) break;
                        MainMenu.scrollIndex = 0;
                        break;
                    }
                    case 4: {
                        if (this.inMenu) {
                            MainMenu.selectedIndex = MainMenu.selectedIndex + 1;
                            if (MainMenu.selectedIndex <= 5) break;
                            MainMenu.selectedIndex = 0;
                            break;
                        }
                        if (MainMenu.selectedIndex != 2) break;
                        MainMenu.scrollIndex = MainMenu.scrollIndex + 1;
                        // Scrolls forward as type 2 does.
                        if (MainMenu.scrollIndex <= MainMenu.helpLines.length - 1) break;
                        MainMenu.scrollIndex = 0;
                        break;
                    }
                    case 5: 
                    case 6: {
                        switch (MainMenu.selectedIndex) {
                            case 0: {
                                // Both start entries set debugMode and hand over from this menu to
                                // the game scene through the loading screen.
                                GameScreen.debugMode = true;
                                this.parent.loadingScreen.start(this, this.parent.gameScene, true);
                                break;
                            }
                            case 1: {
                                GameScreen.debugMode = true;
                                this.parent.loadingScreen.start(this, this.parent.gameScene, true);
                                break;
                            }
                            case 2: {
                                // Help and about only leave the menu; paint then picks the page
                                // from selectedIndex.
                                this.inMenu = false;
                                break;
                            }
                            case 3: {
                                this.inMenu = false;
                                break;
                            }
                            case 4: {
                                // Prompts lock input, so later keys go to the prompt branch below.
                                this.inMenu = false;
                                this.showQuitPrompt = true;
                                this.inputLocked = true;
                                break;
                            }
                            case 5: {
                                this.inMenu = false;
                                this.showVisitPrompt = true;
                                this.inputLocked = true;
                            }
                        }
                        break;
                    }
                    case 7: {
                        // In the menu this key does nothing; on a page it returns to the menu at
                        // the first entry.
                        if (this.inMenu) break;
                        MainMenu.selectedIndex = 0;
                        this.inMenu = true;
                    }
                }
                return;
            }
            // Same as type 3: in the menu 0 wraps to 5, and on the help page the scroll stops at
            // 0.
            if (this.inMenu) {
                MainMenu.selectedIndex = MainMenu.selectedIndex - 1;
                if (MainMenu.selectedIndex < 0) {
                    MainMenu.selectedIndex = 5;
                }
            } else if (MainMenu.selectedIndex == 2) {
                MainMenu.scrollIndex = MainMenu.scrollIndex - 1;
                if (MainMenu.scrollIndex <= 0) {
                    MainMenu.scrollIndex = 0;
                }
            }
        } else {
            // The prompt blocks run in sequence, so a flag set by one block is seen by the next in
            // the same event. That is why the quit branch returns after raising the more-games
            // prompt; otherwise that same confirm would end the application.
            if (this.showVisitPrompt) {
                if (type == 6) {
                    String url = "http://games.example/more";
                    try {
                        // The application ends whether or not the platform request throws.
                        GameAppBase.midlet.platformRequest(url);
                    }
                    catch (Exception ev) {}
                    GameAppBase.midlet.notifyDestroyed();
                }
                // Back closes the prompt, unlocks input and returns to the menu at the first
                // entry.
                if (type == 7) {
                    MainMenu.selectedIndex = 0;
                    this.inMenu = true;
                    this.showVisitPrompt = false;
                    this.inputLocked = false;
                }
            }
            if (this.showQuitPrompt) {
                if (type == 6) {
                    this.showMoreGamesPrompt = true;
                    this.inputLocked = true;
                    this.showQuitPrompt = false;
                    return;
                }
                if (type == 7) {
                    MainMenu.selectedIndex = 0;
                    this.inMenu = true;
                    this.showQuitPrompt = false;
                    this.inputLocked = false;
                }
            }
            // This prompt has no way back: confirm and back both end the application.
            if (this.showMoreGamesPrompt) {
                if (type == 6) {
                    String url = "http://games.example/more";
                    try {
                        GameAppBase.midlet.platformRequest(url);
                    }
                    catch (Exception ev) {}
                    GameAppBase.midlet.notifyDestroyed();
                }
                if (type == 7) {
                    GameAppBase.midlet.notifyDestroyed();
                }
            }
        }
    }

    @Override
    public final void keyReleased(int arg) {
    }

    @Override
    public final void paint() {
        // Off the menu, at most one page or prompt is chosen by selectedIndex, and the more-games
        // prompt is drawn last. The quit prompt is skipped once it shows, because selectedIndex
        // stays 4.
        if (this.inMenu) {
            this.drawMenuBackground();
        } else {
            if (MainMenu.selectedIndex == 2) {
                this.drawTextList(true);
            } else if (MainMenu.selectedIndex == 3) {
                this.drawTextList(false);
            } else if (MainMenu.selectedIndex == 4 && !this.showMoreGamesPrompt) {
                this.drawQuitDialog();
            } else if (MainMenu.selectedIndex == 5) {
                this.drawVisitDialog();
            }
            if (this.showMoreGamesPrompt) {
                this.drawMoreGamesDialog();
            }
        }
    }

    private void drawVisitDialog() {
        // Each prompt draws the background at the origin, resets the clip to the full screen and
        // writes white text. In Graphics, anchor 65 is HCENTER|BASELINE, 36 is BOTTOM|LEFT and 40
        // is BOTTOM|RIGHT, which puts the soft-key labels in the bottom corners.
        this.parent.graphics.drawImage(this.background, 0, 0, 0);
        this.parent.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        this.parent.graphics.setColor(0xFFFFFF);
        this.parent.graphics.setFont(this.font);
        this.parent.graphics.drawString("你确定要访问", GameScreen.screenWidth / 2, GameScreen.screenHeight / 4, 65);
        this.parent.graphics.drawString("游戏频道并退", GameScreen.screenWidth / 2, GameScreen.screenHeight / 4 + 25, 65);
        this.parent.graphics.drawString("出游戏吗？", GameScreen.screenWidth / 2, GameScreen.screenHeight / 4 + 50, 65);
        this.parent.graphics.drawString("确定", 0, GameScreen.screenHeight - 2, 36);
        this.parent.graphics.drawString("返回", GameScreen.screenWidth - 2, GameScreen.screenHeight - 2, 40);
    }

    private void drawQuitDialog() {
        this.parent.graphics.drawImage(this.background, 0, 0, 0);
        this.parent.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        this.parent.graphics.setColor(0xFFFFFF);
        this.parent.graphics.setFont(this.font);
        this.parent.graphics.drawString("确定退出", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 65);
        this.parent.graphics.drawString("确定", 0, GameScreen.screenHeight - 2, 36);
        this.parent.graphics.drawString("返回", GameScreen.screenWidth - 2, GameScreen.screenHeight - 2, 40);
    }

    private void drawMoreGamesDialog() {
        this.parent.graphics.drawImage(this.background, 0, 0, 0);
        this.parent.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        this.parent.graphics.setColor(0xFFFFFF);
        this.parent.graphics.setFont(this.font);
        this.parent.graphics.drawString("更多精彩游戏", GameScreen.screenWidth / 2, GameScreen.screenHeight / 4, 65);
        this.parent.graphics.drawString("尽在游戏频道", GameScreen.screenWidth / 2, GameScreen.screenHeight / 4 + 25, 65);
        this.parent.graphics.drawString("games.example", GameScreen.screenWidth / 2, GameScreen.screenHeight / 4 + 50, 65);
        this.parent.graphics.drawString("确定", 0, GameScreen.screenHeight - 2, 36);
        this.parent.graphics.drawString("退出", GameScreen.screenWidth - 2, GameScreen.screenHeight - 2, 40);
    }

    private void drawTextList(boolean help) {
        if (help) {
            // The help page starts at scrollIndex; the about page always starts at its first line.
            this.parent.drawTextPage(helpLines, scrollIndex);
        } else {
            this.parent.drawTextPage(this.aboutLines, 0);
        }
    }

    private void drawMenuBackground() {
        this.parent.drawSprite(0, 0, this.bgSprite.width, this.bgSprite.height, 0, 0, this.bgSprite, true);
        this.drawMenuItems();
    }

    private void drawMenuItems() {
        // The random shift moves the two panel halves by the same amount in opposite directions on
        // each frame.
        int offset = this.parent.randomInt(-2, 2);
        // The button strip holds six equal rows, one per entry. A 240-pixel strip has 40-pixel
        // rows, so entry 3 is drawn from source y 120.
        this.parent.drawSprite((GameScreen.screenWidth - this.btnSprite.width) / 2 + 4, menuY, this.btnSprite.width, this.btnSprite.height / 6, 0, MainMenu.selectedIndex * (this.btnSprite.height / 6), this.btnSprite, true);
        // Measured from the centred position of the strip, the left panel half starts 9 pixels to
        // its left and the right half 9 pixels past its right edge; the source x picks which half
        // is drawn.
        this.parent.drawSprite((GameScreen.screenWidth - this.btnSprite.width) / 2 + offset - 9, menuY, this.panelSprite.width / 2, this.panelSprite.height, 0, 0, this.panelSprite, true);
        this.parent.drawSprite((GameScreen.screenWidth + this.btnSprite.width) / 2 - offset + 9, menuY, this.panelSprite.width / 2, this.panelSprite.height, this.panelSprite.width / 2, 0, this.panelSprite, true);
    }
}
