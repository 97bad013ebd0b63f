/*
 * Reads a compressed binary animation file into arrays of tile layers and animation sequences, and
 * looks sequences up by name. parse wraps the stream in an InflateStream and checks a five-byte
 * header. It then reads, in fixed order, a region table, the layers, and the sequences with their
 * elements and enter and exit rectangles. Every layer is built over the same region table, and
 * every element and sequence receives the same layers array, so layer indexes read later point
 * into it. The stream is closed in a finally block whatever the outcome.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 动画集，从二进制流读取
 */
public final class AnimationSet {
    /**
     * Indexed by the layer numbers that elements read from the stream; the same array is passed to
     * each Element and Animation built in parse.
     */
    public final TileLayer[] frameSets;//帧集容器
    public final Animation[] sequences;//动画容器

    private AnimationSet(TileLayer[] frameSets, Animation[] sequences, int[][] rects) {
        this.frameSets = frameSets;
        this.sequences = sequences;
    }

    /**
     * Loads with no resolver, so any optional reference in the file is kept as the raw string read
     * from the stream.
     */
    public static final AnimationSet load(String path) throws IOException, IllegalArgumentException {
        return AnimationSet.loadFromResource(path, null);
    }

    private static AnimationSet loadFromResource(String path, ResourceLoader loader) throws IOException, IllegalArgumentException {
        return AnimationSet.parse(path.getClass().getResourceAsStream(path), loader);
    }

    private static AnimationSet parse(InputStream stream, ResourceLoader loader) throws IOException, IllegalArgumentException {
        // DataInputStream reads big-endian values: short is 2 bytes, int 4, long 8, and each
        // string is modified UTF-8 behind a 2-byte length.
        DataInputStream data = new DataInputStream(new InflateStream(stream));
        try {
            // The five header bytes must match fixed values. The first and last are masked to
            // 0–255 because readByte is signed, so 136 would otherwise read as -120 and never
            // match.
            if ((data.readByte() & 0xFF) != 136 || data.readByte() != 65 || data.readByte() != 78 || data.readByte() != 84 || (data.readByte() & 0xFF) != 2) {
                throw new IllegalArgumentException("动画数据不正确。");
            }
            // An optional pair of shorts is read and discarded, so files with or without it parse
            // the same way.
            if (data.readBoolean()) {
                data.readShort();
                data.readShort();
            }
            // Counts are signed shorts, so a count above 32767 reads as negative and the array
            // allocation throws NegativeArraySizeException. Each region row takes 18 bytes: a
            // short widened to int, then four ints.
            int[][] regions = new int[data.readShort()][5];
            for (int r = 0; r < regions.length; ++r) {
                regions[r] = new int[]{data.readShort(), data.readInt(), data.readInt(), data.readInt(), data.readInt()};
            }
            TileLayer[] layers = new TileLayer[data.readShort()];
            for (int li = 0; li < layers.length; ++li) {
                // Each cell takes 11 bytes: a short, two ints and a signed byte.
                int[][] cells = new int[data.readShort()][4];
                for (int ci = 0; ci < cells.length; ++ci) {
                    cells[ci] = new int[]{data.readShort(), data.readInt(), data.readInt(), data.readByte()};
                }
                layers[li] = new TileLayer(regions, cells);
            }
            Animation[] anims = new Animation[data.readShort()];
            for (int animIndex = 0; animIndex < anims.length; ++animIndex) {
                String name = data.readUTF();
                Object ref;
                // A flag byte says whether a reference string follows. With a loader the string is
                // still read to keep the stream aligned, but the stored value comes from
                // loader.resolve().
                if (data.readBoolean()) {
                    if (loader == null) {
                        ref = data.readUTF();
                    } else {
                        data.readUTF();
                        ref = loader.resolve();
                    }
                } else {
                    ref = null;
                }
                Element[] elements = new Element[data.readShort()];
                for (int elemIndex = 0; elemIndex < elements.length; ++elemIndex) {
                    // Per element: layer index, x, y and a long duration, then an optional payload
                    // in the same flag-then-string form as the sequence reference.
                    short layerIndex = data.readShort();
                    int x = data.readInt();
                    int y = data.readInt();
                    long duration = data.readLong();
                    Object payload;
                    if (data.readBoolean()) {
                        if (loader == null) {
                            payload = data.readUTF();
                        } else {
                            data.readUTF();
                            payload = loader.resolve();
                        }
                    } else {
                        payload = null;
                    }
                    elements[elemIndex] = new Element(layerIndex, x, y, duration, payload, layers);
                    short enterCount = data.readShort();
                    // Java evaluates arguments left to right, so the stream is read as x, y,
                    // width, height, then a flag and an optional label.
                    for (int k = 0; k < enterCount; ++k) {
                        // Rect positions are stored relative to the element; its x and y are
                        // added as x and y offsets.
                        elements[elemIndex].addEnterHandler(new Rect(data.readInt() + elements[elemIndex].x, data.readInt() + elements[elemIndex].y, data.readInt(), data.readInt(), data.readBoolean() ? data.readUTF() : null));
                    }
                    // Unlike enter rectangles, each exit rectangle always carries its label
                    // string, with no flag byte before it.
                    short exitCount = data.readShort();
                    for (int k = 0; k < exitCount; ++k) {
                        elements[elemIndex].addExitHandler(new Rect(data.readInt() + elements[elemIndex].x, data.readInt() + elements[elemIndex].y, data.readInt(), data.readInt(), data.readUTF()));
                    }
                }
                // The last four arguments are fixed values, not read from the stream.
                anims[animIndex] = new Animation(elements, name, ref, -1, (short)0, layers, null);
            }
            return new AnimationSet(layers, anims, regions);
        }
        finally {
            // Close failures are swallowed so they never replace the return value or an exception
            // already thrown from the try block.
            try {
                data.close();
            }
            catch (IOException ev) {
            }
        }
    }

    /**
     * Linear search by exact name. It returns the first match, so a later sequence with the same
     * name is never found, and it returns null when nothing matches, including for a null
     * argument.
     */
    public final Animation findSequence(String name) {
        for (int si = 0; si < this.sequences.length; ++si) {
            if (!this.sequences[si].name.equals(name)) continue;
            return this.sequences[si];
        }
        return null;
    }

    /**
     * Layers are compared position by position with their own equals and sequences with
     * Animation.sameFrames, so order matters; any object that is not an AnimationSet gives false.
     */
    public final boolean equals(Object o) {
        return AnimationSet.sameAs(this, o);
    }

    private static boolean sameAs(AnimationSet set, Object o) {
        if (o instanceof AnimationSet) {
            AnimationSet other = (AnimationSet)o;
            // Differing array lengths end the check before any element is compared.
            if (set.frameSets.length != other.frameSets.length || set.sequences.length != other.sequences.length) {
                return false;
            }
            for (int i = 0; i < set.frameSets.length; ++i) {
                if (set.frameSets[i].equals(other.frameSets[i])) continue;
                return false;
            }
            for (int i = 0; i < set.sequences.length; ++i) {
                if (Animation.sameFrames(set.sequences[i], other.sequences[i])) continue;
                return false;
            }
            return true;
        }
        return false;
    }
}
