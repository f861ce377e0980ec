/*
 * Handles a tap on a search tip. It copies the tapped view's tag text into the search field of a
 * PosSearchView, places the cursor after that text and starts the search.
 */
package unnamed;

import android.view.View;

import com.ixravik.search.widget.PosSearchView;

public class SearchTipClickListener implements View.OnClickListener {

	private PoiRecord ad;
	private PosSearchView searchView;
	private int index;
	private int kind;

	public SearchTipClickListener(PoiRecord ad, PosSearchView searchView,
	                              int index, int kind) {
		this.ad = ad;
		this.searchView = searchView;
		this.index = index;
		this.kind = kind;
	}

	@Override
	public void onClick(View view) {
		// The view's tag must be set, because its toString value becomes the query text.
		String searchText = view.getTag().toString();
		if (searchView != null && searchView.searchEdit != null) {
			searchView.searchEdit.getText().toString();
		}

		if (searchView != null) {
			if (searchView.searchEdit != null) {
				searchView.searchEdit.requestFocus();
				searchView.searchEdit.setText(searchText);
				searchView.searchEdit.setSelection(searchText.length());
			}
			searchView.startSearch();
		}
	}
}
