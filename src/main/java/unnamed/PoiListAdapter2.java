/*
 * Adapts a list of POI objects for a ListView, preferring each entry's custom name and address
 * over its stored ones and adding a formatted distance. getView inflates a row once, caches its
 * child views in a PoiListHolder stored as the view's tag, and reuses that holder when the
 * ListView recycles the row. The info block under the name is shown only when an address or a
 * distance is shown.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.SavePOI;

import java.util.ArrayList;

/**
 * 本类的用途：Poi和收藏点统一展示列表ListView，适配器类
 */
public class PoiListAdapter2 extends BaseAdapter {
    /**
     * Held as passed to the constructor; a null list counts as empty in getCount and yields null
     * from getItem.
     */
    private ArrayList<POI> pois;
    private LayoutInflater inflater;

    public PoiListAdapter2(Context context, ArrayList<POI> pois) {
        this.pois = pois;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (pois != null) {
            return pois.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (pois != null) {
            return pois.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in the tag, so the findViewById
        // lookups run only once per inflated row.
        PoiListHolder holder;
        if (convertView == null) {
            holder = new PoiListHolder();
            convertView = inflater.inflate(R.layout.search_listview_select_poi_item, null);

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.addr = (TextView) convertView.findViewById(R.id.addr);
            holder.distanceText = (TextView) convertView.findViewById(R.id.poiDisNum);
            holder.distanceLayout = convertView.findViewById(R.id.distance_info_layout);
            holder.poiInfoLayout = convertView.findViewById(R.id.poi_info_layout);

            convertView.setTag(holder);
        } else {
            holder = (PoiListHolder) convertView.getTag();
        }
        // Hidden first on every bind so a recycled row never keeps the info visibility of the item
        // it showed before; the checks below turn it back on.
        holder.poiInfoLayout.setVisibility(View.GONE);

        // A null list or an out-of-range position returns the row with only its info block hidden.
        if (pois == null || position >= pois.size())
            return convertView;
        POI poi = pois.get(position);
        SavePOI savePoi = poi.as(SavePOI.class);
        String tmpName = savePoi.getCustomName();
        String tmpAddr = savePoi.getCustomAddr();
        // An empty or null custom value falls back to the stored one, e.g. custom name "" and name
        // "Cafe" shows "Cafe".
        String name = TextUtils.isEmpty(tmpName) ? savePoi.getName() : tmpName;
        String addr = TextUtils.isEmpty(tmpAddr) ? savePoi.getAddr() : tmpAddr;
        boolean needShow = false;
        holder.name.setText(name);
        if (!addr.equals("")) {
            holder.addr.setText(addr);
            holder.addr.setVisibility(View.VISIBLE);
            needShow = true;
        } else {
            holder.addr.setVisibility(View.GONE);
        }

        // A distance of exactly -100 hides the whole distance block; any other value, including 0,
        // is formatted and shown as the value followed by its unit.
        if(poi.getDistance() == -100){
            holder.distanceLayout.setVisibility(View.GONE);
        }
        else {
            holder.distanceLayout.setVisibility(View.VISIBLE);
            holder.distanceText.setVisibility(View.VISIBLE);
            String distance = DistanceUtil.formatDistance(poi.getDistance()).getValue();
            String distanceUnit = DistanceUtil.formatDistance(poi.getDistance()).getUnit();
            holder.distanceText.setText(distance + distanceUnit);
            needShow = true;
        }

        // needShow is true when the address or the distance was made visible above.
        if(needShow)
            holder.poiInfoLayout.setVisibility(View.VISIBLE);
        return convertView;
    }

    public final class PoiListHolder {
        public TextView name;
        public TextView addr;
        public TextView distanceText;
        public View distanceLayout;
        public View poiInfoLayout;
    }
}
