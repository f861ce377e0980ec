/*
 * Drives a three-level expandable list of offline-map city groups. Each row is a CityGroup whose
 * firstIndex picks one of six layouts in getGroupView. Selection lives in parallel boolean arrays,
 * indexed by row position minus groupOffset or childOffset, and is mirrored by name into
 * MapStateCache so it survives a rebuild. refreshData must run before the list draws, because it
 * allocates those arrays and groupExpanded. User actions go either to the OfflineMapManager
 * directly or to the Handler as Message codes.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.adcode.AdCity;
import com.nordafen.adcode.AdCodeMonitor;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.NetworkUtil;
import com.nordafen.library.util.ToastHelper;
import com.nordafen.plugin.IMPluginManager;
import com.ixravik.map.R;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.settings.offlinemap.fragment.DowloadFragment;
import com.ixravik.settings.offlinemap.view.DowLoadChildView;
import com.ixravik.settings.offlinemap.view.DowLoadGroupView;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows come only from the groups list; children are the CityInfo entries of a group. getGroupView,
 * getChildView and the check handlers all subtract an offset from the absolute row position to
 * reach the selection arrays, so the arrays and offsets must come from the same refreshData or
 * setEditMode call.
 */
public class DownloadAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate views and dialogs. showGroupDialog casts it to Activity, so it must be one.
     */
    public Context context;
    /**
     * Receives every outgoing event as a Message whose what field is the event code: 0, 1, 2, 3,
     * 4, 5, 9, 10, 11, 13 and 16 are sent from this class.
     */
    public Handler handler;
    /**
     * Holds only the confirm dialog from showConfirmDialog, so its button listeners can cancel it
     * and clear the reference.
     */
    private Dialog dialog;

    /**
     * Replaced wholesale by refreshData; list positions are the absolute group positions the
     * ExpandableListView passes in.
     */
    public List<CityGroup> groups = new ArrayList<CityGroup>();
    /**
     * Indexed by absolute group position and sized to the group list in refreshData; it only
     * decides which arrow image a group row shows.
     */
    private boolean[] groupExpanded;
    /**
     * One entry per row starting at groupOffset, so group position p maps to index p -
     * groupOffset.
     */
    public boolean[] cityChecked;
    /**
     * One entry per group starting at childOffset; true when all of that group's children are
     * checked.
     */
    public boolean[] groupChecked;
    /**
     * Rows match groupChecked; columns are child indexes and are bounded by maxChildCount.
     */
    public boolean[][] childChecked;
    public boolean cityEditMode = false;//二级目录编辑状态
    public boolean childEditMode = false;//三级目录编辑状态
    public boolean allCitiesSelected = false;//全部选择状态
    public boolean allChildSelected = false;//全部选择状态
    /**
     * Set by refreshData to downloadingCount + 2, or 1 when that count is zero.
     */
    public int childOffset = 0;//组view在子列表中的偏移
    public int groupOffset = 0;//组view二级目录中的偏移
    public int cityCount = 0;
    /**
     * First set to downloadedCount, then replaced in refreshData by the largest child-list size;
     * it is the column count of childChecked.
     */
    public int maxChildCount = 0;//数据统计，最大子条目个数

    /**
     * Filled in getGroupView for layout 4 rows and keyed by group name; removeCityView deletes
     * entries.
     */
    public Map<String, DownloadCallback> cityViews = new HashMap<String, DownloadCallback>();

    /**
     * Keys are names of groups the user has expanded. restoreExpandState only tests whether a name
     * is present, so the stored integer is never read back.
     */
    private Map<String, Integer> expandedGroupPositions = new HashMap<String, Integer>();

    /**
     * Read once when the adapter is built; later location changes do not reach the "local city"
     * marker.
     */
    GeoPoint currentLocation = AppContextHolder.getLocation();

    public DownloadAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * One list row per CityGroup, title rows included.
     */
    public int getGroupCount() {
        return this.groups.size();
    }

    /**
     * Title and non-expanding rows have a null cities list and report zero children.
     */
    public int getChildrenCount(int groupPosition) {
        List<CityInfo> cities = this.groups.get(groupPosition).cities;
        if (cities == null)
            return 0;
        return cities.size();
    }

    /**
     * Returns the name, not the CityGroup; code that needs the object reads groups directly.
     */
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition).groupName;
    }

    /**
     * Ids are positions, matching hasStableIds returning false.
     */
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    /**
     * Binds one group row. A recycled view keeps whatever visibility it had before, so every
     * optional widget is first reset to its hidden default. The switch on firstIndex then turns on
     * only what that layout needs.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // The holder only caches the view itself; the tag lets a recycled convertView be reused
        // without building a new DowLoadGroupView.
        if (convertView == null) {
            convertView = new DowLoadGroupView(this.context, this);
            holder = new GroupHolder();
            holder.groupView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        DowLoadGroupView groupView = (DowLoadGroupView) holder.groupView;
        groupView.titleLayout.setVisibility(View.GONE);
        groupView.groupLayout.setVisibility(View.GONE);
        groupView.groupDownLayout.setVisibility(View.INVISIBLE);
        groupView.groupImage.setVisibility(View.GONE);//指示三角形图片
        groupView.multiChoiceText.setVisibility(View.GONE);
        groupView.multiChoiceLayout.setVisibility(View.GONE);
        groupView.selectGroupCheckBox.setVisibility(View.GONE);
        groupView.localCityText.setVisibility(View.GONE);

        // The size text and tip image are visible by default; only layout 5 hides them again.
        groupView.nameSizeText.setVisibility(View.VISIBLE);//城市大小
        groupView.groupTipImage.setVisibility(View.VISIBLE);

        // Clickability is restored here because layouts 1 and 5 switch the group layout off and
        // layout 4 switches the checkbox off.
        groupView.groupLayout.setClickable(true);
        groupView.selectGroupCheckBox.setClickable(true);
        final CityGroup cityGroup = this.groups.get(groupPosition);
        // firstIndex values 0 to 5 select the layout; any other value leaves the row with only the
        // defaults set above.
        int flag = cityGroup.firstIndex;
        groupView.setData(cityGroup);
        groupView.setGroupPosition(groupPosition);
        final String groupName = cityGroup.groupName;

        switch (flag){
            // Plain title row: header text, with the group code placed in the multi-choice text,
            // which stays hidden.
            case (0):
                groupView.titleLayout.setVisibility(View.VISIBLE);
                groupView.titleText.setText(groupName);
                groupView.multiChoiceText.setText(cityGroup.groupCode);
                break;
            // Title row for the section whose rows use cityChecked. It shows the select-all or
            // clear-all label, or the plain code text when not in city edit mode.
            case (1):
                groupView.titleLayout.setVisibility(View.VISIBLE);
                groupView.titleText.setText(groupName);
                groupView.multiChoiceText.setText(cityGroup.groupCode);
                // Recomputed on every bind, so the label follows checkbox changes made since the
                // last notifyDataSetChanged.
                allCitiesSelected = isAllCitiesChecked();
                // The header title itself does not react to clicks.
                groupView.groupLayout.setClickable(false);
                if (allCitiesSelected) {
                    groupView.chooseAllOrNoText.setText("全部取消");
                } else {
                    groupView.chooseAllOrNoText.setText("全部选中");
                }
                if (cityEditMode) {
                    groupView.multiChoiceLayout.setVisibility(View.VISIBLE);
                } else {
                    groupView.multiChoiceText.setVisibility(View.VISIBLE);
                }
                break;
            case (2):
                groupView.titleLayout.setVisibility(View.VISIBLE);
                groupView.titleText.setText(groupName);
                groupView.multiChoiceText.setText(cityGroup.groupCode);
                allChildSelected = isAllChildChecked();
                if (allChildSelected) {
                    groupView.chooseAllOrNoText.setText("全部取消");
                } else {
                    groupView.chooseAllOrNoText.setText("全部选中");
                }
                if (childEditMode) {
                    groupView.multiChoiceLayout.setVisibility(View.VISIBLE);
                } else {
                    groupView.multiChoiceText.setVisibility(View.VISIBLE);
                }
                break;
            // Row with size text and no checkbox. A click here, outside edit mode, leads through
            // onGroupCheckClick to the download dialog.
            case (3):
                groupView.groupLayout.setVisibility(View.VISIBLE);
                groupView.groupText.setText(groupName);
                groupView.nameSizeText.setText(SizeFormatter.formatSize(cityGroup.size));
                groupView.groupDownLayout.setVisibility(View.VISIBLE);

                // 当前位置叠加提示
                if (currentLocation != null) {
                    // The marker appears only on an exact name match with the location's city.
                    int hasPosition = currentLocation.getCity().equals(groupName) ? 1 : 0;
                    if (hasPosition != 0) {
                        groupView.localCityText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Row whose selection lives in cityChecked. It is registered in cityViews, and in city
            // edit mode it shows a checkbox.
            case (4):
                groupView.groupLayout.setVisibility(View.VISIBLE);
                groupView.groupDownLayout.setVisibility(View.VISIBLE);
                groupView.groupText.setText(groupName);
                groupView.nameSizeText.setText(SizeFormatter.formatSize(cityGroup.size));

                this.cityViews.put(groupName, groupView);

                // The checkbox does not toggle itself; onGroupCheckClick flips cityChecked and the
                // rebind redraws it.
                groupView.selectGroupCheckBox.setClickable(false);
                if (cityEditMode) {
                    groupView.selectGroupCheckBox.setVisibility(View.VISIBLE);
                    // For example, with groupOffset 5, position 7 reads cityChecked[2].
                    if (this.cityChecked[(groupPosition - this.groupOffset)]) {
                        groupView.selectGroupCheckBox.setChecked(true);
                    } else {
                        groupView.selectGroupCheckBox.setChecked(false);
                    }
                }
                // Written on every bind, edit mode or not, so the cache always holds what this row
                // was last drawn with; syncCityChecked reads it back after a refresh.
                MapStateCache.getInstance().expandedMap.put(
                        cityGroup.groupName,
                        Boolean.valueOf(this.cityChecked[(groupPosition - this.groupOffset)]));
                break;
            // Expandable group row with children. It shows an arrow and, in child edit mode, a
            // checkbox backed by groupChecked[position - childOffset].
            case (5):
                groupView.groupLayout.setVisibility(View.VISIBLE);
                groupView.groupImage.setVisibility(View.VISIBLE);
                groupView.groupText.setText(groupName);
                groupView.nameSizeText.setText(SizeFormatter.formatSize(cityGroup.size));
                groupView.groupLayout.setClickable(false);
                // onGroupCheckChanged reads this checkbox's state and applies it to every child of
                // the group.
                if (childEditMode) {
                    groupView.selectGroupCheckBox.setVisibility(View.VISIBLE);
                    if (this.groupChecked[(groupPosition - this.childOffset)]) {
                        groupView.selectGroupCheckBox.setChecked(true);
                    } else {
                        groupView.selectGroupCheckBox.setChecked(false);
                    }
                }
                // These rows show neither size nor tip, whatever the defaults set above.
                groupView.nameSizeText.setVisibility(View.GONE);
                groupView.groupTipImage.setVisibility(View.GONE);
                break;
            default:break;
        }
        // The arrow image is set for every layout, but it is only made visible for layout 5.
        if (this.groupExpanded[groupPosition] == true) {
            groupView.groupImage
                    .setImageDrawable(IMPluginManager.getApplication().getResources()
                            .getDrawable(R.drawable.downarrow));
        } else {
            groupView.groupImage
                    .setImageDrawable(IMPluginManager.getApplication().getResources()
                            .getDrawable(R.drawable.rightarrow));
        }

        return convertView;
    }

    /**
     * Child clicks go through the rootLayout listener set in getChildView, not through the list's
     * child-click handling.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return false;
    }

    /**
     * Ids are positions, so the list must rebind rows after any change to groups.
     */
    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * View holder stored as a tag on recycled group rows.
     */
    public final class GroupHolder {
        View groupView;
    }
    /**
     * View holder for child rows; getChildView also puts it on rootLayout.
     */
    public final class ChildHolder {
        public View childView;
    }

    /**
     * Children are not returned through this method; getChildList or groups is used instead.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one city under an expanded group and attaches its click handler. In child edit mode a
     * tap toggles selection; otherwise it opens the per-city dialog.
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        int isLocalCity = 0;
        // Reuses the recycled view through its holder; a new DowLoadChildView is created only when
        // none is passed in.
        if (convertView != null) {
            holder = (ChildHolder) convertView.getTag();
        } else {
            holder = new ChildHolder();
            convertView = new DowLoadChildView(this.context);
            holder.childView = convertView;
            convertView.setTag(holder);
        }
        final DowLoadChildView childView = (DowLoadChildView) holder.childView;
        // The checkbox is hidden outside child edit mode, but its checked state is kept.
        if (this.childEditMode) {
            childView.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            childView.selectCheckBox.setVisibility(View.GONE);
        }

        // Reset before the null check, so a recycled row never keeps a stale marker.
        childView.localCityText.setVisibility(View.GONE);
        final CityInfo cityInfo = this.groups.get(groupPosition).cities.get(childPosition);
        // A null entry returns the row with only the edit-mode and marker resets applied.
        if (cityInfo == null) {
            return convertView;
        }
        childView.setData(cityInfo);
        final String cityName = cityInfo.cityName;
        if (cityName == null) {
            childView.nameText.setText("");
        } else {
            childView.nameText.setText(cityName);
        }
        // Same exact-name check as the group rows, against the location captured at construction.
        if (currentLocation != null) {
            isLocalCity = currentLocation.getCity().equals(cityName) ? 1 : 0;
            if (isLocalCity != 0) {
                childView.localCityText.setVisibility(View.VISIBLE);
            }
        }
        double size = cityInfo.size;
        // Converts bytes to megabytes truncated to two decimals: 5,500,000 bytes is 5.2452 M,
        // times 100 is 524.52, truncated to 524, then 5.24.
        size = (int) (size / 1024.0D / 1024.0D * 100.0D) / 100.0D;
        childView.sizeText.setText("地图 " + String.valueOf(size) + " M");
        // Outside edit mode the checkbox state is left as the recycled view had it.
        if (this.childEditMode) {
            if (this.childChecked[(groupPosition - this.childOffset)][childPosition]) {
                childView.selectCheckBox.setChecked(true);
            } else {
                childView.selectCheckBox.setChecked(false);
            }
        }
        // Records whatever the checkbox now shows under the city name, so a tap's new state
        // reaches the cache when notifyDataSetChanged rebinds this row.
        MapStateCache.getInstance().checkedMap.put(cityName, childView.selectCheckBox.isChecked());
        childView.rootLayout.setTag(holder);

        // The listener captures this row's group and child positions, and is replaced on every
        // bind so a recycled view never acts on an old city.
        childView.rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // groupIndex converts the absolute group position to the row of childChecked and
                // groupChecked.
                if (DownloadAdapter.this.childEditMode) {
                    int groupIndex = groupPosition - DownloadAdapter.this.childOffset;
                    if (childView.selectCheckBox.isChecked()) {
                        childView.selectCheckBox.setChecked(false);
                        DownloadAdapter.this.childChecked[groupIndex][childPosition] = false;
                    } else {
                        childView.selectCheckBox.setChecked(true);
                        DownloadAdapter.this.childChecked[groupIndex][childPosition] = true;
                    }
                    // Recomputes the group flag from all of its children, so checking the last
                    // unchecked child also checks the group.
                    boolean allChecked = true;
                    for (int j = 0; j < DownloadAdapter.this.groups.get(groupPosition).cities.size(); j++) {
                        if (!DownloadAdapter.this.childChecked[groupIndex][j])
                            allChecked = false;
                    }
                    DownloadAdapter.this.groupChecked[groupIndex] = allChecked;
                    // The rebind refreshes the group checkbox and the header label; the message
                    // that follows posts code 11 saying whether anything is selected.
                    DownloadAdapter.this.notifyDataSetChanged();
                    DownloadAdapter.this.updateChildSelectionState();
                } else {
                    // Outside edit mode the tap opens the view-map and delete dialog;
                    // showSwitchDialog itself also refuses while editing.
                    DownloadAdapter.this.showSwitchDialog(cityName,
                            groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    /**
     * Keeps the name set and the position array in step with the list, so restoreExpandState can
     * replay expansions by name after positions change.
     */
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        String groupName = groups.get(groupPosition).groupName;
        expandedGroupPositions.remove(groupName);
        groupExpanded[groupPosition] = false;
    }

    /**
     * The name is stored so the same group reopens after refreshData, even if it has moved.
     */
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        String groupName = groups.get(groupPosition).groupName;
        expandedGroupPositions.put(groupName, Integer.valueOf(groupPosition));
        groupExpanded[groupPosition] = true;
    }

    //全选状态统计
    public boolean isAllCitiesChecked() {
        // True when the array is empty, so a section with no rows reads as all selected.
        boolean allsel = true;
        for (int index = 0; index < cityChecked.length; index++) {
            if (!cityChecked[index]) {
                allsel = false;
            }
        }
        return allsel;
    }

    //同步数据，applyToAll为true时先将全选状态写入缓存
    public void syncCityChecked(boolean applyToAll) {
        // Rebuilds cityChecked from the name-keyed cache for each row from groupOffset on. With
        // applyToAll, allCitiesSelected is first written for every name, so every entry ends up
        // equal to that flag.
        for (int i = 0; i < cityChecked.length; i++) {
            CityGroup g = groups.get(i + groupOffset);
            if (applyToAll) {
                MapStateCache.getInstance().expandedMap.put(g.groupName, allCitiesSelected);
            }
            cityChecked[i] = isCityChecked(g.groupName);
        }
    }

    //全选统计
    public boolean isCityChecked(String groupName) {
        // A name never written to the cache counts as unchecked.
        Boolean isChecked = MapStateCache.getInstance().expandedMap.get(groupName);
        if (isChecked == null) {
            return false;
        } else {
            return isChecked.booleanValue();
        }
    }

    //添加组可见时的操作
    public void restoreExpandState(ExpandableListView listView) {
        // Replays expansion for every group from childOffset to the end, without animation. Groups
        // whose names are not recorded are collapsed, so stale expansions from before a refresh
        // are closed.
        for (int i = childOffset; i < groups.size(); i++) {
            String gname = null;

            gname = groups.get(i).groupName;

            Integer tmp = expandedGroupPositions.get(gname);
            if (tmp == null) {
                listView.collapseGroup(i);
            } else {
                listView.expandGroup(i, false);
            }
        }
    }

    /**
     * Rebuilds all adapter state from a new group list. Offsets are derived from the counts,
     * selection arrays are reallocated all false, then refilled from the cache when in edit mode;
     * a null or empty list leaves the old groups and arrays in place but still overwrites the two
     * counts.
     */
    public synchronized void refreshData(int idleProvinceCount, int downloadingCount, int downloadedCount, List<CityGroup> groupList,
                                         ExpandableListView listView)
    {
        this.cityCount = downloadingCount;
        this.maxChildCount = downloadedCount;
        if ((groupList == null) || (groupList.size() == 0))
            return;
        this.groups.clear();
        this.groups.addAll(groupList);
        // The two "+ 2" offsets assume a layout where each section is preceded by a fixed pair of
        // rows.
        if (idleProvinceCount == 0) {
            // Rows of type 4 start at groupOffset and rows with children start at childOffset. For
            // example, idleProvinceCount = 3 gives groupOffset 5, so group position 5 maps to
            // cityChecked[0]. With a zero count the offset is 1.
            this.groupOffset = 1;
        } else {
            this.groupOffset = (idleProvinceCount + 2);
        }
        if (downloadingCount == 0) {
            this.childOffset = 1;
        } else {
            this.childOffset = (downloadingCount + 2);
        }
        // Sized by downloadingCount; setEditMode later resizes it from cityCount, which holds the
        // same value.
        this.cityChecked = new boolean[downloadingCount];
        // Needs childOffset and the new groups set above, since it scans from groups[childOffset].
        this.maxChildCount = maxChildCount(downloadedCount);
        this.groupChecked = new boolean[downloadedCount];
        // Builds a rectangular downloadedCount x maxChildCount boolean array, all false. Every child
        // index used later must be below maxChildCount.
        this.childChecked = ((boolean[][]) Array.newInstance(Boolean.TYPE, new int[] { downloadedCount, this.maxChildCount }));
        // Outside edit mode the caches are cleared, so the sync calls below leave every selection
        // false; inside edit mode prior choices are restored by name.
        if (!this.cityEditMode)
            MapStateCache.getInstance().expandedMap.clear();
        if (!this.childEditMode)
            MapStateCache.getInstance().checkedMap.clear();
        // Every group starts collapsed in the array; restoreExpandState below then expands the
        // remembered groups through the list view, whose callbacks set their entries true.
        this.groupExpanded = new boolean[groupList.size()];
        syncCityChecked(false);
        syncChildChecked(false);
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the list already has the new group count when groups
        // are expanded.
        restoreExpandState(listView);
    }

    /**
     * Child counterpart of syncCityChecked. For each group from childOffset on, it loads each
     * child's state by city name, optionally after writing allChildSelected for all of them, and
     * sets the group flag true only when all its children are checked.
     */
    public void syncChildChecked(boolean applyToAll)
    {
        for (int i = 0; i < this.groupChecked.length; i++){
            // Needs groups.size() >= childOffset + groupChecked.length, or get throws.
            CityGroup group = this.groups.get(i + this.childOffset);
            List cities = group.cities;
            // A null child list leaves that group's flag untouched, while an empty list sets it to
            // true.
            if (cities != null) {
                boolean flag = true;
                for (int j = 0; j < cities.size(); j++) {
                    String cityName = ((CityInfo)cities.get(j)).cityName;
                    if (applyToAll) {
                        MapStateCache.getInstance().checkedMap.put(cityName, Boolean.valueOf(this.allChildSelected));
                    }
                    this.childChecked[i][j] = isChildChecked(cityName);
                    if (!this.childChecked[i][j]) {
                        flag = false;
                    }
                }
                // For example, children checked as true, false, true leave flag false, so the
                // group checkbox shows unchecked.
                this.groupChecked[i] = flag;
                // Overwrites the stored value with the relative index; only the key's presence is
                // read later, so expansion replay is unaffected.
                if (this.expandedGroupPositions.get(group.groupName) != null)
                    this.expandedGroupPositions.put(group.groupName, Integer.valueOf(i));
            }
        }
    }

    /**
     * Unknown city names read as unchecked.
     */
    public boolean isChildChecked(String cityName)
    {
        Boolean isChecked = MapStateCache.getInstance().checkedMap.get(cityName);
        if (isChecked == null) {
            return false;
        }
        return isChecked.booleanValue();
    }

    /**
     * Like isAllCitiesChecked, an empty groupChecked yields true.
     */
    public boolean isAllChildChecked()
    {
        boolean gsel = true;
        for (int index = 0; index < groupChecked.length; index++) {
            if (!groupChecked[index]) {
                gsel = false;
            }
        }
        return gsel;
    }

    //统计一级目录中实际具有的下级目录最大个数
    private int maxChildCount(int citycount)
    {
        // Scans citycount groups starting at childOffset and keeps the largest child-list size;
        // null lists are skipped, and 0 is returned when none have children. For example, sizes 3,
        // null, 7 give 7.
        int maxcount = 0;
        for (int i = 0; i < citycount; i++) {
            List citylist = this.groups.get(i + this.childOffset).cities;
            if (citylist != null) {
                int cs = citylist.size();
                if (cs >= maxcount)
                    maxcount = cs;
            }
        }
        return maxcount;
    }

    /**
     * groups.get throws for a bad position rather than returning null; the null returns cover a
     * null entry or a group without children.
     */
    public List<CityInfo> getChildList(int groupPosition) {
        CityGroup group = groups.get(groupPosition);
        if (group == null) {
            return null;
        }
        List<CityInfo> childList = group.cities;
        if (childList == null) {
            return null;
        }
        return childList;
    }

    /**
     * Writes each child into both the cache and childChecked row groupIndex; a null list does
     * nothing. The list must not be longer than maxChildCount.
     */
    public void setChildrenChecked(List<CityInfo> cities, int groupIndex, boolean checked)
    {
        if (cities == null)
            return;
        for (int j = 0; j < cities.size(); j++) {
            String cityName = cities.get(j).cityName;
            MapStateCache.getInstance().checkedMap.put(cityName, Boolean.valueOf(checked));
            this.childChecked[groupIndex][j] = checked;
        }
    }


    /**
     * Only in city edit mode: sends code 9 saying whether starting is allowed and code 10 saying
     * whether pausing is allowed for the current selection.
     */
    public void updateActionState()
    {
        boolean canPause = true;
        if (!this.cityEditMode) {
            return;
        }
        boolean canStart = true;
        int selectNone = 1;
        // Each selected row's cityCount is read as a status: 3 or -1 blocks pausing, and 2 or 0
        // blocks starting. For example, selecting rows with status 2 and 3 sends false for both.
        for (int i = 0; i < this.cityChecked.length; i++)
            if (this.cityChecked[i]) {
                selectNone = 0;
                int status = this.groups.get(i + this.groupOffset).cityCount;
                if ((status == 3) || (status == -1)) {
                    canPause = false;
                }
                if ((status == 2) || (status == 0)) {
                    canStart = false;
                }
            }
        // Two separate messages are sent because Message objects are single-use once sent.
        Message msg = this.handler.obtainMessage();
        msg.what = 9;
        // With nothing selected, both actions are reported as unavailable.
        if (selectNone != 0)
            canStart = false;
        msg.obj = Boolean.valueOf(canStart);
        msg.sendToTarget();
        msg = this.handler.obtainMessage();
        msg.what = 10;
        canPause = selectNone != 0 ? false : canPause;
        msg.obj = Boolean.valueOf(canPause);
        msg.sendToTarget();
    }


    /**
     * Only in child edit mode: sends code 11 with whether at least one child anywhere is checked.
     */
    public void updateChildSelectionState()
    {
        if (!this.childEditMode) {
            return;
        }
        boolean anyChecked = false;
        for (int i = 0; i < this.groupChecked.length; i++) {
            List cities = this.groups.get(i + this.childOffset).cities;
            if (cities != null)
            {
                // The break leaves only the inner loop; the outer loop still runs over the
                // remaining groups.
                for (int j = 0; j < cities.size(); j++)
                    if (this.childChecked[i][j]) {
                        anyChecked = true;
                        break;
                    }
            }
        }
        Message msg = this.handler.obtainMessage();
        msg.what = 11;
        msg.obj = Boolean.valueOf(anyChecked);
        msg.sendToTarget();
    }


    /**
     * Applies a group checkbox to the group flag and to all of its children, cache included, then
     * rebinds.
     */
    public void onGroupCheckChanged(CheckBox checkBox, int groupPosition)
    {
        if (this.childEditMode) {
            boolean checked = checkBox.isChecked();
            int groupIndex = groupPosition - this.childOffset;
            this.groupChecked[groupIndex] = checked;
            setChildrenChecked(getChildList(groupPosition), groupIndex, checked);
            notifyDataSetChanged();
        }
    }


    /**
     * Group-row click handler. In city edit mode it toggles the row's selection; otherwise it acts
     * on layout 4 and layout 3 rows.
     */
    public void onGroupCheckClick(CheckBox checkBox, int position, int flag, CityGroup cityGroup) {
        if (cityEditMode) {
            // The layout 4 checkbox is not clickable, so isChecked still holds the state before
            // the tap; storing its inverse toggles the selection.
            if (checkBox.isChecked()) {
                cityChecked[position - groupOffset] = false;
            } else {
                cityChecked[position - groupOffset] = true;
            }
            notifyDataSetChanged();
        } else {
            // Code 0 carries the group name, its cityCount as arg1 and its position as arg2.
            if (handler != null && flag == 4) {
                Message msg = handler.obtainMessage();
                msg.obj = cityGroup.groupName;
                msg.what = 0;
                msg.arg1 = cityGroup.cityCount;
                msg.arg2 = position;
                msg.sendToTarget();
            }
            // Layout 3 rows open the download menu; it is gated on handler only because the menu
            // ends in a handler message.
            if (handler != null && flag == 3) {
                showGroupDialog(cityGroup);
            }
        }
    }
    /**
     * Posts code 4 with the group name; without a handler it does nothing.
     */
    public void notifyDownloadStart(String groupName)
    {
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.obj = groupName;
            msg.what = 4;
            msg.sendToTarget();
        }
    }

    /**
     * Posts code 5 with the group name; without a handler it does nothing.
     */
    public void notifyDownloadStop(String groupName)
    {
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.obj = groupName;
            msg.what = 5;
            msg.sendToTarget();
        }
    }

    /**
     * Stops every city-edit selection through the manager. Before the first stop it sets pitchSure
     * to 3 and records the full set of names in provinceNames.
     */
    public void pauseSelected(DowloadFragment fragment, OfflineMapManager manager)
    {
        // With groupOffset never negative, this returns exactly when groups is empty.
        if ((this.groups.size() == 0) && (this.groups.size() <= this.groupOffset)) {
            return;
        }
        // Each bulk action sets its own pitchSure: 1 delete, 2 download, 3 pause, 4 update check,
        // 5 child delete.
        fragment.pitchSure = 3;
        MapStateCache.getInstance().provinceNames.clear();
        // The first pass fills the name set completely, so it is whole before any stopCity call
        // runs.
        for (int i = 0; i < this.cityChecked.length; i++)
            if (this.cityChecked[i]) {
                CityGroup group = this.groups.get(i + this.groupOffset);
                MapStateCache.getInstance().provinceNames.put(group.groupName, group.groupName);
            }
        for (int i = 0; i < this.cityChecked.length; i++)
            if (this.cityChecked[i]) {
                CityGroup group = this.groups.get(i + this.groupOffset);
                // A failure on one city is printed and the loop goes on to the next.
                try {
                    manager.stopCity(group.groupName);
                } catch (QualelinException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Same two-pass pattern as pauseSelected: it records selected names in cityCodes, then asks
     * the manager to download each one.
     */
    public void downloadSelected(DowloadFragment fragment, OfflineMapManager manager)
    {
        if ((this.groups.size() == 0) && (this.groups.size() <= this.groupOffset))
            return;
        fragment.pitchSure = 2;
        MapStateCache.getInstance().cityCodes.clear();
        for (int i = 0; i < this.cityChecked.length; i++)
            if (this.cityChecked[i]) {
                CityGroup group = this.groups.get(i + this.groupOffset);
                MapStateCache.getInstance().cityCodes.put(group.groupName, group.groupName);
            }
        for (int i = 0; i < this.cityChecked.length; i++)
            if (this.cityChecked[i]) {
                CityGroup group = this.groups.get(i + this.groupOffset);
                try {
                    manager.downloadByCityName(group.groupName);
                } catch (QualelinException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Works on the child selection. It records every checked city name in cityStates, then asks
     * the manager to check each one for updates; cityIds is also emptied here.
     */
    public void checkUpdateSelected(DowloadFragment fragment, OfflineMapManager manager)
    {
        if ((this.groups.size() == 0) && (this.groups.size() <= this.groupOffset))
            return;
        fragment.pitchSure = 4;
        // cityIds is the set onCityDownloadFinished drains; clearing it starts that bookkeeping
        // from empty.
        MapStateCache.getInstance().cityStates.clear();
        MapStateCache.getInstance().cityIds.clear();
        for (int i = 0; i < this.groupChecked.length; i++){
            List cities = this.groups.get(i + this.childOffset).cities;
            if (cities == null)
                continue;
            for (int k = 0; k < cities.size(); k++)
                if (this.childChecked[i][k]) {
                    CityInfo cityInfo = (CityInfo)cities.get(k);
                    MapStateCache.getInstance().cityStates.put(cityInfo.cityName, cityInfo.cityName);
                }
        }

        // The second pass repeats the same walk so all names are recorded before the first manager
        // call.
        for (int i = 0; i < this.groupChecked.length; i++)
        {
            List cities = this.groups.get(i + this.childOffset).cities;
            if (cities == null)
                continue;
            for (int k = 0; k < cities.size(); k++)
                if (this.childChecked[i][k]) {
                    CityInfo cityInfo = (CityInfo)cities.get(k);
                    try {
                        manager.checkUpdateOfflineCityByName(cityInfo.cityName);
                    } catch (QualelinException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Snapshots the manager's current download list into cityProgress, keyed by city name,
     * replacing any earlier snapshot.
     */
    public void loadDownloadingCities(OfflineMapManager manager)
    {
        ArrayList downloadingCities = manager.getDownloadingCityList();
        MapStateCache.getInstance().cityProgress.clear();
        for (int i = 0; i < downloadingCities.size(); i++) {
            String cityName = ((OfflineMapCity)downloadingCities.get(i)).getCity();
            MapStateCache.getInstance().cityProgress.put(cityName, cityName);
        }
    }

    /**
     * Restarts each city saved by loadDownloadingCities and empties cityProgress, so each saved
     * city is restarted once. With a null manager it only drains the map.
     */
    private void resumeDownloading(OfflineMapManager manager)
    {
        Iterator it = MapStateCache.getInstance().cityProgress.entrySet().iterator();
        while (true)
        {
            if (!it.hasNext())
                return;
            Map.Entry entry =  (Map.Entry)it.next();
            if (manager != null) {
                try {
                    manager.downloadByCityName((String)entry.getKey());
                } catch (QualelinException e) {
                    e.printStackTrace();
                }
            }
            // Removing through the iterator lets the map shrink during the loop without
            // ConcurrentModificationException.
            it.remove();
        }
    }

    /**
     * When cityName is in cityIds, it asks the manager to download it again and drops it from the
     * set. Once the set is empty, it resumes the saved downloads and posts code 16; an empty name
     * is ignored.
     */
    public void onCityDownloadFinished(String cityName, OfflineMapManager manager)
    {
        if (TextUtils.isEmpty(cityName))
            return;
        Iterator it = MapStateCache.getInstance().cityIds.entrySet().iterator();
        while (true){
            // This check runs after the scan, so the call that removes the last pending name also
            // triggers the resume; any later call while the set is still empty triggers it again.
            if (!it.hasNext()){
                if (MapStateCache.getInstance().cityIds.size() == 0) {
                    resumeDownloading(manager);
                    Message msg = this.handler.obtainMessage();
                    msg.what = 16;
                    msg.sendToTarget();
                }
                return;
            }
            Map.Entry entry =  (Map.Entry)it.next();
            // Exact, case-sensitive match against the name passed in.
            if (((String)entry.getKey()).equals(cityName)) {
                if (manager != null)
                    try {
                        manager.downloadByCityName(cityName);
                    } catch (QualelinException e) {
                        e.printStackTrace();
                    }
                it.remove();
            }
        }
    }

    /**
     * Records selected city-edit rows in cityNames, then removes each through the manager;
     * pitchSure is 1.
     */
    public void deleteSelected(DowloadFragment fragment, OfflineMapManager manager)
    {
        if ((this.groups.size() == 0) && (this.groups.size() <= this.groupOffset)) {
            return;
        }
        fragment.pitchSure = 1;
        MapStateCache.getInstance().cityNames.clear();
        for (int i = 0; i < this.cityChecked.length; i++)
            if (this.cityChecked[i]) {
                CityGroup group = this.groups.get(i + this.groupOffset);
                MapStateCache.getInstance().cityNames.put(group.groupName, group.groupName);
            }
        for (int i = 0; i <this.cityChecked.length; i++)
            if (this.cityChecked[i]) {
                CityGroup group = this.groups.get(i + this.groupOffset);
                // restart follows every single remove, not just the last one.
                manager.remove(group.groupName);
                manager.restart();
            }
    }

    /**
     * Child-level delete: it records checked city names in provinceCodes, then removes each one;
     * no restart call follows.
     */
    public void deleteSelectedChildren(DowloadFragment fragment, OfflineMapManager manager)
    {
        if ((this.groups.size() == 0) && (this.groups.size() <= this.groupOffset))
            return;
        fragment.pitchSure = 5;
        MapStateCache.getInstance().provinceCodes.clear();
        for (int i = 0; i < this.groupChecked.length; i++) {
            List cities = this.groups.get(i + this.childOffset).cities;
            if (cities == null){
                continue;
            }
            for (int k = 0; k < cities.size(); k++){
                if (this.childChecked[i][k]){
                    CityInfo cityInfo = (CityInfo)cities.get(k);
                    MapStateCache.getInstance().provinceCodes.put(cityInfo.cityName, cityInfo.cityName);
                }
            }
        }
        for (int i = 0; i < this.groupChecked.length; i++) {
            List cities = this.groups.get(i + this.childOffset).cities;
            if (cities == null) {
                continue;
            }
            for (int k = 0; k < cities.size(); k++){
                if (this.childChecked[i][k]){
                    CityInfo cityInfo = (CityInfo)cities.get(k);
                    manager.remove(cityInfo.cityName);
                }
            }
        }
    }

    /**
     * Leaves both edit modes and clears the select-all flags; the selection arrays and caches are
     * left as they are.
     */
    public void resetSelection()
    {
        this.allCitiesSelected = false;
        this.cityEditMode = false;

        this.childEditMode = false;
        this.allChildSelected = false;

        notifyDataSetChanged();
    }

    // 分组下载菜单对话框
    private void showGroupDialog(final CityGroup cityGroup) {
        // Menu for a layout 3 row, with a download option and a cancel option.
        final Dialog menuDialog = new Dialog(this.context, R.style.custom_menu_dlg);
        View dialogView = LayoutInflater.from(this.context).inflate(
                R.layout.setting_custom_offlinedownload_dialog_layout, null);
        TextView titleText = (TextView) dialogView
                .findViewById(R.id.tv_title);
        View downloadLayout = dialogView.findViewById(R.id.ll_downloadmap);
        View cancelLayout = dialogView.findViewById(R.id.ll_cancel);
        if (cityGroup != null) {
            titleText.setText(cityGroup.groupName);
        }
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                menuDialog.dismiss();
                DownloadAdapter.this.checkNetworkAndDownload(cityGroup);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                menuDialog.dismiss();
            }
        });
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height.
        menuDialog.setContentView(dialogView, new ViewGroup.LayoutParams(-1, -2));
        WindowManager.LayoutParams params = menuDialog.getWindow()
                .getAttributes();
        // Setting y to the display height pushes the dialog to the bottom of the screen.
        params.x = 0;
        params.y = ((Activity) this.context)
                .getWindowManager().getDefaultDisplay().getHeight();
        params.width = -1;
        params.height = -2;
        menuDialog.onWindowAttributesChanged(params);
        menuDialog.show();
    }

    //添加更新或未下载地图数据时检查网络
    private void checkNetworkAndDownload(final CityGroup cityGroup) {
        // A null group does nothing.
        if (cityGroup != null) {
            final int status = cityGroup.cityCount;
            int networkType = NetworkUtil.getCheckNetWork(IMPluginManager.getApplication());
            // Any network type other than 1 asks for confirmation first; type 1 adds the group
            // straight away.
            if (networkType != 1)
                showConfirmDialog("非Wi-Fi网络下，确定继续下载？", "确定", "取消", new View.OnClickListener() {
                    public void onClick(View view) {
                        if ((DownloadAdapter.this.dialog != null) && (DownloadAdapter.this.dialog.isShowing())) {
                            DownloadAdapter.this.dialog.cancel();
                            DownloadAdapter.this.dialog = null;
                        }
                        // After confirmation, statuses 3, 2 and 0 are skipped; the direct path
                        // below adds the group whatever its status.
                        if ((status != 3) && (status != 2) && (status != 0)) {
                            DownloadAdapter.this.addToDownloadList(cityGroup);
                        }
                    }
                }, new View.OnClickListener()
                {
                    public void onClick(View view) {
                        if ((DownloadAdapter.this.dialog != null) && (DownloadAdapter.this.dialog.isShowing())) {
                            DownloadAdapter.this.dialog.cancel();
                            DownloadAdapter.this.dialog = null;
                        }
                    }
                }, false);
            else
                addToDownloadList(cityGroup);
        }
    }

    /**
     * Shows a toast and posts code 3 with the group name; the handler does the actual queuing.
     */
    public void addToDownloadList(CityGroup cityGroup) {
        if ((cityGroup.cityCount != 6) && (cityGroup.cityCount != 5)) {
            int status = cityGroup.cityCount;
        }
        // The toast is shown before the message is handled, whatever the handler then does.
        ToastHelper.showToast("已添加至下载列表");
        String groupName = cityGroup.groupName;
        Message msg = this.handler.obtainMessage();
        msg.what = 3;
        msg.obj = groupName;
        msg.sendToTarget();
    }


    /**
     * Builds the full-screen confirm dialog and keeps it in the dialog field. Both listeners are
     * supplied by the caller and must close it themselves.
     */
    private void showConfirmDialog(String text, String ok, String cancel, View.OnClickListener confirmListener, View.OnClickListener cacelListener, boolean isFalse)
    {
        // Each call replaces the field, so only the most recent confirm dialog can be reached from
        // it.
        this.dialog = new Dialog(this.context, R.style.custom_dlg);
        View view = View.inflate(this.context, R.layout.map_custom_dialog, null);
        TextView message = (TextView)view.findViewById(R.id.message);
        TextView dialogok = (TextView)view.findViewById(R.id.dialog_ok);
        TextView dialogcancel = (TextView)view.findViewById(R.id.dialog_cancel);
        message.setText(text);
        dialogok.setText(ok);
        dialogcancel.setText(cancel);
        dialogok.setOnClickListener(confirmListener);
        dialogcancel.setOnClickListener(cacelListener);
        // A touch outside never dismisses it; isFalse true also blocks the back key.
        this.dialog.setCanceledOnTouchOutside(false);

        if (isFalse) {
            this.dialog.setCancelable(false);
        } else {
            this.dialog.setCancelable(true);
        }

        // Match-parent in both directions, with a transparent window background, so the layout
        // draws its own frame.
        this.dialog.setContentView(view, new LinearLayout.LayoutParams(-1, -1));
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.show();
    }

    /**
     * Enters city edit mode (true) or child edit mode (false), with fresh all-false arrays for
     * that mode. The caches are cleared, and code 1 is posted with false for city mode and true
     * for child mode.
     */
    public void setEditMode(boolean cityMode)
    {
        Message msg = this.handler.obtainMessage();
        msg.what = 1;
        if (cityMode) {
            this.cityEditMode = true;
            this.childEditMode = false;
            // cityCount holds the downloadingCount given to the last refreshData.
            this.cityChecked = new boolean[this.cityCount];
            msg.obj = Boolean.valueOf(false);
        } else {
            this.childEditMode = true;
            this.cityEditMode = false;
            // Sized from every group after childOffset, which can differ from the downloadedCount
            // used in refreshData.
            this.groupChecked = new boolean[this.groups.size() - this.childOffset];
            this.childChecked = ((boolean[][]) Array.newInstance(Boolean.TYPE, new int[]{this.groups.size() - this.childOffset, this.maxChildCount}));
            msg.obj = true;
        }
        // Cleared after the arrays are rebuilt, so no earlier choice survives into the new edit
        // session.
        MapStateCache.getInstance().clearStates();
        msg.sendToTarget();
        notifyDataSetChanged();
    }

    //全选当前页统计
    public void toggleAll()
    {
        // The cache is emptied first, so the sync below repopulates it only with the new flag.
        MapStateCache.getInstance().clearStates();
        if (this.cityEditMode) {
            if (this.allCitiesSelected)
                this.allCitiesSelected = false;
            else {
                this.allCitiesSelected = true;
            }
            // With applyToAll true, every row becomes allCitiesSelected. For example, if the flag
            // was false it is now true and every cityChecked entry becomes true.
            syncCityChecked(true);
        }

        if (this.childEditMode) {
            if (this.allChildSelected)
                this.allChildSelected = false;
            else {
                this.allChildSelected = true;
            }
            syncChildChecked(true);
        }
        notifyDataSetChanged();
    }

    //退出编辑并清空所有选择
    public void selectAll(TextView text){
        // Ends both edit modes and clears every choice: flags go false, and the label is reset to
        // the select-all text before the arrays are synced.
        MapStateCache.getInstance().clearStates();
        this.allCitiesSelected = false;
        this.cityEditMode = false;
        this.childEditMode = false;
        this.allChildSelected = false;
        text.setText("全部选中");
        boolean applyToAll = true;
        // With both flags false, applyToAll writes false for every name and copies it into the
        // arrays, so every checkbox reads unchecked.
        syncCityChecked(applyToAll);
        syncChildChecked(applyToAll);
        // The false entries just written are cleared again, leaving the caches empty; code 2 is
        // then posted.
        MapStateCache.getInstance().clearStates();
        notifyDataSetChanged();
        Message msg = this.handler.obtainMessage();
        msg.what = 2;
        msg.sendToTarget();
    }

    /**
     * Drops the cityViews entry whose key equals groupName; an empty name does nothing.
     */
    public void removeCityView(String groupName)
    {
        if (TextUtils.isEmpty(groupName))
            return;
        // Walks the entries and removes matches through the iterator, so removal during the walk
        // is allowed.
        Iterator it = this.cityViews.entrySet().iterator();
        while (true){
            if (!it.hasNext()){
                return;
            }
            Map.Entry entry = (Map.Entry)it.next();
            if (((String)entry.getKey()).equals(groupName)) {
                it.remove();
            }
        }
    }


    /**
     * Label of the first option in the per-city dialog.
     */
    public String getViewMapText()
    {
        return "查看地图";
    }

    /**
     * True in either city or child edit mode.
     */
    public boolean isEditing(){
        return (this.cityEditMode) || (this.childEditMode);
    }

    /**
     * Per-city menu with view-map, delete and cancel options; nothing is shown in edit mode.
     */
    public void showSwitchDialog(final String cityName, final int groupPosition, final int childPosition) {
        if (isEditing())
            return;
        String viewMapText = getViewMapText();

        final Dialog menuDialog = new Dialog(this.context, R.style.custom_menu_dlg);
        View dialogView = LayoutInflater.from(this.context).inflate(
                R.layout.setting_custom_offlinedown_switch_dialog_layout, null);
        TextView titleText = (TextView) dialogView
                .findViewById(R.id.tv_title);
        View viewMapLayout = dialogView.findViewById(R.id.ll_downloadmap_pause);
        TextView viewMapTextView = (TextView) dialogView
                .findViewById(R.id.tv_downloadmap_pause);
        View deleteLayout = dialogView.findViewById(R.id.ll_downloadmap_cancel);
        TextView deleteTextView = (TextView) dialogView
                .findViewById(R.id.tv_downloadmap_cancel);
        View cancelLayout = dialogView.findViewById(R.id.ll_cancel);
        titleText.setText(cityName);
        viewMapTextView.setText(viewMapText);
        deleteTextView.setText("删除");

        viewMapLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The name is resolved to an AdCity; an unknown name shows a toast and closes the
                // menu.
                AdCity locAdCity = AdCodeMonitor.getAdCodeInst().getAdCityName(cityName);
                if (locAdCity == null) {
                    ToastHelper.showLongToast("未发现该城市!");
                    menuDialog.dismiss();
                    return;
                }
                NodeFragmentBundle bundle = new NodeFragmentBundle();
                bundle.putString("key_action", "action_switch_city");
                // Centre, level and codes are parsed from strings; a non-numeric value throws
                // NumberFormatException out of the click.
                bundle.putObject("key_map_center", new GeoPoint(
                        Integer.parseInt(locAdCity.getCx()), Integer
                        .parseInt(locAdCity.getCy())));
                bundle.putInt("key_map_level",
                        Integer.parseInt(locAdCity.getLevel()));
                bundle.putString("key_area_name",
                        locAdCity.getCity());
                bundle.putString("key_city_code",
                        locAdCity.getCode());
                bundle.putString("key_city_adcode",
                        locAdCity.getAdCode());
                AppContextHolder.startFragment(FirstFragment.class,
                        bundle);
                menuDialog.dismiss();
            }
        });

        // Delete is delegated by posting code 13 with the city name, group position and child
        // position.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Message msg = DownloadAdapter.this.handler.obtainMessage();
                msg.what = 13;
                msg.obj = cityName;
                msg.arg1 = groupPosition;
                msg.arg2 = childPosition;
                msg.sendToTarget();
                menuDialog.dismiss();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                menuDialog.dismiss();
            }
        });

        menuDialog.setContentView(dialogView, new ViewGroup.LayoutParams(-1, -2));
        WindowManager.LayoutParams params = menuDialog.getWindow()
                .getAttributes();
        params.x = 0;
        // Unlike showGroupDialog, the screen height comes from the current page's activity, not
        // from context.
        params.y = AppContextHolder.getCurrentPage()
                .getActivity()
                .getWindowManager().getDefaultDisplay().getHeight();
        params.width = -1;
        params.height = -2;
        menuDialog.onWindowAttributesChanged(params);
        menuDialog.show();
    }
}
