/*
 * Extends a POI with a saved flag, a custom name and address, and an editable note.
 */
package com.ixravik.map.model;

public interface SavePOI extends POI {
	public boolean isSaved();

	public String getCustomName();

	public String getCustomAddr();

	public String getNote();

	public void setNote(String note);
}
