package com.ixravik.route.model;

import com.nordafen.library.model.GeoPoint;

import java.io.Serializable;

/**
 * One traffic sample point; speed holds a type code, not a velocity.
 */
public class JamInfo  implements Serializable  {
	   /**路况类型：0u ,拥堵:1 ,缓慢:2 ,畅通:3*/
		public int speed;
		/**经度，东经为正，西经为负*/
		public double lon;
		/**纬度*/
		public double lat;
		/**该点中心点*/
		public GeoPoint gPoint;
}
