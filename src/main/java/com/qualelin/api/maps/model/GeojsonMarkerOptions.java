/*
 * Holds marker display settings (icon, anchor, flat flag, z-index) set through chained setters
 * that return this, and writes them into a Parcel that GeojsonMarkerOptionsCreator reads back. The
 * write order (icon, anchorU, anchorV, flat, zIndex) must match the creator's read order.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GeojsonMarkerOptions implements Parcelable {

    public static final Creator<GeojsonMarkerOptions> CREATOR = new GeojsonMarkerOptionsCreator();
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean flat = false;
    private float zIndex = 0;
    private ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

    
    
    public GeojsonMarkerOptions setFlat(boolean flat) {
		this.flat = flat;
		return this;
	}


	/**
	 * Guards against a null list before icon() clears and refills it.
	 */
	private void ensureIcons() {
		if(icons == null)
			icons = new ArrayList<BitmapDescriptor>();
	}

	public GeojsonMarkerOptions icon(BitmapDescriptor descriptor) {
		ensureIcons();
		// Clearing first keeps at most one icon, so getIcon returns the last descriptor passed in.
		icons.clear();
		icons.add(descriptor);
		return this;
    }
    
    public GeojsonMarkerOptions anchor(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
		return this;
	}

	public BitmapDescriptor getIcon() {
		// Returns null for a missing or empty list; a stored null entry also yields null.
		if(icons == null || icons.size() == 0){
			return null;
		}
		return icons.get(0);
	}
	
	
	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	
	public boolean isFlat(){
		return this.flat;
	}
	
	 public GeojsonMarkerOptions zIndex(float zIndex) {
	        this.zIndex = zIndex;
	        return this;
	    }
	    public float getZIndex() {
	        return zIndex;
	    }

	 /**
     * 描述parcelable对象包含的特殊对象的类型
     * @return
     */
    public int describeContents() {
        return 0;
    }

    /**
     * 将对象的信息存储到Parcel中
     * @param out
     * @param flags
     */
    public void writeToParcel(Parcel out, int flags) {
    	if(icons!=null&& icons.size()!=0){
    		out.writeParcelable(icons.get(0), flags);
    	} else {
    		// the creator always reads an icon entry first
    		out.writeParcelable(null, flags);
    	}
    	out.writeFloat(anchorU);
    	out.writeFloat(anchorV);
        // Written as a one-element array so the creator can read it into a boolean array of length
        // 1.
        out.writeBooleanArray(new boolean[]{flat});
    	out.writeFloat(zIndex);
    }
  
}
