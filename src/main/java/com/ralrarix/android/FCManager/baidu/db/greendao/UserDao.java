/*
 * Maps User objects to rows of USER for greenDAO in the same way as CardInfoDao: Properties gives
 * 22 columns in order, bindValues writes them at index ordinal + 1, and readEntity reads them at
 * offset + ordinal. The CREATE statement has one more column, FACE_ID, which no Property names.
 * greenDAO builds its statements from Properties, so this DAO neither writes nor reads FACE_ID,
 * and rows it inserts keep the default 0 there. Any column change must be made in Properties,
 * createTable, bindValues and readEntity together.
 */
package com.ralrarix.android.FCManager.baidu.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralrarix.android.FCManager.baidu.db.model.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER". The table has the columns of both packages' User (baidu and hanwang open the same
 * database.db), so either package creates it and reads the other's rows.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    public static class Properties {
        /**
         * The key column; null for an entity that has not been inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IdCardNum = new Property(1, String.class, "idCardNum", false, "ID_CARD_NUM");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Sex = new Property(3, String.class, "sex", false, "SEX");
        public final static Property Birth = new Property(4, String.class, "birth", false, "BIRTH");
        public final static Property Nation = new Property(5, String.class, "nation", false, "NATION");
        public final static Property NativePlace = new Property(6, String.class, "nativePlace", false, "NATIVE_PLACE");
        public final static Property Address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        /**
         * psId, dateSource and isUpdate are ints stored in NOT NULL DEFAULT 0 columns; every other
         * field is a nullable string.
         */
        public final static Property PsId = new Property(9, int.class, "psId", false, "PS_ID");
        public final static Property Time = new Property(10, String.class, "time", false, "TIME");
        public final static Property Characteristics = new Property(11, String.class, "characteristics", false, "CHARACTERISTICS");
        public final static Property DateSource = new Property(12, int.class, "dateSource", false, "DATE_SOURCE");
        public final static Property IsUpdate = new Property(13, int.class, "isUpdate", false, "IS_UPDATE");
        public final static Property IdentityCardHeadBase64 = new Property(14, String.class, "identityCardHeadBase64", false, "IDENTITY_CARD_HEAD_BASE64");
        public final static Property BigHeadPhotoBase64 = new Property(15, String.class, "bigHeadPhotoBase64", false, "BIG_HEAD_PHOTO_BASE64");
        /**
         * Named like the extras that BleAuthActivity reads: wnId, tmId, wtId, type, wageType and
         * wage.
         */
        public final static Property WnId = new Property(16, String.class, "wnId", false, "WN_ID");
        public final static Property TmId = new Property(17, String.class, "tmId", false, "TM_ID");
        public final static Property WtId = new Property(18, String.class, "wtId", false, "WT_ID");
        public final static Property Type = new Property(19, String.class, "type", false, "TYPE");
        public final static Property WageType = new Property(20, String.class, "wageType", false, "WAGE_TYPE");
        public final static Property Wage = new Property(21, String.class, "wage", false, "WAGE");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IF NOT EXISTS keeps an existing USER table as it is, even if its columns differ; only a
        // drop in DevOpenHelper rebuilds it. FACE_ID is the second column here but has no
        // Property, so table positions and Property ordinals differ from that point on; statements
        // name their columns, so no binding shifts.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"FACE_ID\" INTEGER NOT NULL DEFAULT 0," +
                "\"ID_CARD_NUM\" TEXT," +
                "\"NAME\" TEXT," +
                "\"SEX\" TEXT," +
                "\"BIRTH\" TEXT," +
                "\"NATION\" TEXT," +
                "\"NATIVE_PLACE\" TEXT," +
                "\"ADDRESS\" TEXT," +
                "\"PHONE\" TEXT," +
                "\"PS_ID\" INTEGER NOT NULL DEFAULT 0," +
                "\"TIME\" TEXT," +
                "\"CHARACTERISTICS\" TEXT," +
                "\"DATE_SOURCE\" INTEGER NOT NULL DEFAULT 0," +
                "\"IS_UPDATE\" INTEGER NOT NULL DEFAULT 0," +
                "\"IDENTITY_CARD_HEAD_BASE64\" TEXT," +
                "\"BIG_HEAD_PHOTO_BASE64\" TEXT," +
                "\"WN_ID\" TEXT," +
                "\"TM_ID\" TEXT," +
                "\"WT_ID\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"WAGE_TYPE\" TEXT," +
                "\"WAGE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // After clearBindings, every index left unbound stores NULL, so a null id or null string
        // needs no bindNull.
        stmt.clearBindings();
        Long id = entity.getId();
        // With a null id, SQLite assigns the next AUTOINCREMENT value on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // From here on, index = ordinal + 1: IdCardNum (ordinal 1) goes at 2, and so on up to Wage
        // (ordinal 21) at 22.
        bind(stmt, 2, entity.getIdCardNum());
        bind(stmt, 3, entity.getName());
        bind(stmt, 4, entity.getSex());
        bind(stmt, 5, entity.getBirth());
        bind(stmt, 6, entity.getNation());
        bind(stmt, 7, entity.getNativePlace());
        bind(stmt, 8, entity.getAddress());
        bind(stmt, 9, entity.getPhone());
        // The int fields are always bound, as longs, so their columns never receive NULL from this
        // DAO.
        stmt.bindLong(10, entity.getPsId());
        bind(stmt, 11, entity.getTime());
        bind(stmt, 12, entity.getCharacteristics());
        stmt.bindLong(13, entity.getDateSource());
        stmt.bindLong(14, entity.getIsUpdate());
        bind(stmt, 15, entity.getIdentityCardHeadBase64());
        bind(stmt, 16, entity.getBigHeadPhotoBase64());
        bind(stmt, 17, entity.getWnId());
        bind(stmt, 18, entity.getTmId());
        bind(stmt, 19, entity.getWtId());
        bind(stmt, 20, entity.getType());
        bind(stmt, 21, entity.getWageType());
        bind(stmt, 22, entity.getWage());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bind(DatabaseStatement stmt, int index, String value) {
        // Skipping a null keeps the NULL left by clearBindings.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // offset is the first column of this entity in the cursor row; with offset 0, for example,
        // Wage is read at 21.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setIdCardNum(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setSex(cursor.getString(offset + 3));
        entity.setBirth(cursor.getString(offset + 4));
        entity.setNation(cursor.getString(offset + 5));
        entity.setNativePlace(cursor.getString(offset + 6));
        entity.setAddress(cursor.getString(offset + 7));
        entity.setPhone(cursor.getString(offset + 8));
        // The three int fields use getInt; their columns are NOT NULL, so each row holds a number
        // there.
        entity.setPsId(cursor.getInt(offset + 9));
        entity.setTime(cursor.getString(offset + 10));
        entity.setCharacteristics(cursor.getString(offset + 11));
        entity.setDateSource(cursor.getInt(offset + 12));
        entity.setIsUpdate(cursor.getInt(offset + 13));
        entity.setIdentityCardHeadBase64(cursor.getString(offset + 14));
        entity.setBigHeadPhotoBase64(cursor.getString(offset + 15));
        entity.setWnId(cursor.getString(offset + 16));
        entity.setTmId(cursor.getString(offset + 17));
        entity.setWtId(cursor.getString(offset + 18));
        entity.setType(cursor.getString(offset + 19));
        entity.setWageType(cursor.getString(offset + 20));
        entity.setWage(cursor.getString(offset + 21));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the new rowid into the entity so later updates address the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        // Expects a non-null entity, unlike getKey, which returns null for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
