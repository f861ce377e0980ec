/*
 * Builds a station label by removing every 出 character from the name and appending an entry or
 * exit suffix; null, and on exit the bare name 出口, give an empty string.
 */
package unnamed;

public class StationNameFormatter {

	/**
	 * 去掉站名中的“出”字后加上进站或出站的描述
	 * 
	 * @param station
	 * @param isExit
	 *            是否出站
	 */
	public static String formatStation(String station, boolean isExit) {
		if (isExit) {
			if (station == null)
				return "";
			if (station.equals("出口"))
				return "";
			station = station.replace("出", "") + "出站";
			return station;
		} else {
			if (station == null)
				return "";
			station = station.replace("出", "") + "进站";
			return station;
		}
	}
}
