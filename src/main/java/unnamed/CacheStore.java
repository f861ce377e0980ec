package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.BitSet;
import java.util.zip.Deflater;

/**
 * The folder of CacheFile's files. Each file starts with a slot bitmap of BITMAP_LENGTH bytes (8
 * slots a byte); records are kept in one file per day of their key, a time in milliseconds.
 */
public class CacheStore {
    private static final int BITMAP_LENGTH = 16;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final File dir;

    public CacheStore(File dir) {
        this.dir = dir;
    }

    /**
     * Null when the folder cannot be made.
     */
    File fileFor(long key) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, String.valueOf(key / DAY));
    }

    int getBitmapLength() {
        return BITMAP_LENGTH;
    }

    /**
     * Deflates a record before it is written.
     */
    static byte[] encode(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Bit i of the set is bit i % 8 of byte i / 8.
     */
    static BitSet toBitSet(byte[] bytes) {
        return BitSet.valueOf(bytes);
    }

    /**
     * Always BITMAP_LENGTH bytes, so the next-slot index after the bitmap stays in place.
     */
    static byte[] toBytes(BitSet bits) {
        return Arrays.copyOf(bits.toByteArray(), BITMAP_LENGTH);
    }
}
