/*
 * Holds one walking path (its endpoints, length, sections, taxi fee and start direction) and
 * builds the list of step descriptions shown for it. getOnFootNaviDesList fills that list once. It
 * adds a start item, then one item per qualifying section, built by CarNaviLauncher.buildListItem
 * from the section and its neighbours, then an end item. A list given through setOnFootNaviDesList
 * is returned as it is unless it is empty.
 */
package com.ixravik.route.model;

import com.ixravik.map.R;
import com.ixravik.map.model.POI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CarNaviLauncher;

public class OnFootNaviPath implements Serializable {

    public int dataLength;

    public POI startPOI;

    public POI endPOI;

    public int pathlength;

    public int sectionNum;

    public OnFootNaviSection[] onFootNaviSections;

    public int taxiFee;

    public int startDirection;

    private List<RouteFootListItemData> naviDesList;

    /**
     * taxiFee starts at -1, and the description list starts empty, so the first
     * getOnFootNaviDesList call builds it.
     */
    public OnFootNaviPath() {
        taxiFee = -1;
        naviDesList = null;
        naviDesList = new ArrayList<RouteFootListItemData>();
    }

    public void setOnFootNaviDesList(List<RouteFootListItemData> naviDesList) {
        this.naviDesList = naviDesList;
    }

    public List<RouteFootListItemData> getOnFootNaviDesList() {
        if (null == naviDesList) {
            naviDesList = new ArrayList<RouteFootListItemData>();
        }

        // The list is built only when it is empty and sections exist, so later calls return the
        // cached list even if the sections change afterwards. The loop runs to sectionNum, so
        // sectionNum must not exceed the array length.
        if ((naviDesList.size() == 0) && (onFootNaviSections != null)) {
            naviDesList.add(getStartDesItem());
            for (int i = 0; i < sectionNum; i++) {
                OnFootNaviSection curOnFootNaviSection = this.onFootNaviSections[i];
                // 室内路段或长度大于0的路段才生成描述
                if (curOnFootNaviSection != null
                        && (curOnFootNaviSection.isIndoor || curOnFootNaviSection.pathlength > 0)) {
                    // Neighbours are null at the ends: with sectionNum 3, section 0 gets no
                    // previous section and section 2 gets no next one.
                    OnFootNaviSection preOnFootNaviSection =
                            (i > 0) ? this.onFootNaviSections[i - 1] : null;
                    OnFootNaviSection nextOnFootNaviSection =
                            (i < (sectionNum - 1)) ? this.onFootNaviSections[i + 1] : null;
                    RouteFootListItemData naviDesItem =
                            CarNaviLauncher.buildListItem(preOnFootNaviSection,
                                    curOnFootNaviSection, nextOnFootNaviSection,
                                    startDirection);
                    if (naviDesItem != null) {
                        // viewIndex is the section position plus one, so skipped sections leave
                        // gaps in the numbering: sections 0 and 2 kept give 1 and 3.
                        naviDesItem.viewIndex = i + 1;
                        naviDesList.add(naviDesItem);
                    }
                }
            }
            naviDesList.add(getEndDesItem());
        }

        return naviDesList;
    }

    public RouteFootListItemData getStartDesItem() {
        RouteFootListItemData startDesItem = new RouteFootListItemData();
        String actionDes = "";
        // The code falls back to generic wording when the start POI or its name is null or empty;
        // desType 0 marks the start item.
        if ((null == startPOI) || (null == startPOI.getName())
                || (startPOI.getName().equals(""))) {
            actionDes = "出发";
            startDesItem.streetName = "起点";
        } else {
            actionDes =  "从" + startPOI.getName() + "出发";
            startDesItem.streetName = startPOI.getName();
        }
        startDesItem.actionDes = actionDes;
        startDesItem.distanceDes = "";
        startDesItem.desType = 0;//起点
        startDesItem.actionIcon = R.drawable.bubble_point_blue_big;
        return startDesItem;
    }

    public RouteFootListItemData getEndDesItem() {
        RouteFootListItemData endDesItem = new RouteFootListItemData();
        String actionDes = "";
        if ((null == endPOI) || (null == endPOI.getName())
                || (endPOI.getName().equals(""))) {
            // The same fallback applies to the end POI; desType 2 marks the end item.
            actionDes = "终点";
            endDesItem.streetName = "终点";
        } else {
            actionDes =  "到达" + endPOI.getName();
            endDesItem.streetName = endPOI.getName();
        }
        endDesItem.actionDes = actionDes;
        endDesItem.distanceDes = "";
        // The end index is the array length plus one, so it always comes after the last section's
        // index. It reads onFootNaviSections.length, so the array must be non-null, which the
        // builder ensures before calling.
        endDesItem.viewIndex = this.onFootNaviSections.length + 1;
        endDesItem.actionIcon = R.drawable.bubble_point_red_big;//终点
        endDesItem.desType = 2;
        return endDesItem;
    }

}
