// Table-driven CRC-32 with the reflected polynomial 0xEDB88320.
public final class Crc32
{
    private static final int[] crcTable;
    
    static {
        // Each entry is the CRC of byte i alone: eight right shifts, with the polynomial XORed in
        // whenever the bit shifted out is 1.
        crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int value = i;
            int bit = 8;
            while (--bit >= 0) {
                if ((value & 0x1) != 0x0) {
                    value = (value >>> 1 ^ 0xEDB88320);
                }
                else {
                    value >>>= 1;
                }
            }
            Crc32.crcTable[i] = value;
        }
    }
    
    public static int update(final byte[] array, final int crc, int offset, final int length) {
        // A length that runs past the array stops at the array's last byte.
        final int end = Math.min(offset + length, array.length);
        // The register is inverted on entry and exit, so one call's result can be passed back as
        // crc to continue over more bytes, and crc 0 starts a new checksum.
        int value = ~crc;
        while (offset < end) {
            value = Crc32.crcTable[(value ^ array[offset++]) & 0xFF] ^ value >>> 8;
        }
        return ~value;
    }
}
