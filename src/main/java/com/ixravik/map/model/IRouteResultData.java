/*
 * Declares the start and end POIs of a route result, a separate pair of POIs for sharing, and a
 * method string.
 */
package com.ixravik.map.model;

public interface IRouteResultData extends IResultData {
	public POI getFromPOI() ;
	
	public void setFromPOI(POI poi) ;
	
	public POI getToPOI();
	
	public void setToPOI(POI poi) ;
	
	public POI getShareFromPOI();

	public POI getShareToPOI() ;
	
	public void setMethod(String method);
	public String getMethod();
}
