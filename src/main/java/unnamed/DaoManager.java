/*
 * Lazily creates and caches one process-wide DAO master over a writable database, and one session
 * taken from it.
 */
package unnamed;

import android.content.Context;

import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoManager {
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;

	public static DaoMaster getDaoMaster(Context context) {
		if (daoMaster == null) {
			DaoMaster.DatabaseOpenHelper helper = new DaoMaster.DevOpenHelper(context, "ixravik.db", null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}

		return daoMaster;
	}

	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			// IdentityScopeType.None makes a session without an identity cache, so each load
			// builds fresh entity objects.
			daoSession = daoMaster.newSession(IdentityScopeType.None);
		}

		return daoSession;
	}
}
