/*
 * Stores, pages, expires and deletes location points in the track table through one shared
 * instance. Each database method holds the shared helper's lock while it opens the writable
 * database and does its work, so calls from different threads run one at a time. insert stamps
 * each row with the serviceId and entityName from TraceConfig. queryTracks turns rows into
 * ReportModel objects, newest first, and delete removes rows by id after queuing a log entry for
 * each one. Every database method catches its own exceptions, so callers get a default result or
 * nothing instead of an error.
 */
package com.qualelin.trace.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualelin.trace.core.ReportModel;
import com.qualelin.trace.core.TraceConfig;
import com.qualelin.trace.util.DateUtil;
import com.qualelin.trace.util.TraceLog;
import com.qualelin.trace.net.ErrorReporter;
import com.qualelin.trace.net.LogWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TrackDatabase数据库处理类
 * 
 */
public class TrackDatabase {

	/**
	 * The helper is also the lock object for every database method, so reads and writes made
	 * through this instance never overlap.
	 */
	private DatabaseHelper helper;
	/**
	 * The singleton is created lazily; the first Context passed in is kept, and later ones are
	 * ignored.
	 */
	private static TrackDatabase instance;
	private Context context;
	private TrackDatabase(Context context) {
		helper = new DatabaseHelper(context);
		this.context = context;
	}
	public static TrackDatabase getInstance(Context context) {
		if (instance == null) {
			// The second null check inside the class lock stops two threads that both saw null
			// from each building an instance.
			synchronized (TrackDatabase.class) {
				if (instance == null) {
					instance = new TrackDatabase(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取数据库长度,即数据的条目数
	 * 
	 * @return 数据的条目数
	 */
	public long getCount() {
		// The method returns 0 when the query fails or yields no row.
		long dBLength = 0;
		Cursor cursor = null;
		synchronized (helper) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				cursor = db.rawQuery("select count(*) from track", null);
				if (null != cursor && cursor.moveToFirst()) {
					// count(*) yields exactly one row with one column, so reading column 0 of the
					// first row gives the total.
					dBLength = cursor.getLong(0);
					cursor.close();
				}
				if (cursor != null) {
					if (!cursor.isClosed()) {
						cursor.close();
					}
					db.close();
				}
			} catch (Exception e) {
				ErrorReporter.report(e, "DatabaseManager", "getDBLength");
			} finally {
				if (cursor != null) {
					if (!cursor.isClosed()) {
						cursor.close();
					}
					db.close();
				}
			}
		}
		return dBLength;
	}
	
	/**
	 * 查询数据库
	 * 
	 * @param start
	 * @param size
	 * @return 轨迹数据
	 */
	public List<ReportModel> queryTracks(int start, int size) {
		List<ReportModel> trackInfos = new ArrayList<ReportModel>();
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = null;

			try {
				// SQLite reads "LIMIT a,b" as skip a rows and then return b. Here start is
				// concatenated into the SQL, while size is bound as a parameter. For example,
				// start 20 and size 10 return the 21st to 30th rows counted down from the highest
				// id.
				String sql = "select * from track order by id desc " + "limit  "
						+ start + ",? ";

				cursor = db.rawQuery(sql, new String[] { String.valueOf(size) });

				if (null != cursor && cursor.moveToFirst()) {
					do {
						// Columns are looked up by name, so their order in the table does not
						// affect this mapping.
						int id = cursor.getInt(cursor.getColumnIndex("id"));
						long serviceId = cursor.getLong(cursor.getColumnIndex("serviceId"));
						String entityName = cursor.getString(cursor.getColumnIndex("entityName"));
						String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
						String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
						String time = cursor.getString(cursor.getColumnIndex("time"));
						String direction = cursor.getString(cursor.getColumnIndex("direction"));
						String speed = cursor.getString(cursor.getColumnIndex("speed"));
						String status = cursor.getString(cursor.getColumnIndex("status"));
						String carloc = cursor.getString(cursor.getColumnIndex("carloc"));
						String radius = cursor.getString(cursor.getColumnIndex("radius"));
						String extend = cursor.getString(cursor.getColumnIndex("extend"));
						String extend1 = cursor.getString(cursor.getColumnIndex("extend1"));

						ReportModel report = new ReportModel();
						report.setServiceId(serviceId);
						report.setId(id);
						report.setLongitude(longitude);
						report.setLatitude(latitude);
						// The stored time and status columns feed loc_time and loc_type, mirroring
						// how insert writes them.
						report.setLoc_time(time);
						report.setDirection(direction);
						report.setSpeed(speed);
						report.setLoc_type(status);
						report.setCarLoc(carloc);
						report.setRadius(radius);
						report.setExtend(extend);
						report.setExtend1(extend1);
						report.setEntityName(entityName);
						trackInfos.add(report);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					if (!cursor.isClosed()) {
						cursor.close();
					}
					db.close();
				}
			}
		}
		return trackInfos;
	}

	/**
	 * 删除过期数据
	 */
	public void deleteExpired(int day) {
		synchronized (helper) {
			SQLiteDatabase db = null;
			try {
				// The cutoff is the Date that DateUtil.offsetDays returns for day, converted from
				// milliseconds to whole seconds. For example, 1,700,000,000,999 ms becomes
				// 1,700,000,000.
				Date date = DateUtil.offsetDays(new Date(),day);
				long calendarTime = date.getTime();
				long secondTime = calendarTime / 1000;

				db = helper.getWritableDatabase();
				// The SQL removes every row whose time is at or before the cutoff in seconds.
				String sql = "delete from track " + "where time <="
						+ secondTime;
				db.execSQL(sql);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * 向数据库中写入轨迹
	 */
	public void insert(ReportModel reportModel) {
		// A null model is logged and dropped without opening the database.
		if (reportModel == null) {
			TraceLog.log("数据库入库：reportModel is null");
			return;
		}
		synchronized (helper) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// serviceId and entityName come from the global TraceConfig, not from the model,
				// so each row gets whatever the config holds at insert time.
				values.put("serviceId", TraceConfig.serviceId);
				values.put("entityName", TraceConfig.entityName);
				values.put("longitude", reportModel.getLongitude());
				values.put("latitude", reportModel.getLatitude());
				values.put("time", reportModel.getLoc_time());
				values.put("direction",reportModel.getDirection());
				values.put("speed", reportModel.getSpeed());
				values.put("status", reportModel.getLoc_type());
				values.put("carloc", reportModel.getCarLoc());
				values.put("radius", reportModel.getRadius());
				values.put("extend", reportModel.getExtend());
				values.put("extend1", reportModel.getExtend1());
				// 写入数据库
				db.insert("track", null, values);
			} catch (Exception e) {
				ErrorReporter.report(e, "DatabaseManager", "insert");
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 *删除轨迹数据
	 * @param reportModelList
	 */
	public void delete(List<ReportModel> reportModelList) {
		// A null or empty list returns at once without opening the database.
		if (reportModelList == null) {
			return;
		}
		if (reportModelList.size()==0) {
			return;
		}
		synchronized (helper) {
		    SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				for (ReportModel model :reportModelList) {
					// One log entry is queued for each id before its delete runs, whether or not a
					// matching row exists.
					LogWriter.getInstance().enqueue("delete",String.valueOf(model.getId()),0,context);
					// Each id is deleted by its own statement. If one throws, the loop stops, rows
					// already removed stay removed, and the exception is caught below.
					db.delete(DatabaseHelper.TABLE_TRACK,
							"id=?", new String[] { String.valueOf(model.getId()) });
				}
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

}
