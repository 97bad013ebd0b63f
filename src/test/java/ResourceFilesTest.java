/*
 * Reads the packed files through the game's own loaders inside the emulator: the splash pack and
 * its animation set, the three stage maps and the record-store save slot. Each loader must reject
 * a file in the wrong format, and loading the same file twice must give equal objects.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class ResourceFilesTest {

    @Test
    public void splashPackGivesItsEntriesByIndex() throws Exception {
        ResourcePack pack = new ResourcePack("/xjoy.bin");
        // Entries are counted from 0, so index 2 is the last of three and index 3 gives null.
        assertEquals(3, pack.getEntryCount());
        ResourceEntry last = ResourcePack.readEntryFromPath("/xjoy.bin", 2);
        assertEquals("2.png", last.name);
        // The entry's bytes must decode as an image.
        assertNotNull(javax.microedition.lcdui.Image.createImage(last.data, 0, last.data.length));
        assertNull(ResourcePack.readEntryFromPath("/xjoy.bin", 3));
        assertTrue(pack.equals(new ResourcePack("/xjoy.bin")));

        // a stream that hands its data over a few bytes at a time, as a packed jar may
        java.lang.reflect.Constructor<ResourcePack> fromStream = ResourcePack.class.getDeclaredConstructor(java.io.InputStream.class);
        fromStream.setAccessible(true);
        java.io.InputStream chunked = new java.io.FilterInputStream(getClass().getResourceAsStream("/xjoy.bin")) {
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                // Each read gives at most 7 bytes, so the pack must keep reading until it has all
                // it asked for.
                return super.read(b, off, Math.min(len, 7));
            }
        };
        assertTrue(pack.equals(fromStream.newInstance(chunked)));
        try {
            // The animation file lacks the pack header, so the constructor throws.
            new ResourcePack("/xjoy.ant");
            fail("a pack header is checked");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void splashAnimationsAreFoundByName() throws Exception {
        AnimationSet set = AnimationSet.load("/xjoy.ant");
        assertNotNull(set.findSequence("星级"));
        assertNotNull(set.findSequence("音乐"));
        assertNotNull(set.findSequence("老虎机"));
        // A name with no stored sequence gives null.
        assertNull(set.findSequence("none"));
        assertTrue(set.equals(AnimationSet.load("/xjoy.ant")));
        try {
            AnimationSet.load("/bad.ant");
            fail("an animation header is checked");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static void assertGround(int fromRow) {
        for (int x = 0; x < TileMap.width; x++) {
            for (int y = fromRow; y < TileMap.height; y++) {
                // A cell counts as solid when its top-left pixel, at 24 pixels a cell, is not
                // walkable.
                assertFalse("solid at " + y + "," + x, Entity.isWalkable(x * 24, y * 24));
            }
        }
    }

    private static int count(int row, int value) {
        int n = 0;
        for (int x = 0; x < TileMap.width; x++) {
            n += TileMap.events[row][x] == value ? 1 : 0;
        }
        return n;
    }

    @Test
    public void stageMapsHoldTheCellsTheStagesNeed() {
        GameScene.blockingCodes = new int[] {1};
        // The map loads by stage number; width and events are read statically, so each load
        // replaces what the last one set.
        TileMap map = new TileMap(null, null);
        map.load(0, null);
        assertEquals(80, TileMap.width);
        assertGround(18);
        assertEquals("rope lesson", 7, TileMap.events[17][8]);
        // For columns 5 to 9, row 14 is solid with rows 15 and 16 open below it, and row 10 is
        // solid one column further right.
        for (int x = 5; x <= 9; x++) {
            assertFalse("ledge over the lesson", Entity.isWalkable(x * 24, 14 * 24));
            assertTrue(Entity.isWalkable(x * 24, 15 * 24) && Entity.isWalkable(x * 24, 16 * 24));
            assertFalse("second ledge above it", Entity.isWalkable(x * 24 + 24, 10 * 24));
        }
        assertEquals(8, TileMap.events[9][67]);
        assertFalse(Entity.isWalkable(67 * 24, 10 * 24));
        // Codes 11 and 12 each appear at least once in row 17 or row 9.
        assertTrue(count(17, 11) + count(9, 11) > 0 && count(17, 12) + count(9, 12) > 0);

        map.load(1, null);
        assertGround(17);
        assertEquals(8, TileMap.events[16][74]);
        assertTrue(count(16, 14) > 0 && count(16, 15) > 0);

        map.load(2, null);
        assertGround(11);
        assertEquals(8, TileMap.events[10][4]);
        assertEquals("the boss", 1, count(10, 9));
    }

    @Test
    public void saveSlotKeepsOneRecord() {
        // A missing store loads as "0", and a second save replaces the first record.
        RecordStoreHelper.deleteStore("test");
        assertEquals("0", RecordStoreHelper.loadString("test"));
        RecordStoreHelper.saveString("test", RecordStoreHelper.joinPair(1, 4));
        RecordStoreHelper.saveString("test", RecordStoreHelper.joinPair(2, 3));
        assertEquals("2#3", RecordStoreHelper.loadString("test"));
        RecordStoreHelper.deleteStore("test");
        assertEquals("0", RecordStoreHelper.loadString("test"));

        // splitString trims its input and keeps an empty last field. With no separator it returns
        // the whole string, and it returns null for null.
        assertArrayEquals(new String[] {"2", "3"}, RecordStoreHelper.splitString(" 2#3 ", "#"));
        assertArrayEquals(new String[] {"2", ""}, RecordStoreHelper.splitString("2#", "#"));
        assertArrayEquals(new String[] {"0"}, RecordStoreHelper.splitString("0", "#"));
        assertNull(RecordStoreHelper.splitString(null, "#"));
    }
}
