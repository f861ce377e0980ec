/*
 * Builds a list-item view for a SearchPOI, tied to the fragment, bus-line result and parent group
 * given at construction. createView produces a view only when the POI carries a non-empty template
 * map. Otherwise it returns null. It keeps the last view it built in itemView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.model.IBusLineResult;
import com.ixravik.map.model.SearchPOI;
import com.ixravik.map.model.template.PoiLayoutTemplate;

import java.util.Map;

/**
 * View构建类
 * 
 */
public class PoiViewBuilder {

	private NodeFragment fragment;

	private Context context;

	private IBusLineResult busLineResult;

	private ViewGroup parent;
	
	private View itemView;

	public PoiViewBuilder(NodeFragment fragment, IBusLineResult busLineResult,
			ViewGroup parent) {
		this.fragment = fragment;
		// The activity is read from the fragment once, at construction.
		this.context = fragment.getActivity();
		this.busLineResult = busLineResult;
		this.parent = parent;
	}

	public View createView(SearchPOI poi, String searchWord, int pos,
			PoiItemCallback callback) {
		Map<Integer, PoiLayoutTemplate> templateDataMap = poi.getTemplateDataMap();
		// A null or empty template map means no view, so callers must handle a null return.
		if (templateDataMap != null && templateDataMap.size() > 0) {
			BasePoiView childView = new PoiListItemView(parent, fragment);
			childView.setViewType("TIP");
			// The callback is attached first, then the bus-line result, POI, position and search
			// word; the last argument is always 0 here.
			childView.bindData(callback);
			childView.bindBusLine(busLineResult, poi, pos, searchWord, 0);
			itemView = childView;
			return itemView;
		}
		return null;
	}

}
