/*
 * Decides day or night from a date, a time and a position. isDaytime takes the fix time of
 * location or the device's current time, and calcSunEvent turns the day of year and coordinates
 * into sunrise and sunset as fractional hours. The time counts as day when it falls in [sunrise,
 * sunset).
 */
package unnamed;

import android.location.Location;
import android.text.format.Time;

/**
 * 根据当前时间和地理位置，来判断天黑还是天亮。
 */
public class SunTimeUtil {

    /**
     * 检查是否是白天
     *
     * @param useLocatedTime true：使用定位点的时间判断白天/黑夜
     * @param longitude   经度
     * @param latitude    纬度
     * @param location 定位点
     * @return 白天返回true，否则false
     */
    public static boolean isDaytime(boolean useLocatedTime, double longitude, double latitude, Location location) {
        double sunrise = -1.0;
        double sunset = -1.0;
        int year = 0;
        int month = 0;
        int date = 0;
        double hour = 0;

        // Falls back to the current time when location is null, even if useLocatedTime is true.
        // Time.month is 0-based, hence the +1, and minutes become a fraction, so 6:30 gives 6.5.
        if (useLocatedTime && location != null) {
            Time locTime = new Time();
            locTime.set(location.getTime());
            year = locTime.year;
            month = locTime.month + 1;
            date = locTime.monthDay;
            hour = (double) locTime.hour + ((double) locTime.minute / (double) 60);
        } else {
            Time nowTime = new Time();
            nowTime.setToNow();
            year = nowTime.year;
            month = nowTime.month + 1;
            date = nowTime.monthDay;
            hour = (double) nowTime.hour + ((double) nowTime.minute / (double) 60);
        }

        sunrise = calcSunEvent(year, month, date, longitude, latitude, true);
        sunset = calcSunEvent(year, month, date, longitude, latitude, false);
        // If calcSunEvent returns NaN, both comparisons fail and the result is night.
        if (hour >= sunrise && hour < sunset) {
            return true;
        }
        return false;
    }

    private static double calcSunEvent(int year, int month, int date, double longitude, double latitude,
                                       boolean isSunrise) {
        double tZone = 8; // Time Zone 默认东八区
        double startAngle = 180;
        double deltaAngle = 180;
        double localtAngle = 15; // 每小时15度
        double globalt = -1.0;

        int daysOfMon = 0;
        // Sums the lengths of the months before this one to get the day of year in Dn; the fifth
        // of March is 31 + 28 + 5 = 64 in a common year. February has 29 days when the year
        // divides by 4 and, for century years, also by 400.
        for (int ii = 1; ii < month; ++ii) {
            switch (ii) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    daysOfMon = daysOfMon + 31;
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    daysOfMon = daysOfMon + 30;
                    break;
                case 2:
                    daysOfMon = (year % 4 == 0 && ((year % 100 != 0) || (year % 100 == 0 && year % 400 == 0))) ? (daysOfMon + 29)
                            : (daysOfMon + 28);
                    break;
                default:
                    break;
            }
        }

        int Dn = daysOfMon + date;
        int direction = isSunrise ? 1 : -1;

        // Fixed-point iteration: startAngle begins at 180 degrees, each pass recomputes globalt
        // from it, and the loop stops once two successive estimates differ by 0.1 degree or less.
        while (deltaAngle > 0.1) {
            double M = 357.528 + 359.9905 * Dn / 365.25;
            double l = 280.460 + 360.0077 * Dn / 365.25;
            double lamda = l + 1.915 * Math.sin(M / 180 * Math.PI) + 0.02 * Math.sin(2 * M / 180 * Math.PI);
            double epsilon = 23.4393 - 0.0130 * Dn / 36525;
            double deltaT = Math.asin(Math.sin(epsilon / 180 * Math.PI) * Math.sin(lamda / 180 * Math.PI))
                    / Math.PI * 180.000;

            double Zenith = -0.014543828656868752; // 弧度，约 -0.8333°
            double varE = startAngle - 180 - 1.915 * Math.sin(M / 180 * Math.PI) - 0.020 *
                    Math.sin(2 * M / 180 * Math.PI) + 2.466 * Math.sin(2 * lamda / 180 * Math.PI) -
                    0.053 * Math.sin(4 * lamda / 180 * Math.PI);

            // acos returns NaN when its argument leaves [-1, 1]. deltaAngle then becomes NaN, the
            // loop test fails, and NaN is returned.
            double deltaL = Math.acos((Math.sin(Zenith) - Math.sin(latitude / 180 * Math.PI) *
                    Math.sin(deltaT / 180 * Math.PI)) / (Math.cos(latitude / 180 * Math.PI) *
                    Math.cos(deltaT / 180 * Math.PI))) / Math.PI * 180;
            globalt = startAngle - (varE + longitude + direction * deltaL);

            deltaAngle = Math.abs(globalt - startAngle);
            startAngle = globalt;
        }

        // Degrees become hours at 15 per hour before the zone shift, so a settled angle of -30
        // gives -2 + 8 = 6.0 and 150 gives 10 + 8 = 18.0. The offset is fixed and does not follow
        // longitude.
        globalt = globalt / localtAngle;

        return globalt + tZone;
    }

}
