/*
 * Backs a search-suggestion list: it holds PoiRecord entries and renders each as a row with an
 * icon picked from the record's id and type, the name highlighted against the current keyword, and
 * an optional distance, type label, address and action button. getView fills one recyclable row
 * layout for every entry. createItemView builds a fresh row whose layout follows getItemViewType:
 * a plain row, a grid of child entries capped at two rows, or one line of child chips trimmed to
 * the screen width. Child clicks go out through OnPoiSelectedListener, and the plain row's button
 * uses SearchTipClickListener. Keyword, text color and listener are read on every render, so set
 * them before rows are built.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.search.widget.PosSearchView;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final LayoutInflater inflater;
    private List<PoiRecord> items = new ArrayList<>();
    /**
     * -1 means keep the title color from the layout; any other value is applied to every title in
     * both getView and createItemView.
     */
    private int textColor = -1;
    /**
     * Passed with each name to SearchDialogHelper.highlightText, so rows built after a change use
     * the new query.
     */
    private String keyword;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private SearchFilter filter;
    private boolean showChildren = true;
    private OnPoiSelectedListener listener = null;
    private boolean allowChildren = true;
    /**
     * Both this and searchType are handed unchanged to each SearchTipClickListener built for plain
     * rows in createItemView.
     */
    private PosSearchView searchView;
    private int searchType;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SuggestionAdapter(Context context, List<PoiRecord> items, boolean showChildren, PosSearchView searchView, int searchType) {
        this.context = context;
        // The list is stored by reference, so later changes by the caller appear after the next
        // notify; a null list gives getCount 0, but the other accessors index it directly.
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showChildren = showChildren;
        this.searchView = searchView;
        this.searchType = searchType;
    }

    public SuggestionAdapter(Context context, List<PoiRecord> items, boolean show, boolean allowChildren, PosSearchView searchView, int searchType) {
        // Delegates the shared setup, then replaces the default of true for allowChildren.
        this(context, items, show, searchView, searchType);
        this.allowChildren = allowChildren;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setListener(OnPoiSelectedListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids are not stable when the list changes.
        return position;
    }

    public PoiRecord getItemAt(int position) {
        // Out-of-range positions give null here, while getItemViewType, getView and createItemView
        // call items.get directly and throw instead.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public int getItemViewType(int position) {
        PoiRecord poi = items.get(position);
        // Rows without children are type 0; rows with children are type 3 when the poi id is empty
        // and 1 otherwise. For example, a record with two children and an empty id gives 3, which
        // selects the one-line chip layout in createItemView.
        if (poi.getChildren() == null || poi.getChildren().size() <= 0) {
            return 0;
        } else if (TextUtils.isEmpty(poi.getPoiId())) {
            return 3;
        } else {
            return 1;
        }
    }

    public int getViewTypeCount() {
        // Four keeps the values 0, 1 and 3 returned above below the count, as ListView requires
        // view types to be less than this.
        return 4;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        // Every row is clickable as a whole, including rows that carry children.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PoiRecord poi = items.get(position);
        ViewHolder holder;

        // Views are looked up once and kept in the tag; the icon, distance, type, address and
        // button are set on every call, so a recycled row does not keep the previous entry's
        // content.
        if (convertView == null) {
            holder = new ViewHolder();
            // Every view type inflates this same layout here; the type-specific layouts are used
            // only by createItemView.
            convertView = inflater.inflate(R.layout.search_dialog_listview_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            holder.addressView = (TextView) convertView.findViewById(R.id.addr);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_view);
            holder.plusButton = (Button) convertView.findViewById(R.id.img_plus_view);
            holder.distanceView = (TextView) convertView.findViewById(R.id.distance);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 根据 poi 的类型设置图标
        if (TextUtils.isEmpty(poi.getPoiId())) {
            holder.iconView.setImageResource(R.drawable.default_generalsearch_sugg_searchicon_normal);
        } else {
            if (poi.getPoiType() == 2) { // 公交
                holder.iconView.setImageResource(R.drawable.default_generalsearch_sugg_busstationicon_normal);
            } else if (poi.getPoiType() == 3) { // 公交线
                holder.iconView.setImageResource(R.drawable.default_generalsearch_sugg_buslineicon_normal);
            } else if (poi.getPoiType() == 1) {
                holder.iconView.setImageResource(R.drawable.search_sugg_tqueryicon_normal);
            } else {
                holder.iconView.setImageResource(R.drawable.search_sugg_tqueryicon_normal);
            }
        }
        holder.iconView.setVisibility(View.VISIBLE);

        if (textColor != -1) {
            holder.titleView.setTextColor(textColor);
        }

        holder.titleView.setText(SearchDialogHelper.highlightText(poi.getName(), keyword));

        // 距离信息
        if (poi.getLongitude() >= 0 && poi.getLatitude() >= 0 && hasLocation()) {
            double distance;
            try {
                // Without the service the distance stays 0, which the check below turns into a
                // hidden field.
                if (AppContextHolder.getService(5) != null) {
                    Location loc = AppContextHolder.LocationHolder.getInstance().getLastLocation();
                    // tip records keep the longitude as latitude and the latitude as longitude (PosSearchView)
                    distance = SearchDialogHelper.distanceMeters(
                            poi.getLongitude(),
                            poi.getLatitude(),
                            loc.getLatitude(),
                            loc.getLongitude()
                    );
                } else {
                    distance = 0;
                }
                if (distance > 0) {
                    // The cast truncates the fraction before formatting, so 1234.9 is shown as
                    // 1234.
                    holder.distanceView.setText(SearchDialogHelper.formatDistance((int) distance));
                    holder.distanceView.setVisibility(View.VISIBLE);
                } else {
                    holder.distanceView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.distanceView.setVisibility(View.GONE);
            }
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }

        // 类型标签
        if (!TextUtils.isEmpty(poi.getTypeLabel())) {
            holder.typeView.setVisibility(View.VISIBLE);
            holder.typeView.setText(poi.getTypeLabel() + "\uff65");
        } else {
            holder.typeView.setVisibility(View.GONE);
        }

        // 地址信息
        if (!TextUtils.isEmpty(poi.getCustomAddress())) {
            holder.addressView.setVisibility(View.VISIBLE);
            holder.addressView.setText(poi.getCustomAddress());
            holder.addressView.setTextColor(poi.getCustomAddressColor());
        } else {
            // The fallback order is display address, then the district alone when the address mode
            // is 1, then the city, then city and district joined by a hyphen. With city A and
            // district B and no display address this gives A-B.
            String address = "";
            if (!TextUtils.isEmpty(poi.getDisplayAddress())) {
                address = poi.getDisplayAddress();
            } else if (1 == poi.getAddressMode()) {
                address = poi.getDistrict();
            } else if (TextUtils.isEmpty(poi.getDistrict())) {
                address = poi.getCity();
            } else {
                address = poi.getCity() + "-" + poi.getDistrict();
            }
            // The address is hidden when it is null, blank or equal to the name, so a row never
            // repeats its title; the null check covers the mode-1 case where the district is null.
            if (address != null && !address.equals(poi.getName()) && !"".equals(address.trim())) {
                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressView.setText(address);
                holder.addressView.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                holder.addressView.setVisibility(View.GONE);
            }
        }

        // 自定义加号文字
        if (!TextUtils.isEmpty(poi.getButtonText())) {
            holder.plusButton.setVisibility(View.VISIBLE);
            holder.plusButton.setText(poi.getButtonText());
            holder.plusButton.setBackgroundResource(0);
        } else {
            holder.plusButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Builds a new row on each call without recycling. A ChildAdapter is built even for type 0,
     * where a null child list leaves its count at 0.
     */
    public View createItemView(int position) {
        View view;
        int viewType = getItemViewType(position);
        final PoiRecord poi = items.get(position);
        final ChildAdapter childAdapter = new ChildAdapter(poi.getChildren(), inflater, context);
        float density = context.getResources().getDisplayMetrics().density;

        // Shared by every chip in the type-3 layout; each chip's tag holds its child index.
        final View.OnClickListener childClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                if (childAdapter != null) {
                    PoiRecord childPoi = null;
                    try {
                        childPoi = (PoiRecord) childAdapter.getItem(index);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    listener.onPoiSelected(childPoi);
                }
            }
        };

        ViewHolder holder = new ViewHolder();
        if (viewType == 1) {
            view = inflater.inflate(R.layout.search_dialog_listview_item_filiation, null);
            holder.gridView = (GridView) view.findViewById(R.id.search_dlg_father_gridview);
            // Columns default to 3, and the child count is cut to two full rows: 3 columns and 8
            // children show only the first 6.
            int columns = poi.getColumnCount() > 0 ? poi.getColumnCount() : 3;
            holder.gridView.setNumColumns(columns);
            if (childAdapter.count > columns * 2) {
                childAdapter.count = columns * 2;
            }
            holder.gridView.setAdapter(childAdapter);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the child straight from the record's list and marks it visible before
                    // reporting it.
                    if (poi.getChildren() != null) {
                        PoiRecord childPoi = poi.getChildren().get(position);
                        childPoi.setVisible(true);
                        listener.onPoiSelected(childPoi);
                    }
                }
            });
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.search_dialog_listview_item_filiation_tquery, null);
            holder.containerView = (LinearLayout) view.findViewById(R.id.search_dlg_father_container);
            // Usable line width is the screen minus 55dp; at density 2 and 1080 pixels this is
            // 1080 - 110 = 970.
            int screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - 55 * density);
            int width = 0;
            for (int i = 0; i < childAdapter.getCount(); i++) {
                View childView = childAdapter.createChildView(i);
                TextView tv = (TextView) childView.findViewById(R.id.child_tv);
                if (tv != null) {
                    // measure(0, 0) measures with unspecified size in both directions, giving the
                    // chip's natural width; the 8dp added matches the right margin set in
                    // createChildView.
                    tv.measure(0, 0);
                    int w = (int) (tv.getMeasuredWidth() + 8 * density);
                    width += w;
                    // The first chip is always added, even when it alone is wider than the line.
                    if (i == 0) {
                        holder.containerView.addView(childView);
                        if (tv != null) {
                            tv.setTag(Integer.valueOf(i));
                            tv.setOnClickListener(childClickListener);
                        }
                        continue;
                    }
                    // With width 970 and density 2: chips of 300, 300 and 500 overflow at 1100,
                    // leaving 970 - 600 = 370, which is over 180, so the third is narrowed to 370
                    // and added. Chips of 300, 300, 300 and 200 leave only 70, so the fourth is
                    // dropped.
                    if (width > screenWidth) {
                        width -= w;
                        int lastAvailableWidth = screenWidth - width;
                        if (lastAvailableWidth > 90 * density) {
                            tv.setWidth(lastAvailableWidth);
                            holder.containerView.addView(childView);
                            tv.setTag(Integer.valueOf(i));
                            tv.setOnClickListener(childClickListener);
                        }
                        // Stops at the first overflow, so later chips are skipped even if they are
                        // narrower.
                        break;
                    }
                    holder.containerView.addView(childView);
                    if (tv != null) {
                        tv.setTag(Integer.valueOf(i));
                        tv.setOnClickListener(childClickListener);
                    }
                }
            }
        } else {
            // Type 0 uses this layout, which has no child container.
            view = inflater.inflate(R.layout.search_dialog_listview_item_add, null);
        }

        // Looked up after the type-specific inflate; of these views only infoView is null-checked
        // below.
        holder.titleView = (TextView) view.findViewById(R.id.text);
        holder.infoView = (TextView) view.findViewById(R.id.text_info);
        holder.addressView = (TextView) view.findViewById(R.id.addr);
        holder.iconView = (ImageView) view.findViewById(R.id.img_view);
        holder.plusButton = (Button) view.findViewById(R.id.img_plus_view);
        holder.distanceView = (TextView) view.findViewById(R.id.distance);
        holder.typeView = (TextView) view.findViewById(R.id.tv_type);
        view.setTag(holder);

        // 图标设置
        if (TextUtils.isEmpty(poi.getPoiId())) {
            holder.iconView.setImageResource(R.drawable.default_generalsearch_sugg_searchicon_normal);
        } else {
            if (poi.getPoiType() == 2) { // 公交
                holder.iconView.setImageResource(R.drawable.default_generalsearch_sugg_busstationicon_normal);
            } else if (poi.getPoiType() == 3) { // 公交线
                holder.iconView.setImageResource(R.drawable.default_generalsearch_sugg_buslineicon_normal);
            } else if (poi.getPoiType() == 1) {
                holder.iconView.setImageResource(R.drawable.search_sugg_tqueryicon_normal);
            } else {
                holder.iconView.setImageResource(R.drawable.search_sugg_tqueryicon_normal);
            }
        }
        holder.iconView.setVisibility(View.VISIBLE);

        if (textColor != -1) {
            holder.titleView.setTextColor(textColor);
        }
        holder.titleView.setText(SearchDialogHelper.highlightText(poi.getName(), keyword));

        // 副标题
        if (holder.infoView != null) {
            if (!TextUtils.isEmpty(poi.getInfoText())) {
                holder.infoView.setText(poi.getInfoText());
                holder.infoView.setVisibility(View.VISIBLE);
                // Title and info must fit the screen minus 120dp. At density 2 and 1080 pixels
                // that is 840; a 700 title and 200 info total 900, so the title is narrowed to 840
                // - 200 - 4 = 636.
                int screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - 120 * density);
                holder.infoView.measure(0, 0);
                holder.titleView.measure(0, 0);
                int viewWidth = holder.titleView.getMeasuredWidth();
                int infoWidth = holder.infoView.getMeasuredWidth();
                if (viewWidth + infoWidth > screenWidth) {
                    holder.titleView.setWidth(screenWidth - infoWidth - (int) (2 * density));
                }
            } else {
                holder.infoView.setVisibility(View.GONE);
            }
        }

        // 自定义加号文字
        if (!TextUtils.isEmpty(poi.getButtonText())) {
            holder.plusButton.setText(poi.getButtonText());
            holder.plusButton.setBackgroundResource(0);
            holder.plusButton.setOnClickListener(null);
        } else if (viewType == 0) {
            holder.plusButton.setTag(SearchDialogHelper.highlightText(poi.getName(), keyword));
            holder.plusButton.setOnClickListener(new SearchTipClickListener(poi, searchView, position, searchType));
        }

        // 距离显示
        if (poi.getLongitude() >= 0 && poi.getLatitude() >= 0 && hasLocation()) {
            double distance;
            try {
                distance = 0;
                if (AppContextHolder.getService(5) != null) {
                    Location loc = AppContextHolder.LocationHolder.getInstance().getLastLocation();
                    // tip records keep the longitude as latitude and the latitude as longitude (PosSearchView)
                    distance = SearchDialogHelper.distanceMeters(
                            poi.getLongitude(),
                            poi.getLatitude(),
                            loc.getLatitude(),
                            loc.getLongitude()
                    );
                }
                if (distance > 0) {
                    holder.distanceView.setText(SearchDialogHelper.formatDistance((int) distance));
                    holder.distanceView.setVisibility(View.VISIBLE);
                } else {
                    holder.distanceView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.distanceView.setVisibility(View.GONE);
            }
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }

        // 类型标签
        if (!TextUtils.isEmpty(poi.getTypeLabel())) {
            holder.typeView.setVisibility(View.VISIBLE);
            holder.typeView.setText(poi.getTypeLabel() + "\uff65");
        } else {
            holder.typeView.setVisibility(View.GONE);
        }

        // 地址信息
        if (!TextUtils.isEmpty(poi.getCustomAddress())) {
            holder.addressView.setVisibility(View.VISIBLE);
            holder.addressView.setText(poi.getCustomAddress());
            holder.addressView.setTextColor(poi.getCustomAddressColor());
        } else {
            String address = "";
            if (!TextUtils.isEmpty(poi.getDisplayAddress())) {
                address = poi.getDisplayAddress();
            } else if (1 == poi.getAddressMode()) {
                address = poi.getDistrict();
            } else if (TextUtils.isEmpty(poi.getDistrict())) {
                address = poi.getCity();
            } else {
                address = poi.getCity() + "-" + poi.getDistrict();
            }
            if (address != null && !address.equals(poi.getName()) && !"".equals(address.trim())) {
                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressView.setText(address);
                holder.addressView.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                holder.addressView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private boolean hasLocation() {
        // True when service 5 is available; both render methods skip the distance when it is not.
        return AppContextHolder.getService(5) != null;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter();
        }
        return filter;
    }

    public interface OnPoiSelectedListener {
        void onPoiSelected(PoiRecord poi);
    }

    /**
     * Holds views for both render paths: gridView is set only for type 1, containerView only for
     * type 3, and infoView only by createItemView.
     */
    public static class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public TextView addressView;
        public TextView infoView;
        public Button plusButton;
        public TextView distanceView;
        public GridView gridView;
        public LinearLayout containerView;
        public TextView typeView;
    }

    /**
     * Supplies child entries both as a GridView adapter and as one-off chip views for the one-line
     * layout.
     */
    public static class ChildAdapter extends BaseAdapter {
        /**
         * Public so callers can lower it below the list size; the grid then shows only the first
         * count entries.
         */
        public int count;
        private List<PoiRecord> items = null;
        private Context context = null;
        private LayoutInflater inflater = null;

        public ChildAdapter(List<PoiRecord> items, LayoutInflater inflater, Context context) {
            this.items = items;
            this.context = context;
            this.inflater = inflater;
            // A null list leaves count at 0, so the grid shows nothing and the chip loop never
            // runs.
            if (items != null) {
                count = items.size();
            }
        }

        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            // No bounds check, so an index past the list throws; childClickListener catches this.
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call and ignores convertView. The label is the short
            // name, else the name, else empty.
            View view = inflater.inflate(R.layout.search_dialog_listview_item_filiation_child, null);
            TextView tv = (TextView) view.findViewById(R.id.child_tv);
            if (!TextUtils.isEmpty(items.get(position).getShortName())) {
                tv.setText(items.get(position).getShortName());
            } else if (!TextUtils.isEmpty(items.get(position).getName())) {
                tv.setText(items.get(position).getName());
            } else {
                tv.setText("");
            }
            return view;
        }

        /**
         * Builds a chip with fixed dp sizes, each rounded by adding 0.5: at density 2.5 the height
         * is 32 * 2.5 + 0.5 = 80.5, stored as 80.
         */
        public View createChildView(int position) {
            View view = inflater.inflate(R.layout.search_dialog_listview_item_filiation_child, null);
            TextView tv = (TextView) view.findViewById(R.id.child_tv);
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) (32 * density + 0.5f)
            );
            // This 8dp right margin is the spacing createItemView adds to each measured chip
            // width.
            params.setMargins(0, 0, (int) (8 * density + 0.5f), 0);
            tv.setLayoutParams(params);
            int padding = (int) (16 * density + 0.5f);
            tv.setPadding(padding, 0, padding, 0);
            if (!TextUtils.isEmpty(items.get(position).getShortName())) {
                tv.setText(items.get(position).getShortName());
            } else if (!TextUtils.isEmpty(items.get(position).getName())) {
                tv.setText(items.get(position).getName());
            } else {
                tv.setText("");
            }
            return view;
        }
    }

    /**
     * Runs no matching: the published results are always the adapter's current list.
     */
    class SearchFilter extends Filter {
        protected FilterResults performFiltering(CharSequence search) {
            FilterResults results = new FilterResults();
            // The search text is ignored and the same list object is returned with its size.
            results.values = items;
            results.count = items.size();
            return results;
        }

        protected void publishResults(CharSequence search, FilterResults results) {
            items = (ArrayList<PoiRecord>) results.values;
            // A non-empty result refreshes the rows; an empty one marks the data invalid.
            if (results.count > 0) {
                SuggestionAdapter.this.notifyDataSetChanged();
            } else {
                SuggestionAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
