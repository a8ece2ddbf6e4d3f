/*
 * Room slot row. id 0 lets Room generate the id on insert. serverId is null until set, and
 * obstruction defaults to 0.
 */
package de.bellarix.pflanzenmanager.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "room_slots")
data class RoomSlotEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val serverId: String? = null,
    val name: String,
    val orientation: String,
    val distanceM: Float,
    val obstruction: Float = 0f
)
