/*
 * Wraps the route-history DAO as a lazily created process-wide instance built from the first
 * Context passed to getInstance. Queries and deletes filter on the type column; saveRecord stamps
 * the current time, then deletes and re-inserts the item, so a record with the same key replaces
 * the old row and sorts first in the newest-first query.
 */
package unnamed;

import android.content.Context;

import com.ixravik.db.RouteHistoryDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 路线历史数据管理 
 */
public class RouteHistoryManager2 {

	private RouteHistoryDao dao;
	private static RouteHistoryManager2 instance;
	
	/**
	 * Synchronized so concurrent first calls build one instance; contexts passed later are
	 * ignored.
	 */
	public static synchronized RouteHistoryManager2 getInstance(Context context) {
		if (null == instance) {
			instance = new RouteHistoryManager2(context);
		}
		return instance;
	}
	
	private RouteHistoryManager2(Context context) {
		dao = DaoManager.getDaoSession(context).getRouteHistoryDao();
	}
	
	/**
	 * 根据类型查询
	 */
	public List<RouteHistoryItem> queryByType(int routeType) {
		QueryBuilder<RouteHistoryItem> queryBuilder = dao.queryBuilder();
		queryBuilder.where(RouteHistoryDao.Properties.Type.eq(routeType)).orderDesc(RouteHistoryDao.Properties.UpdateTime);
		return queryBuilder.list();
	}

	/**
	 * 保存一条记录
	 */
	public void saveRecord(RouteHistoryItem item) {
		item.setUpdateTime(System.currentTimeMillis());
		dao.delete(item);
        dao.insert(item);
	}

    /**
     * 根据类型删除历史
     */
    public void deleteByType(int type) {

        QueryBuilder qb = dao.queryBuilder();
        qb.where(RouteHistoryDao.Properties.Type.eq(type)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
