/*
 * Decompresses a gzip byte array into a new array sized from the length stored in the trailer.
 * inflate checks and skips the header, then decodes deflate blocks one at a time (stored, fixed
 * Huffman or dynamic Huffman) until it reaches the block marked last. decodeBlock, readCodeLengths
 * and buildHuffmanTable all read through readBits and decodeSymbol. All state lives in static
 * fields: input, output, bit position and the length and distance tables. The finally block clears
 * these fields, so calls must never overlap, and each call relies on the previous one having reset
 * the positions to zero.
 */
package unnamed;

import java.io.IOException;

public final class GzipInflater
{
   private static byte[] data;
   private static byte[] output;
   private static int dataPos;
   private static int outputPos;
   private static int bitCount;
   private static int bitBuffer;

   private static byte[] lengthExtraBits;
   private static short[] baseLengths;
   private static byte[] distanceExtraBits;
   private static short[] offsets;
   private static byte[] codeLengthOrder;

   public static byte[] inflate(byte[] bp) throws IOException
   {
      try
      {
         data = bp;

         // The first two bytes, read low byte first as one 16-bit value, must match the gzip
         // signature, and the method byte must be 8, deflate.
         if (readBits(16) != 35615 || readBits(8) != 8)
         {
            throw new IOException("Invalid GZIP format");
         }
         else
         {
            int flags = readBits(8);
            // Skips the six fixed header bytes that follow the flags byte.
            dataPos += 6;

            // Optional header parts are skipped in this order without being checked: an extra
            // field with a 16-bit length, a zero-terminated name, a zero-terminated comment, and a
            // two-byte header checksum.
            if ((flags & 4) != 0)
               dataPos += readBits(16);

            if ((flags & 8) != 0)
               while (data[dataPos++] != 0);

            if ((flags & 16) != 0)
               while (data[dataPos++] != 0);

            if ((flags & 2) != 0)
               dataPos += 2;

            // The last four bytes hold the uncompressed length, low byte first, and the header
            // position is restored after reading them. The reads start byte-aligned because the
            // header used whole bytes. A length with the top bit set becomes negative and is
            // rejected.
            int savedPos = dataPos;
            dataPos = data.length - 4;

            int uncompressedSize = readBits(16) | readBits(16) << 16;

            // Deflate cannot expand input by more than a factor of 1032
            if (uncompressedSize < 0 || uncompressedSize > (long)data.length * 1032L)
               throw new IOException("Invalid GZIP size");

            output = new byte[uncompressedSize];

            dataPos = savedPos;
            // For length symbol code, index code - 257 gives the extra bit count in lengthExtraBits and
            // the base in baseLengths. distanceExtraBits and offsets do the same for distance symbols.
            // codeLengthOrder gives the order in which the 3-bit code-length entries arrive.
            lengthExtraBits = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99};
            baseLengths = new short[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0};
            distanceExtraBits = new byte[]{0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
            offsets = new short[]{1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
            codeLengthOrder = new byte[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

            while (true)
            {
               int isLastBlock = readBits(1);
               int blockType = readBits(2);

               if (blockType == 0)
               {
                  // A stored block starts at the next byte boundary, so the remaining bits of the
                  // current byte are dropped. The 16-bit length is followed by its complement,
                  // which is read and not compared.
                  bitCount = 0;

                  int len = readBits(16);
                  readBits(16);

                  // The copy is rejected if it would run past the end of the input or the output.
                  if (len > data.length - dataPos || len > output.length - outputPos)
                     throw new IOException("Invalid GZIP block");

                  System.arraycopy(data, dataPos, output, outputPos, len);
                  dataPos += len;
                  outputPos += len;
               }
               else if (blockType == 1)
               {
                  // Fixed Huffman lengths: literals 0-143 use 8 bits, 144-255 use 9, 256-279 use 7
                  // and 280-287 use 8. All 32 distance codes use 5 bits.
                  byte[] litLengths = new byte[288];
                  int i;

                  for (i = 0; i < 144; ++i)
                     litLengths[i] = 8;

                  for (i = 144; i < 256; ++i)
                     litLengths[i] = 9;

                  for (i = 256; i < 280; ++i)
                     litLengths[i] = 7;

                  for (i = 280; i < 288; ++i)
                     litLengths[i] = 8;

                  int[] litTree = buildHuffmanTable(litLengths, 287);
                  byte[] distLengths = new byte[32];

                  for (i = 0; i < distLengths.length; ++i)
                     distLengths[i] = 5;

                  int[] distTree = buildHuffmanTable(distLengths, 31);
                  decodeBlock(litTree, distTree);
               }
               else
               {
                  if (blockType != 2)
                  {
                     throw new IOException("Invalid GZIP block");
                  }

                  // The dynamic block header gives the literal/length code count (5 bits plus
                  // 257), the distance code count (5 bits plus 1) and the code-length entry count
                  // (4 bits plus 4). Entries that are not sent stay 0.
                  int litCount = readBits(5) + 257;
                  int distCount = readBits(5) + 1;
                  int codeLenCount = readBits(4) + 4;
                  byte[] codeLengths = new byte[19];

                  for (int i = 0; i < codeLenCount; ++i)
                     codeLengths[codeLengthOrder[i]] = (byte)readBits(3);

                  int[] codeTable = buildHuffmanTable(codeLengths, 18);
                  // Literal and distance lengths are read as one run, since a repeat code may
                  // cross from one into the other, and then split in two.
                  byte[] allLengths = readCodeLengths(codeTable, litCount + distCount);
                  byte[] litLengths = new byte[litCount];
                  System.arraycopy(allLengths, 0, litLengths, 0, litCount);
                  int[] litTree = buildHuffmanTable(litLengths, litCount - 1);
                  byte[] distLengths = new byte[distCount];
                  System.arraycopy(allLengths, litCount, distLengths, 0, distCount);
                  int[] distTree = buildHuffmanTable(distLengths, distCount - 1);
                  decodeBlock(litTree, distTree);
               }

               // The loop ends only after the block whose last flag is set.
               if (isLastBlock != 0)
                  return output;
            }
         }
      }
      catch (IndexOutOfBoundsException e)
      {
         // Truncated or malformed input surfaces as an array index or size error and is reported
         // as an IOException. The finally block clears all static state on every exit.
         throw new IOException("Invalid GZIP data");
      }
      catch (NegativeArraySizeException e)
      {
         throw new IOException("Invalid GZIP data");
      }
      finally
      {
         outputPos = 0;
         dataPos = 0;
         bitBuffer = 0;
         bitCount = 0;
         output = null;
         data = null;
         lengthExtraBits = null;
         baseLengths = null;
         distanceExtraBits = null;
         offsets = null;
         codeLengthOrder = null;
      }
   }

   /**
    * Symbols below 256 are literal bytes, and 256 ends the block. A higher symbol is a length and
    * is followed by a distance symbol, each extended by its extra bits.
    */
   private static void decodeBlock(int[] literalTree, int[] distanceTree)
   {
      int lenExtra = 0;
      int lenValue = 0;
      int distance = 0;
      int code;

      while ((code = decodeSymbol(literalTree)) != 256)
      {
         if (code > 256)
         {
            int lengthIndex = code - 257;
            lenValue = baseLengths[lengthIndex];

            lenExtra = lengthExtraBits[lengthIndex];
            if (lenExtra > 0)
               lenValue += readBits(lenExtra);

            int distIndex = decodeSymbol(distanceTree);
            distance = offsets[distIndex];

            lenExtra = distanceExtraBits[distIndex];
            if (lenExtra > 0)
               distance += readBits(lenExtra);

            // Copies one byte at a time from distance bytes back, so a copy may overlap the bytes
            // it writes. For example, distance 1 with length 5 repeats the last byte five times.
            int outPos = outputPos - distance;
            for (int i = 0; i < lenValue; ++i)
               output[outputPos++] = output[outPos + i];
         }
         else
         {
            output[outputPos++] = (byte)code;
         }
      }
   }

   /**
    * Reads bits least significant first. bitCount counts the bits already used from bitBuffer, the
    * byte last loaded, and 0 means a fresh byte is loaded. Example: with bitCount 5, reading 6
    * bits takes the top 3 bits of the held byte and loads the next byte shifted left by 3. It then
    * sets bitCount to (5+6)&7 = 3 and masks the result to 6 bits.
    */
   private static int readBits(int bitCountToRead)
   {
      int result = bitCount == 0 ? (bitBuffer = data[dataPos++] & 255) : bitBuffer >> bitCount;

      for (int bitsProcessed = 8 - bitCount; bitsProcessed < bitCountToRead; bitsProcessed += 8)
      {
         bitBuffer = data[dataPos++] & 255;
         result |= bitBuffer << bitsProcessed;
      }

      bitCount = bitCount + bitCountToRead & 7;
      return result & (1 << bitCountToRead) - 1;
   }

   private static int decodeSymbol(int[] tree)
   {
      // Each node packs the child index for a 0 bit in its high 16 bits and the child for a 1 bit
      // in its low 16 bits. A leaf has its top bit set, which makes it negative and ends the walk.
      // Bits are taken one at a time at the same position readBits uses.
      int value = tree[0];

      while (value >= 0)
      {
         if (bitCount == 0)
            bitBuffer = data[dataPos++] & 255;

         boolean zeroBit = (bitBuffer & 1 << bitCount) == 0;
         value = zeroBit ? tree[value >> 16] : tree[value & '\uffff'];
         bitCount = bitCount + 1 & 7;
      }

      return value & '\uffff';
   }

   /**
    * Builds a canonical Huffman tree for values 0 to maxValue, and values with length 0 get no
    * code. Example: lengths {2,1,3,3} give nextCode[1]=0, [2]=2 and [3]=6. So value 1 gets 0,
    * value 0 gets 10, and values 2 and 3 get 110 and 111.
    */
   private static int[] buildHuffmanTable(byte[] lengths, int maxValue)
   {
      int[] bitCounts = new int[17];
      int i;

      for (i = 0; i < lengths.length; ++i)
         ++bitCounts[lengths[i]];

      // Compute the first code of each bit length
      int[] nextCode = new int[17];
      int code = 0;
      // Zero-length entries were counted at index 0 but must not shift the codes, so that count is
      // cleared before codes are assigned.
      bitCounts[0] = 0;

      for (i = 1; i <= 16; ++i)
      {
         code += bitCounts[i - 1];
         nextCode[i] = code <<= 1;
      }

      // Build tree
      int[] tree = new int[(maxValue << 1) + 16];
      // Node 0 is the root and never a child, so a child index of 0 means the child is not yet
      // allocated. Each code is walked from its most significant bit, creating nodes from
      // nextAvailable as needed. The final node stores the value with the top bit set.
      int nextAvailable = 1;

      for (int value = 0; value <= maxValue; ++value)
      {
         byte len = lengths[value];
         if (len != 0)
         {
            code = nextCode[len]++;
            int pos = 0;

            // Traverse/build tree based on code bits
            for (i = len - 1; i >= 0; --i)
            {
               if ((code & 1 << i) == 0)
               {
                  int left;
                  if ((left = tree[pos] >> 16) == 0)
                  {
                     left = nextAvailable++;
                     tree[pos] |= left << 16;
                  }
                  pos = left;
               }
               else
               {
                  int right;
                  if ((right = tree[pos] & '\uffff') == 0)
                  {
                     right = nextAvailable++;
                     tree[pos] |= right;
                  }
                  pos = right;
               }
            }

            tree[pos] = value | 0x80000000;
         }
      }
      return tree;
   }

   /**
    * Symbols 0 to 15 are lengths. 16 repeats the previous length 3 plus 2-bit-value times, 17
    * writes 3 plus 3-bit-value zeros, and 18 writes 11 plus 7-bit-value zeros. For example, 18
    * followed by bits worth 5 writes 16 zeros. In the 17/18 branch, repeatBase holds the base count
    * and repeatCount first holds the number of bits to read. A length of 0 only advances i, since
    * the array starts zeroed.
    */
   private static byte[] readCodeLengths(int[] codeTable, int totalCount)
   {
      byte[] result = new byte[totalCount];
      int previous = 0;

      for (int i = 0; i < totalCount; )
      {
         byte countOrCode;
         int repeatCount;
         int repeatBase;

         int code;
         if ((code = decodeSymbol(codeTable)) >= 16)
         {
            repeatCount = 0;
            countOrCode = 0;

            if (code == 16)
            {
               countOrCode = (byte)previous;
               repeatCount = 3 + readBits(2);
            }
            else
            {
               if (code == 17)
               {
                  repeatBase = 3;
                  repeatCount = 3;
               }
               else
               {
                  repeatBase = 11;
                  repeatCount = 7;
               }

               repeatCount = repeatBase + readBits(repeatCount);
            }

            while (repeatCount-- > 0)
               result[i++] = countOrCode;

            previous = countOrCode;
         }
         else
         {
            if (code != 0)
               result[i++] = (byte)code;
            else
               ++i;

            previous = code;
         }
      }
      return result;
   }
}
