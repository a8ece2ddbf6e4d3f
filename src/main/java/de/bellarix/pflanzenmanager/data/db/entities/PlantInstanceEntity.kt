/*
 * Stored plant instance. id 0 makes Room assign a new id on insert.
 */
package de.bellarix.pflanzenmanager.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * serverId and slotId may be null. lastWatered is text, and PlantInstanceDao sorts by it. moisture
 * and intervalAdjustment default to 1.
 */
@Entity(tableName = "plant_instances")
data class PlantInstanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val serverId: String? = null,
    val profileKey: String,
    val slotId: Long?,
    val potSize: String, val substrate: String,
    val moisture: Float = 1f,
    val lastWatered: String,
    val intervalAdjustment: Float = 1f,
    val photoPath: String? = null,
    val wikiThumb: String? = null
)
