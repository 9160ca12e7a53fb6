/*
 * Maps the hanwang User entity to USER rows. Properties fixes each column's name and position,
 * bindValues writes an entity into a statement, readEntity fills one from a cursor, and the key
 * methods keep the auto-assigned _id in step with the entity. The same position order runs through
 * all three, so a column added or moved must change Properties, bindValues and readEntity
 * together. Table creation and removal are delegated to the baidu package's UserDao.
 */
package com.ralrarix.android.FCManager.hanwang.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralrarix.android.FCManager.hanwang.db.model.User;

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

    /**
     * Seventeen properties, ordinals 0 to 16; each ordinal is the cursor offset and one less than
     * the bind index, e.g. PsId is ordinal 10, bound at 11 and read at offset + 10.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FaceId = new Property(1, int.class, "faceId", false, "FACE_ID");
        public final static Property IdCardNum = new Property(2, String.class, "idCardNum", false, "ID_CARD_NUM");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Sex = new Property(4, String.class, "sex", false, "SEX");
        public final static Property Birth = new Property(5, String.class, "birth", false, "BIRTH");
        public final static Property Nation = new Property(6, String.class, "nation", false, "NATION");
        public final static Property NativePlace = new Property(7, String.class, "nativePlace", false, "NATIVE_PLACE");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        public final static Property Phone = new Property(9, String.class, "phone", false, "PHONE");
        public final static Property PsId = new Property(10, int.class, "psId", false, "PS_ID");
        public final static Property Time = new Property(11, String.class, "time", false, "TIME");
        public final static Property Characteristics = new Property(12, String.class, "characteristics", false, "CHARACTERISTICS");
        public final static Property DateSource = new Property(13, int.class, "dateSource", false, "DATE_SOURCE");
        public final static Property IsUpdate = new Property(14, int.class, "isUpdate", false, "IS_UPDATE");
        public final static Property IdentityCardHeadBase64 = new Property(15, String.class, "identityCardHeadBase64", false, "IDENTITY_CARD_HEAD_BASE64");
        public final static Property BigHeadPhotoBase64 = new Property(16, String.class, "bigHeadPhotoBase64", false, "BIG_HEAD_PHOTO_BASE64");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** One "USER" table serves both packages: its definition is the baidu package's. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The delegated definition must contain every column named in Properties, FACE_ID
        // included, because greenDAO builds its statements from these names.
        com.ralrarix.android.FCManager.baidu.db.greendao.UserDao.createTable(db, ifNotExists);
    }

    public static void dropTable(Database db, boolean ifExists) {
        com.ralrarix.android.FCManager.baidu.db.greendao.UserDao.dropTable(db, ifExists);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Statements are reused, so old values are cleared first; an unbound slot is NULL, which
        // lets SQLite assign _id when id is null.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Ints are always bound, so a faceId, psId, dateSource or isUpdate of 0 is stored as 0,
        // never NULL.
        stmt.bindLong(2, entity.getFaceId());
        bind(stmt, 3, entity.getIdCardNum());
        bind(stmt, 4, entity.getName());
        bind(stmt, 5, entity.getSex());
        bind(stmt, 6, entity.getBirth());
        bind(stmt, 7, entity.getNation());
        bind(stmt, 8, entity.getNativePlace());
        bind(stmt, 9, entity.getAddress());
        bind(stmt, 10, entity.getPhone());
        stmt.bindLong(11, entity.getPsId());
        bind(stmt, 12, entity.getTime());
        bind(stmt, 13, entity.getCharacteristics());
        stmt.bindLong(14, entity.getDateSource());
        stmt.bindLong(15, entity.getIsUpdate());
        // SysUtils swaps these two fields' file paths for Base64 text in memory; whichever string
        // the entity holds at insert or update time is written.
        bind(stmt, 16, entity.getIdentityCardHeadBase64());
        bind(stmt, 17, entity.getBigHeadPhotoBase64());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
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
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Only the key is checked for NULL; every other column is read straight into the entity at
        // its fixed offset.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFaceId(cursor.getInt(offset + 1));
        entity.setIdCardNum(cursor.getString(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setSex(cursor.getString(offset + 4));
        entity.setBirth(cursor.getString(offset + 5));
        entity.setNation(cursor.getString(offset + 6));
        entity.setNativePlace(cursor.getString(offset + 7));
        entity.setAddress(cursor.getString(offset + 8));
        entity.setPhone(cursor.getString(offset + 9));
        entity.setPsId(cursor.getInt(offset + 10));
        entity.setTime(cursor.getString(offset + 11));
        entity.setCharacteristics(cursor.getString(offset + 12));
        entity.setDateSource(cursor.getInt(offset + 13));
        entity.setIsUpdate(cursor.getInt(offset + 14));
        entity.setIdentityCardHeadBase64(cursor.getString(offset + 15));
        entity.setBigHeadPhotoBase64(cursor.getString(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies SQLite's row id into the entity so later updates and deletes find the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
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
