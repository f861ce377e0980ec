package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.ixravik.db.TipItemDao;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tipItemDaoConfig;

    private final TipItemDao tipItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        tipItemDaoConfig = daoConfigMap.get(TipItemDao.class).clone();
        tipItemDaoConfig.initIdentityScope(type);

        tipItemDao = new TipItemDao(tipItemDaoConfig, this);

        registerDao(PoiRecord.class, tipItemDao);
    }
    
    public TipItemDao getTipItemDao() {
        return tipItemDao;
    }

}
