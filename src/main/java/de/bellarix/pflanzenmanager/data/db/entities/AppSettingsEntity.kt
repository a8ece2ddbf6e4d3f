/*
 * One-row settings table. id defaults to 1, so saving an instance with default values replaces the
 * row that SettingsDao reads.
 */
package de.bellarix.pflanzenmanager.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_settings")
data class AppSettingsEntity(
    @PrimaryKey val id: Int = 1,
    val locationName: String = "Deutschland",
    val lat: Double = 51.2, val lon: Double = 10.4,
    val weatherTemp: Float = 20f,
    val weatherCloud: Int = 50,
    val weatherFetchedAt: Long = 0L,
    val serverIp: String = ""
)
