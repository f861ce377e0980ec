/*
 * Implemented by a host to hear NaviSettingDialog's option changes by numeric index and its
 * requests to close.
 */
package unnamed;

public interface NaviSettingCallback {

	public void onClickByIndex(int index, boolean isSelected);
	
	public void dilogClose();
	
}
