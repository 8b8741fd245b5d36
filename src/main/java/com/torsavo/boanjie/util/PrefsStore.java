/*
 * Each instance opens its file once in the constructor, then reads and writes it through put, get
 * and clear. App must have its context ready before any instance is made.
 */
package com.torsavo.boanjie.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavo.boanjie.App;

/**
 * Strings kept in one named SharedPreferences file of the app.
 */
public class PrefsStore {

    private final SharedPreferences prefs;

    public PrefsStore(String name) {
        prefs = App.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply() updates the values in memory at once and writes the file in the background.
        prefs.edit().putString(key, value).apply();
    }

    /** The stored value, or "" when there is none. */
    public String get(String key) {
        return prefs.getString(key, "");
    }

    /** Removes every value of this file. */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
