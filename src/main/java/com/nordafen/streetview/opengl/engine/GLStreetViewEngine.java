/*
 * Declares the static JNI entry points of the native street-view library, loaded once when the
 * class initializes. Nearly every call takes a long engine handle named glew. The view passes the
 * ViewConfig duration value as that handle. This class only declares the methods; their behaviour
 * lives in the native library.
 */
package com.nordafen.streetview.opengl.engine;

import com.nordafen.streetview.opengl.listener.GLStreetVieCallBack;
import com.nordafen.streetview.opengl.module.IShowAnnotationData;
import com.nordafen.streetview.opengl.module.IShowTextureData;

public class GLStreetViewEngine {

	static {
		// Load failures are swallowed, so the class still initializes without the library; calling
		// any native method afterwards throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("streetview");
		} catch (Exception e) {

			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {

		}
	}

	public static native long nativeAdAnnotation(IShowAnnotationData data,
			long glew);

	public static native int nativeAddArrowOverlay(IShowTextureData data,
			float duration, long glew);

	public static native int nativeAddCustomOverlay(IShowTextureData data,
			float duration, long glew);

	public static native int nativeAddPanoOverlay(IShowTextureData data,
			float yaw, float pitch, long glew);

	public static native int nativeAddRoadNameOverlay(IShowTextureData data,
			float duration, long glew);

	protected static native void nativeDestroy(long glew);

	public static native void nativeDrawFrame(long glew);

	public static native void nativeExecuteChangePanoWithFlag(boolean animFlag,
			long glew);

	public static native float nativeGetFoV(long glew);

	public static native float nativeGetPitch(long glew);

	protected native static String nativeGetVersion();

	public static native float nativeGetYaw(long glew);

	public static native float nativeGetZoom(long glew);

	public static native void nativeInvalidate(int width, int height, long glew);

	public static native boolean nativeIsAnimatingForChangePano(long glew);

	/**
	 * Takes the surface size and the callback object and returns a long, matching the type every
	 * other method accepts as its engine handle.
	 */
	public static native long nativeNew(int width, int height,
			GLStreetVieCallBack viewLister);

	public static native void nativePrepareAnimateForChangePanoWithYaw(
			float yaw, long glew);

	public static native void nativeRemoveAllOVerlays(long glew);

	public static native boolean nativeRemoveAnnotation(long glev,
			long annotationId);

	public static native void nativeRemoveArraowOverlay(int overlayid, long glew);

	public static native boolean nativeRemoveCustomOverlay(int overlayId,
			long glew);

	public static native boolean nativeRemoveRoadNameOverlay(int overlayId,
			long glew);

	public static native void nativeRotate(float yaw, float pitch, long glew);

	public static native void nativeRotateWith(float yaw2, float pitch2,
			float yaw, float pitch, long glew);

	public static native void nativeSetFoV(float val, long glew);

	protected native static void nativeSetPanTexture(IShowTextureData data,
			long glew);

	public static native void nativeSetPanoRoadBottomOverlay(
			IShowTextureData data, long glew);

	public static native void nativeSetPitch(float pitch, long glew);

	public static native boolean nativeSetRemovePanoOverlay(int overlayId,
			long glew);

	public static native void nativeSetRoadArrowOverlayShow(boolean isShow,
			long glew);

	public static native void nativeSetRoadLabelOverlayShow(boolean isShow,
			long glew);

	public static native void nativeSetYaw(float yaw, long glew);

	public static native void nativeSetZoom(float zoom, long glew);

	/**
	 * Takes the handle first, then a distance and an angle; the view passes touch values restored
	 * from a scale of 100 and gets back an int overlay id.
	 */
	public static native int nativeTouchArrowOverlayForPoint(long glew,
			float distance, float angle);

}
