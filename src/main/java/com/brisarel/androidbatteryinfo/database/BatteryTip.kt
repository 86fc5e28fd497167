/*
 * Room row for battery_tips; id defaults to 0 so the autoGenerate key is assigned on insert.
 */
package com.brisarel.androidbatteryinfo.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "battery_tips")
data class BatteryTip(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val category: String,
    val tip: String
)// end of BatteryTip class
