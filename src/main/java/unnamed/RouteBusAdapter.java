/*
 * Builds the rows of a list that shows one bus route path step by step: a start row, one row per
 * step of the selected path, and an end row. selectPath fills steps from the shared
 * RouteHolder.busRouteResult, and getCount and getView then read steps, RouteHolder.startPOI and
 * RouteHolder.endPOI, so selectPath must run before the list first asks for rows. Each step row
 * shows the step's walk leg and its first bus line. It picks one of four subway or bus layouts by
 * looking at the lines of the neighbouring steps. Station names, walk text and the start and end
 * names carry a LatLonPoint as their tag and share one click listener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.R;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.route.BusPath;
import com.qualelin.api.services.route.BusStep;
import com.qualelin.api.services.route.RouteBusLineItem;
import com.qualelin.api.services.route.RouteBusWalkItem;
import com.qualelin.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint is silenced for two things: inflating rows with a null root in getView, and the row touch
 * listener that never calls performClick.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class RouteBusAdapter extends BaseAdapter {
	// Held and returned through setItems and getItems; the rows themselves come from steps, not
	// from this list.
	private ArrayList<BusRouteStep> items;
	private Context context;
	private final LayoutInflater inflater;
	private final View.OnClickListener clickListener;
	private final float density;
	// Index of the shown path in RouteHolder.busRouteResult.getPaths(); it is set only by
	// selectPath, and getView reuses it for the start and end points.
	private int selectedIndex;

	// Context, density and the inflater all come from the fragment, so the fragment must be
	// attached to an activity when the adapter is built.
	public RouteBusAdapter(ArrayList<BusRouteStep> items,
			View.OnClickListener listener,boolean expanded, NodeFragment fragment) {
		this.items = items;
		this.expanded = expanded;
		context = fragment.getContext();
		clickListener = listener;
		density = ScreenSize.from(fragment.getActivity()).getDensity();
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
	}

	// Starts with an empty item list.
	public RouteBusAdapter(View.OnClickListener listener,
			boolean expanded, NodeFragment fragment) {
		this(new ArrayList<BusRouteStep>(),  listener, expanded,fragment);
	}

	// notifyDataSetChanged makes the list call getCount and getView again.
	public void setItems(ArrayList<BusRouteStep> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	// A null list is reported as a fresh empty list, so changes made to that returned list are not
	// seen by the adapter.
	public ArrayList<BusRouteStep> getItems() {
		if (items == null) return new ArrayList<BusRouteStep>();
		return items;
	}

	// Field initializers run before the constructor body even though they appear later in the
	// class, so the expanded value passed to the constructor replaces this false.
	private boolean	expanded = false;
	// Steps of the selected path; null until selectPath runs, and getCount dereferences it.
	private List<BusStep> steps = null;
	private NodeFragment fragment;


	@Override
	public int getCount() {
		// one start row, one row per step, one end row; nothing when there are no steps
		if (steps.size()+1+1==2) return 0;
		return 1 + steps.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than a step object.
		return position;
	}

	// Only switches the path and its steps; it does not call notifyDataSetChanged, so the list
	// keeps its old rows until something refreshes it.
	public void selectPath(int index){
		selectedIndex = index;
		steps = RouteHolder.busRouteResult.getPaths().get(selectedIndex).getSteps();

		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	// Position 0 is the start row and getCount()-1 is the end row; every position between them
	// shows steps.get(position - 1). One layout holds all three kinds, and the parts a row does
	// not need are hidden.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row drops any focus it kept from the position it showed before.
		if(convertView!=null)
			convertView.clearFocus();

		// This fresh holder is kept only when a new row is inflated; a recycled row replaces it
		// with the holder stored in its tag.
		ViewHolder vh = new ViewHolder();
		RouteBusWalkItem currentRouteBusWalkItem = null;
		RouteBusLineItem currentRouteBusLineItem = null;
		RouteBusWalkItem nextRouteBusWalkItem = null;
		RouteBusLineItem nextRouteBusLineItem = null;
		RouteBusLineItem preRouteBusLineItem = null;
		String driveRouteBusLineName = null;
		String nextdriveRouteBusLineName = null;
		String preDriveRouteBusLineName = null;
		String upStationName = "";
		String downStationName = "";
		String inSideTurnName = "";

		String cost = "";
		  
		// Views are looked up once per inflated row. The location images are hidden only here, so
		// recycled rows keep them hidden.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.route_bus_detail_item,null);
			vh.detailRightLayout = convertView.findViewById(R.id.detail_rigth_layout);

			vh.startPointLayout = convertView.findViewById(R.id.start_point_layout);
			vh.mineLocationImg = (ImageView)convertView.findViewById(R.id.mine_location_img);
			vh.mineLocationImg.setVisibility(View.GONE);
			vh.mineNameText = (TextView)convertView.findViewById(R.id.mine_name_text);

			vh.stepDetailLayout = convertView.findViewById(R.id.step_detail_layout);
			vh.walkDetailLayout = convertView.findViewById(R.id.walk_detail_layout);
			vh.walkKmText = (TextView)convertView.findViewById(R.id.walk_km_text);
			vh.walkLocationImg = (ImageView)convertView.findViewById(R.id.walk_location_img);
			vh.walkLocationImg.setVisibility(View.GONE);
			vh.busDetailLayout = convertView.findViewById(R.id.bus_detail_layout);
			vh.busSpaceLayout = convertView.findViewById(R.id.bus_space_layout);
			vh.busLineNameText = (TextView)convertView.findViewById(R.id.bus_line_name_text);
			vh.upStationLayout = convertView.findViewById(R.id.bus_line_step_upstation_name_layout);
			vh.upStationNameText = (TextView)convertView.findViewById(R.id.bus_result_detail_upstation_name);
			vh.upStationLocationImg = (ImageView)convertView.findViewById(R.id.bus_line_step_upstation_location_img);
			vh.upStationLocationImg.setVisibility(View.GONE);
			vh.directionText = (TextView)convertView.findViewById(R.id.bus_line_step_direction_textview);
			vh.startEndTimeText = (TextView)convertView.findViewById(R.id.bus_line_step_start_end_time_text);
			vh.stationCountText = (TextView)convertView.findViewById(R.id.bus_line_step_station_count);


			vh.downStationLayout = convertView.findViewById(R.id.bus_line_step_downstation_name_layout);
			vh.downStationNameText = (TextView)convertView.findViewById(R.id.bus_line_step_downstation_name);
			vh.downStationLocationImg = (ImageView)convertView.findViewById(R.id.bus_line_step_downstation_location_img);
			vh.downStationLocationImg.setVisibility(View.GONE);
			vh.insideTurnLayout = convertView.findViewById(R.id.bus_line_step_inside_trun_name_layout);
			vh.insideTurnNameText = (TextView)convertView.findViewById(R.id.bus_line_step_inside_trun_name);
			vh.insideTurnLocationImg = (ImageView)convertView.findViewById(R.id.bus_line_step_inside_trun_location_img);
			vh.insideTurnLocationImg.setVisibility(View.GONE);
			vh.subwayInsideTurnLayout = convertView.findViewById(R.id.bus_subway_inside_turn_layout);


			vh.endPointLayout= convertView.findViewById(R.id.end_point_layout);
			vh.endPointLocationImg = (ImageView)convertView.findViewById(R.id.end_point_location_img);
			vh.endPointLocationImg.setVisibility(View.GONE);
			vh.endPointNameText = (TextView)convertView.findViewById(R.id.end_point_name_text);





			// Storing the holder as the tag lets later calls skip findViewById.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		
		if (position == 0) {
			vh.startPointLayout.setVisibility(View.VISIBLE);
			vh.stepDetailLayout.setVisibility(View.GONE);
			vh.endPointLayout.setVisibility(View.GONE);
			// Requires RouteHolder.busRouteResult and RouteHolder.startPOI to be set; the tag hands
			// the origin point to the shared click listener.
			LatLonPoint latLonPoint = RouteHolder.busRouteResult.getPaths()
					.get(selectedIndex).getOriginLocation();
			vh.mineNameText.setTag(latLonPoint);
			vh.mineNameText.setOnClickListener(clickListener);
			vh.mineNameText.setText(RouteHolder.startPOI.getName());
		} else if(position == (getCount()-1)){
			vh.stepDetailLayout.setVisibility(View.GONE);
			vh.startPointLayout.setVisibility(View.GONE);
			vh.endPointLayout.setVisibility(View.VISIBLE);
			LatLonPoint latLonPoint = RouteHolder.busRouteResult.getPaths().get(selectedIndex).getDestinationLocation();
			vh.endPointNameText.setTag(latLonPoint);
			vh.endPointNameText.setOnClickListener(clickListener);
			vh.endPointNameText.setText(RouteHolder.endPOI.getName());
		}else{

			vh.startPointLayout.setVisibility(View.GONE);
			vh.endPointLayout.setVisibility(View.GONE);
			vh.stepDetailLayout.setVisibility(View.VISIBLE);

			// Rows 1 to steps.size() map to steps 0 to steps.size()-1. With 3 steps, position 2
			// shows step 1; its previous step is step 0 and its next is step 2.
			BusStep item = steps.get(position -1);
			currentRouteBusWalkItem = item.getWalk();
			// Only the first bus line of a step is shown.
			if(item.getBusLines().size() > 0){
				currentRouteBusLineItem = item.getBusLines().get(0);
			}
			if(position > 1){
				BusStep preItem = steps.get(position -2);
				if(preItem.getBusLines().size() > 0){
					preRouteBusLineItem = preItem.getBusLines().get(0);
				}
			}
			// The last step row has a position equal to steps.size(), so it gets no next step and
			// its next line name becomes empty.
			if(position < steps.size()){
				BusStep nextItem = steps.get(position);
				if(nextItem.getBusLines().size() > 0){
					nextRouteBusLineItem = nextItem.getBusLines().get(0);
				}
				nextRouteBusWalkItem = nextItem.getWalk();

			}
			
			
			if (currentRouteBusWalkItem!= null)
			{
				vh.walkDetailLayout.setVisibility(View.VISIBLE);
				// Only the first walk step is used, so the walk needs at least one step. The first
				// point of its polyline becomes the tag; with no points the text is not linked.
				vh.walkKmText.setText("步行"+ currentRouteBusWalkItem.getSteps().get(0).getDistance() + "米");
				List<LatLonPoint> walkLine = currentRouteBusWalkItem.getSteps().get(0).getPolyline();
				vh.walkKmText.setTag(walkLine.isEmpty() ? null : walkLine.get(0));
				vh.walkKmText.setOnClickListener(walkLine.isEmpty() ? null : clickListener);
			}else
			{
				vh.walkDetailLayout.setVisibility(View.GONE);
			}

			if (currentRouteBusLineItem!= null)
			{
				vh.busDetailLayout.setVisibility(View.VISIBLE);

				if(currentRouteBusLineItem != null){
					driveRouteBusLineName = currentRouteBusLineItem.getBusLineName();
				}else{
					driveRouteBusLineName = "";
				}
				if(preRouteBusLineItem != null){
					preDriveRouteBusLineName = preRouteBusLineItem.getBusLineName();
				}else{
					preDriveRouteBusLineName = "";
				}

				if(nextRouteBusLineItem != null){
					nextdriveRouteBusLineName = nextRouteBusLineItem.getBusLineName();
				}else{
					nextdriveRouteBusLineName = "";
				}

				// The line name is cut at its first '(' to get the short name. For a name like
				// "12(A-B)" cost is "12"; a name without '(' is used whole.
				int nameEnd = driveRouteBusLineName.indexOf("(");
				cost += nameEnd >= 0 ? driveRouteBusLineName
						.substring(0, nameEnd) : driveRouteBusLineName;
				// Current, previous and next lines all start with 地铁 (subway). The departure and
				// arrival rows are hidden, and only the arrival station is shown, in the
				// inside-turn row, with the subway strip visible.
				if(driveRouteBusLineName.startsWith("地铁")&&preDriveRouteBusLineName.startsWith("地铁")&&nextdriveRouteBusLineName.startsWith("地铁")){
					vh.busLineNameText.setText(cost);
					int start = driveRouteBusLineName.indexOf("-");
					int	end = driveRouteBusLineName.lastIndexOf(")");
					if (start >= 0 && start < driveRouteBusLineName.length() && end >= 0
							&& end < driveRouteBusLineName.length()) {
						// The direction runs from the first '-' to the last ')' and keeps the '-'.
						// For "12(A-B)" start is 4, end is 6 and the text is 开往-B方向. If either
						// character is missing, the direction text is left as it was.
						String orientation = driveRouteBusLineName.substring(start, end);
						vh.directionText.setText("开往" + orientation+"方向");
					}
					// The count adds one to the passed stations: 4 passed stations show as 5站.
					int nightStationCount = currentRouteBusLineItem==null ? 0 :(currentRouteBusLineItem.getPassStationNum()+1);
					vh.stationCountText.setText(nightStationCount + "站 ");
					vh.upStationLayout.setVisibility(View.GONE);
					vh.downStationLayout.setVisibility(View.GONE);
					vh.insideTurnLayout.setVisibility(View.VISIBLE);
					inSideTurnName = currentRouteBusLineItem.getArrivalBusStation().getBusStationName();
					vh.insideTurnNameText.setText(inSideTurnName);
					// The last polyline point, where the line ends, becomes the arrival station's
					// tag; the polyline must not be empty.
					vh.insideTurnNameText.setTag(currentRouteBusLineItem.getPolyline().get(
							currentRouteBusLineItem.getPolyline().size()-1));
					vh.insideTurnNameText.setOnClickListener(clickListener);
					vh.subwayInsideTurnLayout.setVisibility(View.VISIBLE);
					vh.busSpaceLayout.setVisibility(View.GONE);


				}else if(driveRouteBusLineName.startsWith("地铁")&&preDriveRouteBusLineName.startsWith("地铁")){
					vh.busLineNameText.setText(cost);
					vh.upStationLayout.setVisibility(View.GONE);
					int start = driveRouteBusLineName.indexOf("-");
					int	end = driveRouteBusLineName.lastIndexOf(")");
					if (start >= 0 && start < driveRouteBusLineName.length() && end >= 0
							&& end < driveRouteBusLineName.length()) {
						String orientation = driveRouteBusLineName.substring(start, end);
						vh.directionText.setText("开往" + orientation+"方向");
					}
					int nightStationCount = currentRouteBusLineItem!=null?(currentRouteBusLineItem.getPassStationNum()+1):0;
					vh.stationCountText.setText(nightStationCount + "站 ");
					vh.upStationLayout.setVisibility(View.GONE);
					vh.busSpaceLayout.setVisibility(View.GONE);
					vh.downStationLayout.setVisibility(View.VISIBLE);
					vh.subwayInsideTurnLayout.setVisibility(View.GONE);
					downStationName = currentRouteBusLineItem==null ? "":currentRouteBusLineItem.getArrivalBusStation().getBusStationName();
					vh.downStationNameText.setText(downStationName);
					vh.downStationNameText.setTag(
							currentRouteBusLineItem.getPolyline().get(
									currentRouteBusLineItem.getPolyline().size()-1));
					vh.downStationNameText.setOnClickListener(clickListener);


				}else if(driveRouteBusLineName.startsWith("地铁")&&nextdriveRouteBusLineName.startsWith("地铁")){
					vh.busLineNameText.setText(cost);
					vh.upStationLayout.setVisibility(View.VISIBLE);
					upStationName = currentRouteBusLineItem==null ? "" : currentRouteBusLineItem.getDepartureBusStation().getBusStationName();
					vh.upStationNameText.setText(upStationName);
					// The first polyline point marks the departure station.
					vh.upStationNameText.setTag(currentRouteBusLineItem.getPolyline().get(0));
					vh.upStationNameText.setOnClickListener(clickListener);
					int start = driveRouteBusLineName.indexOf("-");
					int	end = driveRouteBusLineName.lastIndexOf(")");
					if (start >= 0 && start < driveRouteBusLineName.length() && end >= 0
							&& end < driveRouteBusLineName.length()) {
						String orientation = driveRouteBusLineName.substring(start, end);
						vh.directionText.setText("开往" + orientation + "方向");
					}
					int nightStationCount = currentRouteBusLineItem==null ? 0 :(currentRouteBusLineItem.getPassStationNum()+1);
					vh.stationCountText.setText(nightStationCount + "站 ");
					vh.downStationLayout.setVisibility(View.GONE);
					vh.insideTurnLayout.setVisibility(View.VISIBLE);

					inSideTurnName = currentRouteBusLineItem.getArrivalBusStation().getBusStationName();
					vh.insideTurnNameText.setText(inSideTurnName);
					vh.insideTurnNameText.setTag(currentRouteBusLineItem.getPolyline().get(
							currentRouteBusLineItem.getPolyline().size()-1));
					vh.insideTurnNameText.setOnClickListener(clickListener);
					vh.subwayInsideTurnLayout.setVisibility(View.VISIBLE);
				}
				else{
					vh.busLineNameText.setText(cost + "路");
					vh.upStationLayout.setVisibility(View.VISIBLE);
					vh.downStationLayout.setVisibility(View.VISIBLE);
					vh.insideTurnLayout.setVisibility(View.GONE);
					vh.busSpaceLayout.setVisibility(View.VISIBLE);
					upStationName = currentRouteBusLineItem==null ? "" : currentRouteBusLineItem.getDepartureBusStation().getBusStationName();
					vh.upStationNameText.setText(upStationName);
					vh.upStationNameText.setTag(currentRouteBusLineItem.getPolyline().get(0));
					vh.upStationNameText.setOnClickListener(clickListener);

					int start = driveRouteBusLineName.indexOf("-");
					int	end = driveRouteBusLineName.lastIndexOf(")");
					if (start >= 0 && start < driveRouteBusLineName.length() && end >= 0
							&& end < driveRouteBusLineName.length()) {
						String orientation = driveRouteBusLineName.substring(start, end);
						vh.directionText.setText("开往" + orientation + "方向");
					}
					int nightStationCount = currentRouteBusLineItem==null ? 0 :(currentRouteBusLineItem.getPassStationNum()+1);
					vh.stationCountText.setText(nightStationCount + "站 ");

					downStationName = currentRouteBusLineItem==null ? "" : currentRouteBusLineItem.getArrivalBusStation().getBusStationName();
					vh.downStationNameText.setText(downStationName);
					vh.downStationNameText.setTag(currentRouteBusLineItem.getPolyline().get(
							currentRouteBusLineItem.getPolyline().size()-1));
					vh.downStationNameText.setOnClickListener(clickListener);
					// The inside-turn strip shows only when this line and the next step's line
					// both have names and the next step has no walk leg. For the last step the
					// next name is empty, so the strip stays hidden.
					if(!("".equals(driveRouteBusLineName))&&!("".equals(nextdriveRouteBusLineName))&&nextRouteBusWalkItem==null){
						vh.subwayInsideTurnLayout.setVisibility(View.VISIBLE);
					}else{
						vh.subwayInsideTurnLayout.setVisibility(View.GONE);
					}


				}



			}else
			{
				// A step with no bus line shows only its walk leg.
				vh.busDetailLayout.setVisibility(View.GONE);
			}
		}

		// Returning true marks each touch that reaches the row's own listener as handled; the
		// row's clickable children still receive their touches first.
		if(convertView!=null){
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent arg1) {

					return true;
				}

			});
		}
		
		return convertView;
	}

	// Caches the row's child views so getView can rebind a recycled row without looking them up
	// again.
	static class ViewHolder {
		public boolean selected = false;

		private View startPointLayout;//start_point_layout
		private ImageView mineLocationImg;//mine_location_img
		private TextView mineNameText;//mine_name_text

		private View stepDetailLayout;//step_detail_layout
		private View walkDetailLayout;//walk_detail_layout
		private TextView walkKmText;//walk_km_text
		private ImageView walkLocationImg;//walk_location_img

		private View detailRightLayout;//detail_rigth_layout

	//bus
		private View busDetailLayout;//bus_detail_layout
		private View busSpaceLayout;//bus_space_layout
		private TextView busLineNameText;//bus_line_name_text
		private View upStationLayout;//bus_line_step_upstation_name_layout
		private TextView upStationNameText;//bus_result_detail_upstation_name
		private ImageView upStationLocationImg;//bus_line_step_upstation_location_img
		private TextView directionText;//bus_line_step_direction_textview
		private TextView startEndTimeText;//bus_line_step_start_end_time_text
		private TextView stationCountText;//bus_line_step_station_count
		private View downStationLayout;//bus_line_step_downstation_name_layout
		private TextView downStationNameText;//bus_line_step_downstation_name
		private ImageView downStationLocationImg;//bus_line_step_downstation_location_img
		private View insideTurnLayout;//bus_line_step_inside_trun_name_layout
		private TextView insideTurnNameText;//bus_line_step_inside_trun_name
		private ImageView insideTurnLocationImg;//bus_line_step_inside_trun_location_img
		private View subwayInsideTurnLayout;//bus_subway_inside_turn_layout
	//endpoint
		private View endPointLayout;//end_point_layout
		private ImageView endPointLocationImg;//end_point_location_img
		private TextView endPointNameText;//end_point_name_text
	}

}
