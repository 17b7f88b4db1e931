/*
 * Gives typed access to the default SharedPreferences for the danger flag, the session flag and
 * the theme choice. Writes use apply, so the getters see a new value at once while it is saved to
 * disk in the background.
 */
package com.cynorio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isInDanger() {
        return preferences.getBoolean("in_danger", false);
    }

    public void setInDanger(boolean inDanger) {
        preferences.edit().putBoolean("in_danger", inDanger).apply();
    }

    public boolean isSessionOpened() {
        return preferences.getBoolean("session_opened", false);
    }

    public void setSessionOpened(boolean sessionOpened) {
        preferences.edit().putBoolean("session_opened", sessionOpened).apply();
    }

    public int getCurrentTheme() {
        // The dark_theme flag is only read here. The settings screen's preference writes it, and a
        // missing value falls back to the light theme.
        return preferences.getBoolean("dark_theme", false) ? R.style.AppTheme_Dark : R.style.AppTheme;
    }
}
