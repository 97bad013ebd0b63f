/*
 * Compresses generated text with java.util.zip's GZIPOutputStream and decodes it with
 * InflateStream, byte by byte or in one bulk read. The checks cover each deflate block type, a
 * stream longer than the window, and corrupted trailers, headers and cut streams, all of which
 * must raise IOException.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class InflateStreamTest {

    private static byte[] gzip(byte[] data, final int level) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The anonymous subclass sets the level on the protected Deflater field in its
        // initializer, since GZIPOutputStream has no constructor that takes a level.
        GZIPOutputStream gz = new GZIPOutputStream(out) {
            {
                def.setLevel(level);
            }
        };
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] gz) throws IOException {
        InflateStream in = new InflateStream(new ByteArrayInputStream(gz));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** The block type of the first deflate block, right after the 10-byte gzip header. */
    private static int blockType(byte[] gz) {
        // In the first deflate byte, bit 0 is the final-block flag and bits 1-2 are the block
        // type: 0 stored, 1 fixed codes, 2 dynamic codes.
        return (gz[10] >> 1) & 3;
    }

    private static byte[] text(int length) {
        // A fixed seed makes the text the same on every run.
        Random random = new Random(7);
        String[] words = {"ninja ", "rope ", "shuriken ", "master ", "boss ", "stage "};
        StringBuffer text = new StringBuffer();
        while (text.length() < length) {
            // A few words with numbers repeat often, which gives deflate matches to find.
            text.append(words[random.nextInt(words.length)]).append(random.nextInt(100));
        }
        return text.toString().substring(0, length).getBytes();
    }

    @Test
    public void decodesStoredFixedAndDynamicBlocks() throws IOException {
        byte[] small = "hello hello hello".getBytes();
        byte[] stored = gzip(small, Deflater.NO_COMPRESSION);
        assertEquals(0, blockType(stored));
        assertArrayEquals(small, inflate(stored));

        byte[] fixed = gzip(small, Deflater.DEFAULT_COMPRESSION);
        assertEquals(1, blockType(fixed));
        assertArrayEquals(small, inflate(fixed));

        // asking what is left once the input is used up loses none of it
        InflateStream in = new InflateStream(new ByteArrayInputStream(fixed));
        in.read();
        // The 17-byte input less the one byte read leaves 16.
        assertEquals(small.length - 1, in.available());
        byte[] rest = new byte[small.length - 1];
        assertEquals(rest.length, in.read(rest));
        assertEquals('o', rest[rest.length - 1]);

        // longer than the 32 KiB window, so matches reach back across its wrap
        byte[] large = text(100000);
        // At the default level this much text gets dynamic code tables.
        byte[] dynamic = gzip(large, Deflater.DEFAULT_COMPRESSION);
        assertEquals(2, blockType(dynamic));
        assertArrayEquals(large, inflate(dynamic));
        // A stored block holds at most 65535 bytes, so this stream spans more than one block.
        assertArrayEquals(large, inflate(gzip(large, Deflater.NO_COMPRESSION)));
    }

    /**
     * The timeout turns a decoder that loops on bad input into a failure.
     */
    @Test(timeout = 10000)
    public void badChecksumSizeHeaderOrEndThrows() throws IOException {
        byte[] gz = gzip(text(5000), Deflater.DEFAULT_COMPRESSION);
        // A gzip stream ends with the CRC-32 and then the input size, four bytes each: back 8
        // flips a CRC bit and back 4 flips a size bit.
        for (int back = 8; back > 0; back -= 4) {
            byte[] broken = gz.clone();
            broken[broken.length - back] ^= 1;
            try {
                inflate(broken);
                fail("a wrong " + (back == 8 ? "CRC" : "size") + " must not pass");
            } catch (IOException expected) {
            }
            try {
                // The bulk read must reach the trailer check too.
                new InflateStream(new ByteArrayInputStream(broken)).read(new byte[5000]);
                fail("nor when read in one go");
            } catch (IOException expected) {
            }
        }
        // Flag byte 8 says a file name follows, but the name stops before its terminating zero.
        byte[] named = {31, (byte) 0x8b, 8, 8, 0, 0, 0, 0, 0, 0, 'n', 'a'};
        // The third is a stored stream cut at 2000 bytes, so its data ends early.
        byte[][] broken = {"not gzip".getBytes(), named, Arrays.copyOf(gzip(text(5000), Deflater.NO_COMPRESSION), 2000)};
        for (int i = 0; i < broken.length; i++) {
            try {
                inflate(broken[i]);
                fail("broken stream " + i);
            } catch (IOException expected) {
            }
        }
    }
}
