/*
 * Wraps one SharedPreferences file as a lazily created, process-wide singleton with typed getters
 * and setters. Each setter commits synchronously before returning. Each getter returns a fixed
 * default for a missing key: false, 0, 0L or "".
 */
package com.school.optimize.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static SessionManager sessionManager;
    private static final String PREF_NAME = "MagazinePref";
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    public Context _context;
    public int PRIVATE_MODE = 0;


    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. It keeps the
     * application context, so the first caller's activity is not retained.
     */
    public synchronized static SessionManager getInstance(Context context) {
        if (sessionManager == null) {
            sessionManager = new SessionManager(context.getApplicationContext());
        }
        return sessionManager;
    }


    /**
     * Wipes every key but re-stores firebase_token and themeType, and writes scanBaseUrl as "". A
     * token that was missing comes back as "", because getString defaults to it.
     */
    public void clearData() {
        String firebase_token = getString("firebase_token");
        int themeType = getInt("themeType");
        editor.clear();
        editor.commit();
        setString("firebase_token", firebase_token);
        setInt("themeType", themeType);
        setString("scanBaseUrl", "");
    }


    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }


    public void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void setLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public long getLong(String key) {
        return pref.getLong(key, 0L);
    }

    public String getString(String key) {
        return pref.getString(key, "");
    }
}
