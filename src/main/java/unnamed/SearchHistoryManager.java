/*
 * Keeps a newest-first search history capped at 20 rows in a DAO-backed table, where each record's
 * list of typed inputs is packed into its photo column with a separator. Reads unpack that column
 * into the record's history list. saveRecord deletes earlier records with the same status and
 * name, carries their packed inputs over, adds the current title, repacks, inserts, then trims the
 * table. All work goes through the shared instance from getInstance.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixravik.db.TipItemDao;

import java.util.Iterator;
import java.util.List;

public class SearchHistoryManager {
	private static SearchHistoryManager instance;
	private TipItemDao tipDao;
	/**
	 * Joins history entries in the photo column; split reads it as a regex, and none of its
	 * characters are special there.
	 */
	private final String separator = "%##%";

	private DaoMaster historyCache;
	private DaoSession appCache;

	private SearchHistoryManager(Context context) {
		tipDao = DaoManager.getDaoSession(context).getTipItemDao();
	}

	/**
	 * 获得单例对象
	 * 
	 * @param context
	 */
	public synchronized static SearchHistoryManager getInstance(Context context) {
		// Created once; the first context decides the DAO, and contexts passed on later calls are
		// ignored.
		if (instance == null) {
			instance = new SearchHistoryManager(context);
			instance.appCache = DaoManager.getDaoSession(context
					.getApplicationContext());
			instance.historyCache = DaoManager.getDaoMaster(context
					.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 根据记录类型获得搜索历史列表
	 * 
	 * @param type
	 *            类型
	 */
	public List<PoiRecord> queryByType(int type) {
		Log.d("searchHistory",
				"cont=" + instance.tipDao.count());
		// Each returned record has its packed inputs unpacked into its history list before the
		// list is handed back.
		List<PoiRecord> list = instance.tipDao.queryBuilder()
				.where(TipItemDao.Properties.Status.eq(type))
				.orderDesc(TipItemDao.Properties.Time).list();
		Iterator<PoiRecord> iterator = list.iterator();
		PoiRecord record = null;
		while (iterator.hasNext()) {
			record = iterator.next();
			syncInputs(record, false);
		}

		return list;
	}

	/**
	 * 插入记录
	 * 
	 * @param record
	 */
	public void saveRecord(PoiRecord record) {
		if (record == null) {
			return;
		}
		List<PoiRecord> sameRecords = instance.tipDao.queryBuilder()
				.where(TipItemDao.Properties.Status.eq(record.getStatus()),
						TipItemDao.Properties.Name.eq(record.getName()))
				.orderDesc(TipItemDao.Properties.Time).list();
		// Results are newest first, so the first record holds the latest packed inputs; all
		// matches are then deleted so the save below leaves one entry for this status and name.
		String existInputs = sameRecords.isEmpty() ? null : sameRecords.get(0).getPhoto();
		for (int i = 0, len = sameRecords.size(); i < len; i++) {
			PoiRecord poi = sameRecords.get(i);
			instance.tipDao.delete(poi);
		}
		// Uses the newest same-type record's inputs when present; otherwise matches by name only,
		// across all types, so inputs are inherited from another type's record.
		if (!TextUtils.isEmpty(existInputs)
				|| !TextUtils.isEmpty(existInputs = findValueByKey(record.getName()))) {
			record.setPhoto(existInputs);
			syncInputs(record, false);
		}
		if (!TextUtils.isEmpty(record.getTitle())) {
			record.addToHistory(record.getTitle());
		}
		// Packs the history list, after any title was added, back into photo right before the
		// insert.
		syncInputs(record, true);
		instance.tipDao.insertOrReplace(record);

		// 只保留最近的20条记录
		if (instance.tipDao.count() > 20) {
			// Sorted newest first, so removing from the tail deletes the oldest until 20 remain.
			List<PoiRecord> list = instance.tipDao.queryBuilder()
					.orderDesc(TipItemDao.Properties.Time).list();
			while (list.size() > 20) {
				instance.tipDao.delete(list.remove(list.size() - 1));
			}
		}
	}

	public static boolean isComplete(PoiRecord entity) {
		// A coordinate of exactly zero counts as missing, as does a rank of zero or an empty
		// description.
		return !TextUtils.isEmpty(entity.getDescription())
				&& !(entity.getRank() == 0) && entity.getLatitude() != 0
				&& entity.getLongitude() != 0;
	}

	/**
	 * 判断记录是否包含描述和rank
	 * 
	 * @param record
	 */
	public static boolean hasNameAndId(PoiRecord record) {
		return !TextUtils.isEmpty(record.getDescription())
				&& !(record.getRank() == 0);
	}

	/**
	 * 获得ID
	 * 
	 * @param record
	 */
	public static int getIdOf(PoiRecord record) {
		return record.getRank();
	}

	/**
	 * 清空所有
	 */
	public void clearAll() {
		List<PoiRecord> list = instance.tipDao.queryBuilder()
				.orderDesc(TipItemDao.Properties.Time).list();
		while (list.size() > 0) {
			instance.tipDao.delete(list.remove(0));
		}
	}

	// 根据记录名称查找到photo字段
	private String findValueByKey(String key) {
		List<PoiRecord> list = instance.tipDao.queryBuilder()
				.where(TipItemDao.Properties.Name.eq(key)).build().list();
		if (list != null && list.size() > 0)
			return list.get(0).getPhoto();
		else
			return null;
	}

	/**
	 * 将记录的history集合拼接成字符串保存到photo字段，或者取出photo的值转存到history集合
	 * 
	 * @param poi
	 * @param store
	 *            是否存储
	 */
	private void syncInputs(PoiRecord poi, boolean store) {
		if (store) {
			// Every entry, the last included, is followed by the separator: inputs a and b become
			// a%##%b%##%, and split on reading drops the trailing empty piece.
			if (poi != null && poi.getHistory().size() > 0) {
				int len = poi.getHistory().size();
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < len; i++) {
					builder.append(poi.getHistory().get(i));
					if (i < len) {
						builder.append(separator);
					}
				}
				poi.setPhoto(builder.toString());
				Log.d("processInput", "save inputs = " + poi.getPhoto());
			}
		} else {
			if (poi != null) {
				String history = poi.getPhoto();
				if (!TextUtils.isEmpty(history)) {
					// Pieces go in at indexes 0, 1, 2 and so on, ahead of whatever the history
					// list already holds; a value without the separator becomes one entry at the
					// front.
					if (history.contains(separator)) {
						String[] strs = history.split(separator);
						int len = strs.length;
						for (int i = 0; i < len; i++) {
							poi.getHistory().add(i, strs[i]);
						}
					} else {
						poi.getHistory().add(0, history);
					}
					Log.d("processInput", "read inputs = " + poi.getPhoto());
				}
			}
		}
	}
}
