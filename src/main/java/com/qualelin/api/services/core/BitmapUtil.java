package com.qualelin.api.services.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualelin.api.services.busline.BusLineResult;
import com.qualelin.api.services.busline.BusLineSearch;
import com.qualelin.api.services.busline.BusStationResult;
import com.qualelin.api.services.busline.BusStationSearch;
import com.qualelin.api.services.geocoder.GeocodeSearch;
import com.qualelin.api.services.geocoder.RegeocodeResult;
import com.qualelin.api.services.help.Inputtips;
import com.qualelin.api.services.help.Tip;
import com.qualelin.api.services.poisearch.ComplexSearch;
import com.qualelin.api.services.poisearch.ComplexSearchResult;
import com.qualelin.api.services.poisearch.PoiItem;
import com.qualelin.api.services.poisearch.PoiResult;
import com.qualelin.api.services.poisearch.PoiSearch;
import com.qualelin.api.services.route.BusRouteResult;
import com.qualelin.api.services.route.RouteSearch;
import com.qualelin.api.services.route.WalkRouteResult;

import java.util.List;

/**
 * 检索结果的分发：异步检索在工作线程完成后把结果放进holder发到主线程，这里按msg.arg1交给对应的监听，msg.arg2是错误码。
 */
public class BitmapUtil {

	public static final int BUS_ROUTE = 1;
	public static final int WALK_ROUTE = 3;
	public static final int REGEOCODE = 4;
	public static final int INPUTTIPS = 5;
	public static final int POI = 6;
	public static final int POI_ITEM = 7;
	public static final int COMPLEX = 8;
	public static final int BUS_LINE = 9;
	public static final int BUS_STATION = 10;

	private static Handler handler;

	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					dispatch(msg);
				}
			};
		}
		return handler;
	}

	/**
	 * 监听为null时结果被丢弃。
	 */
	private static void dispatch(Message msg) {
		int code = msg.arg2;
		switch (msg.arg1) {
		case BUS_ROUTE: {
			BusRouteResultHolder holder = (BusRouteResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onBusRouteSearched(holder.result, code);
			break;
		}
		case WALK_ROUTE: {
			WalkRouteResultHolder holder = (WalkRouteResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onWalkRouteSearched(holder.result, code);
			break;
		}
		case REGEOCODE: {
			RegeocodeResultHolder holder = (RegeocodeResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onRegeocodeSearched(holder.result, code);
			break;
		}
		case INPUTTIPS: {
			InputtipsResultHolder holder = (InputtipsResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onGetInputtips(holder.result, code);
			break;
		}
		case POI: {
			PoiResultHolder holder = (PoiResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onPoiSearched(holder.result, code);
			break;
		}
		case POI_ITEM: {
			PoiItemResultHolder holder = (PoiItemResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onPoiItemSearched(holder.result, code);
			break;
		}
		case COMPLEX: {
			ComplexResultHolder holder = (ComplexResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onComplexSearched(holder.result, code);
			break;
		}
		case BUS_LINE: {
			BusLineResultHolder holder = (BusLineResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onBusLineSearched(holder.result, code);
			break;
		}
		case BUS_STATION: {
			BusStationResultHolder holder = (BusStationResultHolder) msg.obj;
			if (holder.listener != null)
				holder.listener.onBusStationSearched(holder.result, code);
			break;
		}
		default:
			break;
		}
	}

	public static class BusLineResultHolder {
		public BusLineSearch.OnBusLineSearchListener listener;
		public BusLineResult result;
	}

	public static class BusStationResultHolder {
		public BusStationSearch.OnBusStationSearchListener listener;
		public BusStationResult result;
	}

	public static class PoiResultHolder {
		public PoiSearch.OnPoiSearchListener listener;
		public PoiResult result;
	}

	public static class PoiItemResultHolder {
		public PoiSearch.OnPoiSearchListener listener;
		public List<PoiItem> result;
	}

	public static class ComplexResultHolder {
		public ComplexSearch.OnComplexSearchListener listener;
		public ComplexSearchResult result;
	}

	public static class InputtipsResultHolder {
		public Inputtips.InputtipsListener listener;
		public List<Tip> result;
	}

	public static class RegeocodeResultHolder {
		public GeocodeSearch.OnGeocodeSearchListener listener;
		public RegeocodeResult result;
	}

	public static class BusRouteResultHolder {
		public RouteSearch.OnRouteSearchListener listener;
		public BusRouteResult result;
	}

	public static class WalkRouteResultHolder {
		public RouteSearch.OnRouteSearchListener listener;
		public WalkRouteResult result;
	}
}
