/*
 * Reads a resource pack: a five-byte header, a short entry count, then for each entry a readUTF
 * name followed by an int length and that many bytes. The constructor loads every entry into
 * memory. readEntryFromPath streams to one index, skipping the rest, and returns null when the
 * index is not reached. Both readers close the stream in finally and ignore errors from close.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源包.
 * 存储一系列的资源条目(名称+数据流).
 *
 */
public final class ResourcePack {
    private ResourceEntry[] entries;


    /**
     * 从文件路径读取资源包.
     *
     * @param filePath 资源包文件路径
     */
    public ResourcePack(String filePath) throws IOException, IllegalArgumentException {
        // Resolves the path through String's class, so by Class.getResourceAsStream rules only
        // paths starting with "/" are absolute.
        this(filePath.getClass().getResourceAsStream(filePath));
    }

    private ResourcePack(InputStream is) throws IOException, IllegalArgumentException {
        entries = readAllEntries(is);
    }

    /**
     * 获取条目数量.
     *
     * @return 资源条目数量
     */
    public final short getEntryCount() {
        // The count was read as a short, so the cast loses nothing.
        return (short) entries.length;
    }

    /**
     * 从文件路径读取单条资源.
     *
     * @param filePath 资源包文件路径
     * @param offset 条目索引偏移
     * @return 资源条目
     */
    public static ResourceEntry readEntryFromPath(String filePath, int offset) throws IOException, IllegalArgumentException {
        return readEntryFromStream(filePath.getClass().getResourceAsStream(filePath), offset);
    }

    private static ResourceEntry readEntryFromStream(InputStream is, int offset) throws IOException, IllegalArgumentException {
        DataInputStream dis = is instanceof DataInputStream ? (DataInputStream)is :  new DataInputStream(is);
        try {
            checkHeader(dis);

            short entryCount = dis.readShort();
            for(int i = 0; i < entryCount; ++i) {
                // A negative offset, or one at or above the count, skips every entry and returns
                // null.
                if(i == offset) {
                    String key = dis.readUTF();
                    byte[] value = new byte[dis.readInt()];
                    dis.readFully(value);
                    return new ResourceEntry(key, value);
                }

                // Skips one entry: the unsigned short is readUTF's length prefix for the name, and
                // the int is the data length.
                dis.skip(dis.readUnsignedShort());
                dis.skip(dis.readInt());
            }

            return null;
        }
        finally {
            if(dis != null) {
                try {
                    dis.close();
                }
                catch(IOException ex) {
                }
            }
        }
    }

    private static ResourceEntry[] readAllEntries(InputStream is) throws IOException, IllegalArgumentException {
        DataInputStream dis = is instanceof DataInputStream ? (DataInputStream)is : new DataInputStream(is);
        try {
            checkHeader(dis);

            // The count is a signed short, so a stored value above 32767 reads as negative and the
            // array allocation throws.
            ResourceEntry[] items = new ResourceEntry[dis.readShort()];
            for(int i = 0; i < items.length; ++i) {
                String key = dis.readUTF();
                byte[] value = new byte[dis.readInt()];
                dis.readFully(value);
                items[i] = new ResourceEntry(key, value);
            }

            return items;
        }
        finally {
            if(dis != null) {
                try {
                    dis.close();
                }
                catch(IOException ex) {
                }
            }
        }
    }

    /**
     * 比较两个资源包是否相等.
     *
     * @param obj 比较对象
     * @return 是否相等
     */
    public final boolean equals(Object obj) {
        // All names are compared in order first, then data byte by byte, so the same entries in a
        // different order are not equal.
        if(obj instanceof ResourcePack) {
            ResourcePack pack = (ResourcePack)obj;
            if(entries.length != pack.entries.length) {
                return false;
            }

            for(int i = 0; i < entries.length; ++i) {
                if(!entries[i].name.equals(pack.entries[i].name)) {
                    return false;
                }
            }

            for(int i = 0; i < entries.length; ++i) {
                if(entries[i].data.length != pack.entries[i].data.length) {
                    return false;
                }

                for(int j = 0; j < entries[i].data.length; ++j) {
                    if(entries[i].data[j] != pack.entries[i].data[j]) {
                        return false;
                    }
                }
            }

            return true;
        }

        return false;
    }

    private static void checkHeader(DataInputStream dis) throws IOException, IllegalArgumentException {
        // The first and last bytes are compared unsigned through & 255; the middle three values
        // are below 128, so signed compares work. Reading stops at the first mismatch.
        if(((dis.readByte() & 255) != 136 || dis.readByte() != 66 || dis.readByte() != 73 || dis.readByte() != 78 || (dis.readByte() & 255) != 9)) {
            throw new IllegalArgumentException("资源包数据不正确。");
        }
    }
}
