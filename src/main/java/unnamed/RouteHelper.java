/*
 * Static helpers for the route screens: a two-part styled title, a slide-in animation, persisting
 * the last route mode and car method in a preference store, and saving and loading route history.
 * The three save*History methods copy the endpoints and method of a result into a
 * RouteHistoryItem, build a display name joined with arrows, and pass it to saveHistoryItem, which
 * sets the record id from an MD5 hex string before RouteHistoryManager2 stores it. Bus history
 * reads its endpoints from RouteHolder rather than from the result, so RouteHolder must be filled
 * first.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.animation.TranslateAnimation;

import com.ixravik.map.MapApplication;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.route.model.IBusRouteResult;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.IFootRouteResult;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteHelper {

	public static SpannableString buildTitleSpan(String pre, String post) {
		SpannableString span = new SpannableString(pre + post);
			// The prefix gets 12 dip text (true selects dip units) and a light red colour, the
			// suffix 15 dip. Example: a 2-character prefix and 3-character suffix give spans 0..2
			// and 2..5; exclusive flags keep text inserted at the edges outside a span.
			span.setSpan(new AbsoluteSizeSpan(12, true), 0, pre.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(
					new ForegroundColorSpan(Color.argb(255, 254, 174, 174)), 0,
					pre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(15, true), pre.length(),
					(pre + post).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

    public static TranslateAnimation createSlideInAnimation() {
        // Moves up from one full own height below to its place, with X unchanged, over 300 ms.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(300);
        return anim;
    }

    /**
     * 上次使用的路线类型
     */
    public static RouteType loadLastRouteType() {
        MapSharePreference preference = new MapSharePreference(MapSharePreference.SharePreferenceName.user_route_method_info);
        // Stored ints map to 0 bus, 1 car and 2 on foot, so the round trip with saveLastRouteType
        // holds only while RouteType values follow that mapping; a missing or unknown value yields
        // CAR.
        int lastRouteType = preference.getIntValue(MapSharePreference.SharePreferenceKeyEnum.last_route_type, RouteType.CAR.getValue());
        switch (lastRouteType) {
            case 0:
                return RouteType.BUS;
            case 1:
                return RouteType.CAR;
            case 2:
                return RouteType.ONFOOT;
            default:
                return RouteType.CAR;
        }
    }

    /**
     * 保存type
     */
    public static void saveLastRouteType(RouteType type) {
        MapSharePreference preference = new MapSharePreference(MapSharePreference.SharePreferenceName.user_route_method_info);
        preference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.last_route_type, type.getValue());
    }

    /**
     * Returned by loadCarMethod when no car method has been stored.
     */
    private static final String DEFAULT_CAR_METHOD = "6";

    /**
     * 读取上一次开车路线的方案
     */
    public static String loadCarMethod() {
        MapSharePreference preference = new MapSharePreference(MapSharePreference.SharePreferenceName.user_route_method_info);
        return preference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.car_method, DEFAULT_CAR_METHOD);
    }

    /**
     * @param carMethod 保存车的规划方案
     */
    public static void saveCarMethod(String carMethod) {
        MapSharePreference preference = new MapSharePreference(MapSharePreference.SharePreferenceName.user_route_method_info);
        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.car_method, carMethod);
    }

    //------------------------------------------路线历史----------------------------------------------------------//

    /**
     * 读取历史
     */
    public static List<RouteHistoryItem> loadHistory(RouteType routeType) {

        RouteHistoryManager2 manager2 = RouteHistoryManager2.getInstance(MapApplication.getContext());
        // Results come back newest first, as queryByType orders them.
        return manager2.queryByType(routeType.getValue());
    }

    /**
     * 清空历史
     */
    public static void clearHistory(RouteType routeType){
        RouteHistoryManager2 manager2 = RouteHistoryManager2.getInstance(MapApplication.getContext());
        manager2.deleteByType(routeType.getValue());
    }

    /**
     * 保存车历史
     */
    public static void saveCarHistory(ICarRouteResult carRouteResult) {
        if (carRouteResult == null) {
            return;
        }
        // The endpoints are cloned, so the stored coordinates and JSON come from copies; both
        // endpoints must be non-null.
        POI fromPOI = carRouteResult.getFromPOI().clone();
        POI toPOI = carRouteResult.getToPOI().clone();
        RouteHistoryItem item = new RouteHistoryItem();
        item.setType(RouteType.CAR.getValue());
        item.setFromX(fromPOI.getPoint().x);
        item.setFromY(fromPOI.getPoint().y);
        item.setToX(toPOI.getPoint().x);
        item.setToY(toPOI.getPoint().y);
        item.setMethod(carRouteResult.getMethod());
        item.setFromPoiJson(RouteHistoryItem.toJson(fromPOI));
        item.setToPoiJson(RouteHistoryItem.toJson(toPOI));
        String name;
        // With mid points the name reads start→mid1→mid2→end and the mid POIs are also stored as a
        // JSON array. On JSONException the trace is printed and the item is still saved without
        // name or mid-point JSON.
        if (carRouteResult.hasMidPos() && carRouteResult.getMidPOIs() != null && carRouteResult.getMidPOIs().size() > 0) {
            try {
                List<POI> midPOIList = carRouteResult.getMidPOIs();
                name = "";
                JSONArray array = new JSONArray();
                for (POI poi : midPOIList) {
                    // The first mid name gets no leading arrow; later ones are appended after an
                    // arrow.
                    name = name.length() == 0 ? poi.getName() : name + "→" + poi.getName();
                    String p = RouteHistoryItem.toJson(poi);
                    JSONObject jsonObject = new JSONObject(p);
                    array.put(jsonObject);
                }
                item.setMidPoisJson(array.toString());
                name = fromPOI.getName() + "→" + name + "→" + toPOI.getName();
                item.setName(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            name = fromPOI.getName() + "→" + toPOI.getName();
            item.setName(name);
        }
        saveHistoryItem(item);
    }

    /**
     * 保存公交历史
     */
    public static void saveBusHistory( IBusRouteResult busRouteResult) {
        if (busRouteResult == null) {
            return;
        }
        // Endpoints come from the RouteHolder statics, not from busRouteResult; both must be set
        // and non-null.
        POI fromPOI = RouteHolder.startPOI;
        POI endPOI = RouteHolder.endPOI;
        RouteHistoryItem item = new RouteHistoryItem();
        item.setType(RouteType.BUS.getValue());
        item.setFromX(fromPOI.getPoint().x);
        item.setFromY(fromPOI.getPoint().y);
        item.setToX(endPOI.getPoint().x);
        item.setToY(endPOI.getPoint().y);
        item.setMethod(busRouteResult.getMethod());
        item.setFromPoiJson(RouteHistoryItem.toJson(fromPOI));
        item.setToPoiJson(RouteHistoryItem.toJson(endPOI));
        String name = fromPOI.getName() + "→" + endPOI.getName();
        item.setName(name);
        saveHistoryItem(item);
    }

    /**
     * 保存步行路线历史
     */
    public static void saveFootHistory(IFootRouteResult walkRouteResult) {
        if (walkRouteResult == null) {
            return;
        }
        // Unlike the car path, these POIs are serialised without cloning.
        POI fromPOI = walkRouteResult.getFromPOI();
        POI endPOI = walkRouteResult.getToPOI();
        RouteHistoryItem item = new RouteHistoryItem();
        item.setType(RouteType.ONFOOT.getValue());
        item.setFromX(fromPOI.getPoint().x);
        item.setFromY(fromPOI.getPoint().y);
        item.setToX(endPOI.getPoint().x);
        item.setToY(endPOI.getPoint().y);
        item.setMethod(walkRouteResult.getMethod());
        item.setFromPoiJson(RouteHistoryItem.toJson(fromPOI));
        item.setToPoiJson(RouteHistoryItem.toJson(endPOI));
        String name = fromPOI.getName() + "→" + endPOI.getName();
        item.setName(name);
        saveHistoryItem(item);
    }

    private static void saveHistoryItem(RouteHistoryItem item) {
        // The id depends only on name, method and mode. Routes of one mode with the same endpoint
        // names and method replace each other, whatever their coordinates.
        String id = md5Hex(item.getName() + item.getMethod() + item.getType());
        // Example: name "A→B", method "6" and type 1 hash the string "A→B61".
        item.setId(id);
        RouteHistoryManager2.getInstance(MapApplication.getContext()).saveRecord(item);
    }

    /**
     * Returns the digest as lowercase hex, two characters per byte, so 16 MD5 bytes give 32
     * characters. If MD5 is unavailable, md5 stays null and the empty string is returned.
     */
    public static String md5Hex(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(inStr.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.log(e);
        }
        if(md5!=null){
            byte[] bytes = md5.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // toHexString of a value in 0..255 yields one or two characters; one-character
                // results such as "a" for 0x0A get a leading zero, giving "0a".
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    hexValue.append("0");
                    hexValue.append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    hexValue.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
            return hexValue.toString();
        }
        return "";
    }
}
