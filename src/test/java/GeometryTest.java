/*
 * Checks the overlap rules of IntervalUtil and Entity, including touching edges and containment,
 * and the bounding box a TileLayer computes from its cells, turned or not, down to an empty layer.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GeometryTest {

    @Test
    public void rangesOverlapWhenTheyTouch() {
        // Arguments are start and length: 0+5 and 5+3 share the point 5, so they overlap, while a
        // range starting at 6 does not.
        assertTrue(IntervalUtil.rangesOverlap(0, 5, 5, 3));
        assertTrue(IntervalUtil.rangesOverlap(5, 3, 0, 5));
        assertTrue(IntervalUtil.rangesOverlap(2, 1, 0, 10));
        assertFalse(IntervalUtil.rangesOverlap(0, 5, 6, 3));
        assertFalse(IntervalUtil.rangesOverlap(6, 3, 0, 5));
    }

    @Test
    public void boxesOverlapWhenTheirEdgesTouch() {
        // A box at 30,30 only touches the far corner of the first box, and that counts as overlap.
        assertTrue(Entity.withinBounds(10, 10, 20, 20, 30, 30, 5, 5));
        assertTrue(Entity.withinBounds(10, 10, 20, 20, 5, 5, 5, 5));
        assertTrue(Entity.withinBounds(10, 10, 20, 20, 0, 0, 100, 100));
        assertFalse(Entity.withinBounds(10, 10, 20, 20, 31, 15, 5, 5));
        assertFalse(Entity.withinBounds(10, 10, 20, 20, 15, 4, 5, 5));
    }

    @Test
    public void layerBoundsUseTheTurnedFootprint() {
        int[][] regions = {{0, 0, 0, 16, 8}};
        // Flag 1 keeps the 16x8 footprint: the width reaches 20 + 16 = 36 and the height 5 + 8 =
        // 13.
        TileLayer plain = new TileLayer(regions, new int[][] {{0, 0, 0, 0}, {0, 20, 5, 1}});
        assertEquals(0, plain.left);
        assertEquals(0, plain.top);
        assertEquals(36, plain.width);
        assertEquals(13, plain.height);
        // Flags 4 and 16 turn the region to 8x16: x runs from -4 to 10 + 8 = 18, giving width 22,
        // and y from 0 to 2 + 16 = 18.
        TileLayer turned = new TileLayer(regions, new int[][] {{0, -4, 2, 4}, {0, 10, 0, 16}});
        assertEquals(-4, turned.left);
        assertEquals(22, turned.width);
        assertEquals(0, turned.top);
        assertEquals(18, turned.height);
        TileLayer empty = new TileLayer(regions, new int[0][]);
        assertEquals(0, empty.width);
    }
}
