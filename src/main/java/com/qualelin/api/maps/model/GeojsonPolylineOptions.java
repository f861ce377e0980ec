package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Style options for a GeoJSON polyline; setters return this for chaining. Defaults are width 10f,
 * opaque black, zIndex 0, texture on, not geodesic, solid line, and a null customTexture.
 */
public class GeojsonPolylineOptions implements Parcelable {
    private BitmapDescriptor customTexture;
    private float width = 10f;
    private int color = 0xff000000;
    private float zIndex = 0f;
    private boolean useTexture = true;
    private boolean geodesic = false;
    private boolean dottedLine = false;

    /**
     * 是否Texture 默认是true 使用纹理
     *
     * @param useTexture
     * @return 设置对象
     */
    public GeojsonPolylineOptions setUseTexture(boolean useTexture) {
        this.useTexture = useTexture;
        return this;
    }

    /**
     * 设置自定义纹理
     */
    public GeojsonPolylineOptions setCustomTexture(
            BitmapDescriptor customTexture) {
        this.customTexture = customTexture;
        return this;
    }

    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    /**
     * 返回是否使用纹理线
     *
     * @return boolean
     */
    public boolean isUseTexture() {
        return useTexture;
    }

    /**
     * 当前是否显示测地线
     *
     * @return boolean
     */
    public boolean isGeodesic() {
        return geodesic;
    }

    /**
     * 设置工厂属性宽度
     *
     * @param width the width
     * @return 线图参数
     */
    public GeojsonPolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /**
     * 设置线工厂属性颜色
     *
     * @param color the color
     * @return 线图参数
     */
    public GeojsonPolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public GeojsonPolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public GeojsonPolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /**
     * 设置是否为点状线.
     *
     * @param dottedLine 是否点状线
     * @return 线图参数
     */
    public GeojsonPolylineOptions setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    /**
     * 是否点状线.
     *
     * @return boolean
     */
    public boolean isDottedLine() {
        return dottedLine;
    }

    /**
     * 获取线框宽度.
     *
     * @return float
     */
    public float getWidth() {
        return width;
    }

    /**
     * 获取线图颜色.
     *
     * @return int
     */
    // ff000000 黑色
    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order (width, color, zIndex, boolean array, texture) must match
        // GeojsonPolylineOptionsCreator. Adding a field means appending it in the same place on
        // both sides.
        dest.writeFloat(width);
        dest.writeInt(color);
        dest.writeFloat(zIndex);
        // dottedLine sits at index 0, geodesic at index 1 and useTexture at index 2. The creator
        // reads them back by position into a length-3 array, so the order and length must stay in step.
        dest.writeBooleanArray(new boolean[]{dottedLine, geodesic, useTexture});
        // 读取方总会读取纹理，为空时也写入空标记
        dest.writeParcelable(customTexture, flags);
    }

    /** Parcelable */
    public static final Parcelable.Creator<GeojsonPolylineOptions> CREATOR = new GeojsonPolylineOptionsCreator();
}
