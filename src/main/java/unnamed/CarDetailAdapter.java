/*
 * Binds a list of route detail entries to rows of four kinds, chosen by each entry's type code:
 * start (2), end (3), a collapsible group of sections (4) and a plain step (5). Each kind has its
 * own layout. A recycled row is reused only when the CarDetailHolder in its tag has the same type;
 * otherwise a new row is inflated. Group rows hold a child list, and toggleStationList shows or
 * hides it when the header is clicked. The shared click listener is attached while rows are bound,
 * so it should be set before rows are drawn.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

import java.util.ArrayList;

/**
 * 驾车方案途经点列表
 */
public class CarDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Backing list, kept by reference. getCount treats null as empty, but getView indexes into it
	 * directly.
	 */
	private ArrayList<RouteHighlightText> items;

	/**
	 * Only end rows (type 3) read this: true gives them the center background instead of the
	 * bottom one.
	 */
	private boolean useCenterBackground = false;

	/**
	 * Shared by every clickable text. The view's tag carries the position, a sub-item index or
	 * colorIndex + 1, depending on the row type, so the listener has to read the tag to know what
	 * was tapped.
	 */
	private View.OnClickListener clickListener;

	public CarDetailAdapter(Activity activity, ArrayList<RouteHighlightText> items) {
		this.items = items;
		this.inflater = activity.getLayoutInflater();
	}

	public void setUseCenterBackground(boolean value) {
		this.useCenterBackground = value;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public int getCount() {
		if (this.items == null) {
			return 0;
		}
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the entry; the entries themselves are available
		// through getItems.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<RouteHighlightText> getItems() {
		return this.items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarDetailHolder holder = null;
		RouteHighlightText entry = items.get(position);

		// A fresh holder is made on every call. It is kept only when a new row is inflated; on
		// reuse it is replaced by the row's stored holder.
		holder = new CarDetailHolder();
		holder.type = entry.type;
		// 2: 起点, 3: 终点, 4: 路段分组, 5: 普通条目
		switch (entry.type) {
			case 4:
				// The cast assumes that every recycled row came from this adapter and carries a
				// CarDetailHolder tag.
				if (convertView == null || ((CarDetailHolder) convertView.getTag()).type != 4) {
					convertView = inflater.inflate(R.layout.route_fromto_car_detail_item_group, null);
					holder.nameText = (TextView) convertView.findViewById(R.id.section_name);

					holder.sectionLayout = convertView.findViewById(R.id.section_name_layout);
					holder.label = (TextView) convertView.findViewById(R.id.group_des);
					// Clicking the header expands or collapses the group. The holder is stored in
					// the header's tag below so that toggleStationList can reach the child list
					// and the title.
					holder.sectionLayout.setOnClickListener(new AvoidDoubleClickListener() {
						@Override
						public void onAvoidDoubleClick(View view) {
							toggleStationList(view);
						}
					});
					holder.stationList = (LinearLayout) convertView.findViewById(R.id.station_list_layout);
					holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
					holder.stationList.setVisibility(View.GONE);
					convertView.setTag(holder);
				} else {
					holder = (CarDetailHolder) convertView.getTag();
				}

				holder.label.setText(entry.groupDesc);
				holder.sectionLayout.setClickable(true);
				holder.sectionLayout.setTag(holder);
				holder.nameText.setText(entry.name);
				// Child rows are cleared on every bind because a recycled group row may still hold
				// another entry's sub-items.
				holder.stationList.removeAllViews();
				if (entry.subItems != null && entry.subItems.size() > 0) {
					// Children are rebuilt only when there are sub-items, each with its icon, text and
					// index as the click tag.
					for (RouteHighlightText.HighlightEx highlight : entry.subItems) {
						View sectionView = inflater.inflate(R.layout.route_fromto_car_detail_item_group_subitem, null);
						TextView name = (TextView) sectionView.findViewById(R.id.name);
						ImageView img = (ImageView) sectionView.findViewById(R.id.action_icon);
						img.setBackgroundResource(highlight.iconId);
						name.setText(highlight.description);
						name.setClickable(true);
						name.setTag(highlight.index);
						name.setOnClickListener(clickListener);
						holder.stationList.addView(sectionView);
					}
				}

				// A failing icon id is logged instead of stopping the row from being bound.
				try {
					holder.groupIcon.setBackgroundResource(entry.iconId);
				} catch (Exception e) {
					ErrorLogger.logError(e);
				}
				break;
			case 5:
				if (convertView == null || ((CarDetailHolder) convertView.getTag()).type != 5) {
					convertView = inflater.inflate(R.layout.route_fromto_car_detail_item, null);
					holder.iconImage = (ImageView) convertView.findViewById(R.id.img);
					holder.label = (TextView) convertView.findViewById(R.id.name);
					convertView.setTag(holder);
				} else {
					holder = (CarDetailHolder) convertView.getTag();
				}
				holder.label.setTag(position);
				// The background is set on the label's parent, not on the label itself.
				View v = (View) holder.label.getParent();
				// Rows are styled as one block by their position. With 3 items, position 0 gets
				// the top background, 2 gets the bottom one and 1 gets the center one. A list of
				// one item gets the standalone background.
				if (items.size() > 1) {
					if (position == 0) {
						v.setBackgroundResource(R.drawable.v1_common_top_btn_bg_selector);
					} else if (position == items.size() - 1) {
						v.setBackgroundResource(R.drawable.v1_common_down_btn_bg_selector);
					} else {
						v.setBackgroundResource(R.drawable.v1_common_center_btn_bg_selector);
					}
				} else {
					v.setBackgroundResource(R.drawable.v1_board_list_content_bg_selector);
				}

				// The blue, red and yellow bubble icons replace actionDesc with a depart,
				// arrive-at-end or arrive-at-waypoint sentence built from the name. Any other icon
				// keeps actionDesc.
				String labelText = entry.actionDesc;
				if (entry.iconId == R.drawable.bubble_point_blue_big) {
					labelText = "从 " + entry.name + " 出发";
				} else if (entry.iconId == R.drawable.bubble_point_red_big) {
					labelText = "到达终点 " + entry.name;
				} else if (entry.iconId == R.drawable.bubble_point_yellow_big) {
					labelText = "到达途经点 " + entry.name;
				}
				holder.label.setText(labelText);
				holder.label.setTag(position);
				holder.label.setOnClickListener(clickListener);
				holder.iconImage.setImageResource(entry.iconId);

				break;
			case 2:
				if (convertView == null || ((CarDetailHolder) convertView.getTag()).type != 2) {
					convertView = inflater.inflate(R.layout.route_fromto_car_detail_item_start, null);
					convertView.setTag(holder);
					holder.nameText = (TextView) convertView.findViewById(R.id.section_name);
				} else {
					holder = (CarDetailHolder) convertView.getTag();
				}
				holder.nameText.setTag(position);
				holder.nameText.setOnClickListener(clickListener);
				// formatName receives both the full sentence and the name on its own.
				holder.nameText.setText(CarNaviLauncher.formatName("从 " + entry.name + " 出发", entry.name));
				break;
			case 3:
				if (convertView == null || ((CarDetailHolder) convertView.getTag()).type != 3) {
					convertView = inflater.inflate(R.layout.route_fromto_car_detail_item_end, null);
					holder.nameText = (TextView) convertView.findViewById(R.id.section_name);
					convertView.setTag(holder);
				} else {
					holder = (CarDetailHolder) convertView.getTag();
				}
				// End rows are tagged with colorIndex + 1 rather than the position, so the
				// listener gets a different kind of value from them.
				holder.nameText.setTag(entry.colorIndex + 1);
				holder.nameText.setOnClickListener(clickListener);
				holder.nameText.setText(CarNaviLauncher.formatName("到达终点 " + entry.name, entry.name));
				if (useCenterBackground) {
					convertView.setBackgroundResource(R.drawable.v1_common_center_btn_bg_selector);
				} else {
					convertView.setBackgroundResource(R.drawable.v1_common_down_btn_bg_selector);
				}
				break;
			default:
				break;
		}

		// For any other type the convertView passed in is returned unchanged, and it may be null.
		return convertView;
	}

	/**
	 * 展开/收缩具体路段，并切换图标
	 */
	private void toggleStationList(View view) {
		// The tag is the holder that getView set on the group header.
		CarDetailHolder holder = (CarDetailHolder) view.getTag();
		if (holder == null) {
			return;
		}
		if (holder.stationList == null) {
			return;
		}

		// GONE means collapsed, so this branch expands the list and shows the up arrow. Any other
		// state collapses it and shows the down arrow, both drawn at the right of the section
		// title.
		if (holder.stationList.getVisibility() == View.GONE) {
			holder.stationList.setVisibility(View.VISIBLE);
			CarDetailAdapter.setRightDrawable(MapApplication.getContext(), R.drawable.directions_more_up_blue, holder.nameText);
		} else {
			holder.stationList.setVisibility(View.GONE);
			CarDetailAdapter.setRightDrawable(MapApplication.getContext(), R.drawable.directions_more_down_blue, holder.nameText);
		}
	}

	private static void setRightDrawable(Context context, int resId, TextView tv) {
		Drawable icon_right = context.getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size.
		icon_right.setBounds(0, 0, icon_right.getMinimumWidth(), icon_right.getMinimumHeight());
		tv.setCompoundDrawables(null, null, icon_right, null);
	}

	/**
	 * type records which layout the row was inflated from, so getView can tell whether a recycled
	 * row fits. The other fields are filled only for the views that this layout contains.
	 */
	static class CarDetailHolder {
		private TextView nameText;
		public int type;
		private TextView label;
		private ImageView iconImage;
		private View sectionLayout;
		private LinearLayout stationList;
		private ImageView groupIcon;
	}

}
