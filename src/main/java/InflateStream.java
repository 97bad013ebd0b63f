import java.io.IOException;
import java.io.InputStream;

/**
 *   Purpose: Takes a java.io.InputStream representing GZIP
 *   compressed data and returns the decompressed output.
 */
public final class InflateStream extends InputStream
{
  // Underlying compressed input.
  private InputStream source;

  // Buffer for refilling the bit buffer, up to 8 bytes at a time.
  private byte[] inBuf;

  // The processor's current state. Initially set to state 0.
  private byte state;

  // Bit buffer: [0] holds the bits, [1] the number of bits held.
  private long[] bitBuf;

  // The decoder states.
  private static final byte STATE_READ_HEADER     = 0;
  private static final byte STATE_READ_DATA       = 1;
  private static final byte STATE_VERIFY_CHECKSUM = 2;
  private static final byte STATE_DONE            = 3;

  // The block type.
  private int type;

  // The sliding window.
  private byte[] window;
  private int windowPos;

  // Remaining length of a stored block.
  private int length;

  // Decoding tables for literals/lengths and distances.
  private short[] litLenTree;
  private short[] distTree;

  // Output buffer.
  private byte[] outBuf;
  private int outBufPos;
  private int outBufStart;
  private int outBufEnd;

  // Checksum.
  private int checksum;
  private long total;
  private boolean eof;
  private boolean valid;
  private boolean lastBlock;

  // Code length order to read the next 19 bytes of the compressed
  // block in for code table decoding.
  private static final int[] codeLengthOrder =
    { 16, 17, 18,
       0,  8,  7,
       9,  6, 10,
       5, 11,  4,
      12,  3, 13,
       2, 14,  1,
      15
    };

  // Identity permutation order for the code length Huffman table.
  private static final int[] identityOrder =
    { 0, 1, 2, 3, 4, 5, 6, 7,
      8, 9, 10, 11, 12, 13, 14, 15,
      16, 17, 18
    };

  /**
   * Creates a new InflateStream using the specified underlying input
   * stream.
   *
   * @param in the underlying input stream.
   */
  public InflateStream(InputStream in) throws IOException
  {
    // Initialize the input buffers.
    source = in;

    // Initialize the other members to zero or null values.
    state = 0;
    bitBuf = new long[2];
    // Each table has four shorts per symbol: 288 literal/length and 32 distance symbols.
    litLenTree = new short[288 << 2];
    distTree = new short[32 << 2];
    // 32 KiB window is the largest back-reference distance DEFLATE allows, so positions wrap with
    // & 32767.
    window = new byte[32768];
    // Decoding stops with 300 bytes of headroom, enough for one maximum 258-byte match without
    // overflow.
    outBuf = new byte[1324];
    inBuf = new byte [8];

    // Read the header.
    HuffmanUtil.skipGzipHeader(in); //跳過檔頭.
  }

  /**
   * Closes the file and frees up its resources. There must be no more
   * calls to this block of decompression code.
   */
  public final void close() throws IOException
  {
    // Close the original stream.
    source.close();

    // Free up the temporary buffers to help the GC.
    bitBuf    = null;
    litLenTree = null;
    distTree   = null;
    window    = null;
    outBuf      = null;
    inBuf        = null;
  }

  /**
   * Gets the number of decompressed bytes within this stream that the
   * consumer has not read.
   *
   * @return the number of decompressed bytes available, or zero if we
   * have reached the end of file (EOF).
   */
  public final int available() throws IOException
  {
    // Refills only when under 300 buffered bytes remain free to be topped up, keeping calls cheap
    // when data is waiting.
    if (outBufEnd - outBufPos < outBuf.length - 300)
      fillBuffer();

    return outBufEnd - outBufPos;
  }

  /**
   * Skip the specified number of bytes from this stream. Equivalent
   * to reading and discarding a number of bytes. The actual number of
   * bytes skipped may be less than the requested number of bytes; use
   * the return value to check.
   *
   * @param n the number of bytes to skip.
   *
   * @return the number of bytes skipped.
   */
  public final long skip(long n) throws IOException
  {
    long i = n;

    while (i > 0)
    {
      if (read() < 0)
        break;
      i--;
    }

    return n - i;
  }

  /**
   * Read a single byte from this stream and returns it as an integer
   * in the range from 0 to 255. Returns -1 if the end of the file (EOF)
   * has been reached.
   *
   * @return the unsigned byte value, or -1 on EOF.
   *
   * @throws IOException if an I/O error occurs.
   */
  public final int read() throws IOException
  {
    // If the output buffer position is at the end, then read more
    // data, starting from position zero in the output buffer.
    if (outBufEnd - outBufPos == 0)
      fillBuffer();
	// Get the next byte, but our byte value is signed.
    if (outBufEnd - outBufPos == 0)
      return -1;
    // The + 256 and mask turn the signed byte into 0..255 so 0xFF is not mistaken for -1.
    return (outBuf[outBufPos++] + 256) & 0xFF;
  }

  /**
   * Reads some bytes and stores them in the specified buffer.
   * @param buf the output buffer.
   */
  public final int read(byte[] buf) throws IOException
  {
    return read(buf, 0, buf.length);
  }

  /**
   * Reads some bytes and stores them in the specified buffer.
   * @param b the output buffer.
   * @param off the byte offset that we should store into the buffer.
   * @param len the maximum number of bytes to read.
   */
  public final int read(byte[] b, int off, int len) throws IOException
  {
    if (b == null)
      throw new NullPointerException();
    else if (off < 0 || off > b.length || len < 0 || (off + len) > b.length
             || (off + len) < 0)
      throw new IndexOutOfBoundsException();
    else if (len == 0)
      return 0;

    int c = read();

    if (c == -1) // Handle EOF.
      return -1;
    b[off] = (byte) c;

    // Read the remaining bytes until EOF or the requested length.
    int i = 1;

    try
    {
      // Stops at the first EOF and reports the bytes already stored; a later I/O error, such as a
      // bad checksum, is passed on.
      for ( ; i < len && (c = read()) != -1; i++)
      {
        if (b != null)
          b[off + i] = (byte) c;
      }
    }
    catch (IOException ee)
    {
      throw ee;
    }

    return i;
  }

  // Copy data from the window to the given buffer. Do not increment
  // the window pointer. Handles wrapping.
  private void copyFromWindow(int from, int length, byte[] buf, int offset)
  {
    // Strictly less than: a copy ending exactly at the window end takes the split path with an
    // empty second part.
    if (from + length < window.length)
    {
      System.arraycopy(window, from, buf,
                       0 + offset, length);
    }
    else
    {
      System.arraycopy(window, from, buf,
                       0 + offset, window.length - from);
      System.arraycopy(window, 0, buf, window.length - from + offset,
                       length - (window.length - from));
    }
  }

  // Copy data to the window from the given buffer. Handles the
  // wrapping of the buffer.
  private void copyToWindow(int to, int length, byte[] buf, int offset)
  {
    if (length + to < window.length)
    {
      System.arraycopy(buf, offset, window, to, length);
    }
    else
    {
      System.arraycopy(buf, offset, window, to,
                       window.length - to);
      System.arraycopy(buf, offset + (window.length - to),
                       window, 0, length - (window.length - to));
    }
  }

  // Fills the buffer with more decompressed data. We have three
  // conditions at which we know to stop: input buffer is empty, all
  // of the blocks have been decompressed, or the output is already
  // full.
  private void fillBuffer() throws IOException
  {
    byte[] w = window;
    byte[] b = outBuf;
    // Unread bytes are moved to the front so the whole buffer tail is free for new output.
    System.arraycopy(b, outBufPos, b, 0, outBufEnd - outBufPos);
    outBufEnd -= outBufPos;
    outBufPos = 0;
    // outBufStart marks where this call's new output begins, the range fed to CRC and size totals.
    outBufStart = outBufEnd;

    // A stored block reads raw bytes from the source, so bits are only topped up when no stored
    // data is pending.
    if (length == 0 && bitBuf[1] < 15)
      refillBits();

    // Decompression state loop.
    while (b.length - outBufEnd > 300 && (bitBuf[1] > 0 || length > 0)
           && state != STATE_DONE)
    {
      if (state == STATE_READ_HEADER)
        readBlockHeader();

      if (state == STATE_READ_DATA)
      {
        if (type == 0)
        {
          if (length > 0)
          {
            int count = b.length - outBufEnd > length ?
                        length :
                        b.length - outBufEnd;
            // Stored data bypasses the bit buffer and is read straight into output, then mirrored
            // into the window.
            int readCount = source.read(b, outBufEnd, count);
            if (readCount < 0)
              throw new IOException(); // The input ends inside the block.
            copyToWindow(windowPos, readCount, b, outBufEnd);
            outBufEnd += readCount;
            windowPos = (windowPos + readCount) & 32767;
            length -= readCount;
          }
          else
          {
            if (lastBlock)
              state = STATE_VERIFY_CHECKSUM;
            else
              state = STATE_READ_HEADER;

            if (bitBuf[1] < 15)
              refillBits();
          }
        }
        else
        {
          if (bitBuf[1] < 15)
            refillBits();

          int i;

          i = HuffmanUtil.decodeSymbol(bitBuf, litLenTree);
          // Symbols below 256 are literals, 256 ends the block, 257 to 285 are match lengths.
          if (i < 256)
          {
            w[windowPos] = (byte) i;
            windowPos = (windowPos + 1) & 32767;
            b[outBufEnd] = (byte) i;
            outBufEnd++;
          }
          else if (i != 256)
          {
            int length = 0;
            int distance = 0;

            if (i > 285)
              throw new IOException();

            // LENGTH_BASE holds pairs of extra-bit count and base length per length symbol.
            length = readBits(HuffmanUtil.LENGTH_BASE[(i - 257) << 1]);
            length += HuffmanUtil.LENGTH_BASE[((i - 257) << 1) + 1];

            if (bitBuf[1] < 15)
              refillBits();

            i = HuffmanUtil.decodeSymbol(bitBuf, distTree);
            distance = readBits(HuffmanUtil.DIST_BASE[i << 1]);
            distance += HuffmanUtil.DIST_BASE[(i << 1) + 1];

            // Copy the match from the window, in chunks of the
            // distance, then the remainder.
            int temp   = windowPos - distance;
            int start  = temp + ((temp < 0) ? w.length : 0);
            int source = start;

            // Copying in distance-sized chunks handles overlapping matches. Example: distance 1,
            // length 5 repeats one byte five times.
            int wrap   = length / distance;
            int remain = length - distance *  wrap;

            for (int h = 0; h < wrap; h++)
            {
              copyFromWindow(source, distance, b, outBufEnd);
              copyToWindow(windowPos, distance, b, outBufEnd);
              outBufEnd += distance;
              windowPos += distance;
              windowPos &= 32767;
            }

            copyFromWindow(source, remain, b, outBufEnd);
            copyToWindow(windowPos, remain, b, outBufEnd);
            outBufEnd += remain;
            windowPos += remain;
            windowPos &= 32767;
          }
          else
          {
            if (lastBlock)
              state = STATE_VERIFY_CHECKSUM;
            else
              state = STATE_READ_HEADER;
          }

          if (bitBuf[1] < 15)
            refillBits();
        }
      }

      // Reaching the checksum state finalizes CRC and size before reading the trailer, so this
      // call's output is counted once.
      if (state == STATE_VERIFY_CHECKSUM)
      {
        state = STATE_DONE;
        total += outBufEnd - outBufStart;
        checksum = Crc32.update(b, checksum, outBufStart,
                                outBufEnd - outBufStart);

        // Read checksum and compare.
        int checkVal = 0;

        // Skip to the next byte boundary.
        readBits(bitBuf[1] & 7);

        checkVal = readBits(8);
        checkVal |= readBits(8) << 8;
        checkVal |= readBits(8) << 16;
        checkVal |= readBits(8) << 24;

        // Compare the stored size with the number of bytes produced, both modulo 2^32.
        valid = (readBits(8) | (readBits(8) << 8)
                 | (readBits(8) << 16) | (readBits(8) << 24)) == (int) total;

        // Finally, compare the values.
        valid &= (checksum == checkVal);

        // A size or CRC mismatch fails the read rather than returning corrupt data.
        if (!valid)
          throw new IOException();
      }
    }

    // Output of calls that end before the trailer is still added to CRC and size here.
    if (state != STATE_DONE)
    {
      total += outBufEnd - outBufStart;
      checksum = Crc32.update(b, checksum, outBufStart,
                              outBufEnd - outBufStart);
    }
  }

  // Reads the header of a new block and sets up its decoding tables.
  private void readBlockHeader() throws IOException
  {
    // Tables are rebuilt from scratch per block since each block may use different codes.
    byte litLenLengths[] = new byte[286];
    byte distLengths[]   = new byte[30];
    byte codeLengths[]   = new byte[19];
    int bitLenCount[]    = new int[30];
    int sortedVals[]     = new int[30];
    int litLenCount[]    = new int[286];
    int litLenSorted[]   = new int[286];
    int codeCount[]      = new int[19];
    short codeTree[]     = new short[76];

    // Block header bit order: one last-block flag, then two type bits, read least significant
    // first.
    lastBlock = (readBits(1) == 1);
    type = readBits(2);

    if (type == 3)
      throw new IOException(); // The reserved type.
    else if (type == 1) // Fixed Huffman codes.
    {
      // Generate fixed lengths.
      HuffmanUtil.buildFixedTables(litLenCount, litLenLengths,
                                   bitLenCount, distLengths);

      for (int i = 0; i < 286; i++)
        litLenSorted[i] = i;

      for (int i = 0; i < 30; i++)
        sortedVals[i] = i;

      HuffmanUtil.buildDecodeTree(litLenCount, litLenLengths,
                                 litLenSorted, litLenTree);
      HuffmanUtil.buildDecodeTree(bitLenCount, distLengths,
                                 sortedVals, distTree);
    }
    else if (type == 2)
    {
      // Dynamic Huffman codes.
      int numVal0      = readBits(5);
      int numBitLen0   = readBits(5);
      int lengthCount = readBits(4);

      // The counts for storing the lengths.
      for (int i = 0; i < lengthCount + 4; i++)
        codeLengths[codeLengthOrder[i]] = (byte) readBits(3);

      HuffmanUtil.assignCodes(codeCount, codeLengths);
      HuffmanUtil.reverseBits(codeCount, codeLengths);
      HuffmanUtil.buildDecodeTree(codeCount, codeLengths,
                                 identityOrder, codeTree);

      // Now we dynamically read in the counts as well as the bit
      // lengths.
      for (int i = 0; i < litLenLengths.length; i++)
        litLenLengths[i] = 0;
      for (int i = 0; i < distLengths.length; i++)
        distLengths[i] = 0;

      // Decode the data.
      int basePointer = 0;
      int dlen;
      int dsum;
      byte len = 0;

      // Repeat codes may run past the literal table into the distance table, so one counter spans
      // both.
      while (basePointer < numVal0 + 257 + numBitLen0 + 1)
      {
        if (bitBuf[1] < 15)
          refillBits();

        dlen = HuffmanUtil.decodeSymbol(bitBuf, codeTree);
        dsum = dlen;

        if (dlen < 16)
        {
          len = (byte)dlen;
          dsum = 1;  //no repeated code
        }
        else if (dlen == 16)
        {
          // Code 16 repeats the previous length 3 to 6 times, reusing len from the last iteration.
          dsum = 3 + readBits(2);//repeat
        }
        else if (dlen == 17)
        {
          len = 0;//repeat
          dsum = 3 + readBits(3);
        }
        else if (dlen == 18)
        {
          len = 0;//repeat
          dsum = 11 + readBits(7);
        }

        for (int i = 0; i < dsum; i++)
        {
          if (basePointer < numVal0 + 257)
            litLenLengths[basePointer] = len;
          else
            distLengths[basePointer - (numVal0 + 257)] = len;

          basePointer++;
        }
      }

      HuffmanUtil.assignCodes(litLenCount, litLenLengths);

      for (int i = 0; i < litLenSorted.length; i++)
        litLenSorted[i] = i;

      HuffmanUtil.reverseBits(litLenCount, litLenLengths);
      HuffmanUtil.buildDecodeTree(litLenCount, litLenLengths,
                                 litLenSorted, litLenTree);

      for (int i = 0; i < bitLenCount.length; i++)
        sortedVals[i] = i;

      HuffmanUtil.assignCodes(bitLenCount, distLengths);
      HuffmanUtil.reverseBits(bitLenCount, distLengths);
      HuffmanUtil.buildDecodeTree(bitLenCount, distLengths,
                                 sortedVals, distTree);
    }
    else
    {
      // Uncompressed block. Read in the generic block length.
      readBits(bitBuf[1] & 7);

      length = readBits(8);
      length |= readBits(8) << 8;

      if (bitBuf[1] < 15)
        refillBits();

      int lengthComplement = readBits(8);
      lengthComplement |= readBits(8) << 8;
      // The length and its one's complement must sum to 65535, or the block is rejected.
      if (length + lengthComplement != 65535)
        throw new IOException();

      // Bytes already in the bit buffer are drained first; the rest is read from the source in the
      // data state.
      while (bitBuf[1] != 0 && length > 0)
      {
        int b2 = readBits(8);
        window[windowPos] = (byte)b2;
        windowPos = (windowPos + 1) & 32767;
        outBuf[outBufEnd] = (byte)b2;
        outBufEnd++;
        length--;
      }
    }

    state = STATE_READ_DATA;
  }

  // Reads in n bits of data from the input buffer.
  private int readBits(long n) throws IOException
  {
    if (n == 0)
      return 0;

    // Fill the buffer if we don't have enough bits to read.
    if (bitBuf[1] < n)
      refillBits();

    // Bits are taken from the low end, matching DEFLATE's least-significant-first packing.
    int res  = (int) (bitBuf[0] & (1 << (int) n) - 1);
    bitBuf[0] >>>= (int) n;
    bitBuf[1] -= n;

    return res;
}

  // Refills the bit buffer with as many whole bytes as fit (up to 8
  // bytes at a time).
  private void refillBits() throws IOException
  {
    if (!eof)
    {
      // Reads only whole bytes that fit in 64 bits. Example: 20 bits held gives 7 - 2 = 5 bytes.
      int pos = (int)(7L - bitBuf[1] / 8);
      int t;
      if ((t = source.read(inBuf, 0, pos)) == -1)
      {
        eof = true;
      }

      for (int i = 0; i < t; i++)
      {
        // Clears the target byte slot before OR-ing so no stale bits remain above the held count.
        bitBuf[0] &= ~(255L << (int) bitBuf[1]);

        if (inBuf[i] < 0)
        {
          bitBuf[0] |= ((long)(inBuf[i] + 256)) << (int) bitBuf[1];
        }
        else
        {
          bitBuf[0] |= ((long) inBuf[i]) << (int) bitBuf[1];
        }

        bitBuf[1] += 8;
      }
    }
  }
}
