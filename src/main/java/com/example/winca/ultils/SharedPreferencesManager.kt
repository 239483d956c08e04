package com.example.winca.ultils

import android.content.Context
import com.example.winca.App

/**
 * The device id and the vehicle id it is paired with, kept in the app's SharedPreferences.
 */
object SharedPreferencesManager {
    /**
     * The lookup is made on each access through App.instance, so it must not run before that is
     * set.
     */
    private val preferences
        get() = App.instance.getSharedPreferences("winca", Context.MODE_PRIVATE)

    var deviceId: String?
        get() = preferences.getString("deviceId", null)
        set(value) = preferences.edit().putString("deviceId", value).apply()

    var vehicleId: String?
        get() = preferences.getString("vehicleId", null)
        set(value) = preferences.edit().putString("vehicleId", value).apply()
}
