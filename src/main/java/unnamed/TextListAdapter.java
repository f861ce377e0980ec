/*
 * List adapter that shows each item's text in one row layout and filters items by prefix. On the
 * first filtering, a copy of the current items is saved as the original list, and every later
 * filter works from that copy. Each filter replaces the adapter's items with the matches and then
 * notifies observers. An empty result marks the data as invalidated.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixravik.map.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表搜索适配器
 */
public class TextListAdapter<T> extends BaseAdapter implements Filterable {
	/**
	 * Guards the creation and copying of the original-values snapshot, since filtering runs off
	 * the UI thread.
	 */
	private final Object lock = new Object();
	private List<T> items;
	/**
	 * Stays null until the first filtering, then holds the unfiltered items for every later
	 * filter.
	 */
	private ArrayList<T> originalValues;
	private int textViewResId = 0;
	private int dropDownResId;
	private int layoutResId;
	private Context context;
	private LayoutInflater inflater;
	private boolean dataChanged = true;

	public TextListAdapter(Context context, int textViewResourceId, List<T> objects) {
		init(context, textViewResourceId, 0, objects);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		dataChanged = true;
	}

	/**
	 * The layouts and the text field id are always set to the input-data layout and its text view,
	 * whatever ids are passed in.
	 */
	private void init(Context context, int resource, int textViewResourceId, List<T> objects) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dropDownResId = R.layout.map_inputdata;
		layoutResId = R.layout.map_inputdata;
		items = objects;
		textViewResId = R.id.wap_data;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, layoutResId);
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent,
			int resource) {
		View view;
		TextView text;

		// Reuses convertView when one is given, and otherwise inflates a new row without attaching
		// it to the parent.
		if (convertView == null) {
			view = inflater.inflate(R.layout.map_inputdata, parent, false);
		} else {
			view = convertView;
		}

		try {
			if (textViewResId == 0) {
				// If no custom field is assigned, assume the whole resource is
				// a TextView
				text = (TextView) view;
			} else {
				// Otherwise, find the TextView field within the layout
				text = (TextView) view.findViewById(textViewResId);
			}
		} catch (ClassCastException e) {
			throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
		}

		T item = getItem(position);
		// CharSequence items keep their styling, and any other item is shown through toString().
		if (item instanceof CharSequence) {
			text.setText((CharSequence) item);
		} else {
			text.setText(item.toString());
		}

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, dropDownResId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Filter getFilter() {

		if (filter == null) {
			filter = new ItemFilter();
		}
		return filter;
	}

	private ItemFilter filter;

	/**
	 * <p>
	 * Keeps the items whose text, or one of its space-separated words, starts
	 * with the supplied prefix.
	 * </p>
	 */
	class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The snapshot is taken once, so items added to the original list afterwards are not
			// seen by later filters.
			if (originalValues == null) {
				synchronized (lock) {
					originalValues = new ArrayList<T>(items);
				}
			}

			// A null or empty prefix returns a copy of every original item.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<T> list = new ArrayList<T>(originalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// Matching ignores case. For the item "Central Park" and prefix "pa", the whole
				// text fails but the word "park" matches.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<T> list = originalValues;
				int count = list.size();
				ArrayList<T> newValues = new ArrayList<T>(count);
				for (int i = 0; i < count; i++) {
					T item = list.get(i);
					String valueText = item.toString().toLowerCase();

					// First match against the whole, non-splitted value
					if (valueText.startsWith(prefixString)) {
						newValues.add(item);
					} else {
						String[] words = valueText.split(" ");
						for (String wordStr : words) {
							if (wordStr.startsWith(prefixString)) {
								newValues.add(item);
								// The break ensures an item that matches several words is added
								// only once.
								break;
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// noinspection unchecked
			items = (List<T>) results.values;
			// The matches replace items, so getCount and getItem then read the filtered list.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
