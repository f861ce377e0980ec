/*
 * Builds a fresh StreetViewOptions for each station or panorama query and runs it on a
 * StationSearchTask or PanoramaLoadTask, with this object as the callback and the
 * RemoteResourceManager as tile source. Task callbacks go two ways. Start, finish, cancel and
 * station-loaded go to the optional walk listener, and errors and station lists go to the optional
 * station listener. Progress with status 2 posts one 1013 message per arrow overlay of the scene
 * set through setSceneId, then 1012 with true, then a 1019 load request for each mark module still
 * lacking content. Only the listeners are null-checked, so the handlers and module registry must
 * be supplied at construction.
 */
package com.qualelin.streetview.station;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nordafen.streetview.opengl.module.ArrowOverlay;
import com.nordafen.streetview.opengl.module.MarkViewModule;
import com.nordafen.streetview.opengl.overlay.OverlayManager;
import com.nordafen.streetview.opengl.control.ModuleRegistry;
import com.qualelin.streetview.common.RequestType;
import com.qualelin.streetview.listener.StationInfoListener;
import com.qualelin.streetview.listener.WalkToAnotherStationListener;
import com.qualelin.streetview.moudle.StationInfo;
import com.qualelin.streetview.moudle.StationInfoEx;
import com.qualelin.streetview.moudle.StreetViewOptions;
import com.qualelin.streetview.task.PanoramaLoadTask;
import com.qualelin.streetview.task.StationSearchTask;
import com.qualelin.streetview.truevision.ProgressHandler;
import com.qualelin.streetview.truevision.TruevisionCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;

/**
 * Issues station and panorama queries and relays the task callbacks to the listeners and handlers.
 * notifyObservers calls setChanged first, so every call reaches observers.
 */
public class StationQueryFetcher extends Observable implements
		TruevisionCallback {
	/**
	 * Each fetch method replaces this with a new options object and hands that object to its task,
	 * so the field refers only to the most recent query.
	 */
	private StreetViewOptions request;
	/**
	 * Passed unchanged to every task that a fetch method starts.
	 */
	private RemoteResourceManager source = null;
	private Context context = null;
	private StationInfoListener stationListener;
	private WalkToAnotherStationListener walkListener;
	/**
	 * Receives only the empty message 2, from onLocationChanged.
	 */
	private ProgressHandler uiHandler;
	/**
	 * Receives messages 1012, 1013 and 1019 from the progress and location callbacks.
	 */
	private Handler handler = null;
	/**
	 * The previous and next stations are only stored and returned here, and no code in this class
	 * reads them.
	 */
	private StationInfoEx nextStation;
	private StationInfoEx prevStation;
	/**
	 * Selects whose arrow overlays onProgress posts and removes. It stays 0 until setSceneId is
	 * called, so setSceneId should run before a status 2 progress arrives.
	 */
	private long sceneId;
	/**
	 * Supplies the mark modules that sendPendingLoads scans.
	 */
	private ModuleRegistry sceneStore;

	public StationQueryFetcher(RemoteResourceManager tileSource,
			Context context, ProgressHandler uiHandler, Handler handler,
			ModuleRegistry sceneStore) {
		this.source = tileSource;
		this.context = context;
		this.uiHandler = uiHandler;
		this.handler = handler;
		this.sceneStore = sceneStore;

	}

	@Override
	public void onStart() {
		if (this.walkListener != null) {
			this.walkListener.onLoadPanoramaBegin();
		}
	}

	/**
	 * Scale is fixed at 1 and page size at 20. Results arrive in onStationsLoaded.
	 */
	public void fetchStationsByPoint(double longitude, double latitude,
			int cacheSize) {
		this.request = new StreetViewOptions();
		this.request.setLongitude(longitude);
		this.request.setLatitude(latitude);
		this.request.setRequestType(RequestType.STATIONS_BY_POINT);
		this.request.setCityName("");
		this.request.setContext(this.context);
		this.request.setCacheSize(cacheSize);
		this.request.setScale(1);
		this.request.setPageSize(20);
		new StationSearchTask(this.request, this, this.source, this).execute(new Void[0]);
	}

	/**
	 * isNearest travels as the request's enabled flag.
	 */
	public void fetchPanoramaByPoint(boolean isSync, boolean isNearest,
			double longitude, double latitude) {
		this.request = new StreetViewOptions();
		this.request.setLongitude(longitude);
		this.request.setLatitude(latitude);
		this.request.setRequestType(RequestType.PANORAMA_BY_POINT);
		this.request.setCityName("");
		this.request.setContext(this.context);
		this.request.setEnabled(isNearest);
		// isSync is forwarded to the task untouched. This class does not branch on it.
		new PanoramaLoadTask(isSync, this.request, this, this.source, this).execute(new Void[0]);
	}

	/**
	 * Unlike fetchStationsByPoint, the scale and page size come from the caller rather than being
	 * fixed at 1 and 20.
	 */
	public void fetchStationsWithRange(double longitude, double latitude,
			int cacheSize, int scale, int pageSize) {
		this.request = new StreetViewOptions();
		this.request.setLongitude(longitude);
		this.request.setLatitude(latitude);
		this.request.setRequestType(RequestType.STATIONS_IN_RANGE);
		this.request.setCityName("");
		this.request.setContext(this.context);
		this.request.setCacheSize(cacheSize);
		this.request.setScale(scale);
		this.request.setPageSize(pageSize);
		new StationSearchTask(this.request, this, this.source, this).execute(new Void[0]);
	}

	public void fetchPanoramaByStationId(boolean isSync, boolean isNearest,
			String stationId) {
		this.request = new StreetViewOptions();
		// The station id goes in the request's road-name field.
		this.request.setRoadName(stationId);
		this.request.setRequestType(RequestType.PANORAMA_BY_ID);
		this.request.setContext(this.context);
		this.request.setEnabled(isNearest);
		new PanoramaLoadTask(isSync, this.request, this, this.source, this).execute(new Void[0]);
	}

	@Override
	public void onFinish() {
		if (this.walkListener != null) {
			this.walkListener.onLoadPanoramaEnd();
		}
	}

	@Override
	public void onProgress(boolean isHandleType, int status, int wait) {
		// Only status 2 triggers the overlay, 1012 and mark-load messages. Every other status is
		// ignored here.
		if (status != 2) {
			return;
		}
		// Post every arrow overlay of the current scene, then drop them.
		List<ArrowOverlay> overlay = OverlayManager.getInstance().getOverlays(
				this.sceneId);
		if ((overlay != null) && (overlay.size() > 0)) {
			Iterator<ArrowOverlay> iterator = overlay.iterator();
			while (iterator.hasNext()) {
				ArrowOverlay arrowOverlay = iterator.next();
				int arrowYaw = arrowOverlay.getYaw();
				int arrowType = arrowOverlay.getType();
				// Each overlay yields its own message, with yaw in arg1 and type in arg2. Three
				// overlays give three 1013 messages, in list order.
				Message msg = this.handler.obtainMessage();
				msg.what = 1013;
				msg.arg1 = arrowYaw;
				msg.arg2 = arrowType;
				msg.sendToTarget();
			}
		}
		// The overlays are removed even when the list was empty, so a later status 2 posts no
		// arrows for this scene again.
		OverlayManager.getInstance().removeOverlays(this.sceneId);
		Message msg = this.handler.obtainMessage();
		msg.what = 1012;
		// Here 1012 carries true. onLocationChanged sends the same code with false.
		msg.obj = Boolean.valueOf(true);
		msg.sendToTarget();

		// Runs after the 1013 and 1012 messages are queued, so the 1019 requests land behind them
		// on the handler.
		sendPendingLoads();
	}

	@Override
	public void onLocationChanged(boolean isHandleType, int status, int wait) {
		// Status 1 or 2 sends message 2 to the UI handler only when isHandleType is set. 1012 with
		// false always follows two seconds later.
		if ((status == 1) || (status == 2)) {
			if (isHandleType) {
				this.uiHandler.sendEmptyMessage(2);
			}
			Message msg = new Message();
			msg.what = 1012;
			msg.obj = Boolean.valueOf(false);
			// The message is delayed by 2000 ms and is sent whether or not the UI handler was
			// told.
			this.handler.sendMessageDelayed(msg, 2000L);
		}
	}

	@Override
	public void onCancel() {
		if (this.walkListener != null) {
			// Cancellation is reported as a panorama load error. Nothing is reported when no walk
			// listener is set.
			this.walkListener.onLoadPanoramaError();
		}
	}

	@Override
	public void onError(int errorCode, String responseStatus, int isHandleType) {
		if (this.stationListener != null) {
			// All three values pass through unchanged. The error is dropped when no station
			// listener is set.
			this.stationListener.error(errorCode, responseStatus, isHandleType);
		}
	}

	public void setStationListener(StationInfoListener listener) {
		this.stationListener = listener;
	}

	public void setWalkListener(WalkToAnotherStationListener listener) {
		this.walkListener = listener;
	}

	@Override
	public void onStationsLoaded(int errorCode,
			List<StationInfoEx> stationInfoExs) {
		// The listener always gets a non-null list, empty for null or empty input. Null elements
		// are skipped, so the result can be shorter than the input.
		List<StationInfo> result = new ArrayList<StationInfo>();
		if ((stationInfoExs != null) && (stationInfoExs.size() > 0)) {
			for (int i = 0; i < stationInfoExs.size(); i++) {
				// A StationInfo object is created on every pass but added only when the source
				// element is non-null.
				StationInfo stationInfo = new StationInfo();
				StationInfoEx stationInfoEx = stationInfoExs
						.get(i);
				if (stationInfoEx != null) {
					stationInfo.setLon(stationInfoEx.getLon());
					stationInfo.setLat(stationInfoEx.getLat());
					stationInfo.setStationId(stationInfoEx.getStationId());
					stationInfo.setPitch(stationInfoEx.getPitch());
					stationInfo.setYaw(stationInfoEx.getYaw());
					stationInfo.setCityCode(stationInfoEx.getCityCode());
					// The station address is passed on as the road name.
					stationInfo.setRoadName(stationInfoEx.getAddress());
					result.add(stationInfo);
				}
			}
		}
		if (this.stationListener != null) {
			// The listener is called even for an empty result, with the task's error code as
			// given.
			this.stationListener.getStationInfo(errorCode, result);
		}
	}

	@Override
	public void onStationLoaded(StationInfoEx stationInfoEx) {
		if (this.walkListener != null) {
			// Only the coordinates are forwarded, latitude first. Pitch, yaw and station id are
			// not passed.
			double latitude = stationInfoEx.getLat();
			double longitude = stationInfoEx.getLon();
			this.walkListener.walkToAnotherStation(latitude, longitude);
		}
	}

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	public void setPrevStation(StationInfoEx prevStation) {
		this.prevStation = prevStation;
	}

	public void setNextStation(StationInfoEx nextStation) {
		this.nextStation = nextStation;
	}

	public StationInfoEx getPrevStation() {
		return this.prevStation;
	}

	public StationInfoEx getNextStation() {
		return this.nextStation;
	}

	public void setSceneId(long sceneId) {
		this.sceneId = sceneId;
	}

	// Asks the handler to load every mark module that has no content yet.
	private void sendPendingLoads() {
		Map<Integer, MarkViewModule> map = this.sceneStore.getModules();
		// An empty registry produces no 1019 messages.
		if (map.size() == 0)
			return;
		Iterator<Entry<Integer, MarkViewModule>> iterator = map.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<Integer, MarkViewModule> markModuleEntry = iterator.next();
			int markId = markModuleEntry.getKey();
			MarkViewModule markViewModule = markModuleEntry.getValue();

			// Null entries and modules that already have content are skipped, so only modules
			// without content are requested.
			if ((markViewModule != null)
					&& (markViewModule.getContent() == null)) {
				Message msg = new Message();
				msg.what = 1019;
				msg.arg1 = markId;
				msg.obj = markViewModule;
				// A delay of 0 queues the message like an immediate send. Each message carries the
				// mark id in arg1 and the module in obj.
				this.handler.sendMessageDelayed(msg, 0L);
			}
		}
	}
}
