/*
 * Static state shared by the route screens: the current bus result, the start, end and via POIs,
 * and the departure time kept as text and as hour and minute fields. parseDepartureTime copies the
 * text's time into the numeric fields, and 24 and 60 stand for having no set departure.
 */
package unnamed;

import android.text.TextUtils;

import com.ixravik.map.model.POI;
import com.qualelin.api.services.route.BusRouteResult;

import java.util.List;

public class RouteHolder {
    public static BusRouteResult busRouteResult;//当前的公交结果
    public static POI startPOI;//起点

    public static POI endPOI;//终点
    public static List<POI> midPOIs;//途经点
    //默认为24小时制，意思就是现在出发，需要用就修改
    public static int departureHour = 24;
    public static int departureMinute = 60;

    public static void setDepartureHour(int departureHour) {
        RouteHolder.departureHour = departureHour;
    }

    public static void setDepartureMinute(int departureMinute) {
        RouteHolder.departureMinute = departureMinute;
    }

    public static void setBusRouteResult(BusRouteResult result) {
        busRouteResult = result;
    }

    public static void setStartPOI(POI poi) {
        startPOI = poi;
    }

    public static void setEndPOI(POI poi) {
        endPOI = poi;
    }

    public static void setMidPOIs(List<POI> poiList) {
        midPOIs = poiList;
    }

    public static void resetDeparture() {
    }

    //出发时间
    private static String departureTime;

    public static String getDepartureTime() {
        return departureTime;
    }

    public static void setDepartureTime(String value) {
        departureTime = value;
    }

    //是否有出行时间
    public static boolean hasDepartureTime() {
        // An empty value and the fixed literal below both count as having no departure time.
        return !TextUtils.isEmpty(departureTime) && !"现在出发".equals(departureTime);
    }

    //解析 departureTime,给departureHour/departureMinute赋值
    public static void parseDepartureTime() {
        if (hasDepartureTime() && departureTime.contains(" ")) {
            String timePart = departureTime.substring(departureTime.indexOf(" ") + 1);
            // The text after the first space must contain a colon with integers on both sides,
            // otherwise substring or parseInt throws. Example: "X 20:30" gives hour 20 and minute
            // 30.
            int hour = Integer.parseInt(timePart.substring(0, timePart.indexOf(":")));
            int minute = Integer.parseInt(timePart.substring(timePart.indexOf(":") + 1));
            setDepartureHour(hour);
            setDepartureMinute(minute);
        } else {
            setDepartureHour(24);
            setDepartureMinute(60);
        }
    }

    //从 departureTime 中获得时间 如：20:30
    public static String getTimePart() {
        // For "Fri 20:30" this returns "20:30", and getDatePart returns "Fri"; both return "" when
        // there is no time or no space.
        return hasDepartureTime() && departureTime.contains(" ") ? departureTime.substring(departureTime.indexOf(" ") + 1) : "";
    }

    //从 departureTime 中获得日期部分
    public static String getDatePart() {
        return hasDepartureTime() && departureTime.contains(" ") ? departureTime.substring(0, departureTime.indexOf(" ")) : "";
    }
}
