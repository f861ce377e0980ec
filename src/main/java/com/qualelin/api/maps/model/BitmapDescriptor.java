/*
 * Wraps one Bitmap that may be null; width and height report 0 when there is no bitmap. recycle
 * frees the pixels and then drops the reference, so later size calls also give 0. In a Parcel the
 * bitmap is the only content, written and read back as a Parcelable.
 */
package com.qualelin.api.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图标，包装一张 Bitmap。
 */
public final class BitmapDescriptor implements Parcelable {
    private Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /**
     * A second call does nothing more, since the bitmap is already null.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bitmap, flags);
    }

    public static final Creator<BitmapDescriptor> CREATOR = new Creator<BitmapDescriptor>() {
        @Override
        public BitmapDescriptor createFromParcel(Parcel in) {
            return new BitmapDescriptor((Bitmap) in.readParcelable(Bitmap.class.getClassLoader()));
        }

        @Override
        public BitmapDescriptor[] newArray(int size) {
            return new BitmapDescriptor[size];
        }
    };
}
