/*
 * Lists route history entries, showing each item's name in a recycled row view. setItems swaps in
 * the caller's list and notifies, which through ChangeNotifyAdapter also fires the optional
 * data-changed listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravik.map.R;

import java.util.ArrayList;
import java.util.List;

public class RouteHistoryAdapter extends ChangeNotifyAdapter {
	
    private LayoutInflater inflater;
    private List<RouteHistoryItem> items = new ArrayList<RouteHistoryItem>();
   
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public RouteHistoryAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<RouteHistoryItem> md) {
        if (md != null) {
            // The caller's list is kept by reference; null is replaced with an empty list so
            // getCount never meets null.
            this.items = md;
        } else {
            this.items = new ArrayList<RouteHistoryItem>();
        }
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }
    public RouteHistoryItem getItemAt(int position) {
        // Positions at or past the end, or any position on an empty list, return null instead of
        // throwing.
        if (this.items == null || this.items.size() == 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    static class RouteViewHolder { 
        TextView addr; 
        TextView poiName;
    }

    public View getView(int position, View convertView, ViewGroup parent) { 
    	RouteViewHolder holder; 
        if (convertView == null) { 
        	// Inflated without a parent; both text views are cached in the tag, though only
        	// poiName is filled per row.
        	convertView = inflater.inflate(R.layout.route_fromto_history_lisview_item, null); 
        	holder = new RouteViewHolder(); 
        	holder.addr = (TextView) convertView.findViewById(R.id.addr);
        	holder.poiName = (TextView) convertView.findViewById(R.id.poiName);
        	convertView.setTag(holder); 
        } else { 
        	holder = (RouteViewHolder) convertView.getTag(); 
        } 
        RouteHistoryItem item = this.items.get(position);
        holder.poiName.setText(item.getName());
        return convertView; 
    } 
    
    public long getItemId(int position) {
    	return position;
    }
}
