package de.bellarix.pflanzenmanager.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.bellarix.pflanzenmanager.data.db.entities.RoomSlotEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RoomSlotDao {
    @Query("SELECT * FROM room_slots ORDER BY id")
    fun allSlots(): Flow<List<RoomSlotEntity>>

    @Query("SELECT * FROM room_slots ORDER BY id")
    suspend fun allSlotsList(): List<RoomSlotEntity>

    /**
     * Returns null if no slot has this serverId. LIMIT 1 picks one row if several share it.
     */
    @Query("SELECT * FROM room_slots WHERE serverId = :sid LIMIT 1")
    suspend fun byServerId(sid: String): RoomSlotEntity?

    @Query("SELECT * FROM room_slots WHERE id = :id")
    suspend fun byId(id: Long): RoomSlotEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(slot: RoomSlotEntity): Long

    /**
     * Deletes the row whose primary key matches slot.id. The other fields are ignored.
     */
    @Delete suspend fun delete(slot: RoomSlotEntity)
    /**
     * Clears every slot row.
     */
    @Query("DELETE FROM room_slots") suspend fun deleteAll()
}
