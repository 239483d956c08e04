/*
 * Room row for location_data; sendTime is the primary key, so one row per timestamp.
 */
package com.example.winca.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "location_data")
data class LocationData(
    @PrimaryKey val sendTime: String,
    val lat : Double ,
    val lng : Double,
    val deviceId : String,
    val vehicleId : String
)
