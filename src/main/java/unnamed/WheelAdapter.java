package unnamed;

/**
 * Index-based source of wheel item texts. getItemText returns null for indexes it does not
 * present.
 */
public interface WheelAdapter {

    /**
     * Gets count of item
     * @return the count of wheel items
     */
    public int getItemCount();
    
    /**
     * Returns the text corresponding to the current item index
     * @return the text or null if item is not presented
     */
    public abstract String getItemText(int index);
    
	/**
	 * Gets the maximum length of the item texts
	 */
	public abstract int getMaxTextLength();
	
}
