/*
 * Shows a flat list of city search results, each in a CitySearchChildView that is given the
 * handler. setCities replaces the list and refreshes it. getView marks the city matching the
 * location read at construction and picks the tip icon by state. The click and check handlers do
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.R;
import com.ixravik.settings.offlinemap.view.CitySearchChildView;

import java.util.ArrayList;
import java.util.List;

public class CitySearchAdapter extends BaseAdapter implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Context context;
    private List<CityInfo> cities = new ArrayList<CityInfo>();
    private Handler handler = null;
    /**
     * Read once when the adapter is created.
     */
    private GeoPoint currentLocation = AppContextHolder.getCurrentLocation();

    public CitySearchAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Always clears first, so null or an empty list leaves the adapter empty rather than
     * unchanged.
     */
    public void setCities(List<CityInfo> cities) {
        this.cities.clear();
        if (cities != null && cities.size() > 0) {
            this.cities.addAll(cities);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = new CitySearchChildView(context, handler);
            holder.view = convertView;
            convertView.setTag(holder);
        }

        CityInfo cityInfo = cities.get(position);
        CitySearchChildView cView = (CitySearchChildView) holder.view;
        // Reset to hidden because the row may be recycled from another city.
        cView.localCityText.setVisibility(View.GONE);
        if (currentLocation != null) {
            if (currentLocation.getCity().equals(cityInfo.cityName)) {
                cView.localCityText.setVisibility(View.VISIBLE);
            }
        }
        cView.setMapCity(cityInfo);
        // States 5 and 6 get the not-downloaded icon, and every other state gets the downloaded
        // one.
        if (isNotDownloaded(cityInfo.state)) {
            cView.tipImage.setImageResource(R.drawable.tip_notdownload);
        } else {
            cView.tipImage.setImageResource(R.drawable.tip_downloaded);
        }
        return convertView;

    }

    /**
     * Stored as the row's tag so a recycled row is cast straight back to CitySearchChildView.
     */
    public final class ViewHolder {
        public View view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
    }

    public boolean isNotDownloaded(int state) {
        if (state == 5 || state == 6) {
            return true;
        } else {
            return false;
        }
    }
}
