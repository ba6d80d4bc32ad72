/*
 * Stores and looks up local user records in a greenDAO database opened under the current user id,
 * the same name IMService uses for its store. getSingleton builds the single instance, whose
 * constructor opens the database and keeps the UserLocal dao in static fields. saveUser and
 * getUser read and write through that dao.
 */
package com.sohu.kuaizhan.community.service;

import android.database.sqlite.SQLiteDatabase;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.dao.DaoMaster;
import com.sohu.kuaizhan.community.dao.DaoSession;
import com.sohu.kuaizhan.community.dao.UserLocalDao;
import com.sohu.kuaizhan.community.entity.UserLocal;
import com.sohu.kuaizhan.community.network.AccountNetwork;

import de.greenrobot.event.EventBus;

/**
 * 用户服务，用户模块的核心服务
 *
 */
public class UserService {
    //单例对象
    public static UserService service;

    //EventBus
    private static EventBus eventBus;

    //持久化操作对象，最原始的一层
    private static SQLiteDatabase database;

    //应用程序与数据库间的顶层操作对象，使用Session操作Dao
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    //持久化的UserLocal的Dao类
    private static UserLocalDao userDao;


    /**
     * 提供单例实例供其他模块使用
     *
     * @return UserService实例
     */
    public static UserService getSingleton() {
        if (service == null) {
            // Locks on IMService.class, the same monitor IMService.getSingleton uses, so first
            // creation of either singleton waits for the other.
            synchronized (IMService.class) {
                if (service == null) {
                    service = new UserService();
                }
            }
        }
        return service;
    }


    /**
     * 私有构造器，负责初始化
     */
    private UserService() {
        //get database to keep users
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(CommunityApplication.context,
                AccountNetwork.getAccount().getUserId(), null);
        // AccountNetwork.getAccount() must already return an account here, since its user id names
        // the database file.
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        userDao = daoSession.getUserLocalDao();

        //get eventBus
        eventBus = EventBus.getDefault();
        DebugLog.d("IMService:EventBus registered");
    }


    public void saveUser(UserLocal user) {
        // A row with the same key is overwritten, so saving a user again refreshes the stored
        // record instead of failing.
        userDao.insertOrReplace(user);
    }

    public UserLocal getUser(String id) {
        // greenDAO's load returns null when no user with that id has been saved.
        return userDao.load(id);
    }
}
