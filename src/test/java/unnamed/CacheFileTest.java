/*
 * Checks the on-disk layout that CacheFile writes through a CacheStore, and the bytes IndexHeader
 * writes. The first test writes two blocks whose keys differ by one and then reads the file
 * CacheStore names for the first key by hand. It checks the slot bitmap, the next-slot int, and
 * the second slot's length, key and encoded data. It then corrupts the next-slot index and expects
 * the next write to delete the file. The second test checks that IndexHeader writes only
 * entryCount of its entries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.BitSet;

import org.junit.Test;

public class CacheFileTest {

    /** Layout: 16-byte slot bitmap, 4-byte next slot, then 1500-byte slots of length, key and data. */
    @Test
    public void blocksFillSlotsInTurn() throws Exception {
        // A fresh temporary folder per run means no earlier cache file can already hold slots.
        CacheStore store = new CacheStore(Files.createTempDirectory("cache").toFile());
        CacheFile cache = new CacheFile(store);
        long key = 1700000000000L;
        cache.writeBlock(key, "first".getBytes("UTF-8"));
        cache.writeBlock(key + 1, "second".getBytes("UTF-8"));

        // Both blocks are read from the file named for the first key, so the key one higher must
        // land in the same file.
        File file = store.fileFor(key);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] bitmap = new byte[16];
        raf.readFully(bitmap);
        // BitSet.valueOf reads bit 0 as the low bit of the first byte, so slots 0 and 1 are the
        // two lowest bits.
        BitSet used = BitSet.valueOf(bitmap);
        assertEquals(2, used.cardinality());
        assertTrue(used.get(0) && used.get(1));
        // After two writes the next free slot is 2.
        assertEquals(2, raf.readInt());
        // Skips the 16-byte bitmap, the 4-byte next index and the whole 1500-byte first slot,
        // which puts it at the start of slot 1.
        raf.seek(16 + 4 + 1500);
        byte[] encoded = CacheStore.encode("second".getBytes("UTF-8"));
        // The stored length is that of the encoded data, not of the six raw bytes.
        assertEquals(encoded.length, raf.readInt());
        assertEquals(key + 1, raf.readLong());
        byte[] stored = new byte[encoded.length];
        raf.readFully(stored);
        assertArrayEquals(encoded, stored);

        // a next-slot index past the slots marks the file corrupt: it is dropped
        raf.close();
        raf = new RandomAccessFile(file, "rw");
        raf.seek(16);
        raf.writeInt(999);
        raf.close();
        // The bad index is only noticed on the next write, so this write is what removes the file.
        cache.writeBlock(key, "third".getBytes("UTF-8"));
        assertFalse(file.exists());
    }

    @Test
    public void indexHeaderWritesEntryCountEntries() throws Exception {
        IndexHeader header = new IndexHeader();
        header.sequence = 3;
        header.totalSize = 30;
        header.entryCount = 1;
        PageEntry entry = new PageEntry();
        entry.id = 5;
        entry.value = 7;
        entry.flag = 1;
        header.entries.add(entry);
        header.entries.add(new PageEntry());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(header.writeTo(new DataOutputStream(out)));
        // The sixteen bytes are the header fields followed by one entry, with multi-byte values
        // low byte first; the second, empty entry is left out because entryCount is 1.
        assertArrayEquals(new byte[]{2, 0, 3, 0, 0, 0, 30, 0, 1, 0, 5, 0, 0, 0, 7, 1}, out.toByteArray());
    }
}
