/** Stand-in for OkGo's DBCookieStore (com.lzy.okgo.cookie.store): cookies kept per host in SharedPreferences. */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore {
    private final SharedPreferences prefs;

    public DBCookieStore(Context context) {
        // Cookies are kept in a SharedPreferences file here, unlike OkGo's DBCookieStore, which
        // keeps them in a SQLite database table.
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Cookie cookie : stored(url)) {
            if (cookie.matches(url)) cookies.add(cookie);
        }
        return cookies;
    }

    public void saveCookie(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> byKey = new LinkedHashMap<>();
        for (Cookie cookie : stored(url)) byKey.put(cookie.name() + "@" + cookie.domain() + cookie.path(), cookie);
        for (Cookie cookie : cookies) byKey.put(cookie.name() + "@" + cookie.domain() + cookie.path(), cookie);
        List<String> lines = new ArrayList<>();
        for (Cookie cookie : byKey.values()) {
            if (cookie.expiresAt() > System.currentTimeMillis()) lines.add(cookie.toString());
        }
        prefs.edit().putString(url.host(), TextUtils.join("\n", lines)).apply();
    }

    /** The unexpired cookies stored for the url's host. */
    private List<Cookie> stored(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String line : prefs.getString(url.host(), "").split("\n")) {
            Cookie cookie = Cookie.parse(url, line);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) cookies.add(cookie);
        }
        return cookies;
    }
}
