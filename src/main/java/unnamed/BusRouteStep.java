/*
 * Holds one step of a bus route plan and turns it into display strings. actionType selects the
 * wording: walking or in-station transfer (walkType 2), departure, arrival, taxi, boarding,
 * alighting, and any other value is treated as riding a line. getDescription and getDetail leave
 * out the boarding and alighting cases that getFullDescription and getFullDetail add. Both detail
 * methods share buildStationDetail for riding steps.
 */
package unnamed;

import com.nordafen.library.util.CalculateUtil;
import com.ixravik.route.model.BusBrowserWrapperItem;
import com.ixravik.route.model.BusPathSection;
import com.ixravik.route.model.Station;

import java.util.ArrayList;

public class BusRouteStep {
	public int stepKind;
	public String subtitle;
	public boolean hasTransfer = false;

	public String name;
	public int lineColor;
	public String toName;
	public String fromName;
	public String destName;	// 到达的站或地点
	public String lineName;	// 乘坐的线路名
	public int lineIndex;	// 步行段为步行时长
	public int distance;
	public int cost;
	public int stationCount;
	public int walkType = 1; // 2=站内换乘，其他=步行
	public int actionType = 0; // 0=步行，2=出发，3=到达，4=打车，8/10=上车，9/11=下车，其他=乘车

	public boolean isFirst;
	public boolean isLast;

	public ArrayList<BusBrowserWrapperItem> busItems;

	// 绘图用坐标
	public int pointCount;
	public int[] xs;
	public int[] ys;

	public ArrayList<Station> stations;

	public BusPathSection subwaySection;

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Riding steps show the stop count as stationCount minus one, since the boarding stop is
	 * counted: stationCount 5 gives "(4站)". Values 8 to 11 are not listed here, so they also fall
	 * through to the riding text.
	 */
	public String getDescription() {
		switch (actionType) {
		case 0:
			if (walkType == 2) {
				return "站内换乘" + CalculateUtil.getLengDesc(distance) + "至" + toName;
			}
			return "步行" + CalculateUtil.getLengDesc(distance) + "至" + toName;
		case 2:
			return "从 " + name + " 出发";
		case 3:
			return "到达 " + name;
		case 4:
			return "打车到" + toName;
		default:
			return CarNaviLauncher.formatLineName(name) + "(" + (stationCount - 1) + "站)";
		}
	}

	// 与getDescription相同，另外处理上车、下车
	public String getFullDescription() {
		switch (actionType) {
		case 0:
			if (walkType == 2) {
				return "站内换乘" + CalculateUtil.getLengDesc(distance) + "至" + toName;
			}
			return "步行" + CalculateUtil.getLengDesc(distance) + "至" + toName;
		case 2:
			return "从 " + name + " 出发";
		case 3:
			return "到达 " + name;
		case 4:
			return "打车到" + toName;
		case 8:
		case 10:
			return fromName + " 上车";
		case 9:
		case 11:
			return toName + " 下车";
		default:
			return CarNaviLauncher.formatLineName(name) + "(" + (stationCount - 1) + "站)";
		}
	}

	/**
	 * Taxi steps show a fare only when cost is positive, so cost 25 gives "约25元". Walk, departure
	 * and arrival steps have no detail.
	 */
	public String getDetail() {
		switch (actionType) {
		case 0:
		case 2:
		case 3:
			return "";
		case 4:
			if (cost > 0) {
				return "约" + cost + "元";
			}
			return "";
		default:
			return buildStationDetail();
		}
	}

	// 与getDetail相同，上车、下车时没有详情
	public String getFullDetail() {
		switch (actionType) {
		case 0:
		case 2:
		case 3:
			return "";
		case 4:
			if (cost > 0) {
				return "约" + cost + "元";
			}
			return "";
		case 8:
		case 9:
		case 10:
		case 11:
			return "";
		default:
			return buildStationDetail();
		}
	}

	// 起止站，有地铁出口时附在后面
	private String buildStationDetail() {
		String detail = fromName + "→" + toName;
		// Both the section and its exit must be present. A null or empty formatted exit name
		// leaves the plain from→to text.
		if (subwaySection != null && subwaySection.subway_outport != null) {
			String exitName = StationNameFormatter.formatStation(subwaySection.subway_outport.name, true);
			if (exitName != null && !exitName.equals("")) {
				detail = detail + StationNameFormatter.formatStation(subwaySection.subway_outport.name, true);
			}
		}
		return detail;
	}

}
