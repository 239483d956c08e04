/*
 * Request body grouping Location points under a single deviceId.
 */
package com.example.winca.data.entity

data class LocationDataRequest(
    val data: List<Location>,
    val deviceId: String
)
