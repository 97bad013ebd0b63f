/*
 * Moves from one Component scene to another while handing each path in the new scene's imagePaths
 * to parent.addEntry. start unloads the old scene and makes this screen current. Each later paint
 * loads one path with a progress bar (sequential) or all paths at once, then attaches the new
 * scene as current. The inherited state field is the index of the next path. attach must run
 * first, since the other methods use parent and the screen size.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 載入檔案螢幕顯示(使用繼承)
 * 
 */
public final class LoadingScreen extends Component {

    public int screenWidth, screenHeight;
    /**
     * Old scene
     */
    public Component exitScreen;
    /**
     * New scene
     */
    public Component nextScreen;
    /**
     * Number of entries to load for the new scene
     */
    public int totalCount;
    /**
     * When true, entries load one per call with a progress bar
     */
    public boolean sequential = true;

    public final void attach(GameScreen game) {
        this.parent = game;
        this.screenWidth = GameScreen.screenWidth;
        this.screenHeight = GameScreen.screenHeight;
    }

    public final  boolean start(Component exitScreen, Component nextScreen, boolean sequentialShift) {
        
        // With no next scene, nothing changes and the caller gets false.
        if (nextScreen == null) {
            return false;
        }
        this.exitScreen = exitScreen; //退出場景
        this.nextScreen = nextScreen;
        this.sequential = sequentialShift;
        if (this.exitScreen != null) {
            // The old scene is unloaded before the loading screen takes over.
            this.exitScreen.unload();
        }

        totalCount = nextScreen.imagePaths.size(); //取得目標場景的資料集合
        // With an empty list the new scene becomes current at once and the loading screen is never
        // shown.
        if (totalCount <= 0) { //沒有資料直接切換
            switchToNext();
        } else {
            parent.currentScreen = this; //目前場景設立
            state = 0; //下一筆資料的索引
        }
        return true;
    }

    private boolean loadNextItem() { //讀取下一筆資料
        if (state < totalCount) {
            parent.addEntry((String) nextScreen.imagePaths.elementAt(state));
            state += 1;
            return true;
        } else {
            return false;
        }
    }

    public final void paint() {

        // Example with 3 paths: paints draw 0/3, 1/3 and 2/3, loading one path each; the fourth
        // draws 3/3, finds nothing left and switches.
        if (sequential) {
            drawLoading(state, totalCount);
            if (!loadNextItem()) {
                switchToNext();
            }
            return;
        }
        // Non-sequential mode loads every path in one paint and switches without drawing anything.
        for (int i = 0; i < totalCount; i++) {
            loadNextItem();
        }
        switchToNext();
    }

    public final void unload() {
    }

    public final void keyPressed(int event) {
    }

    public final void keyReleased(int key) {
    }

    private void drawLoading(int index, int max) {
        parent.graphics.setColor(0);
        parent.graphics.fillRect(0, 0, screenWidth, screenHeight);
        parent.graphics.setColor(0xffffff);
        parent.graphics.setFont(Font.getDefaultFont());
        parent.graphics.drawString("\u8bfb\u53d6...", screenWidth / 5, screenHeight / 2 - 4, Graphics.BOTTOM | Graphics.LEFT);
        parent.graphics.drawRect(screenWidth / 5, screenHeight / 2 + 10, screenWidth * 3 / 5, 15);
        // max is above zero here, because paint only runs after start saw a non-empty list.
        // Example: width 240 gives an inner width of 141, so 1 of 3 fills 47 pixels.
        parent.graphics.fillRect(screenWidth / 5 + 2, screenHeight / 2 + 10 + 2, (screenWidth * 3 / 5 - 3) * index / max, 12);

    }

    private void switchToNext() {
        if (nextScreen != null) {
            // The new scene is attached to the same parent before it becomes current.
            nextScreen.attach(parent);
            parent.currentScreen = nextScreen;
        }
    }
}
