/*
 * Builds every endpoint address once, when the class is first loaded, by putting a fixed path
 * after the base address; callers only read these static strings, and nothing here changes them
 * afterwards.
 */
package com.ralrarix.android.base.constant;

/**
 * The server's addresses. BASEURL is the system property "fcmanager.baseurl" when it is set, else ONLINE_URL;
 * every endpoint is BASEURL followed by its path.
 */
public class HttpConfig {

    public static final String ONLINE_URL = "https://fcmanager.example.com/";

    /**
     * Read a single time during class initialisation, so setting the property after HttpConfig has
     * first been used leaves BASEURL and every endpoint unchanged; the property must be set before
     * that.
     */
    public static final String BASEURL = System.getProperty("fcmanager.baseurl", ONLINE_URL);

    public static final String LOGIN = BASEURL + "app/login";
    public static final String LOGIN1 = BASEURL + "app/login1";
    public static final String LOGIN2 = BASEURL + "app/login2";
    public static final String USER_CONFIG = BASEURL + "app/userConfig";
    public static final String RULES = BASEURL + "app/rules";
    public static final String ABOUT_ME = BASEURL + "app/aboutMe";
    public static final String CHECK_VERSION = BASEURL + "app/checkVersion";
    public static final String MODIFY_PASSWORD = BASEURL + "app/modifyPassword";
    public static final String GET_USER_PERMISSION_INFO = BASEURL + "app/userPermission";
    public static final String COM_LIST = BASEURL + "app/comList";
    public static final String UNIT = BASEURL + "app/unit";
    public static final String GROUP = BASEURL + "app/group";
    public static final String WORKTYPE = BASEURL + "app/workType";
    public static final String CONUNTRY = BASEURL + "app/country";
    public static final String ASYNC_COLLECT = BASEURL + "app/asyncCollect";
    public static final String COMMIT_COLLECT_MESSAGE = BASEURL + "app/commitCollect";
    public static final String ON_CAIJI_UPDATE = BASEURL + "app/onCaijiUpdate";
    public static final String OFF_CAIJI_TONGBU = BASEURL + "app/offCaijiTongbu";
    public static final String TIWEN = BASEURL + "app/tiwen";
    public static final String SAOYISAORESULT = BASEURL + "app/saoyisaoResult";
    public static final String SAOYISAOSUBMIT = BASEURL + "app/saoyisaoSubmit";
    public static final String CHECK_ADDRESS = BASEURL + "app/checkAddress";
    public static final String LOCATION = BASEURL + "app/location";
    public static final String ASYNC_SIGN = BASEURL + "app/asyncSign";
    public static final String OFF_KAOQING_UPDATE = BASEURL + "app/offKaoqingUpdate";
    public static final String ATTENDANCE_LIST = BASEURL + "app/attendanceList";
    public static final String QUERY_RESULT = BASEURL + "app/queryResult";
    public static final String ADD_MOBAN = BASEURL + "app/addMoban";
    public static final String SHANGCHUAN_MOBAN = BASEURL + "app/shangchuanMoban";
}
