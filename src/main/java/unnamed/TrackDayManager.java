/*
 * Keeps one shared selected day offset. It turns any offset, through dayStart, into the bounds of
 * that local day in Unix seconds or into a yyyy-MM-dd string.
 */
package unnamed;

import java.util.Calendar;

/**
 * 足迹查询的日期：0 是今天，-1 是昨天，依此类推。地图页和列表页共用同一个实例。
 * 起止时间是轨迹服务的单位，Unix 秒。
 */
public class TrackDayManager {
    private static final TrackDayManager instance = new TrackDayManager();
    private int dayIndex = 0;

    public static TrackDayManager getInstance() {
        return instance;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public void select(int dayIndex) {
        setDayIndex(dayIndex);
    }

    /**
     * 当天 0 点，单位秒
     */
    public long getStartTime(int dayIndex) {
        return dayStart(dayIndex).getTimeInMillis() / 1000;
    }

    /**
     * 当天 23:59:59，单位秒
     */
    public String getEndTime(int dayIndex) {
        // Next day's midnight minus one second: if today starts at 1000 s and lasts 86400 s, the
        // end is 87399. Using the next midnight also keeps 23- and 25-hour days right.
        return String.valueOf(dayStart(dayIndex + 1).getTimeInMillis() / 1000 - 1);
    }

    /**
     * 标题显示的日期 yyyy-MM-dd
     */
    public static String getDate(int dayIndex) {
        return String.format("%tF", dayStart(dayIndex));
    }

    private static Calendar dayStart(int dayIndex) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Midnight is set before the days are added, and add rolls over months and years, so -1 on
        // the first of a month gives the last day of the month before.
        day.add(Calendar.DAY_OF_MONTH, dayIndex);
        return day;
    }
}
