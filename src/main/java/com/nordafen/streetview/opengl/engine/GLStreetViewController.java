/*
 * Translates street-view operations into static calls on the native engine: panorama and face
 * textures, arrow and pano overlays, annotations, yaw, pitch and zoom, and pano transitions. Most
 * methods post their native calls through surfaceView.queueEvent so the work runs on the GL
 * thread, followed by a render request. Others, such as rotate, addAnnotation, getZoom,
 * removePanoOverlay and destroy, call native code on the caller's thread. Bitmaps are copied into
 * byte arrays at four bytes per pixel and wrapped in IShowTextureData before upload. The arrow
 * overlay list kept in OverlayManager is rebuilt under listLock.
 */
package com.nordafen.streetview.opengl.engine;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nordafen.streetview.opengl.overlay.OverlayManager;
import com.nordafen.streetview.opengl.control.TimerController;
import com.nordafen.streetview.opengl.module.ArrowOverlay;
import com.nordafen.streetview.opengl.module.IShowAnnotationData;
import com.nordafen.streetview.opengl.module.IShowTextureData;
import com.qualelin.streetview.util.BitmapUtil;
import com.qualelin.streetview.util.CommonUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GLStreetViewController {

	private GLStreeSufaceView surfaceView = null;
	/**
	 * Held only while texture work is being queued; the GL thread later runs that work outside
	 * this lock.
	 */
	private Object bitmapLock = new Object();
	private Object listLock = new Object();
	/**
	 * Gates hit testing in touchArrowOverlay and is set together with the native flag in
	 * setArrowOverlayVisible.
	 */
	private boolean arrowOverlayVisible = true;
	/**
	 * stepZoom cycles the zoom through zoomStep / 2, zoomStep and zoomMinimum.
	 */
	private int zoomStep = 4;
	private int zoomMinimum = 1;

	public GLStreetViewController(GLStreeSufaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	long[] pendingIds = new long[2];

	/**
	 * 添加箭头覆盖物
	 * 
	 * @param bmp
	 *            底图
	 */
	private int addArrowOverlayFromBitmap(Bitmap bmp, long nativePointer,
			float heading, String roadName) {
		// The road name is drawn onto the base bitmap first, then the labelled bitmap is prepared
		// as the arrow texture.
		final Bitmap bitmap = BitmapUtil.prepareArrowBitmap(BitmapUtil.drawLabel(bmp, roadName));

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		IShowTextureData textureData = new IShowTextureData();
		// The buffer holds four bytes per pixel, so a 64x32 bitmap needs 8192 bytes;
		// copyPixelsToBuffer throws if the bitmap's pixel data is larger than this.
		ByteBuffer b = ByteBuffer.allocate(w * h * 4);
		bitmap.copyPixelsToBuffer(b);
		b.flip();
		textureData.setImageData(b.array());
		textureData.setWidth(w);
		textureData.setHeight(h);
		// The on-screen size is fixed at 256x256 whatever the bitmap size, unlike addPanoOverlay,
		// which uses the bitmap's own size.
		textureData.setOverlayHeight(256);
		textureData.setOverlayWidth(256);

		// Returns the native overlay id; addArrowOverlays calls this on the GL thread and stores
		// the id.
		return GLStreetViewEngine.nativeAddArrowOverlay(textureData, heading,
				nativePointer);
	}

	float absValue(float value) {
		return value > 0 ? value : -value;
	}

	/**
	 * Returns the native hit result for the point, or -1 when arrows are hidden so taps never
	 * select an invisible arrow.
	 */
	public int touchArrowOverlay(long panoId, float x, float y) {
		if (arrowOverlayVisible) {
			return GLStreetViewEngine.nativeTouchArrowOverlayForPoint(panoId, x,
					y);
		} else {
			return -1;
		}
	}

	/**
	 * Returns 0 at once; the real overlay id reaches the callback on the GL thread after the
	 * upload, and a render follows.
	 */
	public int addPanoOverlay(Bitmap bitmap, long panoId, float yaw, float pitch, GLStreeSufaceView.GestureHandler callback) {
		CommonUtil.bearingToLabel(yaw);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		final IShowTextureData textureData = new IShowTextureData();
		ByteBuffer b = ByteBuffer.allocate(w * h * 4);
		bitmap.copyPixelsToBuffer(b);
		b.flip();
		textureData.setImageData(b.array());
		textureData.setWidth(w);
		textureData.setHeight(h);
		textureData.setOverlayHeight(h);
		textureData.setOverlayWidth(w);

		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				int id = GLStreetViewEngine.nativeAddPanoOverlay(textureData, yaw, pitch, panoId);
				callback.onIdAvailable(id);
				requestRender();
			}
		});
		return 0;
	}

	/**
	 * Runs on the caller's thread; the returned id is what removeAnnotation expects later.
	 */
	public long addAnnotation(IShowAnnotationData annotationData,
			long nativePointer) {
		long id = GLStreetViewEngine.nativeAdAnnotation(annotationData,
				nativePointer);

		return id;
	}

	/**
	 * Posting through queueEvent places this render request after any native updates already
	 * queued on the GL thread.
	 */
	public void requestRender() {
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				surfaceView.requestRender();
			}
		});

	}

	/**
	 * Drag deltas are scaled by 1/12, so a 24-pixel horizontal drag rotates by 2 units; the native
	 * call runs on the caller's thread.
	 */
	public void rotate(float mSceneDx, float mSceneDy, long nativePointer) {
		GLStreetViewEngine.nativeRotate(mSceneDx / 12, mSceneDy / 12,
				nativePointer);

		requestRender();
	}

	public void setYaw(final float yaw, final long nativePointer) {
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GLStreetViewEngine.nativeSetYaw(yaw, nativePointer);
				surfaceView.requestRender();
			}
		});
	}

	/**
	 * The transition is prepared on the GL thread, and the timer then starts with the current time
	 * and the given handler.
	 */
	public void animateToPanoWithYaw(final float yaw, final long nativePointer,
			final Handler handler) {
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GLStreetViewEngine.nativePrepareAnimateForChangePanoWithYaw(
						yaw, nativePointer);
				TimerController.start(handler, System.currentTimeMillis());
			}
		});
	}

	/**
	 * Both removals and the render run in one GL event, so the next frame shows both overlays gone
	 * at once.
	 */
	public void removeOverlays(final int arrowOverlayId,
			final int roadNameOverlayId, final long nativePointer) {
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GLStreetViewEngine.nativeRemoveArraowOverlay(arrowOverlayId,
						nativePointer);
				GLStreetViewEngine.nativeRemoveRoadNameOverlay(
						roadNameOverlayId, nativePointer);
				surfaceView.requestRender();
			}
		});

	}

	/**
	 * The native zoom is read and written on the caller's thread; only the render is queued.
	 */
	public void stepZoom(long nativePointer) {
		float zoom = GLStreetViewEngine.nativeGetZoom(nativePointer);
		// zoomStep / 2 is integer division, giving 2. Example: zoom 1.5 becomes 2, zoom 2 becomes
		// 4, and zoom 4 wraps to zoomMinimum 1.
		if (zoom < (zoomStep / 2)) {
			zoom = zoomStep / 2;
		} else if (absValue(zoom - zoomStep) < 0.01) {
			zoom = zoomMinimum;
		} else {
			zoom = zoomStep;
		}
		GLStreetViewEngine.nativeSetZoom(zoom, nativePointer);
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				surfaceView.requestRender();
			}
		});
	}

	public void removeAnnotation(long nativePointer, long annnotationId) {

		GLStreetViewEngine.nativeRemoveAnnotation(nativePointer, annnotationId);

	}

	public void setPanTexture(final Bitmap image, final long panoId) {
		synchronized (bitmapLock) {
			// A null or recycled image is dropped before anything is queued.
			if (image == null || image.isRecycled()) {
				return;
			}
			surfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					// 将图块切割为各个面
					Bitmap[] faceBmps = BitmapUtil.splitFaces(image);
					for (int i = 0; i < faceBmps.length; ++i) {
						IShowTextureData textureData = new IShowTextureData();
						Bitmap bmp = faceBmps[i];
						int w = bmp.getWidth();
						int h = bmp.getHeight();
						ByteBuffer b = ByteBuffer.allocate(w * h * 4);
						bmp.copyPixelsToBuffer(b);
						b.flip();
						textureData.setImageData(b.array());
						textureData.setWidth(w);
						textureData.setHeight(h);
						textureData.setIndexForFace(0);
						// Faces are numbered from 1 with index 0; setFaceTexture never sends index
						// 0 because it adds 1 to its tile index.
						textureData.setFace(i + 1);
						GLStreetViewEngine.nativeSetPanTexture(textureData,
								panoId);
						surfaceView.requestRender();
						if (bmp != null) {
							// Each face bitmap is freed right after its pixels are copied, because
							// the native side has its own copy.
							bmp.recycle();
							System.gc();
						}
						if (image != null) {
							image.recycle();
							System.gc();
						}
					}
				}
			});

		}

	}

	/**
	 * The null check runs on the GL thread. The bitmap is recycled after upload, so the caller
	 * must not use it again.
	 */
	public void setFaceTexture(final Bitmap image, final long panoId,
			final int face, final int index) {
		synchronized (bitmapLock) {
			surfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					if (image == null) {
						return;
					}
					IShowTextureData textureData = new IShowTextureData();
					Bitmap bmp = image;
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					ByteBuffer b = ByteBuffer.allocate(w * h * 4);
					bmp.copyPixelsToBuffer(b);
					b.flip();
					textureData.setImageData(b.array());
					textureData.setWidth(w);
					textureData.setHeight(h);
					// The tile index is shifted by one, so index 0 from the caller is sent as 1.
					textureData.setIndexForFace(index + 1);
					textureData.setFace(face);
					GLStreetViewEngine.nativeSetPanTexture(textureData, panoId);
					surfaceView.requestRender();
					if (bmp != null) {
						bmp.recycle();
						System.gc();
					}
				}
			});
		}

	}

	/**
	 * Rebuilds the arrow overlays for a pano on the GL thread from the list in OverlayManager,
	 * under listLock.
	 */
	public void addArrowOverlays(Bitmap bitmap, long nativePointer,
			String roadName) {

		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (listLock) {
						List<ArrowOverlay> originOverlays = OverlayManager
								.getInstance().getOverlays(nativePointer);

						double pano_bearing = 0;
						List<ArrowOverlay> result = new ArrayList<ArrowOverlay>();
						if (originOverlays != null && originOverlays.size() > 0) {
							for (int i = 0; i < originOverlays.size(); ++i) {
								ArrowOverlay arrowOverlay = originOverlays
										.get(i);
								float heading = 0f;
								// Types 1 and 2 set the pano bearing, and type 2 also turns its
								// arrow by 180. Other types get a heading relative to the last
								// pano bearing seen, so list order matters. Example: pano bearing
								// 90 and arrow bearing 135 give heading 45.
								switch (arrowOverlay.getType()) {
								case 1:
									pano_bearing = arrowOverlay.getBearing();
									break;
								case 2:
									pano_bearing = arrowOverlay.getBearing();
									heading = 180;
									break;
								default:
									heading = (float) (arrowOverlay.getBearing() - pano_bearing);
									break;
								}
								// Only entries with id -2 get a native overlay; others are left
								// out of the new list.
								if (arrowOverlay.getId() == -2) {
									int arrowOverlayId = addArrowOverlayFromBitmap(
											bitmap,
											nativePointer,
											heading,
											CommonUtil.bearingToLabel(heading
													+ pano_bearing));
									ArrowOverlay overlay = new ArrowOverlay();
									overlay.setId(arrowOverlayId);
									overlay.setBearing(arrowOverlay.getBearing());
									overlay.setType(arrowOverlay.getType());
									result.add(overlay);
								}
							}
						}
						// The stored list is replaced only when at least one overlay was built;
						// otherwise the old list stays.
						if (result.size() > 0)
							OverlayManager.getInstance().setOverlays(
									nativePointer, result);
					}
				} catch (Exception e) {
					// A failure is printed, and the render request below still runs.
					e.printStackTrace();
				}
				requestRender();
			}
		});

	}

	public void executeChangePano(final boolean goThroughAnnotation,
			final long nativePointer) {
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GLStreetViewEngine.nativeExecuteChangePanoWithFlag(
						goThroughAnnotation, nativePointer);
				surfaceView.requestRender();
			}
		});
	}

	public float getZoom(long nativePointer) {
		return GLStreetViewEngine.nativeGetZoom(nativePointer);
	}

	/**
	 * Yaw and pitch are set in one GL event, so no frame shows the new yaw with the old pitch.
	 */
	public void setYawAndPitch(final float yaw, final float pitch,
			final long nativePointer) {
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GLStreetViewEngine.nativeSetYaw(yaw, nativePointer);
				GLStreetViewEngine.nativeSetPitch(pitch, nativePointer);
				surfaceView.requestRender();
			}
		});

	}

	public void setPitch(final float pitch, final long nativePointer) {
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GLStreetViewEngine.nativeSetPitch(pitch, nativePointer);
				surfaceView.requestRender();
			}
		});

	}

	public void removePanoOverlay(long overlayId, long pointer) {
		// The id is narrowed to int, the type of the ids that nativeAddPanoOverlay returns.
		GLStreetViewEngine.nativeSetRemovePanoOverlay((int) overlayId, pointer);
	}

	public void setArrowOverlayVisible(boolean visible, long nativePointer) {
		// The Java flag and the native flag change together, so hit testing and drawing agree.
		this.arrowOverlayVisible = visible;
		GLStreetViewEngine.nativeSetRoadArrowOverlayShow(visible, nativePointer);
		requestRender();
	}

	public void setZoom(final float zoom, final long nativePointer) {
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GLStreetViewEngine.nativeSetZoom(zoom, nativePointer);
				surfaceView.requestRender();
			}
		});
	}

	public void destroy(long pointer) {
		// Runs on the caller's thread; the handle must not be used after this.
		GLStreetViewEngine.nativeDestroy(pointer);
	}

	public void setRoadLabelOverlayVisible(boolean visible, long nativePointer) {
		GLStreetViewEngine.nativeSetRoadLabelOverlayShow(visible, nativePointer);
		requestRender();
	}

}
