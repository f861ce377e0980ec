package unnamed;

/**
 * 固定标签的wheel adapter
 */
public class FixedLabelWheelAdapter extends AbstractWheelAdapter {
    /**
     * get item text
     *
     * @param index the item index
     * @return the fixed label
     */
    @Override
    public String getItemText(int index) {
        // Every index returns the same label.
        return label;
    }
}
