package unnamed;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {
	
	/** The minimum value to be presented */
    private int minValue;
    /** The maximum value to be presented */
    private int maxValue;
    
    /** The value of the item last returned by getItemText */
    private int currentValue;
    
    /** The format string used to format number values */
    private String format;
    
    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        this(0, 9);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public String getItemText(int index) {
        if (index >= 0 && index < getItemCount()) {
        	// As a side effect, remembers the last value produced.
        	currentValue = minValue + index;    
        	int value = currentValue; 
        	// The format gets one int argument, e.g. "%02d" turns 5 into "05".
        	return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    public int getItemCount() {
        // The range is inclusive: 0..9 gives 10 items. A max below min gives zero or a negative
        // count.
        return maxValue - minValue + 1;
    }
    
    
    /**
	 * Gets the maximum length of the item texts, including the minus sign
	 */
    public int getMaxTextLength() {
    	// Example: -12..5 takes 12, so length 2, plus 1 for the minus sign gives 3. Padding added
    	// by the format is not counted.
    	int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
    	int maxLen = Integer.toString(max).length();
    	
    	if (minValue < 0) {
    		maxLen ++;
    	}
    	return maxLen;
    }
}
