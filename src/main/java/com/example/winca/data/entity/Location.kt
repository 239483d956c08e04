/*
 * Plain location point with coordinates and sendTime held as strings.
 */
package com.example.winca.data.entity

data class Location(
    val lat: String,
    val lng: String,
    val sendTime: String
)
