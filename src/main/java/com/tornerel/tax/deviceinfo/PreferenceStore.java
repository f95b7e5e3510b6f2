package com.tornerel.tax.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornerel.tax.StringCrypto;

public class PreferenceStore {
    public static PreferenceStore instance;
    public Context appContext;
    public SharedPreferences prefs;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    public final SharedPreferences getPrefs() {
        if (prefs == null && appContext != null) {
            prefs = appContext.getApplicationContext().getSharedPreferences(
                    StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{-85, -81}
                    ), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        getPrefs();
    }

    public long getLong2(String key) {
        try {
            if (getPrefs().contains(key)) {
                return getPrefs().getLong(key, 0);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return 0;
    }
}
