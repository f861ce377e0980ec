package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * A list item click listener whose action is the subclass's onItemClicked.
 */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClicked(parent, view, position, id);
	}

	public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
}
