/*
 * Maps UserLocal objects to rows of the USER_LOCAL SQLite table for the greenDAO base class, keyed
 * by the text ID column. createTable and dropTable manage the schema. bindValues writes an entity
 * into a prepared statement, while readKey and the two readEntity methods read a row back from a
 * cursor. The Properties ordinals, the column order in createTable, the cursor offsets and the
 * statement bind indices all follow one order, with each bind index equal to the ordinal plus one.
 * Date fields travel as epoch milliseconds in INTEGER columns.
 */
package com.sohu.kuaizhan.community.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sohu.kuaizhan.community.entity.UserLocal;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "USER_LOCAL".
*/
public class UserLocalDao extends AbstractDao<UserLocal, String> {

    public static final String TABLENAME = "USER_LOCAL";

    /**
     * Properties of entity UserLocal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position shared with createTable, bindValues and
         * readEntity. Only Id passes true, which marks it as the primary key. The last argument is
         * the column name used in SQL and in query conditions.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property SpStatus = new Property(1, Integer.class, "spStatus", false, "SP_STATUS");
        public final static Property KzStatus = new Property(2, Integer.class, "kzStatus", false, "KZ_STATUS");
        public final static Property ThirdPartyType = new Property(3, Integer.class, "thirdPartyType", false, "THIRD_PARTY_TYPE");
        public final static Property Sid = new Property(4, Long.class, "sid", false, "SID");
        public final static Property Kzid = new Property(5, Long.class, "kzid", false, "KZID");
        public final static Property LastLoginTime = new Property(6, Long.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
        public final static Property Ctime = new Property(7, Date.class, "ctime", false, "CTIME");
        public final static Property Utime = new Property(8, Date.class, "utime", false, "UTIME");
        public final static Property Nick = new Property(9, String.class, "nick", false, "NICK");
        public final static Property Sex = new Property(10, String.class, "sex", false, "SEX");
        public final static Property Email = new Property(11, String.class, "email", false, "EMAIL");
        public final static Property Signature = new Property(12, String.class, "signature", false, "SIGNATURE");
        public final static Property Birthday = new Property(13, Date.class, "birthday", false, "BIRTHDAY");
        public final static Property AvatarTiny = new Property(14, String.class, "avatarTiny", false, "AVATAR_TINY");
        public final static Property AvatarMid = new Property(15, String.class, "avatarMid", false, "AVATAR_MID");
        public final static Property AvatarLarge = new Property(16, String.class, "avatarLarge", false, "AVATAR_LARGE");
    }


    public UserLocalDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession calls this constructor, passing its own per-session copy of the config.
     */
    public UserLocalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space lets the fragment sit between CREATE TABLE and the quoted name. With
        // false, the plain CREATE TABLE fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID, CTIME and UTIME are NOT NULL. bindValues and readEntity rely on this by
        // handling those two times without a null check.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'SP_STATUS' INTEGER," + // 1: spStatus
                "'KZ_STATUS' INTEGER," + // 2: kzStatus
                "'THIRD_PARTY_TYPE' INTEGER," + // 3: thirdPartyType
                "'SID' INTEGER," + // 4: sid
                "'KZID' INTEGER," + // 5: kzid
                "'LAST_LOGIN_TIME' INTEGER," + // 6: lastLoginTime
                "'CTIME' INTEGER NOT NULL ," + // 7: ctime
                "'UTIME' INTEGER NOT NULL ," + // 8: utime
                "'NICK' TEXT," + // 9: nick
                "'SEX' TEXT," + // 10: sex
                "'EMAIL' TEXT," + // 11: email
                "'SIGNATURE' TEXT," + // 12: signature
                "'BIRTHDAY' INTEGER," + // 13: birthday
                "'AVATAR_TINY' TEXT," + // 14: avatarTiny
                "'AVATAR_MID' TEXT," + // 15: avatarMid
                "'AVATAR_LARGE' TEXT);"); // 16: avatarLarge
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error instead
        // of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserLocal entity) {
        // The statement may be reused across entities, so clearing comes first. Any index left
        // unbound by the null checks below then goes in as SQL NULL rather than the previous
        // entity's value.
        stmt.clearBindings();
 
        // Bind indices are one-based, so column 0 (ID) binds at 1. A null id leaves the primary
        // key unbound, and its NOT NULL constraint then rejects the row.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Integer spStatus = entity.getSpStatus();
        if (spStatus != null) {
            stmt.bindLong(2, spStatus);
        }
 
        Integer kzStatus = entity.getKzStatus();
        if (kzStatus != null) {
            stmt.bindLong(3, kzStatus);
        }
 
        Integer thirdPartyType = entity.getThirdPartyType();
        if (thirdPartyType != null) {
            stmt.bindLong(4, thirdPartyType);
        }
 
        Long sid = entity.getSid();
        if (sid != null) {
            stmt.bindLong(5, sid);
        }
 
        Long kzid = entity.getKzid();
        if (kzid != null) {
            stmt.bindLong(6, kzid);
        }
 
        // Dates are stored as their getTime() milliseconds. A Date 1500 ms after the epoch is
        // stored as 1500 and read back as new Date(1500).
        java.util.Date lastLoginTime = entity.getLastLoginTime();
        if (lastLoginTime != null) {
            stmt.bindLong(7, lastLoginTime.getTime());
        }
        // ctime and utime are bound without a null check, so the entity must carry both. A null
        // here throws NullPointerException before the statement runs.
        stmt.bindLong(8, entity.getCtime().getTime());
        stmt.bindLong(9, entity.getUtime().getTime());
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(10, nick);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(11, sex);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(12, email);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(13, signature);
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(14, birthday.getTime());
        }
 
        String avatarTiny = entity.getAvatarTiny();
        if (avatarTiny != null) {
            stmt.bindString(15, avatarTiny);
        }
 
        String avatarMid = entity.getAvatarMid();
        if (avatarMid != null) {
            stmt.bindString(16, avatarMid);
        }
 
        String avatarLarge = entity.getAvatarLarge();
        if (avatarLarge != null) {
            stmt.bindString(17, avatarLarge);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. With offset 0 the key is
        // column 0; with offset 3 it is column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserLocal readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, because getInt and getLong return
        // primitives and cannot yield null. ctime and utime skip the test, since the schema
        // forbids NULL there. With offset 0, nick comes from column 9 and avatarLarge from column
        // 16.
        UserLocal entity = new UserLocal( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // spStatus
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // kzStatus
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // thirdPartyType
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // sid
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // kzid
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // lastLoginTime
            new java.util.Date(cursor.getLong(offset + 7)), // ctime
            new java.util.Date(cursor.getLong(offset + 8)), // utime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // nick
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sex
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // email
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // signature
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // birthday
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // avatarTiny
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // avatarMid
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // avatarLarge
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserLocal entity, int offset) {
        // Refills an existing object in place from the same column layout, overwriting every
        // field. Any field whose column is NULL is set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSpStatus(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setKzStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setThirdPartyType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setKzid(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLastLoginTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setCtime(new java.util.Date(cursor.getLong(offset + 7)));
        entity.setUtime(new java.util.Date(cursor.getLong(offset + 8)));
        entity.setNick(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSex(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEmail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSignature(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBirthday(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setAvatarTiny(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAvatarMid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAvatarLarge(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserLocal entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowId from the insert is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UserLocal entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that UserLocal objects are mutable, so it may write
        // values back into them.
        return true;
    }
    
}
