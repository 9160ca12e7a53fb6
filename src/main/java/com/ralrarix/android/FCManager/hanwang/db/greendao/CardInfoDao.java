/*
 * Maps the hanwang CardInfo entity to CARD_INFO rows. Properties fixes each column's name and
 * position, bindValues writes an entity into a statement, readEntity fills one from a cursor, and
 * the key methods keep the auto-assigned _id in step with the entity. One position order runs
 * through all three, so a moved or added column must change them together.
 */
package com.ralrarix.android.FCManager.hanwang.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralrarix.android.FCManager.hanwang.db.model.CardInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CARD_INFO". Same table in the baidu and the hanwang package (one database.db).
 */
public class CardInfoDao extends AbstractDao<CardInfo, Long> {

    public static final String TABLENAME = "CARD_INFO";

    /**
     * Each ordinal is both the cursor offset in readEntity and one less than the bind index, e.g.
     * PsId is ordinal 3, bound at 4 and read at offset + 3.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Date = new Property(2, long.class, "date", false, "DATE");
        public final static Property PsId = new Property(3, int.class, "psId", false, "PS_ID");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property IdCardNum = new Property(5, String.class, "idCardNum", false, "ID_CARD_NUM");
    }

    public CardInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** One "CARD_INFO" table serves both packages: its definition is the baidu package's. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The delegated definition must contain every column named in Properties, because greenDAO
        // builds its statements from these names.
        com.ralrarix.android.FCManager.baidu.db.greendao.CardInfoDao.createTable(db, ifNotExists);
    }

    public static void dropTable(Database db, boolean ifExists) {
        com.ralrarix.android.FCManager.baidu.db.greendao.CardInfoDao.dropTable(db, ifExists);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CardInfo entity) {
        // Statements are reused, so old values are cleared first; a slot left unbound is NULL,
        // which lets SQLite assign _id when id is null.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bind(stmt, 2, entity.getName());
        // Primitives are always bound, so a date of 0 is stored as 0, never NULL.
        stmt.bindLong(3, entity.getDate());
        stmt.bindLong(4, entity.getPsId());
        bind(stmt, 5, entity.getType());
        bind(stmt, 6, entity.getIdCardNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CardInfo entity) {
        // Wraps the raw statement so both overloads share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * A null string is skipped, leaving that slot NULL after clearBindings.
     */
    private static void bind(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public CardInfo readEntity(Cursor cursor, int offset) {
        CardInfo entity = new CardInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CardInfo entity, int offset) {
        // Only the key is checked for NULL; string columns are read straight into the entity.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.getString(offset + 1));
        entity.setDate(cursor.getLong(offset + 2));
        entity.setPsId(cursor.getInt(offset + 3));
        entity.setType(cursor.getString(offset + 4));
        entity.setIdCardNum(cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(CardInfo entity, long rowId) {
        // Copies SQLite's row id into the entity so later updates and deletes find the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CardInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CardInfo entity) {
        // A null id marks an entity not yet stored; greenDAO's save then inserts instead of
        // updating.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updates through this DAO.
        return true;
    }
}
