/*
 * Holds a versioned index header and writes it in DataOutputStream's big-endian form: version,
 * sequence, total size, type and entry count, followed by id, value and flag for each entry. That
 * is 9 bytes plus 7 per entry.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

final class IndexHeader implements Serializable
{
    private byte version = 2;
    protected short sequence = 0;
    protected int totalSize = 0;
    protected byte type = 0;
    protected byte entryCount = 0;
    protected ArrayList entries;

    protected IndexHeader() {
        this.entries = new ArrayList();
    }

    protected final Boolean writeTo(final DataOutputStream dataOutputStream) {
        Boolean b = false;
        try {
            dataOutputStream.writeByte(this.version);
            dataOutputStream.writeShort(this.sequence);
            dataOutputStream.writeInt(this.totalSize);
            dataOutputStream.writeByte(this.type);
            dataOutputStream.writeByte(this.entryCount);
            // The loop runs entryCount times, not entries.size(), so entryCount must not exceed
            // the list size. Because entryCount is a signed byte, a count above 127 is negative
            // and writes no entries.
            for (int i = 0; i < this.entryCount; ++i) {
                dataOutputStream.writeShort(((PageEntry)this.entries.get(i)).id);
                dataOutputStream.writeInt(((PageEntry)this.entries.get(i)).value);
                dataOutputStream.writeByte(((PageEntry)this.entries.get(i)).flag);
            }
            b = true;
        }
        catch (IOException ex) {}
        return b;
    }
}
