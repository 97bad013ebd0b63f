/*
 * Describes a layer built from rectangles cut out of source images, each placed with a transform,
 * and draws only the parts that fall inside a given window. The constructor computes the bounding
 * box of all cells once, so drawing can reject the whole layer with a single overlap test before
 * testing each cell. For each visible cell, the part outside the window is trimmed in screen
 * space, and the trim is mapped back onto the source rectangle according to the transform code.
 * equals compares the bounds and every region and cell value.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Layer of image-region cells with a precomputed bounding box.
// regions[i] = { image index, src x, src y, width, height }
// cells[i]   = { region index, x, y, transform }

public final class TileLayer
{
    /**
     * Bounding box of all cells relative to the layer origin; all four values are 0 for a layer
     * with no cells.
     */
    public final int left, top, width, height;
    private final int[][] regions, cells;

    /**
     * Sizes come from each region after any axis swap, so a 10 by 20 region in a cell with
     * transform bit 0x4 covers 20 by 10. Example: 16 by 16 cells at (0,0) and (30,5) give left 0,
     * top 0, width 46 and height 21.
     */
    public TileLayer(int[][] regions, int[][] cells)
    {
        this.regions = regions;
        this.cells   = cells;

        // An empty layer gets a zero box and is never drawn, because intersects checks the cell
        // count first.
        if (cells.length <= 0) {
            left = top = width = height = 0;
            return;
        }

        // Starting from the extreme int values lets the first cell set all four edges.
        int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE;
        int r = Integer.MIN_VALUE, b = Integer.MIN_VALUE;

        for (int[] c : cells) {
            int[] reg = regions[c[0]];
            if (c[1] < l) l = c[1];
            if (c[2] < t) t = c[2];

            // transforms with bit 0x4 or 0x10 swap width and height
            int fw, fh;
            if ((c[3] & 0x4) != 0 || (c[3] & 0x10) != 0) {
                fw = reg[4];
                fh = reg[3];
            } else {
                fw = reg[3];
                fh = reg[4];
            }
            if (c[1] + fw > r) r = c[1] + fw;
            if (c[2] + fh > b) b = c[2] + fh;
        }

        left   = l;  top    = t;
        width  = r - l;
        height = b - t;
    }

    /**
     * Shifts the stored box by the draw origin and tests overlap with the window on each axis
     * separately.
     */
    private boolean intersects(int ox, int oy, int wx, int wy, int ww, int wh)
    {
        return cells.length > 0
            && IntervalUtil.rangesOverlap(ox + left, width,  wx, ww)
            && IntervalUtil.rangesOverlap(oy + top,  height, wy, wh);
    }

    public final void draw(Graphics g, Image[] src, int ox, int oy,
                           int wx, int wy, int ww, int wh, Object pal, RenderHook ti)
    {
        drawCells(this, g, src, ox, oy, wx, wy, ww, wh, pal, ti);
    }

    public final boolean equals(Object o)
    {
        return sameLayout(this, o);
    }

    // -----------------------------------------------------------------------

    private static void drawCells(TileLayer layer, Graphics g, Image[] src,
                                   int ox, int oy, int wx, int wy,
                                   int ww, int wh, Object pal, RenderHook ti)
    {
        // Rejects the whole layer when its box misses the window.
        if (!layer.intersects(ox, oy, wx, wy, ww, wh)) return;

        int wx2 = wx + ww, wy2 = wy + wh;

        for (int i = 0; i < layer.cells.length; i++) {
            int[] cell = layer.cells[i];
            int[] reg  = layer.regions[cell[0]];

            int  sx     = reg[1];
            int  sy     = reg[2];
            int  fw     = reg[3];
            int  fh     = reg[4];
            int  flags  = cell[3];
            int  dx     = ox + cell[1];
            int  dy     = oy + cell[2];
            int  sw, sh;

            if ((flags & 0x4) != 0 || (flags & 0x10) != 0) {
                sw = fh; sh = fw;
            } else {
                sw = fw; sh = fh;
            }

            // Cells outside the window on either axis are skipped before any clipping is worked
            // out.
            if (!IntervalUtil.rangesOverlap(dx, sw, wx, ww) || !IntervalUtil.rangesOverlap(dy, sh, wy, wh))
                continue;

            int sxOff = dx + sw, syOff = dy + sh;

            // Each clip value is the number of screen pixels of the cell lying beyond that edge of
            // the window; a cell at x 5 with width 20, in a window from 10 to 20, has clipL 5 and
            // clipR 5.
            int clipL = (dx < wx)  ? wx  - dx  : 0;
            int clipT = (dy < wy)  ? wy  - dy  : 0;
            int clipR = (sxOff > wx2) ? sxOff - wx2 : 0;
            int clipB = (syOff > wy2) ? syOff - wy2 : 0;

            int rx, ry, rw, rh;
            // The destination moves right and down by the amount trimmed on the left and top,
            // whatever the transform.
            int dx2 = dx + clipL;
            int dy2 = dy + clipT;

            // map the screen-space clipping back onto the source region per transform
            switch (flags) {
            // The source edge that receives each screen trim depends on how the transform flips or
            // rotates the region; cases 4 to 7 and 16 to 18 swap which clips shorten the width and
            // the height, matching the axis swap above.
            case 1:  case 10:  rx = sx + clipR;  ry = sy + clipT;  rw = fw - clipL - clipR;  rh = fh - clipT - clipB;  break;
            case 2:  case 9:   rx = sx + clipL;  ry = sy + clipB;  rw = fw - clipL - clipR;  rh = fh - clipT - clipB;  break;
            case 3:  case 8:   rx = sx + clipR;  ry = sy + clipB;  rw = fw - clipL - clipR;  rh = fh - clipT - clipB;  break;
            case 4:            rx = sx + clipT;  ry = sy + clipR;  rw = fw - clipT - clipB;  rh = fh - clipL - clipR;  break;
            case 5:  case 18:  rx = sx + clipT;  ry = sy + clipL;  rw = fw - clipT - clipB;  rh = fh - clipL - clipR;  break;
            case 6:  case 17:  rx = sx + clipB;  ry = sy + clipR;  rw = fw - clipT - clipB;  rh = fh - clipL - clipR;  break;
            case 7:  case 16:  rx = sx + clipB;  ry = sy + clipL;  rw = fw - clipT - clipB;  rh = fh - clipL - clipR;  break;
            // Unlisted codes, including 0, trim the source exactly as on screen.
            default:           rx = sx + clipL;  ry = sy + clipT;  rw = fw - clipL - clipR;  rh = fh - clipT - clipB;  break;
            }

            // Drawing goes through ImageUtil only when no render hook is given.
            if (ti == null) {
                ImageUtil.drawRegion(g, src[reg[0]], rx, ry, rw, rh, flags, dx2, dy2,
                    Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    // -----------------------------------------------------------------------

    private static boolean sameLayout(TileLayer a, Object o)
    {
        // Cheap checks on bounds and array lengths come first, then every region and cell is
        // compared value by value, so layers built from separate but equal arrays compare equal.
        if (!(o instanceof TileLayer)) return false;
        TileLayer b = (TileLayer) o;

        if (a.left   != b.left  || a.top    != b.top   ||
            a.width  != b.width || a.height != b.height ||
            a.regions.length != b.regions.length ||
            a.cells.length   != b.cells.length)
        {
            return false;
        }

        for (int i = 0; i < a.regions.length; i++) {
            if (a.regions[i].length != b.regions[i].length) return false;
            for (int j = 0; j < a.regions[i].length; j++)
                if (a.regions[i][j] != b.regions[i][j]) return false;
        }

        for (int i = 0; i < a.cells.length; i++) {
            if (a.cells[i].length != b.cells[i].length) return false;
            for (int j = 0; j < a.cells[i].length; j++)
                if (a.cells[i][j] != b.cells[i][j]) return false;
        }

        return true;
    }
}
