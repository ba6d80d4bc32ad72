/*
 * Builds one session's DAOs for IMMessage and UserLocal: the constructor copies each shared
 * DaoConfig from the map, gives the copy an identity scope of the requested type, wraps it in a
 * DAO and registers that DAO under its entity class. clear() empties both identity scopes, and the
 * getters return the same DAO instances for the session's whole lifetime.
 */
package com.sohu.kuaizhan.community.dao;

import android.database.sqlite.SQLiteDatabase;

import com.sohu.kuaizhan.community.entity.IMMessage;
import com.sohu.kuaizhan.community.entity.UserLocal;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig iMMessageDaoConfig;
    private final DaoConfig userLocalDaoConfig;

    private final IMMessageDao iMMessageDao;
    private final UserLocalDao userLocalDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared config in the map untouched, so each session gets its own
        // identity scope. The map must hold an entry for each DAO class; otherwise get returns
        // null and clone throws NullPointerException.
        iMMessageDaoConfig = daoConfigMap.get(IMMessageDao.class).clone();
        iMMessageDaoConfig.initIdentityScope(type);

        userLocalDaoConfig = daoConfigMap.get(UserLocalDao.class).clone();
        userLocalDaoConfig.initIdentityScope(type);

        iMMessageDao = new IMMessageDao(iMMessageDaoConfig, this);
        userLocalDao = new UserLocalDao(userLocalDaoConfig, this);

        registerDao(IMMessage.class, iMMessageDao);
        registerDao(UserLocal.class, userLocalDao);
    }
    
    /**
     * Only the in-memory identity scopes are emptied; no rows in the database change.
     */
    public void clear() {
        iMMessageDaoConfig.getIdentityScope().clear();
        userLocalDaoConfig.getIdentityScope().clear();
    }

    public IMMessageDao getIMMessageDao() {
        return iMMessageDao;
    }

    public UserLocalDao getUserLocalDao() {
        return userLocalDao;
    }

}
