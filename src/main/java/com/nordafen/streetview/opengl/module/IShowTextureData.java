package com.nordafen.streetview.opengl.module;

/**
 * A texture handed to the native engine: RGBA pixels with their size. For a panorama face, face is
 * numbered from 1 and indexForFace is 0 for the whole face or k + 1 for quarter tile k; for an
 * overlay, overlayWidth and overlayHeight give the size it is drawn at. The engine reads the fields
 * by name.
 */
public class IShowTextureData {
    private byte[] imageData;
    private int width;
    private int height;
    private int overlayWidth;
    private int overlayHeight;
    private int indexForFace;
    private int face;

    public IShowTextureData() {
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOverlayWidth(int overlayWidth) {
        this.overlayWidth = overlayWidth;
    }

    public void setOverlayHeight(int overlayHeight) {
        this.overlayHeight = overlayHeight;
    }

    public void setIndexForFace(int indexForFace) {
        this.indexForFace = indexForFace;
    }

    public void setFace(int face) {
        this.face = face;
    }
}
