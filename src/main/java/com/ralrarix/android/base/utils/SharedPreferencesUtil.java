/*
 * Each getInstance call builds a new wrapper on the application context, and the wrappers keep no
 * state of their own. Typed getters and setters write with apply. Named helpers cover the
 * remembered password, the selected project and the login flag, and cleanSP removes these together
 * with other per-user keys. Changes to a pending query list read, change and write the stored JSON
 * while holding one static lock, so two adds made through different instances on different threads
 * do not lose an entry.
 */
package com.ralrarix.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.base.entity.QueryInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings (one preferences file "fcmanager"). The pending query lists are kept
 * as JSON arrays under "query_list_0" (collections) and "query_list_1" (signs).
 */
public class SharedPreferencesUtil {

    private static final String NAME = "fcmanager";
    private static final String PWD = "password";
    private static final String IS_PWD = "isPwd";
    private static final String SELECT_UNIT = "selectUnit";
    private static final String SELECT_UNIT_NAME = "selectUnitName";
    private static final String IS_LOGIN = "isLogin";
    private static final String QUERY_LIST = "query_list_";

    /**
     * Static, so one lock covers every wrapper instance.
     */
    private static final Object LOCK = new Object();
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        // Uses the application context, so a wrapper made from a screen does not hold on to that
        // screen.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        // Returns a new wrapper on every call; the platform shares the underlying preferences
        // object for the same file name.
        return new SharedPreferencesUtil(context);
    }

    public String getStringValue(String key, String def) {
        return sp.getString(key, def);
    }

    public void setStringValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getIntValue(String key, int def) {
        return sp.getInt(key, def);
    }

    public float getFloatValue(String key, float def) {
        return sp.getFloat(key, def);
    }

    public boolean getBooleanValue(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBooleanValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public boolean isPwd() {
        return sp.getBoolean(IS_PWD, false);
    }

    public void setPwd(boolean remember) {
        sp.edit().putBoolean(IS_PWD, remember).apply();
    }

    public String getPwd() {
        return sp.getString(PWD, "");
    }

    public void savePwd(String pwd) {
        sp.edit().putString(PWD, pwd).apply();
    }

    /** The selected project id, -1 when none is selected. */
    public int getSelectUnit() {
        // -1 means no project has been selected yet.
        return sp.getInt(SELECT_UNIT, -1);
    }

    public void setSelectUnit(int id) {
        sp.edit().putInt(SELECT_UNIT, id).apply();
    }

    public String getSelectUnitName() {
        return sp.getString(SELECT_UNIT_NAME, "");
    }

    public void setSelectUnitName(String name) {
        sp.edit().putString(SELECT_UNIT_NAME, name).apply();
    }

    public void setLogin(boolean login) {
        sp.edit().putBoolean(IS_LOGIN, login).apply();
    }

    /** Forgets the logged-in user: login record, password, project, config and permissions. */
    public void cleanSP() {
        // All keys are removed in a single edit so the removals apply together; the pending query
        // lists are not touched and stay stored.
        sp.edit().remove("app").remove(IS_LOGIN).remove(PWD).remove(IS_PWD).remove(SELECT_UNIT)
                .remove(SELECT_UNIT_NAME).remove("face_config").remove("user_permission_info").apply();
    }

    /** index 0: pending collections, 1: pending signs. Never null. */
    public ArrayList<QueryInfoEntity> getQueryList(int index) {
        // A missing key gives null, which becomes an empty list below.
        String json = sp.getString(QUERY_LIST + index, null);
        List<QueryInfoEntity> list = json == null ? null : JSON.parseArray(json, QueryInfoEntity.class);
        // Copied into a new ArrayList, so callers get a mutable list that is detached from
        // storage; a null parse result also becomes an empty list.
        return list == null ? new ArrayList<QueryInfoEntity>() : new ArrayList<>(list);
    }

    public void addQueryCollectEntity(QueryInfoEntity entity, int index) {
        // The lock spans the read, the change and the write, so a concurrent add cannot overwrite
        // this one with an older list.
        synchronized (LOCK) {
            ArrayList<QueryInfoEntity> list = getQueryList(index);
            list.add(entity);
            saveQueryList(list, index);
        }
    }

    /** Removes the stored entries with the same uuid. */
    public void removeCollectEntity(QueryInfoEntity entity, int index) {
        synchronized (LOCK) {
            ArrayList<QueryInfoEntity> list = getQueryList(index);
            // Walks backwards so a removal does not shift entries not yet checked: removing index
            // 3 of 5 leaves indices 0 to 2 unchanged.
            for (int i = list.size() - 1; i >= 0; i--) {
                String uuid = list.get(i).getUuid();
                // Stored entries with a null uuid are never removed, and an entity whose uuid is
                // null removes nothing.
                if (uuid != null && uuid.equals(entity.getUuid())) {
                    list.remove(i);
                }
            }
            // The list is written back even when nothing matched.
            saveQueryList(list, index);
        }
    }

    private void saveQueryList(List<QueryInfoEntity> list, int index) {
        // apply updates the in-memory value at once, so the next getQueryList sees this list even
        // before it reaches disk.
        sp.edit().putString(QUERY_LIST + index, JSON.toJSONString(list)).apply();
    }
}
