/*
 * Plant profile keyed by key. PlantProfileDao sorts by isCustom and counts only rows where it is
 * false.
 */
package de.bellarix.pflanzenmanager.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "plant_profiles")
data class PlantProfileEntity(
    @PrimaryKey val key: String,
    val name: String,
    val waterNeed: Float,
    val lightMin: Int, val lightMax: Int,
    val isCustom: Boolean = false
)
