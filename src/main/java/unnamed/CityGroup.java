/*
 * Holds one group row of the offline map list: name, byte size, count, city list, two indices
 * starting at -1, and a code. setType, setState, setProgress and setActionText write into
 * firstIndex, cityCount, lastIndex and groupCode, so each pair shares one slot and the later call
 * wins.
 */
package unnamed;

import java.util.List;

/**
 * 城市分组实体类
 */
public class CityGroup {
    
    public String groupName;
    public long size;
    public int cityCount;
    public List<CityInfo> cities;
    public int firstIndex = -1;
    public int lastIndex = -1;
    public String groupCode;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Example: setCityCount(12) followed by setState(3) leaves cityCount at 3.
     */
    public void setCityCount(int cityCount) {
        this.cityCount = cityCount;
    }

    public void setCities(List<CityInfo> cities) {
        this.cities = cities;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    /**
     * 行类型（0/1/2 标题，3 推荐，4 下载中，5 已下载分组），读的是 firstIndex
     */
    public void setType(int type) {
        this.firstIndex = type;
    }

    /**
     * 下载状态，读的是 cityCount
     */
    public void setState(int state) {
        this.cityCount = state;
    }

    /**
     * 下载进度，读的是 lastIndex
     */
    public void setProgress(int progress) {
        this.lastIndex = progress;
    }

    /**
     * 标题行右侧的操作文字，读的是 groupCode
     */
    public void setActionText(String actionText) {
        this.groupCode = actionText;
    }
}
