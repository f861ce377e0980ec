/*
 * Connects a map fragment's lifecycle to a MapView2 map engine. A shared application context, set
 * by setApplicationContext, attachActivity or the inflater in onCreateView, must exist before the
 * engine is built. getMapDelegate2 and onCreateView each create the engine only when none exists:
 * they first set MapConfig.densityScale from the screen density, then choose a GL surface view or
 * a texture view according to useTexture. onCreateView restores MapOptions from the saved bundle
 * when none were given and applies them, and onSaveInstanceState writes them back with the current
 * camera under the same "MapOptions" key. onDestroy tears the engine down so that a later call
 * builds a new one.
 */
package com.qualelin.api.mapcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualelin.api.mapcore.util.CrashLogHandler;
import com.qualelin.api.mapcore.util.LogUtil;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.MapOptions;
import com.qualelin.api.maps.model.CameraPosition;

public class MapFragmentDelegate implements IMapFragmentDelegate {
	// 上下文资源
	public volatile static Context applicationContext;
	// 核心接口，调用内部实现方法
	private MapView2 mapDelegate;
	// 地图属性的封装类
	private MapOptions mapOptions;

	/**
	 * Kept here so that an engine created later can receive the mode in onCreateView.
	 */
	public int displayMode = 0;

	/**
	 * 0 selects MapGLSurfaceView and 1 selects MapGLTextureView.
	 */
	private int useTexture = 0;

	// 构造函数，记录使用哪种地图实现类
	public MapFragmentDelegate(int useTexture) {
		// Any positive argument means texture view; zero or a negative value means surface view.
		this.useTexture = useTexture > 0 ? 1 : 0;
	}

	@Override
	public void setApplicationContext(Context applicationContext) {
		// A null argument is ignored and any stored context is kept; storing the application
		// context means no Activity is held in a static field.
		if (applicationContext != null) {
			MapFragmentDelegate.applicationContext = applicationContext
					.getApplicationContext();
		}
	}

	@Override
	public void setMapOptions(MapOptions options) {
		this.mapOptions = options;
	}

	/**
	 * 返回MapView接口实现类
	 */
	@Override
	public MapView2 getMapDelegate2() throws RemoteException, QualelinException {
		// Only the first call builds the engine; later calls return the same instance until
		// onDestroy clears it.
		if (mapDelegate == null) {
			if (applicationContext == null) {
				throw new NullPointerException(
						"Context 为 null 请在地图调用之前 使用 MapsInitializer.initialize(Context paramContext) 来设置Context");
			}
			int densityDpi = applicationContext.getResources().getDisplayMetrics().densityDpi;
			// Buckets the density into a global scale: for example, densityDpi 440 passes the 320
			// check and lands in the 480 bucket, giving 1.5f; anything above 640 gets 0.9f.
			if (densityDpi <= 120) {
				MapConfig.densityScale = 0.5f;
			} else if (densityDpi <= 160) {
				MapConfig.densityScale = 0.8f;
			} else if (densityDpi <= 240) {
				MapConfig.densityScale = 0.87f;
			} else if (densityDpi <= 320) {
				MapConfig.densityScale = 1f;
			} else if (densityDpi <= 480) {
				MapConfig.densityScale = 1.5f;
			} else if (densityDpi <= 640) {
				MapConfig.densityScale = 1.8f;
			} else {
				MapConfig.densityScale = 0.9f;
			}

			if (this.useTexture == 0) {
				MapGLSurfaceView glSurfaceView = new MapGLSurfaceView(
						applicationContext);
				mapDelegate = glSurfaceView.getMapDelegate();
			} else {
				MapGLTextureView glTextureView = new MapGLTextureView(
						applicationContext);
				mapDelegate = glTextureView.getMapDelegate();
			}
		}
		return mapDelegate;
	}

	// 实现IMapFragmentDelegate接口方法 绑定Activity时调用，这里只保存应用上下文和地图属性
	@Override
	public void attachActivity(Activity activity, MapOptions options,
			Bundle savedInstanceState) throws RemoteException {
		// Unlike setApplicationContext, this overwrites both values unconditionally, so a null
		// options argument clears options set earlier.
		applicationContext = activity.getApplicationContext();
		mapOptions = options;
	}

	// 创建Fragment的时候调用
	@Override
	public void onCreate(Bundle savedInstanceState) throws RemoteException {
		LogUtil.log("MapFragmentDelegateImp", "onCreate", 113);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws RemoteException, QualelinException {
		// 判断传入参数
		try {
			// The bundle is read only when no options were supplied, so explicit options win; a
			// parse failure is printed and leaves mapOptions null.
			if (mapOptions == null && savedInstanceState != null) {
				byte[] dataBuffer = savedInstanceState.getByteArray("MapOptions");
				if(dataBuffer != null) {
					Parcel parcel = Parcel.obtain();
					try {
						parcel.unmarshall(dataBuffer, 0, dataBuffer.length);
						// unmarshall leaves the position at the end, so the parcel is rewound
						// before CREATOR reads it.
						parcel.setDataPosition(0);
						mapOptions = MapOptions.CREATOR.createFromParcel(parcel);
					} finally {
						parcel.recycle();
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		// 创建MapView
		if (mapDelegate == null) {
			// Falls back to the inflater's context when no context was set beforehand.
			if (applicationContext == null && inflater != null) {
				applicationContext = inflater.getContext()
						.getApplicationContext();
			}
			if (applicationContext == null) {
				throw new NullPointerException(
						"Context 为 null 请在地图调用之前 使用 MapsInitializer.initialize(Context paramContext) 来设置Context");
			}
			CrashLogHandler.start(applicationContext);

			int densityDpi = applicationContext.getResources().getDisplayMetrics().densityDpi;
			// Same bucketing as in getMapDelegate2, except that densityDpi 121 to 160 yields 0.6f
			// here.
			if (densityDpi <= 120) {
				MapConfig.densityScale = 0.5f;
			} else if (densityDpi <= 160) {
				MapConfig.densityScale = 0.6f;
			} else if (densityDpi <= 240) {
				MapConfig.densityScale = 0.87f;
			} else if (densityDpi <= 320) {
				MapConfig.densityScale = 1f;
			} else if (densityDpi <= 480) {
				MapConfig.densityScale = 1.5f;
			} else if (densityDpi <= 640) {
				MapConfig.densityScale = 1.8f;
			} else {
				MapConfig.densityScale = 0.9f;
			}
			if (this.useTexture == 0) {
				MapGLSurfaceView glSurfaceView = new MapGLSurfaceView(applicationContext);
				mapDelegate = glSurfaceView.getMapDelegate();
			} else {
				MapGLTextureView glTextureView = new MapGLTextureView(applicationContext);
				mapDelegate = glTextureView.getMapDelegate();
			}

			// Applies a display mode that was set before the engine existed.
			mapDelegate.setDisplayMode(displayMode);

		}

		// Errors while applying options are printed and do not stop the view from being returned.
		try {
			// 应用参数
			applyOptions(mapOptions);
			LogUtil.log("MapFragmentDelegateImp", "onCreateView", 113);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mapDelegate.getView();
	}

	void applyOptions(MapOptions mapOptions) throws RemoteException {
		// Nothing is applied without both options and an engine, for example when the bundle held
		// no options.
		if (mapOptions == null || mapDelegate == null) {
			return;
		}

		CameraPosition camera = mapOptions.getCamera();
		if (camera != null) {
			mapDelegate.moveCamera(CameraUpdateFactoryDelegate.newCameraPosition(
					camera.target, camera.zoom, camera.bearing, camera.tilt));
		}

		UiSettingsDelegate mapUiSettings = mapDelegate.getUiSettings();
		// 地图旋转手势
		mapUiSettings.setRotateGesturesEnabled(mapOptions.getRotateGesturesEnabled());
		// 地图偏移手势
		mapUiSettings.setScrollGesturesEnabled(mapOptions.getScrollGesturesEnabled());
		// 地图倾斜手势
		mapUiSettings.setTiltGesturesEnabled(mapOptions.getTiltGesturesEnabled());
		// 地图放大缩小的控件
		mapUiSettings.setZoomControlsEnabled(mapOptions.getZoomControlsEnabled());
		// 地图放大缩小手势
		mapUiSettings.setZoomGesturesEnabled(mapOptions.getZoomGesturesEnabled());
		// 设置指南针控件是否显示
		mapUiSettings.setCompassEnabled(mapOptions.getCompassEnabled());
		// 设置比例尺控件是否显示
		mapUiSettings.setScaleControlsEnabled(mapOptions.getScaleControlsEnabled());
		// 设置logo的位置
		mapUiSettings.setLogoPosition(mapOptions.getLogoPosition());
		// 设置地图的类型
		mapDelegate.setMapType(mapOptions.getMapType());
		// 设置地图视图是否置于顶层
		mapDelegate.setZOrderOnTop(mapOptions.getZOrderOnTop());

		// Bitmaps are read from a static map under keys 0, 1 and 2; keys 0 and 1 use only their
		// first bitmap, while key 2 is applied only when it holds at least two.
		Bitmap[] bitmaps = MapOptions.viewBitmapMap.get(0);
		if (bitmaps != null && bitmaps.length >= 1) {
			mapDelegate.setFirstViewBitmap(bitmaps[0]);
		}

		bitmaps = MapOptions.viewBitmapMap.get(1);
		if (bitmaps != null && bitmaps.length >= 1) {
			mapDelegate.setSecondViewBitmap(bitmaps[0]);
		}

		bitmaps = MapOptions.viewBitmapMap.get(2);
		if (bitmaps != null && bitmaps.length >= 2) {
			mapDelegate.setViewBitmaps(bitmaps);
		}
	}

	@Override
	public void onStart() throws RemoteException {

	}

	@Override
	public void onResume() throws RemoteException {
		if (mapDelegate != null) {
			mapDelegate.onResume();
		}
	}

	@Override
	public void onPause() throws RemoteException {
		if (mapDelegate != null) {
			mapDelegate.onPause();
		}
	}

	@Override
	public void onStop() throws RemoteException {

	}

	@Override
	public void onDestroy() throws RemoteException {
		// The engine is destroyed, then released, then cleared, so the next getMapDelegate2 or
		// onCreateView builds a fresh one.
		if (mapDelegate != null) {
			mapDelegate.destroyMap();
			mapDelegate.releaseMap();
			mapDelegate = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) throws RemoteException {
		// Nothing is saved when no engine exists; otherwise the options are copied with the
		// current camera so that onCreateView can restore the view position.
		if (mapDelegate != null) {
			if (mapOptions == null) {
				mapOptions = new MapOptions();
			}
			try {
				Parcel parcel = Parcel.obtain();
				try {
					// mapDelegate is non-null here, so getMapDelegate2 returns the existing
					// engine; any failure is swallowed and outState is left without the key.
					mapOptions = mapOptions.camera(getMapDelegate2().getCameraPosition(false));
					mapOptions.writeToParcel(parcel, 0);
					byte[] datas = parcel.marshall();
					outState.putByteArray("MapOptions", datas);
				} finally {
					// Recycled in finally so the pooled parcel is returned even when writing
					// fails.
					parcel.recycle();
				}
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public void setDisplayMode(int dm) {
		this.displayMode = dm;
		// The mode is stored first so that an engine created later still receives it.
		if (mapDelegate != null) {
			mapDelegate.setDisplayMode(dm);
		}
	}
}
