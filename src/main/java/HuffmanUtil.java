/*
 * DEFLATE and gzip helpers. assignCodes turns code lengths into canonical codes, and reverseBits
 * flips them for LSB-first reading. buildDecodeTree then packs those codes into a flat short
 * array. decodeSymbol walks that tree, reading bits from state[0] and keeping the buffered bit
 * count in state[1]. skipGzipHeader moves a stream past the gzip header to the start of the
 * compressed data.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * 霍夫曼编码/解码工具.
 *
 */
public final class HuffmanUtil {
    // 长度和距离的(额外位数, 基值)对照表.
    public static final int[] LENGTH_BASE = new int[]{0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 1, 11, 1, 13, 1, 15, 1, 17, 2, 19, 2, 23, 2, 27, 2, 31, 3, 35, 3, 43, 3, 51, 3, 59, 4, 67, 4, 83, 4, 99, 4, 115, 5, 131, 5, 163, 5, 195, 5, 227, 0, 258};
    /**
     * Each table holds pairs of extra bits and base value; for example, distance code 4 reads
     * DIST_BASE[8]=1 and DIST_BASE[9]=5, covering distances 5 and 6.
     */
    public static final int[] DIST_BASE = new int[]{0, 1, 0, 2, 0, 3, 0, 4, 1, 5, 1, 7, 2, 9, 2, 13, 3, 17, 3, 25, 4, 33, 4, 49, 5, 65, 5, 97, 6, 129, 6, 193, 7, 257, 7, 385, 8, 513, 8, 769, 9, 1025, 9, 1537, 10, 2049, 10, 3073, 11, 4097, 11, 6145, 12, 8193, 12, 12289, 13, 16385, 13, 24577};

    /**
     * 根据码长赋码字.
     *
     * @param codes 码字表(输出)
     * @param codeLengths 码长表
     */
    public static void assignCodes(int[] codes, byte[] codeLengths) {
        int maxCodeLength = 0;

        byte len;
        for(int i = 0; i < codeLengths.length; ++i) {
            if((len = codeLengths[i]) > maxCodeLength) {
                maxCodeLength = len;
            }
        }

        // lenCount is indexed by length itself, so it needs max+1 slots; maxCodeLength then serves
        // as the loop bound below.
        short[] lenCount = new short[++maxCodeLength];

        for(int i = 0; i < codeLengths.length; ++i) {
            ++lenCount[codeLengths[i]];
        }

        int startCode = 0;
        int[] nextCode = new int[maxCodeLength];
        // Zero length means the symbol is unused, so it must not push later codes forward.
        lenCount[0] = 0;

        for(int bits = 1; bits < maxCodeLength; ++bits) {
            // Here + binds before <<, giving (startCode + count of the previous length) << 1. For
            // lengths {2,1,3,3} the counts are [0,1,1,2], so nextCode becomes 0, 2 and 6 for
            // lengths 1, 2 and 3. The symbols then get codes 2, 0, 6 and 7.
            startCode = startCode + lenCount[bits - 1] << 1;
            nextCode[bits] = startCode;
        }

        // Runs over codes.length, so codeLengths must be at least that long.
        for(int i = 0; i < codes.length; ++i) {
            if((len = codeLengths[i]) != 0) {
                codes[i] = nextCode[len];
                ++nextCode[len];
            }
        }

    }

    /**
     * 反转码字的比特位.
     *
     * @param codes 码字表(输出)
     * @param codeLengths 码长表
     */
    public static void reverseBits(int[] codes, byte[] codeLengths) {
        for(int i = 0; i < codes.length; ++i) {
            int originCode = codes[i];
            int reversedCode = 0;

            // Each pass ORs in the next low bit, then shifts left, which leaves one extra shift
            // that the >>> 1 below undoes. Code 6 with length 3 (110) becomes 0, 2, 6, and after
            // the final shift 3 (011).
            for(int bit = 0; bit < codeLengths[i]; ++bit) {
                reversedCode |= originCode >>> bit & 1;
                reversedCode <<= 1;
            }

            codes[i] = reversedCode >>> 1;
        }

    }

    /**
     * 构建 DEFLATE 固定霍夫曼编码表.
     *
     * @param fixedLiteralCodes 字面量码字表
     * @param fixedLiteralBits 字面量码长表
     * @param fixedDistCodes 距离码字表
     * @param fixedDistBits 距离码长表
     */
    public static void buildFixedTables(int[] fixedLiteralCodes, byte[] fixedLiteralBits, int[] fixedDistCodes, byte[] fixedDistBits) {
        // These are the standard DEFLATE fixed lengths: 8 bits for 0–143, 9 for 144–255, 7 for
        // 256–279 and 8 for 280–285. The literal arrays need 286 slots, and every distance code is
        // 5 bits.
        for(int i = 0; i <= 143; ++i) {
            fixedLiteralCodes[i] = 48 + i;
            fixedLiteralBits[i] = 8;
        }

        for(int i = 144; i <= 255; ++i) {
            fixedLiteralCodes[i] = 256 + i;
            fixedLiteralBits[i] = 9;
        }

        for(int i = 256; i <= 279; ++i) {
            fixedLiteralCodes[i] = i - 256;
            fixedLiteralBits[i] = 7;
        }

        for(int i = 280; i < 286; ++i) {
            fixedLiteralCodes[i] = i - 280 + 192;
            fixedLiteralBits[i] = 8;
        }

        reverseBits(fixedLiteralCodes, fixedLiteralBits);

        for(int i = 0; i < fixedDistCodes.length; ++i) {
            fixedDistCodes[i] = i;
            fixedDistBits[i] = 5;
        }

        reverseBits(fixedDistCodes, fixedDistBits);
    }

    /**
     * 构建霍夫曼解码树.
     *
     * @param codes 码字表
     * @param codeLengths 码长表
     * @param codeMap 码字到符号值的映射表
     * @param tree 霍夫曼解码树(输出)
     */
    public static void buildDecodeTree(int[] codes, byte[] codeLengths, int[] codeMap, short[] tree) throws IOException {
        // Node n keeps its children at 2n and 2n+1, with node 0 as the root. A leaf stores -1 at
        // 2n and its symbol at 2n+1, and child pairs are allocated when a node is first passed.
        for(int i = 0; i < tree.length; ++i) {
            tree[i] = 0;
        }

        short nextNode = 1;

        for(short value = 0; value < codes.length; ++value) {
            if(codeLengths[value] != 0) {
                short node = 0;

                short j;
                for(j = 0; j < codeLengths[value]; ++j) {
                    if(tree[node << 1] == 0) {
                        tree[node << 1] = nextNode++;
                        tree[(node << 1) + 1] = nextNode++;
                    }

                    // Reads the code starting from bit 0, so codes must already be reversed with
                    // reverseBits.
                    node = tree[(node << 1) + (codes[value] >>> j & 1)];
                }

                // A negative node means the path ended on an existing leaf's -1 marker, so two
                // codes conflict.
                if(node < 0) {
                    throw new IOException();
                }

                tree[node << 1] = -1;
                tree[(node << 1) + 1] = (short)codeMap[value];
            }
        }

    }

    /**
     * 用霍夫曼解码树解码一个符号.
     *
     * @param state 解码器状态
     * @param tree 霍夫曼解码树
     * @return 解码得到的符号值
     */
    public static int decodeSymbol(long[] state, short[] tree) throws IOException {
        // Requires at least 15 buffered bits, the DEFLATE maximum code length, so a full code can
        // always be read; the caller must refill state before calling.
        if(state[1] < 15L) {
            throw new IOException();
        }

        short temp = 0;

        while(true) {
            if(tree[temp << 1] == -1) {
                return tree[(temp << 1) + 1];
            }

            // Each edge uses the lowest buffered bit, then shifts it out and lowers the bit count
            // by one.
            temp = tree[(temp << 1) + (int)(state[0] & 1L)];
            state[0] >>>= 1;
            --state[1];
            // A zero child is a branch no code was assigned to, so the input holds an invalid
            // code.
            if(temp == 0) {
                throw new IOException();
            }
        }
    }

    /**
     * 跳过 gzip 文件头.
     * 支持可选字段: EXTRA, NAME, COMMENT, CRC16.
     *
     * @param stream 输入字节流
     */
    public static void skipGzipHeader(InputStream stream) throws IOException {
        // Checks the gzip magic bytes 31 and 0x8b and compression method 8 (deflate).
        if(stream.read() != 31 || stream.read() != '\u008b' || stream.read() != '\b') {
            throw new IOException("非法的gzip格式。");
        }

        int flags = stream.read();
        // Skips the 4-byte modification time plus the extra-flags and OS bytes.
        stream.skip(6L);
        if((flags & 4) == 4) {
            // The EXTRA length is little-endian; operands are evaluated left to right, so the
            // first read byte is the low one.
            stream.skip(stream.read() | stream.read() << 8);
        }

        int temp;
        if((flags & 8) == 8) {
            // NAME and COMMENT end with a zero byte; a stream that ends before it is not gzip.
            do {
                temp = stream.read();
                if(temp < 0) {
                    throw new IOException("非法的gzip格式。");
                }
            }
            while(temp != 0);
        }

        if((flags & 16) == 16) {
            do {
                temp = stream.read();
                if(temp < 0) {
                    throw new IOException("非法的gzip格式。");
                }
            }
            while(temp != 0);
        }

        // The optional header CRC16 is skipped without being checked.
        if((flags & 2) == 2) {
            stream.skip(2L);
        }

    }
}
