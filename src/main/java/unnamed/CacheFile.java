/*
 * Stores keyed records in fixed-size slots of a file that the CacheStore picks for each key. Each
 * file starts with a used-slot bitmap of getBitmapLength() bytes, then a 4-byte index of the next
 * slot to write, then 1500-byte slots. writeBlock reads that header, writes one record at the next
 * slot, marks its bit, and writes back the bitmap and the advanced index, so slots are reused as a
 * ring. IO failures are swallowed, so callers get no signal that a write failed.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.BitSet;

public final class CacheFile
{
    private String lastFileName;
    private RandomAccessFile raf;
    private File currentFile;
    private CacheStore store;

    protected CacheFile(final CacheStore parent) {
        this.lastFileName = "";
        this.currentFile = null;
        this.store = parent;
    }

    protected final synchronized void writeBlock(final long key, final byte[] data) {
        this.currentFile = this.store.fileFor(key);
        if (this.currentFile != null) {
            try {
                this.raf = new RandomAccessFile(this.currentFile, "rw");
                // An empty file makes read return -1, so writing starts at slot 0; otherwise the
                // int right after the bitmap is the next slot.
                final byte[] header = new byte[this.store.getBitmapLength()];
                int slot;
                if (this.raf.read(header) == -1) {
                    slot = 0;
                }
                else {
                    slot = this.raf.readInt();
                }
                final BitSet usedSlots = CacheStore.toBitSet(header);
                // With a 16-byte bitmap, which gives 128 slots, slot 3 starts at 16 + 4 + 3 * 1500
                // = 4520.
                final int offset = this.store.getBitmapLength() + 4 + slot * 1500;
                if (slot < 0 || slot > this.store.getBitmapLength() << 3) {
                    // corrupt slot index: drop the file, the current file reference is kept
                    this.raf.close();
                    this.currentFile.delete();
                    return;
                }
                else {
                    this.raf.seek(offset);
                    final byte[] encoded = CacheStore.encode(data);
                    // Record layout: 4-byte encoded length, then the 8-byte key, then the encoded
                    // bytes.
                    this.raf.writeInt(encoded.length);
                    this.raf.writeLong(key);
                    this.raf.write(encoded);
                    usedSlots.set(slot, true);
                    this.raf.seek(0L);
                    this.raf.write(CacheStore.toBytes(usedSlots));
                    ++slot;
                    // With 128 slots, writing slot 127 stores 0 as the next index, so the oldest
                    // slot is overwritten next.
                    if (slot == this.store.getBitmapLength() << 3) {
                        slot = 0;
                    }
                    this.raf.writeInt(slot);
                    if (!this.lastFileName.equalsIgnoreCase(this.currentFile.getName())) {
                        this.lastFileName = this.currentFile.getName();
                    }
                    this.currentFile.length();
                }
            }
            catch (FileNotFoundException ex) {}
            catch (IOException ex2) {}
            finally {
                if (this.raf != null) {
                    try {
                        this.raf.close();
                    }
                    catch (IOException ex3) {}
                }
            }
            this.currentFile = null;
        }
    }
}
