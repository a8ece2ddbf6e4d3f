/*
 * Room data access for the plant_instances table, used by the app's database layer. allInstances
 * returns a Flow that emits again when the table changes. allInstancesList runs the same query
 * once. Rows are found by serverId and written back by primary key id.
 */
package de.bellarix.pflanzenmanager.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import de.bellarix.pflanzenmanager.data.db.entities.PlantInstanceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PlantInstanceDao {
    /**
     * The sort is on the lastWatered String column, so the order is textual. Dates come out in
     * time order only if they are stored in a format that sorts as text.
     */
    @Query("SELECT * FROM plant_instances ORDER BY lastWatered")
    fun allInstances(): Flow<List<PlantInstanceEntity>>

    @Query("SELECT * FROM plant_instances ORDER BY lastWatered")
    suspend fun allInstancesList(): List<PlantInstanceEntity>

    /**
     * Returns null when no row has this serverId. LIMIT 1 returns just one row if several share
     * it.
     */
    @Query("SELECT * FROM plant_instances WHERE serverId = :sid LIMIT 1")
    suspend fun byServerId(sid: String): PlantInstanceEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(inst: PlantInstanceEntity): Long

    /**
     * Matches the row by its primary key id. If no row has that id, nothing is changed.
     */
    @Update suspend fun update(inst: PlantInstanceEntity)
    @Query("DELETE FROM plant_instances WHERE id = :id") suspend fun deleteById(id: Long)
    @Query("DELETE FROM plant_instances") suspend fun deleteAll()
}
