/*
 * Loads the offline map province list, mirrors each city as a CityObject in cityMap keyed by city
 * name, and drives city downloads through one process-wide instance. Construction creates a
 * main-looper handler and an OfflineMapStore, then loadOfflineData reads the cached data file or
 * fetches it remotely on a single-thread executor. Parsed provinces go into the store,
 * rebuildCityMap builds cityMap from them and applies saved task states, and the listener gets
 * onFinished. downloadCity, updateCity, cancelCity and downloadAllCities queue work on that same
 * executor, so it runs one task at a time; notifyCityChanged passes city changes to the store and,
 * via the handler, to the listener on the main thread.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapProvince;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class OfflineMapManager2{
	/**
	 * Created in initialize on the application's main looper, so CityObject messages sent from
	 * executor threads reach the listener on the main thread.
	 */
	CallbackHandler handler = null;
	    /**
	     * Created lazily by cancelCity or startCityDownload, then reused for every later download
	     * call.
	     */
	    CityDownloader downloader;
	    
	  //This is the dictionary in which cityname is the key, the value is the city
		    Hashtable<String, CityObject> cityMap = new Hashtable<String, CityObject>();
	    /**
	     * Set from AppUtil2.getOfflinePath during initialize; the data file is looked up by
	     * appending its name to this path.
	     */
	    public static String offlinePath = "";
	    /**
	     * Compared with the version OfflineDbHelper holds for a city's adcode before any remote
	     * fetch, and passed to RemoteFetcher; when it is empty that comparison is skipped.
	     */
	    public static String dataVersion = "20150631";
		/**
		 * Optional; every call site checks it for null before use, and destroy clears it.
		 */
		private OfflineMapListener listener;

		private OfflineDbHelper dbHelper;
	    
	    /**
	     * Shared province and city list; it is given the handler in initialize and released in
	     * destroy.
	     */
	    public OfflineMapStore store;
	    private TaskDispatcher taskDispatcher;
	    /**
	     * Single worker thread created on first need, so queued loads, downloads and updates never
	     * run at the same time as each other.
	     */
	    private ExecutorService executor = null;
	    private ExecutorService secondaryExecutor = null;
	    private Context context;
	    /**
	     * Made by the first rebuildCityMap and started again on every later rebuild.
	     */
	    CityUpdater cityUpdater = null;
	    /**
	     * Process-wide singleton; destroy resets it to null so the next getInstance builds a new
	     * manager.
	     */
	    private static OfflineMapManager2 instance;
	   
	    /**
	     * Synchronized so concurrent first calls build only one manager; it keeps the application
	     * context, and the context passed on later calls is ignored.
	     */
	    public static synchronized OfflineMapManager2 getInstance(final Context context) {
	        if (instance == null) {
	            instance = new OfflineMapManager2(context.getApplicationContext());
	        }
	        return instance;
	    }
	    
	    /**
	     * Private so getInstance is the only way to obtain a manager; all setup happens in
	     * initialize.
	     */
	    private OfflineMapManager2(final Context context) {
	        super();
	        this.context = context;
	        initialize();
	    }
	    
	    /**
	     * The handler is made before the store because the store is given it, and loadOfflineData
	     * comes last since it needs the store and dbHelper; it starts background work, so cityMap
	     * may still be empty when the constructor returns.
	     */
	    private void initialize() {
	        offlinePath = AppUtil2.getOfflinePath(context);
	        dbHelper = OfflineDbHelper.getInstance(context.getApplicationContext());
	        if (handler == null){
	             this.handler = new CallbackHandler(context.getMainLooper());
	        }
	        
	        store = new OfflineMapStore(context, handler);
	        taskDispatcher = TaskDispatcher.getInstance(1);
	        loadOfflineData();
	    }

	    /**
	     * Clears and refills cityMap under its lock, creating a new CityObject for every city of
	     * every province; because the key is the city name, a later city with the same name
	     * replaces an earlier one. A CityObject fetched before the rebuild is no longer in the map
	     * afterwards.
	     */
	    private void rebuildCityMap() {
	        synchronized (cityMap) {
	        if (cityMap.size() > 0){
	            cityMap.clear();
	        }
	        
	         ArrayList<OfflineMapProvince> provinces =  store.getProvinces();
			 for (Iterator<OfflineMapProvince> iterator = provinces.iterator(); iterator.hasNext();) {
				  OfflineMapProvince province = iterator.next();
				  for (OfflineMapCity city : province.getCityList()) {
					    CityObject cityed = new CityObject(context, city);
		                cityMap.put(city.getCity(), cityed);
				  }
			  }
	        }
	        
	        // Runs only after the map is filled, because it looks up each saved task's city by
	        // name and skips names not found.
	        applyUploadStatus();
	        if (cityUpdater == null){
	            cityUpdater = new CityUpdater(context);
	        }
	        // start is called on each rebuild, including when the updater already exists from an
	        // earlier one.
	        cityUpdater.start();
	    }
	    
	    /**
	     * Does nothing when the offline path is empty. Otherwise an executor task either parses
	     * the local offlineMap.data file with parseCityData or, when that file is missing and the
	     * device is online, fetches the list remotely and parses it with loadProvinces; in both
	     * branches rebuildCityMap and onFinished follow only a successful parse.
	     */
	    private void loadOfflineData() {
	        if (AppUtil2.getOfflinePath(context).equals("")){
	            return;
	        }
	        
	        if (executor == null) {
	            executor = Executors.newSingleThreadExecutor();
	        }
	        
	        // The file name is appended with no separator, so the path from getOfflinePath must
	        // already end with one for the file to sit inside that folder.
	        final File file = new File(AppUtil2.getOfflinePath(context) + "offlineMap.data");
	        if(!file.exists()) {
	        	if (AppUtil2.isNetworkConnected(context))
	            {
		            executor.execute(new Runnable() {
		                @Override
		                public void run() {
		                    try{
		                        RemoteFetcher remoteFetcher = new RemoteFetcher(context, dataVersion);
		                        // A null result or a false success flag ends the task quietly,
		                        // with no map rebuild and no onFinished.
		                        DownloadResult result = (DownloadResult)remoteFetcher.execute();
		                        if (result == null){
		                            return;
		                        }
		                        
		                        boolean success = result.isSuccess();
		                        if (!success){
		                            return;
		                        }
		                        loadProvinces(result.getResult());
		                        rebuildCityMap();
		                        if (listener != null){
		                            listener.onFinished();
		                            }
		                    }catch (QualelinException e){
		                        e.printStackTrace();
		                    }
		                }
		            });
	            }else{
	            	// Offline with no cached file, this exception is thrown and caught at once
	            	// only to print its stack trace; nothing loads and the listener is not called.
	            	try {
						throw new QualelinException("http连接失败 - ConnectionException");
					} catch (QualelinException e) {
						e.printStackTrace();
					}
	            }
	        } else {
	            executor.execute(new Runnable() {
	                @Override
	                public void run() {
	                    String content = Utility.readOfflineSD(file);
	                    // A null read is skipped silently; a JSONException is recorded through
	                    // ErrorLogger and leaves the map as it was.
	                    if (content != null){
	                        try {
								parseCityData(content);
								rebuildCityMap();
								if (listener != null){
									listener.onFinished();
								}
							} catch (JSONException e) {
								ErrorLogger.record(e, "MapDownloadManager", "paseJson io");
								e.printStackTrace();
							}
	                    }
	                }
	            });
	        }
	    }
	    
	    /**
	     * A null or empty parse leaves the store's current provinces in place instead of clearing
	     * them.
	     */
	    private void parseCityData(String data) throws JSONException {
	        List<OfflineMapProvince> provinces = OfflineUtil.parseProvinces(data);
	        if (provinces == null || provinces.size() == 0){
	            return;
	        }
	        store.setProvinces(provinces);
	    }
	    
	    /**
	     * Copies download states saved in the database onto the freshly built CityObjects and into
	     * the store. Tasks without a city or with an empty md5 are skipped. Any status other than
	     * 4 and 7 that is zero or more is reset to 3, and negative ones are kept: a saved 1
	     * becomes 3 while -1 stays -1. Only status 3 also copies the saved version and url.
	     */
	    private void applyUploadStatus() {
	        OfflineUtil.logDebug("sestUploadlist: ");
	        ArrayList<DownloadTask> uploadList = this.dbHelper.loadUploadTasks();
	        for (DownloadTask taskLogEntry : uploadList) {
	            if (taskLogEntry == null || taskLogEntry.getCity() == null)
	                continue;
	            if (taskLogEntry.getMd5().length() < 1)
	                continue;
	            
	            OfflineUtil.logDebug("sestUploadlist: " + taskLogEntry.getCity() + " > " + taskLogEntry.status + "  list size:" + uploadList.size());
	            if (taskLogEntry.status != 4 
	                    && taskLogEntry.status != 7)
	            {
	                if (taskLogEntry.status >= 0){
	                    taskLogEntry.status = 3;
	                }
	            }
	            
	            CityObject obj = this.getCityObject(taskLogEntry.getCity());
	            if (obj == null) {
	                OfflineUtil.logDebug("getCityObject is null, do not have this city： " + taskLogEntry.getCity());
	                continue;
	            }
	            obj.setState(taskLogEntry.status);
	            obj.setCompleteCode(taskLogEntry.getCompleteCode());
	            
	            if (taskLogEntry.status == 3){
	            	obj.setVersion(taskLogEntry.getVersion());
	                obj.setUrl(taskLogEntry.getUrl());
	            }
	            
	            // With download false, a city in readyStatus is not written back to the database;
	            // other states follow updateCityState's own rules.
	            store.updateState(obj, false);
	        }
	    }
	    
	    /**
	     * Applies each verified task to the CityObject of the same name and notifies the store and
	     * listener; tasks for names not in cityMap are ignored.
	     */
	    public void updateFromVerify(ArrayList<DownloadTask> verifyArr) {
	        for (DownloadTask task : verifyArr) {
	            CityObject update = getCityObject(task.getCity());
	            if (update != null){
	                LogUtil.log(LogUtil.TAG, "Update from Verify: " + task.getCity(), 111);
	                update.applyTask(task);
	                notifyCityChanged(update);
	            }
	        }
	    }
	    
	    /**
	     * A null name reports failure at once on the caller's thread; otherwise the work runs on
	     * the executor, and every outcome there, including a thrown exception, reaches
	     * onDownloadResult when a listener is set. Success means the city ends in newVersionState.
	     */
	    public void downloadCity(final String city) {
	        if (city == null){
	            if (listener != null){
	                listener.onDownloadResult(false, null);
	            }
	            return;
	        }
	        
	        if (executor == null) {
	            executor = Executors.newSingleThreadExecutor();
	        }
	        
	        executor.execute(new Runnable() {
	            @Override
	            public void run() {
	                // The lookup happens when the task runs, so it sees cityMap as rebuilt by any
	                // load queued earlier on the same executor.
	                CityObject target = instance.getCityObject(city);
	                try {
	                     if (target == null){
	                         if (listener != null){
	                             listener.onDownloadResult(false, target);
	                         }
	                         return;
	                     }
	                     
	                     // Only a downloaded city (readyStatus, or a newer version known) goes on; any
	                     // other state reports failure.
	                     if (!target.getStatus().equals(target.readyStatus)
	                             && !target.getStatus().equals(target.newVersionState)){
	                         if (listener != null){
	                             listener.onDownloadResult(false, target);
	                          }
	                         return;
	                      }
	                     
	                     // If the stored data version for this adcode differs from the current
	                     // dataVersion, the city is marked as having a new version and success is
	                     // reported without fetching. An empty adcode skips this check.
	                     String citydataversion = target.getAdcode();
	                     if (citydataversion.length() > 0){
	                         String dataVersion = dbHelper.getDataVersion(citydataversion);
	                         if (OfflineMapManager2.dataVersion.length() > 0 && !dataVersion.equals(OfflineMapManager2.dataVersion)){
	                             markNewVersion(target, target);
	                             if (listener != null){
	                                 listener.onDownloadResult(true, target);
	                             }
	                             return;
	                         }
	                     }
	                     // Offline, this throws QualelinException, which the catch below turns
	                     // into onDownloadResult(false).
	                     checkConnection();
	                     RemoteFetcher remoteFetcher = new RemoteFetcher(context, dataVersion);
	                     DownloadResult result = (DownloadResult)remoteFetcher.execute();
	                     // With no listener set, the fetched result is dropped and no city is
	                     // marked.
	                     if (listener != null){
	                         if (result == null){
	                            listener.onDownloadResult(false, target);
	                            return;
	                         }
	                         
	                         if (result.isSuccess()){
	                            // 服务器上这个城市的版本比已下载的新时标为有新版本；有新版本才报告成功
	                            for (OfflineMapProvince province : OfflineUtil.parseProvinces(result.getResult())) {
	                                for (OfflineMapCity city : province.getCityList()) {
	                                    if (city.getAdcode().equals(target.getAdcode())
	                                            && city.getVersion().compareTo(dbHelper.getDataVersion(city.getAdcode())) > 0) {
	                                        markNewVersion(target, city);
	                                    }
	                                }
	                            }
	                            // This is also true when the city already had newVersionState
	                            // before the fetch, even if no newer server version was found.
	                            listener.onDownloadResult(target.getStatus().equals(target.newVersionState), target);
	                         }else{
	                            listener.onDownloadResult(false, target);
	                         }
	                      }
	                } catch (Exception e) {
	                    LogUtil.log(LogUtil.TAG, e.getMessage(), 115);
	                    if (listener != null) {
	                        listener.onDownloadResult(false, target);
	                    }
	                }
	            }
	        });
	    }
	    
	    /**
	     * 城市有新版本：换上新版本的地址、版本与校验值，状态为有新版本（7），开始下载即更新。
	     */
	    private void markNewVersion(CityObject target, OfflineMapCity newer) {
	        // When reached from the local version check, the CityObject itself is passed as the
	        // source of the task. notifyCityChanged then records the change in the store and posts
	        // it to the listener.
	        DownloadTask task = new DownloadTask(newer, context);
	        task.status = 7;
	        target.applyTask(task);
	        notifyCityChanged(target);
	    }
	    
	    /**
	     * Runs only for a city in readyStatus. A local version mismatch just calls refresh on it;
	     * otherwise, when online and a listener is set, it fetches the list, reloads provinces and
	     * cityMap, and refreshes the city. Failures are logged with no callback.
	     */
	    public void updateCity(final String city) {
	        if (city == null){
	            return;
	        }
	        if (executor == null) {
	            executor = Executors.newSingleThreadExecutor();
	        }
	        executor.execute(new Runnable() {
	            @Override
	            public void run() {
	                CityObject target = instance.getCityObject(city);
	                if(target == null){
	                	return;
	                }
	                try {
	                	if(!target.getStatus().equals(target.readyStatus))
		                {
	                		return;
		                }
		                String adcode =  target.getAdcode();
		                if(adcode.length() > 0)
		                {
		                    String dataVersion =  dbHelper.getDataVersion(adcode);
		                    if(OfflineMapManager2.dataVersion.length() > 0 && !dataVersion.equals(OfflineMapManager2.dataVersion))
		                    {
		                    	target.refresh();
		                        return;
		                    }
		                }
	                	checkConnection();
	                    RemoteFetcher remoteFetcher = new RemoteFetcher(context, dataVersion);
	                    DownloadResult result = (DownloadResult)remoteFetcher.execute();
	                    if (listener != null){
		                    if(result == null){
		                        return;
		                    }
		                    if (result.isSuccess()){
		                         loadProvinces(result.getResult());
		                         reloadCities();
		                         // The lookup is repeated because reloadCities replaced every
		                         // CityObject, so target no longer belongs to the map.
		                         instance.getCityObject(city).refresh();
		                    }
	                    }
	                } catch (Exception e) {
	                    LogUtil.log(LogUtil.TAG, e.getMessage(), 115);
	                }
	            }
	        });
	    }
	    
	    /**
	     * Rebuilds cityMap from the store and tells the listener the city data is loaded.
	     */
	    private void reloadCities() {
	        rebuildCityMap();
	        if (listener != null) {
	            listener.onFinished();
	        }
	    }
	    
	    /**
	     * Throws instead of returning a flag, so callers inside a try block go straight to their
	     * catch.
	     */
	    private void checkConnection() throws QualelinException {
	        if (!AppUtil2.isNetworkConnected(context)){
	        	throw new QualelinException("http连接失败 - ConnectionException");
	       }
	    }
	    

	    /**
	     * Parses through CityListLoader; a null result leaves the store's provinces unchanged,
	     * while a list replaces them.
	     */
	    protected void loadProvinces(String data) throws QualelinException {
	        CityListLoader cityListLoader = new CityListLoader(context, data);
	        cityListLoader.attach(context);
	        List<OfflineMapProvince> provinces = (List<OfflineMapProvince>) cityListLoader.execute();
	        
	        if (provinces == null){
	            return;
	        }
	        store.setProvinces(provinces);
	    }
	    
	    public boolean hasCity(String city) {
	        return (getCityObject(city) != null);
	    }
	    
	    /**
	     * An unknown name calls onCityRemoved with null on the caller's thread. Otherwise, on the
	     * executor, a city already in removedStatus gets onCityRemoved and any other city is
	     * passed to the downloader.
	     */
	    public void cancelCity(String city) {
	        final CityObject obj = getCityObject(city);
	        if (obj == null) {
	            if (listener != null) {
	                listener.onCityRemoved(obj);
	            }
	            return;
	        }
	        
	        if (downloader == null) {
	            downloader = new CityDownloader(context);
	        }
	        if (executor == null){
	            executor = Executors.newSingleThreadExecutor();
	        }
	        executor.execute(new Runnable() {
	            @Override
	            public void run() {
	                    if (obj.getStatus().equals(obj.removedStatus)){
	                        if (listener != null){
	                            listener.onCityRemoved(obj);
	                        }
	                    }else{
	                        downloader.download(obj);
	                    }
	            }
	        });
	    }
	    
	    /**
	     * Hands the city to the task dispatcher with a null third argument; a MapException only
	     * has its stack trace printed.
	     */
	    public void deleteCityFiles(CityObject obj) {
	        try {
	            taskDispatcher.dispatch(obj, context, null);
	        } catch (MapException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Can be called from a worker thread: the store is updated on that thread with download
	     * true, which lets a readyStatus city be saved too, and the listener is reached through
	     * the main-looper handler.
	     */
	    public void notifyCityChanged(CityObject city) {
	        this.store.updateState(city, true);
	        Message msg = handler.obtainMessage();
	        msg.obj = city;
	        handler.sendMessage(msg);
	    }
	    
	    
	    /**
	     * Runs execute on the status of every city that is pending or updating; other cities are
	     * left alone.
	     */
	    public void updateAllCities() {
	        // Iterates over a copy of the values, so the loop does not walk the Hashtable itself
	        // while execute runs.
	        for (CityObject city : new ArrayList<CityObject>(cityMap.values())) {
	            if (city.getStatus().equals(city.pendingStatus)
	                    || city.getStatus().equals(city.updateStatus))
	            {
	                city.getStatus().execute();
	            }
	        }
	    }
	    
	    /**
	     * Same check as updateAllCities for a single city; a name not in cityMap does nothing.
	     */
	    public void refreshCity(final String cityname) {
	        if (cityMap.containsKey(cityname)) {
	            CityObject city = cityMap.get(cityname);
	            if (city.getStatus().equals(city.pendingStatus)
	                    || city.getStatus().equals(city.updateStatus))
	            {
	                city.getStatus().execute();
	            }
	            
	            return;
	        }
	    }
	    
	    /**
	     * Starts at most one pending city, the first found in Hashtable key order, which does not
	     * follow insertion order.
	     */
	    public void downloadFirstPending() {
	        for (String key : cityMap.keySet()) {
	            CityObject city = cityMap.get(key);
	            if (city.getStatus().equals(city.pendingStatus)) {
	                city.start();
	                return;
	            }
	        }
	    }
	    
	    /**
	     * On the executor, first runs execute for pending and updating cities, then passes every
	     * city whose store state isFinalState accepts to startCityDownload, one after another on
	     * that thread.
	     */
	    public void downloadAllCities() {
	        if (executor == null) {
	            executor = Executors.newSingleThreadExecutor();
	        }
	        executor.execute(new Runnable() {
	            @Override
	            public void run() {
	                updateAllCities();
	                ArrayList<OfflineMapCity> pendingCities = store.getPendingCities();
	                if (pendingCities == null || pendingCities.size() <= 0){
	                    return;
	                }
	                for (int i = 0; i < pendingCities.size(); i++) {
	                    startCityDownload(pendingCities.get(i).getCity());
	                }
	            }
	        });
	    }
	    
	    /**
	     * Same checks as cancelCity but run on the current thread; an unknown name reports
	     * onCityRemoved with null.
	     */
	    private void startCityDownload(String city) {
	        final CityObject obj = getCityObject(city);
	        if (obj == null){
	            if (listener != null){
	                listener.onCityRemoved(obj);
	            }
	            return;
	        } else {
	            if (obj.getStatus().equals(obj.removedStatus)){
	                if (listener != null){
	                    listener.onCityRemoved(obj);
	                }
	                return;
	            } else {
	                if (downloader == null) {
	                    downloader = new CityDownloader(context);
	                }
	                downloader.download(obj);
	            }
	        }
	    }
	    
	    /**
	     * Stops the executor with shutdownNow, which interrupts a running task, then shuts down
	     * the dispatcher, releases the store and clears the listener. Afterwards callers should
	     * get a new manager from getInstance, since this one's store has been released.
	     */
	    public void destroy() {
	        if (executor != null && !executor.isShutdown()) {
	            executor.shutdownNow();
	        }
	        
	        if (cityUpdater != null) {
	            // Only the reference is dropped; no stop call is made on the updater.
	            cityUpdater = null;
	        }
	        taskDispatcher.shutdown();
	        store.release();
	        clearListener();
	        instance = null;
	    }

	    /**
	     * Returns null for a name not in cityMap.
	     */
	    private CityObject getCityObject(String city) {
	        if (cityMap.containsKey(city)) {
	            return cityMap.get(city);
	        } else {
	            return null;
	        }
	    }

	    /**
	     * Calls start on the city's object; an unknown name is only logged.
	     */
	    public void pauseCity(String city) {
	        CityObject obj = getCityObject(city);
	        if (obj != null){
	            obj.start();
	        } else {
	            OfflineUtil.logDebug("getCityObject is null, do not have this city： " + city);
	        }
	    }
	    
	    
	    public void addTask(CityObject object) {
	        taskDispatcher.add(object);
	    }
	    
	    public void removeTask(CityObject object) {
	        taskDispatcher.remove(object);
	    }
	    
		/**
		 * Holds a single listener; setting another replaces the previous one.
		 */
		public void setListener(OfflineMapListener listener) {
            this.listener = listener;
           }
		
		public void clearListener() {
            this.listener = null;
        }
		
		/**
	     * Delivers city state changes to the listener on the given looper.
	     * 
	     */
	   class CallbackHandler extends Handler {
	       public CallbackHandler(Looper looper) {
	           super(looper);
	       }

	       /**
	        * Runs on the handler's looper. Only CityObject payloads reach onCityUpdated, and other
	        * payloads are logged; any Throwable, including one thrown by the listener, is caught
	        * and printed so it does not escape into the looper.
	        */
	       @Override
	       public void handleMessage(Message msg) {
	           try {
	               msg.getData();
	               Object obj = msg.obj;
	               if (obj instanceof CityObject) {
	                   CityObject cit = (CityObject)obj;
	                   OfflineUtil.logInfo(
	                           "OfflineMapHandler handleMessage CitObj  name: " + cit.getCity()
	                           + " complete: " + cit.getcompleteCode()
	                           + " status: " + cit.getState());
	                   if (listener != null){
	                       listener.onCityUpdated(cit);
	                   }
	               } else {
	                   OfflineUtil.logInfo("Do not callback by CityObject! ");
	               }
	           } catch (Throwable e) {
	               e.printStackTrace();
	           }
	       }
	   }
	   
	   
	   /**
		 * Callbacks for {@link #onDownloadResult(boolean, CityObject)},
		 * {@link #onCityUpdated(CityObject)}, {@link #onFinished()}
		 * and {@link #onCityRemoved(CityObject)}.
		 * 
		 */
		public interface OfflineMapListener {
		    /**
		    * download method
		    */
		    public void onDownloadResult(boolean isSucessed, CityObject city1);
		    
		    /**
		    * Listener for changing.
		    */
		    public void onCityUpdated(CityObject cit);
		    
		    /**
		    * Called after the city data is loaded.
		    */
		    public void onFinished();
			
			/**
			 * cancelCity and startCityDownload call this with null when the name is not in the
			 * map.
			 */
			public void onCityRemoved(CityObject city);
		}
}
