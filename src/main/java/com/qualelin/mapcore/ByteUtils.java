/*
 * Static little-endian helpers for packing and unpacking ints and shorts in byte arrays;
 * CacheEntry uses readInt and writeInt for its checksum field.
 */
package com.qualelin.mapcore;

public class ByteUtils
{
    public ByteUtils()
    {
    }


    // reads a little-endian int
    public static int readInt(byte[] data, int offset)
    {
        // Each byte is masked with 0xFF so sign extension cannot spill into higher bits; bytes
        // {1,0,0,0} at offset give 1, and {0,1,0,0} give 256.
        int h24 = (0xFF & data[offset + 3]) << 24;

        int h16 = (0xFF & data[offset + 2]) << 16;
        int h8 = (0xFF & data[offset + 1]) << 8;
        int h0 = (0xFF & data[offset + 0]) << 0;
        return h0 + (h8 + (h24 + h16));
    }

    public static short readShort(byte[] data, int offset)
    {
        int hi = 0xFF & data[offset + 1];
        hi <<= 8;

        int lo = 0xFF & data[offset];
        lo <<= 0;
        // The cast keeps the low 16 bits, so bytes {0xFF,0xFF} give -1.
        return (short)(hi + lo);
    }

    public static byte[] intToBytes(int v)
    {
        byte[] b = new byte[4];

        // 将v分割4段，存放在数组b里
        b[0] = (byte) (v & 0xFF);
        b[1] = (byte) ((v >> 8) & 0xFF);
        b[2] = (byte) ((v >> 16) & 0xFF);
        b[3] = (byte) ((v >> 24) & 0xFF);

        return b;
    }

    public static void writeInt(byte[] data, int offset, int value)
    {
        byte[] bs = intToBytes(value);
        System.arraycopy(bs, 0, data, offset, 4);
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dest, int destPos, int length)
    {
        // Copying through a temporary array keeps overlapping ranges within the same array
        // correct.
        byte temp[] = new byte[length];
        System.arraycopy(src, srcPos, temp, 0, length);
        System.arraycopy(temp, 0, dest, destPos, length);
    }
}
