/*
 * Holds the in-memory province and city list for offline maps and keeps it, along with task
 * records in OfflineDbHelper, in step with CityObject state changes. OfflineMapManager2 fills it
 * through setProvinces and calls updateState whenever a city changes; updateState finds the
 * matching city by adcode, copies its state and completion, may save or remove its database
 * record, and may update the owning province. Query methods walk the provinces list and return new
 * filtered lists, several of them locking on provinces as updateState does.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.os.Handler;

import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapProvince;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据处理。
 *
 */
public class OfflineMapStore {
	
	private Handler handler;
	
	private OfflineDbHelper dbHelper;
	
	private Context context;
	
	/**
	 * 本地省份数据。
	 */
	public ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
	
	public OfflineMapStore(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		dbHelper = OfflineDbHelper.getInstance(context);
	}
	
	/**
	 * Skips the write when the helper has been dropped by release or the task is null.
	 */
	private void saveTask(DownloadTask task) {
		if (null != this.dbHelper && null != task) {
			this.dbHelper.saveTask(task);
		}
	}
	
	private void removeCityRecord(String code) {
		if (null != this.dbHelper) {
			this.dbHelper.removeCityRecord(code);
		}
	}
	
	/**
	 * True only when every city has state 4, so a province with an empty city list also counts as
	 * complete.
	 */
	private boolean isProvinceComplete(OfflineMapProvince stateObj) {
		if (stateObj == null)
			return false;
		List<OfflineMapCity> citys = stateObj.getCityList();
		for (OfflineMapCity cityobj : citys) {
			if (cityobj.getState() != 4)
				return false;
		}
		return true;
	}

	/**
	 * Returns a new list holding the same province objects, so changes to a province are seen
	 * through both.
	 */
	public ArrayList<OfflineMapProvince> getProvinces() {
		ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
		for (OfflineMapProvince pro : provinces) {
			list.add(pro);
		}
		return list;
	}
	
	/**
	 * 按城市名称查找城市
	 */
	public OfflineMapCity findCity(String cityName) {
		// Null or empty names return null; matching trims both sides, ignores case, and returns
		// the first match in province order.
		if(cityName == null || (cityName != null && cityName.equals(""))){
			return null;
		}
		for (OfflineMapProvince pro : provinces) {
			List<OfflineMapCity> citys = pro.getCityList();
			for (OfflineMapCity city : citys) {
				if (city.getCity().trim().equalsIgnoreCase(cityName.trim())) {
					return city;
				}
			}
		}
		return null;
	}
	/**
	 * 按省名称查找省
	 */
	public OfflineMapProvince findProvince(String cityName) {
		// Despite the parameter name, the value is matched against province names.
		if(cityName == null || (cityName != null && cityName.equals(""))){
			return null;
		}
		for (OfflineMapProvince pro : provinces) {
			if (pro.getProvinceName().trim().equalsIgnoreCase(cityName.trim())) {
				return pro;
			}
		}
		return null;
	}

	/**
	 * Flattens all provinces' cities into one new list, in province order.
	 */
	public ArrayList<OfflineMapCity> getAllCities() {
		ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
		for (OfflineMapProvince pro : provinces) {
			List<OfflineMapCity> citys = pro.getCityList();
			for (OfflineMapCity city : citys) {
				cities.add(city);
			}
		}
		return cities;
	}
	
	/**
	 * Replaces the contents in place rather than the list object, so the lock that other methods
	 * take on provinces stays the same object.
	 */
	public void setProvinces(List<OfflineMapProvince> provinces2) {
		if (this.provinces.size() > 0) {
			this.provinces.clear();
		}
		for (OfflineMapProvince pro : provinces2) {
			this.provinces.add(pro);
		}
	}
	
	/**
	 * Collects cities in state 4 or 7.
	 */
	public ArrayList<OfflineMapCity> getFinishedCities() {
		synchronized (this.provinces) {
			ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
			for (OfflineMapProvince pro : this.provinces) {
				List<OfflineMapCity> citys = pro.getCityList();
				for (OfflineMapCity city : citys) {
					// 有新版本（7）的城市仍是已下载的城市
					if (city.getState() == 4 || city.getState() == 7)
						list.add(city);
				}
			}
			return list;
		}
	}

	/**
	 * Only provinces whose own state is 4 are included.
	 */
	public ArrayList<OfflineMapProvince> getFinishedProvinces() {
		synchronized (this.provinces) {
			ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
			for (OfflineMapProvince pro : this.provinces) {
				if (pro.getState() == 4)
					list.add(pro);
			}
			return list;
		}
	}

	/**
	 * Collects cities whose state isFinalState accepts: -1, 0, 1, 2, 3 or 101.
	 */
	public ArrayList<OfflineMapCity> getPendingCities() {
		synchronized (this.provinces) {
			ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
			for (OfflineMapProvince pro : this.provinces) {
				List<OfflineMapCity> citys = pro.getCityList();
				for (OfflineMapCity city : citys) {
					city.getCity().equals("重庆市");
					if (isFinalState(city.getState())) {
						list.add(city);
					}
				}
			}
			return list;
		}
	}

	public ArrayList<OfflineMapProvince> getPendingProvinces() {
		synchronized (this.provinces) {
			ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
			for (OfflineMapProvince pro : this.provinces) {
				if (isFinalState(pro.getState())) {
					list.add(pro);
				}
			}
			return list;
		}
	}
	
	/**
	 * The variable named cityName holds the adcode; every city with that adcode, in any province,
	 * is updated together with its province.
	 */
	public void updateState(CityObject city, boolean download) {
		String cityName = city.getAdcode();
		
		synchronized (this.provinces) {
			for (OfflineMapProvince pro : this.provinces) {
				List<OfflineMapCity> citys = pro.getCityList();
				for (OfflineMapCity curCity : citys) {
					if (curCity.getAdcode().trim().equals(cityName.trim())) {
						updateCityState(city, curCity, download);
						updateProvinceState(city, pro,download);
					}
				}
			}
		}
	}

	/**
	 * Only the first matching branch writes to the database: a removed city deletes its record, a
	 * non-ready city saves its task when isRetryable allows, and a ready city saves only when
	 * download is true. State and completion are copied in every case.
	 */
	private void updateCityState(CityObject city, OfflineMapCity cityState, boolean download) {
		int stateCode = city.getStatus().getValue();
		
		if (city.getStatus().equals(city.removedStatus)) {
			removeCityRecord(city.getAdcode());
		} else if (!city.getStatus().equals(city.readyStatus) && isRetryable(city.getcompleteCode(), city.getStatus().getValue())) {
			saveTask(city.toDownloadTask());
		} else if (city.getStatus().equals(city.readyStatus) && download) {
			saveTask(city.toDownloadTask());
		} 
		cityState.setState(stateCode);
		cityState.setCompleteCode(city.getcompleteCode());
	}

	/**
	 * Called after updateCityState, so the completeness check already sees this city's new state.
	 * State 6 marks the province, removes its record and writes its province file; state 4 with
	 * every city complete marks the province and, when download is true, saves a prepared province
	 * task.
	 */
	private void updateProvinceState(CityObject city, OfflineMapProvince provinceState, boolean download) {
		int stateCode = city.getStatus().getValue();
		if (stateCode == 6) {
			provinceState.setState(stateCode);
			removeCityRecord(provinceState.getProvinceCode());
			try {
				OfflineUtil.saveProvinceFile(provinceState.getProvinceCode(), this.context);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isDownloading(stateCode) && isProvinceComplete(provinceState)) {
			provinceState.setState(stateCode);
			if (download) {
				DownloadTask task = new DownloadTask(provinceState, this.context);
				task.prepare();
				saveTask(task);
			}
		}
	}
	
	/**
	 * After this, saveTask and removeCityRecord skip their writes because dbHelper is null.
	 */
	public void release() {
		clearProvinces();
        handler = null;
	    dbHelper = null;
	    context = null;
	}
	
	public void clearProvinces() {
        this.provinces.clear();
    }
	
	/**
	 * True only for state 4.
	 */
	private boolean isDownloading(int state) {
		if (state == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Any state other than 1 is retryable; state 1 is only when completeCode is at most 2 or at
	 * least 98. For example, state 1 at 50 is not saved, while at 99 it is.
	 */
	private boolean isRetryable(int completeCode, int state) {
		if (state != 1) {
			return true;
		}
		if ((completeCode <= 2) || (completeCode >= 98)) {
			return true;
		}
		return false;
	}

	/**
	 * True for -1, 0, 1, 2, 3 and 101; every other code gives false.
	 */
	public boolean isFinalState(int code) {
		if ((code == 0) || (code == 2) || (code == 3) || (code == 1)
				|| (code == -1)) {
			return true;
		}
		if (code == 101)
			return true;
		return false;
	}


}
