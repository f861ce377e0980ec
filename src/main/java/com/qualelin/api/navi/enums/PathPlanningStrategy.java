package com.qualelin.api.navi.enums;

/**
 * 驾车算路策略。在线策略小于 LOCAL_DRIVING_DEFAULT，离线策略不小于它。
 */
public class PathPlanningStrategy {

    /** 速度优先（默认） */
    public static final int DRIVING_DEFAULT = 0;
    /** 距离优先 */
    public static final int DRIVING_SHORT_DISTANCE = 2;
    /** 多路线：一次算出三条路线，策略依次为 11、0、12 */
    public static final int DRIVING_MULTIPLE_ROUTES = 6;
    /** 离线算路（默认） */
    public static final int LOCAL_DRIVING_DEFAULT = 20;
}
