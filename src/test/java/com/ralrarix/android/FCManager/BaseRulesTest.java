/*
 * Robolectric tests of the pending lists and settings stored by SharedPreferencesUtil, and of the
 * ID-card expiry and mobile number checks in DateUtils and Judge.
 */
package com.ralrarix.android.FCManager;

import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.utils.DateUtils;
import com.ralrarix.android.base.utils.Judge;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the base library the jobs rest on. */
public class BaseRulesTest extends AppTest {

    /**
     * Status 101 is checked after storage to show that fields beyond uuid and name survive it.
     */
    private static QueryInfoEntity entity(String uuid) {
        QueryInfoEntity e = new QueryInfoEntity();
        e.setUuid(uuid);
        e.setName("N" + uuid);
        e.setStatus(101);
        return e;
    }

    @Test
    public void pendingListsAreKeptPerKindAndRemovedByUuid() {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(sp.getQueryList(0).isEmpty());
        sp.addQueryCollectEntity(entity("a"), 0);
        sp.addQueryCollectEntity(entity("b"), 0);
        sp.addQueryCollectEntity(entity("s"), 1);
        // Removal gets a new entity with the same uuid, so entries must be matched by uuid and not
        // by identity.
        sp.removeCollectEntity(entity("a"), 0);
        List<QueryInfoEntity> collects = sp.getQueryList(0);
        assertEquals(1, collects.size());
        assertEquals("Nb", collects.get(0).getName());
        assertEquals(101, collects.get(0).getStatus());
        assertEquals("s", sp.getQueryList(1).get(0).getUuid());

        // -1 is what getSelectUnit gives with nothing stored.
        assertEquals(-1, sp.getSelectUnit());
        sp.setSelectUnit(101);
        sp.setPwd(true);
        sp.savePwd("123456");
        sp.setStringValue("userName", "admin");
        // cleanSP must reset the project, the password flag and the password, while the user name
        // and the pending lists stay.
        sp.cleanSP();
        assertEquals(-1, sp.getSelectUnit());
        assertFalse(sp.isPwd());
        assertEquals("", sp.getPwd());
        assertEquals("admin", sp.getStringValue("userName", ""));
        assertEquals(1, sp.getQueryList(0).size());
    }

    @Test
    public void idCardExpiryAndMobileNumberRules() {
        // Today's date still counts as valid, as do the 长期 text and a far date with dots; a past
        // date and a dashed format fail.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        assertTrue(DateUtils.checkIdCardTime(today));
        assertTrue(DateUtils.checkIdCardTime("长期"));
        assertTrue(DateUtils.checkIdCardTime("2099.12.31"));
        assertFalse(DateUtils.checkIdCardTime("20000101"));
        assertFalse(DateUtils.checkIdCardTime("2000-01-01"));

        // Eleven digits starting 13 pass; a 12 prefix, ten digits or null fail.
        assertTrue(Judge.isMobile("13900000001"));
        assertFalse(Judge.isMobile("12900000001"));
        assertFalse(Judge.isMobile("1390000000"));
        assertFalse(Judge.isMobile(null));
    }
}
