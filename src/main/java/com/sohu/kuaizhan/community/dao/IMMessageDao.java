/*
 * Maps IMMessage objects to rows of the IMMESSAGE SQLite table for greenDAO, keyed by the string
 * id column. Each Properties entry carries an ordinal. That ordinal is the 0-based cursor column
 * offset read in readEntity, and the ordinal plus one is the 1-based parameter index used in
 * bindValues. createTable lays out the columns in the same order. The AbstractDao base drives the
 * calls: bindValues for inserts and updates, and readKey and readEntity to turn cursors back into
 * entities. Adding or reordering a column means changing all four places together.
 */
package com.sohu.kuaizhan.community.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sohu.kuaizhan.community.entity.IMMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "IMMESSAGE".
*/
public class IMMessageDao extends AbstractDao<IMMessage, String> {

    /**
     * Quoted into the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "IMMESSAGE";

    /**
     * Properties of entity IMMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        // 顺序与IMMessage的11参数构造器一致
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property SenderName = new Property(1, String.class, "senderName", false, "SENDER_NAME");
        public final static Property ReceiverName = new Property(2, String.class, "receiverName", false, "RECEIVER_NAME");
        public final static Property SenderId = new Property(3, String.class, "senderId", false, "SENDER_ID");
        public final static Property ReceiverId = new Property(4, String.class, "receiverId", false, "RECEIVER_ID");
        /**
         * Type is the only primitive int property, which matches its NOT NULL column and is why
         * bindValues and readEntity handle it without a null check. SendStatus and ReadStatus are
         * boxed and may be null.
         */
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        /**
         * Dates are stored as epoch milliseconds in an INTEGER column: Date.getTime on write, new
         * Date(long) on read.
         */
        public final static Property CreateTime = new Property(6, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property SendStatus = new Property(8, Integer.class, "sendStatus", false, "SEND_STATUS");
        public final static Property ReadStatus = new Property(9, Integer.class, "readStatus", false, "READ_STATUS");
        public final static Property LocalPath = new Property(10, String.class, "localPath", false, "LOCAL_PATH");
    }


    public IMMessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form, but also hands the DaoSession to the base class.
     */
    public IMMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS 'IMMESSAGE' (...),
        // so running it against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID and TYPE are NOT NULL. ID is the TEXT primary key, so two stored messages can
        // never share an id.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'SENDER_NAME' TEXT," + // 1: senderName
                "'RECEIVER_NAME' TEXT," + // 2: receiverName
                "'SENDER_ID' TEXT," + // 3: senderId
                "'RECEIVER_ID' TEXT," + // 4: receiverId
                "'TYPE' INTEGER NOT NULL ," + // 5: type
                "'CREATE_TIME' INTEGER," + // 6: createTime
                "'CONTENT' TEXT," + // 7: content
                "'SEND_STATUS' INTEGER," + // 8: sendStatus
                "'READ_STATUS' INTEGER," + // 9: readStatus
                "'LOCAL_PATH' TEXT);"); // 10: localPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, IMMessage entity) {
        // The statement may still carry values bound for an earlier entity. Clearing them first
        // lets a null field below become SQL NULL instead of keeping the old value.
        stmt.clearBindings();
 
        String id = entity.getId();
        // A null id is left unbound and so goes in as NULL, which the NOT NULL primary key
        // rejects; the id must be set before saving.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(2, senderName);
        }
 
        String receiverName = entity.getReceiverName();
        if (receiverName != null) {
            stmt.bindString(3, receiverName);
        }
 
        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(4, senderId);
        }
 
        String receiverId = entity.getReceiverId();
        if (receiverId != null) {
            stmt.bindString(5, receiverId);
        }
        // Bound unconditionally because it is a primitive int; parameter 6 pairs with property
        // ordinal 5.
        stmt.bindLong(6, entity.getType());
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(7, createTime.getTime());
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        Integer sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            // The Integer unboxes to long here. A null status stays unbound and reads back as null
            // rather than 0.
            stmt.bindLong(9, sendStatus);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(10, readStatus);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(11, localPath);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. The offset lets those columns start at
        // any position in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IMMessage readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the 11-argument constructor. The isNull checks map SQL NULL
        // to Java null explicitly rather than relying on what getInt or getLong yield for a NULL
        // column.
        IMMessage entity = new IMMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // senderName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // receiverName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // senderId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // receiverId
            cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sendStatus
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // readStatus
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // localPath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IMMessage entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the
        // constructor-based readEntity. Every field is overwritten, with null where the column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSenderName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReceiverName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSenderId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReceiverId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No null check, since TYPE is NOT NULL.
        entity.setType(cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSendStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setReadStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLocalPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(IMMessage entity, long rowId) {
        // The key is the caller-supplied string id, so the SQLite rowId produced by the insert is
        // ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(IMMessage entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class update and refresh stored messages through their id key.
        return true;
    }
    
}
