/*
 * Keeps app settings in one static MMKV store, and `initialize` must run before any getter, setter
 * or remove, because every one of them goes through the `kv` field it sets. On a store that lacks
 * the migration flag, `initialize` imports the "kv_prefs" SharedPreferences file, clears that
 * file, then sets the flag so the import runs once. The numeric and boolean setters skip null or
 * empty keys. The string setters skip only a null key and store whitespace-only values as null.
 */
package com.valtemex.melody.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

/**
 * KVPrefs is a wrapper for MMKV
 *
 */
public class KVPrefs {

    /**
     * Opened under an ID that is the same string as the migration-flag key, so the flag lives in
     * this same store with the imported data.
     */
    private static MMKV kv;
    /**
     * Assigned only while migrating; it stays null once the flag is set.
     */
    private static SharedPreferences sPrefs;

    public static final String SHARED_PREFERENCES_FILE_NAME = "kv_prefs";

    private KVPrefs() {
        // This is static utility class
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return kv.decodeBool(key, defValue);
    }

    /**
     * The float default is widened to double before it is passed on.
     */
    public static double getDouble(String key, float defValue) {
        return kv.decodeDouble(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return kv.decodeInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return kv.decodeLong(key, defValue);
    }

    public static <T extends Parcelable> T getParcelable(String key, Class<T> tClass) {
        return kv.decodeParcelable(key, tClass);
    }

    public static String getString(String key, String defValue) {
        return kv.decodeString(key, defValue);
    }

    public static void initialize(Context context) {
        MMKV.initialize(context);
        kv = MMKV.mmkvWithID("HAS_MOVE_PREF_TO_MMKV");
        // A fresh store has no flag, so it decodes to false and migration runs.
        boolean isFinishMove = kv.decodeBool("HAS_MOVE_PREF_TO_MMKV", false);
        if (!isFinishMove) {
            // 1. 读取原任意一个sp文件实例
            sPrefs = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            //2. 调用mmkv.importFromSharedPreferences() 导入数据
            kv.importFromSharedPreferences(sPrefs);
            //3. 清空原sp文件数据
            sPrefs.edit().clear().apply();
            // Written only after the import and the clear, so if either throws, the flag stays
            // false and the next `initialize` repeats the import.
            kv.encode("HAS_MOVE_PREF_TO_MMKV", true);
        }
    }

    public static void putBoolean(String key, boolean value) {
        // `TextUtils.isEmpty` is true for null or "", so neither key is written.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        kv.encode(key, value);
    }

    public static void putBooleanImme(String key, boolean value) {
       if (TextUtils.isEmpty(key)) {
           return;
       }
        kv.encode(key, value);
    }


    public static void putDouble(String key, double value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        kv.encode(key, value);
    }

    public static void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        kv.encode(key, value);
    }

    public static void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        kv.encode(key, value);
    }

    public static void putParcelable(String key, Parcelable value) {
        // A null value leaves any stored value in place; the key itself isn't checked.
        if (value == null) {
            return;
        }
        kv.encode(key, value);
    }

    public static void putString(String key, String value) {
        // Only null is rejected here, so an empty key is written, unlike in the numeric setters.
        if (key == null) {
            return;
        }
        // For example, "   " is encoded as null, while " a " is stored untrimmed.
        kv.encode(key, (value != null && value.trim().length() == 0) ? null : value);
    }

    public static void putStringImme(String key, String value) {
        if (key == null) {
            return;
        }
        kv.encode(key, (value != null && value.trim().length() == 0) ? null : value);
    }


    public static void remove(String key) {
        kv.removeValueForKey(key);
    }

    public static void removeAll() {
        try {
            for (String item : kv.allKeys()) {
                // Keys containing "DB_NAME_" survive; for example "DB_NAME_user" is kept and
                // "theme" is removed.
                if (!item.contains("DB_NAME_")) {
                    remove(item);
                }
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so the first failure stops any further removals.
            e.printStackTrace();
        }
    }
}
