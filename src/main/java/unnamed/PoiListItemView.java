/*
 * Inflates the tip layout into itself and shows a POI's name and address, hiding the address view
 * when the address is empty. bindBusLine stores the bus line and POI in the base class fields, and
 * only the POI's text reaches the views.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.model.IBusLineResult;
import com.ixravik.map.model.POI;
import com.nordafen.library.container.NodeFragment;

/**
 * One POI as a list item or map tip: its name and address.
 */
public class PoiListItemView extends BasePoiView {

	private PoiItemCallback itemCallback;
	private final TextView nameView;
	private final TextView addrView;

	public PoiListItemView(ViewGroup parent, NodeFragment fragment) {
		super(fragment);
		mainView = inflater.inflate(R.layout.map_poi_tip, this, true);
		nameView = (TextView) mainView.findViewById(R.id.text_name);
		addrView = (TextView) mainView.findViewById(R.id.text_addr);
	}

	@Override
	public void bindData(PoiItemCallback itemCallback) {
		this.itemCallback = itemCallback;
	}

	@Override
	public void bindBusLine(IBusLineResult busLineResult, POI poiPublic, int viewVisibility,
			String baseString, int busLineIdentityNum) {
		busLine = busLineResult;
		poi = poiPublic;
		// A null POI is still stored, but the text views keep whatever they showed before.
		if (poi == null) {
			return;
		}
		nameView.setText(poi.getName());
		addrView.setText(poi.getAddr());
		addrView.setVisibility(TextUtils.isEmpty(poi.getAddr()) ? View.GONE : View.VISIBLE);
	}
}
