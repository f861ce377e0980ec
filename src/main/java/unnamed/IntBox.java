/*
 * Immutable holder for a single int, created through of.
 */
package unnamed;

public class IntBox {
    public final int value;

    private IntBox(int value) {
        this.value = value;
    }

    public static IntBox of(int value) {
        return new IntBox(value);
    }
}
