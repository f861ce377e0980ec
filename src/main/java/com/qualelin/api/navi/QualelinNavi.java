/*
 * Exposes one process-wide navigation controller that wraps a NaviEngine and a NaviHelper built on
 * it. getInstance creates the shared object once, with an optional authorization path, and destroy
 * clears both the static instance and the engine, after which calls on the old object fall through
 * to default results. Most public methods follow one pattern: check that the engine is non-null,
 * forward to the engine or to its tbt member, and catch any Throwable, printing and logging it, so
 * callers get false, 0, -1 or null instead of an exception. Route calculation adds checks that the
 * strategy matches offline or online mode and the engine type.
 */
package com.qualelin.api.navi;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;

import com.qualelin.api.maps.MapView;
import com.qualelin.api.navi.enums.PathPlanningStrategy;
import com.qualelin.api.navi.model.QualelinCamera;
import com.qualelin.api.navi.model.QualelinNaviGuide;
import com.qualelin.api.navi.model.QualelinNaviPath;
import com.qualelin.api.navi.model.QualelinTrafficStatus;
import com.qualelin.api.navi.model.NaviAvoidBound;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.tbt.GPSDataInfo;
import com.qualelin.tbt.LinkStatus;
import com.qualelin.tbt.NetRequest;
import com.qualelin.tbt.log.LogConfig;
import com.qualelin.tbt.device.ErrorLogger;
import com.qualelin.tbt.device.StyleConfig;

import java.util.HashMap;
import java.util.List;

/**
 * QualelinNavi 导航管理类
 */
public class QualelinNavi
{
	/**
	 * Shared instance returned by both getInstance overloads; null until the first successful
	 * construction, and null again after destroy.
	 */
	private static QualelinNavi instance;
	/**
	 * Holding the application context means the long-lived singleton keeps no reference to
	 * whatever shorter-lived context the caller passed in.
	 */
	private Context appContext;
	/**
	 * Set to null by destroy; the guarded methods check it first and return their fallback value
	 * when it is null.
	 */
	private NaviEngine naviEngine;
	/**
	 * Only stored and returned by the deprecated setMapView and getMapView, and cleared by
	 * destroy.
	 */
	private MapView mapView;

	public static final int MODE_CAR = 0;

	public static final int MODE_TRUCK = 1;
	public static int GPSNaviMode = 1;
	public static int EmulatorNaviMode = 2;

    /**
     * Created in the constructor with the same engine and torn down in destroy; other classes in
     * this package reach it through getNaviHelper.
     */
    private NaviHelper naviHelper;

	private boolean naviStarted;
	static int DEFAULT_ENGINE_MODE = 2;
	static int DEFAULT_SIMULATE_MODE = 3;

	/**
	 * The helper is created with the engine before init runs with the auth path, which is null
	 * when the one-argument getInstance is used. If init throws, construction fails and
	 * getInstance leaves instance null.
	 */
	private QualelinNavi(Context context, String authFilePath) throws QualelinNaviException
	{
		this.appContext = context.getApplicationContext();
		this.naviEngine = NaviEngine.getInstance(appContext);
        naviHelper = new NaviHelper(appContext, naviEngine);
        naviEngine.init(authFilePath);
	}
	
	/**
	 * 获取引擎实例对象
	 * 
	 * @param context
	 *            引擎对象上下文
	 * @return 返回 QualelinNavi 实例对象
	 */
	public static synchronized QualelinNavi getInstance(Context context)
	{
		try
		{
			// Construction happens only while instance is null; later calls return the existing
			// object and ignore the new context. If construction throws, the error is logged, null
			// is returned, and the next call tries again.
			if (instance == null) instance = new QualelinNavi(context, null);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return instance;
	}
	/**
	 * 获取引擎实例对象
	 * 
	 * @param context
	 *            引擎对象上下文
	 * @param authPath
	 *            授权文件路径
	 * 
	 * @return 返回 QualelinNavi 实例对象
	 */
	public static synchronized QualelinNavi getInstance(Context context, String authPath)
	{
		try
		{
			// An authPath passed after the instance exists is ignored here; setAuthFilePath is the
			// way to change it on a live engine.
			if (instance == null) instance = new QualelinNavi(context, authPath);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return instance;
	}

	/**
	 * 设置授权文件路径
	 * @param authPath
	 */
	public void setAuthFilePath(String authPath)
	{
		try
		{
			if (this.naviEngine != null) {
                naviEngine.setAuthFilePath(authPath);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	public synchronized void destroy()
	{
		try
		{
			// The static reference is cleared first, so a later getInstance builds a fresh object
			// even if a teardown step below throws.
			QualelinNavi.instance = null;
            // naviHelper is not null-checked, and an exception from its destroy skips the engine
            // teardown and the field clearing that follow.
            naviHelper.destroy();
			if (this.naviEngine != null) {

                naviEngine.destroy();
			}

            // Once naviEngine is null, the guarded methods on this object return their fallbacks
            // instead of reaching a destroyed engine.
            mapView = null;
			naviEngine = null;

		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 获取路线总长度
	 * @return
	 */
	public int getRouteLength()
	{
		try
		{
			if (naviEngine != null) {
				// Reads the length from the engine's tbt member directly. 0 is returned both when
				// no engine exists and when the call throws, so a 0 result does not by itself show
				// a failure.
				return naviEngine.tbt.getRouteLength();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}

	/**
	 * 开始导航
	 * @param naviMode
	 * @return 开始导航成功返回true，失败返回false
	 */
	public boolean startNavi(int naviMode)
	{
		boolean success = false;
		try
		{
			if (naviEngine != null) {
                // Returns whatever the engine reports for the given mode; false also covers a
                // missing engine or a thrown error, and naviMode is not checked here.
                success = naviEngine.startNavi(naviMode);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return success;
	}

	/**
	 * 暂停导航
	 */
	public void pauseNavi()
	{
		try
		{
			if (this.naviEngine != null) {
				naviEngine.pauseNavi();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 停止导航
	 */
	public void stopNavi()
	{
		try
		{
			if (this.naviEngine != null) {
				naviEngine.stopNavi();
			}
			// The flag is reset even when no engine exists, but not when stopNavi throws, because
			// control jumps to the catch first.
			naviStarted = false;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 注册卫星状态监听器。
	 * @param listener
	 */
	public void setGpsStatusListener(GpsStatus.Listener listener)
	{
		try
		{
			if (this.naviEngine != null) {
				this.naviEngine.addGpsStatusListener(listener);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 移除卫星状态监听器。
	 * @param listener
	 */
	public void removeGpsStatusListener(GpsStatus.Listener listener)
	{
		try
		{
			if (this.naviEngine != null) {
				this.naviEngine.removeGpsStatusListener(listener);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 获取当前的简要卫星状态信息
	 */
	public GpsStatus getGpsStatus()
	{
		try
		{
			if (this.naviEngine != null) {
				// Null means either that there is no engine or that reading the status failed.
				return this.naviEngine.getGpsStatus();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}

	/**
	 * 设置GPS状态
	 * @param value
	 */
	public void setGpsStatus(int value)
	{
		try
		{
			if (this.naviEngine != null) {
				// The int goes straight to tbt; its meaning is defined there.
				this.naviEngine.tbt.setGPSState(value);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 恢复导航
	 */
	public void resumeNavi()
	{
		try
		{
			if (this.naviEngine != null) {
				this.naviEngine.resumeNavi();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 计算驾车导航路线,此方法废弃，用带途经点的方法calRoute替换
	 * 
	 * @param naviStart
	 *            规划导航的起点
	 * @param waypoints
	 *            规划导航的途经点
	 * @param naviEnd
	 *            规划导航的终点
	 * @param strategy
	 *            驾车导航策略,参见PathPlanningStrategy类
	 * @param isOffline
	 *            是否进行离线算路，true为进行离线算路，false不进行
	 * @return true算路成功，false算路失败
	 */
	@Deprecated
	public boolean calculateDriveRoute(List<NaviLatLng> naviStart,
			List<NaviLatLng> waypoints, List<NaviLatLng> naviEnd, int strategy, boolean isOffline)
	{
		boolean success = false;
		try
		{
			if (this.naviEngine != null)
			{
				// Calls the general calculateRoute with no avoid-road name and no avoid bounds
				// and, unlike calRoute, without checking the strategy against isOffline or the
				// engine type.
				success = this.naviEngine.calculateRoute(naviStart, waypoints, naviEnd, strategy, isOffline, null,null);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return success;
	}

	/**
	 * 计算驾车导航路线,此方法废弃，用带途经点的方法calRoute替换
	 * 
	 * @param naviStart
	 *            规划导航的起点
	 * @param naviEnd
	 *            规划导航的终点
	 * @param strategy
	 *            驾车导航策略,参见PathPlanningStrategy类
	 * @param isOffline
	 *            是否进行离线算路，true为进行离线算路，false不进行
	 * @return true算路成功，false算路失败
	 */
	@Deprecated
	public boolean calculateDriveRoute(List<NaviLatLng> naviStart,
			List<NaviLatLng> naviEnd, int strategy, boolean isOffline)
	{
		boolean success = false;
		try
		{
			if (this.naviEngine != null)
			{
				// Uses the engine's start and end overload without waypoints; no strategy check is
				// made here either.
				success = this.naviEngine.calculateRoute(naviStart, naviEnd,strategy, isOffline);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return success;
	}

	/**
	 * 计算导航路线
	 * 
	 * @param naviStart
	 *            规划导航的起点
	 * @param waypoints
	 *            规划导航的途经点
	 * @param naviEnd
	 *            规划导航的终点
	 * @param strategy
	 *            导航策略,参见PathPlanningStrategy类
	 * @param isOffline
	 *            是否进行离线算路
	 * @return true算路成功，false算路失败
	 */
	public boolean calRoute(List<NaviLatLng> naviStart,List<NaviLatLng> waypoints,List<NaviLatLng> naviEnd, int strategy,boolean isOffline)throws QualelinNaviException
	{
		boolean success = false;
		try
		{
			if (naviEngine != null) {
                // Three cases reject the request: offline with a strategy below
                // LOCAL_DRIVING_DEFAULT, online with a strategy at or above it, or engine type 2
                // with any strategy other than DRIVING_SHORT_DISTANCE. Example: isOffline true
                // with DRIVING_SHORT_DISTANCE is rejected whenever that constant is below
                // LOCAL_DRIVING_DEFAULT.
                if ((isOffline && strategy < PathPlanningStrategy.LOCAL_DRIVING_DEFAULT)
                        || (!isOffline && strategy >= PathPlanningStrategy.LOCAL_DRIVING_DEFAULT)
                        || (getEngineType() == 2 && strategy != PathPlanningStrategy.DRIVING_SHORT_DISTANCE)) {
                    // The exception is thrown inside the try, so the catch below logs it and the
                    // method returns false instead of passing it to the caller.
                    throw new QualelinNaviException("算路策略错误");
                } else success = this.naviEngine.calculateRoute(naviStart, waypoints, naviEnd, strategy, isOffline, null, null);
            }
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return success;
	}

	/**
	 * 计算驾车导航路线
	 * 
	 * @param naviStart
	 *            规划导航的起点
	 * @param naviEnd
	 *            规划导航的终点
	 * @param strategy
	 *            驾车导航策略,参见PathPlanningStrategy类
	 * @param isOffline
	 *            是否进行离线算路
	 * @return true算路成功，false算路失败
	 */
	public boolean calRoute(List<NaviLatLng> naviStart, List<NaviLatLng> naviEnd, int strategy, boolean isOffline) throws QualelinNaviException
	{
		boolean success = false;
		try
		{
			if (naviEngine != null) {
                // Applies the same three strategy rules as the waypoint overload, then makes the
                // engine's start and end call without waypoints.
                if ((isOffline && strategy < PathPlanningStrategy.LOCAL_DRIVING_DEFAULT)
                        || (!isOffline && strategy >= PathPlanningStrategy.LOCAL_DRIVING_DEFAULT)
                        || (getEngineType() == 2 && strategy != PathPlanningStrategy.DRIVING_SHORT_DISTANCE)) {
                    throw new QualelinNaviException("算路策略错误");
                } else success = this.naviEngine.calculateRoute(naviStart, naviEnd, strategy, isOffline);
            }
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return success;
	}

	/**
	 * 计算避让指定道路的驾车导航路线
	 * 
	 * @param naviStart
	 *            规划导航的起点
	 * @param waypoints
	 *            规划导航的途经点
	 * @param naviEnd
	 *            规划导航的终点
	 * @param strategy
	 *            驾车导航策略,参见PathPlanningStrategy类
	 * @param avoidRoad
	 *            避让道路名称
	 * @return true 算路成功，false算路失败
	 */
	public boolean calculateDriveRouteWithAvoidRoute(
			List<NaviLatLng> naviStart, List<NaviLatLng> waypoints,
			List<NaviLatLng> naviEnd, int strategy, String avoidRoad) throws QualelinNaviException
	{
		boolean success = false;
		try
		{
			if (this.naviEngine != null)
			{
				// Only online strategies are accepted, matching the false passed as isOffline in
				// the engine call below.
				if (strategy >= PathPlanningStrategy.LOCAL_DRIVING_DEFAULT)
				{
					throw new QualelinNaviException("算路策略错误");
				}
				else
				{
					// Engine type 2 is rejected outright here, whereas calRoute still allows
					// DRIVING_SHORT_DISTANCE on that engine type.
					if (this.getEngineType() == 2)
					{
						throw new QualelinNaviException("RouteModeError");
					}
					// The road name is encoded with the platform default charset and decoded as
					// UTF-8. Where the default is UTF-8, as on Android, the text comes out
					// unchanged. A null avoidRoad throws inside the try and yields false.
					success = this.naviEngine.calculateRoute(naviStart, waypoints, naviEnd,
							strategy, false, new String(avoidRoad.getBytes(),
									"utf-8"),null);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return success;
	}

	/**
	 * 计算避让指定范围的驾车导航路线
	 * 
	 * @param naviStart
	 *            规划导航的起点
	 * @param waypoints
	 *            规划导航的途经点
	 * @param naviEnd
	 *            规划导航的终点
	 * @param strategy
	 *            驾车导航策略,参见PathPlanningStrategy类
	 * @param avoidBound
	 *            避让范围列表
	 * @return true 算路成功，false算路失败
	 */
	public boolean calculateDriveRouteWithAvoidBound(
			List<NaviLatLng> naviStart, List<NaviLatLng> waypoints,
			List<NaviLatLng> naviEnd, int strategy,
			List<NaviAvoidBound> avoidBound) throws QualelinNaviException
	{
		boolean success = false;
		try
		{
			if (this.naviEngine != null)
			{
				// Applies the same online-only strategy rule and engine-type-2 rejection as the
				// avoid-road variant. The bounds list is passed as the last argument with no road
				// name.
				if (strategy >= PathPlanningStrategy.LOCAL_DRIVING_DEFAULT)
				{
					throw new QualelinNaviException("算路策略错误");
				}
				else
				{
					if (this.getEngineType() == 2)
					{
						throw new QualelinNaviException("RouteModeError");
					}
					success = this.naviEngine.calculateRoute(naviStart, waypoints, naviEnd,
							strategy, false, null,avoidBound);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return success;
	}
	/**
	 * 播放导航语音
	 * 
	 * @return true 成功，false 失败
	 */
	public boolean playNaviSound()
	{
		try
		{
			if (this.naviEngine != null) {
				return this.naviEngine.playNaviSound();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return false;
	}

	/**
	 * 重新算路
	 * 
	 * @param routeIndex
	 *            路线索引
	 * @return true 算路请求发送成功，false 失败
	 */
	public boolean reCalculateRoute(int routeIndex)
	{
		boolean success = false;
		try
		{
			if (naviEngine != null) {
				// routeIndex is not range-checked here; the result only reports whether the engine
				// accepted the request.
				success = naviEngine.reCalculateRoute(routeIndex);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return success;
	}

	/**
	 * 获取路况信息
	 * 
	 * @param routeIndex
	 * @param distance
	 * @return 路况集合
	 */
	public List<QualelinTrafficStatus> getTrafficStatuses(int routeIndex,
			int distance)
	{
		try
		{
			if (this.naviEngine != null) {
				// Null can mean no engine or a failure, so callers cannot treat it as an empty
				// traffic list.
				return this.naviEngine.getTrafficStatuses(routeIndex, distance);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}

	/**
	 * 获取路线中比例尺路况信息
	 * 
	 * @param routeId
	 *            路线id
	 * @param linkIndex
	 *            路线上某点的link序号
	 * @param queryIndex
	 *            查询次序(第几次查询)
	 * @return 比例尺路况
	 */
	public LinkStatus getLinkStatus(int routeId, int linkIndex, int queryIndex)
	{
		try
		{
			if (this.naviEngine != null) {
				// The three indices reach tbt unchanged; no engine-level conversion takes place.
				return this.naviEngine.tbt.getLinkTrafficStatus(routeId,
						linkIndex, queryIndex);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}

	/**
	 * 获取路线中某段路的路况状态总数
	 * 
	 * @param routeIndex
	 *            路线id
	 * @param linkIndex
	 *            路线上某点的link序号
	 * @return
	 */
	public int getLinkStatusCount(int routeIndex, int linkIndex)
	{
		try
		{
			if (this.naviEngine != null) {
				return this.naviEngine.tbt.getLinkTrafficStatusCount(routeIndex,
						linkIndex);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}

	/**
	 * 获取当前的路径信息
	 * 
	 * @return QualelinNaviPath 返回当前路径
	 */
	public QualelinNaviPath getNaviPath()
	{
		try
		{
			if (this.naviEngine != null) {
				return this.naviEngine.getNaviPath();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}
	
	/**
	 * 获取算路成功的路径信息集合
	 * 
	 * @return 算路成功的路径集合，键值为路径的ID
	 */
	public HashMap<Integer, QualelinNaviPath> getNaviPaths()
	{
		try
		{
			if (this.naviEngine != null) {
				// Null is returned when there is no engine or the engine call throws.
				return this.naviEngine.getNaviPaths();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}

	/**
	 * 获取导航步骤信息集合
	 * 
	 * @return 导航引导信息集合
	 */
	public List<QualelinNaviGuide> getNaviGuideList()
	{
		try
		{
			if (this.naviEngine != null) {
				return this.naviEngine.getNaviGuideList();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}
	/**
	 * Returns the helper even after destroy, because destroy tears the helper down but does not
	 * clear this field.
	 */
	NaviHelper getNaviHelper()
	{
		return this.naviHelper;
	}
	
	/**
	 * 设置模拟导航速度
	 * 
	 * 
	 * @param speed
	 *            速度 max=150;min=5
	 */
	public void setEmulatorNaviSpeed(int speed)
	{
		// Clamps the speed to the 5 to 150 range before forwarding: 200 becomes 150, 2 becomes 5,
		// and 60 passes unchanged. The clamp runs even when no engine exists.
		if (speed < 5) {
			speed = 5;
		}
		if (speed > 150) {
			speed = 150;
		}
		try
		{
			if (this.naviEngine != null) {
				this.naviEngine.setEmulatorNaviSpeed(speed);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 注册导航通知代理接口
	 * 
	 * @param listener
	 *            实现 QualelinNaviListener 接口的代理
	 */
	public void addQualelinNaviListener(QualelinNaviListener listener)
	{
		try
		{
			if (naviEngine != null) {
				this.naviEngine.addNaviListener(listener);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 移除LeadorNaviListener代理
	 * 
	 * @param listener
	 *            已注册的实现 QualelinNaviListener 接口的代理
	 */
	public void removeQualelinNaviListener(QualelinNaviListener listener)
	{
		try
		{
			if (naviEngine != null) {
				this.naviEngine.removeNaviListener(listener);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 设置是否开启道路偏航重算
	 * 
	 * @param enable
	 *            true为开启，false为关闭
	 */
	public void setReCalculateRouteForYaw(boolean enable)
	{
		try
		{
			if (naviEngine != null) {
				this.naviEngine.setReCalculateRouteForYaw(enable);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 设置是否开启道路拥堵重算
	 * 
	 * @param enable
	 *            true为开启，false为关闭
	 */
	public void setReCalculateRouteForTrafficJam(boolean enable)
	{
		try
		{
			if (naviEngine != null) {
				this.naviEngine.setReCalculateRouteForTrafficJam(enable);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 返回当前的导航引擎类型
	 * 
	 * @return 引擎类型，获取失败时返回-1
	 */
	public int getEngineType()
	{
		try
		{
			if (naviEngine != null) {
				// Returns -1 when there is no engine or the call fails. calRoute compares the
				// result with 2, so -1 never triggers its engine-type rule.
				return this.naviEngine.getEngineType();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return -1;
	}

	public int getNaviType()
	{
		try
		{
			if (naviEngine != null) {
				// The fallback here is 0, not the -1 that getEngineType uses.
				return this.naviEngine.getNaviType();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}

	/**
	 * Package-private like getNaviHelper; null when there is no engine or the call fails.
	 */
	NaviInfo getNaviInfo()
	{
		try
		{
			if (this.naviEngine != null) {
				return this.naviEngine.getNaviInfo();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}

	/**
	 * 设置电子眼播报模式
	 * 
	 * @param mode
	 *            电子眼播报模式
	 */
	public void setDetectedMode(int mode)
	{
		// Unlike the methods around it, this call has no try/catch, so an exception from the
		// engine reaches the caller.
		if(this.naviEngine != null) {
            this.naviEngine.setDetectedMode(mode);
		}
	}
	
	/**
	 * 获取所有路线ID
	 * 
	 * @return 返回算路成功的路线ID的数组
	 */
	public int[] getAllRouteID()
	{
		try
		{
			if (this.naviEngine != null) {
				return this.naviEngine.getAllRouteIds();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}
	
	/**
	 * 获取最近的GPS点
	 * 
	 * @param count
	 * @param a
	 * @param b
	 * @return GPS点信息数组
	 */
	public GPSDataInfo[] getRecentGPS(int count, int a,
			int b)
	{
		try
		{
			if (this.naviEngine != null) {
				// count, a and b go to tbt as given; this method applies no limits to them.
				return this.naviEngine.tbt.getRecentGPS(count, a,
						b);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}

	/**
	 * 为货车导航设置车辆信息
	 * 
	 * @param height
	 * @param width
	 * @param length
	 * @param load
	 * @param weight
	 * @return
	 */
	public int setTruckInfomation(float height, float width,
			float length, float load, float weight)
	{
		try
		{
			if (this.naviEngine != null)
			{
				// Weight goes to the engine, while height, width, length and load go to tbt, and
				// only tbt's int is returned. If the weight call throws, the tbt call is skipped
				// and 0 is returned.
				this.naviEngine.setTruckWeight(weight);
				return this.naviEngine.tbt.setTruckInfomation(height,
						width, length, load);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}

	/**
	 * 设置车牌号和类型
	 * 
	 * @param plateNumber
	 *            车牌号<br/>
	 * @param plateType
	 *            车牌类型<br/>
	 * @return
	 */
	public int setLicensePlateNumber(String plateNumber, int plateType)
	{
		try
		{
			if (this.naviEngine != null) {
				return this.naviEngine.setLicensePlateNumber(plateNumber, plateType);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}

	public int getLinkLimitStatus(int routeIndex, int linkIndex)
	{
		try
		{
			if (this.naviEngine != null) {
				return this.naviEngine.tbt.getLinkLimitStatus(routeIndex,
						linkIndex);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}

	/**
	 * 设置出发时间
	 * 
	 * @param departureTime
	 *            出发时间<br/>
	 * @return
	 */
	public int setDepartureTime(int departureTime)
	{
		try
		{
			if (this.naviEngine != null) {
				// The int is forwarded unchanged to tbt, which defines its unit and encoding.
				return this.naviEngine.tbt.setDepartureTime(departureTime);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}

	/**
	 * 设置连接超时时间，小于3000时按3000处理
	 * 
	 * @param timeout
	 *            超时时间
	 */
	public void setConnectionTimeout(int timeout) {
		// A static field, so the timeout applies to every NetRequest in the process, not just this
		// instance. Example: 1000 becomes 3000, 5000 stays 5000, and a negative value also becomes
		// 3000.
		NetRequest.connectTimeout = timeout >= 3000 ? timeout : 3000;
	}

	/**
	 * 设置读取超时时间，小于3000时按3000处理
	 * 
	 * @param timeout
	 *            超时时间
	 */
	public void setSoTimeout(int timeout) {
		// Uses the same 3000 floor and has the same process-wide effect as setConnectionTimeout,
		// for the read timeout.
		NetRequest.readTimeout = timeout >= 3000 ? timeout : 3000;
	}
	
	/**
	 * 选择使用的路线
	 * 
	 * @param routeId
	 *            路径id
	 * @return 选中的路径信息的调用结果，true-成功，false-失败
	 */
	public boolean selectRouteId(int routeId) {
		try
		{
			if (this.naviEngine != null) {
				// Only -1 counts as failure; 0 and every other value from the engine map to true.
				return this.naviEngine.selectRouteId(routeId) == -1 ? false : true;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return false;
	}
	/**
	 * 打开GPS
	 * 
	 * @return true-打开成功，false-打开失败
	 */
	public boolean startGPS()
	{
		try
		{
			if (naviEngine != null) {
				// true means only that the call returned without throwing, not that a fix is
				// available; isGpsReady reports readiness.
				naviEngine.startGPS();
				return true;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return false;
	}

    /**
     * Overload that passes the minimum interval and distance through to the engine; like
     * startGPS(), it returns true whenever no exception occurs.
     */
    public boolean startGPS(long minTime, int minDistance)
    {
        try
        {
            if (this.naviEngine != null)
            {
                this.naviEngine.startGPS(minTime, minDistance);
                return true;
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            ErrorLogger.log(t);
        }
        return false;
    }

	/**
	 * 关闭GPS
	 * 
	 * @return true-关闭成功，false-关闭失败
	 */
	public boolean stopGPS()
	{
		try
		{
			if (naviEngine != null) {
				this.naviEngine.stopGPS();
				return true;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return false;
	}

	/**
	 * GPS是否准备好
	 */
	public boolean isGpsReady()
	{
		try
		{
			if (naviEngine != null) {
				return this.naviEngine.isGpsReady();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return false;
	}

	/**
	 * 保存GPS信息到本地文件中
	 * 
	 * @param enable
	 *            是否保存
	 * @param forceOverride
	 * @return true-成功，false-失败
	 */
	public boolean saveGpsNmea(boolean enable, String forceOverride)
	{
		try
		{
			// Only a request with a non-null second argument is forwarded, whether enabling or
			// disabling.
			if ((naviEngine != null) && (forceOverride != null)) {
				return this.naviEngine.saveGpsNmea(enable, forceOverride);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return false;
	}
	
	/**
	 * 返回是否保存GPS信息到本地
	 * 
	 * @return true-保存，false-不保存
	 */
	public boolean isSaveGpsNmea()
	{
		try
		{
			if (naviEngine != null) {
				return this.naviEngine.isSaveGpsNmea();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return false;
	}
	
	/**
	 * 设置外部输入的LocationListener
	 * 
	 * @param locationListener
	 *            LocationListener
	 */
	public void setLocationListener(LocationListener locationListener)
	{
		try
		{
			if (naviEngine != null) {

				this.naviEngine.setLocationListener(locationListener);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 将GPS信息设置给引擎
	 * 
	 * @param location
	 *            封装的GPS基本信息，系统的{@link Location}类型
	 */
	public void setGPSInfo(int type, Location location)
	{
		try
		{
			if (naviEngine != null) {
				// type is passed along with the Location without any check here.
				this.naviEngine.setGPSInfo(type, location);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 获取已行驶路程的长度
	 * 
	 * @return 已经走的路程
	 */
	public int getNaivStaticInfo()
	{
		try
		{
			if (naviEngine != null) {
				// Only the driven-distance field of the static info is returned. If the engine
				// returns no static info, the field access throws and 0 is returned.
				return this.naviEngine.tbt.getNaviStaticInfo().m_nDrivenDist;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}

	/**
	 * 获取所有的电子眼
	 * 
	 * @return 获取当前路径的所有的电子眼信息
	 */
	public QualelinCamera[] getAllCamera()
	{
		try
		{
			if (naviEngine != null) {
				// QualelinCamera converts the camera provider's list into an array; a failure
				// anywhere in this chain gives null.
				return QualelinCamera.getAllCameraForArray(this.naviEngine.getCameraProvider().getAllCamera());
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return null;
	}

	/**
	 * 判断某个link是否属于并行道路
	 * 
	 * @param routeIndex 路线索引
	 * @param linkIndex link序号
	 */
	public int isSwitchParalleRoad(int routeIndex, int linkIndex) {
		try {
			if (naviEngine != null) {
				// 0 is also the fallback when the engine is missing or the call fails, so it
				// cannot be told apart from an engine result of 0.
				return this.naviEngine.isSwitchParallelRoad(routeIndex, linkIndex);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}

	/**
	 * 在并行路段位置，手动切换主路和辅路。
	 */
	public void switchParalleRoad() {
		try {
			if (naviEngine != null) {
				this.naviEngine.switchParallelRoad();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 设置离线数据的位置。
	 * 
	 * @param mapPath
	 *            离线数据存放的目录
	 */
	public void setLocalDataPath(String mapPath) {
		try {
			if (naviEngine != null) {
				this.naviEngine.setLocalDataPath(mapPath);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	public void setStyleFilePath(String filepath) {
		try {
			// Writes StyleConfig and does not use naviEngine, so it still works on an object that
			// has been destroyed.
			StyleConfig.setStyleFilePath(filepath);
		} catch (Throwable t) {
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}
	/**
	 * 与 {@link MapView} 绑定 。
	 * 
	 * @param mapView
	 *            待绑定的 {@link MapView}
	 */
	@Deprecated
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * 返回当前的 {@link MapView}
	 * 
	 * @return 当前绑定的 {@link MapView} ，如果未绑定则返回 null
	 */
	@Deprecated
	public MapView getMapView() {
		return this.mapView;
	}

	/**
	 * 将路线数据传递给导航引擎
	 * @param routeId
	 * @param serverid
	 * @param data
	 * @param length
	 * @return
	 */
	@Deprecated
	public int pushRouteData(int routeId, int serverid, byte[] data, int length)
	{

		try
		{
			// This overload also checks tbt for null and writes to it directly.
			if (naviEngine != null && naviEngine.tbt != null)
				return this.naviEngine.tbt.pushRouteData(routeId, serverid, data, length);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}
	/**
	 * 将路线数据传递给导航引擎
	 * @param routeId
	 * @param serverid
	 * @param data
	 * @param length
	 * @param points
	 * @return
	 */
	@Deprecated
	public int pushRouteData(int routeId, int serverid, byte[] data, int length, List<NaviLatLng> points)
	{

		try
		{
			// This overload needs a non-null points list and goes through the engine instead of
			// tbt; with null points it calls nothing and returns 0.
			if (naviEngine != null && points != null)
				return naviEngine.pushRouteData(routeId, serverid, data,  length, points);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}
	/**
	 * 设置协议类型
	 * @param i
	 * @param protocol 算路协议
	 */
	public void setRouteProtocol(int i,int protocol){
		try
		{
			// Both ints are forwarded exactly as given.
			if (naviEngine != null)
				this.naviEngine.setRouteProtocol(i,protocol);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 设置算路模式
	 * @param routeMode
	 * @return
     */
	public int setRouteCalcMode(int routeMode){

		try
		{
			if (naviEngine != null)
				return this.naviEngine.setRouteCalcMode(routeMode);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
		return 0;
	}
	/**
	 * 查询路线中的特定道路详细信息
	 * 
	 * @param routeId
	 *            路线id
	 * @param linkFlags
	 *            要查询的link序号标记，1表示需要查询，0表示不需要查询
	 */
	public void getLimitDetailInfo(int routeId, int[] linkFlags)
	{
		try
		{
			// A fixed 0 is passed as the engine's third argument, and this method returns no
			// result to the caller.
			if (naviEngine != null)
				this.naviEngine.getLimitDetailInfo(routeId, linkFlags, 0);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

	/**
	 * 设置是否播放link附加信息
	 * 
	 * @param isOpen
	 *            true：开启，false：关闭
	 */
	public void isPlayLinkDetailInfo(boolean isOpen)
	{
		try
		{
			// The boolean is mapped to 1 for true and 0 for false, because tbt takes an int.
			if (naviEngine != null)
				this.naviEngine.tbt.playLinkDetailInfo(isOpen?1:0);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ErrorLogger.log(t);
		}
	}

    public void startDirNavi(List<NaviLatLng> starts, List<NaviLatLng> waypoints, List<NaviLatLng> ends)
    {
        try
        {
            if (naviEngine != null) {
				// The three lists are forwarded unchanged. getDirNaviStartPos and getDirNaviEndPos
				// read positions back from the engine, and stopDirNavi ends this mode.
				this.naviEngine.startDirNavi(starts, waypoints, ends);
			}
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            ErrorLogger.log(t);
        }
    }

    public void stopDirNavi()
    {
        try
        {
            if (naviEngine != null)
                this.naviEngine.stopDirNavi();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            ErrorLogger.log(t);
        }
    }
    
    public NaviLatLng getDirNaviStartPos()
    {
        try
        {
            if (naviEngine != null) {
				// Null when there is no engine or the call fails, so the caller cannot tell these
				// two cases apart.
				return this.naviEngine.getDirNaviStartPos();
			}
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            ErrorLogger.log(t);
        }
        return null;
    }

    public NaviLatLng getDirNaviEndPos()
    {
        try
        {
            if (naviEngine != null) {
				return this.naviEngine.getDirNaviEndPos();
			}
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            ErrorLogger.log(t);
        }
        return null;
    }

	/**
	 * 开启或者关闭输出日志
	 * 
	 * @param enabled
	 *            true 为开启，false 为关闭
	 */
	public void setOutputLog(Boolean enabled)
	{
		// Writes a static flag, so the logging setting changes for the whole process, whichever
		// instance makes the call.
		LogConfig.outputEnabled = enabled;
	}
	/**
	 * 获取版本号
	 * 
	 * @return 版本号
	 */
	public static String getVersion()
	{
		// Returns a constant string and does not query the engine.
		return "1.8.0";
	}
}
