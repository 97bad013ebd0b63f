/**
 * A short-lived sprite that lives for at most 40 frames after centerOn activates it, then
 * deactivates itself.
 */
public final class Pickup extends Entity {
    /**
     * Top-left in screen pixels; update shifts it by Player2's offset every active frame.
     */
    public int posX;
    public int posY;
    public int frameCount;
    public int width;
    public int height;
    public ImageAsset frame;
    public GameScreen canvas;
    public boolean active;

    public Pickup(GameScreen canvas, ImageAsset frame) {
        this.active = false;
        this.frameCount = 0;

        this.canvas = canvas;
        this.frame = frame;

        // Size is taken once from the frame and used for drawing, collision and clamping.
        this.width = frame.width;
        this.height = frame.height;
    }

    public final void update() {
        if (!active) {
            return;
        }
        
        // This is the same per-frame Player2 offset that Enemy2.tick applies, so both move
        // together when the view shifts.
        this.posX += Player2.dirX;
        this.posY += Player2.dirY;
        this.frameCount++;
        // stays alive for 40 frames at most
        if (this.frameCount <= 40) {
            checkCollision();
            // The sprite is drawn 10 pixels below posY, but collision uses the undrawn posY.
            this.canvas.drawSprite(this.posX, this.posY + 10, this.width, this.height, 0, 0, this.frame, true);
        } else {
            // Reached on the 41st update, which neither draws nor checks collision.
            this.active = false;
        }
    }

    private void checkCollision() {
        // On overlap with Player2's box, it deactivates and raises GameScreen.lives by one,
        // never past 5.
        if (withinBounds(Player2.screenX, Player2.screenY, Player2.sizeTable[0], Player2.heightTable[0], this.posX, this.posY, this.width, this.height)) {
            this.active = false;
            // The pickup is used up even when lives are already at 5.
            if (GameScreen.lives >= 5) {
                return;
            } else {
                GameScreen.lives++;
                return;
            }
        }
    }

    /**
     * This places the sprite bottom-centred on (x, y); for example, width 20 and x=100 give posX
     * 90. The sprite is kept on screen. It also restarts the 40-frame life.
     */
    public final void centerOn(int x, int y, int frameIndex) {
        this.posX = x - (this.width / 2);
        this.posY = y - this.height;
        // Only x is clamped; posY goes negative when y is less than the height.
        if (this.posX < 0) {
            this.posX = 0;
        } else if (this.posX > GameScreen.screenWidth - this.width) {
            this.posX = GameScreen.screenWidth - this.width;
        }
        this.active = true;
        this.frameCount = 0;
    }
}
