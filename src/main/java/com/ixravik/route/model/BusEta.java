/*
 * Serializable bus ETA data: a line status, ETA links and two int coordinate arrays.
 */
package com.ixravik.route.model;

import java.io.Serializable;

public class BusEta  implements Serializable{

	public int linestatus;
	public BusEtaLink[] etalinks = null;
	public int[] mXs;
	public int[] mYs;
}
