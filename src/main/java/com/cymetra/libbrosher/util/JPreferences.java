/*
 * Static helpers over the app's default SharedPreferences. Each getter reads a key with a
 * fallback, false for booleans. Each setter or remover writes through commit, so the change is on
 * disk before the call returns.
 */
package com.cymetra.libbrosher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 앱 기본 SharedPreferences 저장/조회. 저장된 문자열이 없으면 "" 를 준다.
 */
public class JPreferences {

    public static String getStringPreference(Context _context, String _key) {
        return getPreferences(_context).getString(_key, "");
    }

    public static boolean getBooleanPreference(Context _context, String _key) {
        return getPreferences(_context).getBoolean(_key, false);
    }

    /**
     * The String and boolean setters share one name, so the argument's type decides which kind of
     * value is stored under the key.
     */
    public static void setPreferences(Context _context, String _key, String _value) {
        getPreferences(_context).edit().putString(_key, _value).commit();
    }

    public static void setPreferences(Context _context, String _key, boolean _value) {
        getPreferences(_context).edit().putBoolean(_key, _value).commit();
    }

    public static void removePreferences(Context _context, String _key) {
        getPreferences(_context).edit().remove(_key).commit();
    }

    private static SharedPreferences getPreferences(Context _context) {
        return PreferenceManager.getDefaultSharedPreferences(_context);
    }
}
