package unnamed;

/**
 * Base wheel adapter: one item that shows the label.
 */
public abstract class AbstractWheelAdapter implements WheelAdapter {

    /** The label shown by the wheel */
    protected String label;

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getMaxTextLength() {
        return label == null ? 0 : label.length();
    }
}
