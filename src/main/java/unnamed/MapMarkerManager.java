/*
 * Places numbered markers on the map of an IMMap and keeps them keyed by marker id, so they can be
 * cleared and their info windows restored. showTrackTip first removes any earlier tips. It then
 * adds a numbered tip marker at the selected marker's point and, after a reverse geocode, a second
 * marker whose bitmap holds the address and a fixed status. Three maps (plain, tip and route
 * markers) are the shared state that clear2 and hideTips empty. Tip and route markers are keyed by
 * the marker's index as a string.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.nordafen.library.util.NetworkUtil;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.core.IMMap;
import com.qualelin.api.maps.CameraUpdate;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.geocoder.GeocodeSearch;
import com.qualelin.api.services.geocoder.RegeocodeAddress;
import com.qualelin.api.services.geocoder.RegeocodeQuery;
import com.qualelin.api.services.geocoder.RegeocodeResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 地图标记管理类
 */
public class MapMarkerManager {

    private IMMap map;
    private Context context;
    /**
     * Built from the constructor's context and reused for every reverse geocode.
     */
    private GeocodeSearch geocodeSearch;
    public MapMarkerManager(IMMap map,Context context) {
        this.context=context;
        this.map=map;
        geocodeSearch = new GeocodeSearch(context);
    }

    /**
     * Markers added by addMarker2, keyed by the map's marker id.
     */
    private Map<String, Marker> markers = new HashMap<String, Marker>();

    /**
     * 采用自定义覆盖物
     */
    public Marker addMarker2(int index, Context context, LatLng position) {
        // The index is drawn on the icon and also stored as the marker's object, where
        // showTrackTip reads it back as an int.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.draggable(true);
        Bitmap bitmap = createMarkerBitmap(String.valueOf(index), context);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        Marker marker = map.getMapController().addMarker(markerOptions); // 添加到地图中
        marker.setObject(index);
        // The bitmap is recycled once the descriptor has been made from it, and the null check
        // covers getDrawingCache returning no bitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }
        markers.put(marker.getId(), marker);
        // Only the first marker added to an empty map (at the start or after clear2) moves the
        // camera: it animates to that point and keeps the current zoom.
        if (markers.size() == 1) {
            CameraPosition position2 = map.getMapController().getCameraPosition();
            float zoom = position2.zoom;
            CameraPosition cameraPosition = new CameraPosition(position, zoom, 0, 0);
            moveCameraTo(true, CameraUpdateFactory.newCameraPosition(cameraPosition), null);
        }
        return marker;
    }

    /**
     * 创建覆盖物图标
     */
    public static Bitmap createMarkerBitmap(String index, Context context) {
        // A TextView is measured without limits, laid out at its measured size, and its drawing
        // cache becomes the bitmap: the index in white, centred on the b__poi drawable.
        TextView tv = new TextView(context);
        tv.setText(index);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.b__poi));
        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.b__poi);
        tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.buildDrawingCache();
        Bitmap bitmap = tv.getDrawingCache();
        return bitmap;
    }

    /**
     * 清除覆盖物
     */
    public void clear2() {
        // Clears everything on the map controller as well as the three tracking maps, so no stale
        // marker ids remain.
        map.getMapController().clear();
        markers.clear();
        routeMarkers.clear();
        tipMarkers.clear();
    }

    private Map<String, Marker> tipMarkers = new HashMap<String, Marker>();
    private Map<String, Marker> routeMarkers = new HashMap<String, Marker>();

    /**
     * 显示地点提示
     */
    public void showTrackTip(Marker marker, Handler handler) {
        // The object must be the Integer stored by addMarker2; any other type, or null, fails at
        // this cast.
        int index = (int) marker.getObject();
        // Earlier tips are removed first, so only one marker's tips exist at a time.
        hideTips();
        // With no network a toast is shown, message 1 goes to the handler, and the method returns
        // before any tip is added.
        if (!NetworkUtil.isNetworkConnected(MapApplication.getContext())) {
            ToastHelper.showToast("网络连接异常,请检查网络配置！");
            handler.sendEmptyMessage(1);
            return;
        }
        marker.hideInfoWindow();
        LatLng latLng = marker.getPosition();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(true);
        Bitmap tipBitmap = createIndexBitmap(context, index);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(tipBitmap));
        Marker tipMarker = map.getMapController().addMarker(markerOptions);
        tipMarkers.put(String.valueOf(index), tipMarker);

        // Runs the geocode synchronously on the calling thread and expects at least one address
        // back. A failed lookup (null) leaves only the numbered tip.
        RegeocodeResult result = reverseGeocode(latLng);
        if (result == null) {
            return;
        }
        // The tip gets the marker's index, the formatted text of the first address and a fixed
        // status; its time stays null.
        MarkerTip markerTip = new MarkerTip();
        markerTip.setNumber(index);
        markerTip.setAddress(result.getRegeocodeAddressList().get(0).getFormatAddress());
        markerTip.setStatus("上班");

        Bitmap routeBitmap = createTipBitmap(context, markerTip);
        MarkerOptions markerOptions2 = new MarkerOptions();
        markerOptions2.position(latLng);
        markerOptions2.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(routeBitmap));
        Marker routeMarker = map.getMapController().addMarker(markerOptions);
        // Stored under the same index key as the tip marker, so hideTips removes both.
        routeMarkers.put(String.valueOf(index), routeMarker);

    }

    /**
     * 隐藏标记的所有地点提示
     */
    public void hideTips() {
        // Removes every tip and route marker from the map and empties both maps, then shows each
        // plain marker's info window again, undoing the hideInfoWindow call in showTrackTip.
        Iterator<Map.Entry<String, Marker>> it = tipMarkers.entrySet().iterator();
        while (it.hasNext()) {
            it.next().getValue().remove();
        }
        tipMarkers.clear();
        Iterator<Map.Entry<String, Marker>> it2 = routeMarkers.entrySet().iterator();
        while (it2.hasNext()) {
            it2.next().getValue().remove();
        }
        routeMarkers.clear();
        Iterator<Map.Entry<String, Marker>> it_markers = markers.entrySet().iterator();
        while (it_markers.hasNext()) {
            it_markers.next().getValue().showInfoWindow();
        }
    }

    /**
     * 反地理编码
     *
     * @desc : 通过经纬度获取地址名称
     */
    public RegeocodeResult reverseGeocode(LatLng latLng) {
        // The query asks for the address without POIs; any exception is printed and gives null,
        // which callers must handle.
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint);
        query.setShowPoi(false);
        RegeocodeResult result = null;
        try {
            result = geocodeSearch.getFromLocation(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inflates the tip layout, puts the index in its number field and turns the view into a bitmap
     * through BitmapUtil.
     */
    public static Bitmap createIndexBitmap(Context context, int index) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.setting_tip_track_defalut_result_map, null);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_location_munber);
        tv_number.setText(String.valueOf(index));
        Bitmap bitmap = BitmapUtil.viewToBitmap(view);
        return bitmap;
    }

    /**
     * Copies the MarkerTip's address, time, status and number into the tip layout before turning
     * it into a bitmap.
     */
    public static Bitmap createTipBitmap(Context context, MarkerTip markerTip) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.setting_track_tip_result_map, null);
        TextView tv_adress = (TextView) view.findViewById(R.id.tv_descrip);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_location_munber);
        tv_adress.setText(markerTip.getAddress());
        tv_time.setText(markerTip.getTime());
        tv_status.setText(markerTip.getStatus());
        tv_number.setText(String.valueOf(markerTip.getNumber()));
        Bitmap bitmap = BitmapUtil.viewToBitmap(view);
        return bitmap;
    }

    /**
     * Move the camera to a particular location, animated or at once.
     */
    private void moveCameraTo(boolean animated, CameraUpdate update, MapController.CancelableCallback callback) {
        // An animated move passes a duration of 1000 and the callback; an instant move ignores the
        // callback.
        if (animated) {
            map.getMapController().animateCamera(update, 1000, callback);
        } else {
            map.getMapController().moveCamera(update);
        }
    }

}
