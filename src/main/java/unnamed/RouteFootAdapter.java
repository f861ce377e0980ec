/*
 * Adapts a walking plan into list rows. The constructor keeps the plan's start and end POIs and
 * expands its description list into items, placing a separator row after each entry except the
 * last. getView picks a layout by desType: 0 shows the start name, 2 the end name, 1 a step with
 * icon and text, and 3 a separator with a distance. It reuses convertView only for types 1 and 3.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.model.POI;
import com.ixravik.route.model.OnFootNaviPath;
import com.ixravik.route.model.RouteFootListItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线详情列表
 */
public class RouteFootAdapter extends BaseAdapter {
	List<RouteFootListItemData> items;
	private LayoutInflater inflater;
	private POI endPoi;
	private POI startPoi;
	private int cachedCount = 0;
	private boolean lastItemHighlighted = false;

	public RouteFootAdapter(LayoutInflater inflater, OnFootNaviPath plan) {
		this.inflater = inflater;

		startPoi = plan.startPOI;
		endPoi = plan.endPOI;
		buildItems(plan.getOnFootNaviDesList());

	}

	// 构建相关数据
	private void buildItems(List<RouteFootListItemData> footTegList) {
		// Needs at least one entry; an empty list throws on get(0). With three entries e0, e1, e2
		// the result is e0, sep, e1, sep, e2, each separator copying the distance of the entry
		// above it. With one entry the loop is skipped and e0 appears twice, around a single
		// separator.
		items = new ArrayList<RouteFootListItemData>();
		RouteFootListItemData onFootNaviDes = footTegList.get(0);
		items.add(onFootNaviDes);

		// 添加第一个间距
		RouteFootListItemData sity = new RouteFootListItemData();
		sity.desType = 3;
		sity.distanceDes = onFootNaviDes.distanceDes;
		items.add(sity);
		for (int i = 1, k = footTegList.size() - 1; i < k; i++) {
			RouteFootListItemData item = footTegList.get(i);
			items.add(item);

			// 添加间隔
			sity = new RouteFootListItemData();
			sity.desType = 3;
			sity.distanceDes = item.distanceDes;
			items.add(sity);
		}
		// 添加最后一个
		items.add(footTegList.get(footTegList.size() - 1));
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}

		// The size is stored on the first call that sees a non-empty list and is returned from
		// then on.
		if (cachedCount == 0) {
			cachedCount = items.size();
		}
		return cachedCount;

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView nameView;
		public ImageView icon;
		public RouteFootListItemData data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View area = null;

		RouteFootListItemData data = items.get(position);
		switch (data.desType) {
		case 3:
			// A recycled view is reused only if its holder was built for the same row type, since
			// each layout has different child views.
			if (convertView != null
					&& ((ViewHolder) convertView.getTag()).data.desType == 3) {
				holder = (ViewHolder) convertView.getTag();
				area = convertView;
			} else {
				area = inflater.inflate(R.layout.route_fromto_onfoot_sep_item, null);
				holder.nameView = (TextView) area.findViewById(R.id.distance_text);
				holder.data = data;
				area.setTag(holder);
			}

			if (!TextUtils.isEmpty(data.distanceDes)) {
				holder.nameView.setText(data.distanceDes);
				holder.nameView.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setVisibility(View.GONE);
			}

			break;
		case 0:
			// Start and end rows are inflated anew on every call. The POI name is preferred, and
			// actionDes is the fallback.
			area = inflater.inflate(R.layout.route_fromto_onfoot_start_item,
					null);
			if (startPoi != null) {
				TextView view = (TextView) area.findViewById(R.id.section_name);
				view.setText(CarNaviLauncher.formatName(startPoi.getName(),
						startPoi.getName()));
			} else {
				TextView view = (TextView) area.findViewById(R.id.section_name);
				view.setText(data.actionDes);
			}
			holder.data = data;

			area.setTag(holder);
			break;
		case 2:
			area = inflater.inflate(R.layout.route_foot_fromto_onfoot_end_item,
					null);
			if (endPoi != null) {
				TextView view = (TextView) area.findViewById(R.id.section_name);
				view.setText(CarNaviLauncher.formatName("到达" + endPoi.getName(),
						endPoi.getName()));
			} else {
				TextView view = (TextView) area.findViewById(R.id.section_name);
				view.setText(data.actionDes);
			}
			holder.data = data;

			if (lastItemHighlighted) {
				area.setBackgroundResource(R.drawable.v1_common_center_btn_bg_selector);
			} else {
				area.setBackgroundResource(R.drawable.v1_common_down_btn_bg_selector);
			}

			area.setTag(holder);
			break;
		case 1:
			if (convertView != null
					&& ((ViewHolder) convertView.getTag()).data.desType == 1) {
				holder = (ViewHolder) convertView.getTag();
				area = convertView;
			} else {
				area = inflater.inflate(R.layout.route_fromto_onfoot_detail_item,
						null);
				holder.icon = (ImageView) area.findViewById(R.id.img);
				holder.nameView = (TextView) area.findViewById(R.id.name);
				holder.data = data;
				area.setTag(holder);
			}
			// The "[color]" placeholder is filled before parsing, and toString drops the resulting
			// spans so only plain text is shown. One leading comma is then removed.
			String temp = Html.fromHtml(
					data.actionDes.replace("[color]", "#000000")).toString();
			if (temp.startsWith(",")) {
				temp = temp.substring(1, temp.length());
			}
			holder.nameView.setText(temp);
			holder.icon.setImageResource(data.actionIcon);
			break;
		default:
			// Unknown row types return the recycled view unchanged, which may be null.
			area = convertView;
			break;
		}

		return area;
	}
}
