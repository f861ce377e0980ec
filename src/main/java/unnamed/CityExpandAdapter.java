/*
 * Backs an expandable list of city groups for offline map downloads. It has an edit mode in which
 * groups and cities can be ticked, and the ticked cities that are not yet downloaded can be handed
 * to an OfflineMapManager. setGroups copies the groups and allocates four flag arrays indexed by
 * group position, plus child position for childChecked. The view and selection methods index those
 * arrays, so setGroups must run before anything is bound. Group-box taps go through
 * onCheckedChanged and then onClick, and single cities go through setChildChecked. Selection
 * changes post handler message 1, and downloadSelected posts message 3.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.plugin.IMPluginManager;
import com.ixravik.map.R;
import com.ixravik.settings.offlinemap.view.CityChildView;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.offlinemap.OfflineMapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityExpandAdapter extends BaseExpandableListAdapter implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Context context;
    private List<CityGroup> groups = new ArrayList<CityGroup>();
    private boolean[] groupChecked;
    /**
     * Rectangular: every row has the largest child count of any group, so shorter groups leave
     * unused slots at the end.
     */
    private boolean[][] childChecked;
    /**
     * Kept by onGroupExpanded and onGroupCollapsed, and read only to pick the arrow drawable.
     */
    private boolean[] expanded;
    /**
     * True for a group none of whose cities is in state 5 or 6. Such a group gets a disabled box
     * in edit mode and counts as selected in notifySelectionChanged.
     */
    private boolean[] groupAllDownloaded;
    public boolean editMode = false;
    private Handler handler = null;
    /**
     * Maps a city name to the child view last bound for it. Entries are only added or replaced
     * here, never removed, so a recycled view can stay mapped under earlier names.
     */
    public Map<String, DownloadCallback> cityViews = new HashMap<String, DownloadCallback>();
    /**
     * Read once when the adapter is created; later location changes do not move the local-city
     * marker.
     */
    private GeoPoint currentLocation = AppContextHolder.getCurrentLocation();

    public CityExpandAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * A null list is ignored and the old data stays. The copy into this.groups must come before
     * findMaxChildCount, which reads that field rather than the argument. All flag arrays are then
     * reallocated, so earlier ticks and expansion flags are dropped. The closing
     * setEditMode(false) needs the new arrays and is what fills groupAllDownloaded.
     */
    public void setGroups(List<CityGroup> groups) {
        if (groups == null) {
            return;
        }
        this.groups.clear();
        this.groups.addAll(groups);
        int groupcount = groups.size();
        this.notifyDataSetChanged();
        expanded = new boolean[groupcount];
        groupChecked = new boolean[groupcount];
        childChecked = new boolean[groupcount][findMaxChildCount(groupcount)];
        groupAllDownloaded = new boolean[groupcount];
        setEditMode(false);
    }

    /**
     * Ignores -1 positions and cities that count as downloaded. After storing the flag, it
     * recomputes the group flag over the group's downloadable cities only. Example: states [6, 4,
     * 5] with children 0 and 2 ticked gives true, because child 1 (state 4) is skipped.
     */
    public void setChildChecked(int groupIndex, int childIndex, boolean check) {
        if ((groupIndex == -1) || (childIndex == -1)) {
            return;
        }
        if (!isNotDownloaded(groups.get(groupIndex).cities.get(childIndex).state)) {
            return;
        }
        childChecked[groupIndex][childIndex] = check;
        boolean allChildChecked = true;
        for (int i = 0; i < groups.get(groupIndex).cities.size(); i++) {
            if (!isNotDownloaded(groups.get(groupIndex).cities.get(i).state)) {
                continue;
            }
            if (!childChecked[groupIndex][i]) {
                allChildChecked = false;
                break;
            }
        }
        groupChecked[groupIndex] = allChildChecked;
        this.notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Posts what=1 with a Boolean obj that is true only when every group is ticked or fully
     * downloaded. Example: groupChecked [true, false, false] with groupAllDownloaded [false,
     * false, true] gives false, because group 1 is neither. Nothing is posted before setGroups or
     * without a handler.
     */
    private void notifySelectionChanged() {
        if (groupChecked != null && handler != null) {
            boolean allChecked = true;
            for (int i = 0; i < groupChecked.length; i++) {
                if (!groupChecked[i] && !groupAllDownloaded[i]) {
                    allChecked = false;
                }
            }
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = allChecked ? true : false;
            msg.sendToTarget();
        }
    }

    /**
     * Clears every group and city tick, whether entering or leaving edit mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        int groupCount = groups.size();
        for (int i = 0; i < groupCount; i++) {
            groupChecked[i] = false;
            int childCount = groups.get(i).cities.size();
            boolean allChildDownload = true;
            for (int j = 0; j < childCount; j++) {
                childChecked[i][j] = false;
                if (isNotDownloaded(groups.get(i).cities.get(j).state)) {
                    allChildDownload = false;
                }
                // Assigned inside the child loop, so a group with no cities keeps its previous
                // value, which is false right after setGroups.
                groupAllDownloaded[i] = allChildDownload;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Sets every flag, including those of downloaded cities, and posts no selection message;
     * downloadSelected still skips downloaded cities.
     */
    public void setAllChecked(boolean checked) {
        int groupCount = groups.size();
        for (int i = 0; i < groupCount; i++) {
            groupChecked[i] = checked;
            int childCount = groups.get(i).cities.size();
            for (int j = 0; j < childCount; j++) {
                childChecked[i][j] = checked;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * An empty group list yields 0, which gives zero-length child rows.
     */
    private int findMaxChildCount(int groupCount) {
        int max = 0;
        for (int i = 0; i < groupCount; i++) {
            final int tempCount = groups.get(i).cities.size();
            if (tempCount >= max) {
                max = tempCount;
            }
        }
        return max;
    }

    /**
     * A tap toggles a CompoundButton before its click listener runs, so this stores the new group
     * value and onClick then copies it down. When getGroupView calls setChecked, this only
     * rewrites the value already stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Integer index = (Integer) buttonView.getTag();
        groupChecked[index] = isChecked;
    }

    /**
     * Copies the group flag to all of its cities, downloaded or not, then refreshes the list and
     * posts the selection state.
     */
    @Override
    public void onClick(View v) {
        Integer index = (Integer) v.getTag();
        int childCount = groups.get(index).cities.size();
        for (int j = 0; j < childCount; j++) {
            childChecked[index][j] = groupChecked[index];
        }
        this.notifyDataSetChanged();
        notifySelectionChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).cities.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).groupName;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A recycled row may come from another position, so the listeners and the position tag are set
     * again on every bind.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder groupHolder;
        if (convertView != null) {
            groupHolder = (GroupViewHolder) convertView.getTag();
        } else {
            groupHolder = new GroupViewHolder();
            convertView = RelativeLayout.inflate(IMPluginManager.getApplication(), R.layout.setting_offlinemap_group,
                    null);

            groupHolder.titleText = (TextView) convertView.findViewById(R.id.group_text);
            groupHolder.arrowImage = (ImageView) convertView.findViewById(R.id.group_image);
            groupHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_group);
            groupHolder.tipImage = (ImageView) convertView.findViewById(R.id.group_tip_image);
            groupHolder.sizeText = (TextView) convertView.findViewById(R.id.name_size);

            groupHolder.downloadLayout = convertView.findViewById(R.id.ll_group_down);
            groupHolder.progressText = (TextView) convertView.findViewById(R.id.download_progress_status);
            groupHolder.statusImage = (ImageView) convertView.findViewById(R.id.download_status_image);

            convertView.setTag(groupHolder);
        }
        groupHolder.checkBox.setOnCheckedChangeListener(this);
        groupHolder.checkBox.setOnClickListener(this);
        groupHolder.checkBox.setTag(groupPosition);
        // The first two positions show the sum of their cities' sizes, and the other groups show
        // their own size field. Bytes become megabytes truncated to two decimals: 5,000,000 bytes
        // is 4.768 MB, which times 100 is 476.8, cast to 476, and shown as 4.76.
        if (groupPosition == 0 || groupPosition == 1) {
            int cityCount = groups.get(groupPosition).cities.size();
            long size = 0;
            for (int i = 0; i < cityCount; i++) {
                size += groups.get(groupPosition).cities.get(i).size;
            }
            double sizeMb = (int) (size / 1024.0 / 1024.0 * 100) / 100.0;
            groupHolder.sizeText.setText("地图 " + sizeMb + " M");
        } else {
            double sizeMb = (int) (groups.get(groupPosition).size / 1024.0 / 1024.0 * 100) / 100.0;
            groupHolder.sizeText.setText("地图 " + sizeMb + " M");
        }
        String title = groups.get(groupPosition).groupName;
        groupHolder.titleText.setText(title);
        boolean isAllDownload = groupAllDownloaded[groupPosition];

        // In edit mode the box is disabled for fully downloaded groups, and the download area is
        // hidden.
        if (editMode) {
            if (isAllDownload) {
                groupHolder.checkBox.setEnabled(false);
            } else {
                groupHolder.checkBox.setEnabled(true);
            }
            int v = groupHolder.checkBox.getVisibility();
            if (v != View.VISIBLE) {
                groupHolder.checkBox.setVisibility(View.VISIBLE);
            }
            groupHolder.downloadLayout.setVisibility(View.GONE);
        } else {
            // Swaps back only when the box is still visible, so a row whose box is already hidden
            // keeps its current download-area visibility.
            int v = groupHolder.checkBox.getVisibility();
            if (v == View.VISIBLE) {
                groupHolder.checkBox.setVisibility(View.GONE);
                groupHolder.downloadLayout.setVisibility(View.VISIBLE);
            }
        }

        if (groupChecked[groupPosition]) {
            groupHolder.checkBox.setChecked(true);
        } else {
            groupHolder.checkBox.setChecked(false);
        }

        if (expanded[groupPosition]) {
            groupHolder.arrowImage.setImageDrawable(IMPluginManager.getApplication().getResources()
                    .getDrawable(R.drawable.downarrow));
        } else {
            groupHolder.arrowImage.setImageDrawable(IMPluginManager.getApplication().getResources()
                    .getDrawable(R.drawable.rightarrow));
        }
        return convertView;
    }

    public final class GroupViewHolder {
        public TextView titleText;
        public ImageView arrowImage;
        public CheckBox checkBox;
        public ImageView tipImage;
        public TextView sizeText;

        public View downloadLayout;
        public TextView progressText;
        public ImageView statusImage;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final ChildViewHolder childHolder;
        if (convertView != null) {
            childHolder = (ChildViewHolder) convertView.getTag();
        } else {
            childHolder = new ChildViewHolder();
            convertView = new CityChildView(context, this, handler);
            childHolder.view = convertView;
            convertView.setTag(childHolder);
        }
        CityInfo cityInfo;
        if (isCityGroup(groupPosition)) {
            cityInfo = groups.get(groupPosition).cities.get(childPosition);
        } else {
            cityInfo = groups.get(groupPosition).cities.get(childPosition);
        }
        CityChildView cView = (CityChildView) childHolder.view;
        if (cView == null) {
            return convertView;
        }
        // Hidden first so a recycled view drops the marker of its previous city. It is shown again
        // only when the stored location's city name equals this city's name.
        cView.localCityText.setVisibility(View.GONE);
        if (currentLocation != null) {
            if (currentLocation.getCity().equals(cityInfo.cityName)) {
                cView.localCityText.setVisibility(View.VISIBLE);
            }
        }
        cityViews.put(cityInfo.cityName, cView);
        cView.setPosition(groupPosition, childPosition);
        cView.setMapCity(cityInfo);
        // True for states 5 and 6. It enables the box in edit mode and picks the not-downloaded
        // tip icon.
        boolean isDownload = isNotDownloaded(cityInfo.state);
        if (editMode) {
            if (isDownload) {
                cView.selectCheckBox.setEnabled(true);
            } else {
                cView.selectCheckBox.setEnabled(false);
            }
            int v = cView.selectCheckBox.getVisibility();
            if (v != View.VISIBLE) {
                cView.selectCheckBox.setVisibility(View.VISIBLE);
            }
            cView.enterEditMode();
        } else {
            // As with group rows, leaving edit mode acts only when the box is still visible.
            int v = cView.selectCheckBox.getVisibility();
            if (v == View.VISIBLE) {
                cView.selectCheckBox.setVisibility(View.GONE);
                cView.exitEditMode();
            }
        }

        if (childChecked[groupPosition][childPosition]) {
            cView.selectCheckBox.setChecked(true);
        } else {
            cView.selectCheckBox.setChecked(false);
        }

        if (isDownload) {
            cView.tipImage.setImageResource(R.drawable.tip_notdownload);
        } else {
            cView.tipImage.setImageResource(R.drawable.tip_downloaded);
        }

        return convertView;
    }

    public final class ChildViewHolder {
        public View view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Records the state after super so the next getGroupView draws the down arrow.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        expanded[groupPosition] = true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        expanded[groupPosition] = false;
    }

    /**
     * Starts a download for each ticked city in state 5 or 6. A city whose call throws is printed
     * and skipped, so the rest still start. With a null manager nothing starts, but what=3 is
     * still posted. The handler must be non-null here.
     */
    public void downloadSelected(OfflineMapManager AMap) {
        int groupCount = groups.size();
        for (int i = 0; i < groupCount; i++) {
            int childCount = groups.get(i).cities.size();
            for (int j = 0; j < childCount; j++) {
                CityInfo mapCity = groups.get(i).cities.get(j);
                boolean isselected = childChecked[i][j];
                if (isNotDownloaded(mapCity.state) && isselected) {
                    String cityName = mapCity.cityName;
                    if (AMap != null) {
                        try {
                            AMap.downloadByCityName(cityName);
                        } catch (QualelinException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.sendToTarget();
    }

    private boolean isCityGroup(int groupPosition) {
        if (groupPosition > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * States 5 and 6 count as not downloaded; every other value counts as downloaded.
     */
    public boolean isNotDownloaded(int state) {
        if (state == 5 || state == 6) {
            return true;
        } else {
            return false;
        }
    }
}
