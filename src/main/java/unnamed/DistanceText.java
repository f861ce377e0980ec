package unnamed;

/**
 * A distance as shown: the number and its unit apart, e.g. "1.2" and "公里".
 */
public class DistanceText {

	private String value;
	private String unit;

	public DistanceText() {
	}

	public DistanceText(String value, String unit) {
		this.value = value;
		this.unit = unit;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
