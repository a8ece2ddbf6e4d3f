/*
 * Reads and saves the single settings row, whose id is 1.
 */
package de.bellarix.pflanzenmanager.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.bellarix.pflanzenmanager.data.db.entities.AppSettingsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SettingsDao {
    /**
     * Both queries read only id 1, which is the default id of AppSettingsEntity.
     */
    @Query("SELECT * FROM app_settings WHERE id = 1")
    fun settings(): Flow<AppSettingsEntity>

    /**
     * Returns null until a row with id 1 has been saved.
     */
    @Query("SELECT * FROM app_settings WHERE id = 1")
    suspend fun get(): AppSettingsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(s: AppSettingsEntity)
}
