/*
 * Feeds a grid of search-category cells, each showing an IconArea's displayName as its label and
 * an icon chosen from that entry's name. The constructor keeps the caller's list by reference, and
 * getView reads rows from it by position, recycling cell views through an IconViewHolder stored in
 * each view's tag. Icons come from a fixed table in bindIcon, so the picture follows name while
 * the visible text follows displayName.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.search.model.AroundSearchInfo;

import java.util.ArrayList;

public class AroundIconAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AroundSearchInfo.IconArea> icons;

    public AroundIconAdapter(Context context, ArrayList<AroundSearchInfo.IconArea> icons) {
        this.context = context;
        // A null or empty list leaves icons null, which getCount reports as zero rows.
        if (icons != null && icons.size() > 0) {
            this.icons = icons;
        }
    }

    @Override
    public int getCount() {
        return icons != null && icons.size() > 0 ? (icons.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the IconArea, so callers read the entry from the
        // list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IconViewHolder holder = null;
        AroundSearchInfo.IconArea info = icons.get(position);
        // A fresh cell is inflated without a parent and its two child views are cached in the tag;
        // a recycled cell gets its holder back from the tag and skips the lookups.
        if (convertView == null) {
            holder = new IconViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_around_icon_gridview_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.around_icon_grid_item_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.around_icon_grid_item_iv);
            convertView.setTag(holder);
        } else {
            holder = (IconViewHolder) convertView.getTag();
        }

        holder.label.setText(info.displayName);

        bindIcon(holder.icon, info.name);

        return convertView;
    }

    /**
     * Compares name against eight fixed labels and sets the matching drawable as both background
     * and image; a name matching none sets nothing, so a recycled cell keeps the icon it last
     * showed.
     */
    private void bindIcon(ImageView img, String name) {
        if ("美食".equals(name)) {
            img.setBackgroundResource(R.drawable.icon_around_qualelin_food);
            img.setImageResource(R.drawable.icon_around_qualelin_food);
        } else if ("酒店".equals(name)) {
            img.setBackgroundResource(R.drawable.icon_around_qualelin_hotel);
            img.setImageResource(R.drawable.icon_around_qualelin_hotel);
        } else if ("娱乐".equals(name)) {
            img.setBackgroundResource(R.drawable.icon_around_leaor_yule);
            img.setImageResource(R.drawable.icon_around_leaor_yule);
        } else if ("医院".equals(name)) {
            img.setBackgroundResource(R.drawable.icon_around_qualelin_hospital);
            img.setImageResource(R.drawable.icon_around_qualelin_hospital);
        } else if ("景点".equals(name)) {
            img.setBackgroundResource(R.drawable.icon_around_qualelin_scene);
            img.setImageResource(R.drawable.icon_around_qualelin_scene);
        } else if ("银行".equals(name)) {
            img.setBackgroundResource(R.drawable.icon_around_qualelin_bank);
            img.setImageResource(R.drawable.icon_around_qualelin_bank);
        } else if ("公交地铁".equals(name)) {
            img.setBackgroundResource(R.drawable.icon_around_qualelin_bus);
            img.setImageResource(R.drawable.icon_around_qualelin_bus);
        } else if ("更多".equals(name)) {
            img.setBackgroundResource(R.drawable.icon_around_qualelin_more);
            img.setImageResource(R.drawable.icon_around_qualelin_more);
        }
    }

    public final class IconViewHolder {
        public TextView label;
        public ImageView icon;
    }
}
