/*
 * Draws a walking route onto the map: start and end markers, dotted connectors to the exact start
 * and end points, the route body and an overall outline. drawPlan is the entry point; it reads the
 * first path of the result and calls drawSegment for the connectors, drawPath for the body and
 * drawWholePath for the outline. All of these end in addPolyline2. Types map to drawables through
 * getTextureRes and to positions in buildTextureList through getTextureIndex, so those three must
 * stay in step. setRouteResult swaps the result used by the next drawPlan.
 */
package unnamed;

import android.content.Context;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.CalculateUtil;
import com.nordafen.library.util.DeviceUtil;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.core.IMMap;
import com.ixravik.route.model.IFootRouteResult;
import com.ixravik.route.model.OnFootNaviPath;
import com.ixravik.route.model.OnFootNaviResult;
import com.ixravik.route.model.OnFootNaviSection;
import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlayDrawer {
    IFootRouteResult routeResult = null;
    private Context context;
    private IMMap map;

    public RouteOverlayDrawer(IFootRouteResult routeResult, Context context, IMMap map) {
        this.routeResult = routeResult;
        this.context = context;
        this.map = map;
    }

    /**
     * 设置路线结果
     */
    public void setRouteResult(IFootRouteResult routeResult) {
        this.routeResult = routeResult;
    }

    /**
     * 绘制路线上的起终点、箭头方向、轨迹等。
     *
     * @param noArrow 为true时不计算箭头方向，也不绘制全程路线
     * @param level   地图级别，不小于12时才计算箭头方向
     * @param endIcon 终点图标类型
     */
    public void drawPlan(boolean noArrow, int level, boolean noShowRoute, int startIcon, int endIcon) {

        // Nothing is drawn without data. After these checks the first path and its first section
        // are assumed to exist, with non-empty coordinate arrays.
        if (routeResult == null || !routeResult.hasData()) {
            return;
        }

        int stepLen;
        int pointCount;
        int xpos = 0;
        int ypos = 0;
        int[] x, y;

        OnFootNaviResult result = routeResult.getOnFootPlanResult();
        if (result == null)
            return;
        OnFootNaviPath[] planes = result.onFootNaviPaths;
        if (planes == null)
            return;

        // 只处理第一条方案
        OnFootNaviPath plan = planes[0];
        if (plan == null)
            return;
        stepLen = plan.sectionNum;

        // The route body and the start connector share this width of 20 dp converted to pixels.
        int width = DeviceUtil.dipToPixel(MapApplication.getContext(), 20);

        OnFootNaviSection node = plan.onFootNaviSections[0];
        pointCount = 0;
        x = node.xs;
        y = node.ys;

        // An indoor first section starts the route at its own first point. Otherwise the result's
        // start point is used and, when it differs, is joined to the section by a dotted
        // connector.
        if (node.isIndoor) {
            xpos = x[pointCount];
            ypos = y[pointCount];
        } else {
            xpos = result.startX;
            ypos = result.startY;
            if (xpos != x[pointCount] || ypos != y[pointCount]) {
                drawSegment(xpos, ypos, x[pointCount], y[pointCount], width);
            }
        }

        GeoPoint from = new GeoPoint(xpos, ypos);
        map.getOverlayManager().addMarker(R.drawable.bubble_start, new LatLng(from.getLatitude(), from.getLongitude()));

        drawPath(plan, RouteDrawer.TYPE_DEFAULT, -585594113, width);
        int lastx = 0;
        int lasty = 0;
        int lastDirection = 0;
        // A direction is worked out for sections that are indoor or have length, from the previous
        // recorded point to the section's first point. This happens only after the first section,
        // with arrows enabled, level 12 or more and a marker flag other than -999. lastx and lasty
        // start at 0, so the first such direction is measured from (0,0). If it equals the last
        // stored direction it goes through convertDirection; two steps in a row both giving 1
        // store 2 for the second.
        for (int i = 0; i < stepLen; ++i) {
            node = plan.onFootNaviSections[i];
            x = node.xs;
            y = node.ys;

            if ((node.isIndoor) || (node.pathlength > 0)) {
                String description = "";
                if (node.streetName == null) {
                    description = "进入" + "无名道路";
                } else {
                    description = "进入" + node.streetName;
                }
                String stepDis = "步行" + CalculateUtil.getLengDesc(node.pathlength);

                int overlayflag = node.getOverlayMarker();

                if (i > 0 && !noArrow) {
                    if (level >= 12 && overlayflag != -999) {
                        int tempDirection = getDirection(x[0], y[0], lastx, lasty);
                        int direction = tempDirection;
                        if (lastDirection == tempDirection) {
                            direction = convertDirection(direction);
                        }

                        lastDirection = direction;
                        lastx = x[0];
                        lasty = y[0];
                    }
                }
            }
        }

        // After the loop node, x and y belong to the last section, so the end mirrors the start.
        // An indoor last section ends at its last point; otherwise the result's end point is used
        // and joined by a connector drawn 60 wide.
        if (node.isIndoor) {
            xpos = x[x.length - 1];
            ypos = y[y.length - 1];

        } else {
            xpos = result.endX;
            ypos = result.endY;
            if (xpos != x[x.length - 1] || y[y.length - 1] != ypos) {
                drawSegment(x[x.length - 1], y[y.length - 1], xpos, ypos, 60);
            }
        }
        GeoPoint lastpt = new GeoPoint(x[x.length - 1], y[x.length - 1]);
        GeoPoint pt = new GeoPoint(xpos, ypos);
        map.getOverlayManager().addMarker(CameraUtils.getResourceId(endIcon), new LatLng(pt.getLatitude(), pt.getLongitude()));

        routeResult.setStationsCount(1);

        // 绘制全程路线
        if (!noArrow) {
            drawWholePath(plan);

        }
    }

    /**
     * 绘制路段
     */
    private int drawSegment(int x1, int y1, int x2, int y2, int lineWidth) {
        // 两个点的距离太近的时候，不画这一段
        if (Math.abs(x1 - x2) < 10 && Math.abs(y1 - y2) < 10)
            return -1;

        // The two endpoints form a two-point line, which addPolyline2 textures with a single
        // image.
        int orgX[] = new int[2];
        int orgY[] = new int[2];
        orgX[0] = x1;
        orgX[1] = x2;
        orgY[0] = y1;
        orgY[1] = y2;

        return drawPolyline(orgX, orgY, RouteDrawer.TYPE_DOTTED, -585594113, lineWidth);
    }

    /**
     * 绘制路径的主体
     */
    private void drawPath(OnFootNaviPath plan, int type, int alpha, int lineWidth) {
        // Collects points across consecutive outdoor sections and draws the batch when an indoor
        // section or the end is reached. Each outdoor section is prefixed by the previous
        // section's last point so the line stays continuous. Indoor sections add only the bridge
        // from the previous end to their own first point; their other points are not collected.
        // For outdoor A, indoor B and outdoor C, this draws A plus the bridge to B as one line,
        // then B's last point plus C as another.
        ArrayList<GeoPoint> pointList = new ArrayList<GeoPoint>();

        int sectionCount = plan.sectionNum;
        for (int i = 0; i < sectionCount; i++) {
            OnFootNaviSection step = plan.onFootNaviSections[i];
            int[] x = step.xs;
            int[] y = step.ys;
            int npoints = x.length;

            OnFootNaviSection ap = null;
            if (i > 0) {
                ap = plan.onFootNaviSections[i - 1];
            }

            // 遇到室内路段时，先把已收集的点画出来
            if (step.isIndoor) {
                if (ap != null) { // 连接上一路段的终点和室内路段的起点
                    int nIndoorPoints = pointList.size();
                    pointList.add(new GeoPoint(ap.xs[ap.xs.length - 1], ap.ys[ap.xs.length - 1]));
                    pointList.add(new GeoPoint(x[0], y[0]));

                    // When the bridge is the only content and the previous section was also
                    // indoor, the bridge is drawn on its own with the walk texture before the
                    // usual flush.
                    if (nIndoorPoints == 0 && ap.isIndoor) {
                        drawPoints(pointList, RouteDrawer.TYPE_WALK, alpha, lineWidth);
                        pointList.clear();
                    }
                }

                if (pointList.size() > 0) {
                    drawPoints(pointList, type, alpha, lineWidth);
                    pointList.clear();
                }
            } else {
                if (ap != null) {
                    pointList.add(new GeoPoint(ap.xs[ap.xs.length - 1], ap.ys[ap.xs.length - 1]));
                }
                for (int j = 0; j < npoints; ++j) {
                    pointList.add(new GeoPoint(x[j], y[j]));
                }
            }
        }

        if (pointList.size() > 0) {
            drawPoints(pointList, type, alpha, lineWidth);
            pointList.clear();
        }
    }

    /**
     * 绘制一系列点;
     */
    private void drawPoints(ArrayList<GeoPoint> pointList, int type, int alpha, int lineWidth) {

        // The caller's list is cleared after drawing so it can be refilled.
        addPolyline2(pointList, type, alpha, lineWidth);
        pointList.clear();
    }

    private void drawWholePath(OnFootNaviPath plan) {
        // Joins the points of every outdoor section into one line and skips indoor sections
        // entirely, so points on either side of an indoor section are connected directly.
        int sectionCount = plan.sectionNum;

        ArrayList<GeoPoint> pointList = new ArrayList<GeoPoint>();
        int[] x, y;
        for (int i = 0; i < sectionCount; i++) {

            OnFootNaviSection step = plan.onFootNaviSections[i];
            if (step.isIndoor) {
                continue;
            }
            x = step.xs;
            y = step.ys;
            int npoints = x.length;
            for (int j = 0; j < npoints; ++j) {
                GeoPoint onepoint = new GeoPoint();
                onepoint.x = x[j];
                onepoint.y = y[j];
                pointList.add(onepoint);
            }

        }

        int width = DeviceUtil.dipToPixel(MapApplication.getContext(), 20);

        addPolyline2(pointList, RouteDrawer.TYPE_GREEN, 0x188AFF, width);
    }

    /**
     * 绘制折线
     */
    public int drawPolyline(int[] x, int[] y, int type, int alpha, int lineWidth) {
        if (x == null || y == null) {

            return -1;
        }
        // Draws x and y pairwise as one dotted line and returns -1 in every case. y must be at
        // least as long as x.
        int npoints = x.length;

        List<GeoPoint> ptList = new ArrayList<GeoPoint>();
        getTextureIndex(this.context, type);

        for (int i = 0; i < npoints; i++) {
            GeoPoint temp = new GeoPoint(x[i], y[i]);
            ptList.add(temp);
        }
        if (ptList.size() > 0) {

            addPolyline2(ptList, RouteDrawer.TYPE_DOTTED, -580491674, lineWidth);
            ptList.clear();
        }
        return -1;
    }

    /**
     * 绘制折线
     */
    public int addPolyline2(List<GeoPoint> pointList, int type, int alpha, int lineWidth) {
        int lineArcId;
        List<LatLng> list = new ArrayList<LatLng>();

        // Each segment between consecutive points gets the same texture index, so n points give
        // n-1 entries.
        lineArcId = getTextureIndex(this.context, type); // 取得纹理的索引值

        List<Integer> texIndextList = new ArrayList<Integer>();// 纹理索引列表

        int index = 0;
        for (GeoPoint temp : pointList) {

            list.add(new LatLng(temp.getLatitude(), temp.getLongitude()));
            int textureIndex = lineArcId;
            if (index != pointList.size() - 1) {
                texIndextList.add(textureIndex);
            }
            index++;
        }
        PolylineOptions poOptions = new PolylineOptions();
        // Lines of one or two points use a single texture image instead of the indexed list. If
        // the type has no drawable, width and points are not set, yet the options are still added.
        if (list.size() <= 2) {
            int lineArcIdTemp = getTextureRes(this.context, type);
            if (lineArcIdTemp != -1) {

                poOptions.width(lineWidth).addAll(list)
                        .setCustomTexture(BitmapDescriptorFactory.fromResource(lineArcIdTemp));
            }

        } else {
            // The texture indices refer to positions in buildTextureList.
            poOptions.width(lineWidth).addAll(list).setCustomTextureList(buildTextureList())
                    .setCustomTextureIndex(texIndextList);
        }
        map.getMapController().addPolyline(poOptions);

        return 0;
    }

    private List<BitmapDescriptor> buildTextureList() {
        List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
        // The order here must match getTextureIndex: position 0 is 3003, 6 is 2007, 7 is 2004, and
        // so on. Every listed type has a drawable, so no entry is skipped and the positions hold.
        int textureArray[] = new int[]{3003, 3010, 3032, 2000, 2001, 2003, 2007, 2004, 2005, 2006};
        for (int i = 0; i < textureArray.length; i++) {
            int res = getTextureRes(this.context, textureArray[i]);
            if (res != -1) {

                textureList.add(BitmapDescriptorFactory.fromResource(res));
            }
        }
        return textureList;
    }

    // 反转方向
    private int convertDirection(int direction) {

        // Maps 0 to 3, 1 to 2, 2 to 1 and 3 to 3; other values pass through unchanged.
        if (direction == 0) {
            return 3;

        } else if (direction == 1) {
            return 2;
        }
        if (direction == 2) {

            return 1;

        }
        if (direction == 3) {

            return 3;
        }
        return direction;
    }

    // 根据两个坐标点来判断走向
    private int getDirection(int tempx, int tempy, int lastx, int lasty) {
        // Classifies the move from the last point to the current one. Right with y not falling
        // gives 1, left with y not falling 0, left with y not rising 2, and right with y not
        // rising 3. No horizontal change, including identical points, also gives 1.
        int subx = 0;
        int suby = 0;
        subx = tempx - lastx;
        suby = tempy - lasty;
        // 第一象限
        if (subx > 0 && suby >= 0) {
            return 1;
        }
        // 第二象限
        if (subx < 0 && suby >= 0) {
            return 0;
        }
        // 第三象限
        if (subx < 0 && suby <= 0) {
            return 2;
        }
        // 第四象限
        if (subx > 0 && suby <= 0) {
            return 3;
        }
        return 1;

    }

    // 根据类型取路线纹理资源，未知类型返回-1
    public int getTextureRes(Context context, int type) {
        // 2000 and 2001 keep the default walk texture, 2002 and 2006 share one drawable, and any
        // unlisted type returns -1.
        int textureRES = R.drawable.routetexture_walk;
        switch (type) {
            case 3003:
                textureRES = R.drawable.map_aolr;
                break;
            case 3010:
                textureRES = R.drawable.map_link_dott;
                break;
            case 3032:
                textureRES = R.drawable.bubble_point_red_big;
                break;
            case 2000:
            case 2001:
                break;
            case 2002:
            case 2006:
                textureRES = R.drawable.routetexture_no;
                break;
            case 2003:
                textureRES = R.drawable.routetexture_bad;
                break;
            case 2004:
                textureRES = R.drawable.routetexture_slow;
                break;
            case 2005:
                textureRES = R.drawable.routetexture_green;
                break;
            case 2007:
                textureRES = R.drawable.routetexture_grayred;
                break;
            default:
                textureRES = -1;
        }
        return textureRES;
    }

    // 根据类型取纹理在纹理列表中的索引，未知类型返回-1
    public int getTextureIndex(Context context, int type) {
        // 2002 has a drawable in getTextureRes but no index here, so it returns -1.
        int textureIndex = -1;
        switch (type) {
            case 3003:
                textureIndex = 0;
                break;
            case 3010:
                textureIndex = 1;
                break;
            case 3032:
                textureIndex = 2;
                break;
            case 2000:
                textureIndex = 3;
                break;
            case 2001:
                textureIndex = 4;
                break;
            case 2003:
                textureIndex = 5;
                break;
            case 2004:
                textureIndex = 7;
                break;
            case 2005:
                textureIndex = 8;
                break;
            case 2006:
                textureIndex = 9;
                break;
            case 2007:
                textureIndex = 6;
                break;
            default: {
                textureIndex = -1;
            }
            break;
        }
        return textureIndex;
    }

}
