/*
 * Helpers for a navigation screen: builds three-part styled text, reads single preference values,
 * cuts out the short stretch of route polyline around the turn between two consecutive sections,
 * and looks up drawable ids by name through reflection. sectionTrackPoints works in pixel space at
 * projection zoom 20. It uses pixelDistanceKm to turn a fixed 50 metre length into pixels and
 * pointAlongSegment to place cut points inside a segment. Failures in the route and reflection
 * helpers are logged and returned as null or 0 rather than thrown.
 */
package unnamed;

import android.app.Activity;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.model.PointD;
import com.nordafen.library.util.Projection;
import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.route.model.NavigationPath;
import com.ixravik.route.model.NavigationSection;
import com.qualelin.api.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NaviUtils {
    /**
     * Returns null when any of the three strings is null or empty, so callers must handle a
     * missing result.
     */
    public static SpannableString buildColoredText(Activity activity, String departPoi, String failPoi, String destPoi, int departSize, int failSize) {
        if (TextUtils.isEmpty(departPoi) || TextUtils.isEmpty(failPoi) || TextUtils.isEmpty(destPoi))
            return null;

        // The parts are joined with no separator, so span offsets are running sums of their
        // lengths; for "AB", "X" and "CDE" the spans cover 0 to 2, 2 to 3 and 3 to 6.
        String info = departPoi + failPoi + destPoi;
        SpannableString spannableString;
        spannableString = new SpannableString(info);

        // The first and last parts share departSize and one color, while the middle part alone
        // gets failSize and a different color. AbsoluteSizeSpan with a single int takes the size
        // in pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(departSize), 0, departPoi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xff002456), 0, departPoi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(failSize), departPoi.length(), departPoi.length() + failPoi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xffff0000), departPoi.length(), departPoi.length() + failPoi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(departSize), departPoi.length() + failPoi.length(), departPoi.length() + failPoi.length() + destPoi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xff002456), departPoi.length() + failPoi.length(), departPoi.length() + failPoi.length() + destPoi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 读取Sharepreference中存储的int值
     */
    public static int readIntPreference(MapSharePreference.SharePreferenceKeyEnum keyEnum, int defaultValue) {
        // A new preference wrapper for the SharedPreferences store is built on each call, so
        // nothing is cached between reads.
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        int value = sharePreference.getIntValue(keyEnum, defaultValue);
        return value;
    }

    /**
     * 读取Sharepreference中存储的boolean值
     */
    public static boolean readBooleanPreference(MapSharePreference.SharePreferenceKeyEnum keyEnum, boolean defaultValue) {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        boolean value = sharePreference.getBooleanValue(keyEnum, defaultValue);
        return value;
    }

    /**
     * @param index 是第几段路的索引，从1开始
     */
    public static List<LatLng> sectionTrackPoints(NavigationPath path, int index) {
        // Converts the 1-based index to an array index; an input of 0 or less returns null here.
        index--;
        if (index < 0) {
            return null;
        }
        // A runtime failure inside, such as a null path or a section with empty coordinate arrays
        // at s[0], is logged and yields null.
        try {
            if (index >= path.sections.length) {
                return null;
            }
            List<LatLng> latLngs = new ArrayList<LatLng>();
            NavigationSection section = path.sections[index];
            if (section == null) {
                return null;
            }
            int sectionLengh = path.sections.length;
            if (sectionLengh <= 0) {
                return null;
            }
            latLngs.clear();
            int mCurveLength = 50;

            // The last section has no following section to turn into, so index must fall in 0 to
            // length-2.
            if (index >= sectionLengh - 1) {
                return null;
            }

            // ys holds latitudes and xs longitudes, as the LatLng(s[j], x[j]) calls show; the two
            // arrays are indexed together.
            double[] s = section.ys;
            double[] x = section.xs;

            // pixelslength is the pixel length of mCurveLength metres at zoom 20, scaled at the
            // section's first point: if 1000 pixels span 0.1 km, then 50 / 0.1 gives 500 pixels.
            GeoPoint prelatLon = Projection.LatLongToPixels(s[0], x[0], 20);
            float preKmPixel = pixelDistanceKm(prelatLon.x, prelatLon.y);
            int pixelslength = (int) (mCurveLength / preKmPixel);
            // 计算符合的第一段
            int forwardLen = 0;
            int startPointX = 0;
            int startPointY = 0;
            int endIndex = x.length - 1;
            // Walks backwards from the last vertex, prepending vertices while the summed pixel
            // distance from the end stays under pixelslength, so latLngs stays in travel order. A
            // one-point section skips the loop and leaves startPointX/Y at 0.
            for (int j = endIndex; j > 0; j--) {
                GeoPoint p1 = Projection.LatLongToPixels(s[j], x[j], 20);
                GeoPoint p2 = Projection.LatLongToPixels(s[j - 1], x[j - 1], 20);
                int px1 = p1.x;
                int py1 = p1.y;
                int px2 = p2.x;
                int py2 = p2.y;
                // The end vertex is the turn corner; its pixel position is kept to detect a
                // duplicate first point in the next section.
                if (j == endIndex) {
                    latLngs.add(0, new LatLng(s[j], x[j]));
                    startPointX = px1;
                    startPointY = py1;
                }
                int w = px2 - px1;
                int h = py2 - py1;
                int len = (int) Math.sqrt((w * w + h * h));
                forwardLen += len;

                if (forwardLen < pixelslength) {
                    latLngs.add(0, new LatLng(s[j - 1], x[j - 1]));
                } else {
                    // offLen is measured back from p2: with pixelslength 500, 400 already summed
                    // and a 300 pixel segment, forwardLen is 700 and offLen is 200, so the cut
                    // sits 100 pixels past p1, exactly 500 from the corner.
                    int offLen = forwardLen - pixelslength;
                    GeoPoint point = pointAlongSegment(px1, py1, px2, py2,
                            offLen);
                    double[] dpoint = new double[2];
                    dpoint[1] = point.getLatitude();
                    dpoint[0] = point.getLongitude();
                    LatLng latLng = new LatLng(dpoint[1], dpoint[0]);
                    latLngs.add(0, latLng);
                    break;
                }

            }

            if (index < sectionLengh - 1) {
                NavigationSection nextsection = path.sections[index + 1];
                int backLen = 0;
                double[] nexts = nextsection.ys;
                double[] nextx = nextsection.xs;
                int nextEndIndex = nextx.length - 1;
                // Walks the next section forwards from its first vertex, appending vertices until
                // the summed length reaches pixelslength.
                for (int j = 0; j < nextEndIndex; j++) {
                    GeoPoint p1 = Projection.LatLongToPixels(nexts[j], nextx[j],
                            20);
                    GeoPoint p2 = Projection.LatLongToPixels(nexts[j + 1],
                            nextx[j + 1], 20);
                    int px1 = p1.x;
                    int py1 = p1.y;
                    int px2 = p2.x;
                    int py2 = p2.y;

                    // 拐角处，上一段的最后一个点和此段的第一个点重合时不重复添加
                    if (j == 0 && (startPointX != px1 || startPointY != py1)) {
                        latLngs.add(new LatLng(nexts[j], nextx[j]));
                    }
                    int w = px2 - px1;
                    int h = py2 - py1;
                    int len = (int) Math.sqrt((w * w + h * h));
                    backLen += len;
                    if (backLen >= pixelslength) {
                        // The need is pixelslength minus the sum before this segment, and offLen
                        // is len minus that need: with 500, a previous sum of 400 and len 300, the
                        // need is 100, offLen is 200, and the point falls 100 pixels from p1.
                        int offLen = len - (pixelslength - (backLen - len));
                        GeoPoint point = pointAlongSegment(px1, py1, px2, py2,
                                offLen);
                        double[] dpoint = new double[2];
                        dpoint[1] = point.getLatitude();
                        dpoint[0] = point.getLongitude();
                        LatLng latLng = new LatLng(dpoint[1], dpoint[0]);
                        latLngs.add(latLng);
                        break;
                    } else {
                        // On the final segment without reaching pixelslength, the end vertex is
                        // added when len is under mCurveLength; otherwise a point mCurveLength
                        // pixels back from that end vertex is added.
                        if (j == nextEndIndex - 1) {
                            if (len < mCurveLength) {
                                latLngs.add(new LatLng(nexts[j + 1], nextx[j + 1]));
                            } else {
                                GeoPoint point = pointAlongSegment(px1, py1,
                                        px2, py2, mCurveLength);
                                double[] dpoint = new double[2];
                                dpoint[1] = point.getLatitude();
                                dpoint[0] = point.getLongitude();
                                LatLng latLng = new LatLng(dpoint[1],
                                        dpoint[0]);
                                latLngs.add(latLng);
                            }
                        } else {
                            latLngs.add(new LatLng(nexts[j + 1], nextx[j + 1]));
                        }
                    }

                }
            }

            return latLngs;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    // 求屏幕像素中的km距离
    public static float pixelDistanceKm(int px, int py) {
        // Returns the ground distance in kilometres spanned by 1000 horizontal pixels from (px,
        // py) at zoom 20. Location.distanceBetween yields metres, hence the division, and PointD y
        // is passed as latitude.
        PointD p1 = Projection.PixelsToLatLong(px, py, 20);
        PointD p2 = Projection.PixelsToLatLong(px + 1000, py, 20);
        float fResults[] = new float[1];
        Location.distanceBetween(p1.y, p1.x, p2.y, p2.x, fResults);
        return fResults[0] / 1000;
    }

    /**
     * Returns the point pixeldis pixels from (px2, py2) toward (px1, py1), truncated to int, and
     * returns null for a zero-length segment; from (0,0) to (300,0) with pixeldis 200 the
     * direction scale is 300*200/300 = 200, giving (100,0).
     */
    static GeoPoint pointAlongSegment(int px1, int py1, int px2,
                                      int py2, int pixeldis) {
        int w = px2 - px1;
        int h = py2 - py1;
        double a = w * w + h * h;
        if (a == 0) {
            return null;
        }
        double sin = h * pixeldis / Math.sqrt(a);
        double cos = w * pixeldis / Math.sqrt(a);
        return new GeoPoint((int) (px2 - cos), (int) (py2 - sin));
    }

    public static int getDrawableResId(String prefix, int value) {
        int resId = 0;
        try {
            // The field name is prefix followed by value, for example "ic_" and 3 give ic_3. A
            // missing field is logged and 0 is returned, and getInt on this static field ignores
            // its argument.
            Field field = R.drawable.class.getDeclaredField(prefix + value);
            resId = field.getInt(R.drawable.class);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return resId;
    }
}
