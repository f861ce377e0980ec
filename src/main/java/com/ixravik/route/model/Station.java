/*
 * Serializable station record: id, name, centre coordinates and a flag marking it as the nearest
 * station.
 */
package com.ixravik.route.model;

import java.io.Serializable;

public class Station  implements Serializable{
	public String id; 									//站点id
	public String name ;								//站点名称
	public int x ;                 						//中心点X
	public int y ;                 						//中心点Y
	public boolean isNearestStation;					//是否为最近一个站点
}
