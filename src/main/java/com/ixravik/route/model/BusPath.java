/*
 * Serializable bus plan: its ordered segments plus an optional taxi plan.
 */
package com.ixravik.route.model;

import java.io.Serializable;

/**
 * 一条公交方案: 各段及可选的打车方案
 */
public class BusPath implements Serializable {
	public BusPathSection[] pathSections;
	public BusPath taxiBusPath;
	public int time_tag;
}
