/*
 * Pairs each route mode with a Chinese display name and an int code; getType looks a mode up by
 * its code.
 */
package com.ixravik.map.model;

public enum RouteType {
	
	DEFAULT("默认值",-1),
	BUS("公交",0),
	CAR("驾车",1),
	ONFOOT("步行",2);
	
	private int value;
	private String name;
	private RouteType(String name, int value) {
		this.value = value;
		this.name = name;
	}
	public static RouteType getType(int value){
		RouteType[] types = RouteType.values();
		for (RouteType type : types) {
			if (type.getValue() == value) {
				return type;
			}
		}
		// Unmatched codes fall back to CAR rather than DEFAULT, so getType(5) returns CAR.
		return CAR;
	}
	
	public String getName() {
		return name;
	}
	
	public int getValue() {
		return value;
	}
}
