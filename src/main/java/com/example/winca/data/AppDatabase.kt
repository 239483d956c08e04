/*
 * Room database holding only the LocationData table at schema version 1, with no exported schema;
 * locationDataDAO returns its access object.
 */
package com.example.winca.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.example.winca.data.dao.LocationDataDAO
import com.example.winca.data.entity.LocationData

@Database(entities = [LocationData::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun locationDataDAO(): LocationDataDAO
}
