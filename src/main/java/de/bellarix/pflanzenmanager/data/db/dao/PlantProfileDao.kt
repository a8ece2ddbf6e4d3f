/*
 * Room data access for plant_profiles. Profiles are keyed by a String key. The bulk insert keeps
 * existing rows, while the single insert overwrites them. count looks only at built-in profiles,
 * those with isCustom false.
 */
package de.bellarix.pflanzenmanager.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.bellarix.pflanzenmanager.data.db.entities.PlantProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PlantProfileDao {
    /**
     * SQLite stores true as 1, so DESC puts custom profiles before built-in ones. Order within
     * each group is not fixed.
     */
    @Query("SELECT * FROM plant_profiles ORDER BY isCustom DESC")
    fun allProfiles(): Flow<List<PlantProfileEntity>>

    /**
     * key is quoted with backticks because KEY is an SQL keyword.
     */
    @Query("SELECT * FROM plant_profiles WHERE `key` = :key")
    suspend fun byKey(key: String): PlantProfileEntity?

    @Query("SELECT * FROM plant_profiles WHERE name LIKE '%' || :q || '%' LIMIT 5")
    suspend fun search(q: String): List<PlantProfileEntity>

    /**
     * REPLACE overwrites any profile that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(profile: PlantProfileEntity)

    /**
     * IGNORE skips profiles whose key already exists, so a repeated bulk insert leaves stored rows
     * as they are.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(profiles: List<PlantProfileEntity>)

    @Query("SELECT COUNT(*) FROM plant_profiles WHERE isCustom = 0")
    suspend fun count(): Int
}
