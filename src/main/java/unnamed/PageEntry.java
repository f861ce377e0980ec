package unnamed;

/**
 * One entry of an IndexHeader, written as 2 + 4 + 1 bytes.
 */
final class PageEntry {
    short id;
    int value;
    byte flag;
}
