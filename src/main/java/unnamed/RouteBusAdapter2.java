/*
 * Shows the transit plans held in the shared RouteHolder.busRouteResult, one row per path. It uses
 * RouteHolder's departure hour and minute to mark plans whose lines are out of service. Each row
 * shows the chain of line names as bold items in a FlowLayout, a warning when any line is not
 * running, and the total and walking distance. While a row is bound, its chain and distance text
 * are written into pathSummaries and pathDescriptions at its position, so those arrays hold values
 * only for rows bound so far. Both arrays are sized once, in the constructor, from the result
 * count at that moment.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.util.DeviceUtil;
import com.ixravik.map.R;
import com.ixravik.route.widget.FlowLayout;
import com.qualelin.api.services.route.BusPath;
import com.qualelin.api.services.route.BusStep;
import com.qualelin.api.services.route.RouteBusLineItem;

import java.util.List;

/**
 * 公交方案结果列表
 */
@SuppressLint("InflateParams")
public class RouteBusAdapter2 extends BaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	/**
	 * Per-position line chain, such as "302路→地铁1号线", filled by showPathSteps; a slot stays null
	 * until its row is bound.
	 */
	public String[] pathSummaries;

	/**
	 * Per-position distance text, filled by getView.
	 */
	public String[] pathDescriptions;

	/**
	 * getCount() reads RouteHolder.busRouteResult, so the result must be set before construction
	 * for the arrays to have a slot per path.
	 */
	public RouteBusAdapter2(Context context) {
		this.mContext = context;
		pathSummaries = new String[getCount()];
		inflater = LayoutInflater.from(context);
		pathDescriptions = new String[getCount()];
	}

	@Override
	public int getCount() {

		if (RouteHolder.busRouteResult == null) {
			return 0;
		}
		return RouteHolder.busRouteResult.getPaths().size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a result is set. getCount reports 0 when it is not, so the list does not ask for
		// items then.
		return RouteHolder.busRouteResult.getPaths().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isOperating(BusPath busPath) {

		// Only the first line of each step is checked, and steps with no lines, such as walking,
		// are skipped. A single failing step marks the whole path as not operating.
		List<BusStep> steps = busPath.getSteps();
		for (BusStep busStep : steps) {
			if (busStep.getBusLines().size() > 0) {

				String fromStartTime = busStep.getBusLines().get(0)
						.getFirstBusTime();
				String fromEnterTime = busStep.getBusLines().get(0)
						.getLastBusTime();
				boolean enterTime = isWithinServiceHours(fromStartTime,
						fromEnterTime);
				if (enterTime == false) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isWithinServiceHours(String startTime, String endTime) {
		// Both times are expected as hour:minute strings; text that is not numeric makes
		// Integer.valueOf throw.
		String[] startTimes = startTime.split(":");
		String[] endTimes = endTime.split(":");
		int departureHour = RouteHolder.departureHour;
		int departureMinute = RouteHolder.departureMinute;

		// Departure must be strictly after the first bus and strictly before the last. With 06:00
		// and 22:30, a departure of 07:15 passes, while exactly 06:00 or 22:30 fails. An hour of
		// 24 or a minute of 60 passes whatever the times are.
		if (((departureHour > Integer.valueOf(startTimes[0])
				|| (departureHour == Integer.valueOf(startTimes[0])
						&& departureMinute > Integer.valueOf(startTimes[1])))
				&& (departureHour < Integer.valueOf(endTimes[0])
						|| (departureHour == Integer.valueOf(endTimes[0])
								&& departureMinute < Integer.valueOf(endTimes[1]))))
				|| (departureHour == 24 || departureMinute == 60)) {
			return true;
		}
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		RouteItemHolder holder = null;
		// Views are looked up once, when a row is inflated, and kept in the holder; tmcText is
		// hidden at that point.
		if (convertView == null) {
			holder = new RouteItemHolder();
			convertView = inflater.inflate(R.layout.route_fromto_bus_result_item, null);
			holder.unavailableText = (TextView) convertView.findViewById(R.id.real_bus);
			holder.stepsLayout = (FlowLayout) convertView.findViewById(R.id.main_des);
			holder.distanceText = (TextView) convertView.findViewById(R.id.sub_des);
			holder.unavailableText.setVisibility(View.GONE);
			holder.tmcText = (TextView) convertView.findViewById(R.id.sub_tmc_des);
			holder.tmcText.setVisibility(View.GONE);
			holder.tipText = (TextView) convertView.findViewById(R.id.sub_bus_tip);
			holder.mainContainer = (RelativeLayout) convertView.findViewById(R.id.main_bus_rl);
			convertView.setTag(holder);
		} else {
			holder = (RouteItemHolder) convertView.getTag();
		}
		showPathSteps(holder.stepsLayout, RouteHolder.busRouteResult.getPaths().get(position), position);

		// Uses the departure time held in RouteHolder, not the current clock.
		boolean isOperating = isOperating(RouteHolder.busRouteResult.getPaths().get(position));

		// The warning is hidden again for operating paths because a recycled row may still show it
		// from an earlier path.
		if (isOperating) {
			holder.unavailableText.setVisibility(View.GONE);
		} else {
			holder.unavailableText.setVisibility(View.VISIBLE);
			holder.unavailableText.setTextColor(mContext.getResources().getColor(R.color.red_qualelin));
			holder.unavailableText.setText("已过运营时间");
		}

		// Every position gets the same background and a 22dp top padding; the first-row and
		// last-row branches set the same values as the others.
		int topPadding = DeviceUtil.dipToPixel(mContext, 22);
		if (position == 0) {
			holder.mainContainer
					.setBackgroundResource(R.drawable.v1_common_all_btn_bg_selector);
			holder.mainContainer.setPadding(0, topPadding, 0, 0);
		} else {
			holder.mainContainer
					.setBackgroundResource(R.drawable.v1_common_all_btn_bg_selector);
			holder.mainContainer.setPadding(0, topPadding, 0, 0);
		}

		if (position == getCount() - 1) {
			holder.mainContainer
					.setBackgroundResource(R.drawable.v1_common_all_btn_bg_selector);
			holder.mainContainer.setPadding(0, topPadding, 0, 0);
		}

		// The distance is treated as metres and cut to one decimal of a km without rounding: 12345
		// becomes 123 tenths and is shown as 12.3公里.
		float totalDistance = RouteHolder.busRouteResult.getPaths().get(position).getDistance();
		int tenthsOfKm = (int) (totalDistance / 100);
		float distanceKm = (float) tenthsOfKm / (float) 10;

		StringBuilder description = new StringBuilder();
		description.append(distanceKm + "公里");
		description.append(" | ");
		float walkingDistance = RouteHolder.busRouteResult.getPaths().get(position).getWalkDistance();
		// Walking distance uses the same truncation.
		int walkTenthsOfKm = (int) (walkingDistance / 100);
		float walkKm = (float) walkTenthsOfKm / (float) 10;
		description.append("步行" + walkKm + "公里");

		holder.distanceText.setTextColor(mContext.getResources().getColor(R.color.fromto_bus_result_item_sub_text));
		holder.distanceText.setText(description.toString());
		// The same text is stored for this position so it can be read outside the list.
		pathDescriptions[position] = description.toString();
		holder.tipText.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * 显示公交方案的换乘线路
	 */
	private void showPathSteps(FlowLayout flowLayout, BusPath busPath, int stepIndex) {
		// stepIndex is the row position and only selects the pathSummaries slot.
		if (busPath == null) {
			return;
		}
		// Cleared first because a recycled row still holds the previous path's items.
		flowLayout.removeAllViews();

		StringBuilder busroutes = new StringBuilder();
		for (int i = 0; i < busPath.getSteps().size(); i++) {
			if (busPath.getSteps().get(i).getBusLines().size() > 0) {
				if (busroutes.length() > 0) {
					busroutes.append("→");
				}
				// Only the first of a step's lines is shown.
				RouteBusLineItem busline = busPath.getSteps().get(i).getBusLines().get(0);
				if (busline != null) {
					String lineName = busline.getBusLineName();
					String time = busline.getFirstBusTime();
					// The name is cut before the first '(' and gets 路 appended unless it begins
					// with 地铁: "302(A-B)" becomes "302路".
					int nameEnd = lineName.indexOf("(");
					if (-1 == nameEnd) {
						nameEnd = lineName.length();
					}
					String shortName = lineName.substring(0, nameEnd);
					busroutes.append(shortName);

					if (!lineName.startsWith("地铁")) {
						busroutes.append("路");
					}
				}
			}
		}
		// With no bus lines the string is empty, and split returns one empty element, so one item
		// with no text is still added.
		String[] allWalkStepString = busroutes.toString().split("→");
		if (allWalkStepString == null || allWalkStepString.length <= 0) {
			return;
		}

		pathSummaries[stepIndex] = busroutes.toString();
		for (int i = 0; i < allWalkStepString.length; i++) {
			TextView stepItem = new TextView(mContext);

			stepItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			stepItem.setTypeface(stepItem.getTypeface(), Typeface.BOLD);
			stepItem.setText(abbreviate(allWalkStepString[i]));
			stepItem.setCompoundDrawablePadding(16);
			stepItem.setTextColor(mContext.getResources().getColor(R.color.fromto_bus_main_text_color));
			// Every item but the last gets the right arrow; 0 means no right icon.
			int arrow = i != allWalkStepString.length - 1 ? R.drawable.right_hl : 0;
			setIconDrawables(mContext, R.drawable.fromto_bus_result_item_bus_icon_hl, arrow, stepItem);
			flowLayout.addView(stepItem);
		}

	}

	/**
	 * 缩略路径字符串，如果超过15个字后面加上省略号
	 */
	private String abbreviate(String text) {
		// Null or empty input gives an empty string. Otherwise the text is trimmed first, so the
		// 15-character limit counts only the trimmed text.
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		String result = text.trim();
		if (result.length() > 15) {
			result = result.substring(0, 15) + "...";
		}
		return result;
	}

	private static void setIconDrawables(Context context, int resId_left, int resId_right, TextView tv) {
		Drawable icon_left = null;
		Drawable icon_right = null;
		// An id of 0 or below leaves that side empty. Bounds are set to the minimum size because
		// setCompoundDrawables draws nothing without them.
		if (resId_left > 0) {
			icon_left = context.getResources().getDrawable(resId_left);
			icon_left.setBounds(0, 0, icon_left.getMinimumWidth(), icon_left.getMinimumHeight());
		}
		if (resId_right > 0) {
			icon_right = context.getResources().getDrawable(resId_right);
			icon_right.setBounds(0, 0, icon_right.getMinimumWidth(), icon_right.getMinimumHeight());
		}
		tv.setCompoundDrawables(icon_left, null, icon_right, null);
	}

	/**
	 * Built once per inflated row and stored in its tag; tmcText and tipText are only ever hidden
	 * by this adapter.
	 */
	static class RouteItemHolder {
		private TextView unavailableText;// 已过运营时间提示
		private FlowLayout stepsLayout;// 线路走法
		private TextView distanceText;// 线路描述
		private TextView tmcText;
		private TextView tipText;
		private RelativeLayout mainContainer;

	}

}
