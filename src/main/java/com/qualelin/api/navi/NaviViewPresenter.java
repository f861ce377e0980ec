/*
 * Presents a navigation session on a map and a set of view widgets by acting as the navigation
 * engine's listener. Engine callbacks about route calculation, location, guidance info, traffic,
 * facilities, lanes and junction views turn into route overlays, markers, turn icons, texts and
 * visibility changes on the QualelinNaviView. Shared fields such as lastPath, lastCrossStep,
 * zoomAdjusted, flashing and cameraInfoMissing carry state between callbacks, so repeated updates
 * don't redraw the same route or arrow, and one update can decide what a later one shows. A
 * Handler created during construction runs the turn-icon blink loop and the zoom-button refresh.
 * Build it before the engine delivers callbacks, and call release() last, because it destroys
 * overlays and clears the view reference.
 */
package com.qualelin.api.navi;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qualelin.api.maps.CameraUpdate;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.MapView;
import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.navi.model.QualelinCamera;
import com.qualelin.api.navi.model.QualelinLaneInfo;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.model.QualelinNaviLocation;
import com.qualelin.api.navi.model.QualelinNaviPath;
import com.qualelin.api.navi.model.QualelinNaviTrafficFacilityInfo;
import com.qualelin.api.navi.model.QualelinServiceFacilityInfo;
import com.qualelin.api.navi.model.QualelinTrafficStatus;
import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.api.navi.model.RouteOverlayOptions;
import com.qualelin.api.navi.model.TrafficStatusConverter;
import com.qualelin.api.navi.view.NaviCarOverlay;
import com.qualelin.api.navi.view.RouteOverLay;
import com.qualelin.tbt.LinkStatus;
import com.qualelin.tbt.TmcBarItem;
import com.qualelin.tbt.device.ErrorLogger;
import com.qualelin.tbt.device.ResourceProvider;
import com.qualelin.tbt.device.StyleConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registered as the map's level-change listener in the constructor and used as the engine's
 * listener; most callbacks write straight into naviView fields without null checks, so naviView
 * must still be set when they arrive.
 */
public class NaviViewPresenter implements MapController.OnMapLevelChangeListener, QualelinNaviListener {

	// Turn icons shown while close to the maneuver (indexed by icon type)
	public static final int[] NEAR_TURN_ICONS = { com.ixravik.map.R.drawable.navi_near_turn_0, com.ixravik.map.R.drawable.navi_near_turn_0, com.ixravik.map.R.drawable.navi_near_turn_0, 2130968587, 2130968589, 2130968590, 2130968591,
			2130968592, 2130968593, 2130968594, 2130968595, com.ixravik.map.R.drawable.navi_near_turn_11, com.ixravik.map.R.drawable.navi_near_turn_12, com.ixravik.map.R.drawable.navi_near_turn_13,
			com.ixravik.map.R.drawable.navi_near_turn_14, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968588 };

	// Regular turn icons (indexed by icon type)
	private static final int[] TURN_ICONS = { 2130968675, 2130968675, 2130968675, 2130968686, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968676,
			2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968687 };

	/**
	 * Speed-limit sign drawables for the first facility, read by limitSignIdFor in the order of
	 * its cases, so index i matches the i-th of the limits 5, 10, 20 and so on up to 120 (13
	 * entries, 13 cases).
	 */
	public static final int[] SPEED_LIMIT_ICONS = { 2130968840, 2130968826, 2130968832, 2130968834, 2130968836, 2130968838, 2130968842, 2130968844, 2130968846, 2130968848, 2130968824, 2130968828, 2130968830 };

	/**
	 * Companion set for the second facility marker, read by limitSignAltIdFor with the same index
	 * order as SPEED_LIMIT_ICONS.
	 */
	public static final int[] SPEED_LIMIT_NEXT_ICONS = { 2130968839, 2130968825, 2130968831, 2130968833, 2130968835, 2130968837, 2130968841, 2130968843, 2130968845, 2130968847, 2130968823, 2130968827, 2130968829 };

	/**
	 * Indexed directly by the facility broadcast type in onUpdateTrafficFacility; only types 1 to
	 * 7 reach the lookup, because type 0 takes the speed-limit branch instead.
	 */
	public static final int[] TRAFFIC_FACILITY_ICONS = { 2130968803, 2130968618, 2130968857, 2130968803, 2130968615, 2130968630, 2130968814, 2130968817 };

	/**
	 * Path last read from the engine by refreshCurrentPath; zoomToRoute fits the view to this
	 * path, so it is only current after a refresh.
	 */
	private QualelinNaviPath currentPath;
	/**
	 * Path instance drawRoute last put on the map; drawRoute compares by reference and skips an
	 * identical instance, and onStartNavi draws only while this is still null.
	 */
	private QualelinNaviPath lastPath;
	/**
	 * Last guidance info given to updateNaviText, replayed by refreshNaviText and handed to
	 * updateParallelRoadIcon when camera follow is switched back on.
	 */
	private NaviInfo currentNaviInfo;
	/**
	 * True while the near-maneuver blink loop runs; the handler reposts the toggle message only
	 * while this stays true.
	 */
	private boolean flashing;
	/**
	 * Created on first use by drawCameraMarkers and rebuilt on each route draw;
	 * updateCameraMarkersVisibility shows or hides these as the zoom changes.
	 */
	private List<Marker> cameraMarkers;
	/**
	 * Set by updateCameraInfo when interval-camera data is incomplete; onUpdateTrafficFacility
	 * only fills the left facility widgets while this is true, so the two panels don't show at
	 * once.
	 */
	private boolean cameraInfoMissing;
	private Handler uiHandler;
	/**
	 * Straight-line route ends stored by drawDirNaviRoute and read by zoomToRouteBounds, which
	 * does nothing while either is null.
	 */
	private LatLng routeStart;
	private LatLng routeEnd;
	private List arrowPoints;

	/**
	 * Guidance info captured when the user accepts a reroute; setTextColors re-renders header
	 * texts from it, and yaw rerouting and arrival clear it.
	 */
	NaviInfo pendingNaviInfo;
	ProgressDialog progressDialog;
	GpsStatus.Listener gpsStatusListener;
	/**
	 * Flag that adjustZoomForStep flips to pace its automatic zoom-in and zoom-out requests;
	 * cleared on arrival so the next trip starts unzoomed.
	 */
	boolean zoomAdjusted = false;
	/**
	 * HTML colour strings handed to the ErrorLogger formatters for every distance and time text;
	 * replaced by setTextColors.
	 */
	String mainColor = "#ffffff";
	String subColor = "#ffffff";
	/**
	 * Mode passed to onStartNavi; decides whether the emulator speed label updates and whether the
	 * no-signal banner shows on signal loss.
	 */
	int naviMode = QualelinNavi.GPSNaviMode;
	boolean cameraFollow = true;
	boolean routeDrawEnabled = true;
	boolean laneEnabled = true;
	boolean crossEnabled = true;
	/**
	 * Bearing used when drawRoute places the car at the route start; nothing in this class changes
	 * it from 0.
	 */
	float heading = 0.0F;

	private QualelinNavi navi = null;

	private boolean trafficEnabled = true;
	private boolean trafficButtonVisible = true;
	private QualelinNaviLocation lastLocation = null;
	/**
	 * Step index whose guidance arrow was last drawn; reset to -1 after any new or recalculated
	 * route so the next guidance update draws the arrow again even when the step index repeats.
	 */
	private int lastCrossStep = -1;
	private boolean broadcastEnabled = true;

	/**
	 * Milliseconds between blink toggles of the turn icon.
	 */
	private int blinkDelay = 200;
	/**
	 * Tracks which mode value was last reported to the engine through setGpsStatus, so
	 * updateSatelliteIcon reports only when satellite availability changes.
	 */
	private int gpsState = QualelinNavi.DEFAULT_ENGINE_MODE;
	/**
	 * Icon type from the previous updateTurnIcon call; it starts at 50, which the icon-change
	 * check treats as no previous icon.
	 */
	private int lastIconType = 50;
	private float normalZoom = 18.0F;
	/**
	 * Zoom that adjustZoomForStep zooms back out to; a field initializer copies normalZoom, so it
	 * starts at 18.
	 */
	private float resetZoom = this.normalZoom;
	/**
	 * Zoom target when close to a maneuver; with the default 18 reset zoom, the map moves between
	 * levels 18 and 19.
	 */
	private float autoZoomLevel = 19.0F;

	private QualelinNaviViewListener viewListener;
	private Context context;
	private Context appContext;
	private NaviCarOverlay carOverlay;
	private MapController mapController;
	private RouteOverLay routeOverlay;
	private RouteOverlayOptions routeOverlayOptions;
	private QualelinNaviView naviView;

	/**
	 * The four markers below are created empty in the constructor and reused; primary and
	 * secondary show the first and second traffic facilities, and the emulator and extra markers
	 * are only hidden or destroyed here.
	 */
	private Marker primaryFacilityMarker;
	private Marker secondaryFacilityMarker;
	private Marker emulatorMarker;
	private Marker facilityMarkerExtra;

	/**
	 * A null naviView returns before any field is set, leaving an inert presenter. Otherwise the
	 * map comes from the MapView, overlays and the engine singleton are bound, and the GPS
	 * listener is built before it is registered. The handler is created last, and
	 * onMapLevelChanged checks it for null before posting.
	 */
	public NaviViewPresenter(Context context, MapView mapView, QualelinNaviView naviView, QualelinNaviViewListener listener) {
		if (naviView == null) {
			return;
		}

		this.context = context;

		try {
			this.mapController = mapView.getMap();
		} catch (QualelinException e) {
			e.printStackTrace();
		}

		this.appContext = context.getApplicationContext();
		this.routeOverlay = new RouteOverLay(this.mapController, null, this.appContext);
		this.carOverlay = new NaviCarOverlay(mapView, naviView, false);
		// The engine is fetched with the application context, so it does not hold on to the
		// Activity passed in.
		this.navi = QualelinNavi.getInstance(this.appContext);
		initGpsListener();
		this.navi.setGpsStatusListener(this.gpsStatusListener);
		this.naviView = naviView;
		this.primaryFacilityMarker = this.mapController.addMarker(new MarkerOptions());
		this.secondaryFacilityMarker = this.mapController.addMarker(new MarkerOptions());
		this.emulatorMarker = this.mapController.addMarker(new MarkerOptions());
		this.viewListener = listener;
		this.facilityMarkerExtra = this.mapController.addMarker(new MarkerOptions());
		this.mapController.setOnMapLevelChangeListener(this);
		initHandler();
	}

	/**
	 * Builds the GPS status listener; only satellite-status events do work, and first-fix, start
	 * and stop events fall through to a plain break.
	 */
	private void initGpsListener() {
		this.gpsStatusListener = new GpsStatus.Listener() {
			@Override
			public void onGpsStatusChanged(int evt) {
				switch (evt) {
				case GpsStatus.GPS_EVENT_FIRST_FIX:
				default:
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// Each satellite report recounts the satellites used in the fix and refreshes
					// the signal widgets and the engine's GPS mode.
					NaviViewPresenter.this.updateSatelliteIcon(NaviViewPresenter.this.countUsedSatellites());
				}
			}
		};
	}

	/**
	 * The no-argument Handler binds to the looper of the thread running the constructor, so both
	 * message types run their widget changes on that thread.
	 */
	private void initHandler() {
		this.uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 1: blink the turn icon
				if (msg.what == 1) {
					// Flips the turn icon between visible and invisible; repeated every blinkDelay
					// ms, this produces the blink.
					NaviViewPresenter.this.naviView.roadBarIcon.setVisibility(NaviViewPresenter.this.naviView.roadBarIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

					if (NaviViewPresenter.this.naviView.isLandscape()) {
						NaviViewPresenter.this.naviView.cornerIcon.setVisibility(NaviViewPresenter.this.naviView.cornerIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
					}

					// Reposting only while flashing lets updateTurnIcon stop the loop by clearing
					// the flag and removing queued messages.
					if (NaviViewPresenter.this.flashing) {
						NaviViewPresenter.this.uiHandler.sendEmptyMessageDelayed(1, NaviViewPresenter.this.blinkDelay);
					}

				}

				// 2: map zoom level changed, update zoom button backgrounds
				if (msg.what == 2) {
					if (NaviViewPresenter.this.naviView == null) {
						return;
					}

					// onMapLevelChanged boxes the new level as a Float in msg.obj.
					float zoom = ((Float) msg.obj).floatValue();
					float maxZoom = NaviViewPresenter.this.naviView.mapController.getMaxZoomLevel();
					float minZoom = NaviViewPresenter.this.naviView.mapController.getMinZoomLevel();
					Resources p = ResourceProvider.getResources();

					// Exactly at maximum zoom the zoom-in buttons get one background, within one
					// level below it another; further down they keep their current background.
					// Example: max 20 and zoom 19.5 takes the second branch, zoom 18 changes
					// nothing.
					if (zoom == maxZoom) {
						NaviViewPresenter.this.naviView.zoomInButton.setBackgroundDrawable(p.getDrawable(2130968795));
						NaviViewPresenter.this.naviView.landZoomInButton.setBackgroundDrawable(p.getDrawable(2130968762));
					} else if (zoom > maxZoom - 1.0F) {
						NaviViewPresenter.this.naviView.zoomInButton.setBackgroundDrawable(p.getDrawable(2130968866));
						NaviViewPresenter.this.naviView.landZoomInButton.setBackgroundDrawable(p.getDrawable(2130968770));
					}

					// Mirrors the zoom-in logic for the minimum level: exactly at the minimum one
					// background, less than one level above it another.
					if (zoom == minZoom) {
						NaviViewPresenter.this.naviView.zoomOutButton.setBackgroundDrawable(p.getDrawable(2130968797));
						NaviViewPresenter.this.naviView.landZoomOutButton.setBackgroundDrawable(p.getDrawable(2130968764));
					} else if (zoom < minZoom + 1.0F) {
						NaviViewPresenter.this.naviView.zoomOutButton.setBackgroundDrawable(p.getDrawable(2130968867));
						NaviViewPresenter.this.naviView.landZoomOutButton.setBackgroundDrawable(p.getDrawable(2130968771));
					}

				}

				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Tears down per-trip display state on arrival: removes the route, hides the markers, stops
	 * following the car, hides the guidance widgets and clears the cached location, pending info
	 * and zoom flag.
	 */
	@Override
	public void onArriveDestination() {
		if (this.routeOverlay != null) {
			this.routeOverlay.removeFromMap();
		}

		if (this.emulatorMarker != null) {
			this.emulatorMarker.setVisible(false);
		}

		if (this.primaryFacilityMarker != null) {
			this.primaryFacilityMarker.setVisible(false);
		}

		setCameraFollow(false, false);
		this.naviView.hideAllInfo();
		this.lastLocation = null;
		this.pendingNaviInfo = null;

		if (this.carOverlay != null) {
			this.carOverlay.removeRouteLine();
		}

		this.zoomAdjusted = false;
	}

	/**
	 * Counts satellites marked as used in the current fix, capped at the status's maximum count;
	 * returns 0 when the engine has no GPS status. Example: 12 satellites listed, 5 used in the
	 * fix, gives 5.
	 */
	private int countUsedSatellites() {
		GpsStatus status = this.navi.getGpsStatus();

		int satellites = 0;

		if (status == null) {
			return 0;
		}

		int maxSatellites = status.getMaxSatellites();
		Iterator<GpsSatellite> it = status.getSatellites().iterator();

		// The cap keeps the loop from counting past getMaxSatellites even when the iterator yields
		// more entries.
		while (it.hasNext() && satellites < maxSatellites) {
			GpsSatellite satellite = it.next();

			if (satellite.usedInFix()) {
				++satellites;
			}
		}

		return satellites;
	}

	/**
	 * Drives the signal display and the engine's GPS mode from the count of satellites in use. A
	 * positive count shows the count with the signal icon, hides the no-signal banner and switches
	 * the car icon. Zero clears the count and shows the no-signal icon; the banner appears only in
	 * GPS navigation and stays hidden in the other modes.
	 */
	private void updateSatelliteIcon(int satGoodCount) {
		Drawable noSatIcon = ResourceProvider.getResources().getDrawable(2130968671);
		noSatIcon.setBounds(0, 0, noSatIcon.getMinimumWidth(), noSatIcon.getMinimumHeight());

		Drawable goodSatIcon = ResourceProvider.getResources().getDrawable(2130968672);
		goodSatIcon.setBounds(0, 0, goodSatIcon.getMinimumWidth(), goodSatIcon.getMinimumHeight());

		if (this.naviView != null) {
			if (satGoodCount > 0) {
				this.carOverlay.switchCarIcon(true);
				this.naviView.blackTitleText.setText(satGoodCount + "");
				this.naviView.blackTitleText.setCompoundDrawables(goodSatIcon, null, null, null);

				if (this.naviView.isLandscape()) {
					this.naviView.blackLiteText.setText(satGoodCount + "");
					this.naviView.blackLiteText.setCompoundDrawables(goodSatIcon, null, null, null);
				}

				if (this.naviView.pastLayout.getVisibility() == View.VISIBLE) {
					this.naviView.pastLayout.setVisibility(View.GONE);
					this.naviView.blackTitleText.setVisibility(View.GONE);
				}

				if ((this.naviView.isLandscape()) && (this.naviView.headerBgLeft.getVisibility() == View.VISIBLE)) {
					this.naviView.headerBgLeft.setVisibility(View.GONE);
					this.naviView.blackLiteText.setVisibility(View.GONE);
				}

				// Reports only on a transition, so setGpsStatus is called once per change of
				// satellite availability, not on every satellite report.
				if (this.gpsState == QualelinNavi.DEFAULT_ENGINE_MODE) {
					this.gpsState = QualelinNavi.DEFAULT_SIMULATE_MODE;
					this.navi.setGpsStatus(this.gpsState);
				}
			} else {
				// Reverse transition on signal loss; like the branch above, it calls the engine
				// only when the tracked state actually changes.
				if (this.gpsState == QualelinNavi.DEFAULT_SIMULATE_MODE) {
					this.gpsState = QualelinNavi.DEFAULT_ENGINE_MODE;
					this.navi.setGpsStatus(this.gpsState);
				}

				this.naviView.blackTitleText.setText("");
				this.naviView.blackTitleText.setCompoundDrawables(noSatIcon, null, null, null);

				if (this.naviView.isLandscape()) {
					this.naviView.blackLiteText.setText("");
					this.naviView.blackLiteText.setCompoundDrawables(noSatIcon, null, null, null);
				}

				if (this.naviMode == QualelinNavi.GPSNaviMode) {
					this.carOverlay.switchCarIcon(false);

					if (this.naviView.isLandscape()) {
						this.naviView.blackLiteText.setVisibility(View.VISIBLE);
						this.naviView.headerBgLeft.setVisibility(View.VISIBLE);
					} else {
						this.naviView.pastLayout.setVisibility(View.VISIBLE);
						this.naviView.blackTitleText.setVisibility(View.VISIBLE);
					}
				} else if (this.naviView.isLandscape()) {
					this.naviView.blackLiteText.setVisibility(View.GONE);
					this.naviView.headerBgLeft.setVisibility(View.GONE);
				} else {
					this.naviView.pastLayout.setVisibility(View.GONE);
					this.naviView.blackTitleText.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		dismissRouteProgress();
	}

	/**
	 * After a successful calculation it closes the progress dialog, draws the engine's path,
	 * caches it as the current path, and resets the arrow step so the new route gets its arrow on
	 * the next guidance update.
	 */
	@Override
	public void onCalculateRouteSuccess() {
		if ((this.mapController == null) || (this.navi == null)) {
			return;
		}

		dismissRouteProgress();
		drawRoute(this.navi.getNaviPath());
		refreshCurrentPath();

		if (this.navi.getNaviPath() != null) {
			this.lastCrossStep = -1;
		}
	}

	/**
	 * Copies the engine's current path into currentPath so zoomToRoute works with the latest
	 * route.
	 */
	void refreshCurrentPath() {
		if (this.navi == null) {
			return;
		}

		this.currentPath = this.navi.getNaviPath();

		if (this.currentPath == this.lastPath)
			return;
	}

	/**
	 * Feeds the bottom traffic bar with the statuses for the part of the route not yet driven.
	 * Example: route length 10000 with 6500 remaining gives passed 3500, so statuses are requested
	 * from offset 3500 over 6500, and the progress is set to 6500. Both values are in the engine's
	 * length unit.
	 */
	private void updateTrafficBar() {
		NaviInfo naviInfo = this.navi.getNaviInfo();

		if (naviInfo == null) {
			return;
		}

		int passedLength = this.navi.getRouteLength() - naviInfo.m_RouteRemainDis;
		int length = naviInfo.m_RouteRemainDis;
		List<QualelinTrafficStatus> status = this.navi.getTrafficStatuses(passedLength, length);
		this.naviView.bottomBar.setTotalLength(this.navi.getRouteLength());
		this.naviView.bottomBar.setTrafficStatus(status);
		this.naviView.bottomBar.setProgress(naviInfo.m_RouteRemainDis);
	}

	/**
	 * Flattens the engine's per-link traffic pieces into a list for the route overlay, starting at
	 * step startIndex and link startItem. Within that first link a piece is kept only once the
	 * running length reaches offset; pieces in later steps or links are always kept. The only
	 * caller passes 0, 0, 0, so every piece is kept. Returns null when the engine has no path.
	 */
	private List<QualelinTrafficStatus> buildTrafficStatuses(int startIndex, int startItem, int offset) {
		QualelinNaviPath path = this.navi.getNaviPath();

		if (path == null) {
			return null;
		}

		List<QualelinTrafficStatus> trafficStatusList = new ArrayList<QualelinTrafficStatus>();

		for (int i = startIndex; i < path.getSteps().size(); ++i) {
			for (int j = startItem; j < path.getSteps().get(i).getLinks().size(); ++j) {
				int cnt = this.navi.getLinkStatusCount(i, j);
				int totalLinkLen = 0;

				for (int k = 0; k < cnt; ++k) {
					LinkStatus linkStatus = this.navi.getLinkStatus(i, j, k);
					totalLinkLen += linkStatus.m_LinkLen;

					if ((totalLinkLen >= offset) || (i != startIndex) || (j != startItem)) {
						TmcBarItem status = new TmcBarItem();
						status.m_Length = linkStatus.m_LinkLen;
						status.m_Status = linkStatus.m_Status;
						trafficStatusList.add(new TrafficStatusConverter(status).trafficStatus);
					}
				}
			}
		}

		return trafficStatusList;
	}

	public void setRouteDrawEnabled(boolean trueOrFalse) {
		this.routeDrawEnabled = trueOrFalse;
	}

	public void setLaneEnabled(boolean trueOrFalse) {
		this.laneEnabled = trueOrFalse;
	}

	public void setCrossEnabled(boolean trueOrFalse) {
		this.crossEnabled = trueOrFalse;
	}

	/**
	 * Skips a null path, an instance already drawn, or drawing turned off. Otherwise it replaces
	 * the route overlay and camera markers, moves the car to the route start, sets the
	 * destination, writes the total length and time into the header texts, and records the path
	 * last.
	 */
	void drawRoute(QualelinNaviPath path) {
		if (path == this.lastPath) {
			return;
		} else if (!this.routeDrawEnabled) {
			return;
		} else if (path == null) {
			return;
		} else {

			if (this.routeOverlay != null) {
				this.routeOverlay.removeFromMap();
				this.routeOverlay.setMapNaviPath(path);
				this.routeOverlay.addToMap(true);
				drawCameraMarkers();
			}

			LatLng start = null;

			// The start point is only built when both ends exist, so the car and destination are
			// placed only for a path with both points.
			if ((path.getStartPoint() != null) && (path.getEndPoint() != null)) {
				start = new LatLng(path.getStartPoint().getLatitude(), path.getStartPoint().getLongitude());
			}

			if (start != null) {
				this.carOverlay.clearOverlays();
				this.carOverlay.showOverlays(this.mapController, start, this.heading);

				if (path.getEndPoint() != null) {
					LatLng end = new LatLng(path.getEndPoint().getLatitude(), path.getEndPoint().getLongitude());
					this.carOverlay.setDestination(end);
				}
			}

			if (this.naviView.headerText != null) {
				this.naviView.headerText.setText(Html.fromHtml(ErrorLogger.formatDistanceHtml(path.getAllLength(), this.mainColor, this.subColor, "")));
			}

			if (this.naviView.subHeaderText != null) {
				String constrainText = ErrorLogger.formatTime(path.getAllTime());
				this.naviView.subHeaderText.setText(Html.fromHtml(ErrorLogger.formatTimeHtml(constrainText, this.mainColor, this.subColor, "")));
			}

			this.lastPath = path;
		}
	}

	/**
	 * Removes all camera markers from the previous draw and adds one per camera the engine
	 * reports, sharing one decoded icon. A marker starts visible only when the current zoom is 15
	 * or more. Does nothing when the engine returns null.
	 */
	private void drawCameraMarkers() {
		QualelinCamera[] cameras = this.navi.getAllCamera();

		if (cameras != null) {
			Bitmap iconBitmap = BitmapFactory.decodeResource(ResourceProvider.getResources(), 2130968621);
			BitmapDescriptor cameraBitmap = com.qualelin.api.maps.model.BitmapDescriptorFactory.fromBitmap(iconBitmap);

			if (this.cameraMarkers == null) {
				this.cameraMarkers = new ArrayList<Marker>();
			}

			if (this.cameraMarkers.size() > 0) {
				Iterator<Marker> it = this.cameraMarkers.iterator();

				while (it.hasNext()) {
					Marker marker = it.next();
					marker.remove();
				}
			}

			this.cameraMarkers.clear();
			QualelinCamera[] cameraArray = cameras;
			int count = cameras.length;

			for (int index = 0; index < count; ++index) {
				QualelinCamera camera = cameraArray[index];
				LatLng latlng = new LatLng(camera.coords.getLatitude(), camera.coords.getLongitude());
				Marker marker = this.naviView.getMap().addMarker(new MarkerOptions().icon(cameraBitmap).position(latlng).anchor(0.5F, 0.5F));

				if (this.naviView.getMap().getCameraPosition().zoom < 15.0F) {
					marker.setVisible(false);
				} else {
					marker.setVisible(true);
				}
				this.cameraMarkers.add(marker);
			}

		}
	}

	/**
	 * Fits the map to currentPath, so refreshCurrentPath must have run since the last route
	 * change.
	 */
	void zoomToRoute() {
		if (this.routeOverlay != null) {
			this.routeOverlay.setMapNaviPath(this.currentPath);
			this.routeOverlay.zoomToSpan();
		}
	}

	@Override
	public void onEndEmulatorNavi() {
		if (this.emulatorMarker != null) {
			this.emulatorMarker.setVisible(false);
		}
	}

	public void showEmulatorLocation() {
		this.routeOverlay.setEmulateGPSLocationVisible();
	}

	/**
	 * Keeps the latest location and moves the car overlay to it, rotated by the reported bearing;
	 * a null location only clears the cache.
	 */
	@Override
	public void onLocationChange(QualelinNaviLocation location) {
		this.lastLocation = location;

		if (this.lastLocation == null) {
			return;
		}

		float rotate = location.getBearing();

		if (this.carOverlay != null) {
			this.carOverlay.showOverlays(
					this.mapController,
					new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude()),
					rotate);
		}
	}

	/**
	 * Guidance update pipeline. The arrow is drawn before the naviView check, so it still advances
	 * without a view. Then, in order: texts and turn icon, traffic bar, parallel-road icon,
	 * automatic zoom, and interval-camera panel. The last step sets cameraInfoMissing, which the
	 * next onUpdateTrafficFacility reads.
	 */
	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		if (naviInfo == null) {
			return;
		}

		drawArrowForStep(naviInfo);

		if (this.naviView == null) {
			return;
		}

		updateNaviText(naviInfo);
		updateTrafficBar();
		updateParallelRoadIcon(naviInfo);
		adjustZoomForStep(naviInfo);
		updateCameraInfo(naviInfo);
	}

	/**
	 * Shows the interval-camera panel only when distance, advisory speed and limit are all
	 * non-zero. Otherwise it hides the panel and marks the data missing so facility widgets may
	 * show. When shown, it hides the left facility widgets so they don't overlap.
	 */
	private void updateCameraInfo(NaviInfo naviInfo) {
		int distance = naviInfo.getIntervalCameraDist();
		int speed = naviInfo.getSpeed();
		int advisor = naviInfo.getIntervalCameraAdvisorySpeed();
		int limit = naviInfo.getntervalCameraLimitSpeed();

		if ((distance == 0) || (advisor == 0) || (limit == 0)) {
			this.naviView.greyBottomLayout.setVisibility(View.GONE);
			this.cameraInfoMissing = true;
			return;
		}

		// Over 1000 the distance carries a km suffix, otherwise m. Example: 1500 gives
		// formatDistance(1500) + "km", while exactly 1000 gives "m".
		String unit = distance > 1000 ? "km" : "m";
		String distanceText = ErrorLogger.formatDistance(distance) + unit;
		this.cameraInfoMissing = false;
		this.naviView.greyBottomLayout.setVisibility(View.VISIBLE);
		this.naviView.grayInfoText.setText(distanceText);
		this.naviView.dimInfoText.setText(limit + "");
		this.naviView.rightInfoText.setText(advisor + "");
		this.naviView.leftInfoTextAlt.setText(speed + "");
		this.naviView.leftBottomLeft.setVisibility(View.GONE);
		this.naviView.leftInfoText.setVisibility(View.GONE);
		this.naviView.laneText.setVisibility(View.GONE);
	}

	/**
	 * Shows the parallel-road switch icon only when guidance info exists, no junction view covers
	 * it in portrait, the camera follows the car, the layout is visible and the session is not
	 * emulated. The engine's answer for the current step and link picks one of four drawables; any
	 * other value hides the icon. The bottom bar layout is refreshed only after a decision reaches
	 * the switch.
	 */
	@TargetApi(11)
	void updateParallelRoadIcon(NaviInfo naviInfo) {
		if ((naviInfo == null) || ((this.naviView.crossShowing) && (!this.naviView.isLandscape()))) {
			this.naviView.eagleEyeIcon.setVisibility(View.GONE);
			return;
		}

		if (!this.cameraFollow) {
			this.naviView.eagleEyeIcon.setVisibility(View.GONE);
			return;
		}

		if (!this.naviView.layoutVisible) {
			this.naviView.eagleEyeIcon.setVisibility(View.GONE);
			return;
		}

		if (this.navi.getNaviType() == QualelinNavi.EmulatorNaviMode) {
			this.naviView.eagleEyeIcon.setVisibility(View.GONE);
			return;
		}

		int type = this.navi.isSwitchParalleRoad(naviInfo.getCurStep(), naviInfo.getCurLink());

		switch (type) {
		case 1: {
			this.naviView.eagleEyeIcon.setVisibility(View.VISIBLE);
			Drawable Topxinghao = ResourceProvider.getResources().getDrawable(2130968673);
			this.naviView.eagleEyeIcon.setBackgroundDrawable(Topxinghao);
			break;
		}
		case 2: {
			Drawable downxinghao = ResourceProvider.getResources().getDrawable(2130968674);
			this.naviView.eagleEyeIcon.setBackgroundDrawable(downxinghao);
			this.naviView.eagleEyeIcon.setVisibility(View.VISIBLE);
			break;
		}
		case 3: {
			Drawable leftxinghao = ResourceProvider.getResources().getDrawable(2130968813);
			this.naviView.eagleEyeIcon.setBackgroundDrawable(leftxinghao);
			this.naviView.eagleEyeIcon.setVisibility(View.VISIBLE);
			break;
		}
		case 4: {
			Drawable rightxinghao = ResourceProvider.getResources().getDrawable(2130968812);
			this.naviView.eagleEyeIcon.setBackgroundDrawable(rightxinghao);
			this.naviView.eagleEyeIcon.setVisibility(View.VISIBLE);
			break;
		}
		default:
			this.naviView.eagleEyeIcon.setVisibility(View.GONE);
		}

		this.naviView.updateBottomBarLayout();
	}

	public void switchParallelRoad() {
		this.navi.switchParalleRoad();
	}

	/**
	 * Draws the guidance arrow once per step. lastCrossStep advances only when the overlay
	 * returned points, so a step with no points is retried on the next update. Errors are caught,
	 * so the rest of onNaviInfoUpdate still runs.
	 */
	private void drawArrowForStep(NaviInfo info) {
		if (this.lastCrossStep != info.getCurStep()) {
			try {
				this.arrowPoints = this.routeOverlay.getArrowPoints(info.getCurStep());

				if ((this.arrowPoints != null) && (this.arrowPoints.size() > 0)) {
					this.routeOverlay.drawArrow(this.arrowPoints);
					this.lastCrossStep = info.getCurStep();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// Zoom in when approaching the next maneuver and back out once past it
	private void adjustZoomForStep(NaviInfo naviInfo) {
		// Steps after the first are handled, and only while the view is not in scanning mode.
		// Within 100 of the maneuver, below level 19: zoom in by the difference (17 asks for +2)
		// and set the flag. If still below 19 on a later update the flag clears, so the request
		// repeats on every other update. Beyond 120 and above the reset zoom: zoom out by the
		// difference. Between 100 and 120 nothing happens.
		int stepRetain = naviInfo.getCurStepRetainDistance();

		float zoom = this.mapController.getCameraPosition().zoom;
		if ((naviInfo.getCurStep() > 0) && (!this.naviView.scanning)) {
			if ((stepRetain <= 100) && (zoom < this.autoZoomLevel) && (!this.zoomAdjusted)) {
				float zoomStep = this.autoZoomLevel - zoom;
				this.carOverlay.setZoomInStep(zoomStep, 0);
				this.zoomAdjusted = true;
			} else if ((stepRetain <= 100) && (zoom < this.autoZoomLevel) && (this.zoomAdjusted)) {
				this.zoomAdjusted = false;
			} else if ((stepRetain > 120) && (this.zoomAdjusted) && (zoom > this.resetZoom)) {
				float zoomStep = zoom - this.resetZoom;
				this.carOverlay.setZoomOutStep(zoomStep, 0);
				this.zoomAdjusted = false;
			} else if ((stepRetain > 120) && (!this.zoomAdjusted) && (zoom > this.resetZoom)) {
				this.zoomAdjusted = true;
			}
		}
	}

	/**
	 * Caches the info, refreshes the turn icon and emulator speed label, then writes road names,
	 * the distance to the maneuver, the remaining route distance and the remaining time. Landscape
	 * layouts mirror each text into their extra widgets.
	 */
	private void updateNaviText(NaviInfo naviInfo) {
		this.currentNaviInfo = naviInfo;
		updateTurnIcon(naviInfo);
		updateEmulatorSpeedText(naviInfo);

		// An empty road name hides the label; a non-empty one is shown only when the engine
		// reports no map view of its own, and otherwise the label keeps its state.
		if (TextUtils.isEmpty(naviInfo.getCurrentRoadName())) {
			this.naviView.grayText.setVisibility(View.GONE);
		} else if (this.navi.getMapView() == null) {
			this.naviView.grayText.setVisibility(View.VISIBLE);
			this.naviView.grayText.setText(naviInfo.getCurrentRoadName());
		}

		if (this.naviView.titleText != null) {
			int retain = naviInfo.getCurStepRetainDistance();
			String unit;
			// The suffix literal depends on the step distance: one above 1000, another up to 1000.
			// A distance of exactly 0 blanks the number and uses a third literal instead.
			if (retain > 1000) {
				unit = "公里后";
			} else {
				unit = "米后";
			}

			String retainText = ErrorLogger.formatDistance(retain);
			if (retain == 0) {
				retainText = "";
				unit = "现在";
			}

			this.naviView.titleText.setText(retainText);
			this.naviView.titleTextMain.setText(unit);
			if (this.naviView.isLandscape()) {
				this.naviView.separatorText.setText(retainText);
				this.naviView.carTabText.setText(unit);
			}
		}

		String nextRoad = naviInfo.getNextRoadName();
		if (this.naviView.buttonText != null) {
			this.naviView.buttonText.setText(nextRoad);
			if (this.naviView.isLandscape()) {
				this.naviView.nextRoadText.setText(nextRoad);
			}

		}

		String prefix;
		// The prefix is chosen by comparing the next road name with a fixed literal, the same
		// literal that suppresses blinking in updateTurnIcon.
		if ("目的地".equals(nextRoad))
			prefix = " 到达";
		else {
			prefix = " 进入";
		}

		this.naviView.subText.setText(prefix);

		if (this.naviView.isLandscape()) {
			this.naviView.cornerText.setText(prefix);
		}
		String constrainText = ErrorLogger.formatTime(naviInfo.getPathRetainTime());

		Spanned spanTimeHtml = Html.fromHtml(ErrorLogger.formatTimeHtml(constrainText, this.mainColor, this.subColor, ""));
		Spanned spanDistHtml = Html.fromHtml(ErrorLogger.formatDistanceHtml(naviInfo.getPathRetainDistance(), this.mainColor, this.subColor, ""));

		if (this.naviView.headerText != null) {
			this.naviView.headerText.setText(spanDistHtml);

			if (this.naviView.isLandscape()) {
				this.naviView.actionText.setText(Html.fromHtml(ErrorLogger.formatDistanceHtml(naviInfo.getPathRetainDistance(), this.mainColor, this.subColor, "")));
			}
		}

		if (this.naviView.subHeaderText != null) {
			this.naviView.subHeaderText.setText(spanTimeHtml);
		}

		if (this.naviView.isLandscape())
			this.naviView.detailText.setText(Html.fromHtml(ErrorLogger.formatTimeHtml(constrainText, this.mainColor, this.subColor, "")));
	}

	/**
	 * Only in emulator mode. Engine type 2 uses the band 30 to 50, other engines 50 to 100. A
	 * speed strictly inside the band sets one label and a speed above the band another. Example:
	 * type 2 at speed 50, or any speed at or below the lower bound, leaves both labels as they
	 * were.
	 */
	private void updateEmulatorSpeedText(NaviInfo naviInfo) {
		if (this.naviMode == QualelinNavi.EmulatorNaviMode) {
			int type = this.navi.getEngineType();

			int min;
			int max = 50;

			if (type == 2) {
				min = 30;
			} else {
				min = 50;
				max = 100;
			}

			if ((naviInfo.getSpeed() > min) && (naviInfo.getSpeed() < max)) {
				this.naviView.speedLabelButton.setText("中速");
				this.naviView.speedButton.setText("中速");
			} else if (naviInfo.getSpeed() > max) {
				this.naviView.speedLabelButton.setText("高速");
				this.naviView.speedButton.setText("高速");
			}

		}
	}

	/**
	 * The icon type indexes both 22-entry icon arrays, so it must be 0 to 21 or the lookup throws
	 * ArrayIndexOutOfBoundsException. The regular icon is used by default and the near icon while
	 * blinking.
	 */
	private void updateTurnIcon(NaviInfo naviInfo) {
		int idx = naviInfo.getIconType();
		Drawable turnLandDrawable = ResourceProvider.getResources().getDrawable(TURN_ICONS[naviInfo.getIconType()]);
		Drawable turnDrawble = ResourceProvider.getResources().getDrawable(NEAR_TURN_ICONS[idx]);

		// While a junction view shows, the progress bar fills over the last 300 of the step.
		// Example: 120 remaining gives (300 - 120) * 100 / 300 = 60.
		if ((naviInfo.getCurStepRetainDistance() <= 300) && (this.naviView.crossShowing)) {
			int progress = (300 - naviInfo.getCurStepRetainDistance()) * 100 / 300;
			this.naviView.progressBar.setProgress(progress);
		}

		// Blink the turn icon when the maneuver is close
		int distance = 50;
		// Blinks when at most 50 remains to the maneuver and more than 1 to the route end, except
		// when the next road name is the fixed literal also checked in updateNaviText.
		if ((naviInfo.getPathRetainDistance() > 1) && (naviInfo.getCurStepRetainDistance() <= distance) && (!"目的地".equals(naviInfo.getNextRoadName()))) {
			// Starts the loop only once; later updates within range leave the queued toggle in
			// place.
			if (!this.flashing) {
				this.flashing = true;
				this.naviView.roadBarIcon.setBackgroundDrawable(turnDrawble);

				if (this.naviView.isLandscape())
					this.naviView.cornerIcon.setBackgroundDrawable(turnDrawble);
				this.uiHandler.sendEmptyMessageDelayed(1, this.blinkDelay);
			}

			// An icon change while blinking swaps in the new icon and restarts the loop; removing
			// queued messages first keeps exactly one toggle pending, so the blink rate doesn't
			// double.
			if ((this.lastIconType != idx) && (this.lastIconType != 50)) {
				this.flashing = true;
				this.uiHandler.removeMessages(1);
				this.naviView.roadBarIcon.setBackgroundDrawable(turnDrawble);

				if (this.naviView.isLandscape())
					this.naviView.cornerIcon.setBackgroundDrawable(turnDrawble);
				this.uiHandler.sendEmptyMessageDelayed(1, this.blinkDelay);
			}

		} else {
			// Stops the loop and forces both icons visible, because the last toggle may have left
			// them invisible.
			this.flashing = false;
			this.uiHandler.removeMessages(1);
			this.naviView.roadBarIcon.setBackgroundDrawable(turnLandDrawable);

			if (this.naviView.isLandscape()) {
				this.naviView.cornerIcon.setBackgroundDrawable(turnLandDrawable);
			}
			if (this.naviView.roadBarIcon.getVisibility() != View.VISIBLE) {
				this.naviView.roadBarIcon.setVisibility(View.VISIBLE);
			}

			if (this.naviView.cornerIcon.getVisibility() != View.VISIBLE) {
				this.naviView.cornerIcon.setVisibility(View.VISIBLE);
			}
		}

		this.lastIconType = idx;
	}

	/**
	 * Re-renders the texts from the last guidance info, for example after the view is rebuilt;
	 * does nothing before the first update.
	 */
	public void refreshNaviText() {
		if (this.currentNaviInfo != null) {
			updateNaviText(this.currentNaviInfo);
		}
	}

	/**
	 * Maps a posted limit to its sign drawable; only the thirteen listed values match, and any
	 * other, such as 45, falls back to one fixed drawable id.
	 */
	private int limitSignIdFor(int limitSpeed) {
		switch (limitSpeed) {
		case 5:
			return SPEED_LIMIT_ICONS[0];
		case 10:
			return SPEED_LIMIT_ICONS[1];
		case 20:
			return SPEED_LIMIT_ICONS[2];
		case 30:
			return SPEED_LIMIT_ICONS[3];
		case 40:
			return SPEED_LIMIT_ICONS[4];
		case 50:
			return SPEED_LIMIT_ICONS[5];
		case 60:
			return SPEED_LIMIT_ICONS[6];
		case 70:
			return SPEED_LIMIT_ICONS[7];
		case 80:
			return SPEED_LIMIT_ICONS[8];
		case 90:
			return SPEED_LIMIT_ICONS[9];
		case 100:
			return SPEED_LIMIT_ICONS[10];
		case 110:
			return SPEED_LIMIT_ICONS[11];
		case 120:
			return SPEED_LIMIT_ICONS[12];
		}
		return 2130968643;
	}

	private int limitSignAltIdFor(int limitSpeed) {
		switch (limitSpeed) {
		case 5:
			return SPEED_LIMIT_NEXT_ICONS[0];
		case 10:
			return SPEED_LIMIT_NEXT_ICONS[1];
		case 20:
			return SPEED_LIMIT_NEXT_ICONS[2];
		case 30:
			return SPEED_LIMIT_NEXT_ICONS[3];
		case 40:
			return SPEED_LIMIT_NEXT_ICONS[4];
		case 50:
			return SPEED_LIMIT_NEXT_ICONS[5];
		case 60:
			return SPEED_LIMIT_NEXT_ICONS[6];
		case 70:
			return SPEED_LIMIT_NEXT_ICONS[7];
		case 80:
			return SPEED_LIMIT_NEXT_ICONS[8];
		case 90:
			return SPEED_LIMIT_NEXT_ICONS[9];
		case 100:
			return SPEED_LIMIT_NEXT_ICONS[10];
		case 110:
			return SPEED_LIMIT_NEXT_ICONS[11];
		case 120:
			return SPEED_LIMIT_NEXT_ICONS[12];
		}
		return 2130968643;
	}

	/**
	 * The first entry drives the left facility widgets and the primary marker; the second drives
	 * only the secondary marker. An entry is shown only when its broadcast type is not -1 and
	 * broadcasting is enabled; otherwise its widgets and markers are hidden. A null or empty array
	 * changes nothing.
	 */
	@Override
	public void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] infos) {
		if ((infos == null) || (infos.length == 0)) {
			return;
		}

		int distance;
		String unit;
		if ((infos[0] != null) && (infos[0].getBroardcastType() != -1) && (this.broadcastEnabled)) {
			QualelinNaviTrafficFacilityInfo prime = infos[0];

			int type = prime.getBroardcastType();

			distance = prime.getDistance();

			unit = distance > 1000 ? "km" : "m";

			String distText = ErrorLogger.formatDistance(distance) + unit;

			int limit = 2130968643;

			// Left widgets are filled only when no interval-camera data is showing; otherwise they
			// are hidden.
			if (this.cameraInfoMissing) {
				int maxSpeed = prime.getLimitSpeed();

				// Type 0 is a speed limit: a positive limit shows the number and picks its sign, a
				// missing one shows fixed text at 20sp with a generic sign. Types 1 to 7 show the
				// matching facility icon beside the distance.
				if (type == 0) {
					if (maxSpeed > 0) {
						this.naviView.leftInfoText.setText(maxSpeed + "");
						limit = limitSignIdFor(maxSpeed);
					} else {
						this.naviView.leftInfoText.setText("限速");
						this.naviView.leftInfoText.setTextSize(20.0F);
						limit = 2130968851;
					}

					this.naviView.leftInfoText.setVisibility(View.VISIBLE);
					this.naviView.leftBottomLeft.setVisibility(View.GONE);
					this.naviView.laneText.setVisibility(View.VISIBLE);
					this.naviView.laneText.setText(distText);
				} else if ((type >= 1) && (type <= 7)) {
					this.naviView.leftBottomLeft.setVisibility(View.VISIBLE);

					Bitmap iconBitmap = BitmapFactory.decodeResource(ResourceProvider.getResources(), TRAFFIC_FACILITY_ICONS[type]);
					((ImageView) this.naviView.leftBottomLeft.getChildAt(0)).setImageBitmap(iconBitmap);
					this.naviView.leftInfoText.setVisibility(View.GONE);
					this.naviView.laneText.setVisibility(View.VISIBLE);
					this.naviView.laneText.setText(distText);
				}
			} else {
				this.naviView.leftBottomLeft.setVisibility(View.GONE);
				this.naviView.leftInfoText.setVisibility(View.GONE);
				this.naviView.laneText.setVisibility(View.GONE);
			}

			// The marker icon starts as the speed-limit sign picked above. That sign is only
			// chosen for type 0 while cameraInfoMissing is set; otherwise it keeps its default id.
			// Types 1 to 7 override it with fixed ids.
			int naviViewIdRes = limit;
			if (type == 1)
				naviViewIdRes = 2130968619;
			else if (type == 2) {
				naviViewIdRes = 2130968858;
			}

			else if (type == 3)
				naviViewIdRes = 2130968643;
			else if (type == 4)
				naviViewIdRes = 2130968616;
			else if (type == 5)
				naviViewIdRes = 2130968631;
			else if (type == 6)
				naviViewIdRes = 2130968818;
			else if (type == 7)
				naviViewIdRes = 2130968819;
			// Only positive latitude and longitude place the marker; otherwise it keeps its
			// previous icon, position and visibility.
			if ((prime.getLatitude() > 0.0D) && (prime.getLongitude() > 0.0D)) {
				double latitude = prime.getLatitude();
				double longitude = prime.getLongitude();
				LatLng latlng = new LatLng(latitude, longitude);
				Bitmap iconBitmap = BitmapFactory.decodeResource(ResourceProvider.getResources(), naviViewIdRes);
				BitmapDescriptor locIcon = com.qualelin.api.maps.model.BitmapDescriptorFactory.fromBitmap(iconBitmap);

				if (this.primaryFacilityMarker != null) {
					this.primaryFacilityMarker.setIcon(locIcon);
					// Bottom-left anchor for the primary marker and bottom-right for the
					// secondary, so icons at nearby points extend to opposite sides.
					this.primaryFacilityMarker.setAnchor(0.0F, 1.0F);
					this.primaryFacilityMarker.setPosition(latlng);
					this.primaryFacilityMarker.setVisible(true);
					this.primaryFacilityMarker.setToTop();
				}
			}
		} else {
			if (this.emulatorMarker != null) {
				this.emulatorMarker.setVisible(false);
			}
			if (this.primaryFacilityMarker != null) {
				this.primaryFacilityMarker.setVisible(false);
			}
			if (this.naviView.leftInfoText != null) {
				this.naviView.leftInfoText.setVisibility(View.GONE);
			}	
			if (this.naviView.leftBottomLeft != null) {
				this.naviView.leftBottomLeft.setVisibility(View.GONE);
			}
			if (this.naviView.laneText.getVisibility() == View.VISIBLE) {
				this.naviView.laneText.setVisibility(View.GONE);

				if (this.primaryFacilityMarker != null) {
					this.primaryFacilityMarker.setVisible(false);
				}
			}
		}

		if ((infos.length > 1) && (infos[1].getBroardcastType() != -1) && (this.broadcastEnabled)) {
			QualelinNaviTrafficFacilityInfo theOther = infos[1];
			int elementType = theOther.getBroardcastType();
			int limit = theOther.getLimitSpeed();

			// From here on, distance holds a drawable resource id for the second entry's marker,
			// not a distance.
			distance = 2130968644;

			if (elementType == 0) {
				if (limit > 0)
					distance = limitSignAltIdFor(limit);
				else
					distance = 2130968852;
			}
			else if (elementType == 3)
			distance = 2130968644;
			else if (elementType == 2)
				distance = 2130968859;
			else if (elementType == 1)
				distance = 2130968620;
			else if (elementType == 4)
				distance = 2130968617;
			else if (elementType == 5)
				distance = 2130968632;
			else if (elementType == 6)
				distance = 2130968815;
			else if (elementType == 7) {
				distance = 2130968816;
			}

			if ((theOther.getLatitude() > 0.0D) && (theOther.getLongitude() > 0.0D)) {
				double lat = theOther.getLatitude();
				double lng = theOther.getLongitude();
				LatLng latlng = new LatLng(lat, lng);
				Bitmap iconBitmap = BitmapFactory.decodeResource(ResourceProvider.getResources(), distance);
				BitmapDescriptor bd = com.qualelin.api.maps.model.BitmapDescriptorFactory.fromBitmap(iconBitmap);

				if (this.secondaryFacilityMarker != null) {
					this.secondaryFacilityMarker.setIcon(bd);
					this.secondaryFacilityMarker.setAnchor(1.0F, 1.0F);
					this.secondaryFacilityMarker.setPosition(latlng);
					this.secondaryFacilityMarker.setVisible(true);
					this.secondaryFacilityMarker.setToTop();
				}
			}
		} else {
			if (this.secondaryFacilityMarker != null) {
				this.secondaryFacilityMarker.setVisible(false);
			}

			if (this.facilityMarkerExtra != null)
				this.facilityMarkerExtra.setVisible(false);
		}
	}

	/**
	 * Shows the junction view only when the layout is visible and junction views are enabled, then
	 * hides the parallel-road icon. In portrait, unless cross-only mode is on, the left facility
	 * widgets and side buttons are also hidden to make room.
	 */
	@Override
	public void showCross(QualelinNaviCross cross) {
		if (cross == null) {
			return;
		}

		if ((!this.naviView.layoutVisible) || (!this.crossEnabled)) {
			return;
		}

		this.naviView.showCross(cross);
		this.naviView.eagleEyeIcon.setVisibility(View.GONE);

		if (!this.naviView.isLandscape()) {
			if (QualelinNaviView.crossOnlyMode) {
				return;
			}

			if ((this.naviView.leftInfoText != null) && (this.naviView.leftInfoText.getVisibility() == View.VISIBLE)) {
				this.naviView.leftInfoText.setVisibility(View.GONE);
			}
			if ((this.naviView.leftBottomLeft != null) && (this.naviView.leftBottomLeft.getVisibility() == View.VISIBLE)) {
				this.naviView.leftBottomLeft.setVisibility(View.GONE);
			}
			if (this.naviView.trafficButton.getVisibility() == View.VISIBLE) {
				this.naviView.trafficButton.setVisibility(View.GONE);
			}
			if (this.naviView.naviModeButton.getVisibility() == View.VISIBLE) {
				this.naviView.naviModeButton.setVisibility(View.GONE);
			}

			if (this.naviView.routeListCheck.getVisibility() == View.VISIBLE) {
				this.naviView.routeListCheck.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void hideCross() {
		this.naviView.hideRoadEnlarge();
	}

	/**
	 * Stores the new colours; the texts are re-rendered right away only when a reroute has left
	 * pending info, otherwise the next guidance update uses the new colours.
	 */
	void setTextColors(String remainDistanceColor, String textColor) {
		this.mainColor = remainDistanceColor;
		this.subColor = textColor;

		if (this.pendingNaviInfo != null) {
			if (this.naviView.headerText != null) {
				this.naviView.headerText.setText(Html.fromHtml(ErrorLogger.formatDistanceHtml(
						this.pendingNaviInfo.getPathRetainDistance(),
						this.mainColor, this.subColor, "")));
			}
			if (this.naviView.actionText != null) {
				this.naviView.actionText.setText(Html.fromHtml(ErrorLogger.formatDistanceHtml(
						this.pendingNaviInfo.getPathRetainDistance(),
						this.mainColor, this.subColor, "")));
			}

			String constrainText = ErrorLogger.formatTime(this.pendingNaviInfo
					.getPathRetainTime());

			if (this.naviView.subHeaderText != null) {
				this.naviView.subHeaderText.setText(Html.fromHtml(ErrorLogger.formatTimeHtml(
						constrainText, this.mainColor, this.subColor, "")));
			}

			if (this.naviView.detailText != null)
				this.naviView.detailText.setText(Html.fromHtml(ErrorLogger.formatTimeHtml(
						constrainText, this.mainColor, this.subColor, "")));
		}
	}

	/**
	 * A positive cost builds a message with the time saved, otherwise a fixed message. Accepting
	 * captures the engine's current info and redraws the overlay with the engine's path;
	 * cancelling only closes the dialog. Failures while building the dialog are logged, not
	 * thrown.
	 */
	private void showRerouteDialog(int restrictPathCost) {
		try {
			String text;
			if (restrictPathCost > 0) {
				text = "前方拥堵,新路径可节省"
						+ ErrorLogger.formatTimeSaved(restrictPathCost);
			} else {
				text = "前方有限行,己重新规划";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setTitle("提示")
					.setMessage(
							text
									+ ",是否切换到新路径?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									NaviViewPresenter.this.pendingNaviInfo = NaviViewPresenter.this.navi.getNaviInfo();

									if (NaviViewPresenter.this.routeOverlay != null) {
										NaviViewPresenter.this.routeOverlay.setMapNaviPath(NaviViewPresenter.this.navi
												.getNaviPath());

										NaviViewPresenter.this.routeOverlay.addToMap(true);
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
		} catch (Throwable e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		}
	}

	@Override
	public void onReCalculateRouteForTrafficJam(int restrictPathCost) {
		// A listener returning true from onReRouteForTraffic handles the reroute itself and no
		// dialog appears; either way the arrow step resets.
		if ((this.viewListener == null)
				|| (!this.viewListener.onReRouteForTraffic())) {
			showRerouteDialog(restrictPathCost);
		}
		this.lastCrossStep = -1;
	}

	/**
	 * Clears pending info and the arrow step; the progress dialog appears only when the view
	 * options ask for it, and the next success or failure callback dismisses it.
	 */
	@Override
	public void onReCalculateRouteForYaw() {
		this.pendingNaviInfo = null;
		this.lastCrossStep = -1;

		if (this.naviView.getViewOptions().isReCalculateRouteForYaw())
			showRerouteProgress();
	}

	/**
	 * Dismisses any earlier dialog first, so one progress dialog shows at a time; style 0 is
	 * ProgressDialog.STYLE_SPINNER, and the dialog can't be cancelled by the user.
	 */
	private void showRerouteProgress() {
		dismissRouteProgress();
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setProgressStyle(0);
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setMessage("路线重新规划");
		this.progressDialog.show();
	}

	/**
	 * The reference is cleared only when the dialog was showing; a dialog that is not showing
	 * keeps its reference.
	 */
	private void dismissRouteProgress() {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	/**
	 * Direction mode draws a straight start-to-end line. Otherwise the engine's path is drawn if
	 * nothing was drawn yet, and its milestones are added, which needs the engine to have a path.
	 * Then the car is locked, the layout re-applied for the current orientation and the mode
	 * buttons switched.
	 */
	@Override
	public void onStartNavi(int type) {
		this.naviMode = type;

		if (this.naviView.dirNaviMode) {
			drawDirNaviRoute();
		} else {
			if (this.lastPath == null) {
				drawRoute(this.navi.getNaviPath());
			}
			this.routeOverlay.addMilestone(this.navi.getNaviPath()
					.getMilestoneCoors());
		}

		this.naviView.setCarLock(true);

		this.naviView.setConfigurationChanged(this.naviView.isLandscape());
		this.naviView.hideAll = false;
		updateNaviModeButtons(type);
	}

	/**
	 * Always reports not speaking.
	 */
	@Override
	public boolean isSpeaking() {
		return false;
	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}

	/**
	 * GPS mode shows the GPS frames and hides the emulator speed controls, using the GPS pause and
	 * resume drawables; any other mode does the reverse with the default drawables.
	 */
	private void updateNaviModeButtons(int type) {
		boolean isGpsMode = false;
		Resources p = ResourceProvider.getResources();
		Drawable pauseDrawable = p.getDrawable(2130968804);

		Drawable resumeDrawable = p.getDrawable(2130968805);

		if (type == QualelinNavi.GPSNaviMode) {
			isGpsMode = true;
			pauseDrawable = p.getDrawable(2130968821);
			resumeDrawable = p.getDrawable(2130968822);
		}

		this.naviView.busDetailFrame.setVisibility(isGpsMode ? View.VISIBLE : View.GONE);
		this.naviView.gpsBottomBg.setVisibility(isGpsMode ? View.VISIBLE : View.GONE);
		this.naviView.speedBg.setVisibility(isGpsMode ? View.GONE : View.VISIBLE);
		this.naviView.emulatorSpeedBg.setVisibility(isGpsMode ? View.GONE : View.VISIBLE);
		this.naviView.pauseButton.setImageDrawable(pauseDrawable);
		this.naviView.resumeButton.setImageDrawable(resumeDrawable);
	}

	/**
	 * Direction mode has no computed path, so this draws a 20px straight polyline from the
	 * engine's start to end, puts start and end markers, places the car at the start facing 0 and
	 * stores both points for zoomToRouteBounds. Returns early when either point is missing.
	 */
	private void drawDirNaviRoute() {
		NaviLatLng routeStartPoint = this.navi.getDirNaviStartPos();
		NaviLatLng routeEndPoint = this.navi.getDirNaviEndPos();

		if ((routeStartPoint == null) || (routeEndPoint == null)) {
			return;
		}

		this.routeStart = new LatLng(routeStartPoint.getLatitude(), routeStartPoint.getLongitude());

		this.routeEnd = new LatLng(routeEndPoint.getLatitude(), routeEndPoint.getLongitude());

		this.mapController.addPolyline(new PolylineOptions().add(this.routeStart).add(this.routeEnd).width(20.0F)
				.color(Color.parseColor("#433434")));

		Bitmap startBitmap = BitmapFactory.decodeResource(ResourceProvider.getResources(), 2130968854);

		this.mapController.addMarker(new MarkerOptions().position(this.routeStart).icon(BitmapDescriptorFactory.fromBitmap(startBitmap)));

		Bitmap endBitmap = BitmapFactory.decodeResource(ResourceProvider.getResources(), 2130968640);

		this.mapController.addMarker(new MarkerOptions().position(this.routeEnd).icon(BitmapDescriptorFactory.fromBitmap(endBitmap)));

		this.carOverlay.showOverlays(this.mapController, this.routeStart, 0.0F);
		this.carOverlay.setDestination(this.routeEnd);
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	/**
	 * Recolours the bar and the route line only while the bottom bar is visible, using every link
	 * piece from the route start; then refreshes the cached path and re-applies traffic display if
	 * it is on.
	 */
	@Override
	public void onTrafficStatusUpdate() {
		if (this.naviView.bottomBarLayout.getVisibility() == View.VISIBLE) {
			updateTrafficBar();

			List<QualelinTrafficStatus> trafficStatuses = buildTrafficStatuses(0, 0, 0);

			this.routeOverlay.colorWayUpdate(trafficStatuses);
		}

		refreshCurrentPath();
		if (this.trafficEnabled)
			setTrafficEnabled(this.trafficEnabled);
	}

	/**
	 * Returns early when both the follow flag and the overlay's rotate mode already match.
	 * Enabling follow re-evaluates the parallel-road icon from the cached info, and disabling it
	 * hides that icon.
	 */
	public void setCameraFollow(boolean trueOrFalse, boolean isNewMode) {
		if ((this.cameraFollow == trueOrFalse)
				&& (this.carOverlay.rotateMode == isNewMode)) {
			return;
		}

		this.cameraFollow = trueOrFalse;

		if (this.carOverlay != null)
			this.carOverlay.updateFollowMode(trueOrFalse, isNewMode, this.naviView.dirNaviMode);
		if (trueOrFalse) {
			updateParallelRoadIcon(this.currentNaviInfo);
		} else {
			this.naviView.eagleEyeIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onGetLinkDetailInfo(String[] arg0, int arg1) {
	}

	/**
	 * Destroys overlays and markers, removes camera markers and pending blink messages,
	 * unregisters the GPS listener and clears the shared StyleConfig instance and the view
	 * reference; later calls that use these fields are not guarded.
	 */
	public void release() {
		if (this.routeOverlay != null) {
			this.routeOverlay.destroy();
			this.routeOverlay = null;
		}

		if ((this.cameraMarkers != null) && (this.cameraMarkers.size() > 0)) {
			Iterator<Marker> it = this.cameraMarkers.iterator();

			while (it.hasNext()) {
				Marker marker = it.next();
				marker.remove();
			}
		}

		if (this.carOverlay != null) {
			this.carOverlay.destroy();
			this.carOverlay = null;
		}

		if (this.emulatorMarker != null) {
			this.emulatorMarker.destroy();
			this.emulatorMarker = null;
		}

		if (this.primaryFacilityMarker != null) {
			this.primaryFacilityMarker.destroy();
			this.primaryFacilityMarker = null;
		}

		if (this.uiHandler != null) {
			this.uiHandler.removeMessages(1);
			this.uiHandler = null;
		}
		if (this.gpsStatusListener != null) {
			this.navi.removeGpsStatusListener(this.gpsStatusListener);
			this.gpsStatusListener = null;
		}
		if (StyleConfig.instance != null)
			StyleConfig.instance = null;
		if (this.naviView != null)
			this.naviView = null;
	}

	public void setStartPointBitmap(Bitmap bitmap) {
		if ((this.routeOverlay != null) && (bitmap != null))
			this.routeOverlay.setStartPointBitmap(bitmap);
	}

	public void setEndPointBitmap(Bitmap bitmap) {
		if ((this.routeOverlay != null) && (bitmap != null)) {
			this.routeOverlay.setEndPointBitmap(bitmap);
		}
	}

	public void setWayPointBitmap(Bitmap bitmap) {
		if ((this.routeOverlay != null) && (bitmap != null)) {
			this.routeOverlay.setWayPointBitmap(bitmap);
		}
	}

	public void setBroadcastEnabled(boolean trueOrFalse) {
		this.broadcastEnabled = trueOrFalse;
	}

	/**
	 * Loads the lane bitmaps only when the layout is visible, lanes are enabled, neither junction
	 * view nor enlarged road view shows, and both icon arrays and the lane view exist.
	 */
	@Override
	public void showLaneInfo(QualelinLaneInfo[] laneInfo, byte[] bytIconBack,
			byte[] bytIconFore) {
		if (!this.naviView.layoutVisible) {
			return;
		}

		if (!this.laneEnabled) {
			return;
		}

		if (this.naviView.crossShowing) {
			return;
		}

		if ((bytIconBack == null) || (bytIconFore == null)
				|| (this.naviView.driveWayView == null)) {
			return;
		}

		if (this.naviView.roadEnlargeView.getVisibility() == View.VISIBLE) {
			return;
		}

		this.naviView.driveWayView.loadDriveWayBitmap(bytIconBack, bytIconFore);
		this.naviView.driveWayView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the lane view and then recycles its bitmaps, so it must be reloaded through
	 * showLaneInfo before it shows again; does nothing while lanes are disabled.
	 */
	@Override
	public void hideLaneInfo() {
		if (!this.laneEnabled) {
			return;
		}

		if (this.naviView.driveWayView != null) {
			this.naviView.driveWayView.setVisibility(View.INVISIBLE);
			this.naviView.driveWayView.recycleResource();
		}
	}

	/**
	 * Same handling as a single-route success, except the arrow step always resets without
	 * checking that a path exists.
	 */
	@Override
	public void onCalculateMultipleRoutesSuccess(int[] routesId) {
		if ((this.mapController == null) || (this.navi == null)) {
			return;
		}

		dismissRouteProgress();
		drawRoute(this.navi.getNaviPath());
		refreshCurrentPath();
		this.lastCrossStep = -1;
	}

	/**
	 * Engine type 2 ignores the request without storing the flag; otherwise the route overlay's
	 * traffic line follows the flag and turning it on refreshes the traffic bar.
	 */
	void setTrafficEnabled(boolean trueOrFalse) {
		if (this.navi.getEngineType() == 2) {
			return;
		}

		this.trafficEnabled = trueOrFalse;

		if (this.routeOverlay != null) {
			this.routeOverlay.setTrafficLine(trueOrFalse);
		}

		if (trueOrFalse) {
			updateTrafficBar();
		}
	}

	void setTrafficButtonVisible(boolean trueOrFalse) {
		this.trafficButtonVisible = trueOrFalse;
		if (this.naviView.trafficButton != null)
			this.naviView.trafficButton.setVisibility(trueOrFalse ? View.VISIBLE : View.GONE);
	}

	void setRouteOverlayOptions(RouteOverlayOptions options) {
		this.routeOverlayOptions = options;
	}

	void setLineColor(int color) {
		if (this.carOverlay != null) {
			this.carOverlay.setLineColor(color);
		}
	}

	public void recenterCar() {
		if (this.carOverlay != null) {
			this.carOverlay.recenter();
		}
	}

	/**
	 * Shows up to two upcoming service facilities. None, or one already reached, hides both views.
	 * The first entry's type picks a dark (type 0) or orange background and a fallback name
	 * literal when the name is empty. Negative distances clamp to 0, and a distance of 0 hides
	 * that entry's view. When the first is reached, the hint takes the second entry's name.
	 */
	@Override
	@TargetApi(16)
	public void updateServiceFacility(QualelinServiceFacilityInfo[] serverFacilityInfo) {
		if ((serverFacilityInfo == null) || (serverFacilityInfo.length == 0)) {
			this.naviView.highlightView.setVisibility(View.GONE);
			this.naviView.cancelFontView.setVisibility(View.GONE);
			return;
		}

		if ((serverFacilityInfo.length == 1)
				&& (serverFacilityInfo[0].getRemainDist() <= 0)) {
			this.naviView.highlightView.setVisibility(View.GONE);
			this.naviView.cancelFontView.setVisibility(View.GONE);
			return;
		}

		Drawable dark = ResourceProvider.getResources().getDrawable(2130968820);

		Drawable orange = ResourceProvider.getResources().getDrawable(2130968856);
		int type = serverFacilityInfo[0].getType();
		int distance = serverFacilityInfo[0].getRemainDist();

		if (distance < 0) {
			distance = 0;
		}
		String unit;
		// Above 1000 one unit literal is appended, otherwise another; 1000 itself takes the
		// second.
		if (distance > 1000)
			unit = "公里";
		else {
			unit = "米";
		}
		this.naviView.highlightView.setVisibility(View.VISIBLE);

		if (type == 0) {
			this.naviView.highlightView.setBackground(dark);
			String name = serverFacilityInfo[0].getName();

			name = TextUtils.isEmpty(name) ? "服务区" : name;

			this.naviView.hintText.setText(name);
			this.naviView.highlightText.setText(ErrorLogger.formatDistance(distance) + unit);
		} else {
			this.naviView.highlightView.setBackground(orange);
			String name = serverFacilityInfo[0].getName();

			name = TextUtils.isEmpty(name) ? "收费站" : name;

			this.naviView.hintText.setText(name);
			this.naviView.highlightText.setText(ErrorLogger.formatDistance(distance) + unit);
		}

		if (distance <= 0)
			this.naviView.highlightView.setVisibility(View.GONE);
		int distance2;
		if (serverFacilityInfo.length > 1) {
			this.naviView.cancelFontView.setVisibility(View.VISIBLE);
			type = serverFacilityInfo[1].getType();
			distance2 = serverFacilityInfo[1].getRemainDist();

			if (distance2 < 0) {
				distance2 = 0;
			}

			String distance2Unit;
			if (distance2 > 1000) {
				distance2Unit = "公里";
			} else
				distance2Unit = "米";

			if (type == 0) {
				this.naviView.cancelFontView.setBackground(dark);
				this.naviView.nearbyText.setText(ErrorLogger.formatDistance(distance2) + distance2Unit);
				this.naviView.nearbyOrangeText.setText(ErrorLogger.formatDistance(distance2) + distance2Unit);
			} else {
				this.naviView.cancelFontView.setBackground(orange);
				this.naviView.nearbyText.setText(ErrorLogger.formatDistance(distance2) + distance2Unit);
				this.naviView.nearbyOrangeText.setText(ErrorLogger.formatDistance(distance2) + distance2Unit);
			}

			if (distance <= 0) {
				this.naviView.hintText.setText(serverFacilityInfo[1].getName());
			}

			if (distance2 <= 0)
				this.naviView.cancelFontView.setVisibility(View.GONE);
		}
		else
		{
			this.naviView.cancelFontView.setVisibility(View.GONE);
		}
	}
	/**
	 * Direction-mode update: moves the car to the reported position and heading, draws the
	 * direction arc and writes remaining distance and time; the fixed literal passed as the last
	 * formatter argument is what the distance text uses when none is known.
	 */
	@Override
	public void onDirectionNaviInfo(NaviDirectionInfo info) {
		if (info == null) {
			return;
		}

		this.carOverlay.showOverlays(this.mapController,
				new LatLng(info.getLatitude(), info.getLongitude()),
				info.m_CarDir);
		this.carOverlay.drawDirectionArc(info);
		String constrainText = ErrorLogger.formatRemainTimeHtml(info.getLastTime(),
				this.mainColor, this.subColor);
		Spanned spanTimeHtml = Html.fromHtml(constrainText);

		Spanned spanDistHtml = Html.fromHtml(ErrorLogger.formatDistanceHtml(info.getLastDistance(), this.mainColor, this.subColor, "未知"));

		if (this.naviView.headerText != null) {
			this.naviView.headerText.setText(spanDistHtml);

			if (this.naviView.isLandscape()) {
				this.naviView.actionText.setText(Html.fromHtml(ErrorLogger.formatDistanceHtml(
						info.getLastDistance(), this.mainColor, this.subColor,
						"未知")));
			}
		}
		if (this.naviView.subHeaderText != null) {
			this.naviView.subHeaderText.setText(spanTimeHtml);
			if (this.naviView.isLandscape())
				this.naviView.detailText.setText(Html.fromHtml(constrainText));
		}
	}

	public void setTrafficLightThreshold(float maxSpeed) {
		if (this.routeOverlay != null)
			this.routeOverlay.setShowTrafficLigth(maxSpeed);
	}

	/**
	 * Markers show only above zoom 15; a change to exactly 15 hides them.
	 */
	public void updateCameraMarkersVisibility(float zoom) {
		if ((this.cameraMarkers == null) || (this.cameraMarkers.size() == 0)) {
			return;
		}

		boolean visible;

		if (zoom > 15.0F) {
			visible = true;
		} else {
			visible = false;
		}

		for (Marker marker : this.cameraMarkers)
			marker.setVisible(visible);
	}

	/**
	 * Posts the level as message 2 instead of touching the buttons directly, so the button update
	 * runs on the handler's thread; after release the handler is null and nothing is posted.
	 */
	@Override
	public void onMapLevelChanged(float level) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = Float.valueOf(level);

		if (this.uiHandler != null)
			this.uiHandler.sendMessage(msg);
	}

	/**
	 * Sorts the two stored ends into a valid south-west and north-east corner. Example: start
	 * (30.5, 120.2) and end (30.1, 120.6) give south-west (30.1, 120.2) and north-east (30.5,
	 * 120.6). It then animates for 1000 ms to fit them with 100px padding; errors are printed, not
	 * thrown.
	 */
	void zoomToRouteBounds() {
		try {
			if ((this.routeStart == null) || (this.routeEnd == null)) {
				return;
			}

			double westLng = 0.0D;
			double eastLng = 0.0D;

			if (this.routeStart.longitude > this.routeEnd.longitude) {
				westLng = this.routeEnd.longitude;
				eastLng = this.routeStart.longitude;
			} else {
				eastLng = this.routeEnd.longitude;
				westLng = this.routeStart.longitude;
			}

			double southLat = 0.0D;
			double northLat = 0.0D;

			if (this.routeStart.latitude > this.routeEnd.latitude) {
				southLat = this.routeEnd.latitude;
				northLat = this.routeStart.latitude;
			} else {
				northLat = this.routeEnd.latitude;
				southLat = this.routeStart.latitude;
			}

			LatLng southwest = new LatLng(southLat, westLng);
			LatLng northeast = new LatLng(northLat, eastLng);
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest, northeast), 100);

			this.mapController.animateCamera(update, 1000L, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
