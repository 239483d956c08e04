/*
 * Room DAO for the location_data table, keyed by sendTime, offering insert-or-replace, deletion of
 * all rows or by sendTime, and reads ordered by that key.
 */
package com.example.winca.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.winca.data.entity.LocationData

@Dao
interface LocationDataDAO {

    /**
     * A row whose sendTime already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLocation(locationData: LocationData)

    @Query("DELETE FROM location_data")
    fun deleteAllLocation()

    @Query("DELETE FROM location_data WHERE sendTime = :sendTime")
    fun deleteLocation(sendTime: String)

    @Query("SELECT * FROM location_data ORDER BY sendTime DESC")
    fun getAllLocations(): List<LocationData>

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM location_data ORDER BY sendTime LIMIT 1")
    fun getOldestLocation(): LocationData?
}
