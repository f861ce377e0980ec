/*
 * List adapter that shows route items as numbered rows, each with the formatted address of its
 * geocode result and its status text. Rows are recycled through a ViewHolder kept in the view's
 * tag. setItems swaps the whole list and refreshes the view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravik.map.R;
import com.qualelin.api.services.geocoder.RegeocodeAddress;

import java.util.List;

/**
 * 轨迹详情列表
 *
 */
public class RouteListAdapter extends BaseAdapter {
    private List<RouteItem2> items;
    private LayoutInflater inflater = null;

    public RouteListAdapter(List<RouteItem2> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated, and its three TextViews cached in the tag, only when no recycled view
        // is offered; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.setting_track_list_iteml, null);
            holder.indexView = (TextView) convertView.findViewById(R.id.rv_index);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_adress);// 地址
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time_right);// 时间
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Numbering starts from 1, so position 0 shows 1.
        holder.indexView.setText(String.valueOf(position + 1));
        RegeocodeAddress address = items.get(position).getAddress();
        // An item with no address clears the field, so a recycled row does not keep the previous
        // item's text.
        if (address != null) {
            String addressStr = address.getFormatAddress();
            holder.addressView.setText(addressStr);
        } else {
            holder.addressView.setText("");
        }
        holder.timeView.setText(items.get(position).getStatus());
        return convertView;
    }

    static class ViewHolder {
        TextView indexView;
        TextView addressView;
        TextView timeView;
    }

    public void setItems(List<RouteItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
