import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageUtil {

    /**
     * Static helpers only.
     */
    private ImageUtil() {
    }

    /**
     * Draws an image region with a layer cell's transform flags, mapped to the Sprite transform
     * that the clipping table in TileLayer.drawCells assumes; other flags draw untransformed.
     */
    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int w, int h, int flags, int x, int y, int anchor) {
        int transform;
        // Most transforms have two flag values, e.g. 1 and 10 both mirror; 4 has no partner, and 0
        // or any unlisted value draws as is.
        switch (flags) {
            case 1: case 10: transform = Sprite.TRANS_MIRROR; break;
            case 2: case 9: transform = Sprite.TRANS_MIRROR_ROT180; break;
            case 3: case 8: transform = Sprite.TRANS_ROT180; break;
            case 4: transform = Sprite.TRANS_ROT90; break;
            case 5: case 18: transform = Sprite.TRANS_MIRROR_ROT270; break;
            case 6: case 17: transform = Sprite.TRANS_MIRROR_ROT90; break;
            case 7: case 16: transform = Sprite.TRANS_ROT270; break;
            default: transform = Sprite.TRANS_NONE; break;
        }
        g.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
    }
}
