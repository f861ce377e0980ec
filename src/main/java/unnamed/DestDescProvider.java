/*
 * Contract for an object that can supply a destination description string.
 */
package unnamed;

public interface DestDescProvider {
    public String getDestDesc();
}
