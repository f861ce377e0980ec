/*
 * Parses a cached record laid out as four leading bytes, a key-length byte and the key, a
 * version-length byte and the version, then a little-endian checksum. update rewrites that
 * checksum in place.
 */
package com.qualelin.mapcore;

class CacheEntry
{

    byte data[];
    int timestamp;
    String key;
    String version;
    int checksum;

    public CacheEntry(byte[] data) {
        try {
            this.timestamp = (int) (System.currentTimeMillis() / 1000L);
            int offset = 4;

            int keyLength = data[offset];
            key = new String(data, offset + 1, keyLength);

            // With key "ab" and version "v1", the version length sits at index 7 and the checksum
            // at index 10.
            int dataKeyOffset = offset + 1 + keyLength;
            int dataVersionOffset = dataKeyOffset + 1;

            int versionLength = data[dataKeyOffset];
            version = new String(data, dataVersionOffset, versionLength);

            this.checksum = ByteUtils.readInt(data, dataVersionOffset + versionLength);
            this.data = data;

        } catch (Exception e) {
            this.data = null;
        }

    }

    public void update(int checksum) {
        if (data == null) {
            return;
        }
        timestamp = (int) (System.currentTimeMillis() / 1000L);

        // Walks the same offsets as the constructor to reach the checksum, then writes the value
        // into both the byte array and the field.
        int offset = 4;
        int keyLength = data[offset];
        offset += 1;
        offset += keyLength;
        int versionLength = data[offset];
        offset += 1;
        offset += versionLength;

        ByteUtils.writeInt(data, offset, checksum);

        this.checksum = checksum;
    }
}
